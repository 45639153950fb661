package lkds.alib;

/** Пачка сообщений в окне */
public class CPackDispWind {
	/** Пакет для передачи */
	public CPackDisp m_Pack;
	/** Количество отправок пакета */
	public int m_CountRetry;
	/** Отправлен ли пакет */
	public boolean m_IsSendet;
	/** Таймер для След. отправки пакета */
	public int m_TimerNextSend;

	/** Родительское окно */
	CDispWind m_pWind;

	/** Конструктор класса
     * @param rPack
     * @param rWind
     */
    CPackDispWind(CPackDisp rPack, CDispWind rWind) {
		// This is a copy, so later changes to rPack do not affect the packet held in the window.
		m_Pack = new CPackDisp(rPack);
		m_CountRetry = 0;
		m_pWind = rWind;
		m_TimerNextSend = 0;
	}

}
