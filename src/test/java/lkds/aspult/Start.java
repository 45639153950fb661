package lkds.aspult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a user starts it, with Robolectric as its host: `the` from the manifest,
 * then the launcher ListConnectActivity; prints what the screen shows.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Activity list = Robolectric.buildActivity(ListConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(Screen(list));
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
            sb.append(t instanceof EditText && t.getInputType() != 0 && (t.getInputType() & 0x80) != 0
                    ? "********" : t.getText()).append('\n');
        }
    }
}
