/*
 * Holds a flag packet of up to 4 bytes, six bits per byte, with flag numbers shifted up by two bit
 * positions. Set or Copy loads the bytes; tstBit, setBit and clrBit address flags 0 to 10.
 */
package lkds.alib;

public class CSuppSrvB {
    static final int mxLen = 4;
    public static final int ssBegin     = 0;
    public static final int ssInOutMem  = 0;
    public static final int ssInBlkMem  = 1;
    public static final int ssRestart   = 2;
    public static final int ssTypLB     = 3;
    public static final int ssRealTime  = 4;
    public static final int ssGradOff   = 5;
    public static final int ssTestStat  = 6;
    public static final int ssTestMCS   = 7;
    public static final int ssTestGGS   = 8;
    /**
     * With ssEnd at 11, flags 0 to 10 are accepted; 9 has no name.
     */
    public static final int ssCntFloors = 10;
    public static final int ssEnd       = 11;
    //Свойства
    int m_Len;
    byte []m_bSost;
    public CSuppSrvB ()
    {
        m_Len = 0;
        m_bSost = new byte[mxLen];
        Clear();
    }
    void  Clear(){
        m_Len = 0;
        for (int I = 0; I < m_bSost.length; I++)  m_bSost[I] = 0;
    }
    public void Copy(CSuppSrvB P) {
        Clear();
        m_Len = P.m_Len;
        // The buffer is cleared first, so bytes past P.m_Len end up zero.
        System.arraycopy(P.m_bSost, 0, m_bSost, 0, P.m_Len);
    }
    byte[] Body() {return m_bSost;}
    /**
     * Returns the capacity of 4, not m_Len.
     */
    int Len(){return mxLen;}
    /**
     * Clears first, so an oversize packet leaves every byte zero and m_Len at 0, and the result is
     * false.
     */
    public boolean  Set(byte []bBuf, int Len){
        Clear();
        boolean res = false;
        if (Len <= mxLen) {
            m_Len = Len;
            System.arraycopy(bBuf, 0, m_bSost, 0, m_Len);
            res = true;
        }
        return res;
    }

    // Биты сдвинуты на 2 позиции, 6 бит на байт
    public boolean tstBit(int ibit) {
        int  add, mascbit;
        boolean res = false;
        if (ibit >= 0 && ibit < (ssEnd - ssBegin)) {

            // The shift by two puts flag 0 at byte 0, bit 2, and flag 10 at 12, which is byte 2,
            // bit 0; bits 0 and 1 of byte 0 are never reached.
            ibit+=2;
            add = ibit/6;
            mascbit = ibit % 6;
            res = (m_bSost[add] & (1 << mascbit)) != 0;
        }
        return res;
    }
    public void  setBit(int ibit) {
        int  add, mascbit;
        if (ibit >= 0 && ibit < (ssEnd - ssBegin)) {

            ibit+=2;
            add = ibit/6;
            mascbit = ibit % 6;
            m_bSost[add] |= (1 << mascbit);
        }
    }
    public void  clrBit(int ibit) {
        int  add, mascbit;
        if (ibit >= 0 && ibit < (ssEnd - ssBegin)) {
            ibit+=2;
            add = ibit/6;
            mascbit = ibit % 6;
            m_bSost[add] = (byte) (m_bSost[add] & ~(1 << mascbit));
        }
    }
}
