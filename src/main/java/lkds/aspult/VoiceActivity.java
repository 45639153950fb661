/*
 * Runs a push-to-talk voice session under one random session id. While the button is held, the
 * microphone is read at 8000 Hz mono in 960-sample blocks, each block is encoded by
 * CCodec.CoderG723 and sent, and playback is muted. While the user listens, a background thread
 * decodes and plays queued incoming frames whose id matches, and a timer sends a fixed null frame
 * every 200 ms. An incoming frame whose error code is not -1 makes the thread play a busy signal
 * and then close the session. Back, onStop and the end of the busy signal all reach Stop, which
 * runs Close once on a separate thread; Close joins the play thread, releases both audio objects
 * and sends the closing frames.
 */
package lkds.aspult;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lkds.alib.CCodec;
import lkds.alib.CMesDisp;
import lkds.alib.CPackVoice;
import lkds.alib.CTabMessageB;

public class VoiceActivity extends AppCompatActivity implements Runnable {
    /**
     * The player's buffer of 960*2 bytes holds exactly one decoded frame of 960 16-bit samples.
     * m_WavBuff takes s_LenBuff bytes as shorts. m_CodBuff takes one encoded frame plus a trailing
     * byte.
     */
    public VoiceActivity() {
        m_Player = new AudioTrack(the.App().m_IsLoudVoice? AudioManager.STREAM_MUSIC:AudioManager.STREAM_VOICE_CALL,
                8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 960*2, AudioTrack.MODE_STREAM);
        m_Recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, s_LenBuff);
        m_WavBuff = new short[s_LenBuff/2];
        m_CodBuff = new byte[96+1];
    }

    /**
     * m_IsToDisp is true only while the button is held. It gates sending in the record callback,
     * mutes playback in run(), and stops the null-frame timer from sending. m_IsPlayBusy is set
     * once the busy signal has been queued.
     */
    boolean m_IsToDisp = false, m_IsOpen = false, m_IsPlayBusy = false;
    /** Set until the session opens and again once Stop has begun closing it. */
    boolean m_IsClosed = true;
    /**
     * The record buffer is at least 1920 bytes, so m_WavBuff always has room for the 960 samples
     * the callback reads. Example: a minimum of 640 bytes gives 1920 (960 shorts); a minimum of
     * 4096 gives 4096 (2048 shorts).
     */
    static int s_LenBuff = ((960*2<AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))
            ? AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT):960*2);
    Button
            m_DirectGGS;

    /**
     * Outgoing frames carry this id, and run() plays only incoming frames whose id compares equal
     * to it. It is replaced in onCreate and reset in Close after the closing frames are sent.
     */
    UUID m_IdGGS = new UUID(0, 0);
    AudioTrack m_Player;

    /**
     * Runs this activity's run() loop. It is started only when the recorder initialised.
     */
    Thread m_hPlayThread = new Thread(this);

    Timer m_tmSendNulOutG723 = new Timer();
    AudioRecord m_Recorder;
    short[] m_WavBuff;
    /** Decoded incoming frame: 960 samples, apart from the recorder's m_WavBuff. */
    short[] m_PlayBuff = new short[960];
    byte[] m_CodBuff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Boolean b_Finish = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        m_DirectGGS = (Button) findViewById(R.id.DirectGGS);
        m_DirectGGS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, recording starts and one full buffer is read and not sent. From then
                // on only the periodic callback encodes and sends audio.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_DirectGGS.setText(R.string.Talk);

                    m_IsToDisp = true;
                    try {
                        m_Recorder.startRecording();

                        m_Recorder.read(m_WavBuff, 0, m_WavBuff.length);
                    } catch (IllegalStateException ex) {
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        m_DirectGGS.setText(R.string.Listen);
                        // Drops whatever is still queued from the time spent talking, so playback
                        // resumes with fresh frames.
                        the.App().m_InpVoice.Clear();

                        m_IsToDisp = false;
                        try {
                            m_Recorder.stop();
                        } catch (IllegalStateException ex) {
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the Button's own press handling
                // still runs.
                return false;
            }
        });

        m_IsToDisp = false;
        m_IsOpen = false;
        m_IdGGS = UUID.randomUUID();
        the.App().m_IsOnGGS = true;
        m_IsClosed = false;
        the.App().m_InpVoice.Clear();

        CCodec.InitG723();

        try {
            // The log text depends on the address: above 1 names the terminal device, 0 and 1 use
            // their own message codes, and a negative address logs the answer text.
            if (the.App().m_AddrPointGGS > 1)
                Tree.PutLogMes(
                        3,
                        0,
                        LUActivity.s_Lift.m_IdentDB,
                        CTabMessageB.nmOnGGSLift,
                        getResources().getString(R.string.OnGGSTermDev) + " " + LUActivity.s_Lift.m_TabTermDev.GetNameAddress(the.App().m_AddrPointGGS)
                );
            else if (the.App().m_AddrPointGGS >= 0)
                Tree.PutLogMes(
                        3,
                        0,
                        LUActivity.s_Lift.m_IdentDB,
                        the.App().m_AddrPointGGS == 0 ? CTabMessageB.nmOnGGSMp : CTabMessageB.nmOnGGSLift
                );
            else
                Tree.PutLogMes(
                        3,
                        0,
                        LUActivity.s_Lift.m_IdentDB,
                        CTabMessageB.nmOnGGSLift,
                        getResources().getString(R.string.OnGGSAnswer)
                );
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            b_Finish = true;
            finish();
        }
        // The else below belongs to the inner if. If logging failed, neither the recording setup
        // nor the error toast runs; the activity only finishes.
        if (!b_Finish)
            if(m_Recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                m_Recorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioRecord recorder) {
                    }

                    @Override
                    public void onPeriodicNotification(AudioRecord recorder) {
                        // The callback fires every 960 frames, that is every 120 ms at 8000 Hz.
                        // Exactly one block is read and encoded per call.
                        if (m_IsToDisp) {
                            recorder.read(m_WavBuff, 0, 960);

                            CCodec.CoderG723(m_WavBuff, m_CodBuff);
                            // Marks the byte after the coder output in every voice frame sent from
                            // here.
                            m_CodBuff[m_CodBuff.length-1] = 95;

                            CMesDisp mOut = new CMesDisp();
                            // A negative address is sent as 0. The same rule is used in Close and
                            // in the null-frame timer.
                            mOut.Create_VoiceExt(LUActivity.s_Lift.m_IdentDB, 0, m_CodBuff.length, m_CodBuff, (the.App().m_AddrPointGGS>=0)?the.App().m_AddrPointGGS:0, m_IdGGS);
                            Tree.s_Send.SendMes(mOut);
                        }
                    }
                });
                m_Recorder.setPositionNotificationPeriod(960);

                // The first null frame goes out after 1 ms, then one every 200 ms.
                m_tmSendNulOutG723.schedule(new SendNulOutG723(), 1,200);

                // m_IsOpen must be true before the thread starts, or run()'s loop would exit at
                // once.
                m_IsOpen = true;
                m_hPlayThread.start();
            }else{
                Toast.makeText(getApplicationContext(), R.string.ErrVoiceRecord, Toast.LENGTH_LONG).show();
                // Without an initialised recorder, the timer and play thread are never started;
                // only the in-call flag is cleared before finishing.
                the.App().m_IsOnGGS = false;
                finish();
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Stop();
    }

    @Override
    public void onBackPressed() {
        Stop();
    }

    /**
     * Close joins the play thread, so it runs on a thread of its own. run() itself calls Stop, and
     * a join from the play thread on itself would never return. This also keeps the UI thread from
     * blocking. Back, the busy path and the onStop that follows their finish() all come here: the
     * link is closed once.
     */
    public synchronized void Stop() {
        if (m_IsClosed)
            return;
        m_IsClosed = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Close();
            }
        }).start();
    }

    public void Close() {
        // Clearing m_IsOpen ends run()'s loop at its next check. The interrupt targets a blocked
        // thread, and the join waits until run() has stopped writing to the player, so the player
        // is not released under it.
        m_IsOpen = false;
        try {
            m_hPlayThread.interrupt();
        } catch (SecurityException ex) {
        }
        try {
            m_hPlayThread.join();
        } catch (InterruptedException ex) {
        }

        // Cancelled before m_IdGGS is reset, so the timer sends no further null frames.
        m_tmSendNulOutG723.cancel();

        try {
            // The recorder may already be stopped or uninitialised; that exception is ignored so
            // the releases still happen.
            m_Recorder.stop();
        } catch (IllegalStateException ex) {
        }
        m_Recorder.release();
        m_Player.release();

        the.App().m_IsOnGGS = false;

        CMesDisp mOut = new CMesDisp();
        // The 97-byte null frame is sent twice under the session id. The id is reset only after
        // both sends, so they still carry it.
        mOut.Create_VoiceExt(LUActivity.s_Lift.m_IdentDB, 0, 97, the.NulOutG723, (the.App().m_AddrPointGGS>=0)?the.App().m_AddrPointGGS:0, m_IdGGS);
        Tree.s_Send.SendMes(mOut);
        Tree.s_Send.SendMes(mOut);
        m_IdGGS = new UUID(0, 0);

        // Mirrors onCreate's three log branches, with the matching off texts.
        if (the.App().m_AddrPointGGS>1)
            Tree.PutLogMes(
                    1,
                    0, LUActivity.s_Lift.m_IdentDB,
                    CTabMessageB.nmOffGGS,
                    getResources().getString(R.string.OffGGSTermDev) + " "+LUActivity.s_Lift.m_TabTermDev.GetNameAddress(the.App().m_AddrPointGGS)
            );
        else if (the.App().m_AddrPointGGS >= 0)
            Tree.PutLogMes(
                    1,
                    0, LUActivity.s_Lift.m_IdentDB,
                    CTabMessageB.nmOffGGS
            );
        else
            Tree.PutLogMes(
                    1,
                    0, LUActivity.s_Lift.m_IdentDB,
                    CTabMessageB.nmOffGGS,
                    getResources().getString(R.string.OffGGSAnswer)
            );

        finish();
    }

    @Override
    public void run() {
        try {
            m_Player.play();
            while (m_IsOpen) {
                // A null read ends the loop even while m_IsOpen is still true.
                CPackVoice item = the.App().m_InpVoice.Read();
                if (item == null)
                    break;
                else
                if (item.GetGUID().compareTo(m_IdGGS) == 0) {
                    // Error -1 marks an ordinary voice frame.
                    if (item.GetError() == -1) {
                        if (!m_IsToDisp) {
                            // Skipped while the button is held: playback is muted while talking.
                            CCodec.DecodG723(m_PlayBuff, item.GetVoice());
                            m_Player.write(m_PlayBuff, 0, 960);
                        }
                    } else {
                        // The first frame with another error starts the busy signal. Once
                        // m_IsPlayBusy is set, the next such frame ends the loop; the error-0
                        // marker queued after the busy frames is one such frame.
                        if (m_IsPlayBusy)
                            m_IsOpen = false;
                        else {
                            // Talking is forced off, the recorder stopped and the queue cleared,
                            // so the busy frames are the only ones left to play.
                            m_tmSendNulOutG723.cancel();

                            m_IsToDisp = false;
                            m_Recorder.stop();
                            the.App().m_InpVoice.Clear();

                            CPackVoice toPut = new CPackVoice();
                            toPut.SetGUID(m_IdGGS);
                            // Each slice is 97 bytes starting at 96*i, overlapping the next slice
                            // by one byte. Example: i = 2 copies indices 192 through 288. The
                            // count is the.Busy.length / 96, rounded down.
                            for(int i = 0; i < (the.Busy.length / 96); i++) {
                                toPut.SetVoice(Arrays.copyOfRange(the.Busy, 96 * i, (96 * i) + (96 + 1)));
                                the.App().m_InpVoice.Put(toPut);
                            }
                            // The error-0 marker is queued after the busy frames and ends the loop
                            // when it is read.
                            toPut.SetError(0);
                            the.App().m_InpVoice.Put(toPut);

                            m_IsPlayBusy = true;
                        }
                    }
                }
            }
        } catch (IllegalStateException ex) {
        }
        try {
            m_Player.stop();
        } catch (IllegalStateException e) {
        }

        // Only the busy path closes from here; in every other case Stop has already been called.
        if (m_IsPlayBusy)
            Stop();
    }

    class SendNulOutG723 extends TimerTask {
        @Override
        public void run() {
            // Null frames go out only while the user is listening, so they never mix with recorded
            // audio.
            if (!m_IsToDisp) {
                CMesDisp mOut = new CMesDisp();
                mOut.Create_VoiceExt(LUActivity.s_Lift.m_IdentDB, 0, 97, the.NulOutG723, (the.App().m_AddrPointGGS>=0)?the.App().m_AddrPointGGS:0, m_IdGGS);
                Tree.s_Send.SendMes(mOut);
            }
        }
    }

}
