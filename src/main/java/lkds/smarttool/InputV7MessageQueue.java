/*
 * A FIFO of CPackV7 packets in which Put, Read and Clear each hold one ReentrantLock while they
 * work. Put enqueues a new CPackV7 built from the argument. Read pops the oldest packet and copies
 * it into the caller's pack, so callers keep their own objects, and it returns false without
 * touching pack when the queue is empty.
 */
package lkds.smarttool;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

import lkds.alib.CPackV7;

public class InputV7MessageQueue extends ArrayDeque<CPackV7> {

    final ReentrantLock m_Lock = new ReentrantLock();

    public InputV7MessageQueue() {
        super();
    }

    public void Put( CPackV7 pack) {
        m_Lock.lock();
        super.add( new CPackV7(pack));
        m_Lock.unlock();
    }

    /**
     * Returns true only when the queue was non-empty and its head was removed into pack.
     */
    public boolean Read( CPackV7 pack) {
        boolean bReturnValue = false;
        m_Lock.lock();
        if( !super.isEmpty()) {
            pack.Copy(super.pop());
            bReturnValue = true;
        }
        m_Lock.unlock();
        return bReturnValue;
    }

    public void Clear() {
        m_Lock.lock();
        super.clear();
        m_Lock.unlock();
    }
}
