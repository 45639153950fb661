/*
 * Wraps a copied packet with its window, retry count and next-send timer.
 */
package lkds.alib;

class CPackWindV7{

	boolean m_IsSendet;
	int m_CountRetry;
	int m_TimerNextSend;
	CWindV7 m_pWind;
	CPackV7 m_Pack;
	CPackWindV7(CPackV7 src, CWindV7 pWind){ 
		m_Pack = new CPackV7(src);
		m_CountRetry=0;
		m_TimerNextSend=0;
		m_pWind = pWind;
	}
}
