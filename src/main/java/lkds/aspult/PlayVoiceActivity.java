/*
 * Lets the user pick a date range, fetch the saved voice recordings of the lift in
 * LUActivity.s_Lift for that range, and play one back. onRefreshVoice disables the controls and
 * starts a loader thread, the activity's own run. That thread fills Tree.s_Send.m_MesSelect and
 * then posts EndRefresh, which shows the list through VoiceArrayAdapter. onPlayVoice requests the
 * chosen recording, and PlayThread reads packets from the application's m_InpVoice queue, decodes
 * each and writes it to an 8 kHz mono AudioTrack. Playback stops on a packet whose error is not -1
 * or when m_IsStartPlay goes false; the UI thread, the player thread and Close all share that
 * flag. The static s_PlayVoiceActivity lets the date-picker dialogs reach the running instance.
 */
package lkds.aspult;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import lkds.alib.CCodec;
import lkds.alib.CMesDisp;
import lkds.alib.CPackVoice;
import lkds.alib.ErrorXML;

public class PlayVoiceActivity extends AppCompatActivity implements Runnable
{
    /**
     * The AudioTrack buffer size in bytes. This is exactly one decoded frame of 960 16-bit
     * samples, which lasts 960 / 8000 = 0.12 s.
     */
    static final int lenWavFrame = 1920;
    Button m_BegVoice;
    Button m_EndVoice;
    Button m_PlayVoice;
    Button m_RefreshVoice;
    public ProgressBar m_ProgressVoice;
    ListView m_ListVoice;
    VoiceArrayAdapter m_AdapterVoiceList;
    ArrayAdapter<String> m_EmptyAdaper;
    Thread m_LoadThread;
    String m_Message;
    public Date m_Beg = new Date(new Date().getTime() - 1000L * 60L * 60L * 24L * 30L); // За последние 30 дней
    public Date m_End = new Date(); // По сегодня включительно

    /**
     * m_NewProgr is the wanted maximum of the progress bar, m_MaxProgr the one last applied and
     * m_StepProgr the current position. Progress copies them onto the bar.
     */
    public int m_MaxProgr = 0;
    public int m_NewProgr = 0;
    public int m_StepProgr = 0;
    /**
     * -1 means no row is selected. It is both the highlight index in the adapter and the recording
     * onPlayVoice starts.
     */
    int m_SelPosition = -1;
    int m_CodHdrVoice = 0;
    /**
     * Set by Close so that a loader error arriving during shutdown is not shown.
     */
    boolean m_bClosed = false;
    /**
     * True from just before PlayThread starts until it finishes or is stopped. It is written by
     * the UI thread, the player thread and Close.
     */
    boolean m_IsStartPlay = false;

    public static PlayVoiceActivity s_PlayVoiceActivity;

    /**
     * Created with the activity, so every exit path must release it: the onCreate failure path and
     * Close. The stream is the music stream when m_IsLoudVoice is set and the voice-call stream
     * otherwise.
     */
    AudioTrack m_Player = new AudioTrack(the.App().m_IsLoudVoice?AudioManager.STREAM_MUSIC:AudioManager.STREAM_VOICE_CALL, 8000,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, lenWavFrame, AudioTrack.MODE_STREAM);
    /**
     * Holds one decoded frame, matching lenWavFrame bytes.
     */
    short m_WavBuff[] = new short[960];
    Thread m_PlayThread;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_voice);
        s_PlayVoiceActivity = this;

        m_MaxProgr = 0;
        m_NewProgr = 0;
        m_StepProgr = 0;
        m_SelPosition = -1;
        m_bClosed = false;

        // RName is called on LUActivity.s_Lift. If anything throws, the activity closes at once,
        // and the already-created player has to be released here.
        try
        {
            setTitle(LUActivity.s_Lift.RName());
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            m_Player.release();
            finish();
            return;
        }
        m_BegVoice = findViewById(R.id.BegVoice);
        m_EndVoice = findViewById(R.id.EndVoice);
        m_PlayVoice = findViewById(R.id.PlayVoice);
        m_RefreshVoice = findViewById(R.id.RefreshVoice);
        m_ListVoice = findViewById(R.id.ListVoice);
        m_ProgressVoice = findViewById(R.id.ProgressVoice);

        m_AdapterVoiceList = new VoiceArrayAdapter(this);
        m_EmptyAdaper = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        m_PlayVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_play_clip, 0, 0, 0);
        m_PlayVoice.setEnabled(false);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(m_Beg);
        // Moves the start back to 00:00:00 of its day, so the default range begins at the start of
        // the day 30 days ago.
        mCalendar.set(mCalendar.get(Calendar.YEAR),
                      mCalendar.get(Calendar.MONTH),
                      mCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        m_Beg = mCalendar.getTime();

        mCalendar.setTime(m_End);
        // Moves the end to 23:59:59 today, so recordings made later today are included.
        mCalendar.set(mCalendar.get(Calendar.YEAR),
                      mCalendar.get(Calendar.MONTH),
                      mCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        m_End = mCalendar.getTime();
        Param();
        m_ListVoice.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                m_SelPosition = position;
                // The list is redrawn so the adapter can repaint the newly selected row's
                // background. Selecting a row is the only way Play is enabled.
                m_AdapterVoiceList.notifyDataSetChanged();
                m_PlayVoice.setEnabled(true);
            }
        });
    }
    @Override
    public void onBackPressed()
    {
        // The default back action is replaced with Stop, so threads are ended and the player
        // released before the activity finishes.
        Stop();
    }
    /**
     * Can be called from any thread. The toast is posted to the UI thread through the list view
     * and reads m_Message when it runs.
     */
    public void Message(final String mes)
    {
        m_Message = mes;
        try
        {
            m_ListVoice.post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), m_Message, Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e)
        {
            System.out.println("Message");
        }
    }
    /**
     * Touches the ProgressBar, so it must run on the UI thread. The maximum is only reset when
     * m_NewProgr differs from the last applied value.
     */
    public void Progress()
    {
        if(m_NewProgr != m_MaxProgr)
        {
            m_MaxProgr = m_NewProgr;
            m_ProgressVoice.setMax(m_MaxProgr);
        }
        m_ProgressVoice.setProgress(m_StepProgr);
    }

    /**
     * Shows both dates as day.month.year with a two-digit year, taken as the year minus 2000. It
     * also re-enables Refresh, which onRefreshVoice left disabled.
     */
    void Param()
    {
        Calendar mCalendar = Calendar.getInstance();

        mCalendar.setTime(m_Beg);
        m_BegVoice.setText(String.format("%02d.%02d.%02d",
                           mCalendar.get(Calendar.DAY_OF_MONTH),
                           mCalendar.get(Calendar.MONTH) + 1,
                           mCalendar.get(Calendar.YEAR) - 2000));

        mCalendar.setTime(m_End);
        m_EndVoice.setText(String.format("%02d.%02d.%02d",
                           mCalendar.get(Calendar.DAY_OF_MONTH),
                           mCalendar.get(Calendar.MONTH) + 1,
                           mCalendar.get(Calendar.YEAR) - 2000));

        m_RefreshVoice.setEnabled(true);
    }

    /**
     * Close blocks on joining the loader and player threads, so it runs on a new thread instead of
     * the caller's.
     */
    public void Stop()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Close();
            }
        }).start();
    }

    /**
     * Order matters. The select is cancelled and the loader joined first. If playing, the flag is
     * cleared and an error-0 packet is queued so a waiting Read returns, and then the player
     * thread is joined. Only then is the AudioTrack released, after which no thread writes to it.
     */
    public void Close()
    {
        m_bClosed = true;
        Tree.s_Send.CancelSelect();
        if (m_LoadThread != null)
        {
            try
            {
                m_LoadThread.interrupt();
            }
            catch (SecurityException e)
            {
            }
            try
            {
                m_LoadThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
        if (m_IsStartPlay)
        {
            m_IsStartPlay = false;
            CPackVoice Pack = new CPackVoice();
            Pack.SetError(0);
            the.App().m_InpVoice.Put(Pack);

            if (m_PlayThread != null)
            {
                try
                {
                    m_PlayThread.interrupt();
                }
                catch (SecurityException e)
                {
                }
                try
                {
                    m_PlayThread.join();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        m_Player.release();
        finish();
    }

    public void onSetBegVoice(View v)
    {
        DialogFragment newFragment = new DatePickerBeg();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    /**
     * Edits m_Beg. Its maximum date is m_End, so the start can never pass the end.
     */
    public static class DatePickerBeg extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(s_PlayVoiceActivity.m_Beg);
            DatePickerDialog _DatePickerDialog = new DatePickerDialog(getActivity(), this,
                                                                      mCalendar.get(Calendar.YEAR),
                                                                      mCalendar.get(Calendar.MONTH),
                                                                      mCalendar.get(Calendar.DAY_OF_MONTH));
            _DatePickerDialog.getDatePicker().setMaxDate(s_PlayVoiceActivity.m_End.getTime());
            return _DatePickerDialog;
        }
        @Override
        public void onDateSet(DatePicker view, final int year, final int month, final int day)
        {
            Calendar mCalendar = Calendar.getInstance();
            // The chosen day starts at 00:00:00; the picker's month is zero-based like Calendar's.
            mCalendar.set(year, month, day, 0, 0, 0);
            s_PlayVoiceActivity.m_Beg = mCalendar.getTime();
            // Param changes the button texts, so it is posted to the UI thread.
            s_PlayVoiceActivity.m_BegVoice.post(new Runnable()
            {
                public void run()
                {
                    s_PlayVoiceActivity.Param();
                }
            });
        }
    }

    public void onSetEndVoice(View v)
    {
        DialogFragment newFragment = new DatePickerEnd();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    public static class DatePickerEnd extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(s_PlayVoiceActivity.m_End);
            DatePickerDialog _DatePickerDialog = new DatePickerDialog(getActivity(), this,
                                                              mCalendar.get(Calendar.YEAR),
                                                              mCalendar.get(Calendar.MONTH),
                                                              mCalendar.get(Calendar.DAY_OF_MONTH));
            // The end can range from the chosen start up to now.
            _DatePickerDialog.getDatePicker().setMinDate(s_PlayVoiceActivity.m_Beg.getTime());
            _DatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return _DatePickerDialog;
        }
        @Override
        public void onDateSet(DatePicker view, final int year, final int month, final int day)
        {
            Calendar mCalendar = Calendar.getInstance();
            // The chosen day ends at 23:59:59, so that whole day is included.
            mCalendar.set(year, month, day, 23, 59, 59);
            s_PlayVoiceActivity.m_End = mCalendar.getTime();
            s_PlayVoiceActivity.m_EndVoice.post(new Runnable()
            {
                public void run()
                {
                    s_PlayVoiceActivity.Param();
                }
            });
        }
    }

    public void onRefreshVoice(View v)
    {
        // Not while playing: the button is then Stop, and the list and progress are the player's.
        if (m_IsStartPlay)
        {
            return;
        }
        // Dates come back in EndRefresh. Refresh itself comes back only through Param, that is,
        // after a date is picked, and Play only after a row is selected.
        m_BegVoice.setEnabled(false);
        m_EndVoice.setEnabled(false);
        m_PlayVoice.setEnabled(false);
        m_RefreshVoice.setEnabled(false);

        // Setting the wanted maximum to 0 while the current one differs makes Progress reset the
        // bar's maximum.
        m_NewProgr = 0;
        m_StepProgr = 0;
        m_SelPosition = -1;
        Progress();

        // The list shows the empty adapter while the loader refills m_MesSelect. VoiceArrayAdapter
        // is put back by EndRefresh.
        m_ListVoice.setAdapter(m_EmptyAdaper);
        m_LoadThread = new Thread(this);
        m_LoadThread.start(); // Вызовет this.run()
    }

    /**
     * Holds no items of its own. Both its count and its rows are read live from
     * Tree.s_Send.m_MesSelect by position.
     */
    public class VoiceArrayAdapter extends ArrayAdapter
    {
        private final Context context;
        public VoiceArrayAdapter(Context context)
        {
            super(context, R.layout.activity_voice_item);
            this.context = context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.activity_voice_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.SaveVoiceItem);

            // One-element arrays serve as output parameters for Parse_ParSaveVoice.
            int codHdr[] = new int[1];
            int codVoice[] = new int[1];
            Date tmHdr[] = new Date[1];
            tmHdr[0] = new Date(0L);
            int codRecord[] = new int[1];
            int lengthFrames[] = new int[1];

            Calendar mCalendar = Calendar.getInstance();

            // A position past the current size shows "!!!" instead of reading m_MesSelect.
            if (position < Tree.s_Send.m_MesSelect.size())
            {
                if (Tree.s_Send.m_MesSelect.valueAt(position).Parse_ParSaveVoice(codHdr, tmHdr, codVoice, codRecord, lengthFrames))
                {
                    // Each frame lasts 0.12 s, and integer division truncates the result. For
                    // example, 500 frames give 500 * 12 / 100 = 60 s, shown with MinSec as 1 and
                    // 0. 7 frames give 84 / 100 = 0 s.
                    int duration_time_sec = lengthFrames[0] * 12 / 100;
                    String dur;
                    String fmt;
                    if(duration_time_sec / 60 > 0)
                    {
                        int minute = duration_time_sec / 60;
                        int second = duration_time_sec % 60;
                        fmt = PlayVoiceActivity.this.getString(R.string.MinSec);
                        dur = String.format(fmt, minute, second);
                    }
                    else
                    {
                        int second = duration_time_sec % 60;
                        fmt = PlayVoiceActivity.this.getString(R.string.OneSec);
                        dur = String.format(fmt, second);
                    }
                    mCalendar.setTime(tmHdr[0]);
                    textView.setText(String.format("%02d.%02d.%02d %02d:%02d:%02d ",
                                     mCalendar.get(Calendar.DAY_OF_MONTH),
                                     mCalendar.get(Calendar.MONTH) + 1,
                                     mCalendar.get(Calendar.YEAR) - 2000,
                                     mCalendar.get(Calendar.HOUR_OF_DAY),
                                     mCalendar.get(Calendar.MINUTE),
                                     mCalendar.get(Calendar.SECOND)) + dur);
                }
                else
                {
                    textView.setText("???");
                }
                // The selected row gets a light cyan background, and all others the standard light
                // background.
                textView.setBackgroundColor(position == m_SelPosition ? Color.rgb(128,255,255) :
                                            getResources().getColor(android.R.color.background_light));
            }
            else
            {
                textView.setText("!!!");
            }
            return convertView;
        }
        @Override
        public int getCount()
        {
            return Tree.s_Send.m_MesSelect.size();
        }
    }
    /**
     * Posted by the loader when it finishes, whether or not it succeeded. It shows the loaded list
     * and resets progress.
     */
    public void EndRefresh()
    {
        m_ListVoice.setAdapter(m_AdapterVoiceList);
        m_NewProgr = 0;
        m_StepProgr = 0;
        Progress();
        m_BegVoice.setEnabled(true);
        m_EndVoice.setEnabled(true);
    }
    /**
     * Posted by PlayThread when it ends. It resets progress and turns the Stop button back into
     * Play.
     */
    public void EndPlay()
    {
        m_NewProgr = 0;
        m_StepProgr = 0;
        Progress();
        m_BegVoice.setEnabled(true);
        m_EndVoice.setEnabled(true);
        m_PlayVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_play_clip, 0, 0, 0);
        m_PlayVoice.setText(R.string.Play);
    }

    public void onPlayVoice(View v)
    {
        // Second press while playing: clearing the flag and queuing an error-0 packet lets
        // PlayThread's Read return and its loop end. EndPlay then follows from that thread.
        if(m_IsStartPlay)
        {
            m_IsStartPlay = false;
            CPackVoice Pack = new CPackVoice();
            Pack.SetError(0);
            the.App().m_InpVoice.Put(Pack);
        }
        else
        {
            int codHdr[] = new int[1];
            int codVoice[] = new int[1];
            Date tmHdr[] = new Date[1];
            tmHdr[0] = new Date(0L);
            int codRecord[] = new int[1];
            int lengthFrames[] = new int[1];

            // Playback starts only for a valid selection whose header parses. Otherwise the press
            // does nothing.
            if(m_SelPosition >= 0 && m_SelPosition < Tree.s_Send.m_MesSelect.size() &&
               Tree.s_Send.m_MesSelect.valueAt(m_SelPosition).Parse_ParSaveVoice(codHdr, tmHdr, codVoice, codRecord, lengthFrames))
            {
                m_BegVoice.setEnabled(false);
                m_EndVoice.setEnabled(false);
                m_PlayVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_close_clear_cancel, 0, 0, 0);
                m_PlayVoice.setText(R.string.Stop);
                // Packets left from an earlier playback are dropped before the new request is
                // sent.
                the.App().m_InpVoice.Clear();
                m_CodHdrVoice = codHdr[0];
                // The progress maximum is the recording's frame count, and PlayThread adds one
                // step per packet.
                m_NewProgr = lengthFrames[0];
                m_StepProgr = 0;

                CMesDisp sPars = new CMesDisp();
                sPars.Create_GetSaveVoice(m_CodHdrVoice, 0);
                Tree.s_Send.SendMes(sPars);
                m_PlayThread = new Thread(new PlayThread());
                // Set before the thread starts, so that a quick Stop or Close sees the playback.
                m_IsStartPlay = true;
                m_PlayThread.start(); // Вызовет PlayThread.run()
            }
        }
    }

    public class PlayThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // play and write throw IllegalStateException if the track is no longer usable, for
                // example after release. The catch below ends playback quietly in that case.
                m_Player.play();
                while (m_IsStartPlay)
                {
                    CPackVoice Pack = the.App().m_InpVoice.Read();
                    // The flag is checked again after Read, so a stop requested while waiting is
                    // honoured. Only packets with error -1 carry voice; anything else ends
                    // playback.
                    if (!m_IsStartPlay || Pack.GetError() != -1)
                    {
                        break;
                    }
                    m_StepProgr++;
                    try
                    {
                        m_ProgressVoice.post(new Runnable()
                        {
                            public void run()
                            {
                                PlayVoiceActivity.this.Progress();
                            }
                        });
                    }
                    catch(Exception e)
                    {
                    }
                    // Each packet decodes into the 960 samples of m_WavBuff. In stream mode write
                    // waits until the track accepts them, which paces the loop at playback speed.
                    CCodec.DecodG723(m_WavBuff, Pack.GetVoice());
                    m_Player.write(m_WavBuff, 0, m_WavBuff.length);
                }
            }
            catch(java.lang.IllegalStateException e)
            {
            }
            try
            {
                m_Player.stop();
            }
            catch(java.lang.IllegalStateException e)
            {
            }
            // Cleared here as well, so that Close does not queue a further error-0 packet after
            // playback has ended by itself.
            m_IsStartPlay = false;
            try
            {
                m_ListVoice.post(new Runnable()
                {
                    public void run()
                    {
                        PlayVoiceActivity.this.EndPlay();
                    }
                });
            }
            catch (Exception e)
            {
            }
        }
    }

    // run для потока загрузки списка сообщений
    @Override
    public void run()
    {
        try
        {
            // Fills Tree.s_Send.m_MesSelect with the recordings for the chosen range and this
            // lift's m_IdentDB. An empty result is reported with a toast.
            Tree.s_Send.GetVoiceSelect(m_Beg, m_End, LUActivity.s_Lift.m_IdentDB);

            if(Tree.s_Send.m_MesSelect.size() == 0)
            {
                Message(getString(R.string.NoFindTalks));
            }
        }
        catch (ErrorXML e)
        {
            // Errors are shown only while the activity is not closing.
            if (m_bClosed == false)
            {
                Message(e.m_Message);
            }
        }
        try
        {
            // EndRefresh is posted in every case, so the controls come back even after an error.
            m_ListVoice.post(new Runnable()
            {
                public void run()
                {
                    PlayVoiceActivity.this.EndRefresh();
                }
            });
        }
        catch (Exception e)
        {
            System.out.println("Message");
        }
    }


}
