/*
 * Keeps a copy of a remote packet with its window, plus a retry count and send timer, both zeroed.
 */
package lkds.alib;

public class CPackRemoteWind
{
    public CPackRmt m_Pack;
    public int m_CountRetry;
    public int m_TimerNextSend;
    CRemoteWind m_pWind;
    public CPackRemoteWind(CPackRmt pak, CRemoteWind wind)
    {
        m_Pack = new CPackRmt(pak);
        m_CountRetry = 0;
        m_pWind = wind;
        m_TimerNextSend = 0;
    }
}
