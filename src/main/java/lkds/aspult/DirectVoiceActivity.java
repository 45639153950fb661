/*
 * Runs a push-to-talk voice link to one lift or point, given by the "lift" and "point" strings of
 * the "data" bundle. Start tags the session with a random UUID and marks the app busy. While the
 * button is held, the recorder's periodic callback codes 120 ms chunks with CCodec and sends them;
 * otherwise a timer sends the null packet every 200 ms. A separate thread in run plays incoming
 * packets that carry this session's UUID, and on an error packet it plays a busy tone and then
 * stops. Stop ends the session only once, calling Close on a thread of its own, and Close finishes
 * the activity.
 */
package lkds.aspult;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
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

//режим прямой голос связи
public class DirectVoiceActivity extends AppCompatActivity implements Runnable
{
	/**
	 * The larger of 1920 bytes (960 16-bit samples, 120 ms at 8000 Hz) and the recorder's minimum
	 * buffer; a negative error from getMinBufferSize also yields 1920.
	 */
	static int s_LenBuff = 1920 <= AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) ? AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) : 1920;

	Button m_DirectGGS;
	Integer m_CodLiftDirectVoice;
	Integer m_PointDirectVoice;

	boolean m_IsToDisp; //признак команды приема речи с микрофона
	boolean m_IsOpen; //признак потока проигрывания речи
	boolean m_IsPlayBusy; //признак проигрывания озвучки кода занятости
	boolean m_IsClosed = true; //сеанс не открыт или уже закрывается
	UUID m_IdGGS;
	short[] m_WavBuff;
	short[] m_PlayBuff = new short[960]; //принятая речь, отдельно от буфера записи
	/**
	 * Holds 96 bytes from CoderG723 plus a trailing byte set before each send, 97 in all.
	 */
	byte[] m_CodBuff;
	Thread m_hPlayThread;
	AudioRecord m_Recorder;
	Timer m_tmSendNulOutG723;
	AudioTrack m_Player;

	public DirectVoiceActivity()
	{
		m_IsToDisp = false;

		m_IsOpen = false;
		m_IsPlayBusy = false;

		// The all-zero UUID is the idle value; Start replaces it and Close restores it.
		m_IdGGS = new UUID(0, 0L);

		// A Thread can be started only once, so each instance runs at most one session.
		m_hPlayThread = new Thread(this);

		m_tmSendNulOutG723 = new Timer();

		// Both audio objects are made before onCreate; the player uses the music stream when loud
		// voice is on, else the voice-call stream.
		m_Player = new AudioTrack(the.App().m_IsLoudVoice ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1920, AudioTrack.MODE_STREAM);
		m_Recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, s_LenBuff);

		// Counts 16-bit samples, so half of s_LenBuff; at least 960, the count the periodic
		// callback reads.
		m_WavBuff = new short[s_LenBuff/2];
		m_CodBuff = new byte[97];
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	protected Intent createIntent()
	{ return new Intent(this, DirectVoiceActivity.class); }

	/**
	 * A subclass must call this after setContentView, because it looks up the talk button. It
	 * finishes early when the bundle is missing, when another session is active, or when the
	 * recorder failed to initialize.
	 */
	protected void Start()
	{
		Bundle sBundle = getIntent().getBundleExtra("data");
		if (sBundle == null)
		{
			Toast.makeText(getApplicationContext(), R.string.NoDefParam, Toast.LENGTH_LONG).show();
			m_Player.release();
			finish();
			return;
		}

		if (the.App().m_IsOnGGS)
		{
			Toast.makeText(getApplicationContext(), R.string.DelayCall, Toast.LENGTH_LONG).show();

			try
			{
				// The notification reopens the same subclass through createIntent, with a copy of
				// the bundle, so the call can be taken later.
				Intent sIntent = createIntent();
				sIntent.putExtra("data",new Bundle(sBundle));
				PendingIntent sResultIntent = PendingIntent.getActivity(this, ++the.App().m_NumberNotification, sIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Uri sSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				NotificationCompat.Builder sNotif = new NotificationCompat.Builder(this, "ASPult").setSmallIcon(android.R.drawable.sym_call_incoming).setCategory(NotificationCompat.CATEGORY_CALL).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle("ASPult").setContentText(sBundle.getString("address")).setAutoCancel(true).setSound(sSoundUri).setContentIntent(sResultIntent);

				NotificationManager sNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The counter was incremented for the request code, so each notification gets a new id
				// and an intent of its own.
				sNotifyMgr.notify(the.App().m_NumberNotification, sNotif.build());
			}
			catch (Exception e)
			{
			}
			m_Player.release();
			finish();
			return;
		}

		setTitle("ASPult - " + sBundle.getString("address"));

		// Integer.valueOf throws NumberFormatException if "lift" or "point" is absent or not a
		// number.
		m_CodLiftDirectVoice = Integer.valueOf(sBundle.getString("lift"));
		m_PointDirectVoice = Integer.valueOf(sBundle.getString("point"));

		m_DirectGGS = (Button) findViewById(R.id.DirectVoiceGGS);
		m_DirectGGS.setOnTouchListener
				(
						new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// A press sets m_IsToDisp, which turns on sending in the periodic
								// callback and mutes playback in run; a release clears it.
								if (event.getAction() == MotionEvent.ACTION_DOWN)
								{
									m_DirectGGS.setText(R.string.Talk);
									m_IsToDisp = true;
									try
									{
										m_Recorder.startRecording();
										m_Recorder.read(m_WavBuff, 0, m_WavBuff.length);
									}
									catch (IllegalStateException e) { }
								}
								else if (event.getAction() == MotionEvent.ACTION_UP)
								{
									m_DirectGGS.setText(R.string.Listen);
									the.App().m_InpVoice.Clear();
									m_IsToDisp = false;
									try {m_Recorder.stop(); } catch (IllegalStateException e) { }
								}
								// Returning false leaves the event unconsumed, so the button still
								// handles it as usual.
								return false;
							}
						}
				);

		// The new UUID tags each packet sent and filters those played; m_IsOnGGS sends any other
		// direct-voice activity down the delayed-call path.
		m_IsToDisp = false;
		m_IsOpen = false;
		m_IdGGS = UUID.randomUUID();
		the.App().m_IsOnGGS = true;
		// From here Stop will reach Close, even from the audio-failure branch below through
		// onStop.
		m_IsClosed = false;
		the.App().m_InpVoice.Clear();

		// Initialized before the callback or the play thread can code or decode.
		CCodec.InitG723();
		Tree.PutLogMes(3, 0, m_CodLiftDirectVoice, m_PointDirectVoice == 0 ? CTabMessageB.nmOnGGSMp : CTabMessageB.nmOnGGSLift);

		if (m_Recorder.getState() == AudioRecord.STATE_INITIALIZED)
		{
			m_Recorder.setRecordPositionUpdateListener
					(
							new AudioRecord.OnRecordPositionUpdateListener()
							{
								public void onMarkerReached(AudioRecord recorder) { }

								public void onPeriodicNotification(AudioRecord recorder)
								{
									if (m_IsToDisp)
									{
										// Reads the 960 samples of the elapsed period, codes them
										// and sends 97 bytes tagged with lift, point and session
										// UUID.
										recorder.read(m_WavBuff, 0, 960);
										CCodec.CoderG723(m_WavBuff, m_CodBuff);
										m_CodBuff[96] = 0x5F;
										CMesDisp sSendMes = new CMesDisp();
										sSendMes.Create_VoiceExt(m_CodLiftDirectVoice, 0, 97, m_CodBuff, m_PointDirectVoice, m_IdGGS);
										Tree.s_Send.SendMes(sSendMes);
									}
								}
							}
					);
			// Every 960 frames (120 ms at 8000 Hz), those 960 samples are read, coded and sent, but
			// only while m_IsToDisp is set.
			m_Recorder.setPositionNotificationPeriod(960);

			// The first run comes after 1 ms, then one every 200 ms.
			m_tmSendNulOutG723.schedule(new DirectVoiceActivity.SendNulOutG723(), 1, 200);

			// Set before the thread starts, since run loops only while m_IsOpen holds and would
			// return at once otherwise.
			m_IsOpen = true;

			m_hPlayThread.start();
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.ErrAudio, Toast.LENGTH_LONG).show();
			the.App().m_IsOnGGS = false;
			finish();
		}
	}

	@Override
	protected void onStop() //прерывание передачи данных
	{
		super.onStop();
		Stop();
	}

	/**
	 * super is not called; the activity ends through the finish at the end of Close.
	 */
	@Override
	public void onBackPressed() //прерывание передачи данных
	{
		Stop();
	}

	public synchronized void Stop()
	{
		// Back, the busy path and the onStop that follows their finish() all come here, and so
		// does the onStop of an activity whose session never opened: the link is closed once, and
		// only if it was opened.
		if (m_IsClosed) return;
		m_IsClosed = true;

		// Close joins the play thread, and run itself calls Stop after a busy tone; joining from
		// that thread, or from the UI thread, would block.
		new Thread
		(
				new Runnable()
				{
					@Override
					public void run()
					{
						Close();
					}
				}
		).start();
	}

	//Завершение директорной голос связи
	public void Close()
	{
		// Ends the play loop; the interrupt and join then wait for run to return before the player
		// it writes to is released.
		m_IsOpen = false;

		try
		{
			m_hPlayThread.interrupt();
		}
		catch (SecurityException e) { };

		try
		{
			m_hPlayThread.join();
		}
		catch (InterruptedException e) { };

		// Has no effect if run already cancelled the timer on the busy path.
		m_tmSendNulOutG723.cancel();

		try { m_Recorder.stop(); } catch (IllegalStateException e) { }
		m_Recorder.release();
		m_Player.release();

		the.App().m_IsOnGGS = false;

		CMesDisp sSendMes = new CMesDisp();
		sSendMes.Create_VoiceExt(m_CodLiftDirectVoice, 0, 97, the.NulOutG723, m_PointDirectVoice, m_IdGGS);
		Tree.s_Send.SendMes(sSendMes);
		Tree.s_Send.SendMes(sSendMes);
		// Reset after the closing packets, which carry the session id.
		m_IdGGS = new UUID(0, 0L);

		Tree.PutLogMes(1, 0, m_CodLiftDirectVoice, CTabMessageB.nmOffGGS);

		finish();
	}

	//Класс таймера отправляет пакет не записанной речи, пока нет передачи с микрофона
	class SendNulOutG723 extends TimerTask
	{
		@Override
		public void run()
		{
			if (!m_IsToDisp)
			{
				CMesDisp sSendMes = new CMesDisp();
				sSendMes.Create_VoiceExt(m_CodLiftDirectVoice, 0, 97, the.NulOutG723, m_PointDirectVoice, m_IdGGS);
				Tree.s_Send.SendMes(sSendMes);
			}

			return;
		}
	}

	//Цикл воспроизведения принятой по сети речи
	public void run()
	{
		try
		{
			// An IllegalStateException from player or recorder anywhere in the loop ends it and
			// falls through to stopping the player.
			m_Player.play();

			while (m_IsOpen)
			{
				CPackVoice pVoice = the.App().m_InpVoice.Read();
				if (pVoice == null) break;

				// Skips packets of other sessions, and any read after Close reset the UUID.
				if (pVoice.GetGUID().compareTo(m_IdGGS) != 0) continue;

				// Error -1 marks voice, decoded to 960 samples and played; while talking it is
				// dropped, so the link is half duplex.
				if (pVoice.GetError() == -1)
				{
					if (!m_IsToDisp)
					{
						CCodec.DecodG723(m_PlayBuff, pVoice.GetVoice());
						m_Player.write(m_PlayBuff, 0, 960);
					}
				}
				else
				{
					// Any other error code starts the busy sequence once; the next non-voice
					// packet, the error-0 marker queued below, ends the loop.
					if (m_IsPlayBusy)
					{
						m_IsOpen = false;
						continue;
					}

					m_tmSendNulOutG723.cancel();
					m_IsToDisp = false;
					m_Recorder.stop();

					the.App().m_InpVoice.Clear();
					CPackVoice sInpVoice = new CPackVoice();
					sInpVoice.SetGUID(m_IdGGS);
					// Chunks step by 96 bytes but are 97 long, so the last byte of each is the
					// first byte of the next, or a zero pad from copyOfRange at the end; a tail
					// under 96 bytes is dropped. For a 192-byte tone: [0,97) and [96,193), the
					// final byte zero.
					for (int Ind = 0; Ind < the.Busy.length/96; ++Ind)
					{
						sInpVoice.SetVoice(Arrays.copyOfRange(the.Busy, Ind*96, Ind*96 + 96 + 1));
						the.App().m_InpVoice.Put(sInpVoice);
					}

					sInpVoice.SetError(0);
					the.App().m_InpVoice.Put(sInpVoice);

					m_IsPlayBusy = true;
				}
			}
		}
		catch (IllegalStateException e) { }

		try
		{
			m_Player.stop();
		}
		catch (IllegalStateException e) { }

		// After a busy tone the session closes itself; Stop's guard does nothing if it is already
		// closed.
		if (m_IsPlayBusy) Stop();
	}
}
