/*
 * Keeps a window of at most lenWind (7) sent packets that wait for an acknowledgement, stored in
 * the Vector itself. Put takes an ident from the sender, sends the packet and queues it. MngReply
 * removes each entry whose ident appears in a reply. The thread started by Start resends or drops
 * entries on a 100 ms tick. m_hLock guards the list in all three paths. m_hFree is set while the
 * window has room and reset when it fills, so Put waits while 7 packets are outstanding.
 */
package lkds.alib;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

//========================================================================================

public class CDispWind  extends Vector<CPackDispWind> implements Runnable
{
    private static final long serialVersionUID = 1308901069661279266L;
    CSendDisp m_pSend;

    public static final int lenWind = 7;
    static final int interval = 100;
    static final int maxRetry = 5;
    static final int nextSend = 2000;

    Thread m_hTimerThread;

    final ReentrantLock m_hLock = new ReentrantLock();

    final EventWin32 m_hFree = new EventWin32();

    boolean m_IsStart;

    public CDispWind(CSendDisp pSend)
    {
        m_pSend = pSend;
        m_IsStart = false;
    }

    public void Start()
    {
        if (!m_IsStart)
        {
            m_IsStart = true;
            try {
                m_hTimerThread = new Thread(this);
                m_hTimerThread.start();
            } catch (Exception ex) {
                m_IsStart = false;
                m_pSend.BadPut(ex.getMessage());
            }
        }
    }

    public void Stop()
    {
        if (m_IsStart) {
            m_IsStart = false;
            // Clearing the flag first lets run exit after its current sleep. The close-link packet
            // is sent directly and never enters the window.
            m_pSend.WaitEndThread(m_hTimerThread, "Not ending CDispWind::TimerProc");
        }
        removeAllElements();

        CMesDisp CloseLink = new CMesDisp();
        CloseLink.Create_CloseLink();
        CPackDisp Pack = new CPackDisp(CloseLink);
        m_pSend.SendSocket(Pack);
    };

    public void MngReply(int lenMes, byte[] pMesRes)
    {
        if (lenMes > 0) {
            m_hLock.lock();
            for (int i = 0; i < size(); i++) {
                for (int j = 0; j < lenMes; j++) {
                    // A matching ident clears the no-reply count and sets the timers of all older
                    // entries to 0, so the next tick resends them. The i-- keeps the index on the
                    // element that shifts into slot i.
                    if (elementAt(i).m_Pack.m_Ident == pMesRes[j]) {
                        m_pSend.m_CountNoReply = 0;
                        for (int k = 0; k < i; k++)
                            elementAt(k).m_TimerNextSend = 0;
                        removeElementAt(i--);
                        break;
                    }
                }
            }
            if (size() < lenWind) m_hFree.Set();
            m_hLock.unlock();
        }

    }
    public boolean Put(CPackDisp Pack)
    {
        boolean Res;
        // Blocks while the window is full. m_hFree is reset below when the seventh entry is added.
        m_hFree.Wait(1, TimeUnit.DAYS);
        m_hLock.lock();
        if (Pack.IsInIdent()) {
            Pack.SetIdent(m_pSend.NextIdent());
            Res = m_pSend.SendSocket(Pack);
            if (Res) {
                CPackDispWind PackWind = new CPackDispWind(Pack, this);
                // The first send counts as try 1. With nextSend at 2000 and interval at 100, an
                // unanswered packet is resent at about 2, 4, 6 and 8 s, which brings the count to
                // 5. It is dropped on the next tick.
                PackWind.m_CountRetry = 1;
                PackWind.m_TimerNextSend = nextSend;
                add(PackWind);
            }
        } else {
            // A packet without an ident is sent once and is not tracked, so it never holds a
            // window slot.
            Pack.DelIdent();
            Res = m_pSend.SendSocket(Pack);
        }
        if (size() == lenWind) {
            m_hFree.Reset();
        }
        m_hLock.unlock();
        return Res;
    }

    @Override
    public void run() {
        int i;
        while (m_IsStart) {
            try {
                Thread.sleep(interval);
            }
            catch (InterruptedException ex) {
                break;
            }
            if (!m_IsStart)
                break;

            m_hLock.lock();
            for (i = 0; i < size(); i++) {
                if (elementAt(i).m_CountRetry < maxRetry) {
                    elementAt(i).m_TimerNextSend -= interval;
                    if (elementAt(i).m_TimerNextSend <= 0) {
                        m_pSend.SendSocket(elementAt(i).m_Pack);
                        elementAt(i).m_CountRetry++;
                        elementAt(i).m_TimerNextSend = nextSend;
                    }
                } else {
                    if (elementAt(i).m_Pack.IsInIdent())
                        m_pSend.m_CountNoReply++;
                    removeElementAt(i--);
                }
            }
            if (size() < lenWind)
                m_hFree.Set();

            m_hLock.unlock();
        }
    }
}
