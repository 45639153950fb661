package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lkds.alib.CSostDev;
import lkds.alib.RootA;

/** The lift screen and the screens it opens, against the stand-in server's lifts 103 (LB7 lift) and 202 (LB6X escalator). */
@RunWith(RobolectricTestRunner.class)
public class LiftTest {
    // LUActivity's menu ids
    static final int IDM_REFRESH = 106, IDM_CLEAR = 107, IDM_ON = 108, IDM_OFF = 109, IDM_GRAD_OFF = 110, IDM_LOG = 111, IDM_ERROR = 112,
            IDM_MOVE = 103, IDM_SENSOR = 116, IDM_LIFT_PARAM = 119;
    // rows of the tree from its root down to a lift
    static final int[] L101 = { 0, 0, 0, 0 }, L103 = { 0, 1, 0, 1 }, L202 = { 1, 0, 0, 2 };

    @After
    public void Stop() throws Exception { App.StopServer(); }

    /** The tree of the sample data, its states loaded. */
    static Tree Root() throws Exception {
        App.StartServer(App.SampleData());
        Tree t = App.Demo();
        App.Await(() -> App.Text(t, R.id.textAddres).endsWith(" 1/5/6"), 5000);
        return t;
    }

    /** The lift screen of the lift at these rows of the tree, once its state list is loaded. */
    static LUActivity Lift(Tree t, int[] rows, int id) throws Exception {
        for (int r : rows) App.Tap(t, R.id.listPunct, r);
        LUActivity lu = App.Next(LUActivity.class);
        assertEquals(id, LUActivity.s_Lift.m_IdentDB);
        App.s_Last = () -> App.Screen(lu);
        App.Await(() -> !App.Text(lu, R.id.TypLB).isEmpty(), 15000);
        Quiet(lu);
        return lu;
    }

    /**
     * Waits for the state list loads to end: a change that comes while one runs is dropped
     * (LUActivity.Update), so the tests change the server's data only between them.
     */
    static void Quiet(LUActivity lu) throws Exception {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            App.Await(() -> !lu.m_IsRecurseUpdateList, 15000);
        }
    }

    /** Back from the lift screen to the root of the tree. */
    static void Close(Tree t, LUActivity lu) throws Exception {
        lu.onBackPressed();
        App.Await(lu::isFinishing, 10000);
        for (int i = 0; i < 3; i++) t.onBackPressed();
    }

    static List<String> Rows(LUActivity lu) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lu.m_Adapter.getCount(); i++) r.add(lu.m_Adapter.getItem(i).m_String);
        return r;
    }

    /** A pick from a context menu (source, type, interval). */
    static void Pick(Activity a, int id, String title) {
        RoboMenuItem it = new RoboMenuItem(id);
        it.setTitle(title);
        a.onContextItemSelected(it);
    }

    /** Presses the button that opens a date picker and sets the day days before today. */
    static void Date(View button, int days) {
        button.performClick();
        App.Idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Day(days);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.Idle();
    }

    /** Midnight days before today. */
    static Calendar Day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static void Yes() {
        App.Idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts a view draws. */
    static String Drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas s = shadowOf(c);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.getTextHistoryCount(); i++) sb.append(s.getDrawnTextEvent(i).text).append('\n');
        return sb.toString();
    }

    static boolean Checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Rewrites the server's data file: the sample with these replacements (each must be in it). */
    static void Data(String... pairs) throws Exception {
        String s = App.SampleData();
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(pairs[i], s.contains(pairs[i]));
            s = s.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(App.s_Data, s);
    }

    @Test
    public void liftScreenShowsTheLiftLiveAndUnsubscribesOnBack() throws Exception {
        Tree t = Root();
        LUActivity lu = Lift(t, L103, 103);
        App.Await(() -> Rows(lu).size() == 3, 10000);
        assertEquals(Arrays.asList("Разрыв цепи безопасности", "Вызов диспетчера", "Этаж 1 из 5, стоит, двери закрыты"), Rows(lu));
        assertEquals("ЛБ v7.0, ПО 7.1.8", App.Text(lu, R.id.TypLB));
        assertEquals("1/5", App.Text(lu, R.id.NumLevel));
        assertEquals(Tree.s_Icon[2], shadowOf(((ImageView) lu.findViewById(R.id.StatusLB)).getDrawable()).getCreatedFromResId());

        // the car goes to 4 (level and sensors, tmNotif 6, 7) and its doors open (status, tmNotif 5)
        Data("Sost=\"00 12 00 00 00 00\" Cur=\"1\" Top=\"5\"", "Sost=\"00 13 00 00 00 00\" Cur=\"4\" Top=\"5\"");
        App.Await(() -> App.Text(lu, R.id.NumLevel).equals("4/5") && Rows(lu).equals(Arrays.asList("Разрыв цепи безопасности",
                "Вызов диспетчера", "Этаж 4 из 5, стоит, двери закрыты", "Открыты двери кабины")), 10000);

        // Back ends the subscription: the sensors (the level of an LB7) stop, the top level still comes
        CLift l = LUActivity.s_Lift;
        Close(t, lu);
        Thread.sleep(1000); // the server has had the app's SubscDial by now
        Data("Cur=\"1\" Top=\"5\"", "Cur=\"2\" Top=\"6\"");
        App.Await(() -> l.m_TopLvl == 6, 10000);
        Thread.sleep(300);
        App.Idle();
        assertEquals(4, l.m_CurLvl);
    }

    @Test
    public void commandsReachTheLiftAndComeBackInItsStateAndJournal() throws Exception {
        Tree t = Root();
        LUActivity lu = Lift(t, L202, 202);
        App.Menu(lu, IDM_REFRESH);
        Quiet(lu);
        App.Await(() -> App.Text(lu, R.id.Out1).equals("Вкл. свет"), 10000);
        assertEquals(Arrays.asList("Этаж 1 из 2, стоит"), Rows(lu));
        CheckBox user1 = lu.findViewById(R.id.User1);
        assertEquals("Пожар", user1.getText().toString());
        assertTrue(user1.isEnabled());
        assertFalse(user1.isChecked());
        // user input 1 comes on (status bit 32, sensor bit 16)
        Data("Sost=\"00 00 00 00 00 00 00 00 00 00\" Cur=\"1\" Top=\"2\"", "Sost=\"00 00 00 00 00 04 00 00 00 00\" Cur=\"1\" Top=\"2\"",
                "Sens=\"00 00 00 00\" Icon=\"05 05\"", "Sens=\"00 00 10 00\" Icon=\"05 05\"");
        App.Await(() -> user1.isChecked() && Rows(lu).contains("Пожарная сигнализация"), 10000);

        // an escalator goes off at once, without the voice check
        App.Menu(lu, IDM_OFF);
        App.Await(() -> Rows(lu).contains("Лифт стоит"), 10000);
        assertEquals(0, ShadowToast.shownToastCount());
        App.Menu(lu, IDM_ON);
        App.Await(() -> !Rows(lu).contains("Лифт стоит") && Rows(lu).contains("Включён главный привод"), 10000);
        // the user outputs, each after its confirmation
        lu.findViewById(R.id.Out1).performClick();
        App.Idle();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Включить освещение"));
        Yes();
        App.Await(() -> App.Text(lu, R.id.Out1).equals("Выкл. свет"), 10000);
        lu.findViewById(R.id.Out4).performClick();
        Yes();
        App.Await(() -> App.Text(lu, R.id.Out4).equals("Выкл. табло"), 10000);

        // the journal has them: the app's own records (operator) and the lift's (equipment)
        LogActivity log = App.Open(lu, IDM_LOG, LogActivity.class);
        ListView list = log.findViewById(R.id.LogList);
        log.findViewById(R.id.RefreshLog).performClick();
        App.Await(() -> log.findViewById(R.id.BegLog).isEnabled(), 20000);
        List<String> rows = LogRows(log);
        assertEquals(rows.toString(), 10, rows.size());
        for (String s : new String[] { "Пожарная сигнализация +", "Лифт стоит +", "Лифт стоит -", "Включён главный привод +",
                "Включить табло" })
            assertEquals(s, 1, rows.stream().filter(r -> r.endsWith(" " + s)).count());
        assertEquals(2, rows.stream().filter(r -> r.endsWith(" Включить освещение")).count());
        // the type: a state (RootA.ConvNum), with the lift's icon for a state that came on
        Pick(log, RootA.ConvNum(CSostDev.sbNoMove), CSostDev.naimSost(CSostDev.sbNoMove));
        log.findViewById(R.id.RefreshLog).performClick();
        App.Await(() -> log.findViewById(R.id.BegLog).isEnabled(), 20000);
        assertEquals(2, LogRows(log).size());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.LogListText)).getText().toString().endsWith(" Лифт стоит +"));
        assertEquals(Tree.s_Icon[5], shadowOf(((ImageView) row.findViewById(R.id.LogListIcon)).getDrawable()).getCreatedFromResId());
        // the source: the operator's records, of all types
        Pick(log, -1, log.getString(R.string.Alles));
        Pick(log, LogActivity.IDM_SOURCE_OPER, log.getString(R.string.FromOper));
        log.findViewById(R.id.RefreshLog).performClick();
        App.Await(() -> log.findViewById(R.id.BegLog).isEnabled(), 20000);
        assertEquals(4, LogRows(log).size());
        // days with no record
        Date(log.findViewById(R.id.BegLog), 3);
        Date(log.findViewById(R.id.EndLog), 1);
        log.findViewById(R.id.RefreshLog).performClick();
        App.Await(() -> log.findViewById(R.id.BegLog).isEnabled(), 20000);
        assertEquals(0, LogRows(log).size());
        log.onBackPressed();
        App.Await(log::isFinishing, 10000);
        Close(t, lu);

        // a lift: clear errors, and off only gradually while the car has not been called
        LUActivity lu2 = Lift(t, L103, 103);
        App.Await(() -> Rows(lu2).contains("Разрыв цепи безопасности"), 10000);
        App.Menu(lu2, IDM_CLEAR);
        App.Await(() -> Rows(lu2).equals(Arrays.asList("Вызов диспетчера", "Этаж 1 из 5, стоит, двери закрыты")), 10000);
        App.Menu(lu2, IDM_OFF);
        assertEquals(lu2.getString(R.string.BeforeOffSpeak), ShadowToast.getTextOfLatestToast());
        App.Await(() -> Rows(lu2).contains("Лифт стоит"), 10000);
        App.Menu(lu2, IDM_ON);
        App.Await(() -> !Rows(lu2).contains("Лифт стоит"), 10000);
        App.Menu(lu2, IDM_GRAD_OFF);
        App.Await(() -> Rows(lu2).contains("Лифт стоит"), 10000);
        // this lift's journal
        LogActivity log2 = App.Open(lu2, IDM_LOG, LogActivity.class);
        log2.findViewById(R.id.RefreshLog).performClick();
        App.Await(() -> log2.findViewById(R.id.BegLog).isEnabled(), 20000);
        rows = LogRows(log2);
        assertEquals(rows.toString(), 2, rows.stream().filter(r -> r.endsWith(" Лифт стоит +")).count());
        assertEquals(1, rows.stream().filter(r -> r.endsWith(" Разрыв цепи безопасности -")).count());
        assertEquals(0, rows.stream().filter(r -> r.contains("освещение")).count());
        log2.onBackPressed();
        App.Await(log2::isFinishing, 10000);
        Close(t, lu2);
    }

    /** The texts of a list's rows, each from the row's view textId. */
    static List<String> ListTexts(Activity a, int listId, int textId) {
        ListView l = a.findViewById(listId);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(textId)).getText().toString());
        return r;
    }

    static List<String> LogRows(LogActivity log) {
        return ListTexts(log, R.id.LogList, R.id.LogListText);
    }

    @Test
    public void reportsShowEachLiftsOwnData() throws Exception {
        Tree t = Root();
        LUActivity lu = Lift(t, L103, 103);
        LuParam p = App.Open(lu, IDM_LIFT_PARAM, LuParam.class);
        String s = App.Screen(p);
        assertTrue(s, s.contains(p.getString(R.string.LiftOwner) + "\nУК «Мир»\n") && s.contains("\n77-1034\n"));
        p.onBackPressed();

        // the sensors, live (tmNotif 7)
        SensorActivity sens = App.Open(lu, IDM_SENSOR, SensorActivity.class);
        assertTrue(Checked(sens, R.id.VP));
        assertFalse(Checked(sens, R.id.STOP1));
        Data("Sens=\"01 00 00 00 00 00 01 00 0E 00 00 00\"", "Sens=\"03 00 00 00 00 00 01 00 0E 00 00 00\"");
        App.Await(() -> Checked(sens, R.id.STOP1), 10000);
        sens.onBackPressed();

        // the faults of the last year, the last first; a tap draws one
        ErrActivity err = App.Open(lu, IDM_ERROR, ErrActivity.class);
        List<String> rows = ErrRows(err);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("\\d\\d\\.\\d\\d\\.\\d\\d 07:40:00 " + err.getString(R.string.SafetyChain)));
        assertTrue(rows.get(1), rows.get(1).endsWith(" 14:30:00 " + err.getString(R.string.DoorsOpened)));
        App.Tap(err, R.id.ListErr, 0);
        assertTrue(Drawn(err.findViewById(R.id.DetailErr)).contains("STP1"));
        err.onBackPressed();
        App.Await(err::isFinishing, 10000);
        Close(t, lu);

        LUActivity lu2 = Lift(t, L202, 202);
        p = App.Open(lu2, IDM_LIFT_PARAM, LuParam.class);
        s = App.Screen(p);
        assertTrue(s, s.contains(p.getString(R.string.LiftOwner) + "\nТЦ «Победа»\n") && s.contains("\nЭС-1200\n"));
        SensorActivity sens2 = App.Open(lu2, IDM_SENSOR, SensorActivity.class);
        assertFalse(Checked(sens2, R.id.VP));
        assertFalse(Checked(sens2, R.id.DSH));
        // the DZ sensors (tmNotif 8); a KDK fault of 13 bytes (byte 0 is not its code, bytes 8-11 its bits: 7)
        String kdk = "Data=\"11 01 20 E6 01 20 E6 01 00 00 01 00 00 01 00 00\"/>";
        Data("Sens=\"00 00 00 00\" Icon=\"05 05\"", "Sens=\"00 00 00 00\" DZ=\"3F 3F 3F 3F\" Icon=\"05 05\"",
                kdk, kdk + "<Fault Date=\"-2 08:00\" Data=\"40 00 00 00 00 00 00 00 00 02 00 00 00\"/>");
        App.Await(() -> Checked(sens2, R.id.DSH), 10000);
        sens2.onBackPressed();
        ErrActivity err2 = App.Open(lu2, IDM_ERROR, ErrActivity.class);
        rows = ErrRows(err2);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" 08:00:00 " + err2.getString(R.string.SafetyChain)));
        App.Tap(err2, R.id.ListErr, 0);
        assertTrue(Drawn(err2.findViewById(R.id.DetailErr)).contains(err2.getString(R.string.SafetyChain)));
        assertTrue(rows.get(1), rows.get(1).endsWith(" 18:20:00 " + err2.getString(R.string.CrashMainDriv)));
        assertTrue(rows.get(2), rows.get(2).endsWith(" 20:15:00 " + err2.getString(R.string.Short)));
        err2.onBackPressed();
        App.Await(err2::isFinishing, 10000);
        Close(t, lu2);

        // no fault within the year: the screen says so and closes
        LUActivity lu3 = Lift(t, L101, 101);
        ErrActivity err3 = App.Open(lu3, IDM_ERROR, ErrActivity.class);
        App.Await(() -> err3.isFinishing(), 20000);
        App.Idle();
        assertEquals(err3.getString(R.string.NoFindErr), ShadowToast.getTextOfLatestToast());
        Close(t, lu3);
    }

    /** The fault rows once the selection is in. */
    static List<String> ErrRows(ErrActivity err) throws Exception {
        ListView l = err.findViewById(R.id.ListErr);
        App.Await(() -> l.getAdapter() != null, 20000);
        return ListTexts(err, R.id.ListErr, R.id.ErrItem);
    }

    @Test
    public void statisticsOfEachLiftByIntervals() throws Exception {
        Tree t = Root();
        LUActivity lu = Lift(t, L103, 103);
        StatMove st = App.Open(lu, IDM_MOVE, StatMove.class);
        Loaded(st);
        // the last record's day and the two before, by the hour (ParamStatistic: one record an hour)
        assertEquals(StatMove.IDM_INTERVAL1, st.m_Interval);
        assertEquals(Day(3).getTime().getTime() / 1000, st.m_Beg.getTime() / 1000);
        assertEquals((Day(0).getTime().getTime() - 1000) / 1000, st.m_End.getTime() / 1000);
        // each interval from the records, the first one after 38 days without a record (GrafMove.java:307)
        Calendar from = Day(40), to = Day(2);
        from.set(Calendar.HOUR_OF_DAY, 18);
        to.set(Calendar.HOUR_OF_DAY, 6);
        assertEquals("[" + (to.getTimeInMillis() - from.getTimeInMillis()) / 1000
                + " 400 8000, 21600 60 1200, 21600 70 1400, 43200 30 600, 21600 70 1400, 21600 70 1400]", Samples(st));
        String d = Drawn(st.m_GrafMove);
        assertTrue(d, d.contains(String.format("%02d.%02d", Day(2).get(Calendar.DATE), Day(2).get(Calendar.MONTH) + 1)));
        // the user's interval and type
        Pick(st, StatMove.IDM_INTERVAL24, "");
        Loaded(st);
        assertEquals(st.getString(R.string.hour24), App.Text(st, R.id.IntervMove));
        Pick(st, StatMove.IDM_TIM_JOB_GP, "");
        Loaded(st);
        assertEquals(StatMove.IDM_TIM_JOB_GP, st.m_Typ);
        assertEquals(st.getString(R.string.TimeJobMD), App.Text(st, R.id.TypMove));
        // three days back: no record
        st.findViewById(R.id.PrevMove).performClick();
        Loaded(st);
        assertEquals(Day(6).getTime().getTime() / 1000, st.m_Beg.getTime() / 1000);
        assertTrue(Drawn(st.m_GrafMove).contains(st.getString(R.string.NoInfoLift)));
        st.onBackPressed();
        Close(t, lu);

        LUActivity lu2 = Lift(t, L202, 202);
        StatMove st2 = App.Open(lu2, IDM_MOVE, StatMove.class);
        Loaded(st2);
        // a record every 3 hours: 3-hour intervals over 9 days
        assertEquals(StatMove.IDM_INTERVAL3, st2.m_Interval);
        assertEquals(Day(9).getTime().getTime() / 1000, st2.m_Beg.getTime() / 1000);
        assertEquals("[86400 3 43200, 86400 2 43200, 86400 4 43200]", Samples(st2));
        // the user's begin date
        Date(st2.findViewById(R.id.BegMove), 3);
        Loaded(st2);
        assertEquals(Day(3).getTime().getTime() / 1000, st2.m_Beg.getTime() / 1000);
        assertEquals(String.format("%02d.%02d.%04d", Day(3).get(Calendar.DATE), Day(3).get(Calendar.MONTH) + 1, Day(3).get(Calendar.YEAR)),
                App.Text(st2, R.id.BegMove));
        st2.onBackPressed();
        Close(t, lu2);
    }

    static void Loaded(StatMove st) throws Exception {
        App.Await(() -> st.m_bExist && st.findViewById(R.id.NextMove).isEnabled(), 20000);
    }

    /** The samples of the chart: seconds, starts and run time by the main drive. */
    static String Samples(StatMove st) {
        List<String> r = new ArrayList<>();
        for (GrafMove.CSample s : st.m_GrafMove.m_Stat) r.add(s.m_Interval + " " + s.m_NumOnMain + " " + s.m_TimOnMain);
        return r.toString();
    }
}
