/*
 * Lock-guarded FIFO of EventPult. Put appends a new EventPult built from the argument. Read copies
 * the oldest event into the caller's object and removes it, returning false when empty.
 */
package lkds.aspult;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

public class CInpEventQueue extends ArrayDeque<EventPult>
{
    private static final long serialVersionUID = 1L;
    final ReentrantLock m_Lock = new ReentrantLock();

    public void Put(EventPult pMes)
    {
        m_Lock.lock();

        add(new EventPult(pMes));

        m_Lock.unlock();
    }

    public boolean Read(EventPult pMes)
    {
        m_Lock.lock();

        boolean Res = false;

        if (!isEmpty())
        {
            pMes.Copy(pop());

            Res = true;
        }

        m_Lock.unlock();

        return Res;
    }

}
