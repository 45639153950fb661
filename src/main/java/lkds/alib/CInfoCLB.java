package lkds.alib;

public class CInfoCLB {
	
	private int m_Len=0;
	
	private final int mxLen=2;

	private byte[] m_bSost=new byte[mxLen];

	public static final int b5ExistMove=0;// есть поступление
	public static final int b5NoInform=10;// нет информации
	public static final int b5NoLink=11;// нет связи

	public CInfoCLB() {
		Clear();
	}

	public void Clear() {
		m_Len=0;
		m_bSost[0]=0;
		m_bSost[1]=0;
	}

	public int Len() {
		return m_Len;
	}

	/**
	 * Bits are packed six per byte, so nBit 10 is byte 1 mask 0x10 and nBit 11 is byte 1 mask
	 * 0x20. Bytes at or beyond Len read as false.
	 */
	public boolean tstBit(int nBit) {
		if(nBit<0)return false;
		int n1,n2;
		n1=nBit/(8-2);
		byte b1=1;
		n2=nBit%(8-2);
		b1=(byte)(b1<<n2);
		if(n1<m_Len) return (b1&m_bSost[n1])!=0;
		return false;
	}

	public void Copy(CInfoCLB m) {
		this.Clear();
		SetData(m.m_bSost,0,m.Len());
	}

	/**
	 * Writes into either stored byte but leaves Len unchanged, so tstBit sees the bit only once
	 * Len covers that byte.
	 */
	public void setBit(int nBit) {
		if(nBit<0)return; // условие не предусмотрено
		int n1,n2;
		n1=nBit/(8-2);
		n2=nBit%(8-2);
		if(n1<mxLen){
			byte b1=1;
			b1=(byte)(b1<<n2);
			m_bSost[n1]|=b1;
		}
	}

	public void clrBit(int nBit) {
		if(nBit<0)return; // условие не предусмотрено
		int n1,n2;
		n1=nBit/(8-2);
		n2=nBit%(8-2);
		if(n1<mxLen){
			byte b1=1;
			b1=(byte)(b1<<n2);
			m_bSost[n1]&=~b1;
		}
	}

	/**
	 * Copies at most two bytes starting at Src[beg]. Len becomes min(lenS, 2), or 0 when lenS <=
	 * 0.
	 */
	public void SetData(byte[] Src, int beg, int lenS) {
		m_Len=0;
		if(lenS>0){
			m_bSost[m_Len++]=Src[0+beg];
		}
		if(lenS>1){
			m_bSost[m_Len++]=Src[1+beg];
		}
	}

	/** 
	 *
	 * @param Dst - куда помещается сведения
	 * @param len - длина размещения
	 * @return - сколько байт помещено
	 */
	public int GetData(byte[] Dst, int len) {
		// Copies the stored bytes whatever Len is and returns min(len, 2).
		int i=0;
		if(len>0){
			Dst[0]=m_bSost[0];
			i++;
		}
		if(len>1){
			Dst[1]=m_bSost[1];
			i++;
		}
		return i;
	}

	// задать информацию о ПОДВИЖКЕ
	public void SetMove() {
		// Sets bit b5ExistMove with Len 2, which clears both error bits.
		byte[]b2={1,0};
		SetData(b2,0,b2.length);
	}


	public boolean testNet() {
		// есть информация что нет связи ??
		return !tstBit(b5NoInform) && !tstBit(b5NoLink);
	}

	/**
	 * сравнение текущей (новой) это CInfoCLB с src
	 * @param src - прошлая (в другом месте)
	 * @return - true - в текущей появились признаки ошибки
	 */
	public boolean NewError(CInfoCLB src) {
		// есть информация что нет связи ??
		return (tstBit(b5NoInform) && !src.tstBit(b5NoInform)) || (tstBit(b5NoLink) && !src.tstBit(b5NoLink));
	}


	/**
	 * b5ExistMove and all other bits do not affect equality.
	 */
	public boolean EQ(CInfoCLB m) {
		// стоят один равно другой ??
		// сравнивается только те ошибки что контролируются и на связь и на наличие информации
		return tstBit(b5NoInform)==m.tstBit(b5NoInform) && tstBit(b5NoLink)==m.tstBit(b5NoLink);
	}

	public String BinStr() {
		// Prints six bits per byte, highest first, then a space, so 0x21 gives "100001 ".
		StringBuilder s1=new StringBuilder(m_Len*7);
		for(int i=0;i<m_Len;i++){
			s1.append((m_bSost[i]&0x20)!=0?'1':'0');
			s1.append((m_bSost[i]&0x10)!=0?'1':'0');
			s1.append((m_bSost[i]&8)!=0?'1':'0');
			s1.append((m_bSost[i]&4)!=0?'1':'0');
			s1.append((m_bSost[i]&2)!=0?'1':'0');
			s1.append((m_bSost[i]&1)!=0?'1':'0');
			s1.append(' ');
		}
		return s1.toString();
	}

	@Override
	public String toString() {
		StringBuilder s1= new StringBuilder(m_Len*3);
		for(int i=0;i<m_Len;i++) s1.append(String.format(" %02X", m_bSost[i]));
		return s1.toString();
	}
	


}
