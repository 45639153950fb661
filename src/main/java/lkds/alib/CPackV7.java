/*
 * Builds, parses and scrambles binary frames held in a 1024-byte buffer. Each frame is a 13-byte
 * header (class, ident, reply, four-byte origin and destination identities, retransmit count,
 * type), then a payload, a little-endian CRC-16 and, after ChanCod, one more check byte.
 * Constructors and the Set* methods call Pack to write the header, then place the payload and set
 * m_Len. ChanCod appends the CRC and writes a two-pass scrambled copy into a caller's array.
 * ChanDecod reverses both passes into m_Buf, after which UnPack refills the fields from the header
 * and TestCRC checks the CRC.
 */
package lkds.alib;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;

public class CPackV7{


    public class classPack {
        public static final int cpNone = 0;
        public static final int cpLink = 3;
        public static final int cpData = 4;
        public static final int cpVoice = 7;
    }

    /**
     * Type codes overlap: 1 is tpG723, tpAnnLink and tpMsgCLB, and 3 is tpDirect and tpAnswLink. A
     * type is therefore read together with its class, and UnPack only interprets it under cpData.
     */
    public class typPack {
        public static final int tpNone = 0;
        public static final int tpG723 = 1;
        public static final int tpRALCWI = 2;
        public static final int tpDirect = 3;
        public static final int tpAnnLink = 1;
        public static final int tpConfLink = 0;
        public static final int tpAskLink = 2;
        public static final int tpAnswLink = 3;
        public static final int tpClosLink = 4;

        public static final int tpG723Slave = 5;
        public static final int tpVideo = 4;
        public static final int tpICMP = 5;
        public static final int tpAuthen = 9;
        public static final int tpMsgCLB = 1;
        public static final int tpMsgLB = 2;

        public static final int tpSDRIN = 8;
    }

    public class typDirAsk {
        public static final int tdQuery = 1;
        public static final int tdAnswer = 0;
    }

    /**
     * Ask codes also share values; taStatusRIN and taNVRAM are both 1. SetAsk and UnPack keep the
     * ask code in the low 7 bits of byte 13, beside the direction flag in bit 7, so codes must
     * stay within 0..127.
     */
    public class typAsk {
        public static final int taNone = -1;
        public static final int taDescrRIN = 0;
        public static final int taNVRAM = 1;
        public static final int taRestart = 2;
        public static final int taIAP = 3;
        public static final int taStatusEth = 4;
        public static final int taStatusDirect = 5;
        public static final int taStatusRoute = 6;
        public static final int taStatusTxRx = 7;
        public static final int taStatusNTP = 8;
        public static final int taStatusWIFI = 9;
        public static final int taServiceOTK =10;

        public static final int taStatusVoice =0x40;
        public static final int taOnVoice = 65;
        public static final int taOffVoice= 66;

        public static final int taParFrame = 126;
        public static final int taFrameVideo = 127;

        public static final int taStatusRIN = 1;
        public static final int taWho = 0;

        public static final int taSetVideo = 3;
        public static final int taTestVideo= 0;
        public static final int taSubVideo = 1;
        public static final int taUnSubVideo= 2;
    }

    /**
     * ChanCod and ChanDecod index Keys with & 0x0F, so a key array needs at least this many bytes.
     */
    public static final int lenKeySys=16;
    public static final byte[] DefaultKey={1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};

    public static final byte[] ForKeySYS={-44,67,-38,-58,78,-109,67,-22,-83,-93,-27,94,-6,-40,16,110};

    /**
     * UnPack requires LenCRC() to reach this value, which means m_Len must cover at least the 13
     * header bytes.
     */
    public final static int minLen = 15;
    public final static int mxLen=1024;
    /**
     * Gives each ChanCod call a fresh seed; nextInt(255) yields 0..254.
     */
    static final Random s_Random = new Random();

    /**
     * A 256-entry byte table. The 8-bit CalcCrc uses it as a lookup, and the second scrambling
     * pass uses it as a mask source indexed by key bytes.
     */
    static final byte[] Step3 = {0, 67, -122, -59, 79, 12, -55, -118, -98, -35, 24, 91, -47, -110, 87, 20, 127, 60, -7,
            -70, 48, 115, -74, -11, -31, -94, 103, 36, -82, -19, 40, 107, -2, -67, 120, 59, -79, -14, 55, 116, 96, 35,
            -26, -91, 47, 108, -87, -22, -127, -62, 7, 68, -50, -115, 72, 11, 31, 92, -103, -38, 80, 19, -42, -107, -65,
            -4, 57, 122, -16, -77, 118, 53, 33, 98, -89, -28, 110, 45, -24, -85, -64, -125, 70, 5, -113, -52, 9, 74, 94,
            29, -40, -101, 17, 82, -105, -44, 65, 2, -57, -124, 14, 77, -120, -53, -33, -100, 89, 26, -112, -45, 22, 85,
            62, 125, -72, -5, 113, 50, -9, -76, -96, -29, 38, 101, -17, -84, 105, 42, 61, 126, -69, -8, 114, 49, -12,
            -73, -93, -32, 37, 102, -20, -81, 106, 41, 66, 1, -60, -121, 13, 78, -117, -56, -36, -97, 90, 25, -109, -48,
            21, 86, -61, -128, 69, 6, -116, -49, 10, 73, 93, 30, -37, -104, 18, 81, -108, -41, -68, -1, 58, 121, -13,
            -80, 117, 54, 34, 97, -92, -25, 109, 46, -21, -88, -126, -63, 4, 71, -51, -114, 75, 8, 28, 95, -102, -39,
            83, 16, -43, -106, -3, -66, 123, 56, -78, -15, 52, 119, 99, 32, -27, -90, 44, 111, -86, -23, 124, 63, -6,
            -71, 51, 112, -75, -10, -30, -95, 100, 39, -83, -18, 43, 104, 3, 64, -123, -58, 76, 15, -54, -119, -99, -34,
            27, 88, -46, -111, 84, 23};

    /**
     * Holds the frame: header at 0..12, payload from 13, then the CRC bytes. Body() hands out this
     * array itself, not a copy.
     */
    private byte[] m_Buf = new byte[mxLen];
    /**
     * Counts the header and payload but not the CRC. LenCRC adds the 2 CRC bytes, and LenFul adds
     * the ChanCod check byte on top of that.
     */
    private int m_Len;

    /**
     * These mirror header bytes. Pack writes them into m_Buf and UnPack reads them back, so
     * changing a field alone leaves m_Buf stale until Pack runs.
     */
    public int m_ClassPack;
    public int m_TypPack;
    public int m_TypAsk;
    public int m_Direct;
    int m_Ident;
    int m_Reply;
    public CIdentV7 m_Orig;
    CIdentV7 m_Dest;
    int m_Retrans;
    CMes.typMes m_TypMes;
    int m_NumDev;
    CMes.askFromMain m_Ask;
    boolean m_bIsValid;
    boolean m_bIsSubscrib;
    Date m_InsTime;

    public CPackV7() {
        super();
        m_Len=0;
        m_Orig=new CIdentV7(); m_Dest = new CIdentV7();
        m_TypMes=new CMes.typMes(); m_Ask=new CMes.askFromMain();
        m_InsTime=new Date(0); // 01.01.1970 00:00:00
        Clear();
    }

    /**
     * Treats arrByte as a plain frame. It copies at most mxLen bytes and parses them with UnPack,
     * with no descrambling and no CRC check.
     */
    public CPackV7(int len, byte[] arrByte) {
        super();
        m_Len=0;
        m_Orig=new CIdentV7(); m_Dest = new CIdentV7();
        m_TypMes=new CMes.typMes(); m_Ask=new CMes.askFromMain();
        m_InsTime=new Date(0); // 01.01.1970 00:00:00
        Clear();
        this.m_Len = (len < mxLen)? len: mxLen;

        for (int i = 0; i < this.m_Len; i++){
            m_Buf[i] = arrByte[i];
        }
        UnPack();
    }

    /**
     * Produces a header-only data frame with m_Len 13.
     */
    public CPackV7(CIdentV7 orig, CIdentV7 dest) {
        super();
        m_Len=0;
        m_Orig=new CIdentV7(); m_Dest = new CIdentV7();
        m_TypMes=new CMes.typMes(); m_Ask=new CMes.askFromMain();
        m_InsTime=new Date(0); // 01.01.1970 00:00:00
        Clear();
        m_ClassPack=classPack.cpData;
        m_Orig.Copy(orig); m_Dest.Copy(dest);
        Pack();
    }

    public CPackV7(CMes mes) {
        super();
        m_Len=0;
        m_Orig=new CIdentV7(); m_Dest = new CIdentV7();
        m_TypMes=new CMes.typMes(); m_Ask=new CMes.askFromMain();
        m_InsTime=new Date(0); // 01.01.1970 00:00:00
        Clear();
        SetMes(mes);
    }

    /**
     * Copy transfers every field except m_InsTime, which keeps the epoch value set here.
     */
    public CPackV7(CPackV7 pack) {
        super();
        m_Len=0;
        m_Orig=new CIdentV7(); m_Dest = new CIdentV7();
        m_TypMes=new CMes.typMes(); m_Ask=new CMes.askFromMain();
        m_InsTime=new Date(0); // 01.01.1970 00:00:00
        Copy(pack);
    }

    /**
     * Parses the header only when at least 13 bytes are present; otherwise the frame is marked
     * invalid. Byte 13 is decoded only for the direct, video and MsgCLB data types. Other classes
     * and types stay valid with no further decoding.
     */
    void UnPack(){
        if (LenCRC() >= minLen){
            m_ClassPack = m_Buf[0];
            m_Ident = m_Buf[1];
            m_Reply = m_Buf[2];
            this.m_Orig.SetValue(Arrays.copyOfRange(m_Buf,3, 7));
            this.m_Dest.SetValue(Arrays.copyOfRange(m_Buf,7, 11));
            m_Retrans = m_Buf[11];
            // Bit 7 of the type byte is dropped, so 0x83 reads as tpDirect.
            m_TypPack = m_Buf[12] & 0x7F;

            m_bIsValid = true;
            switch (m_ClassPack){
                case classPack.cpLink:
                break;
                case classPack.cpData:{
                    switch(m_TypPack){
                        case typPack.tpDirect,
                            typPack.tpVideo:
                        {
                            // Splits byte 13 the same way SetAsk builds it: 0x87 gives ask 7 and
                            // m_Direct 1.
                            m_TypAsk = m_Buf[13] & 0x7F;
                            m_Direct = ((m_Buf[13] & 0x80) != 0)? 1 : 0;
                        }
                        break;
                        case typPack.tpMsgCLB:
                        {
                            // A MsgCLB frame needs at least 18 bytes; a shorter one clears
                            // m_bIsValid and leaves the message fields at their cleared values.
                            if (m_Len >= 18) {
                                m_TypMes.m_Value = m_Buf[13];

                                CMes.UMSlot slot = new CMes.UMSlot(0, 0);
                                CMes.GetAdr(m_Buf, 13, slot);
                                m_NumDev = slot.m_UM;
                                m_Ask.m_Value = slot.m_Slot;

                                if ((m_TypMes.m_Value == CMes.typMes.tmSostUnitD) || (m_TypMes.m_Value == CMes.typMes.tmGetSostD)) {
                                    // For the two state message types, bit 7 of the device number
                                    // is moved into bit 4 (0x10) of m_Ask.
                                    if ((m_NumDev & 0x80) != 0) {
                                        m_NumDev &= 0x7F; m_Ask.m_Value |= 0x10;
                                    }
                                }
                            } else {
                                m_bIsValid = false;
                            }
                            }
                    }
                }
                break;
            }
        } else {
            m_bIsValid = false;
        }
    }

    /**
     * Writes the 13 header bytes and resets m_Len to 13. Any payload must therefore be written
     * after this call, followed by a fresh m_Len. Both identities must yield at least 4 bytes.
     */
    void Pack(){
        m_Buf[0]= (byte) m_ClassPack;
        m_Buf[1]= (byte) m_Ident;
        m_Buf[2]= (byte) m_Reply;

        byte[] wrb=m_Orig.GetValue();
        for (int i = 0; i < 4; i++){
            m_Buf[i + 3] = wrb[i] ;
        }
        wrb=m_Dest.GetValue();
        for (int i = 0; i < 4; i++){
            m_Buf[i + 7] = wrb[i] ;
        }

        m_Buf[11] = (byte) m_Retrans;
        m_Buf[12] = (byte) m_TypPack;
        m_Len=13;
    }

    /**
     * Resets every field and zeroes the whole buffer. m_Direct defaults to tdQuery and m_bIsValid
     * starts true.
     */
    void Clear(){
        m_Len=0;
        Arrays.fill(m_Buf, (byte) 0);

        m_ClassPack = classPack.cpNone; m_TypPack=typPack.tpNone;
        m_TypAsk = typAsk.taNone; m_Direct=typDirAsk.tdQuery;
        m_Ident = 0; m_Reply = 0; m_Retrans = 0;
        m_Orig.Clear(); m_Dest.Clear();

        m_TypMes.m_Value=-1; m_Ask.m_Value=-1;
        m_NumDev=0; m_bIsValid = true; m_bIsSubscrib = false; m_InsTime=new Date(0);
    }

    /**
     * Updates both identities in the fields and in bytes 3..10 without touching m_Len or the
     * payload.
     */
    void SetID(CIdentV7 orig, CIdentV7 dest){
        m_Orig.Copy(orig); m_Dest.Copy(dest);
        byte[] wrb=m_Orig.GetValue();
        for (int i = 0; i < 4; i++){
            m_Buf[i + 3] = wrb[i];
        }
        wrb=m_Dest.GetValue();
        for (int i = 0; i < 4; i++){
            m_Buf[i + 7] = wrb[i] ;
        }
    }

    /**
     * Writes through to byte 1 so an already built frame needs no repacking.
     */
    void SetIdent(int ident){
        m_Ident = ident;
        m_Buf[1] = (byte) ident;
    }

    void DelIdent(){
        SetIdent(0);
    }

    /**
     * Byte 13 holds the body length plus one, and the body starts at 14. A 5-byte body gives byte
     * 13 = 6 and m_Len = 19.
     */
    boolean SetMes(CMes mes){
        m_ClassPack = classPack.cpData; m_TypPack=typPack.tpMsgCLB;
        Pack();
        m_Buf[13] = (byte) (mes.Len() + 1);
        for (int i = 0; i < mes.Len(); i++){
            m_Buf[i + 14] = mes.Body()[i];
        }
        m_Len = mes.Len() + 14;
        return true;
    }

    /**
     * Clears mes first, so on failure mes is empty and the result is false. It accepts only a
     * length byte where len + 15 equals LenCRC(). For the 5-byte example, 6 + 15 = 21 = 19 + 2, so
     * 5 bytes are copied from offset 14.
     */
    public boolean GetMes(CMes mes){
        mes.Clear();
        boolean rez=false;
        if (LenCRC() > 15){
            int len=m_Buf[13];
            if(len+15==LenCRC()){
                mes.SetDann(len-1, m_Buf,14);
                rez=true;
            }
        }

        return rez;
    }

    /**
     * Puts the payload directly after the header at 13. The guard accepts len up to 1009.
     */
    public boolean SetVoice(int typSp, byte[] body, int len){
        if (len + 14 < mxLen){
            m_ClassPack = classPack.cpVoice;
            m_TypPack = typSp;
            Pack();
            for (int i = 0; i < len; i++){
                m_Buf[i + 13] = body[i];
            }
            m_Len = len + 13;
            return true;
        }
        return false;
    }

    public boolean SetLink(int iTyp, byte[] body, int len){
        if (len + 14 < mxLen){
            m_ClassPack = classPack.cpLink;
            m_TypPack = iTyp;
            Pack();
            for (int i = 0; i < len; i++) {
                m_Buf[i + 13] = body[i];
            }
            m_Len = len + 13;
            return true;
        }
        return false;
    }

    /**
     * Byte 13 holds the ask code with 0x80 set for a nonzero direct; ask 7 with direct 1 gives
     * 0x87. The payload follows at 14, and len may be up to 1008.
     */
    public boolean SetAsk(int iTyp, int itipAsk, int direct, byte[] res , int len){
        if(len + 15 < mxLen){
            m_ClassPack = classPack.cpData;
            m_TypPack = iTyp;
            m_TypAsk = itipAsk;
            m_Direct = direct;
            Pack();
            m_Buf[13] = (byte) (m_TypAsk | ((m_Direct == 0)? 0 : 0x80));
            for (int i = 0; i < len; i++){
                m_Buf[i + 14] = res[i];
            }
            m_Len = len + 14;
            return true;
        }
        return false;
    }

    /**
     * Appends the CRC-16 low byte then high byte just past m_Len without changing m_Len, so
     * LenCRC() then covers them.
     */
    void CalcCrc(){
        short c16=CalcCrc16(m_Buf, m_Len);
        m_Buf[m_Len] = (byte) (c16 &0xFF);
        m_Buf[m_Len + 1] = (byte) ((c16>>8)&0xFF);
    }

    /**
     * Writes the frame plus CRC into dest through two chained XOR passes and returns the number of
     * bytes written. For m_Len 19 and maxLen of 22 or more, it writes 21 bytes plus 1 check byte
     * and returns 22. The check byte and second pass are added only when maxLen leaves room for
     * it.
     */
    public int ChanCod(byte[]dest, int maxLen, byte[] Keys){
        byte nID=(byte) (s_Random.nextInt(255) &0xFF);
        CalcCrc();
        byte iNB=nID;
        // rotate the seed left by two bits
        for (int i = 0; i < 2; i++){
            boolean bt = (iNB & 0x80) != 0;
            iNB = (byte) (iNB << 1);
            if(bt){
                iNB=(byte) (iNB | 1);
            }
        }

        // The seed rotated left twice picks the first key; 0xC1 becomes 0x83, then 0x07, so pk is
        // 7.
        int pk=iNB & 0x0F;
        int my=(LenCRC() < maxLen)? LenCRC(): maxLen;
        int iDest = 0;
        byte bBeg=nID;
        byte bBuf,bStep;

        // Each output byte is key ^ (previous chained value ^ plain byte), with the chain starting
        // at the seed. The low nibble of each output byte plus one selects the next key.
        while(iDest < my ){
            bBuf=(byte) (Keys[pk] &0xFF);
            dest[iDest] = (byte) (bBeg ^ m_Buf[iDest]);
            bBeg=dest[iDest];
            dest[iDest] = (byte) (bBuf ^ dest[iDest]);
            iDest++;
            pk=(dest[iDest - 1] + 1) & 0x0F;
        }

        int pk3=4;
        if (maxLen >= (LenCRC() + 1)){
            bBeg = 1;
            // The check byte is the 8-bit CalcCrc of the first-pass output XORed with the seed,
            // which lets ChanDecod recover the seed.
            dest[iDest] = (byte) (CalcCrc(dest, iDest) ^ nID);
            iDest = iDest + 1;

            int iBek=iDest-1;
            // The second pass runs from the last byte back to the first, chaining from 1 and
            // XORing Step3 masks chosen by key bytes 4, 5, and so on, wrapping at 16.
            while(iBek>=0){
                bStep = Step3[ Keys[pk3] &0xFF ];
                dest[iBek] = (byte) (bBeg   ^ dest[iBek]);
                bBeg=dest[iBek];
                dest[iBek] = (byte) (bStep  ^ dest[iBek]);
                pk3 = (pk3 + 1) & 0x0F;
                iBek--;
            }
        }
        return iDest; // 'результат в dest
    }

    /**
     * Expects the full ChanCod output with iFul equal to its return value; for 22 bytes, m_Len
     * ends at 19. It returns the CRC-16 check result, while UnPack sets the parsed fields and
     * validity independently.
     */
    public boolean ChanDecod(byte[]src, int iFul, byte[] Keys){
        Clear();
        int fi=(iFul>mxLen)?mxLen:iFul;
        int im=-1;
        while( im<fi-1){
            im++; m_Buf[im] = src[im];
        }
        // Here m_Len is the index of the last byte, the check byte, so both loops below reach it.
        m_Len = fi - 1;

        byte bBeg = 1;
        byte bStep, bIn;
        int pk3;
        pk3 = 4;
        int iBek=m_Len;
        // Undoes the second pass in the same backward order and with the same key sequence as
        // ChanCod.
        while(iBek>=0){
            bStep = Step3[Keys[pk3] & 0xFF];
            m_Buf[iBek] = (byte) (bStep ^ m_Buf[iBek]);
            bIn=m_Buf[iBek];
            m_Buf[iBek] = (byte) (bBeg  ^ m_Buf[iBek]);
            bBeg=bIn;
            pk3 = (pk3 + 1) & 0x0F;
            iBek--;
        }

        // Recomputes the 8-bit check over the first-pass bytes; XORing it with the stored check
        // byte recovers the seed.
        byte nID=CalcCrc(m_Buf, m_Len);
        bBeg = (byte) (m_Buf[m_Len] ^ nID);

        int iBuf=bBeg;
        // rotate the seed left by two bits
        for (int i = 0; i < 2; i++){
            boolean bt = (iBuf & 0x80) != 0;
            iBuf = iBuf << 1;
            if(bt){
                iBuf=iBuf | 1;
            }
        }

        int pk=iBuf & 0x0F;

        iBek=0;
        while(iBek < m_Len){
            iBuf = (byte) (Keys[pk]&0xFF);
            // The next key index comes from the still-scrambled byte, as in ChanCod, so it is
            // taken before decoding.
            pk=(m_Buf[iBek] + 1) & 0x0F;
            m_Buf[iBek] = (byte) (iBuf ^ m_Buf[iBek]);
            iBuf=m_Buf[iBek];
            m_Buf[iBek] = (byte) (bBeg  ^ m_Buf[iBek]);
            bBeg=(byte) iBuf;
            iBek++;
        }
        // Drops the two CRC bytes from m_Len so they sit just past it for TestCRC.
        m_Len-=2; // Убрали правую CRC

        UnPack();

        return TestCRC();
    }

    /**
     * Sets the reply only while it is still 0; a frame that already has a reply keeps it and
     * returns false.
     */
    boolean AddRepl(byte nID){
        if(m_Reply==0){
            m_Reply = nID;
            m_Buf[2] = nID;
            return true;
        }
        return false;
    }

    /**
     * A table-driven 8-bit check starting from 0, where each byte replaces crc with Step3[crc ^
     * byte]. Empty input gives 0.
     */
    static byte CalcCrc(byte[] mm, int used){
        byte crc=0;
        for (int iBuf = 0; iBuf < used; iBuf++){
            crc = Step3[(crc ^ mm[iBuf]) & 0xFF];
        }
        return crc;
    }

    /**
     * An MSB-first CRC-16 with polynomial 0x1021 and initial value 0. Sign-extended bytes only set
     * bits above 15, which the final mask drops.
     */
    static short CalcCrc16(byte[] msg, int nDataLen){
        int crc=0;
        for (int im = 0; im < nDataLen; im++){
            crc = (crc ^ (msg[im] << 8));
            for (int ik = 0; ik < 8; ik++){
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc<<=1;
                }
            }
        }
        return (short) (crc &0xFFFF);
    }

    boolean IsInIdent(){
        return ((m_ClassPack == classPack.cpData) && (m_TypPack != typPack.tpNone ));
    }

    /**
     * Compares the CRC-16 over the first m_Len bytes with the two bytes stored after them, in
     * low-then-high order.
     */
    boolean TestCRC(){
       short crc=CalcCrc16(m_Buf, m_Len);
        if((((byte)(crc&0xFF)) == m_Buf[m_Len]) && ((byte) ((crc>>8)&0xFF)) == m_Buf[m_Len+1])
        {
            return true;
        } return false;
    }

    /**
     * True for a direct-type query asking to turn voice on or off, or for a MsgCLB frame whose
     * message parses with type tmSetSost.
     */
    boolean IsOnOffGGS(){
        if (m_ClassPack == classPack.cpData){
            switch (m_TypPack){
            case typPack.tpDirect:{
                    if (m_TypAsk == typAsk.taOffVoice || m_TypAsk == typAsk.taOnVoice){
                        return (m_Direct == typDirAsk.tdQuery)? true:false;
                    }
                }
                break;
            case typPack.tpMsgCLB:{
                    CMes mes=new CMes();
                    if (GetMes(mes)){
                        return (mes.m_iTypMes.m_Value == CMes.typMes.tmSetSost)? true:false;
                    }
                }
            }
        }
        return false;
    }

    int Len(){
        return m_Len;
    }

    int LenCRC(){
        return m_Len + 2;
    }

    /**
     * Adds the trailing check byte that ChanCod appends.
     */
    int LenFul(){
        return LenCRC() + 1;
    }

    boolean IsValid(){
        return m_bIsValid;
    }

    /**
     * True when the frame has no payload beyond the 13-byte header.
     */
    boolean IsNoMes(){
        return (LenCRC() <= 15);
    }

    /**
     * Copies from offset 13 up to, but not including, index m_Len + 4, so the result covers the
     * payload and the bytes after it. copyOfRange pads with zeros past the buffer end.
     */
    public byte[] Data(){
        return Arrays.copyOfRange(m_Buf,13, LenFul()+1);
    }

    /**
     * Returns only the payload, LenData() bytes.
     */
    public byte[] dataOnly(){
        return Arrays.copyOfRange(m_Buf,13, Len());
    }

    public int LenData(){
        return m_Len - 13;
    }

    byte[] Body(){
        return m_Buf;
    }

    public void Copy(CPackV7 pack){
        for (int i = 0; i < m_Buf.length; i++)
            m_Buf[i]=pack.m_Buf[i];

        m_Len=pack.m_Len;

        m_ClassPack = pack.m_ClassPack;
        m_TypPack = pack.m_TypPack;
        m_TypAsk = pack.m_TypAsk;
        m_Direct = pack.m_Direct;
        m_Ident = pack.m_Ident;
        m_Reply = pack.m_Reply;
        m_Orig.Copy(pack.m_Orig);
        m_Dest.Copy(pack.m_Dest);
        m_Retrans = pack.m_Retrans;

        m_TypMes.m_Value= pack.m_TypMes.m_Value;
        m_Ask.m_Value= pack.m_Ask.m_Value;
        m_NumDev = pack.m_NumDev;

        m_bIsValid = pack.m_bIsValid;
        m_bIsSubscrib = pack.m_bIsSubscrib;
    }

    /**
     * Prints LenCRC() bytes, CRC included, as two-digit hex separated by spaces. A negative byte
     * prints as its unsigned form, so -1 prints as FF.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(LenCRC() * 3 - 1);

        if (m_Len > 0) {
            sb.append(String.format("%02X", m_Buf[0]));
        }
        for (int i = 1; i < LenCRC(); i++) {
            sb.append(String.format(" %02X", m_Buf[i]));
        }
        return sb.toString();
    }

}
