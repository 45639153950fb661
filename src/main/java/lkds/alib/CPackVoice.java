/*
 * Holds one voice packet in a fixed 126-byte buffer: 97 sound bytes, then a trailer with
 * addresses, hop count, GUID, type and an optional error byte. Accessors read and write single
 * trailer bytes as unsigned values. SetAnswer swaps addresses to turn a request into a reply, and
 * SetError marks the packet as an error.
 */
package lkds.alib;

import java.util.UUID;

public class CPackVoice {
	
	static final int mxLen = 126;
	private static final int lenSuffix = 27;
	private static final int voiceLen = 97;
	public int m_SubNet = -1;
    private int m_Len=0;
    /**
     * GetVoice and Body return this array itself, so writes through them change the packet; only
     * Copy replaces it.
     */
    private byte m_Buf[] = new byte[mxLen];	// mx Length  of Array
	public class codError {
		public static final int ceNone = -1;
		public static final int ceBUSY = 0;
		public static final int ceBadFormat = 1;
	};
	/**
	 * Each answer code is its request code with bit 0x80 set, e.g. tpLoopRequest 0x01 pairs with
	 * tpLoopAnswer 0x81.
	 */
	public class typPack {
		public static final int tpMaster = 0x00;	// typ of Pack
		public static final int tpLoopRequest = 0x01;
		public static final int tpTraceRequest = 0x02;
		public static final int tpSlave = 0x80;
		public static final int tpLoopAnswer = 0x81;
		public static final int tpTraceAnswer = 0x82;
		public static final int tpError = 0xFE;
	};
	public CPackVoice(int len, byte buf[])
	{
		m_SubNet = -1;
		m_Len=0;
		java.util.Arrays.fill(m_Buf, (byte)0);
		// An oversized length leaves an empty zero-filled packet with length 0 instead of copying.
		if(len<=mxLen)
		{
			m_Len=len;
			System.arraycopy(buf, 0, m_Buf, 0, m_Len);
		}
	}
	public CPackVoice(CPackVoice src)
	{
		Copy(src);
	};
	public CPackVoice(){ Clear(); };// By default
	void Clear()
	{
		m_SubNet = -1;
		// A cleared packet is 124 bytes (97 + 27) with byte 97 set to 27; index 124, the error
		// slot, lies outside that length.
		m_Len = (voiceLen + lenSuffix);
		java.util.Arrays.fill(m_Buf, (byte)0);
		m_Buf[voiceLen] = (byte)lenSuffix; 
	};
	void Copy(CPackVoice src){
		m_Len=0; 
		java.util.Arrays.fill(m_Buf, (byte)0);
		if(src.m_Len <= mxLen){
			m_Len = src.m_Len;
			// copyOf gives this packet its own array; for an oversized src the length stays 0 and
			// the subnet is not copied.
			m_Buf=java.util.Arrays.copyOf(src.m_Buf, mxLen);
			m_SubNet = src.m_SubNet;
		} 
	};
    /**
     * Masking restores 0..255, so a stored 0xFE compares equal to tpError.
     */
    public int GetTyp() { return (m_Buf[123] & 0XFF); };
    public void SetTyp(int typ) {m_Buf[123] = (byte)typ;};
    public byte[] GetVoice(){ return (m_Buf); };
    public void SetVoice(byte voice[]) { for(int i = 0; i < voiceLen; ++i) m_Buf[i] = voice[i]; };
    public int GetDirect(){ return (m_Buf[96] & 0XFF); };
    public void SetDirect(int direct){ m_Buf[96] = (byte)direct; };
    
    public int GetOrigUM() { return (m_Buf[98] & 0XFF); };
    public void SetOrigUM(int num) { m_Buf[98] = (byte)num; };
    public int GetOrigSlot() { return (m_Buf[99] & 0XFF); };
    public void SetOrigSlot(int num) { m_Buf[99] = (byte)num; };
    public int GetOrigDev() { return (m_Buf[100] & 0XFF); };
    public void SetOrigDev(int num) { m_Buf[100] = (byte)num; };
    public int GetOrigPoint() { return (m_Buf[101] & 0XFF); };
    public void SetOrigPoint(int num) { m_Buf[101] = (byte)num; };
    public int GetDestUM() { return (m_Buf[102]  & 0XFF); };
    public void SetDestUM(int num) { m_Buf[102] = (byte)num; };
    public int GetDestSlot() { return (m_Buf[103] & 0XFF); };
    public void SetDestSlot(int num) { m_Buf[103] = (byte)num; };
    public int GetDestDev() { return (m_Buf[104] & 0XFF); };
    public void SetDestDev(int num) { m_Buf[104] = (byte)num; };
    public int GetDestPoint() { return (m_Buf[105] & 0XFF); };
    public void SetDestPoint(int num) { m_Buf[105] = (byte)num; };
    int GetHop() { return (m_Buf[106] & 0XFF); };
    void SetHop(int hop) { m_Buf[106] = (byte)hop; };
    boolean IncHop()
    {
        // The hop count stops at 15: from 14 it becomes 15 and returns true, and at 15 it returns
        // false.
        if(m_Buf[ 106 ] < 15)
        {
            m_Buf[ 106 ]++;
            return true;
        }
        return false;
    }
	public UUID GetGUID()
	{
		// Bytes 107-110 hold the high 32 bits low byte first, and 111-112 and 113-114 hold the
		// next two 16-bit parts low byte first; bytes 115-122 hold the low 64 bits high byte
		// first. SetGUID must keep the same layout.
		long msb = 0, lsb = 0;
	// Collect  most significant bits;
	msb |= ((long)m_Buf[107] & 255) << 32;
	msb |= ((long)m_Buf[108] & 255) << 40;
	msb |= ((long)m_Buf[109] & 255) << 48;
	msb |= ((long)m_Buf[110] & 255) << 56;
	msb |= ((long)m_Buf[111] & 255) << 16;
	msb |= ((long)m_Buf[112] & 255) << 24;
	msb |= ((long)m_Buf[113] & 255);
	msb |= ((long)m_Buf[114] & 255) << 8;
	
	// Collect  least significant bits;
	lsb |= ((long)m_Buf[115] & 255) << 56;
	lsb |= ((long)m_Buf[116] & 255) << 48;
	lsb |= ((long)m_Buf[117] & 255) << 40;
	lsb |= ((long)m_Buf[118] & 255) << 32;
	lsb |= ((long)m_Buf[119] & 255) << 24;
	lsb |= ((long)m_Buf[120] & 255) << 16;
	lsb |= ((long)m_Buf[121] & 255) << 8;
	lsb |= ((long)m_Buf[122] & 255);
		
		return  new java.util.UUID(msb, lsb);
	}
	public void SetGUID(UUID guid){
		final long lsb = guid.getLeastSignificantBits();
		final long msb = guid.getMostSignificantBits();
		
		// Example: msb 0x0011223344556677 gives bytes 107-114 as 33 22 11 00 55 44 77 66.
		m_Buf[107] = (byte)((msb >> 32) & 255);
		m_Buf[108] = (byte)((msb >> 40) & 255);
		m_Buf[109] = (byte)((msb >> 48) & 255);
		m_Buf[110] = (byte)((msb >> 56) & 255);
		m_Buf[111] = (byte)((msb >> 16) & 255);
		m_Buf[112] = (byte)((msb >> 24) & 255);
		m_Buf[113] = (byte)((msb) & 255);
		m_Buf[114] = (byte)((msb >> 8) & 255);

		m_Buf[115] = (byte)((lsb >> 56) & 255);
		m_Buf[116] = (byte)((lsb >> 48) & 255);
		m_Buf[117] = (byte)((lsb >> 40) & 255);
		m_Buf[118] = (byte)((lsb >> 32) & 255);
		m_Buf[119] = (byte)((lsb >> 24) & 255);
		m_Buf[120] = (byte)((lsb >> 16) & 255);
		m_Buf[121] = (byte)((lsb >> 8) & 255);
		m_Buf[122] = (byte)((lsb) & 255);	
	};
	
    public int GetError()
    {
        // Only an error packet longer than 124 bytes has a code at index 124.
        if(GetTyp() == typPack.tpError)
            if((m_Len > (voiceLen+lenSuffix)))	// error code follows the suffix
                return (m_Buf[voiceLen+lenSuffix] & 0XFF);
        return codError.ceNone;
    };
    public void SetError(int code)
    {
        SetTyp(typPack.tpError);
        // A 124-byte packet grows to 125 to append the code; otherwise index 124 is overwritten
        // and the length is kept.
        if(m_Len == (voiceLen+lenSuffix))
        	m_Buf[m_Len++]=(byte)code;
        else
            m_Buf[voiceLen+lenSuffix] = (byte)code;
    };
    int Len(){ return m_Len; };
    void SetAnswer(CPackVoice pack)
    {
        // Reply addresses are taken crosswise from pack, and the GUID is copied; type, hop and
        // voice stay unchanged.
        m_SubNet = pack.m_SubNet;
        SetOrigUM(pack.GetDestUM());                 // swap  addres
        SetOrigSlot(pack.GetDestSlot());
        SetOrigDev(pack.GetDestDev());
        SetOrigPoint(pack.GetDestPoint());
        SetDestUM(pack.GetOrigUM());                 // swap  addres
        SetDestSlot(pack.GetOrigSlot());
        SetDestDev(pack.GetOrigDev());
        SetDestPoint(pack.GetOrigPoint());
        SetGUID(pack.GetGUID());           // copy guid
    };
    void SetAnswer()
    {
        // The origin is saved first because the next steps overwrite it.
        int d=0, u=0, s=0, p=0;
        // swap addres
        u = GetOrigUM(); s = GetOrigSlot(); d = GetOrigDev(); p = GetOrigPoint();
        SetOrigUM(GetDestUM());SetOrigSlot(GetDestSlot());
        SetOrigDev(GetDestDev());SetOrigPoint(GetDestPoint());
        SetDestUM(u);SetDestSlot(s);SetDestDev(d);SetDestPoint(p);
    };
	byte[] Body(){ return m_Buf; };	// get  buff to write
	int LenVoice(){ return voiceLen; };

};
