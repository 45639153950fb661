package lkds.alib;

/** Пачка сообщений */
public class CPackDisp {
	
	public static final int minLen = 6;      // минимальная длина пачки сообщений (с 2-мя байтами CRC)
	public static final int mxLen = 512;     // максимальная длина пачки сообщений
	/**
	 * Encrypted output is padded to whole 8-byte blocks. A maximal 514-byte packet with CRC rounds
	 * up to 520 bytes, which is lMaxBlocks (65) blocks, and this buffer holds that.
	 */
	public static final int mxLenBuf = 524;  // длина буфера для массива All()

	int  m_CountReply;    // количество байтов ответа
	int  m_Ident;         // идентификатор (счетчик --> порядковый номер) (макс. 255(!))
	int  m_Len;           // длина пачки сообщений (без CRC)
	int  m_LenGet;        // позиция для распаковки сообщения
	private boolean m_bIsValid;   // пачка прошла проверку CRC и ее длины или не прошла
	// поля пакета
	public final int lBlocks = 8;    // 8 байтов - для blocks
	public final int lMaxBlocks = 65;// макс. количество блоков по 8 байтов
	public final int lReply = 15;    // 15 байтов - для ответов блоков (для указания длины)
	/**
	 * Header: bytes 0-1 hold the length, low byte first; byte 2 holds the ident; byte 3 holds the
	 * version in its high nibble and the reply byte count in its low nibble.
	 */
	public final int lHider = 4;     // 4 байта - заголовок пачки
	public final int lCRC = 2;       // 2 байтов - для CRC
	public final int lKey = 16;      // 16 байтов
	// версия протокола (текущий)
	public final int vers = 1;
	// Автоматически инициализируется: boolean, byte, char, short, int, float, double нулями, а объекты - null.
    byte[] m_bMes;
    boolean m_bIsVoice;

	/** Конструктор класса */
	CPackDisp()
	{
		m_bMes = new byte[mxLenBuf];
		Clear();
	}

    /** Конструктор класса
     * @param rMes
     */
    CPackDisp(CMesDisp rMes) {
		m_bMes = new byte[mxLenBuf];
		Clear();
		AddMes(rMes);
		m_bIsVoice = (rMes.TypMes() == CMesDisp.typMes.tmVoice);
	}

	/** Конструктор класса
     * @param rPack
     */
    CPackDisp(CPackDisp rPack) {
        m_bMes = new byte[mxLenBuf];
        Copy(rPack);
    }
	
	/** Распаковка пачки данных
     *  - читаем номер пакета и количество байтов ответа
     *  - проверяем CRC
     */
    private void UnPack()
    {
        // читаем длину в пачке (2 байта)
        int lenLow = m_bMes[0] & 0xFF;
        int lenHigh = m_bMes[1] & 0xFF;
        lenHigh = lenHigh << 8 & 0xff00;
        // Example: bytes 0x23, 0x01 give length 0x0123 = 291.
        m_Len = lenHigh | lenLow;

        // проверяем корректность длины пачки
        m_bIsValid = m_Len >= lHider && m_Len <= mxLen + lCRC;

        // читаем номер пакета и количество байтов ответа
        m_Ident = m_bMes[2] & 0xFF;
        // The low nibble gives the reply count; the version nibble is not checked.
        m_CountReply = m_bMes[3] & lReply;

        // проверяем CRC
        if (m_bIsValid) {
            // The length check has to pass first: TestCRC reads m_Len and m_Len+1, which stay
            // inside the 524-byte buffer only while m_Len is at most 514.
            m_bIsValid = TestCRC();
            if (m_bIsValid) {
                // читаем пакет
                BegGet();
                CMesDisp tmpMes = new CMesDisp();
                if (GetMes(tmpMes)) {
                    // The voice flag comes only from the first message.
                    m_bIsVoice = (tmpMes.TypMes() == CMesDisp.typMes.tmVoice);
                }
            }
        }
    }

	/** Очищаем данные */
	void Clear()
	{
		// очищаем буфер и устанавливаем заголовок
		for (int i = 0; i < m_bMes.length; i++)
			m_bMes[i] = 0;
		// Version 1 in the high nibble gives 0x10, with a reply count of 0.
		m_bMes[3] = vers << 4;
		m_Ident = 0;
		m_CountReply = 0;
		m_bIsValid = true;  // по умолчанию пачка сообщений всегда валидна
		m_bIsVoice = false;

		m_Len = lHider;
		BegGet();
	}

	/** Установим указатель на начало извлечения*/
	public void BegGet() {
		m_LenGet = lHider;
	}

	/** Извлекаем сообщение
     * @param rMes
     * @return
     */
    public boolean GetMes(CMesDisp rMes) {
        boolean bOk = false;
        rMes.Clear();

        // если ещё не всё прочитано
        if (!(m_LenGet > (m_Len - m_CountReply - 3))) {
            // извлекаем длину с 1-го байта
            int mesLen = m_bMes[m_LenGet] & 0xFF;
            int lenHigh = m_bMes[m_LenGet + 1] & 0xFF;
            mesLen = mesLen | (lenHigh << 8 & 0xff00);
            // проверяем корректность длины сообщения
            if(mesLen >= 3 && m_LenGet + mesLen <= m_Len) {
                // извлекаем данные сообщения
                byte[] mesData = new byte[mesLen - 2];
                // копируем по 1-му байту
                for (int i = 0; i < mesLen - 2; i++) {
                    mesData[i] = m_bMes[m_LenGet + 2 + i];
                }
                // добавляем полученные данные
                if (rMes.Add(mesData, mesLen - 2)) {  // вызовем без учета 2 байтов длины
                    bOk = rMes.IsValid();
                    if (bOk) {
                        // The read position moves only on success, so a failed read leaves it on
                        // the same message.
                        m_LenGet += mesLen;
                    }
                }
            }
        }
        return bOk;
    }

	/** Добавить сообщение в пакет
     * @param rMes
     * @return
     */
    boolean AddMes(CMesDisp rMes) {
        boolean bRet = false;

        int mesTyp = rMes.TypMes();
        // A type 56 message is accepted only into a packet with no messages. A packet holding only
        // a reply still counts as empty.
        if (mesTyp != CMesDisp.typMes.tmVoice || IsNoMes()) {
            // если пакет есть и он пуст или не голосовой
            int iTotal = rMes.LenData();
            int mesLen = iTotal + 2;
            int newLen = m_Len + mesLen;
            if (newLen <= mxLen) {
                // если влезет
                byte[] temp = new byte[16];
                // The reply is at most lReply (15) bytes, so a 16-byte buffer holds it.
                int replyCount = m_CountReply;
                // сохраним ответ во временном буфере
                for (int i = 0; i < m_CountReply; i++) {
                    temp[i] = m_bMes[m_Len - m_CountReply + i];
                }
                // The reply is taken off the end, the message is written where it was, and the
                // reply is appended again, so reply bytes always come after the messages.
                m_Len -= m_CountReply;  // сразу кода снизим длину
                m_CountReply = 0;

                // добавим сообщение в конец пакета
                m_bMes[m_Len] = (byte) (mesLen & 0xFF);
                m_bMes[m_Len + 1] = (byte) (mesLen >>> 8 & 0xFF);
                m_Len += 2;
                byte[] pData = rMes.Data();  // копируем по 1-му байту
                iTotal = rMes.LenData();
                for (int i = 0; i < iTotal; i++) {
                    m_bMes[m_Len + i] = pData[i];
                }
                m_Len += rMes.LenData();

                m_bIsVoice = (mesTyp == CMesDisp.typMes.tmVoice);  // если передаем голосовое сообщение, пометим пакет

                // восстановим ответ
                bRet = AddReply(temp, replyCount);
            }
        }
        return bRet;
    }

    /** Добавить в пакет идентификатор
     * @param nIdent
     */
    void SetIdent(int nIdent) {
		m_Ident = nIdent;
		// Only the low 8 bits are kept, so 256 is stored as 0. Byte 2 is covered by the CRC, which
		// is recomputed.
		m_bMes[2] = (byte) m_Ident;
		CalcCrc();
	}

    /** Удалить идентификатор пакета */
    void DelIdent() {
		SetIdent(0);
	}

    /** Добави в пакет ответ
     * @param bReply
     * @param nCount
     * @return
     */
    boolean AddReply(byte[] bReply, int nCount) {
        boolean bRet = false;
        if (m_Len + nCount <= mxLen && m_CountReply + nCount <= lReply) {
            // если влезет
            for (int i = 0; i < nCount; i++) {
                m_bMes[m_Len + i] = bReply[i];
            }
            m_Len += nCount;
            m_CountReply += nCount;
            // сохраним в 4-ом байте ответ (0bXXXXYYYY, где YYYY - количество байтов ответа (максимум 15 байтов)
            m_bMes[3] = 0;
            // запишем версию
            m_bMes[3] |= (vers << 4);
            // запишем количества байтов ответа
            m_bMes[3] |= (m_CountReply & lReply);
            CalcCrc();
            bRet = true;
        }
        return bRet;
    }

    /** Получить байты ответов
     * @param pCount
     * @return
     */
    byte[] GetReply(int[] pCount) {
		pCount[0] = m_CountReply;
		byte[] temp = new byte[m_CountReply];
		for (int i = 0; i < m_CountReply; i++) {
			temp[i] = m_bMes[m_Len - m_CountReply + i];
		}
		return temp;
	}

    /** Расчет CRC */
    private void CalcCrc() {
		byte[] crcLow = new byte[1];
		byte[] crcHigh = new byte[1];
		
	    // запишем длину в 2-х байтах
		m_bMes[0] = (byte)(m_Len & 0xFF);
		// The length bytes are written before the CRC is computed because bytes 0-1 are covered by
		// it. The CRC goes right after the last byte and is not counted in m_Len.
		m_bMes[1] = (byte)(m_Len >>> 8 & 0xFF);
		
		CalcCrc(crcLow, crcHigh);
		
		// запишем CRC
		m_bMes[m_Len] = crcLow[0];
		m_bMes[m_Len + 1] = crcHigh[0];
	}

    /**
     * @param crcLow
     * @param crcHigh
     */
    private void CalcCrc(byte[] crcLow, byte[] crcHigh) {
		int n;
		int crc = 0;
		
	    // расчет CRC
	    for (int i = 0; i < m_Len; i++) {
	    	// This is a 16-bit CRC with polynomial 4129 (0x1021), start value 0, most significant
	    	// bit first, over bytes 0..m_Len-1. Extra high bits from byte sign extension and
	    	// shifting never move down, and only the low 16 bits are stored.
	    	crc = crc ^ (m_bMes[i] << 8);
	        for (int j = 0; j < 8; j++) {
	            if ((crc & 32768) != 0)
	                n = crc << 1 ^ 4129;
	            else
	            	n = crc << 1;
	            crc = n;
	        }
	    }
	    
		// запишем CRC
	    crcLow[0] = (byte)(crc & 0xFF);
	    // The CRC is stored low byte first.
	    crcHigh[0] = (byte)(crc >>> 8 & 0xFF);
	}

	/** Проверка CRC
     * @return
     */
    private boolean TestCRC() {
        boolean bRet = false;
        if (m_bIsValid) {
            byte[] crcLow = new byte[1];
            byte[] crcHigh = new byte[1];

            CalcCrc(crcLow, crcHigh);
            bRet = (crcLow[0] == m_bMes[m_Len]) && (crcHigh[0] == m_bMes[m_Len + 1]);
        }

        return bRet;
    }

    /** Шифрация
     * @param nOut
     * @param lOut
     * @param rIdea
     * @return
     */
    int Encoding(byte[] nOut, int lOut, CIdea rIdea) {
        // добавляем CRC в конец пакета
        CalcCrc();
        // нет ключа
        if (rIdea == null) {
            int lenCrc;
            // копируем пачку сообщения до CRC включительно
            lenCrc = LenCRC();
            if (lenCrc < lOut) {
                lOut = lenCrc;
            }

            for (int i = 0; i < lOut; i++) {
                nOut[i] = m_bMes[i];
            }
            return lOut;
        } else {
            // кодируем себя
            int lenCrc = LenCRC();
            // Example: LenCRC 13 gives rest 5, so 3 random bytes are written after the CRC and 2
            // blocks (16 bytes) are encrypted.
            int blocks = lenCrc / 8;
            int rest = lenCrc % 8;
            if (0 < rest) {
                // дополняем до целого блока случайными байтами
                blocks++;
                int pos = LenCRC();
                int pad = 8 - rest;
                while (pad > 0) {
                    m_bMes[pos] = (byte) CIdeaKey.rand();
                    pos++;
                    pad--;
                }
            }
            if (blocks > lMaxBlocks) {
                return(0);
            }
            CIdea.Encrypt(m_bMes, nOut, blocks);
            // добавляем случайные данные
            int extra = CIdeaKey.rand() & 3;
            int total = blocks*8 + extra;
            for (int i = blocks*8; i < total; i++) {
                nOut[i] = (byte) CIdeaKey.rand();
            }
            return total;
        }
    }

    /** Расшифровка
     * @param nInp
     * @param lInp
     * @param rIdea
     */
    void Decoding(byte[] nInp, int lInp, CIdea rIdea) {
        // есть ключ
        if (rIdea != null) {
            // делаем по 8 байтов
            int cnt = lInp / 8;
            if (cnt > lMaxBlocks) {
                m_bIsValid = false;  // пачка сообщений не валидна
            } else {
                CIdea.Decrypt(nInp, m_bMes, cnt);
                UnPack();
            }
        } else {
            // нет ключа
            Clear();// на всяк. случай
            // пытаемся распаковать пачку сообщений
            if (lInp < lHider || lInp > mxLen + lCRC) {
                // These are the same length bounds that UnPack applies.
                m_bIsValid = false;  // пачка сообщений не валидна
            } else {
                // копируем данные пачки сообщений
                for (int i = 0; i < lInp; i++) {
                    m_bMes[i] = nInp[i];
                }
                UnPack();
            }
        }
    }

	/* Функции чтение значений полей */
	
    /** К-во байтов пачки (без CRC) */
    int Len() { return m_Len; }

    /** К-во байтов пачки (c CRC) */
    int LenCRC() { return m_Len + lCRC; }

    /** Пуст ли пакет или есть только ответ */
    boolean IsNoMes() { return ((m_Len - m_CountReply) <= lHider); }

    /** Существует ли ответ */
    boolean IsExistReply() { return m_CountReply > 0; }
	
    /** Есть ли идентификатор */
    boolean IsInIdent() { return !IsNoMes() && !m_bIsVoice; } // для голосовых сообщений не нужно 2 раза передавать одно

    /** Существует ли сообщение закрытие канала */
    boolean IsExistClose() {
		boolean bRet = false;
		// читаем пакет
		BegGet();
		// This resets the read position, so any GetMes traversal in progress starts over.
		CMesDisp rMes = new CMesDisp();
		while (GetMes(rMes)) {
			if (rMes.TypMes() == CMesDisp.typMes.tmCloseLink) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
    /** Пачка с голосовым сообщением ? */
    boolean IsVoice() { return m_bIsVoice; }
	
	/** Пачка сообщений валидна или нет */
    boolean IsValid() { return m_bIsValid; }

    /** Получить всю пачку сообщений */
    byte[] All() { return m_bMes; }
	
	/** Копирование данных*/
	void Copy(CPackDisp rPack)
	{
		// The read position is reset, not taken from rPack. The whole buffer is copied, including
		// bytes past the CRC.
		BegGet();
		for (int i = 0; i < m_bMes.length; i++)
			m_bMes[i] = rPack.m_bMes[i];
		m_Len = rPack.m_Len;
		m_Ident = rPack.m_Ident;
		m_CountReply = rPack.m_CountReply;
		m_bIsValid = rPack.m_bIsValid;
		m_bIsVoice = rPack.m_bIsVoice;
	}

    /** Строковое представление */
    @Override
    public String toString()
	{
        StringBuilder sbRet = new StringBuilder(m_Len * 3);
		
        // CRC bytes are not shown.
        for (int i = 0; i < m_Len; i++)
        	sbRet.append(String.format(" %02X", m_bMes[i]));
        
        return sbRet.toString();
	}
}
