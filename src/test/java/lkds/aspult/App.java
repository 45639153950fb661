package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does, with the stand-in dispatching server in its own process. */
class App {
    static Process s_Server;
    static Path s_Data;
    static Callable<String> s_Last;
    /** The server's port: 45000, the demo row's, or DISP_PORT's where runs go on side by side. */
    static final String s_Port = System.getenv().getOrDefault("DISP_PORT", "45000");

    /** Starts the stand-in server with a copy of the data file. */
    static void StartServer(String data) throws Exception {
        s_Data = Files.createTempFile("disp", ".xml");
        Files.writeString(s_Data, data);
        s_Server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "lkds.alib.DispServer", s_Data.toString(), s_Port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Thread.sleep(1500);
    }

    static String SampleData() throws Exception {
        return Files.readString(Paths.get("stubs/disp-data.xml"));
    }

    /** Leaves the tree as its Exit does (the link is one for the whole run), then stops the server. */
    static void StopServer() throws Exception {
        if (Tree.s_Tree != null) Tree.s_Tree.Return();
        Tree.s_Send.Stop();
        Tree.s_Receive.Stop();
        if (s_Server != null) {
            s_Server.destroy();
            s_Server.waitFor();
            s_Server = null;
            Files.deleteIfExists(s_Data);
        }
    }

    static <T extends Activity> T Build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static ListConnectActivity List() {
        ListConnectActivity a = Build(ListConnectActivity.class, null);
        Idle();
        return a;
    }

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or fails after ms. */
    static void Await(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Idle();
            if (cond.call()) return;
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out" + (s_Last != null ? ": " + s_Last.call() : ""));
    }

    /** The activity the app started last, built; fails when it is not of class cls. */
    static <T extends Activity> T Next(Class<T> cls) throws Exception {
        Intent[] next = {null};
        Await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null, 30000); // the permission request has none
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Build(cls, next[0]);
    }

    /** The item id of a's options menu as AppCompat keeps it, submenus included, or null when it has none. */
    static MenuItem Item(AppCompatActivity a, int id) throws Exception {
        Idle();
        Object d = a.getDelegate();
        Method panel = d.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
        panel.setAccessible(true);
        Object st = panel.invoke(d, Window.FEATURE_OPTIONS_PANEL, false);
        Field f = st.getClass().getDeclaredField("menu");
        f.setAccessible(true);
        Menu m = (Menu) f.get(st);
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            if (it.getItemId() == id) return it;
            if (it.hasSubMenu() && it.getSubMenu().findItem(id) != null) return it.getSubMenu().findItem(id);
        }
        return null;
    }

    /** Picks the item of a's options menu as the user would; fails when the menu has none. */
    static void Menu(AppCompatActivity a, int id) throws Exception {
        MenuItem it = Item(a, id);
        assertNotNull("menu item " + id, it);
        a.onOptionsItemSelected(it);
    }

    static <T extends Activity> T Open(AppCompatActivity a, int id, Class<T> cls) throws Exception {
        Menu(a, id);
        return Next(cls);
    }

    /** Taps a row of a list view. */
    static void Tap(Activity a, int listId, int row) {
        ListView l = a.findViewById(listId);
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
    }

    static ConnectActivity Connect(int row) throws Exception {
        Tap(List(), R.id.ListConn, row);
        return Next(ConnectActivity.class);
    }

    /** The demo row, connected to the stand-in server: the tree it opens. */
    static Tree Demo() throws Exception {
        ConnectActivity c = Connect(0);
        Type(c, R.id.UDPPort, s_Port);
        c.findViewById(R.id.ButtonConnect).performClick();
        Tree t = Next(Tree.class);
        assertTrue(c.isFinishing());
        return t;
    }

    static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void Type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The title and the texts of the visible views, one a line, list rows included. */
    static String Screen(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getTitle() + "\n");
        Texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void Texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++)
                Texts(l.getAdapter().getView(i, null, l), sb.append("- "));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                Texts(((ViewGroup) v).getChildAt(i), sb);
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            sb.append((t.getInputType() & 0x80) != 0 ? "********" : t.getText()).append('\n');
        }
    }
}
