/*
 * Holds up to lenWind packets that await acknowledgement from one peer and resends them on a
 * timer. Put sends through the owning CSendRmt and stores packets that carry a window identifier;
 * at a full window m_hFree is reset so the next Put blocks. MngReply removes acknowledged entries
 * and sets m_hFree again, while run ticks every interval ms, resends entries whose timer ran out
 * and drops those that reached maxRetry. The Vector itself is the shared state, guarded by m_hLock
 * in all three methods.
 */
package lkds.alib;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

// Окно повторной посылки пакетов, ожидающих подтверждения
public class CRemoteWind extends Vector<CPackRemoteWind>  implements Runnable
{
    /**
     * Milliseconds between resends of one packet.
     */
    static final int    nextSend = 2000;           // Timer next send
    /**
     * Timer tick in milliseconds; each tick subtracts this from every pending timer.
     */
    static final int    interval = 100;
    /**
     * Send count at which an entry is dropped: 1 from Put plus 4 resends 2000 ms apart, so the
     * last resend comes about 8 s after the first send.
     */
    static final int    maxRetry = 5;
    /**
     * Entry count at which Put starts to block.
     */
    public static final int    lenWind = 7;

    private static final long serialVersionUID = 4496296156048401835L;
    final ReentrantLock m_hLock = new ReentrantLock();  // Критическая секция
    final EventWin32   m_hFree = new EventWin32();           // Событие освобождения окна
    Thread m_hTimerThread;
    CSendRmt    m_pSend;
    boolean m_IsStart;
    public CRemoteWind(CSendRmt pSend)
    {
        super();
        m_pSend = pSend;
        m_IsStart = false;
    }
    //--------------------------------------------------------------------
    public void Start()
    {
        if (!m_IsStart)
        {
            m_IsStart = true;
            try
            {
                clear();
                // The window starts empty and signalled free before the timer thread begins.
                m_hFree.Set();
                m_hTimerThread = new Thread(this);
                m_hTimerThread.start();
            }
            catch (Exception e)
            {
                m_IsStart = false;
                m_pSend.BadPut(e.getMessage());
            }
        }
    }
    //--------------------------------------------------------------------
    public void Stop()
    {
        if (m_IsStart)
        {
            m_IsStart = false;
            // The interrupt wakes the sleeping timer thread, which exits because m_IsStart is
            // already false.
            m_pSend.WaitEndThread(m_hTimerThread, "Not ending CWindV7::TimerProc");
        }
    }

    //--------------------------------------------------------------------
    public void MngReply(int lenPack, byte[] pPack)
    {
        if (lenPack > 0)
        {
            m_hLock.lock();
            for (int i = 0;; i++)
            {
                if (i >= size())
                    break;
                for (int k = 0; k < lenPack; k++)
                {
                    // Example: window [3,4,5] and ack [5] removes 5 and zeroes the timers of 3 and
                    // 4, so the next tick resends both.
                    if (elementAt(i).m_Pack.m_Ident == pPack[k])
                    {
                        m_pSend.m_CountNoReply = 0;
                        // Переводим в режим быстрых повторов посылку,
                        // а значит и все более старые
                        for (int j = 0; j < i; j++)       // Пробегаем по окну
                            elementAt(j).m_TimerNextSend = 0;
                        removeElementAt(i);
                        // Stays on the same index, which now holds the next entry.
                        i--;
                        break;
                    }
                }
            } // for
            // Any freed slot releases a Put waiting on m_hFree.
            if (size() < lenWind)
                m_hFree.Set();
            m_hLock.unlock();
        }
    }


    //------------------------------------------------------------------------------
    public boolean Put(CPackRmt pPack)
    {
        // Ждём пока не освободится место
        m_hFree.Wait(1, TimeUnit.DAYS);
        // Reached after waiting for free space, at most one day, before the lock is taken.
        m_hLock.lock();
        boolean bRet;
        if (pPack.IsInIdent())
        {    // Если назначено окно
            // Identifier assigned just before sending; the entry is stored only if the send
            // succeeded.
            pPack.SetIdent(m_pSend.NextIdent());
            if (bRet = m_pSend.SendSocket(pPack))
            {
                CPackRemoteWind packWind = new CPackRemoteWind(pPack,this);
                packWind.m_CountRetry = 1;
                packWind.m_TimerNextSend = nextSend;
                add(packWind);
            }
        }
        else    // Короткие пакеты с первым идентификатором
        {
            // Packets without a window identifier are sent once and never tracked or resent.
            pPack.DelIdent();   // Это короткий пакет
            bRet = m_pSend.SendSocket(pPack);
        }
        // At the seventh entry the event is reset, so the next Put waits until MngReply or run
        // frees a slot.
        if (size() == lenWind)
            m_hFree.Reset();
        m_hLock.unlock();
        return(bRet);
    }
 //--------------------------------------------------------------------
    @Override
    public void run()
    {
        while (m_IsStart)
        {
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                break;
            }
            if (!m_IsStart)
                break;
            m_hLock.lock();
            for (int i = 0;;)
            {
                if (i >= size())
                    break;
                if (elementAt(i).m_CountRetry < maxRetry)
                {
                    // Counts down 100 per tick, so an entry from Put is resent after 20 ticks.
                    elementAt(i).m_TimerNextSend -= interval;
                    if (elementAt(i).m_TimerNextSend <= 0)
                    {
                        m_pSend.SendSocket(elementAt(i).m_Pack);
                        elementAt(i).m_CountRetry++;
                        elementAt(i).m_TimerNextSend = nextSend;
                    }
                    i++;
                }
                else
                {
                    // Dropping an unacknowledged windowed packet counts as one missed reply for
                    // the peer.
                    if (elementAt(i).m_Pack.IsInIdent())
                        m_pSend.m_CountNoReply++;
                    // i isn't advanced, because removal shifts the next entry into this index.
                    removeElementAt(i);
                }
            }
            if (size() < lenWind)
                m_hFree.Set();
            m_hLock.unlock();
        }
    }
}
