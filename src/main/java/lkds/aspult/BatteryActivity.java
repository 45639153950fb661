/*
 * Battery test screen for the lift in LUActivity.s_Lift. On creation it subscribes to that lift's
 * messages and polls its battery every 2 seconds. HandlingPack drains replies from s_Queue into
 * SamplTest entries, updates the status text, voltages, next auto-test time and menu, then redraws
 * the GrafBattery view. Menu items send start and stop commands on the same saTestBatt channel.
 * Back or destruction cancels polling and sends an unsubscribe, while public statics expose the
 * live instance and a quit flag.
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
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import lkds.alib.CDev;
import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CPackMes;
import lkds.alib.InpMesQueue;

public class BatteryActivity extends AppCompatActivity
{
    /**
     * Replies wait here until HandlingPack drains them; being static, the queue outlives any one
     * activity instance.
     */
    public static InpMesQueue s_Queue = new InpMesQueue();
    /**
     * Set to the running instance in onCreate and cleared in Close or onDestroy.
     */
    public static BatteryActivity s_BatteryActivity = null;
    public static boolean s_IsQuit = false;
    /**
     * These are the volts per raw reading unit and the voltage scale, and onCreate resets both per
     * device type. For example, raw 200 gives 12.64 V at 0.0632, or 3.4 V at 0.017 for tdLB7.
     */
    static float OneSampl = 0.0632F;
    static int MaxVolt = 15;

    TextView m_AddrBattery;
    TextView m_StatusBattery;
    GrafBattery m_GrafBattery;

    /**
     * A cancelled Timer can't be scheduled again, so each activity instance owns its own.
     */
    Timer m_tmAskBatt = new Timer();


    /**
     * Runs on the timer thread, first at creation and then every 2000 ms, sending the poll request
     * {0, 0}.
     */
    class AskBatt_Tick extends TimerTask
    {
        @Override
        public void run()
        {
            final byte[] req = {(byte) 0, (byte) 0};

            SendMes(new CMes.subServ18(CMes.subServ18.saTestBatt), req, req.length);
        }
    }


    class ArrSamplTest extends Vector<SamplTest>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Highest m_UCur over all samples; 0 when the list is empty.
         */
        int MaxUCur()
        {
            int max = 0;

            for (int i = 0; i < size(); i++)
                if (max < get(i).m_UCur) max = get(i).m_UCur;

            return max;
        }


        /**
         * Starts at 255, the top of the unsigned byte range the samples are masked to, so an empty
         * list yields 255.
         */
        int MinUCur()
        {
            int min = 255;

            for (int i = 0; i < size(); i++)
                if (min > get(i).m_UCur) min = get(i).m_UCur;

            return min;
        }

    }


    /**
     * One decoded reply: the fields take Buf[1] to Buf[7] in constructor order, each 0–255, and
     * m_Time is when the sample object was made.
     */
    class SamplTest
    {
        Date m_Time = new Date();
        int m_UCur;
        int m_UFull;
        int m_UStart;
        int m_UFinish;
        int m_TTest;
        int m_FLags;
        int m_TNext;

        public SamplTest(int m_UCur, int m_UFull, int m_UStart, int m_UFinish, int m_TTest, int m_FLags, int m_TNext)
        {
            this.m_UCur = m_UCur;
            this.m_UFull = m_UFull;
            this.m_UStart = m_UStart;
            this.m_UFinish = m_UFinish;
            this.m_TTest = m_TTest;
            this.m_FLags = m_FLags;
            this.m_TNext = m_TNext;
        }
    }


    /**
     * Grows by one per battery reply; cleared when a test is started and in Close.
     */
    public ArrSamplTest m_ArrSamplTest = new ArrSamplTest();
    public int m_TimeTest;
    /**
     * Mirrors bit 0 of the last reply's flag byte; HandlingPack compares old and new values to
     * decide on a menu rebuild.
     */
    public boolean m_IsTest = false;
    public int m_Flag;
    public float m_Uzar;
    public float m_Ustart;
    public float m_Ufinish;
    /**
     * Now plus the last reply's Buf[7] in 20-minute steps.
     */
    Date m_NextAvtoTest = new Date();

    /**
     * Request to rebuild the options menu, consumed by onPrepareOptionsMenu.
     */
    boolean m_NewMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery);

        m_AddrBattery = (TextView) findViewById(R.id.AddrBattery);
        m_StatusBattery = (TextView) findViewById(R.id.StatusBattery);
        m_GrafBattery = (GrafBattery) findViewById(R.id.grafBattery1);

        try
        {
            // Any exception here, such as from a null s_Lift, ends the screen before it subscribes
            // or starts the timer.
            m_AddrBattery.setText(LUActivity.s_Lift.RName());
        } catch (Exception err)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The device type picks the scale used for every voltage computed in HandlingPack.
        if (LUActivity.s_Lift.m_pDev.m_TypDev == CDev.tdLB7)
        {
            MaxVolt = 6;
            OneSampl = (float) 17 / 1000;
        } else
        {
            MaxVolt = 15;
            OneSampl = 0.0632F;
        }


        s_IsQuit = false;
        s_BatteryActivity = this;

        CMesDisp pMesDisp = new CMesDisp();
        // Second argument 1 starts the subscription; Close and onDestroy send 0 to end it.
        pMesDisp.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 1);

        Tree.s_Send.SendMes(pMesDisp);

        // The first poll goes out at once, then one every 2 s.
        m_tmAskBatt.schedule(new AskBatt_Tick(), 0, 2000);

    }

    private static final int IDM_START_TEST = 100 + 1;
    private static final int IDM_STOP_TEST = 100 + 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu starts empty; items appear only once a reply has asked onPrepareOptionsMenu for
        // a rebuild.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // A rebuild happens only when HandlingPack asked for one and the operator has access 15.
        // Without access the request stays pending and the menu is left as it was. The menu shows
        // one item: Stop while a test runs, Start otherwise.
        if (m_NewMenu && LUActivity.s_Lift.EnableAccess(15))
        {
            m_NewMenu = false;
            menu.clear();

            if (m_IsTest) menu.add(0, IDM_STOP_TEST, 0, R.string.StopTest);
            else menu.add(0, IDM_START_TEST, 0, R.string.StartTest);
        }

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Super is not called; Stop closes the screen itself.
        Stop();
    }

    /**
     * Runs Close on a new thread, so the UI thread returns at once.
     */
    public void Stop()
    {
        (new Thread(new Runnable()
        {
            public void run()
            {
                Close();
            }
        })).start();
    }

    public void Close()
    {
        // Cancelled first so no poll goes out after the unsubscribe.
        m_tmAskBatt.cancel();

        CMesDisp pMesDisp = new CMesDisp();

        pMesDisp.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
        Tree.s_Send.SendMes(pMesDisp);

        s_IsQuit = true;
        s_BatteryActivity = null;
        m_ArrSamplTest.clear();

        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ended without Back (rotation, the system, or onCreate's early return): the polls stop
        // and, once subscribed, the subscription ends as in Close, without its finish.
        m_tmAskBatt.cancel();
        if (s_BatteryActivity == this)
        {
            CMesDisp pMesDisp = new CMesDisp();
            pMesDisp.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
            Tree.s_Send.SendMes(pMesDisp);
            s_IsQuit = true;
            s_BatteryActivity = null;
        }
    }

    public void Message(final String pMes)
    {
        try
        {
            // Posting through the view makes the toast run on the UI thread. Each post shows its
            // own text, pMes.
            m_GrafBattery.post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), pMes, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception err)
        {
            System.out.println("Message");
        }
    }

    /**
     * Wraps the saTestBatt payload in a CMes addressed with the lift's UM number, slot and device
     * bus address, and packs it alone into a CPackMes. The packed body goes through Tree.s_Send
     * tagged with the lift's m_IdentDB. _size is passed on as given; callers use the array length.
     */
    public void SendMes(CMes.subServ18 pId, byte[] _pBuf, int _size)
    {
        CMes pMes = new CMes(LUActivity.s_Lift.m_NumUM, LUActivity.s_Lift.m_NumSLOT, 255, 15,
                LUActivity.s_Lift.m_pDev.m_AdrBus, pId, _pBuf, _size);

        CPackMes pPackMes = new CPackMes();
        pPackMes.AddMes(pMes);

        CMesDisp pMesDisp = new CMesDisp();

        pMesDisp.Create_SendMsg(LUActivity.s_Lift.m_IdentDB, 8, pPackMes.Len(), pPackMes.Body());
        Tree.s_Send.SendMes(pMesDisp);
    }


    final int limCountWait = 24;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case IDM_START_TEST:
            {
                // Old samples are dropped so the new test starts from an empty list.
                m_ArrSamplTest.clear();

                // {1, 0} is the start request; later replies set m_IsTest and swap the menu item.
                byte[] req = {1, 0};
                SendMes(new CMes.subServ18(CMes.subServ18.saTestBatt), req, req.length);


                return true;
            }
            case IDM_STOP_TEST:
            {
                // Stopping asks first; the dialog sends {2, 0} on Yes.
                new ConfirmDialogFragment(this).show(getFragmentManager(), "");
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drains every queued message, reusing pMes for each read. Only good amServ18 replies whose
     * byte 2 is saTestBatt are used; the rest are read and dropped.
     */
    public void HandlingPack()
    {
        CMes pMes = new CMes();

        while (s_Queue.Read(pMes))
            if (pMes.m_iAsk.m_Value == CMes.askFromMain.amServ18 && pMes.IsGood())
            {
                if (pMes.at(2) == CMes.subServ18.saTestBatt)
                {
                    byte[] Buf = new byte[34];

                    // Unpacks the reply body into Buf; only Buf[1] to Buf[7] are used below.
                    pMes.Conv6To8(44, 2, Buf, Buf.length);
                    m_ArrSamplTest.add(new SamplTest(((int) Buf[1]) & 0xFF, ((int) Buf[2]) & 0xFF, ((int) Buf[3]) & 0xFF,
                            ((int) Buf[4]) & 0xFF, ((int) Buf[5]) & 0xFF, ((int) Buf[6]) & 0xFF, ((int) Buf[7]) & 0xFF));

                    boolean WasTest = m_IsTest;

                    m_IsTest = (Buf[6] & 0x1) != 0;

                    // The first sample always rebuilds the menu; after that only a change of the
                    // test bit does, e.g. 0 to 1 swaps Start for Stop.
                    if (m_ArrSamplTest.size() == 1)
                    {
                        m_NewMenu = true;
                        invalidateOptionsMenu();
                    } else
                    {
                        if (!WasTest && m_IsTest)
                        {
                            m_NewMenu = true;
                            invalidateOptionsMenu();
                        }

                        if (WasTest && !m_IsTest)
                        {
                            m_NewMenu = true;
                            invalidateOptionsMenu();
                        }
                    }

                    // The time is this reply's; m_TimeTest takes it further down.
                    if (m_IsTest)
                        m_StatusBattery.setText(String.format(getString(R.string.Left), ((int) Buf[5]) & 0xFF));
                    else
                    {
                        // Bits 1 and 2 of the flag byte set the status. Neither bit gives
                        // NotKnown, and if both are set Bad is written last and wins: 0x02 gives
                        // Good, 0x06 gives Bad.
                        if ((Buf[6] & 0x6) == 0x0) m_StatusBattery.setText(R.string.NotKnown);

                        if ((Buf[6] & 0x2) != 0x0) // good
                            m_StatusBattery.setText(R.string.Good);

                        if ((Buf[6] & 0x4) != 0x0) // bad
                            m_StatusBattery.setText(R.string.Bad);
                    }

                    // Buf[7] counts 20-minute steps: 3 gives now + 3 × 1,200,000 ms = 1 h. The
                    // largest value, 255, gives 306,000,000 ms, which stays within int range.
                    m_NextAvtoTest.setTime(System.currentTimeMillis() + (Buf[7] & 0xFF) * 20 * 60 * 1000);

                    m_Flag = Buf[6] & 0xFF;
                    // Raw bytes are scaled by OneSampl, so the voltages follow the device type
                    // chosen in onCreate.
                    m_Uzar = (((int) Buf[2]) & 0xFF) * OneSampl;
                    m_Ustart = (((int) Buf[3]) & 0xFF) * OneSampl;
                    m_Ufinish = (((int) Buf[4]) & 0xFF) * OneSampl;
                    m_TimeTest = ((int) Buf[5]) & 0xFF;

                    try
                    {
                        // The redraw is posted so it runs on the view's UI thread.
                        m_GrafBattery.post(new Runnable()
                        {
                            public void run()
                            {
                                m_GrafBattery.invalidate();
                            }
                        });
                    } catch (Exception err)
                    {
                        System.out.println("m_GrafBattery.invalidate");
                    }

                }
            }
    }

    @SuppressLint("ValidFragment")
    public static class ConfirmDialogFragment extends DialogFragment
    {
        BatteryActivity m_Activity = null;

        // The system recreates the dialog through this one, after a rotation for example.
        public ConfirmDialogFragment()
        {
        }

        ConfirmDialogFragment(BatteryActivity pActivity)
        {
            m_Activity = pActivity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Taken from the attached activity, so Yes works whether the dialog was built with the
            // activity or recreated through the no-argument constructor.
            m_Activity = (BatteryActivity) getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.ConfirmCancelTest)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // {2, 0} asks the lift to cancel the running test.
                            byte[] req = {2, 0};
                            m_Activity.SendMes(new CMes.subServ18(CMes.subServ18.saTestBatt), req, req.length);

                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                    {
                        // No only closes the dialog.
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });

            return builder.create();
        }

    }

}
