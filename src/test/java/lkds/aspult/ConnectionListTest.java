package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lkds.alib.ListConnect;

@RunWith(RobolectricTestRunner.class)
public class ConnectionListTest {
    @After
    public void Stop() throws Exception { App.StopServer(); }

    @Test
    public void newServerIsSavedAndAWrongPasswordEndsInTheMessage() throws Exception {
        App.StartServer(App.SampleData());
        assertEquals(2, ((ListView) App.List().findViewById(R.id.ListConn)).getAdapter().getCount());
        ConnectActivity c = App.Connect(1);
        App.Type(c, R.id.NameConnect, "Склад");
        App.Type(c, R.id.IPAddress, "127.0.0.1");
        App.Type(c, R.id.UDPPort, App.s_Port);
        App.Type(c, R.id.Team, "TEAM");
        App.Type(c, R.id.NameUser, "USER");
        App.Type(c, R.id.PassWD, "wrong");
        c.findViewById(R.id.ButtonConnect).performClick();
        String noAnswer = c.getString(R.string.NoAnswer);
        // Waits up to 25 s for the progress text to become the no-answer string.
        App.Await(() -> App.Text(c, R.id.Progress).equals(noAnswer), 25000);
        assertTrue(!c.isFinishing());

        the.App().m_ListConnect = new ListConnect(); // the app starts again, its list from the file
        ListView l = App.List().findViewById(R.id.ListConn);
        // Three rows are the sample's two plus the entry saved by the failed attempt, so saving
        // happens even when the connection fails.
        assertEquals(3, l.getAdapter().getCount());
        ConnectActivity saved = App.Connect(2);
        assertEquals("Склад", App.Text(saved, R.id.NameConnect));
        assertEquals("127.0.0.1", App.Text(saved, R.id.IPAddress));
        assertEquals(App.s_Port, App.Text(saved, R.id.UDPPort));
        assertEquals("TEAM", App.Text(saved, R.id.Team));
        assertEquals("USER", App.Text(saved, R.id.NameUser));
        // The password comes back empty, so it is not kept with the other fields.
        assertEquals("", App.Text(saved, R.id.PassWD));

        // the right password from the saved row: the tree opens
        App.Type(saved, R.id.PassWD, "secret");
        saved.findViewById(R.id.ButtonConnect).performClick();
        // The test passes only if a Tree screen is started next.
        App.Next(Tree.class);
    }
}
