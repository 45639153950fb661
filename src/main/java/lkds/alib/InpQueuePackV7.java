/*
 * Lock-guarded first-in first-out queue of CPackV7 packets: Put stores a new packet built from the
 * argument, and Read removes and returns the oldest packet, or null when the queue is empty.
 */
package lkds.alib;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

public class InpQueuePackV7 extends ArrayDeque<CPackV7>
{
	  final ReentrantLock m_Lock = new ReentrantLock();
	  
	  //-----------------------------------------------------------
	  // Очистка очереди
	  //-----------------------------------------------------------
	  public void Clear()
	  {
	    m_Lock.lock();
	    clear();
	    m_Lock.unlock();
	  }

	  public boolean Put(final CPackV7 pPack)
	  {
	    m_Lock.lock();

	    add(new CPackV7(pPack));

	    m_Lock.unlock();

	    // Always returns true; the queue has no capacity limit.
	    return true;
	  }

	  //-----------------------------------------------------------
	  // Получение сообщения
	  //-----------------------------------------------------------
	  public CPackV7 Read()
	  {
	    CPackV7 pack = null;
	    m_Lock.lock();
	    if (!isEmpty())
	    {
	      pack = poll();
	    }
	    m_Lock.unlock();

	    return pack;
	  }
}
