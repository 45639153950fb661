package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lkds.alib.ListConnect;

@RunWith(RobolectricTestRunner.class)
public class ConnectionListTest {
    static ListConnectActivity List() {
        ListConnectActivity a = Robolectric.buildActivity(ListConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps a row of the list and builds the ConnectActivity it starts. */
    static ConnectActivity Tap(ListConnectActivity a, int row) {
        ListView l = a.findViewById(R.id.ListConn);
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
    }

    static String Text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the view shows text, or the time is up. */
    static void Await(android.app.Activity a, int id, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!Text(a, id).equals(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(text, Text(a, id));
    }

    @Test
    public void newServerIsSavedAndListedAfterRestart() throws Exception {
        ListConnectActivity list = List();
        assertEquals(2, ((ListView) list.findViewById(R.id.ListConn)).getAdapter().getCount());
        ConnectActivity c = Tap(list, 1);
        ((EditText) c.findViewById(R.id.NameConnect)).setText("Склад");
        ((EditText) c.findViewById(R.id.IPAddress)).setText("127.0.0.1");
        ((EditText) c.findViewById(R.id.UDPPort)).setText("9"); // no server there
        ((EditText) c.findViewById(R.id.Team)).setText("TEAM");
        ((EditText) c.findViewById(R.id.NameUser)).setText("OPER");
        ((EditText) c.findViewById(R.id.PassWD)).setText("secret");
        c.findViewById(R.id.ButtonConnect).performClick();
        // no answer: the link is stopped and the screen says so
        Await(c, R.id.Progress, c.getString(R.string.NoAnswer), 25000);
        assertTrue(!c.isFinishing());

        the.App().m_ListConnect = new ListConnect(); // the app starts again, its list from the file
        list = List();
        ListView l = list.findViewById(R.id.ListConn);
        assertEquals(3, l.getAdapter().getCount());
        c = Tap(list, 2);
        assertEquals("Склад", Text(c, R.id.NameConnect));
        assertEquals("127.0.0.1", Text(c, R.id.IPAddress));
        assertEquals("9", Text(c, R.id.UDPPort));
        assertEquals("TEAM", Text(c, R.id.Team));
        assertEquals("OPER", Text(c, R.id.NameUser));
        assertEquals("", Text(c, R.id.PassWD));
    }
}
