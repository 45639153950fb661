package lkds.alib;

import static org.junit.Assert.assertEquals;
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
        final List<Integer> m_Got = new CopyOnWriteArrayList<>();
        final List<byte[]> m_Sent = new CopyOnWriteArrayList<>();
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
            Pack.BegGet();
            while (Pack.GetMes(Mes)) m_Got.add(Mes.TypMes());
        }
        public int Send(byte[] b, int l, InetAddress ip, int port) { return m_Receiv.Send(b, l, ip, port); }
        public void LogSend(InetAddress ip, int port, CPackDisp Pack) {}
        public void LogReceive(InetAddress ip, int port, CPackDisp Pack) {}
        public void BadPutMes(String m, byte[] b, int l) {}
        public void BadPutErr(String m, int e) {}
        public void BadPut(String m) {}
        public void Disconnect(InetAddress ip, int port) {}
    }

    private final InetAddress lo = InetAddress.getLoopbackAddress();
    private final End server = new End(lo, 0);

    private End Client(boolean capture) throws Exception {
        server.m_Receiv.Start();
        End client = new End(lo, server.m_Receiv.m_ListenSocket.getLocalPort()) {
            public int Send(byte[] b, int l, InetAddress ip, int port) {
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
        assertEquals(List.of(CMesDisp.typMes.tmRefrDev, CMesDisp.typMes.tmCleanErr), new java.util.ArrayList<>(server.m_Got).subList(0, 2));
    }

    @Test
    public void wrongPasswordIsNotHandled() throws Exception {
        End client = Client(true);
        assertTrue(!client.m_Sent.isEmpty());
        server.Connect("USER", "TEAM", "wrong");
        for (byte[] b : client.m_Sent) server.m_Receiv.Send(b, b.length, lo, server.m_Receiv.m_ListenSocket.getLocalPort());
        Thread.sleep(300);
        assertTrue(server.m_Got.isEmpty());
    }
}
