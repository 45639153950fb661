/*
 * Robolectric tests of the link layer and of some data classes. Two End objects talk over loopback
 * UDP: Client starts the server's receiver, points a client at its listening port, logs in and
 * sends two messages, and the server's HandlingData records the type of each message it accepts.
 * The other tests check packet packing and linking, the CRC byte, message lengths, group lookup
 * and device state bits without any socket.
 */
package lkds.alib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /** One end of the link: a CSendDisp that records the message types it handles. */
    static class End extends CSendDisp {
        /**
         * Copy-on-write lists let the test read them while the receiving side may still be adding.
         */
        final List<Integer> m_Got = new CopyOnWriteArrayList<>();
        final List<byte[]> m_Sent = new CopyOnWriteArrayList<>();
        /**
         * Every packet arriving at this end is handed to this End itself, whatever its sender;
         * error reports are dropped.
         */
        final CReceivDisp m_Receiv = new CReceivDisp() {
            public CSendDisp GetSendRemote(InetAddress ip, int port) { return End.this; }
            public void Disconnect(InetAddress ip, int port) {}
            public void BadPut(String m) {}
            public void BadPutErr(String m, int e) {}
            public void BadPutMes(String m, byte[] b, int l) {}
        };
        End(InetAddress a, int p) { super(a, p); }
        public void HandlingData(CPackDisp Pack) {
            CMesDisp Mes = new CMesDisp();
            // Each message of the packet is read in turn from the start, and only its type is
            // kept.
            Pack.BegGet();
            while (Pack.GetMes(Mes)) m_Got.add(Mes.TypMes());
        }
        /**
         * Outgoing bytes go out through the Send of this end's own receiver.
         */
        public int Send(byte[] b, int l, InetAddress ip, int port) { return m_Receiv.Send(b, l, ip, port); }
        public void LogSend(InetAddress ip, int port, CPackDisp Pack) {}
        public void LogReceive(InetAddress ip, int port, CPackDisp Pack) {}
        public void BadPutMes(String m, byte[] b, int l) {}
        public void BadPutErr(String m, int e) {}
        public void BadPut(String m) {}
        public void Disconnect(InetAddress ip, int port) {}
    }

    private final InetAddress lo = InetAddress.getLoopbackAddress();
    /**
     * The server's target port is 0; the tests use only its listening port, known once its
     * receiver has started.
     */
    private final End server = new End(lo, 0);

    private End Client(boolean capture) throws Exception {
        server.m_Receiv.Start();
        End client = new End(lo, server.m_Receiv.m_ListenSocket.getLocalPort()) {
            public int Send(byte[] b, int l, InetAddress ip, int port) {
                // With capture set, packets are kept instead of sent and the full length is
                // reported as sent, so the server receives nothing.
                if (!capture) return super.Send(b, l, ip, port);
                m_Sent.add(java.util.Arrays.copyOf(b, l));
                return l;
            }
        };
        client.m_Receiv.Start();
        client.Start();
        client.Connect("USER", "TEAM", "secret");
        CMesDisp refresh = new CMesDisp(), clean = new CMesDisp();
        refresh.Create_Refresh();
        clean.Create_CleanErr(7);
        client.SendMes(refresh);
        client.SendMes(clean);
        // Gives the packets time to arrive and be handled before the link is stopped.
        Thread.sleep(800);
        client.Stop();
        client.m_Receiv.Stop();
        return client;
    }

    @org.junit.After
    public void Close() { server.m_Receiv.Stop(); }

    @Test
    public void messagesCrossTheLinkWithTheConnectKey() throws Exception {
        Client(false);
        // The copy is a snapshot; subList(0, 2) fails when fewer than two messages arrived, and
        // the order must be refresh, then clean.
        assertEquals(List.of(CMesDisp.typMes.tmRefrDev, CMesDisp.typMes.tmCleanErr), new java.util.ArrayList<>(server.m_Got).subList(0, 2));
    }

    @Test
    public void wrongPasswordIsNotHandled() throws Exception {
        End client = Client(true);
        assertTrue(!client.m_Sent.isEmpty());
        // The server now expects another password, so replaying the captured packets to its own
        // port must yield no handled message.
        server.Connect("USER", "TEAM", "wrong");
        for (byte[] b : client.m_Sent) server.m_Receiv.Send(b, b.length, lo, server.m_Receiv.m_ListenSocket.getLocalPort());
        Thread.sleep(300);
        assertTrue(server.m_Got.isEmpty());
    }

    @Test
    public void packetsKeepTheirMessages() {
        CPackDisp d = new CPackDisp();
        CMesDisp md = new CMesDisp();
        md.SetTypMes(CMesDisp.typMes.tmRefrDev);
        md.Add(new byte[487], 487);
        assertTrue(d.AddMes(md));
        md.SetTypMes(CMesDisp.typMes.tmRefrDev);
        md.Add(new byte[15], 15);
        assertTrue(d.AddMes(md)); // exactly 512 bytes
        // a message that doesn't fit stays in the packet linked from
        CMes m20 = new CMes(1, 2, 3, 4, 5, new CMes.typMes(58), new CMes.askFromMain(0), new byte[20], 20, -1);
        CPackMes a = new CPackMes(), b = new CPackMes();
        a.AddMes(m20); b.AddMes(m20); b.AddMes(m20);
        assertTrue(a.Link(b));
        assertEquals(30, b.Len());
        CMes m50 = new CMes(1, 2, 3, 4, 5, new CMes.typMes(58), new CMes.askFromMain(0), new byte[50], 50, -1);
        CPackRmt r1 = new CPackRmt(m50), r2 = new CPackRmt(m50), r3 = new CPackRmt(m50);
        r1.AddMes(m50); r2.AddMes(m50); r2.AddMes(m50);
        assertTrue(r1.Link(r2));
        assertEquals(131, r2.Len()); // two messages left
        assertTrue(r2.Link(r3) && r3.IsNoMes());
        CPackMes rp = new CPackMes(4, new byte[] { 0x12, 0x41, 0x33, 0x44 }, 0);
        // The byte just after the body must equal CalcCrc over the body's Len bytes.
        assertEquals(rp.CalcCrc(rp.Body(), rp.Len()), rp.Body()[rp.Len()]);
        CPackVoice v = new CPackVoice(100, new byte[100]);
        // Setting an error code turns a voice packet into an error packet.
        v.SetError(CPackVoice.codError.ceBUSY);
        assertEquals(CPackVoice.typPack.tpError, v.GetTyp());
    }

    @Test
    public void unitMessagesReadAndBuildInBounds() {
        CMes n = new CMes();
        n.SetDann(12, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 6, 0, 0 }, 0);
        int[] adr = { 0 }, len = { 0 };
        // Address and length come back through one-element arrays.
        n.GetLbNVRAM(adr, len, new boolean[1]);
        assertEquals(129, adr[0]);
        // The lengths checked here stay within 63, the largest the test accepts for one message.
        assertTrue(new CMes(1, 2, 3, 4, 5, new CMes.subServ18(8), new byte[45], 45).Len() <= 63);
        assertEquals(62, new CMes(1, 2, 3, 4, 5, new CMes.typMes(58), new CMes.askFromMain(0), new byte[54], 54, 7).Len());
        assertEquals(5, new CMes(1, 2, 3, 4, new CMes.typAlert(19), new byte[6], 5).GetAlert(new byte[63], 63));
    }

    @Test
    public void treeAndStatesReadRight() throws Exception {
        CGroupB g = new CGroupB(null, null);
        g.m_Rect.set(0, 0, 10, 10);
        CGroupArray ga = new CGroupArray();
        ga.add(g);
        android.graphics.Rect r = new android.graphics.Rect();
        // The point 5,5 lies inside the 10 by 10 rect, so FindGroup returns g and copies its rect
        // into r.
        assertEquals(g, ga.FindGroup(new android.graphics.Point(5, 5), r));
        assertEquals(g.m_Rect, r);
        CLiftInGroup l1 = new CLiftInGroup((CGroupB) null), l2 = new CLiftInGroup(l1);
        l2.m_Point.x = 7;
        // Moving the copy's point leaves the original at 0, so the copy constructor does not share
        // the Point.
        assertEquals(0, l1.m_Point.x);
        CLiftB lift = new CLiftB(null);
        lift.m_XMLNodeG = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("LIFT");
        // Only checks that updating a fresh LIFT element completes without an exception.
        lift.XMLUpdateG();
        // a state read off a packet from offset 1, with only "no link" set
        CSostDev s = new CSostDev(), ok = new CSostDev();
        s.SetData(new byte[] { 1, 0, 0, 0, 0, 0, 0x20 }, 1, 6);
        assertTrue(s.tstBit(CSostDev.sbNoLink) && !s.tstBit(0));
        assertTrue(s.IsError());
        ok.SetData(new byte[6], 0, 6);
        // NewError is true from the erroneous state against the clean one and false the other way
        // round.
        assertTrue(s.m_InfoCLB.NewError(ok.m_InfoCLB));
        assertFalse(ok.m_InfoCLB.NewError(s.m_InfoCLB));
    }
}
