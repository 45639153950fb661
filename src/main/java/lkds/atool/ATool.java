/*
 * Turns this screen into a keypad for the lift selected in LUActivity.s_Lift. Each click becomes a
 * key packet built by PutKey and sent through SendMes, and HandlingPack turns replies into two
 * text lines or, in graph mode, a 32-bit mask that Scroll_Tick samples into the s_Sost history.
 * onCreate subscribes with Create_SubscMsg(..., 1), starts four timers and sends an opening key,
 * and Close or onDestroy sends the matching unsubscribe with 0. Display state is kept in static
 * fields shared by every instance, which is why onCreate resets them. Shift is one-shot: most
 * clicks made while it is on send an alternate code and then turn it off.
 */
package lkds.atool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CPackMes;
import lkds.alib.InpMesQueue;
import lkds.aspult.LUActivity;
import lkds.aspult.R;
import lkds.aspult.Tree;

/**
 * Activity that acts as a remote keypad and two-line display. Key presses go out as 4-byte packets
 * with askFromMain(14), and replies are read from s_Queue in HandlingPack. s_ATool points at the
 * live instance from onCreate until Close, or until onDestroy when it is destroyed without Close.
 */
public class ATool extends AppCompatActivity {

    /**
     * Passed as the Flags argument of SendMes for key presses and for the periodic empty request.
     * Close passes 0 instead.
     */
    static final int Duration = 65;

    public static ATool s_ATool = null;
    /**
     * Static, so it outlives any one instance. HandlingPack drains it and Close clears it.
     */
    static public InpMesQueue s_Queue = new InpMesQueue();

    /**
     * Set by onClickShift. InvertShift clears it again after most shifted clicks.
     */
    static boolean s_Shift = false;

    public Panel m_Panel;
    Button m_Send;
    Button m_Receive;
    FuncButton m_MP;
    FuncButton m_Address;
    TwoFuncButton m_Version;
    TwoFuncButton m_Sost;
    TwoFuncButton m_Level;
    TwoFuncButton m_ClrLU;
    TwoFuncButton m_NVRAMr;
    TwoFuncButton m_UB;
    TwoFuncButton m_Point;
    TwoFuncButton m_NVRAMw;
    TwoFuncButton m_Key2;
    TwoFuncButton m_On;
    TwoFuncButton m_Next;
    TwoFuncButton m_Prev;
    TwoFuncButton m_Off;

    static String s_Line1 = "";
    static String s_Line2 = "";
    /**
     * True while replies carry a bit mask (high bit of the first decoded value set) rather than
     * text. While it is true, the digit keys edit s_NumBit instead of sending.
     */
    static boolean s_Grafic = false;
    static final int mxSost = 8;
    /**
     * Holds the last mxSost masks, newest at index 0. It is zeroed on entering graph mode or when
     * the qualifier changes.
     */
    static int s_Sost[] = new int[mxSost];
    static char s_Kvalifat = 0;
    /**
     * Selected bit number. The step keys keep it in 1..32, but digit entry can leave it at 0.
     */
    static int s_NumBit = 1;
    /**
     * s_OnReceive and s_OnSend stay true for about 200 ms after traffic, while a Receive_Tick or
     * Send_Tick is pending. During that time they stop a second tick from being scheduled.
     */
    static boolean s_OnReceive = false;
    static boolean s_OnSend = false;

    /**
     * Set by Close. Once it is true, SendMes no longer posts the send indicator.
     */
    public static boolean s_IsQuit = false;

    Timer m_tmScroll = new Timer();
    Timer m_tmSend = new Timer();
    Timer m_tmReceive = new Timer();
    Timer m_tmSubscrib = new Timer();

    /**
     * Last mask decoded from a graph-mode reply. Scroll_Tick pushes it into s_Sost every 500 ms.
     */
    int m_BitMask = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atool);

        m_Panel = (Panel)findViewById(R.id.Panel);
        m_Send = (Button)findViewById(R.id.Send);
        m_Receive = (Button)findViewById(R.id.Receive);
        m_MP = (FuncButton)findViewById(R.id.MP);
        m_Address = (FuncButton)findViewById(R.id.Address);
        m_Version = (TwoFuncButton)findViewById(R.id.Version);
        m_Sost = (TwoFuncButton)findViewById(R.id.Sost);
        m_Level = (TwoFuncButton)findViewById(R.id.Level);
        m_ClrLU = (TwoFuncButton)findViewById(R.id.ClrLU);
        m_NVRAMr = (TwoFuncButton)findViewById(R.id.NVRAMr);
        m_UB = (TwoFuncButton)findViewById(R.id.UB);
        m_Point = (TwoFuncButton)findViewById(R.id.Point);
        m_NVRAMw = (TwoFuncButton)findViewById(R.id.NVRAMw);
        m_Key2 = (TwoFuncButton)findViewById(R.id.Key2);
        m_On = (TwoFuncButton)findViewById(R.id.On);
        m_Next = (TwoFuncButton)findViewById(R.id.Next);
        m_Prev = (TwoFuncButton)findViewById(R.id.Prev);
        m_Off = (TwoFuncButton)findViewById(R.id.Off);


        m_MP.set("","","");
        m_Address.set(getString(R.string.Enter), getString(R.string.Address), "");
        m_Version.set(getString(R.string.Request), getString(R.string.Version), getString(R.string.Reset), "S-tool");
        m_Sost.set("7", "", getString(R.string.Status), "");
        m_Level.set("8", "", getString(R.string.Floors), "");
        m_ClrLU.set("9", "", getString(R.string.Reset), getString(R.string.Bloks));
        m_NVRAMr.set("6", "", getString(R.string.Read), "NVRAM");
        m_UB.set("5", "", getString(R.string.Sensors), getString(R.string.SD));
        m_Point.set("4", "", getString(R.string.Contr), getString(R.string.Points));
        m_NVRAMw.set("3", "", getString(R.string.Write), "NVRAM");
        m_Key2.set("2", "", "Default", "NVRAM");
        m_On.set("1", "", "", "");
        m_Next.set(">>", "", getString(R.string.Read), "RAM");
        m_Prev.set("<<", "", "", "");
        m_Off.set("0", "", getString(R.string.TurnOff), getString(R.string.Lift));


        // s_ATool is set before the sends below, because SendMes posts through s_ATool.m_Send. The
        // statics that follow still hold values from any earlier instance, so they are reset here.
        s_ATool = this;

        m_BitMask = 0;
        s_Shift = false;
        s_Line1 = "";
        s_Line2 = "";
        s_Grafic = false;
        s_Kvalifat = 0;
        s_NumBit = 1;
        s_OnReceive = false;
        s_OnSend = false;
        s_IsQuit = false;

        try {
            CMesDisp m = new CMesDisp();
            // Subscribes to this lift with mode 1. Close and onDestroy send the same message with
            // 0.
            m.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 1);
            Tree.s_Send.SendMes(m);
            // After 20 s, and every 20 s after that, an empty request is sent. The graph history
            // advances every 500 ms.
            m_tmSubscrib.schedule(new Subscrib_Tick(), 20000, 20000);
            m_tmScroll.schedule(new Scroll_Tick(), 500, 500);

            // Opening key, the same code the unshifted Version button sends. The empty request
            // follows it.
            PutKey(0xFF, 0xF0);

            SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), null, 0, Duration);

        }
        catch (Exception e) { System.out.println("ATool.onCreate - " + e.getMessage()); finish(); }

    }

    @Override
    public void onBackPressed() {
        // Back goes through Stop instead of the default action, so the unsubscribe and the closing
        // packet are sent before finish.
        Stop();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without Close (the screen turned, or onCreate failed): its timers and, unless a
        // new panel has taken over, its subscription end here.
        if (s_ATool == this) try {
            s_ATool = null;
            CMesDisp m = new CMesDisp();
            m.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
            Tree.s_Send.SendMes(m);
        }
        catch (Exception e) { System.out.println("ATool.onDestroy - " + e.getMessage()); }
        m_tmScroll.cancel();
        m_tmSend.cancel();
        m_tmReceive.cancel();
        m_tmSubscrib.cancel();
        super.onDestroy();
    }

    public void Stop() {
        // Close runs on a new thread, so its sends, the timer cancels and finish all happen off
        // the UI thread.
        new Thread(new Runnable() { @Override public void run() { Close(); }}).start();
    }

    public void Close() {
        // Set first, so the SendMes below skips posting the send indicator.
        s_IsQuit = true;
        CMesDisp m = new CMesDisp();
        m.Create_SubscMsg(LUActivity.s_Lift.m_IdentDB, 0);
        Tree.s_Send.SendMes(m);

        // Closing packet '/', 3, 0, 0 with Flags 0, sent after the unsubscribe.
        SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), new byte[] {'/', 3, 0, 0}, 4, 0);

        m_tmScroll.cancel();
        m_tmSend.cancel();
        m_tmReceive.cancel();
        m_tmSubscrib.cancel();
        // Leftover replies are dropped, so a later instance starts with an empty queue.
        s_Queue.Clear();
        s_ATool = null;
        finish();
    }

    public void Message(String sText) { Toast.makeText(this, sText, Toast.LENGTH_LONG).show(); }

    public void SetTextLine(String Line1, String Line2) {
        s_Line1 = Line1;
        s_Line2 = Line2;
        m_Panel.invalidate();
    }


    /**
     * Entering graph mode zeroes the history and the second line. Leaving it only redraws. A call
     * that does not change the state does nothing.
     */
    public void SetGrafic(boolean On) {
         if (!s_Grafic && On) { s_Grafic = On; for (int k = 0; k < s_Sost.length; k++ ) s_Sost[k] = 0; s_Line2 = ""; m_Panel.invalidate(); }
         else
         if (s_Grafic && !On) { s_Grafic = On; m_Panel.invalidate(); }
    }

    /**
     * Moves every mask one slot toward the end, dropping the oldest of the 8, then stores Bit at
     * index 0. For example, after masks 5 then 9, s_Sost begins 9, 5.
     */
    public void SetSost(int Bit) {
        for (int k = mxSost-1; k > 0; k-- ) s_Sost[k] = s_Sost[k-1];
        s_Sost[0] = Bit;
        m_Panel.invalidate();
    }

    /**
     * Steps forward through 1..32, wrapping 32 round to 1.
     */
    public void SetIncNumBit() {
        if (s_NumBit == 32) s_NumBit = 0;
        s_NumBit++;
        m_Panel.invalidate();
    }

    /**
     * Steps back, wrapping 1 (or 0) round to 32.
     */
    public void SetDecNumBit() {
        if (s_NumBit <= 1) s_NumBit = 33;
        s_NumBit--;
        m_Panel.invalidate();
    }

    /**
     * Appends the digit while the result stays at most 32, otherwise restarts from the digit
     * alone. For example, 3 then 2 gives 32; 3 then 5 gives 35, which becomes 5; 4 then 0 gives
     * 40, which becomes 0.
     */
    public void SetPosNumBit(int Number) {
        s_NumBit = s_NumBit*10 + Number;
        if (s_NumBit > 32) s_NumBit = Number;
        m_Panel.invalidate();
    }

    /**
     * A change of qualifier zeroes the history, and a repeated one keeps it. No redraw is asked
     * for here; HandlingPack calls SetGrafic right after.
     */
    public void SetKvalifat(char Kvalifat) {
        if (s_Kvalifat != Kvalifat) {
            s_Kvalifat = Kvalifat;
            for (int k = 0; k < s_Sost.length; k++ ) s_Sost[k] = 0;
        }
    }

    /**
     * Flips shift and repaints all 13 two-function buttons.
     */
    void InvertShift() {
        s_Shift = !s_Shift;

        m_Version.invalidate();
        m_Sost.invalidate();
        m_Level.invalidate();
        m_ClrLU.invalidate();
        m_NVRAMr.invalidate();
        m_UB.invalidate();
        m_Point.invalidate();
        m_NVRAMw.invalidate();
        m_Key2.invalidate();
        m_On.invalidate();
        m_Next.invalidate();
        m_Prev.invalidate();
        m_Off.invalidate();

        // When EnableAccess(11) is false, ClrLU, NVRAMw, Key2, Off and On are disabled while shift
        // is on. They are enabled again when it goes off.
        if (!LUActivity.s_Lift.EnableAccess(11)) {
         m_ClrLU.setEnabled(!s_Shift);
         m_NVRAMw.setEnabled(!s_Shift);
         m_Key2.setEnabled(!s_Shift);
         m_Off.setEnabled(!s_Shift);
         m_On.setEnabled(!s_Shift);
        }
    }

    public void onClickShift(View view) { InvertShift(); }

    /**
     * In shift mode, MP, Address, On and Prev send nothing and only turn shift off.
     */
    public void onClickMP(View view) { if (s_Shift) InvertShift(); else PutKey(0x7C, 0x7C); }

    public void onClickAddress(View view) { if (s_Shift) InvertShift(); else PutKey(0xF1, 0xF0); }

    /**
     * A shifted click sends its alternate code first and then leaves shift, because InvertShift
     * itself sends nothing.
     */
    public void onClickVersion(View view) {
        if (s_Shift) { PutKey(0xF0, 0xF0); InvertShift(); }
        else {
            PutKey(0xFF, 0xF0);
        }
        }

    /**
     * In text mode each digit button sends its digit with mode 0xF0. In graph mode the digit goes
     * to SetPosNumBit and nothing is sent.
     */
    public void onClickSost(View view) {
        if (s_Shift) { PutKey(0xF8, 0xF8); InvertShift(); }
        else
        if (!s_Grafic) PutKey(7, 0xF0);
        else SetPosNumBit(7);
    }

    public void onClickLevel(View view) {
        if (s_Shift) { PutKey(0xFD, 0xFD); InvertShift(); }
        else
        if (!s_Grafic) PutKey(8, 0xF0);
        else SetPosNumBit(8);
    }

    public void onClickClrLU(View view) {
        if (s_Shift) { PutKey(0x79, 0xF8); InvertShift(); }
        else
        if (!s_Grafic) PutKey(9, 0xF0);
        else SetPosNumBit(9);
    }

    public void onClickNVRAMr(View view) {
        if (s_Shift) { PutKey(0xF3, 0xF3); InvertShift(); }
        else
        if (!s_Grafic) PutKey(6, 0xF0);
        else SetPosNumBit(6);
    }

    public void onClickUB(View view) {
        if (s_Shift) { PutKey(0xFE, 0xFE); InvertShift(); }
        else
        if (!s_Grafic) PutKey(5, 0xF0);
        else SetPosNumBit(5);
    }

    public void onClickPoint(View view) {
        if (s_Shift) { PutKey(0xF7, 0xF7); InvertShift(); }
        else
        if (!s_Grafic) PutKey(4, 0xF0);
        else SetPosNumBit(4);
    }

    public void onClickNVRAMw(View view) {
        if (s_Shift) { PutKey(0x76, 0xF0); InvertShift(); }
        else
        if (!s_Grafic) PutKey(3, 0xF0);
        else SetPosNumBit(3);
    }

    public void onClickKey2(View view) {
        if (s_Shift) { PutKey(0xE3, 0xF0); InvertShift(); }
        else
        if (!s_Grafic) PutKey(2, 0xF0);
        else SetPosNumBit(2);
    }

    public void onClickOn(View view) {
        if (s_Shift) { InvertShift(); }
        else
        if (!s_Grafic) PutKey(1, 0xF0);
        else SetPosNumBit(1);
    }

    /**
     * In graph mode, Next and Prev step the bit number instead of sending 0xF4 or 0xF5.
     */
    public void onClickNext(View view) {
        if (s_Shift) { PutKey(0xF2, 0xF2); InvertShift(); }
        else
        if (!s_Grafic) PutKey(0xF4, 0xF0);
        else SetIncNumBit();
    }

    public void onClickPrev(View view) {
        if (s_Shift) { InvertShift(); }
        else
        if (!s_Grafic) PutKey(0xF5, 0xF0);
        else SetDecNumBit();
    }

    public void onClickOff(View view) {
        if (s_Shift) { PutKey(0xCB, 0xF8); InvertShift(); }
        else
        if (!s_Grafic) PutKey(0, 0xF0);
        else SetPosNumBit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Packs an 8-bit key and an 8-bit mode into three bytes after '-', each byte carrying 6
     * payload bits. Byte 1 has the key's low nibble in bits 2..5 above a fixed 3. Byte 2 has the
     * mode's low 2 bits in bits 4..5 and the key's high nibble in bits 0..3. Byte 3 has the mode's
     * top 6 bits. For example, key 0xF1 with mode 0xF0 gives '-', 0x07, 0x0F, 0x3C.
     */
    private void PutKey(int Key, int Mode) {
        byte[] Buf = new byte[4];
        Buf[0] = '-';
        Buf[1] = (byte)(((Key & 0xF) << 2) | 3);
        Buf[2] = (byte)(((Mode & 3) << 4) | ((Key & 0xF0) >> 4));
        Buf[3] = (byte)((Mode & 0xFC) >> 2);
        SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), Buf, 4, Duration);
    }

    /**
     * Starts the receive indicator, then drains s_Queue, reusing one CMes for every read. Only
     * amRemote replies of length 18 are decoded; any other reply is read and dropped. Each decoded
     * reply replaces both lines or the mask, so only the last one stays on show.
     */
    public void HandlingPack() {
        if (!s_OnReceive) {
            m_tmReceive.schedule(new Receive_Tick(), 200);
            m_Receive.invalidate();
            }
        CMes mes = new CMes();
        while (s_Queue.Read(mes)) {
            if (mes.m_iAsk.m_Value == CMes.askFromMain.amRemote && mes.Len() == 18) {

                StringBuilder Line1 = new StringBuilder(64);
                StringBuilder Line2 = new StringBuilder(64);
                int[] data = new int[10];
                // Each 4-byte group carries three 8-bit values packed in 6-bit chunks
                for (int i = 0, k = 0; i < 2; i++) {
                    // Bytes 2..5 and 6..9 fill data[0..5]; data[6..9] stay 0. For example, bytes
                    // 0x01 0x01 0x00 0x00 give data[0]=0x41 ('A').
                    data[k++] = mes.at(i*4 + 2 + 0) & 0x3F | (mes.at(i*4 + 2 + 1) & 3) << 6; data[k++] = (mes.at(i*4 + 2 + 1) & 0x3C) >> 2 | (mes.at(i*4 + 2 + 2) & 0xF) << 4;
                    data[k++] = (mes.at(i*4 + 2 + 2) & 0x30) >> 4 | (mes.at(i*4 + 2 + 3) & 0x3F) << 2;
                    }

                // The high bit of data[0] selects graph mode. Its low 7 bits are a letter code or a
                // qualifier.
                if ((data[0] & 0x80) == 0) {
                    SetGrafic(false);

                    switch (data[0] & 0x7F) {
                        case 'A':
                            Line1.append(String.format("A: %d", data[1]));
                            break;

                        case 'E':
                            Line1.append(String.format("E: %d", data[1]));
                            break;

                        case 'L':
                            // L halves its first two values. For example, data 'L', 10, 6, 1, 2
                            // shows "L: 5" over "   3 1 2".
                            Line1.append(String.format("L: %d", data[1]/2)); Line2.append(String.format("   %d %d %d", data[2]/2, data[3], data[4]));
                            break;

                        case 'R':
                            Line1.append(String.format("R: %d %d", data[1], data[2]));
                            break;

                        case 'S':
                            Line1.append(String.format("S: %d %d", data[1], data[2]));
                            break;

                        case 'V':
                            Line1.append(String.format("V: %d %d %d", data[1], data[2], data[3]));
                            break;

                        case 'W':
                            // The high bit of data[1] selects the break prompt. The low 7 bits are
                            // the value.
                            if ((data[1] & 0x80) == 0) {
                                // For example, data[1]=50, data[2]='E', data[3]=4 gives "W: 50% E
                                // 4". Without the 'E' it gives "W:50%".
                                if (data[2] == 'E') Line1.append(String.format("W: %d%% E %d", data[1] & 0x7F, data[3]));
                                else  Line1.append(String.format("W:%d%%", data[1] & 0x7F));
                                }
                             else {
                                Line1.append(String.format("W: %d", data[1] & 0x7F)); Line2.append("Press \"V\"->BREAK!");
                                }
                            break;

                        default:
                            // Here data[0] is below 0x80, so codes 0x21..0x7F print as a letter
                            // with four values and lower codes print as a hex dump. For example,
                            // 0x10, 1, 2, 3, 4 gives "10  1  2  3  4".
                            if ((data[0] & 0xFF) > ' ') Line1.append(String.format("%c: %d %d %d %d", (char) data[0], data[1], data[2], data[3], data[4]));
                            else Line1.append(String.format("%2X %2X %2X %2X %2X", data[0], data[1], data[2], data[3], data[4]));
                            break;
                        }

                    SetTextLine(Line1.toString(), Line2.toString());
                    }
                else {
                    // Little-endian from data[1..4]. data[4] >= 0x80 makes the mask negative, e.g.
                    // 1,0,0,0x80 gives 0x80000001.
                    m_BitMask = data[1] | data[2] << 8  | data[3] << 16 | data[4] << 24;
                    // The qualifier is stored before SetGrafic(true), so a changed qualifier
                    // zeroes the history even when graph mode is already on.
                    SetKvalifat((char) (data[0] & 0x7F));
                    SetGrafic(true);
                    }
                }
            }

    }

    /**
     * Reports the broken link in the log and as a toast, then closes through Stop.
     */
    void ClrRemote() {
        System.out.println (getString(R.string.LinkBreak));
        Message(getString(R.string.LinkBreak));
        Stop();
    }

    /**
     * Starts a 200 ms send-indicator period unless one is already pending. The Send_Tick
     * constructor sets s_OnSend straight away.
     */
    void SendPack() {
        if (!s_OnSend) {
            m_tmSend.schedule(new Send_Tick(), 200);                                // Длительность сигнализации
            m_Send.invalidate();
            }
    }

    /**
     * Every packet goes out the same way: a single CMes of type tmGetSostD, addressed from the
     * fields of LUActivity.s_Lift, wrapped in a CPackMes and sent as a CMesDisp send message.
     * Addit may be null with Len 0, as it is for the periodic request.
     */
    public void SendMes(CMes.askFromMain iFM, byte[] Addit, int Len, int Flags) {

        // Posted because SendMes is also called from timer threads and the Close thread.
        // It may run after Close has cancelled the timers and cleared s_ATool, so it catches too.
        if (!s_IsQuit) try { s_ATool.m_Send.post(new Runnable() { public void run() {
            try { s_ATool.SendPack(); } catch (Exception e) { System.out.println("SendPack - " + e.getMessage()); } } }); }
         catch (Exception e) { System.out.println("SendPack - " + e.getMessage()); }

        CMes mes = new CMes(LUActivity.s_Lift.m_NumUM, LUActivity.s_Lift.m_NumSLOT, 0xFF, 0xF, LUActivity.s_Lift.m_pDev.m_AdrBus, new CMes.typMes(CMes.typMes.tmGetSostD), iFM, Addit, Len, Flags);
        CPackMes aPack = new CPackMes();
        aPack.AddMes(mes);
        CMesDisp m = new CMesDisp();
        m.Create_SendMsg(LUActivity.s_Lift.m_IdentDB, 8, aPack.Len(), aPack.Body());
        Tree.s_Send.SendMes(m);
    }


    /**
     * Runs on the timer thread. SendMes posts its own UI work.
     */
    class Subscrib_Tick extends TimerTask {
        @Override
        public void run() {
         SendMes(new CMes.askFromMain(CMes.askFromMain.amRemote), null, 0, Duration);
         }
    }

    class Scroll_Tick extends TimerTask {
        @Override
        public void run() {
            // Posted so that SetSost and its invalidate run on the UI thread. In text mode nothing
            // is recorded.
            if (s_Grafic) try { m_Panel.post(new Runnable() { public void run() { SetSost(m_BitMask); } }); }
            catch (Exception e) { System.out.println("ScrollTickRun - " + e.getMessage()); }
        }
    }

    class Send_Tick extends TimerTask {
        /**
         * The flag is set when the task is built, before schedule, and cleared when the task
         * fires.
         */
        Send_Tick() { s_OnSend = true; }
        @Override
        public void run() {
            s_OnSend = false;
            try { m_Send.post(new Runnable() { public void run() { m_Send.invalidate(); } }); }
            catch (Exception e) { System.out.println("InvalidateSend - " + e.getMessage()); }
        }
    }

    class Receive_Tick extends TimerTask {
        /**
         * Same pattern as Send_Tick, applied to the receive indicator.
         */
        Receive_Tick() { s_OnReceive = true; }
        @Override
        public void run() {
            s_OnReceive = false;
            try { m_Receive.post(new Runnable() { public void run() { m_Receive.invalidate(); } }); }
            catch (Exception e) { System.out.println("InvalidateReceive - " + e.getMessage()); }
        }
    }

}
