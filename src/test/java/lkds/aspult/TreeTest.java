package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lkds.alib.CNodeTreeB;

@RunWith(RobolectricTestRunner.class)
public class TreeTest {
    @After
    public void Stop() throws Exception { App.StopServer(); }

    /**
     * Each row's NameAndTotal ends in ';', e.g. "Диспетчерская Север 1/3/3;Диспетчерская Юг
     * 0/2/3;".
     */
    static String Rows(Tree t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.m_Adapter.getCount(); i++) sb.append(t.m_Adapter.getItem(i).NameAndTotal()).append(';');
        return sb.toString();
    }

    @Test
    public void treeShowsTheServersLiftsAndTheirStates() throws Exception {
        App.StartServer(App.SampleData());
        Tree t = App.Demo();
        App.s_Last = () -> App.Text(t, R.id.textAddres) + " " + Rows(t);
        // The address line's numbers are the sums of the rows' numbers: 1+0, 3+2 and 3+3 give
        // 1/5/6, so waiting for them means the states have loaded.
        App.Await(() -> App.Text(t, R.id.textAddres).endsWith(" 1/5/6"), 5000);
        assertEquals("Диспетчерская Север 1/3/3;Диспетчерская Юг 0/2/3;", Rows(t));

        // a fault set in the server's data reaches the tree
        Files.writeString(App.s_Data, App.SampleData().replaceFirst(
                "Sost=\"00 00 00 00 00 00\" Cur=\"3\" Top=\"9\"(\\s*)Sens=\"01 00 00 00\" Icon=\"02 02\"",
                "Sost=\"00 10 00 00 00 00\" Cur=\"3\" Top=\"9\"$1Sens=\"01 00 00 00\" Icon=\"01 01\""));
        // The replaceFirst changes one lift's status bytes and icon and keeps its whitespace
        // through $1; the totals go from 1/5/6 to 2/4/6.
        App.Await(() -> App.Text(t, R.id.textAddres).endsWith(" 2/4/6"), 5000);

        // down to the lifts and back up
        App.Tap(t, R.id.listPunct, 0);
        App.Tap(t, R.id.listPunct, 0);
        App.Tap(t, R.id.listPunct, 0);
        // Three taps at row 0 lead down to the level that lists the lifts.
        assertEquals("Подъезд 1 (L101);Подъезд 2 (L102);", Rows(t));
        // a lift under control opens its screen
        App.Tap(t, R.id.listPunct, 0);
        // The fourth tap opens the lift screen, whose static s_Lift names lift 101.
        assertEquals(101, LUActivity.s_Lift.m_IdentDB);
        t.onBackPressed();
        t.onBackPressed();
        t.onBackPressed();
        // The north row is now 2/2/3, and with the south row's 0/2/3 this sums to the root's
        // 2/4/6.
        assertEquals("Диспетчерская Север 2/2/3;Диспетчерская Юг 0/2/3;", Rows(t));

        // SumStatus: the counts of the node's lifts
        shadowOf(t).clickMenuItem(101);
        StatNodeLUActivity s = App.Next(StatNodeLUActivity.class);
        // The static counts are read only after s_IsLoad falls, since they are filled while the
        // screen loads.
        App.Await(() -> !StatNodeLUActivity.s_IsLoad, 10000);
        assertEquals(7, StatNodeLUActivity.s_All);
        assertEquals(6, StatNodeLUActivity.s_Cntr);
        assertEquals(1, StatNodeLUActivity.s_Unknown);
        assertEquals(1, StatNodeLUActivity.s_Fault);
        assertEquals(2, StatNodeLUActivity.s_Call);

        shadowOf(t).clickMenuItem(102);
        App.Await(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(t.getString(R.string.StartRenew)));

        // Back at the root asks, then the list opens again
        t.onBackPressed();
        // Idle lets the confirmation dialog show before getLatestDialog takes it.
        App.Idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.Next(ListConnectActivity.class);
        assertTrue(t.isFinishing());
    }

    @Test
    public void otherDataOtherTree() throws Exception {
        // (?s) lets .*? cross line breaks, and being lazy it ends each removed block at its
        // nearest </STREET>.
        String data = App.SampleData().replace("Диспетчерская Юг", "Диспетчерская Запад")
                .replaceAll("(?s)<STREET Name=\"ул. Мира\".*?</STREET>", "");
        App.StartServer(data);
        Tree t = App.Demo();
        App.s_Last = () -> App.Text(t, R.id.textAddres) + " " + Rows(t);
        // Removing the street takes one lift away, so the root's third number drops from 6 to 5.
        App.Await(() -> App.Text(t, R.id.textAddres).endsWith(" 0/4/5"), 5000);
        assertEquals("Диспетчерская Запад 0/2/3;Диспетчерская Север 0/2/2;", Rows(t));
        // The north centre is child 1 here and keeps a single child after the street is gone.
        CNodeTreeB north = Tree.s_Disp.m_Child.get(1);
        assertEquals(1, north.m_Child.size());
    }
}
