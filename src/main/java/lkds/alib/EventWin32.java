/*
 * Builds a signal on a semaphore that starts with no permits: Set adds a permit only when none is
 * available, Reset drains all permits, and a successful Wait consumes the permit, so each Set lets
 * one waiter through.
 */
package lkds.alib;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class EventWin32
{
  private final Semaphore m_Semafor = new Semaphore(0);

  public void Set()
  {
    while (m_Semafor.availablePermits() == 0)
      m_Semafor.release();
  }

  public void Reset()
  {
    try
    {
      while (m_Semafor.availablePermits() > 0)
        m_Semafor.acquire();
    }
    catch (InterruptedException e)
    {}
  }

  public boolean Wait(int nTime, TimeUnit unit)
  {
    try
    {
      return m_Semafor.tryAcquire(nTime, unit);
    }
    catch (InterruptedException e)
    {
      // An interrupt reports false, the same as a timeout.
      return false;
    }
  }
}
