package lkds.aspult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lkds.alib.CTabMessageB;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.ShadowPlayer.class)
public class VoiceTest {
    /** The speaker: Robolectric's AudioTrack, which also keeps the peak level of each block of 16-bit samples written. */
    @Implements(AudioTrack.class)
    public static class ShadowPlayer extends ShadowAudioTrack {
        static final List<Integer> s_Peaks = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
            int peak = 0;
            for (int i = off; i < off + n; i++) peak = Math.max(peak, Math.abs(data[i]));
            s_Peaks.add(peak);
            return n;
        }
    }

    /** Samples the microphone has given. */
    static int s_Mic;

    @Before
    public void Microphone() {
        // a 100 Hz tone of amplitude 10000 in front of the microphone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buf[off + i] = (short) (10000 * Math.sin(2 * Math.PI * 100 * s_Mic++ / 8000));
                return size;
            }
        });
    }

    @After
    public void Stop() throws Exception { App.StopServer(); }

    /** What the recorder's native side posts every period of 960 samples (NATIVE_EVENT_NEW_POS). */
    static void Period(AudioRecord rec) {
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative", from(Object.class, new WeakReference<>(rec)),
                from(int.class, 3), from(int.class, 0), from(int.class, 0), from(Object.class, null));
        App.Idle();
    }

    /** Holds the talk button for a number of recorder periods, lets go: the peaks of what the lift's side says back. */
    static List<Integer> Say(Button b, AudioRecord rec, int frames) throws Exception {
        ShadowPlayer.s_Peaks.clear();
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int mic = s_Mic;
        for (int i = 0; i < frames; i++) Period(rec);
        assertEquals(frames * 960, s_Mic - mic); // a period's samples each, though the recorder's buffer is larger
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        App.Await(() -> ShadowPlayer.s_Peaks.size() >= frames, 10000);
        return new ArrayList<>(ShadowPlayer.s_Peaks);
    }

    /** Each frame played is the tone said, through the codec there and back. */
    static void AssertTone(List<Integer> peaks, int frames) {
        assertEquals(frames, peaks.size());
        for (int p : peaks) assertTrue(peaks.toString(), p > 8500 && p < 10500);
    }

    /** As App.Next, with the controller that drives the rest of its life. */
    static <T extends Activity> ActivityController<T> Open(Class<T> cls) throws Exception {
        Intent[] next = {null};
        App.Await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    static long Rows(Activity a, String text) {
        return Arrays.stream(App.Screen(a).split("\n")).filter(s -> s.endsWith(text)).count();
    }

    @Test
    public void talkWithTheCarIsAnsweredSavedAndPlayedBack() throws Exception {
        App.StartServer(App.SampleData());
        Tree t = App.Demo();
        App.Await(() -> t.m_Adapter.getCount() > 0, 5000);
        for (int i = 0; i < 4; i++) App.Tap(t, R.id.listPunct, 0); // Север, ул. Ленина, д. 5, Подъезд 1
        LUActivity lu = App.Next(LUActivity.class);
        assertEquals(101, LUActivity.s_Lift.m_IdentDB);

        shadowOf(lu).clickMenuItem(113); // Reports → Talks: none yet
        PlayVoiceActivity p = App.Next(PlayVoiceActivity.class);
        p.findViewById(R.id.RefreshVoice).performClick();
        App.Await(() -> p.getString(R.string.NoFindTalks).equals(ShadowToast.getTextOfLatestToast()), 20000);
        p.onBackPressed();

        shadowOf(lu).clickMenuItem(114); // Voice link → With the car
        ActivityController<VoiceActivity> vc = Open(VoiceActivity.class);
        VoiceActivity v = vc.get();
        AssertTone(Say(v.m_DirectGGS, v.m_Recorder, 10), 10);
        v.m_DirectGGS.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 4; i++) Period(v.m_Recorder);
        v.onBackPressed(); // while still talking: the link's closing frames name the talk, so these 4 are answered too
        App.Await(v::isFinishing, 5000);
        vc.pause().stop(); // the onStop after finish() does not close the link again
        assertFalse(the.App().m_IsOnGGS);

        shadowOf(lu).clickMenuItem(111); // Reports → View log: the link on and off, once each
        LogActivity l = App.Next(LogActivity.class);
        l.findViewById(R.id.RefreshLog).performClick();
        App.s_Last = () -> App.Screen(l);
        App.Await(() -> Rows(l, CTabMessageB.Message(14)) > 0, 20000);
        assertEquals(1, Rows(l, CTabMessageB.Message(12)));
        assertEquals(1, Rows(l, CTabMessageB.Message(14)));

        shadowOf(lu).clickMenuItem(113); // the talk is saved: 14 frames each way, 3.36 s
        PlayVoiceActivity p2 = App.Next(PlayVoiceActivity.class);
        p2.findViewById(R.id.RefreshVoice).performClick();
        App.s_Last = () -> App.Screen(p2);
        App.Await(() -> p2.m_ListVoice.getAdapter() == p2.m_AdapterVoiceList, 20000);
        List<String> rows = Arrays.stream(App.Screen(p2).split("\n")).filter(s -> s.startsWith("- ")).collect(Collectors.toList());
        assertEquals(1, rows.size());
        String today = new SimpleDateFormat("dd.MM.yy").format(new Date());
        assertTrue(rows.get(0), rows.get(0).matches("- " + today + " \\d\\d:\\d\\d:\\d\\d 3 с"));

        App.Tap(p2, R.id.ListVoice, 0);
        Button play = p2.findViewById(R.id.PlayVoice);
        ShadowPlayer.s_Peaks.clear();
        play.performClick();
        assertEquals(p2.getString(R.string.Stop), play.getText().toString());
        App.Await(() -> play.getText().toString().equals(p2.getString(R.string.Play)), 10000);
        AssertTone(ShadowPlayer.s_Peaks, 28);

        ShadowPlayer.s_Peaks.clear(); // played again and stopped
        play.performClick();
        App.Await(() -> ShadowPlayer.s_Peaks.size() >= 3, 5000);
        play.performClick();
        App.Await(() -> play.getText().toString().equals(p2.getString(R.string.Play)), 5000);
        int played = ShadowPlayer.s_Peaks.size();
        Thread.sleep(500);
        App.Idle();
        assertEquals(played, ShadowPlayer.s_Peaks.size());
        assertTrue(played < 20);
    }

    /** The push that Firebase hands to the app's service. */
    static void Push(String user, String on) { Push("103", user, on); }

    static void Push(String lift, String user, String on) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("address", "ул. Мира, д. 12, Пассажирский")
                .putExtra("server", Tree.s_Disp.m_GUID).putExtra("lift", lift).putExtra("point", "1")
                .putExtra("user", user).putExtra("on", on);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void aCallPushedForALiftOpensItsTalk() throws Exception {
        App.StartServer(App.SampleData());
        Tree t = App.Demo();
        App.Await(() -> t.m_Adapter.getCount() > 0, 5000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Push("OPER", "1"); // another user's
        assertEquals(0, shadowOf(nm).size());
        Push("USER", "1");
        assertEquals(1, shadowOf(nm).size());
        Push("USER", "0"); // the call is over
        assertEquals(0, shadowOf(nm).size());
        Push("USER", "1");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("ул. Мира, д. 12, Пассажирский", shadowOf(n).getContentText().toString());

        n.contentIntent.send();
        DirectVoiceActivity0 d = App.Next(DirectVoiceActivity0.class);
        assertEquals(103, (int) d.m_CodLiftDirectVoice);
        assertEquals(0, the.App().m_IdentNotify[0]);

        Push("USER", "1"); // another call while talking is put off, and this talk stays on
        shadowOf(nm).getNotification(the.App().m_NumberNotification).contentIntent.send();
        ActivityController<DirectVoiceActivity0> later = Open(DirectVoiceActivity0.class);
        assertEquals(d.getString(R.string.DelayCall), ShadowToast.getTextOfLatestToast());
        assertTrue(later.get().isFinishing());
        later.pause().stop();
        Thread.sleep(300);
        assertTrue(the.App().m_IsOnGGS);
        Notification put = shadowOf(nm).getNotification(the.App().m_NumberNotification);
        Push("101", "USER", "1"); // a call of another lift leaves the one put off as it was
        put.contentIntent.send();
        assertEquals("103", Open(DirectVoiceActivity0.class).get().getIntent().getBundleExtra("data").getString("lift"));
        AssertTone(Say(d.m_DirectGGS, d.m_Recorder, 3), 3);
        d.onBackPressed();
        App.Await(d::isFinishing, 5000);
        assertFalse(the.App().m_IsOnGGS);

        for (int i = 0; i <= 10; i++) Push("USER", "1"); // the 11th finds every call slot busy: shown only
        assertTrue(shadowOf(shadowOf(nm).getNotification(the.App().m_NumberNotification).contentIntent).isImmutable());
        Push("999", "USER", "1"); // a lift that is not in the tree
        assertTrue(shadowOf(shadowOf(nm).getNotification(the.App().m_NumberNotification).contentIntent).isImmutable());
    }
}
