package lkds.aspult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a user starts it, with Robolectric as its host: `the` from the manifest,
 * the launcher ListConnectActivity, then its demo row connected to the stand-in dispatching
 * server (stubs/), and the tree it shows, one level down to the lifts. Prints each screen.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println(App.Screen(App.List()));
        App.StartServer(App.SampleData());
        try {
            Tree t = App.Demo();
            App.Await(() -> t.m_Adapter.getCount() > 0, 5000);
            Thread.sleep(1500);
            App.Idle();
            System.out.println(App.Screen(t));
            for (int lvl = 0; lvl < 3; lvl++) {
                App.Tap(t, R.id.listPunct, 0);
                System.out.println(App.Screen(t));
            }
        } finally {
            App.StopServer();
        }
    }
}
