/*
 * Shows and edits a microphone alarm setting for the lift in LUActivity.s_Lift: a trigger
 * criterion in percent, current and averaged noise levels, a trigger counter and an on/off flag.
 * onCreate subscribes to the lift's data and sends a saTestGGS request. Replies arrive in the
 * static s_Queue, and HandlingPack turns them into fields and views; on an early reply it also
 * requests NVRAM address 8 to learn whether the function is active. Edits through the check box or
 * the bar mark the screen modified and enable Save. Save sends NVRAM writes through SaveNVRAM,
 * asking for confirmation first when the function is not yet active. Close drops the subscription
 * and clears the static reference.
 */
package lkds.aspult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.InpMesQueue;

public class LoudActivity extends AppCompatActivity
{
    /**
     * Read-outs and controls filled by UpdateData; the bar and the Get and measure buttons start
     * disabled and are enabled by HandlingPack, Save by SetModify.
     */
    TextView m_wCriterion;
    TextView m_wMeasurQuality;
    TextView m_wAveragQuality;
    TextView m_wAttempt;
    CheckBox m_wOnLoud;
    Button m_wGetLoud;
    Button m_wIsmLoud;
    Button m_wSaveLoud;
    LoudBar m_wLoudBar;

    /**
     * Kept in a field so the Runnable posted by Message can read it later on the UI thread.
     */
    String m_Message; // для отображения сообщения
    /**
     * Points at the open screen from onCreate until Close clears it.
     */
    public static LoudActivity s_LoudActivity = null; // эта активность
    /**
     * Static, so one reply queue is shared by every instance of this screen; HandlingPack drains
     * it.
     */
    public static InpMesQueue s_Queue = new InpMesQueue();
    /**
     * Set false in onCreate and true in Close.
     */
    public static boolean s_IsQuit = false;

    // параметры микрофона
    int m_Criterion = 0; // включение сигнала тревоги
    /**
     * These hold unsigned bytes 1 to 4 of the decoded saTestGGS reply, so each lies in 0..255; the
     * criterion also follows the bar and the check box.
     */
    int m_MeasurQuality = 0; // Текущий уровень шума
    int m_AveragQuality = 0; // усреднённое текущее значение уровня шума
    int m_Attempt = 0; // срабатывание звонка от микрофона

    /**
     * Recomputed by IsOn after each reply and set directly by the check box.
     */
    boolean m_On = false; // включенли функция ПО сигналу тревоги
    boolean m_bIsGetAct = false; // получили ли текущкю активность
    /**
     * High byte of the value read at NVRAM address 8; 0x55 there lets IsOn report on even when
     * m_On is false.
     */
    byte m_NVRAM18 = 0; // активность функции в NVRAM
    /**
     * Guards SetModify so Save is enabled once per round of edits; cleared after each save.
     */
    boolean m_bModify = false; // было ли внесено изменение

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loud);

        m_wCriterion = findViewById(R.id.Criterion);
        m_wMeasurQuality = findViewById(R.id.MeasurQuality);
        m_wAveragQuality = findViewById(R.id.AveragQuality);
        m_wAttempt = findViewById(R.id.Attempt);
        m_wOnLoud = findViewById(R.id.OnLoud);
        m_wGetLoud = findViewById(R.id.GetLoud);
        m_wIsmLoud = findViewById(R.id.IsmLoud);
        m_wSaveLoud = findViewById(R.id.SaveLoud);

        m_wLoudBar = findViewById(R.id.LevelGGS);
        m_wLoudBar.setOnSeekBarChangeListener(new SeekBarListener());

        // Any exception here, for example s_Lift being null, ends the screen before anything is
        // subscribed or sent.
        try
        {
            m_wOnLoud.setEnabled(LUActivity.s_Lift.EnableAccess(13));
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Device controls stay off until HandlingPack has read the activity flag from NVRAM.
        m_wLoudBar.setEnabled(false);
        m_wGetLoud.setEnabled(false);
        m_wIsmLoud.setEnabled(false);
        m_wSaveLoud.setEnabled(false);

        s_IsQuit = false;
        s_LoudActivity = this;

        // ставим активносить - для передачи
        CMesDisp Msg = new CMesDisp();
        // Subscribes with flag 1; Close sends the matching message with flag 0.
        Msg.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 1);
        Tree.s_Send.SendMes(Msg);

        s_LoudActivity.setTitle(getResources().getString(R.string.title_activity_loud));
        // First request for the microphone data; HandlingPack answers its reply with the NVRAM
        // read.
        Tree.s_Tree.SendMes(new CMes.subServ18(CMes.subServ18.saTestGGS), null, 0);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not call super; the screen ends only through Stop and Close.
        Stop();
    }

    /** При закрытии активти.*/
    public void Stop()
    {
        // Close runs on a new worker thread, so the unsubscribe send happens off the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Close();
            }
        }).start();
    }

    /** Закрыть активность.*/
    public void Close()
    {
        // снимаем активносить - для передачи
        CMesDisp Msg = new CMesDisp();
        // Drops the subscription made in onCreate before the static reference is cleared.
        Msg.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
        Tree.s_Send.SendMes(Msg);

        s_IsQuit = true;
        s_LoudActivity = null;
        finish();
    }

    /** Выводи сообщение на экран.
     * @param _Message сообщение
     */
    public void Message(String _Message)
    {
        m_Message = _Message;
        try
        {
            // Posting through a view runs the toast on the UI thread, so callers need not be on
            // it.
            m_wLoudBar.post(new Runnable()
            {
                @Override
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

    /** Включен примем сигнала тревоги.
     * @return вкл/выкл
     */
    boolean IsOn()
    {
        // On needs a criterion of 1 to 100, a completed NVRAM read, and either flag 0x55 or the
        // previous m_On. Example: criterion 50, NVRAM read, flag 0 and m_On false gives false;
        // with flag 0x55 it gives true. A criterion of 0 always gives false.
        return (m_Criterion >= 1) && (m_Criterion <= 100) && m_bIsGetAct && ((m_NVRAM18 == 0x55) || m_On);
    }

    /** Обновление данный на экране.*/
    void UpdateData()
    {
        // setProgress below reaches the bar listener with fromUser false, so refreshing the screen
        // does not mark it modified.
        m_wCriterion.setText(String.format("  %d%%", m_Criterion));
        m_wMeasurQuality.setText(String.format("  %d%%", m_MeasurQuality));
        m_wAveragQuality.setText(String.format("  %d%%", m_AveragQuality));
        m_wAttempt.setText(String.format("  %d", m_Attempt));
        m_wOnLoud.setChecked(m_On);
        m_wLoudBar.setProgress(m_Criterion);
    }

    /** Обработка пакетов.*/
    public void HandlingPack()
    {
        // считываем ответ
        CMes Mes = new CMes();
        // Drains the whole queue on each call, reusing one CMes for every read.
        while (s_Queue.Read(Mes))
        {
            switch (Mes.m_iAsk.m_Value)
            {
            case CMes.askFromMain.amServ18:
                // Skips failed replies and those for other sub-commands of amServ18.
                if (!Mes.IsGood() || (Mes.at(2) != CMes.subServ18.saTestGGS)) break;

                //получили результат
                byte Buf[] = new byte[34];
                // Decodes the payload into 8-bit bytes; masking with 0xFF keeps each value
                // unsigned, so a byte of -1 reads as 255.
                Mes.Conv6To8(44, 2, Buf, Buf.length);
                m_Criterion  = Buf[1] & 0xFF;
                m_MeasurQuality = Buf[2] & 0xFF;
                m_AveragQuality = Buf[3] & 0xFF;
                m_Attempt = Buf[4] & 0xFF;
                // IsOn stays false until the NVRAM read has succeeded.
                m_On = IsOn();
                UpdateData();

                // Until the activity flag is known, each reply repeats the request for NVRAM
                // address 8.
                if (!m_bIsGetAct)
                {
                    byte Adr[] = new byte[4];
                    Adr[0] = (byte)8;
                    Tree.s_Tree.SendMes(new CMes.askFromMain(CMes.askFromMain.amGetNVRAM), Adr, Adr.length, 0);
                }
                break;
            case CMes.askFromMain.amGetNVRAM:
                if (!Mes.IsGood()) break;

                // результатом записи NVRAM - используем функцию обращения к NVRAM
                int iRes[] = {0};
                int Val[] = {0};
                boolean B[] = {false};
                // GetLbNVRAM returns its results through one-element arrays; only a result of 8
                // with the flag set is accepted, other replies are ignored.
                if (Mes.GetLbNVRAM(iRes, Val, B) && (iRes[0] == 8) && B[0])
                {
                    // получили нужное
                    m_bIsGetAct = true;
                    // Takes bits 8 to 15 of the value: 0x5537 gives 0x55.
                    m_NVRAM18 = (byte)((Val[0] >> 8) & 0xFF);
                    m_On = IsOn();
                    UpdateData();

                    // Without access right 13 the bar and the measure button stay disabled, while
                    // Get is enabled regardless.
                    if (LUActivity.s_Lift.EnableAccess(13))
                    {
                        m_wLoudBar.setEnabled(m_On);
                        m_wIsmLoud.setEnabled(m_On);
                    }
                    m_wGetLoud.setEnabled(true);
                }
                break;
            }
        }
    }

    /** Сохранение данных в NVRAM.
     * @param InitType - команда
     * @param _Value - значение
     */
    void SaveNVRAM(int InitType, byte _Value)
    {
        // Masks the command into bytes 0 to 2 and splits the value between byte 2 (low two bits
        // shifted left by 4) and byte 3 (upper six bits); byte 1 always has bit 1 set and byte 2
        // bit 3. Example: InitType 10, value 50 gives {10, 2, 40, 12}.
        byte Adr[] = new byte[4];
        Adr[0] = (byte)(InitType & 63);
        Adr[1] = (byte)(((InitType & 64) >> 6) | ((InitType & 1920) >> 5) | 2);
        Adr[2] = (byte)((_Value & 3) << 4 | ((InitType & 98304) >> 11) | 0x08);
        Adr[3] = (byte)((_Value & 252) >> 2);
        Tree.s_Tree.SendMes(new CMes.askFromMain(CMes.askFromMain.amGetNVRAM), Adr, Adr.length, 0);
    }

    /** Попытка сохранить изменения в NVRAM.*/
    void SetModify()
    {
        // Only the first edit after a save enables Save, and only with access right 13.
        if (!m_bModify)
        {
            m_bModify = true;
            m_wSaveLoud.setEnabled(LUActivity.s_Lift.EnableAccess(13));
        }
    }

    /** Слушатель для Критерия включения.*/
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        /**
         * Runs for user drags and for setProgress from UpdateData; only user changes count as
         * edits.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // вышли на уровеньь
            m_Criterion = progress;
            m_wCriterion.setText(String.format("  %d%%", m_Criterion));

            // одно изменение
            if (fromUser) SetModify();
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    /** Событие для кнопки вкл/выкл сигнал тревоги.
     * @param v
     */
    public void OnClickedOn(View v)
    {
    	// Checking sets the criterion to 50 and unchecking to 0; UpdateData moves the bar to
    	// match, and 0 makes IsOn false.
    	m_On = m_wOnLoud.isChecked();
        m_Criterion = m_On ?  50 : 0;
        UpdateData();
        if (LUActivity.s_Lift.EnableAccess(13))
        {
            m_wLoudBar.setEnabled(m_On);
            m_wIsmLoud.setEnabled(m_On);
        }
        SetModify();
    }

    /** Событие для кнопки запрос настроечных данных.
     * @param v
     */
    public void OnClickedGet(View v)
    {
        // Repeats the initial request; its reply refreshes every read-out.
        Tree.s_Tree.SendMes(new CMes.subServ18(CMes.subServ18.saTestGGS), null, 0);
    }

    /** Событие для кнопки с запросом уровня громкости.
     * @param v
     */
    public void OnClickedIzm(View v)
    {
        // Same request with a one-byte payload of 1.
        byte Adr[] = new byte[1];
        Adr[0] = 0x01;
        Tree.s_Tree.SendMes(new CMes.subServ18(CMes.subServ18.saTestGGS), Adr, Adr.length);
    }

    /** Событие для кнопки сохранить настройки в NVRAM.
     * @param v
     */
    public void OnClickedSave(View v)
    {
        // On with flag 0x55 writes the criterion under command 10; on without the flag asks for
        // confirmation first; off writes 0 under command 10. Example: criterion 70 and flag 0x55
        // sends SaveNVRAM(10, 70).
        if (m_On)
        {
            if (m_NVRAM18 != 0x55)
                new ConfirmDialogFragment(this).show(getFragmentManager(), "");
            else
            {
                SaveNVRAM(10, (byte)m_Criterion);
                Message(getString(R.string.EnabledLoud));
                m_bModify = false;
                m_wSaveLoud.setEnabled(false);
            }
        }
        else
        {
            SaveNVRAM(10, (byte)0);
            Message(getString(R.string.DisableLoud));
            m_bModify = false;
            m_wSaveLoud.setEnabled(false);
        }
    }

    /** Диалог-информер включения/выключения функций ПО.
     */
    @SuppressLint("ValidFragment")
    public static class ConfirmDialogFragment extends DialogFragment
    {
        /**
         * The activity whose fields the Yes button updates: the one the dialog is shown in, also
         * after the system has recreated both through the no-argument constructor.
         */
        LoudActivity m_Activity;

        /**
         * Lets the system recreate the fragment; onCreateDialog then supplies m_Activity.
         */
        public ConfirmDialogFragment()
        {
        }

        ConfirmDialogFragment(LoudActivity _Activity)
        {
            m_Activity = _Activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            m_Activity = (LoudActivity) getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // включение функции
            builder.setMessage(R.string.ActivNVRAM)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Writes 0x55 under command 17 before the criterion under command 10,
                            // then clears the modified state as OnClickedSave does.
                            m_Activity.SaveNVRAM(17, (byte) 0x55);
                            m_Activity.SaveNVRAM(10, (byte) m_Activity.m_Criterion);
                            m_Activity.Message(getString(R.string.EnabledLoud));
                            m_Activity.m_bModify = false;
                            m_Activity.m_wSaveLoud.setEnabled(false);
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                    {
                        // No only dismisses the dialog; the screen stays modified and Save stays
                        // enabled.
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });

            return builder.create();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding any items.
        return true;
    }
}
