/*
 * Holds one received status packet of up to 36 bytes, where each byte carries six data bits, and
 * answers questions about it. The packet length sets how much of it is meaningful: LvlAsk10 turns
 * the length into a level from -1 to 2, and the level-1 and level-2 getters return 0 or false when
 * the level is too low. CopyAndEQ loads a packet and reports whether it changed, and the chng
 * methods compare this packet with another one field by field. Bit n sits in byte n/6 at position
 * n%6.
 */
package lkds.alib;

public class CSostSens {
    /**
     * Buffer capacity; CopyAndEQ rejects longer packets, and Clear zeroes all 36 bytes whatever
     * m_Len is.
     */
    private final int mxLen = 36;
    /**
     * Bit numbers for tstBit; with six bits per byte, bSnRIN (13) is byte 2, bit 1. bSnBegin and
     * bSnBP share 0, and 21 has no name.
     */
    public static final int
            bSnBegin    = 0,
            bSnBP        = 0,
            bSnSTOP1     = 1,
            bSnSTOP2     = 2,
            bSnDK1       = 3,
            bSnDK2       = 4,
            bSnRKD       = 5,
            bSnROD       = 6,
            bSnRZD       = 7,
            bSnRD        = 8,
            bSnABL       = 9,
            bSnMP        = 10,
            bSnCall      = 11,
            bSnUKSL      = 12,
            bSnRIN       = 13,
            bSbOnLift    = 14,
            bSbAkMP      = 15,
            bUSER1       = 16,
            bUSER2       = 17,
            bUSER3       = 18,
            bUSER4       = 19,
            bOUT4        = 20,
            b220V        = 22,
            bOUT1        = 23,
            bSnSostDors  = 24,
            bSnMoveUp    = 25,
            bSnMoveDown  = 26,
            bSn15Kg      = 27,
            bSn90Pers    = 28,
            bSn110Pers   = 29,
            bSnCrash     = 30,
            bSnTuneStop  = 31,
            bSnDevUKSL   = 32;

    /**
     * sbKdkD1 to sbKdkD32 run from 8 to 39 in order, while sbKdkD33 to sbKdkD35 take 5 to 7.
     */
    public static final int
            sbKdkD1  = 8,
            sbKdkD2  = 9,
            sbKdkD3  = 10,
            sbKdkD4  = 11,
            sbKdkD5  = 12,
            sbKdkD6  = 13,
            sbKdkD7  = 14,
            sbKdkD8  = 15,
            sbKdkD9  = 16,
            sbKdkD10 = 17,
            sbKdkD11 = 18,
            sbKdkD12 = 19,
            sbKdkD13 = 20,
            sbKdkD14 = 21,
            sbKdkD15 = 22,
            sbKdkD16 = 23,
            sbKdkD17 = 24,
            sbKdkD18 = 25,
            sbKdkD19 = 26,
            sbKdkD20 = 27,
            sbKdkD21 = 28,
            sbKdkD22 = 29,
            sbKdkD23 = 30,
            sbKdkD24 = 31,
            sbKdkD25 = 32,
            sbKdkD26 = 33,
            sbKdkD27 = 34,
            sbKdkD28 = 35,
            sbKdkD29 = 36,
            sbKdkD30 = 37,
            sbKdkD31 = 38,
            sbKdkD32 = 39,
            sbKdkD33 = 5,
            sbKdkD34 = 6,
            sbKdkD35 = 7;
    /**
     * Mode codes 0 to 16; Mode() masks byte 7 with 0x0F, so it can only return 0 to 15.
     */
    public
    static final int mlNorma       = 0,
                     mlLoading     = 1,
                     mlFire        = 2,
                     mlRevision    = 3,
                     mlDrivMP      = 4,
                     mlMP1         = 5,
                     mlParam       = 6,
                     mlMP2         = 7,
                     mlCorrRun     = 8,
                     mlMornMode    = 9,
                     mlEvenMode    = 10,
                     mlGuide       = 11,
                     mlRemotOff    = 12,
                     mlDamage      = 13,
                     mlSeismic     = 14,
                     mlHospital    = 15,
                     mlEnd         = 16;

    /**
     * Only the first m_Len bytes come from the last copy, but tstBit reads by bit number without
     * looking at m_Len.
     */
    private byte[] m_bSost;
    /**
     * Valid byte count, 0 after Clear; LvlAsk10 depends only on this.
     */
    private int m_Len;
    CSostSens() {
        m_bSost = new byte[mxLen];
        Clear();
    }
    void Clear() {
        m_Len = 0;
        for (int I = 0; I < mxLen; I++) m_bSost[I] = 0;
    }
    byte[] Body() {return m_bSost;}
    int Len(){return m_Len;}
    /**
     * Returns true only when both the length and every copied byte match what was stored before.
     * The check and the copy share one loop, so each byte is compared before it is overwritten,
     * and the loop keeps copying after a mismatch. Bytes past Len keep their old values. If Len is
     * over 36, nothing is copied and the result is false.
     */
    public boolean CopyAndEQ(byte[] bSt, int Len) {
        if (Len <= mxLen) {
            boolean pr = m_Len == Len;
            m_Len = Len;
            for (int I = 0; I < m_Len; I++) {
                if (m_bSost[I] != bSt[I]) pr = false;
                m_bSost[I] = bSt[I];
            }
            return pr;
        } else {
            return false;
        }
    }

    public boolean CopyAndEQ(CSostSens P) {
        return CopyAndEQ(P.Body(), P.Len());
    }
    boolean isEQ(CSostSens P) {
        if (m_Len != P.Len()) return false;
        for (int I = 0; I < m_Len; I++) {
            if (m_bSost[I] != P.Body()[I]) return false;
        }
        return true;
    }
    /**
     * m_Len 0 to 3 gives -1, 4 to 11 gives 0, 12 to 19 gives 1, and 20 or more gives 2; for
     * example, 16 bytes gives level 1.
     */
    public int  LvlAsk10() { //Уровень чтения и управления
        int lvl = -1; //Контроллер не подкючен
        if (m_Len < 4) lvl = -1; //Состояние КПА (без обмена)
        else  if (m_Len < 12) lvl = 0; //Все бинарные от кабины и шахты - 20 входов + 16 сигналов управления
        else  if (m_Len < 20) lvl = 1; //+ уровень + режим + тип устройства + инф байт
        else  lvl = 2; //Запрос-команда
        return lvl;
    }
    // 6 бит на байт, 20 байт
    public boolean tstBit(int ibit) {
        // Bits 0 to 119 cover bytes 0 to 19; bit 119 is byte 19, bit 5. Positions 6 and 7 of a
        // byte are never reached.
        if ((ibit >= 0) && (ibit < 120)) {
            int add = ibit/6;
            int mascbit = ibit % 6;
            return (m_bSost[add] & (1 << mascbit)) != 0;
        }
        return false;
    }

    /**
     * Same mapping as tstBit. Out-of-range numbers are ignored, and m_Len does not change.
     */
    void setBit(int ibit) {
        if ((ibit >= 0) && (ibit < 120)) {
            int add = ibit/6;
            int mascbit = ibit % 6;
            m_bSost[add] |= (1 << mascbit);
        }
    }
    void clrBit(int ibit) {
        if ((ibit >= 0) && (ibit < 120)) {
            int add = ibit/6;
            int mascbit = ibit % 6;
            // The cast is needed because & yields an int, unlike the compound |= in setBit.
            m_bSost[add] = (byte)(m_bSost[add] & ~(1 << mascbit));
        }
    }

    /**
     * True if any of the first 24 bits (bytes 0 to 3) is clear; existsOne below is true if any of
     * them is set.
     */
    boolean existsNul(){for (int ibit = 0; ibit < 6*4; ibit++ ) if (tstBit(ibit) == false) return true; return false;}
    boolean existsOne(){for (int ibit = 0; ibit < 6*4; ibit++ ) if (tstBit(ibit) != false) return true; return false;}

    /**
     * If this packet is at level -1, the bit counts as changed whenever psost is at level 0 or
     * above. Otherwise psost must be at level 0 or above and the bit must differ. When psost drops
     * to -1, the result is false.
     */
    boolean chngBitLvl0(int Numb, CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 0) prev = psost.LvlAsk10() >= 0; else prev = (psost.LvlAsk10() >= 0) && (tstBit(Numb) != psost.tstBit(Numb));
        return prev;
    }

    /**
     * After masking, the value is 0 to 63; anything above 0x20 becomes 0, so 33 gives 0 and 32
     * stays 32. Below level 1 the result is 0.
     */
    public int CurLvl(){int I;
        if (LvlAsk10() > 0) {I = this.m_bSost[6] & 0x3F; if ((I < 0) || (I > 0x20)) I = 0;} else I = 0;
        return I;}
    public int  Mode(){return LvlAsk10() > 0?this.m_bSost[7] & 0x0F:0;} /* 7 */
    public int  TypDev(){return LvlAsk10() > 0?this.m_bSost[8] & 0x3F:0;} /* 8*/
    public int  TypExt(){return LvlAsk10() > 0?this.m_bSost[9] & 0x3F:0;} /* 9*/
    /**
     * Bits 4 and 5 of byte 10 become the low two bits, and six bits of byte 11 are shifted up by
     * two, giving 0 to 255; byte10 0x20 and byte11 0x05 give 2 | 20 = 22.
     */
    public int  CodDmamge(){int I = 0; if (LvlAsk10() > 0) {I = (m_bSost[10] & 0x30) >> 4; I = I | ((m_bSost[11] & 0x3f) << 2);}
        return I;} /* 10,11*/

    /**
     * Same rule as chngBitLvl0 with threshold 1; the chng methods that follow use the same pattern
     * with their own getters.
     */
    boolean chngBitLvl1(int Numb, CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (tstBit(Numb) != psost.tstBit(Numb));
        return prev;
    }
    boolean chngCurLvl(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (CurLvl() != psost.CurLvl());
        return prev;
    }
    boolean chngMode(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (Mode() != psost.Mode());
        return prev;
    }
    boolean chngTypDev(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (TypDev() != psost.TypDev());
        return prev;
    }
    boolean chngTypExt(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (TypExt() != psost.TypExt());
        return prev;
    }
    boolean chngCodDmamge(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 1) prev = psost.LvlAsk10() >= 1; else prev = (psost.LvlAsk10() >= 1) && (CodDmamge() != psost.CodDmamge());
        return prev;
    }

    /**
     * Bit numbers start at 1: ibit 1 is byte 12, bit 0, and ibit 24 is byte 15, bit 5. An ibit of
     * 0, one above 24, or any level below 2 gives false.
     */
    boolean TestAsk(int ibit) {
        int begByte = 12;
        int maxbit = 24;
        boolean res = false;
        int lvl = LvlAsk10();
        int add, mascbit;

        if (lvl > 1) {
            ibit--;
            if (ibit >= 0 && ibit < maxbit) {
                add = ibit/6 + begByte;
                mascbit = ibit % 6;
                res = (m_bSost[add] & (1 << mascbit)) != 0;
            }
        }

        return res;

    }
    /**
     * Same one-based scheme as TestAsk, over bytes 16 to 19.
     */
    boolean TestCmd(int ibit) {
        int begByte = 16;
        int maxbit = 24;
        boolean res = false;
        int lvl = LvlAsk10();
        int add, mascbit;

        if (lvl > 1) {
            ibit--;
            if (ibit >= 0 && ibit < maxbit) {
                add = ibit/6 + begByte;
                mascbit = ibit % 6;
                res = (m_bSost[add] & (1 << mascbit)) != 0;
            }
        }

        return res;
    }
    /**
     * Packs six bits from each of bytes 12 to 15 into a 24-bit value, with byte 12 lowest; bytes
     * 1,2,0,0 give 1 + (2<<6) = 129. Below level 2 the result is 0.
     */
    int ValAsk() {
        int begByte = 12;
        int val = 0;
        int lvl = LvlAsk10();
        if (lvl > 1) {
            val = val | (m_bSost[begByte] & 0x3f);
            val = val | ((m_bSost[begByte + 1] & 0x3f) << 6);
            val = val | ((m_bSost[begByte + 2] & 0x3f) << 12);
            val = val | ((m_bSost[begByte + 3] & 0x3f) << 18);
        }
        return val;
    }


    /**
     * Same packing over bytes 16 to 19, which lie within m_Len at level 2 (20 bytes or more).
     */
    int ValCmd() {
        int begByte = 16;
        int val = 0;
        int lvl = LvlAsk10();
        if (lvl > 1) {
            val = val | (m_bSost[begByte] & 0x3f);
            val = val | ((m_bSost[begByte + 1] & 0x3f) << 6);
            val = val | ((m_bSost[begByte + 2] & 0x3f) << 12);
            val = val | ((m_bSost[begByte + 3] & 0x3f) << 18);
        }

        return val;
    }

    /**
     * Uses the chng pattern with threshold 2, since ValAsk and ValCmd are defined only from level
     * 2 up.
     */
    boolean chngValAsk(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 2) prev = psost.LvlAsk10() >= 2; else prev = (psost.LvlAsk10() >= 2) && (ValAsk() != psost.ValAsk());
        return prev;
    }
    boolean chngValCmd(CSostSens psost) {
        int lvl = LvlAsk10();
        boolean prev;
        if (lvl < 2) prev = psost.LvlAsk10() >= 2; else prev = (psost.LvlAsk10() >= 2) && (ValCmd() != psost.ValCmd());
        return prev;
    }

}
