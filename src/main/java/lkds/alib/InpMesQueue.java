/*
 * First-in first-out queue of CMes messages shared between threads. Put stores a new CMes built
 * from the argument, and Read copies the oldest message into the caller's object and removes it.
 * Every operation holds the same lock.
 */
package lkds.alib;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

//-----------------------------------------------------------
// InpMesQueue
//-----------------------------------------------------------
public class InpMesQueue extends ArrayDeque<CMes>
{
  private static final long serialVersionUID = 9077260276030140200L;

  final ReentrantLock m_Lock = new ReentrantLock();

  //-----------------------------------------------------------
  // Добавление к списку
  //-----------------------------------------------------------
  public void Put(final CMes pMes)
  {
    // Every access goes through m_Lock because the inherited ArrayDeque methods are not
    // synchronized.
    m_Lock.lock();
    add(new CMes(pMes));
    m_Lock.unlock();
  }

  //-----------------------------------------------------------
  // Получение сообщения
  //-----------------------------------------------------------
  public boolean Read(CMes pMes)
  {
    boolean ret = false;
    m_Lock.lock();
    // On an empty queue, pMes is left unchanged and false is returned.
    if (!isEmpty())
    {
      // pop takes from the head while add appends at the tail, which gives first-in first-out
      // order.
      pMes.Copy(pop());
      ret = true;
    }
    m_Lock.unlock();
    return ret;
  }

  //-----------------------------------------------------------
  // Очистка очереди
  //-----------------------------------------------------------
  public void Clear()
  {
    m_Lock.lock();
    clear();
    m_Lock.unlock();
  }

}
