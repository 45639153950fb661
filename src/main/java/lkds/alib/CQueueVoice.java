/*
 * Queues voice packets for a reader thread. A fair lock guards the deque, and an event tells the
 * reader that packets are waiting. Put adds a packet built from the one given and sets the event;
 * Read waits for it, takes one packet and resets the event once the queue is empty.
 */
package lkds.alib;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class CQueueVoice extends ArrayDeque<CPackVoice>
{
	final ReentrantLock m_hLock = new ReentrantLock(true);
	final EventWin32 m_hExist = new EventWin32();

	public CQueueVoice()
	{
		Clear();
	}
	
	public void Put(CPackVoice pack)
	{
		m_hLock.lock();
		add(new CPackVoice(pack));
		m_hExist.Set();
		m_hLock.unlock();
	}
	
	public CPackVoice Read()
	{
		// If nothing arrives within a day, the wait ends and poll returns null.
		m_hExist.Wait(1, TimeUnit.DAYS);
		m_hLock.lock();
		CPackVoice pack = poll();
		if(size() == 0)
			m_hExist.Reset();
		else
			m_hExist.Set();
		m_hLock.unlock();
		return pack;
	}
	
	public void Clear()
	{
		m_hLock.lock();
		clear();
		m_hExist.Reset();
		m_hLock.unlock();
	}
}
