package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lkds.asvt.ASvt;
import lkds.atool.ATool;
import lkds.smarttool.FormDataWithSpinnerActivity;

/** The lift unit's tools (SmartTool, ASvt, ATool) and its battery and noise screens, against the stand-in's units. */
@RunWith(RobolectricTestRunner.class)
public class UnitTest {
    static final int IDM_TOOL = 101, IDM_SVT = 102, IDM_BATTERY = 104, IDM_LOUD = 105, IDM_SMART_TOOL = 117;

    @After
    public void Stop() throws Exception { App.StopServer(); }

    /** The lift screen of row (0: lift 101 LB6X, 1: lift 102 LB7) of the first house. */
    static LUActivity Lift(int row) throws Exception {
        Tree t = App.Demo();
        App.Await(() -> App.Text(t, R.id.textAddres).endsWith(" 1/5/6"), 5000);
        for (int i = 0; i < 3; i++) App.Tap(t, R.id.listPunct, 0);
        App.Tap(t, R.id.listPunct, row);
        return App.Next(LUActivity.class);
    }

    /** SmartTool opened from the lift screen, once it shows its tabs. */
    static ASPultSmartTool Smart(LUActivity lu) throws Exception {
        ASPultSmartTool st = App.Open(lu, IDM_SMART_TOOL, ASPultSmartTool.class);
        App.s_Last = () -> App.Screen(st);
        App.Await(() -> st.findViewById(lkds.smarttool.R.id.viewpager) != null, 20000);
        App.Idle();
        return st;
    }

    /** The lists of the tabs: official values, then the state table. */
    static List<ListView> Lists(View v, List<ListView> r) {
        if (v instanceof ListView) r.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Lists(((ViewGroup) v).getChildAt(i), r);
        return r;
    }

    /** A row's check box: 1 or 0 (upper case X/O when it can be changed), - when the row has none. */
    static String Checks(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            CheckBox c = l.getAdapter().getView(i, null, l).findViewById(lkds.smarttool.R.id.check_box);
            sb.append(c.getVisibility() != View.VISIBLE ? '-' : c.isEnabled() ? (c.isChecked() ? 'X' : 'O') : (c.isChecked() ? '1' : '0'));
        }
        return sb.toString();
    }

    /** The spinner form of an official-values row. */
    static FormDataWithSpinnerActivity Form(ASPultSmartTool st, int row) throws Exception {
        App.Tap(st, lkds.smarttool.R.id.ListMenu, row);
        return App.Next(FormDataWithSpinnerActivity.class);
    }

    static Spinner Spinner(Activity a) {
        return a.findViewById(lkds.smarttool.R.id.spinner);
    }

    static Object Static(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A panel's two lines, without the NULs after them. */
    static String Lines(Class<?> c) throws Exception {
        return (Static(c, "s_Line1") + "|" + Static(c, "s_Line2")).replace("\0", "").replaceAll(" +\\|", "|").trim();
    }

    /** The panel's lines with its Receive light on; the light stays on 200 ms, so it is looked at after each task of the main looper. */
    static void Await(Class<?> c, String lines) throws Exception {
        App.s_Last = () -> Lines(c);
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        while (!(Lines(c).equals(lines) && (boolean) Static(c, "s_OnReceive"))) {
            assertTrue("timed out: " + Lines(c), System.currentTimeMillis() < end);
            if (l.isIdle()) Thread.sleep(10); else l.runOneTask();
        }
    }

    /** The live threads of java.util.Timer. */
    static long Timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void smartToolShowsTheUnitsNvramAndWritesAFormsChange() throws Exception {
        App.StartServer(App.SampleData());
        LUActivity lu = Lift(1);
        long timers = Timers();
        ASPultSmartTool st = Smart(lu);
        App.Await(() -> Timers() <= timers, 5000); // the reading's timer has ended
        // the LB7 unit: v7 rows (CAN power mode "5" is one), its NVRAM in the check boxes
        List<ListView> ls = Lists(st.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(App.Screen(st).contains("- 5\nРежим питания CAN\n"));
        assertEquals("X---------------XOOO-OOOOXOO---", Checks(ls.get(0)));
        assertEquals("XXOXXOXOOOXXXXOOXOOOOOOXXXXXOOOOOOOOOOOOOOOOXOOO", Checks(ls.get(1)));

        // "84" ticked (byte 26 bit 2); "10" floors: the form shows the unit's 12, 9 is picked; both saved on Back
        ls.get(0).getAdapter().getView(17, null, ls.get(0)).findViewById(lkds.smarttool.R.id.check_box).performClick();
        assertEquals(0x0B, st.nvramModified[26]);
        FormDataWithSpinnerActivity f = Form(st, 8);
        assertEquals("12", Spinner(f).getSelectedItem().toString());
        Spinner(f).setSelection(9);
        f.onBackPressed();
        assertEquals(9, st.nvramModified[9]);
        st.onBackPressed();
        App.Idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.Idle();
        assertEquals(st.getString(lkds.smarttool.R.string.changeIsSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(st.isFinishing());

        // the next open reads the unit's new value
        ASPultSmartTool st2 = Smart(lu);
        assertEquals(9, st2.nvram[9]);
        assertEquals(0x0B, st2.nvram[26]);
        assertEquals("9", Spinner(Form(st2, 8)).getSelectedItem().toString());
    }

    @Test
    public void withoutWriteRightsNothingChanges() throws Exception {
        // access 8 (MCS panel) and 10 (read the unit), not 9 and 11; the LB6X unit offers both panels
        App.StartServer(App.SampleData()
                .replace("Access=\"0xFFFFFFFF 0xFFFFFFFF 0xFFFFFFFF\"", "Access=\"-1 0 0 0 0 0 0 0 -1 0 -1 0\"")
                .replace("Typ=\"0B 01 01\" Sost=\"00 00 00 00 00 00\" Cur=\"3\"", "Typ=\"0B 01 03\" Sost=\"00 00 00 00 00 00\" Cur=\"3\""));
        LUActivity lu = Lift(0);
        ASPultSmartTool st = Smart(lu);
        // the LB6X unit's short ident gives the v6 rows (no "5"); its byte 17 is 0, nothing can be ticked
        List<ListView> ls = Lists(st.getWindow().getDecorView(), new ArrayList<>());
        assertFalse(App.Screen(st).contains("- 5\n"));
        assertEquals("0--------------0000-0000010---", Checks(ls.get(0)));
        FormDataWithSpinnerActivity f = Form(st, 7);
        assertEquals("9", Spinner(f).getSelectedItem().toString());
        assertFalse(Spinner(f).isEnabled());
        f.onBackPressed();
        st.onBackPressed();
        App.Idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(st.isFinishing());
        assertEquals(9, st.nvramModified[9]);

        // the panels refuse their shifted keys that need 9 and 11
        ASvt svt = App.Open(lu, IDM_SVT, ASvt.class);
        svt.onClickShift(null);
        assertFalse(svt.findViewById(R.id.Enter).isEnabled());
        svt.onBackPressed();
        App.Await(() -> ASvt.s_ASvt == null, 5000);
        ATool tool = App.Open(lu, IDM_TOOL, ATool.class);
        tool.onClickShift(null);
        for (int id : new int[] { R.id.ClrLU, R.id.NVRAMw, R.id.Key2, R.id.Off, R.id.On })
            assertFalse(tool.findViewById(id).isEnabled());
        assertTrue(tool.findViewById(R.id.NVRAMr).isEnabled());
        tool.onBackPressed();
        App.Await(() -> ATool.s_ATool == null, 5000);
    }

    @Test
    public void panelsShowTheUnitsAnswersToTheirKeys() throws Exception {
        App.StartServer(App.SampleData());
        LUActivity lu = Lift(1);

        // ASvt: MODULE (sent on open) shows the lift; digits + FUNC a parameter; SET, digits, ENTER change it
        ASvt svt = App.Open(lu, IDM_SVT, ASvt.class);
        Await(ASvt.class, "ЭТАЖ 5 ИЗ 12|НОРМА");
        svt.onClickOn(null);
        App.Idle();
        assertTrue((boolean) Static(ASvt.class, "s_OnSend"));
        svt.onClickOff(null);
        Await(ASvt.class, "ЭТАЖ 5 ИЗ 12|> 10");
        svt.onClickFunc(null);
        Await(ASvt.class, "ПАРАМЕТР 10|ЗНАЧЕНИЕ: 60");
        svt.onClickGoback(null);
        Await(ASvt.class, "ПАРАМЕТР 11|ЗНАЧЕНИЕ: 0");
        svt.onClickSet(null);
        svt.onClickDspin(null);
        svt.onClickSetout(null);
        Await(ASvt.class, "ПАРАМЕТР 11|НОВОЕ: 45");
        svt.onClickShift(null);
        svt.onClickEnter(null);
        Await(ASvt.class, "ПАРАМЕТР 11|ЗНАЧЕНИЕ: 45");
        svt.onBackPressed();
        App.Await(() -> ASvt.s_ASvt == null, 5000);

        // ATool: Version on open; Read NVRAM, an address typed and entered, >>; the sensors' graph
        ATool tool = App.Open(lu, IDM_TOOL, ATool.class);
        Await(ATool.class, "V: 7 2 15|");
        // the screen turns: the old panel's timers end, the new one asks the unit again
        long timers = Timers();
        ATool old = tool;
        tool.recreate();
        App.Await(() -> ATool.s_ATool != old && ATool.s_ATool != null && Lines(ATool.class).equals("V: 7 2 15|"), 5000);
        tool = ATool.s_ATool;
        App.Await(() -> Timers() <= timers, 5000);
        tool.onClickShift(null);
        tool.onClickNVRAMr(null);
        Await(ATool.class, "R: 0 7|");
        tool.onClickOn(null);
        tool.onClickOn(null);
        Await(ATool.class, "A: 11|");
        tool.onClickAddress(null);
        Await(ATool.class, "R: 11 45|");
        tool.onClickNext(null);
        Await(ATool.class, "R: 12 1|");
        tool.onClickShift(null);
        tool.onClickLevel(null);
        Await(ATool.class, "L: 5|   12 0 0");
        tool.onClickShift(null);
        tool.onClickUB(null);
        App.Await(() -> (boolean) Static(ATool.class, "s_Grafic"), 5000);
        // sensors 01 04 00 00 0A: bits 0, 8, 25, 27
        Field mask = ATool.class.getDeclaredField("m_BitMask");
        mask.setAccessible(true);
        assertEquals(1 | 1 << 8 | 1 << 25 | 1 << 27, mask.getInt(tool));
        assertEquals('D', (char) Static(ATool.class, "s_Kvalifat"));
        // the graph's bit number: 5 and 0 (1, 15, 150 begins again at 0), << wraps to 32
        tool.onClickUB(null);
        tool.onClickOff(null);
        tool.onClickPrev(null);
        assertEquals(32, (int) Static(ATool.class, "s_NumBit"));
        // a key and Back at once: the panel has closed when the main looper runs what the key posted
        tool.onClickVersion(null);
        tool.onBackPressed();
        for (int i = 0; i < 500 && ATool.s_ATool != null; i++) Thread.sleep(10);
        App.Idle();
        App.Await(() -> ATool.s_ATool == null, 5000);
    }

    @Test
    public void batteryTestAndNoiseAlarmShowTheUnitsValues() throws Exception {
        App.StartServer(App.SampleData().replace("Battery=\"240 236 12 8\"", "Battery=\"240 236 12 3\""));
        LUActivity lu = Lift(1);

        // the battery test runs and ends good (236 - 12 = 224 of 240)
        BatteryActivity b = App.Open(lu, IDM_BATTERY, BatteryActivity.class);
        App.s_Last = () -> App.Text(b, R.id.StatusBattery);
        App.Await(() -> App.Text(b, R.id.StatusBattery).equals(b.getString(R.string.NotKnown)), 5000);
        b.onOptionsItemSelected(App.Item(b, 101));
        App.Await(() -> App.Text(b, R.id.StatusBattery).startsWith("Осталось"), 5000);
        App.Await(() -> App.Text(b, R.id.StatusBattery).equals(b.getString(R.string.Good)), 10000);
        BatteryActivity.SamplTest last = b.m_ArrSamplTest.lastElement();
        assertEquals(236, last.m_UStart);
        assertEquals(224, last.m_UFinish);
        assertTrue(b.m_ArrSamplTest.MinUCur() < 236);
        b.onBackPressed();
        App.Await(() -> BatteryActivity.s_BatteryActivity == null, 5000);
        // ended by the system, without Back: it no longer takes the unit's replies
        App.Menu(lu, IDM_BATTERY);
        ActivityController<BatteryActivity> bc = Robolectric.buildActivity(BatteryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        App.Await(() -> bc.get().m_ArrSamplTest.size() > 0, 5000);
        bc.destroy();
        assertNull(BatteryActivity.s_BatteryActivity);

        // the noise alarm: criterion from NVRAM 10, level, average, attempts; each measure the next level
        LoudActivity l = App.Open(lu, IDM_LOUD, LoudActivity.class);
        App.s_Last = () -> App.Screen(l);
        App.Await(() -> App.Text(l, R.id.Criterion).equals("  60%") && l.findViewById(R.id.IsmLoud).isEnabled(), 5000);
        assertEquals("  35%", App.Text(l, R.id.MeasurQuality));
        l.findViewById(R.id.IsmLoud).performClick();
        App.Await(() -> App.Text(l, R.id.MeasurQuality).equals("  48%"), 5000);
        l.findViewById(R.id.IsmLoud).performClick();
        App.Await(() -> App.Text(l, R.id.MeasurQuality).equals("  72%"), 5000);
        assertEquals("  51%", App.Text(l, R.id.AveragQuality));
        assertEquals("  1", App.Text(l, R.id.Attempt));

        // off and saved: the unit's criterion is 0; on again and saved: 50
        l.findViewById(R.id.OnLoud).performClick();
        l.findViewById(R.id.SaveLoud).performClick();
        l.findViewById(R.id.GetLoud).performClick();
        App.Await(() -> App.Text(l, R.id.Criterion).equals("  0%") && !((CheckBox) l.findViewById(R.id.OnLoud)).isChecked(), 5000);
        l.findViewById(R.id.OnLoud).performClick();
        l.findViewById(R.id.SaveLoud).performClick();
        l.findViewById(R.id.GetLoud).performClick();
        App.Await(() -> App.Text(l, R.id.Criterion).equals("  50%"), 5000);
    }

    @Test
    public void noiseAlarmConfirmationOutlivesARotation() throws Exception {
        // the alarm not yet allowed in the unit (NVRAM 17 is not 55): turning it on asks first
        App.StartServer(App.SampleData().replace("01 05 00 00 00 55", "01 05 00 00 00 00"));
        LUActivity lu = Lift(1);
        LoudActivity l = App.Open(lu, IDM_LOUD, LoudActivity.class);
        App.Await(() -> l.findViewById(R.id.GetLoud).isEnabled(), 5000);
        assertFalse(l.findViewById(R.id.IsmLoud).isEnabled());
        l.findViewById(R.id.OnLoud).performClick();
        l.findViewById(R.id.SaveLoud).performClick();
        l.recreate();
        App.Idle();
        LoudActivity l2 = LoudActivity.s_LoudActivity;
        App.Await(() -> l2.findViewById(R.id.GetLoud).isEnabled(), 5000);
        // Yes on the dialog the rotation brought back allows it: measuring is offered on the next open
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.Idle();
        assertEquals(l2.getString(R.string.EnabledLoud), ShadowToast.getTextOfLatestToast());
        l2.onBackPressed();
        App.Await(() -> LoudActivity.s_LoudActivity == null, 5000);
        LoudActivity l3 = App.Open(lu, IDM_LOUD, LoudActivity.class);
        App.Await(() -> l3.findViewById(R.id.IsmLoud).isEnabled(), 5000);
    }
}
