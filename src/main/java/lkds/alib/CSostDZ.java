/*
 * Stores up to eight state bytes, reading the low six bits of the first four as 24 flags, and
 * reports whether newly copied state differs.
 */
package lkds.alib;

public class CSostDZ
{
	private byte[] m_bSost;
	private int m_Len;
	private final int mxLen = 8;
	
	CSostDZ()
	{
		m_bSost = new byte[mxLen];
		Clear();		
	}
	
	void Clear()
	{
		m_Len = 0;
		for(int i=0; i < mxLen; ++i) m_bSost[i] = 0;
	}
	
	// по 6 бит состояния в байте, всего 24 бита
	boolean tstBit(int i)
	{
		boolean rc = false;
		
		if(i < 0 || i >= 24)
			return false;
		if(((1 << (i % 6)) & m_bSost[i/6]) != 0)
			rc = true;
		return rc;
	}
	
	boolean ExistSost()
	{
		for(int i=0; i < 24; ++i)
			if(((1 << (i % 6)) & m_bSost[i/6]) != 0)
				return true;
		return false;
	}
	
	public boolean existsNul()
	{
		for(int i=0; i < 24; ++i)
			if(!tstBit(i))
				return true;
		return false;
	}
	
	boolean existsOne()
	{
		for(int i=0; i < 24; ++i)
			if(tstBit(i))
				return true;
		return false;
	}
	
	/**
	 * Returns true only when both the length and every byte match the previous state. A Len over 8
	 * leaves the state unchanged and returns false.
	 */
	public boolean CopyAndEQ(byte[] pSost, int Len)
	{
		boolean rc;
		
		if(Len <= mxLen)
		{
			rc = m_Len == Len;
			m_Len = Len;
			for(int i=0; i < m_Len; ++i)
			{
				if(m_bSost[i] != pSost[i])
					rc = false;
				m_bSost[i] = pSost[i];
			}
		}
		else
			rc = false;
		return rc;
	}
}
