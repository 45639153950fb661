/*
 * Shows a remote keypad and two-line display for the selected lift's device. Each key press is
 * packed into a four-byte body and sent by SendMes as an amRemote request through Tree.s_Send, and
 * HandlingPack turns queued amRemote replies into the two text lines that m_Panel draws. onCreate
 * subscribes, sends the 'M' key and an empty request, and a timer repeats the empty request every
 * 20 s. Close unsubscribes, sends a final request, cancels the timers and finishes. Static fields
 * share state: s_ASvt is the live panel, s_IsQuit stops further posting, and s_OnSend/s_OnReceive
 * gate a 200 ms redraw of the Send and Receive buttons.
 */
package lkds.asvt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CPackMes;
import lkds.alib.InpMesQueue;
import lkds.aspult.LUActivity;
import lkds.aspult.R;
import lkds.aspult.Tree;

public class ASvt extends AppCompatActivity {
    /**
     * Passed as the milliseconds argument of key presses and periodic requests. The closing
     * request passes 0 instead.
     */
    static final int Duration = 65;
    static String s_Line1 = "", s_Line2 = "";
    static boolean s_OnReceive = false, s_OnSend = false;
    public static boolean s_IsQuit = false;

    /**
     * Set in onCreate and cleared in Close (or in onDestroy without Close); SendMes posts through it.
     */
    public static ASvt s_ASvt;
    public static InpMesQueue s_Queue = new InpMesQueue();

    /**
     * Toggled by onClickShift. It picks the second character of each two-function key.
     */
    static boolean s_Shift = false;

    TwoFuncButton
            m_Dspst,
            m_Entcall,
            m_Test,
            m_Dspin,
            m_Setout,
            m_F6,
            m_On,
            m_Up,
            m_Down,
            m_Off,
            m_Goback,
            m_Enter;
    FuncButton
            m_Module,
            m_Func,
            m_Set;
    Button
            m_Send,
            m_Receive;
    public Panel m_Panel;

    /**
     * Each timer is cancelled both in Close and in onDestroy.
     */
    Timer m_tmSend = new Timer(),
            m_tmReceive = new Timer(),
            m_tmSubscrib = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asvt);

        m_Panel = (Panel) findViewById(R.id.Panel);

        m_Send = (Button) findViewById(R.id.Send);
        m_Receive = (Button) findViewById(R.id.Receive);

        m_Dspst = (TwoFuncButton) findViewById(R.id.Dspst);
        m_Entcall = (TwoFuncButton) findViewById(R.id.Entcall);
        m_Test = (TwoFuncButton) findViewById(R.id.Test);
        m_Dspin = (TwoFuncButton) findViewById(R.id.Dspin);
        m_Setout = (TwoFuncButton) findViewById(R.id.Setout);
        m_F6 = (TwoFuncButton) findViewById(R.id.F6);
        m_On = (TwoFuncButton) findViewById(R.id.On);
        m_Up = (TwoFuncButton) findViewById(R.id.Up);
        m_Down = (TwoFuncButton) findViewById(R.id.Down);
        m_Off = (TwoFuncButton) findViewById(R.id.Off);
        m_Goback = (TwoFuncButton) findViewById(R.id.Goback);
        m_Enter = (TwoFuncButton) findViewById(R.id.Enter);

        m_Module = (FuncButton) findViewById(R.id.Module);
        m_Func = (FuncButton) findViewById(R.id.Func);
        m_Set = (FuncButton) findViewById(R.id.Set);

        m_Dspst.set("7", "DISP", "STATE");
        m_Entcall.set("8", "ENT", "CALL");
        m_Test.set("9", "TEST", "");
        m_Dspin.set("4", "DISP IN", "");
        m_Setout.set("5", "SET OUT", "");
        m_F6.set("6", "", "");
        m_On.set("1", "ON", "");
        m_Up.set("2", "UP", "");
        m_Down.set("3", "DOWN", "");
        m_Off.set("0", "OFF", "");
        m_Goback.set("GO ON", "GO BACK", "");
        m_Enter.set("CLEAR", "ENTER", "");

        m_Module.set("MODULE");
        m_Func.set("FUNC");
        m_Set.set("SET");


        // Set before the first SendMes, which posts through s_ASvt.
        s_ASvt = this;

        s_Shift = false;

        s_Line1 = "";
        s_Line2 = "";

        s_OnReceive = false;
        s_OnSend = false;
        // These statics survive a previous panel, so each is reset here.
        s_IsQuit = false;

        CMesDisp mOut = new CMesDisp();

        // A subscription argument of 1 is sent here; Close and onDestroy send 0.
        mOut.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 1);
        Tree.s_Send.SendMes(mOut);

        // The first tick runs after 20 s, then one every 20 s.
        m_tmSubscrib.schedule(new Subscrib_Tick(), 1000 * 20, 1000 * 20);

        // 'M' is 0x4D, which PutKey packs as body bytes 13 and 1.
        PutKey('M');
        SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), null, 0, ASvt.Duration);

    }

    @Override
    public void onBackPressed() {
        Stop();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without Close (the screen turned): its timers and, unless a new panel has
        // taken over, its subscription end here.
        if (s_ASvt == this)
            try {
                s_ASvt = null;
                CMesDisp mOut = new CMesDisp();
                mOut.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
                Tree.s_Send.SendMes(mOut);
            } catch (Exception e) {
                System.out.println("ASvt.onDestroy - " + e.getMessage());
            }
        m_tmSend.cancel();
        m_tmReceive.cancel();
        m_tmSubscrib.cancel();
        super.onDestroy();
    }

    /**
     * Close sends messages and calls finish, and runs here on a thread of its own.
     */
    public void Stop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Close();
            }
        }).start();
    }

    public void Close() {
        // Set first, so the SendMes below no longer posts to the UI thread.
        s_IsQuit = true;

        CMesDisp mOut = new CMesDisp();
        mOut.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
        Tree.s_Send.SendMes(mOut);

        // A 4-byte body sent with a duration of 0, unlike the key presses.
        SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), new byte[]{47, 3, 0, 0}, 4, 0);

        m_tmSend.cancel();
        m_tmReceive.cancel();
        m_tmSubscrib.cancel();

        s_Queue.Clear();

        // Cleared so that onDestroy's s_ASvt == this test fails and the unsubscribe is not sent a
        // second time.
        s_ASvt = null;

        finish();
    }

    public void Message(String sText) {
        Toast.makeText(this, sText, Toast.LENGTH_LONG).show();
    }

    void ClrRemote() {
        System.out.println(getString(R.string.LinkBreak));

        Message(getString(R.string.LinkBreak));

        Stop();
    }

    void SendPack() {
        // s_OnSend is set when Send_Tick is constructed and cleared when it runs 200 ms later, so
        // at most one redraw cycle is pending. The button is invalidated at both ends.
        if (!s_OnSend) {
            m_tmSend.schedule(new Send_Tick(), 200);
            m_Send.invalidate();
        }
    }

    public void SendMes(CMes.askFromMain aAsk, byte []a_Body, int A_Len, int anMilliseconds) {
        // Posted to the UI thread because SendMes also runs from timer threads. It may run after
        // Close has cancelled the timers and cleared s_ASvt, so it catches too.
        if (!s_IsQuit)
            try {
                // s_ASvt is read when posting and again when the Runnable runs; each read has its
                // own catch.
                s_ASvt.m_Send.post(new Runnable() {
                    public void run() {
                        try {
                            s_ASvt.SendPack();
                        } catch (Exception e) {
                            System.out.println("SendPack - " + e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                System.out.println("SendPack - " + e.getMessage());
            }

        // The request is built from the lift's module, slot and bus address, wrapped in a
        // CPackMes, and its length and body are sent in a CMesDisp.
        CPackMes Mes = new CPackMes();
        Mes.AddMes(
                new CMes(
                        LUActivity.s_Lift.m_NumUM, LUActivity.s_Lift.m_NumSLOT,
                        255, 15, LUActivity.s_Lift.m_pDev.m_AdrBus,
                        new CMes.typMes(CMes.typMes.tmGetSostD),
                        aAsk,
                        a_Body,
                        A_Len,
                        anMilliseconds
                )
        );
        CMesDisp mOut = new CMesDisp();
        mOut.Create_SendMsg(LUActivity.s_Lift.m_IdentDB, 8, Mes.Len(), Mes.Body());
        Tree.s_Send.SendMes(mOut);
    }

    /**
     * Stores the lines in statics and invalidates m_Panel so it redraws with them.
     */
    public void SetTextLine(String line1, String line2) {
        s_Line1 = line1;
        s_Line2 = line2;

        m_Panel.invalidate();
    }

    /**
     * Starts the Receive redraw cycle as SendPack does, then drains s_Queue, reusing one CMes for
     * every read.
     */
    public void HandlingPack() {
        if (!s_OnReceive) {
            m_tmReceive.schedule(new Receive_Tick(), 200);
            m_Receive.invalidate();
        }

        CMes mMes = new CMes();
        while (s_Queue.Read(mMes))
        {
            if (mMes.m_iAsk.m_Value == CMes.askFromMain.amRemote)
                if (mMes.Len() == 3 + 51)
                {
                    // Only 33 of the 40 bytes are filled; the last 7 stay zero.
                    byte []a_Body = new byte[40];
                    // Each group of 4 six-bit values is unpacked into 3 bytes
                    for(int i = 0, y = 2; i < 11; i++, y += 4)
                    {
                        // Example: six-bit values 1, 2, 3, 4 become bytes 0x81, 0x30, 0x10. The
                        // loop reads indices 2 through 45.
                        a_Body[i*3] = (byte)((mMes.at(y) & 0x3F) | ((mMes.at(y + 1) & 0x03) << 6));
                        a_Body[i*3 + 1] = (byte)(((mMes.at(y + 1) & 0x3C) >> 2) | ((mMes.at(y + 2) & 0x0F) << 4));
                        a_Body[i*3 + 2] = (byte)(((mMes.at(y + 2) & 0x30) >> 4) | ((mMes.at(y + 3) & 0x3F) << 2));
                    }

                    String sWork = Charset.forName("windows-1251").decode(ByteBuffer.wrap(a_Body)).toString();
                    SetTextLine(sWork.substring(0, 16), sWork.substring(16));
                }
        }
    }

    /**
     * The low 6 bits go in the first body byte and bits 6 and 7 in the second. Example: '7' (0x37)
     * gives 55 and 0; 0x7F gives 63 and 1.
     */
    void PutKey(char cSymbolASVT) {
        byte []a_Body = new byte[]{0, 0, 0, 0};
        a_Body[0] = (byte)(cSymbolASVT & 0x3F);
        a_Body[1] = (byte)((cSymbolASVT & 0xC0) >> 6);
        SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), a_Body, a_Body.length, ASvt.Duration);
    }

    public void onClickModule(View view) {
        PutKey('M');
    }

    public void onClickDspst(View view) {
        PutKey(s_Shift ? 'X' : '7');
    }

    public void onClickEntcall(View view) {
        PutKey(s_Shift ? 'Y' : '8');
    }

    public void onClickTest(View view) {
        PutKey(s_Shift ? 'H' : '9');
    }

    public void onClickFunc(View view) {
        PutKey('F');
    }

    public void onClickDspin(View view) {
        PutKey(s_Shift ? 'e' : '4');
    }

    public void onClickSetout(View view) {
        PutKey(s_Shift ? 'f' : '5');
    }

    public void onClickF6(View view) {
        PutKey(s_Shift ? 'R' : '6');
    }

    public void onClickSet(View view) {
        PutKey('S');
    }

    public void onClickOn(View view) {
        PutKey(s_Shift ? 'b' : '1');
    }

    public void onClickUp(View view) {
        PutKey(s_Shift ? 'c' : '2');
    }

    public void onClickDown(View view) {
        PutKey(s_Shift ? 'd' : '3');
    }

    public void onClickOff(View view) {
        PutKey(s_Shift ? 'a' : '0');
    }

    public void onClickGoback(View view) {
        PutKey(s_Shift ? '<' : '>');
    }

    /**
     * Shifted Enter sends '\r' (body 13, 0); unshifted sends 0x7F (body 63, 1).
     */
    public void onClickEnter(View view) {
        if (s_Shift)
            PutKey('\r');
        else
            PutKey((char)0x7f);
    }

    public void onClickShift(View view) {
        s_Shift = !s_Shift;

        // Every two-function button is redrawn after the toggle.
        m_Dspst.invalidate();
        m_Entcall.invalidate();
        m_Test.invalidate();
        m_Dspin.invalidate();
        m_Setout.invalidate();
        m_F6.invalidate();
        m_On.invalidate();
        m_Up.invalidate();
        m_Down.invalidate();
        m_Off.invalidate();
        m_Goback.invalidate();
        m_Enter.invalidate();

        // Without access level 9, Enter is disabled while shift is on, so the '\r' key cannot be
        // sent from it.
        if (!LUActivity.s_Lift.EnableAccess(9))
            m_Enter.setEnabled(!s_Shift);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    class Send_Tick extends TimerTask {
        /**
         * The flag is set at construction, when SendPack creates the task, so a second press
         * within 200 ms does not schedule another.
         */
        Send_Tick() {
            s_OnSend = true;
        }

        @Override
        public void run() {
            // Runs on the timer thread, so the redraw is posted to the UI thread.
            s_OnSend = false;

            try {
                m_Send.post(new Runnable() {
                    public void run() {
                        m_Send.invalidate();
                    }
                });
            } catch (Exception e) {
                System.out.println("InvalidateSend - " + e.getMessage());
            }
        }
    }

    class Receive_Tick extends TimerTask {
        Receive_Tick() {
            s_OnReceive = true;
        }

        @Override
        public void run() {
            s_OnReceive = false;

            try {
                m_Receive.post(new Runnable() {
                    public void run() {
                        m_Receive.invalidate();
                    }
                });
            } catch (Exception e) {
                System.out.println("InvalidateReceive - " + e.getMessage());
            }
        }
    }

    /**
     * Repeats the empty amRemote request that onCreate sends, not the subscription message.
     */
    class Subscrib_Tick extends TimerTask {
        @Override
        public void run() {
            ASvt.this.SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), null, 0, ASvt.Duration);
        }
    }
}
