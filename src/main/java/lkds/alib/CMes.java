/*
 * Builds and parses network messages of at most 63 bytes. Bytes 0-1 hold the origin address, 2-3
 * the destination, 4 a hop count and 5 the message type, followed by a body that depends on the
 * type. Each constructor writes one kind of request or reply straight into the buffer and sets the
 * matching fields; SetDann and UnPack go the other way, copying received bytes in and rebuilding
 * the fields from them. Addresses and several payloads travel as 6-bit values: SetAdr and GetAdr
 * pack address pairs, and Conv8To6 and Conv6To8 turn every 3 bytes into 4 six-bit values and back.
 * The fields and the buffer describe the same message, so setters such as SetDest, SetDev and
 * SetTypMes update both. The extended lift-state accessors check LvlAsk10 first, so they read only
 * bytes that a long enough tmSostUnitD reply contains.
 */
package lkds.alib;

public class CMes
{
    public static final int flNoIdent = 2;
    public static final int flSetGate = 1;
    public static final int prAskDriv = 16;
    public static final int prDial    = 8;
    public static final int prGetSost = 60;

	/**
	 * Fixed size of the message buffer. SetDann refuses longer input, and the encoding limits in
	 * the constructors are computed from this value.
	 */
	private final int mxLen = 63;
    public int m_SubNet;     //Сеть
    public int m_Flags;      //Флаги
    public int m_SlGate;     //Слот шлюза для отрицательных адресов
    public int m_Prior;

    /**
     * Mirrors byte 4 of the buffer: UnPack reads it from there, and IncHopCount writes it back
     * after each increment.
     */
    int m_iHopCount; //Hop count

    /**
     * Origin address as a unit number (0..255 after GetAdr) and a 4-bit slot; SetAdr writes them
     * to bytes 0-1.
     */
    public int m_iUmOrig;
    public int m_iSlOrig;
    /**
     * Destination address, held in bytes 2-3 of the buffer and changed through SetDest.
     */
    int    m_iUmDest;
    int    m_iSlDest;

    /**
     * For tmSostUnitD and tmGetSostD, UnPack treats bit 0x80 of this value as the extended-request
     * flag, so only 0..127 survive a round trip for those types.
     */
    public int m_iDev;

    /**
     * Raw message image. Only the first m_iLenMes bytes belong to the message; Clear zeroes the
     * rest so padding reads as 0.
     */
    private byte[] m_bMes = new byte[mxLen];
    private int m_iLenMes;

    /**
     * These holders are allocated once here and updated in place by Clear, Copy and UnPack, while
     * most constructors replace them with new instances.
     */
    public typMes m_iTypMes = new typMes();
    public askFromMain m_iAsk = new askFromMain();

    typMsgDisp m_TypMsgDisp = new typMsgDisp();

    typAlert m_TypAlert = new typAlert();

    // Статусы устройств//
    CSostDev m_Sost = new CSostDev();

    // Типы сообщений//
    public static class typMes
    {
        public int m_Value;

        public static final int tmNULL        = -1;
        public static final int tmNone        = 0;
        public static final int tmRetMes4     = 4;
        public static final int tmConfBlok    = 8;
        public static final int tmConfNVR     = 10;
        public static final int tmConfNVREx   = 13;
        public static final int tmAnswServ    = 14;
        public static final int tmSostSlot    = 16;
        public static final int tmParDev      = 17;
        public static final int tmSostBlok    = 24;
        public static final int tmSostUnit    = 25;
        public static final int tmSostUnitD   = 26;
        public static final int tmSostUnitDn  = 28;
        public static final int tmSostDisp    = 31;
        public static final int tmRestart     = 39;
        public static final int tmGetSetDev   = 40;
        public static final int tmGetNVR      = 42;
        public static final int tmGetNVREx    = 45;
        public static final int tmAskServ     = 46;
        public static final int tmSetParDev   = 49;
        public static final int tmGetBlock    = 56;
        public static final int tmGetSost     = 57;
        public static final int tmGetSostD    = 58;
        public static final int tmSetSost     = 48;
        public static final int tmGetSostDn   = 60;
        public static final int tmGetDisp     = 63;   //запрос ЛИ Disp

        /**
         * The default is tmNULL (-1), which differs from tmNone (0), the value Clear and UnPack
         * use for an unset type.
         */
        public typMes(){ m_Value = tmNULL; }
        public typMes(int k){ m_Value = k; }
    }

    // Типы дополнительного запроса//
    public static class askFromMain
    {
        public int m_Value;

        public static final int amNULL        = -1;
        public static final int amNone        = 0;
        public static final int amClrTrig     = 1;
        public static final int amOffGGS      = 2;
        public static final int amOnGGS       = 3;
        public static final int amOnGGSD      = 4;
        public static final int amNumEtaz     = 5;
        /**
         * amModeDZ reuses 5, just as amOnLift and amOffLift reuse 7 and 8, so a decoded ask value
         * cannot tell these names apart.
         */
        public static final int amModeDZ      = 5;
        public static final int amNumKey      = 6;
        public static final int amSetOut      = 7;
        public static final int amOnLift      = 7;
        public static final int amClrOut      = 8;
        public static final int amOffLift     = 8;
        public static final int amCodRest     = 9;
        public static final int amValLift     = 10;
        public static final int amValUB       = 11;
        public static final int amResCmd      = 12;
        public static final int amCommand     = 13;
        public static final int amRemote      = 14;
        public static final int amGetNVRAM    = 15;
        /**
         * Values from 16 upward do not fit the 4-bit slot of bytes 6-7. The constructors and
         * SetDev add flag 0x20 to byte 6 for them, and UnPack restores 0x10, so 16..31 survive for
         * tmSostUnitD and tmGetSostD.
         */
        public static final int amMSP         = 16;
        public static final int amIAP         = 17;
        public static final int amServ18      = 18;

        public askFromMain(){ m_Value = amNULL; }
        public askFromMain(int k){ m_Value = k; }
    }

    // Запрос на обслуживание 18//
    public static class subServ18
    {
        public int m_Value;

        /**
         * The sub-code goes first among the bytes the service-18 constructor packs, ahead of the
         * caller's data.
         */
        public static final int saInOutMem    = 0;
        public static final int saInBlkMem    = 1;
        public static final int saRestart     = 2;
        public static final int saTypLB       = 3;
        public static final int saRealTime    = 4;
        public static final int saGradOff     = 5;
        public static final int saTestStat    = 6;
        public static final int saTestMCS     = 7;
        public static final int saTestGGS     = 8;
        public static final int saCntFloors   = 10;
        public static final int saTestBatt    = 11;
        public static final int saAvailSrv    = 63;

        public subServ18(int k){ m_Value = k; }
    }

    // Подтип дополнительного запроса//
    public static class subAskFromMain
    {
        public int m_Value;

        public static final int saStatist     = 2;
        public static final int saGetCache    = 3;

        subAskFromMain(int k){ m_Value = k; }
    }

    // Подтип запроса по IAP//
    public static class subAskIAP
    {
        public int m_Value;

        public static final int saIAPNone     = 0;
        public static final int saIAPTotal    = 1;
        public static final int saIAPPage     = 2;
        public static final int saIAPClear    = 3;
        public static final int saIAPPut      = 4;
        public static final int saIAPActiv    = 5;
        public static final int saIAPRefr     = 6;

        subAskIAP(int k){ m_Value = k; }
    }

    /**
     * Mutable pair that GetAdr fills in, so one instance can be reused for several addresses, as
     * UnPack does.
     */
    static public class UMSlot
    {
        public int m_UM;
        public int m_Slot;
        public UMSlot(int u, int s){ m_UM = u; m_Slot = s; }
    }

    // Режим лифта//
    public static class modeLift
    {
        public int m_Value;

        /**
         * Mode takes only 4 bits, so it yields mlNorma through mlHospital; it never returns mlEnd
         * (16).
         */
        public static final int mlNorma       = 0;
        public static final int mlLoading     = 1;
        public static final int mlFire        = 2;
        public static final int mlRevision    = 3;
        public static final int mlDrivMP      = 4;
        public static final int mlMP1         = 5;
        public static final int mlParam       = 6;
        public static final int mlMP2         = 7;
        public static final int mlCorrRun     = 8;
        public static final int mlMornMode    = 9;
        public static final int mlEvenMode    = 10;
        public static final int mlGuide       = 11;
        public static final int mlRemotOff    = 12;
        public static final int mlDamage      = 13;
        public static final int mlSeismic     = 14;
        public static final int mlHospital    = 15;
        public static final int mlEnd         = 16;

        modeLift(int m){ m_Value = m; }
    }

    // Тип сервисного запроса//
    public static class typService
    {
        public int m_Value;

        /**
         * Written as byte 6 of the tmAskServ request built by the service constructor.
         */
        public static final int tsIAP         = 1;
        public static final int tsREQ         = 2;
        public static final int trsLLCON      = 3;

        typService(int s){ m_Value = s; }
    }

    // дескриптор NVRAM//
    public static class jobNVRAM
    {
        public int m_Value;

        /**
         * Written to byte 9 of the tmGetNVREx request; only jnSet makes that constructor append
         * data.
         */
        public static final int jnGet         = 0;
        public static final int jnSet         = 1;

        jobNVRAM(int j){ m_Value = j; }
    }

    public static class rezNVRAM
    {
        public int m_Value;

        /**
         * Result code placed in byte 9 of the tmConfNVREx reply. rnErrMes (0x80) is the only value
         * that does not fit in 6 bits.
         */
        public static final int rnGood        = 0;
        public static final int rnErrAdr      = 1;
        public static final int rnErrLen      = 2;
        public static final int rnErrDan      = 3;
        public static final int rnErrMes      = 0x80;

        rezNVRAM(int r){ m_Value = r; }
    }
    // Расширенные биты//
    public static class bitExtended
    {
        public int m_Value;

        /**
         * Bit numbers for TestBit, six per byte starting at byte 12: beOpen..beSharp cover bits
         * 0-5 of byte 12 and bits 0-1 of byte 13. beEnd is the exclusive bound that TestBit
         * checks.
         */
        public static final int beOpen        = 0;
        public static final int beUp          = 1;
        public static final int beDown        = 2;
        public static final int be15kg        = 3;
        public static final int be90          = 4;
        public static final int be110         = 5;
        public static final int beDamag       = 6;
        public static final int beSharp       = 7;
        public static final int beEnd         = 8;

        bitExtended(){ m_Value = 0; }
        bitExtended(int v){ m_Value = v; }
    }

    // Сообщения, отображаемые статистикой//
    public static class typMsgDisp
    {
        public int m_Value;

        /**
         * Read from byte 6 of tmSostDisp messages; tdAlert means that bytes 7 onward hold a
         * typAlert code.
         */
        public static final int tdNone        = 0;
        public static final int tdAlert       = 1;

        typMsgDisp(){ m_Value = tdNone; }
        typMsgDisp(int v){ m_Value = v; }
    }

    // Тип сообщения-предупреждения//
    public static class typAlert
    {
        public int  m_Value;

        /**
         * Alert codes are split into 6-bit groups in bytes 7..12. Every listed value is below 64,
         * so each fits in one group and makes an 8-byte message when no text follows.
         */
        public static final int taNone = 0; //= 0
        public static final int taOnGGS = 1; //= 1
        public static final int taOffGGS = 2; //= 2
        public static final int taOffBlk = 3; //= 3
        public static final int taOnBlk = 4; // = 4
        public static final int taNoLink = 5; //= 5
        public static final int taLink = 6; //= 6
        public static final int taOnKey = 7; //= 7
        public static final int taOffKey = 8; //= 8
        public static final int taRestart = 9; //= 9
        public static final int taBusyCOM = 10; //= 10
        public static final int taNoBUS = 11; //= 11
        public static final int taLowVers = 12; //= 12
        public static final int taBadLine = 13; //= 13
        public static final int taBadLine_ = 15; //= 15
        public static final int taFailPwr = 14; //= 14
        public static final int taFailPwr_ = 16; //= 16
        public static final int taRezPwr = 17; //= 17
        public static final int taRezPwr_ = 18; //= 18
        public static final int taNoLinkLLC = 19; //= 19 - был потерян модуль LLC ?

         typAlert(){ m_Value = taNone; }
         typAlert(int v){ m_Value = v; }
    }

    // Сообщение//
    // Конструктор для сообщения 18//
    public CMes(int umDest, int slDest, int umOrig, int slOrig,
            int dev, subServ18 sub, byte[] bData, int iLen)
    {
        Clear();
        m_SubNet = 0;
        m_iUmOrig = umOrig;
        m_iSlOrig = slOrig;
        m_iUmDest = umDest;
        m_iSlDest = slDest;

        // The service-18 request always has type tmGetSostD and ask amServ18. Its body is the
        // sub-code followed by the caller's bytes, packed into 6-bit values from byte 8.
        m_iTypMes = new typMes(typMes.tmGetSostD); // = MesData[5]; pos. 5 .. type Mess

        m_iDev = dev;
        m_iAsk = new askFromMain(askFromMain.amServ18);

        m_TypMsgDisp = new typMsgDisp(0); // MesData[6]; pos. mParDev
        m_TypAlert = new typAlert(0); //MesData[7]; pos. mParDev
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);
        m_bMes[5] = (byte)m_iTypMes.m_Value;
        SetAdr(m_bMes, 6, m_iDev, m_iAsk.m_Value);
        // amServ18 is 18, so this branch always runs here: byte 6 gets 0x20, and byte 7 keeps 18 &
        // 0x0f = 2.
        if (m_iAsk.m_Value > 15)
        {
            m_bMes[6] |= 0x20;
        }
        // Staging buffer for the 8-bit body. Its 60 bytes exceed the 39 that 13 groups can hold,
        // so Conv8To6 never reads past it.
        byte[] b6Data = new byte[mxLen-3];
        for (int i = 0; i < b6Data.length; i++) b6Data[i] = 0;
        b6Data[0] = (byte)sub.m_Value;
        int k = 0;

        // The encoded data must fit the mxLen - 8 bytes after the header in whole groups of 4
        // (13 groups, 39 bytes), and one of these is the sub-code, so at most 38 data bytes are
        // kept.
        if (iLen < (mxLen-8)/4*3-1) k = iLen;
        else k = (mxLen-8)/4*3-1;
        for (int i = 0; i < k; i++) b6Data[i+1] = bData[i];
        // Packs k+1 bytes into groups of four 6-bit values starting at offset 8. The limit of 55
        // is never reached, because at most 13 groups (52 bytes) are produced.
        Conv8To6(k + 1, b6Data, 0, m_bMes, 8, mxLen - 8);
        // n is the packed size, ceil((k+1)/3)*4. Example: iLen 4 gives k+1 = 5, two groups, n = 8
        // and a length of 16; iLen 0 gives one group and a length of 12.
        int n = (k + 1)/3; if ((k + 1) % 3 != 0) n++;
        n *= 4;
        // длина сообщения не менее 12
        if (n + 8 < 12) n = 12; else n += 8;
        m_iLenMes = n; // MesData[6] = n; pos. mParDev
    }

    // *************************************
    //      Конструктор для GetSost//***
    // *************************************
    public CMes(int umDest, int slDest, int umOrig, int slOrig,
            int dev, typMes Typ, askFromMain Ask, byte[] bData, int iLen, int iLevel)
    {
        Clear();

        m_iUmOrig = umOrig;
        m_iSlOrig = slOrig;
        m_iUmDest = umDest;
        m_iSlDest = slDest;

        // Unlike the service-18 constructor, this one takes the type and ask from the caller and
        // copies the body bytes raw, without 6-bit packing.
        m_iTypMes = new typMes(Typ.m_Value); // = MesData[5]; pos. 5 .. type Mess

        m_iDev = dev;
        m_iAsk = new askFromMain(Ask.m_Value);

        m_TypMsgDisp = new typMsgDisp(0); // MesData[6]; pos. mParDev
        m_TypAlert = new typAlert(0); //MesData[7]; pos. mParDev
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);
        m_bMes[5] = (byte)m_iTypMes.m_Value;
        SetAdr(m_bMes, 6, m_iDev, m_iAsk.m_Value);
        // Same above-15 ask flag as in SetDev. For example, amIAP (17) leaves 1 in the slot and
        // sets 0x20 in byte 6.
        if (m_iAsk.m_Value > 15)
        {
            m_bMes[6] |= 0x20;
        }
        m_iLenMes = 8;
        // Data is copied only if at least one byte stays free, so with the 8-byte header iLen can
        // be at most 54. Longer data is dropped entirely and the length stays 8.
        if (iLen > 0) if (m_iLenMes + iLen < mxLen)
        {
            for (int i=0; i < iLen; i++)
            {
                m_bMes[i + 8] = bData[i];
            }
            m_iLenMes += iLen;
        }
        // A level in 0..255 is appended as an address pair with slot 0 when two bytes are still
        // free. For example, level 5 gives bytes 0x01, 0x10 and adds 2 to the length.
        if (iLevel >= 0) if (iLevel <= 255) if (m_iLenMes + 2 <= mxLen)
        {
            SetAdr(m_bMes, m_iLenMes, iLevel, 0);
            m_iLenMes += 2;
        }
    }

    // Конструктор запроса NVRAM//
    CMes(int dest, int slDest, int orig, int slOrig,
            jobNVRAM jNVRAM, int page, int offs, byte[] data)
    {
        Clear();

        m_iUmOrig = orig;
        m_iSlOrig = slOrig;
        m_iUmDest = dest;
        m_iSlDest = slDest;

        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);

        // The type goes only into the buffer: m_iTypMes keeps tmNone from Clear, as it also does
        // in the NVRAM-result, alert and service constructors.
        m_bMes[5] = (byte)typMes.tmGetNVREx; // MesData[5]; pos. 5 .. type Mess

        // The page is split into two 6-bit bytes, low part first, so 0..4095 round-trip; for
        // example, page 100 gives 36 and 1.
        m_bMes[6] = (byte)(page & 0x3f);
        m_bMes[7] = (byte)((page >> 6) & 0x3f);

        // Only the low 6 bits of offs are sent here, while the same value also sets how many data
        // bytes are appended below.
        m_bMes[8] = (byte)(offs & 0x3f);
        m_bMes[9] = (byte)jNVRAM.m_Value;
        m_iLenMes = 10;
        // Data follows only for a set job with offs in 1..33. The upper bound keeps 11 groups plus
        // the 10-byte header within 63 bytes (54 in total).
        if (jNVRAM.m_Value == jobNVRAM.jnSet && offs > 0 && offs >= 0 && offs <= 33)
        {
            //Выгружаем offsus в пакеты по 3 байта => 4 в 6 битах
            int nNum = offs/3;
            if ((offs % 3) != 0)
            {
                nNum++;
            }
            for (int i=0; i < nNum; i++)
            {
                // Same bit layout as Conv8To6. The first value takes bits 0-5 of source byte 0;
                // the second takes bits 6-7 of byte 0 and 0-3 of byte 1; the third takes bits 4-7
                // of byte 1 and 0-1 of byte 2; the fourth takes bits 2-7 of byte 2.
                m_bMes[m_iLenMes++] = (byte)(data[i*3] & 0x3F);
                m_bMes[m_iLenMes++] = (byte)(((data[i*3 + 1] << 2) & 0x3C) | ((data[i*3]>>6) & 0x03));
                m_bMes[m_iLenMes++] = (byte)(((data[i*3 + 2] << 4) & 0x30) | ((data[i*3 + 1] >> 4) & 0x0F));
                m_bMes[m_iLenMes++] = (byte)((data[i*3 + 2] >> 2) & 0x3F);
            }
        }
    }

    /**
     * Reply counterpart of the NVRAM job constructor: same page and offset layout, with the result
     * code in byte 9 and tmConfNVREx as the type.
     */
    CMes(int dest, int slDest, int orig, int slOrig,
                  rezNVRAM rezNVRAM, int page, int offs, byte[] data)
    {
        Clear();

        m_iUmOrig = orig;
        m_iSlOrig = slOrig;
        m_iUmDest = dest;
        m_iSlDest = slDest;

        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);

        // A data payload follows only when the result is rnGood.
        m_bMes[5] = (byte)typMes.tmConfNVREx; // MesData[5]; pos. 5 .. type Mess

        m_bMes[6] = (byte)(page & 0x3f);
        m_bMes[7] = (byte)((page >> 6) & 0x3f);

        m_bMes[8] = (byte)(offs & 0x3f);
        m_bMes[9] = (byte)rezNVRAM.m_Value; // MesData[9] pos. mParDev
        m_iLenMes = 10;
        // Same 1..33 range and packing as the request; any error code leaves a 10-byte message.
        if (rezNVRAM.m_Value == CMes.rezNVRAM.rnGood && offs > 0 && offs >= 0 && offs <= 33)
        {   //Выгружаем offsus в пакеты по 3 байта => 4 в 6 битах
            int nNum = offs/3;
            if (offs % 3 != 0)
            {
                nNum++;
            }
            for (int i = 0; i < nNum; i++)
            {
                m_bMes[m_iLenMes++] = (byte)(data[i*3] & 0x3f);
                m_bMes[m_iLenMes++] = (byte)((data[i*3 + 1] << 2) & 0x3c | (data[i*3] >> 6) & 0x03);
                m_bMes[m_iLenMes++] = (byte)((data[i*3 + 2] << 4) & 0x30 | (data[i*3 + 1] >> 4) & 0xf);
                m_bMes[m_iLenMes++] = (byte)((data[i*3 + 2] >> 2) & 0x3f);
            }
        }
    }

    // Конструктор сообщения "Тип сообщения-предупреждения"//
    CMes(int dest, int slDest, int orig, int slOrig,
            typAlert alert, byte[] data, int dcount)
    {
        Clear();

        m_iUmOrig = orig;
        m_iSlOrig = slOrig;
        m_iUmDest = dest;
        m_iSlDest = slDest;
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);

        // tmSostDisp with tdAlert in byte 6 is the pair that UnPack looks for.
        m_bMes[5] = (byte)typMes.tmSostDisp; // MesData[5]; pos. 5 .. type Mess

        m_bMes[6] = typMsgDisp.tdAlert;  //MesData[6]; pos. mParDev

		// без лишних нулей в конце сообщения
		int k = 0;
		// Finds the highest non-zero 6-bit group of the code so that trailing zero groups are not
		// sent. For example, taNoLinkLLC (19) gives k = 1, and a code of 64 would give k = 2; a
		// zero code leaves k = 0.
		int j = alert.m_Value;
		for (int i = 6; i > 0; i--)
		{
			if (((j >> ((i - 1) * 6)) & 0x3F) != 0) {
				k = i;
				break;
			}
		}

        // Groups are written lowest first from byte 7 onward, the order in which UnPack
        // reassembles them.
        for (int i=0; i < k; i++)
        {
            m_bMes[i + 7] = (byte)((alert.m_Value >> (i*6)) & 0x3f);
        }
        // nLen is the packed text size: 4 for each full 3 bytes, plus 2 or 3 for a remainder of 1
        // or 2. Example: dcount 5 gives 4 + 3 = 7.
        int nQuant = (dcount / 3)*4;
        int nZag = dcount % 3;
        int nLen = 0;
        if (nZag == 1) nLen = nQuant + 2;
        if (nZag == 2) nLen = nQuant + 3;
        if (nZag == 0) nLen = nQuant;
        // Text is appended only for dcount 1..36 (36 gives 48, 37 gives 50). It always starts at
        // byte 13, after room for all six alert groups, which is where GetAlert looks for it;
        // otherwise the message ends right after the code.
        if (dcount > 0 && nLen > 0 && nLen < 50)
        {   m_iLenMes = 13;
            // Using nLen as the output limit cuts the last group short, so a partial group writes
            // only its needed 2 or 3 values.
            Conv8To6(dcount, data, 0, m_bMes, m_iLenMes, nLen);
            m_iLenMes += nLen;
        } else
        {   m_iLenMes = k + 7;
        }
    }

    // Конструктор для однобайтового сообщения
    CMes(int dest, int slDest, int orig, int slOrig,
            typMes Msg, byte val)
    {
        Clear();

        m_iUmOrig = orig;
        m_iSlOrig = slOrig;
        m_iUmDest = dest;
        m_iSlDest = slDest;

        m_iTypMes = new typMes(Msg.m_Value); // = MesData[5]; pos. 5 .. type Mess
        m_iDev = 0;
        m_iAsk = new askFromMain(0);
        m_TypMsgDisp = new typMsgDisp(0); // MesData[6]; pos. mParDev
        m_TypAlert = new typAlert(0); //MesData[7]; pos. mParDev
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);
        m_bMes[5] = (byte)m_iTypMes.m_Value;
        // The single value goes raw into byte 6, where other constructors put the device half of
        // bytes 6-7.
        m_bMes[6] = val;
        m_iLenMes = 7;
    }

    public CMes(int umDest, int slDest, int umOrig, int slOrig,
            typMes Msg, byte[] data, int dcount)
    {
        Clear();

        m_iUmOrig = umOrig;
        m_iSlOrig = slOrig;
        m_iUmDest = umDest;
        m_iSlDest = slDest;

        m_iTypMes = new typMes(Msg.m_Value); // MesData[5]; pos. 5 .. type Mess
        m_iDev = 0;
        m_iAsk = new askFromMain(0);
        m_TypMsgDisp = new typMsgDisp(0); // pos. mParDev
        m_TypAlert = new typAlert(0);
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);
        m_bMes[5] = (byte)m_iTypMes.m_Value;
        // Bytes are copied unpacked from byte 6, so dcount must not exceed 57, the room left after
        // the 6-byte header.
        for (int i=0; i < dcount; i++)
        {
            m_bMes[6 + i] = data[i];
        }
        m_iLenMes = 6 + dcount;
    }

    // Конструктор сервисного запроса//
    CMes(int dest, int slDest, int orig, int slOrig,
            typService sub, byte[] data, int dcount)
    {
        Clear();

        m_iUmOrig = orig;
        m_iSlOrig = slOrig;
        m_iUmDest = dest;
        m_iSlDest = slDest;

        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);

        // dcount may be at most 56.
        m_bMes[5] = (byte)typMes.tmAskServ; // MesData[5]; pos. 5 .. type Mess

        // sub takes the place of the device byte, and the data follows raw from byte 7.
        m_bMes[6] = (byte)sub.m_Value;
        for (int i = 0; i < dcount; i++)
        {
            m_bMes[7+i] = data[i];
        }
        m_iLenMes = dcount + 7;
    }

    //Конструктор пустого сообщения//
    public CMes()
    {
        // The field initializers have already allocated the buffer and the holders; Clear then
        // sets defaults such as m_Prior = 255.
        Clear();
    }

    //Конструктор копии//
    public CMes(CMes Mes)
    {
        // Copy fills the buffer and holders this object's field initializers allocated, so they
        // are its own and not shared with Mes.
        Copy(Mes);
    }

    //Конструктор сообщения на память//
    CMes(int Len, byte[] mes)
    {
        // Stores a received frame: SetDann copies Len bytes from mes and parses them, and a Len
        // over 63 leaves an empty, cleared message.
        SetDann(Len, mes, 0);
    }

    //Вывод на экран отладочного сообщения//
    public String Str(String s)
    {
        // Hex dump of the used bytes after the prefix s; for example, prefix "rx" with bytes 0x01
        // 0x10 gives "rx 01 10". %02X prints a negative byte in its unsigned two-digit form.
        StringBuilder sb = new StringBuilder(m_iLenMes * 3 + s.length());
        sb.append(s);
        for (int i = 0; i < m_iLenMes; i++) sb.append(String.format(" %02X", m_bMes[i]));
        return sb.toString();
    }

    // Инициализация//
    public void Clear()
    {
        m_SubNet  = 0;

        m_Flags   = 0;  //Флаги
        m_SlGate  = 0;  //Слот шлюза для отрицательных адресов
        m_Prior = 255;
        m_iLenMes = 0;
        m_iUmOrig = 0;
        m_iSlOrig = 0;
        m_iUmDest = 0;
        m_iSlDest = 0;
        m_iHopCount = 0;
        m_iDev = 0;
        m_iTypMes.m_Value = typMes.tmNone;
        m_iAsk.m_Value = askFromMain.amNone;
        m_TypMsgDisp.m_Value = typMsgDisp.tdNone;
        m_TypAlert.m_Value = typAlert.taNone;
        m_Sost.Clear();
        // Zeroes the whole buffer, so the bytes past m_iLenMes that a partial 6-bit group may read
        // are 0.
        for (int i = 0; i < m_bMes.length; i++) m_bMes[i] = 0;
    }

    // Копирование//
    public void Copy(CMes mes)
    {
        m_iLenMes = mes.m_iLenMes;
        // Copies the whole 63-byte buffer, not just m_iLenMes bytes, so the trailing padding
        // matches too.
        for (int i = 0; i < mxLen; i++) m_bMes[i] = mes.m_bMes[i];
        m_SubNet    = mes.m_SubNet;  //Сеть
        m_SlGate    = mes.m_SlGate;  //Слот шлюза для отрицательных адресов
        m_Flags     = mes.m_Flags;
        m_Prior     = mes.m_Prior;
        m_iUmOrig   = mes.m_iUmOrig;
        m_iSlOrig   = mes.m_iSlOrig;
        m_iUmDest   = mes.m_iUmDest;
        m_iSlDest   = mes.m_iSlDest;
        m_iHopCount = mes.m_iHopCount;
        m_iDev      = mes.m_iDev;
        // Values are copied into this object's existing holders rather than sharing the holder
        // objects.
        m_iTypMes.m_Value   = mes.m_iTypMes.m_Value;
        m_iAsk.m_Value      = mes.m_iAsk.m_Value;
        m_TypMsgDisp.m_Value = mes.m_TypMsgDisp.m_Value;
        m_TypAlert.m_Value   = mes.m_TypAlert.m_Value;
        m_Sost.Copy(mes.m_Sost);
    }

    // Разбор полей сообщения из буфера//
    void UnPack()
    {
        // Resets the derived fields first, so a short frame leaves them at their none values
        // instead of stale ones.
        m_iUmOrig = 0;
        m_iSlOrig = 0;
        m_iUmDest = 0;
        m_iSlDest = 0;
        m_iDev = 0;
        m_iTypMes.m_Value = typMes.tmNone;
        m_iAsk.m_Value = askFromMain.amNone;
        m_TypMsgDisp.m_Value = typMsgDisp.tdNone;
        m_TypAlert.m_Value = typAlert.taNone;
        UMSlot ums = new UMSlot(0, 0);
        GetAdr(m_bMes, 0, ums);
        m_iUmOrig = ums.m_UM;
        m_iSlOrig = ums.m_Slot;
        GetAdr(m_bMes, 2, ums);
        m_iUmDest = ums.m_UM;
        m_iSlDest = ums.m_Slot;
        // Read as a signed Java byte, so it matches what IncHopCount wrote only for counts up to
        // 127.
        m_iHopCount = m_bMes[4];
        // The type is masked to 0..255; a frame of 5 bytes or fewer keeps tmNone.
        if (m_iLenMes > 5) m_iTypMes.m_Value = m_bMes[5] & 0xff;
        // tmSostBlok and tmAnswServ bodies are not parsed here, so their device and ask stay at
        // none.
        if (m_iTypMes.m_Value != typMes.tmSostBlok && m_iTypMes.m_Value != typMes.tmAnswServ)
        {
            if (m_iTypMes.m_Value == typMes.tmSostDisp)
            {
                if (m_iLenMes > 6) m_TypMsgDisp.m_Value = m_bMes[6] & 0xff;
                if (m_TypMsgDisp.m_Value == typMsgDisp.tdAlert)
                {
                    // The alert code is rebuilt from the 6-bit groups after byte 6, lowest first,
                    // at most six of them. For example, length 8 with byte 7 = 19 gives
                    // taNoLinkLLC; with text appended (length 13 or more), exactly bytes 7..12 are
                    // used.
                    int n = m_iLenMes - 7;
                    if (n > 6) n = 6;
                    int v = 0;
                    for (int i = 0; i < n; i++) v |= m_bMes[i + 7] << (i * 6);
                    m_TypAlert.m_Value = v;
                }
            } else
            {
                // Needs both bytes 6 and 7: the device is the 8-bit unit part and the ask is the
                // 4-bit slot part of that address pair.
                if (m_iLenMes > 7)
                {
                    GetAdr(m_bMes, 6, ums);
                    m_iDev = ums.m_UM;
                    m_iAsk.m_Value = ums.m_Slot;
                    if (m_iTypMes.m_Value == typMes.tmSostUnitD || m_iTypMes.m_Value == typMes.tmGetSostD)
                    {
                        // старший бит устройства - признак расширенного запроса
                        if ((m_iDev & 0x80) != 0)
                        {
                            // Example: a service-18 request with device 0 has byte 6 = 0x20 and
                            // byte 7 = 0x02. These read as device 0x80 and ask 2, which this step
                            // turns into device 0 and ask 18.
                            m_iDev &= 0x7f;
                            m_iAsk.m_Value |= 0x10;
                        }
                    }
                }
                // Status bodies from byte 8 onward are handed to m_Sost, and only tmSostUnit gets
                // the Normaliz pass.
                if (m_iLenMes > 8 && (m_iTypMes.m_Value == typMes.tmSostUnit || m_iTypMes.m_Value == typMes.tmSostUnitD))
                {
                    m_Sost.SetData(m_bMes, 8, m_iLenMes - 8);
                    if (m_iTypMes.m_Value == typMes.tmSostUnit) m_Sost.Normaliz();
                }
            }
        }
    }

    int GetAlert(byte[] mess, int pos)
    //Extract Alert text from message//
    {
        int i, j;

        // The text starts at byte 13, after the header and six alert bytes, so j counts the packed
        // text bytes and j*3/4 is the decoded size. For example, length 20 gives j = 7 and 5
        // bytes; the instance Conv6To8 adds 6, so position 7 means byte 13.
        j = m_iLenMes - 13;
        if (j > 0)
        {
            i = j*3/4;
            Conv6To8(j, 7, mess, pos);
        } else i = 0;
        return i;
    }

    int IncHopCount()
    {
        m_iHopCount++;
        // Keeps the buffer copy in step, so the incremented count goes out with the frame.
        m_bMes[4] = (byte)m_iHopCount;
        return m_iHopCount;
    }

    void SetDest(int um, int sl)
    {
        m_iUmDest = um;
        m_iSlDest = sl;
        // Rewrites bytes 2-3 in place; every other byte, including the payload, is left as it was.
        SetAdr(m_bMes, 2, m_iUmDest, m_iSlDest);
    }

    void SetOrig(int um, int sl)
    {
        m_iUmOrig = um;
        m_iSlOrig = sl;
        SetAdr(m_bMes, 0, m_iUmOrig, m_iSlOrig);
    }

    void SetDev(int dev)
    {
        m_iDev = dev;
        // Re-encodes bytes 6-7 with the current ask, so call this after m_iAsk is final. The 0x20
        // flag is reapplied because SetAdr has just overwritten byte 6.
        SetAdr(m_bMes, 6, m_iDev, m_iAsk.m_Value);
        if (m_iAsk.m_Value > 15)
        {
            m_bMes[6] |= 0x20;
        }
    }

    public boolean Conv6To8(int Len6, int pos, byte[] mess8, int n8)
    {
        // pos is relative to the data area (byte 6); the output always starts at mess8[0], and n8
        // caps how many bytes are written.
        return Conv6To8(Len6, m_bMes, pos + 6, mess8, 0, n8);
    }

    public boolean SetDann(int len, byte[] data, int pos)
    {
        // Clear runs even when the frame is rejected, so a rejected frame leaves an empty message;
        // pos + len must lie within data.
        Clear();
        if (len <= mxLen)
        {
            m_iLenMes = len;
            for (int i = 0; i < len; i++) m_bMes[i] = data[pos + i];
            // m_iLenMes must be set before UnPack, which uses it to decide which fields are
            // present.
            UnPack();
            return true;
        }
        return false;
    }

    void SetTypMes(typMes Typ)
    {
        m_iTypMes.m_Value = Typ.m_Value;
        // Changes only byte 5 and the field; a body built for another type is not rebuilt.
        m_bMes[5] = (byte)Typ.m_Value;
    }

    /////*************************
    /////*Get Data from message
    ///////*************************
    int GetIAP(byte[] mess, int maxLen)
    {
        int i, Start;
        // Packed data begins at byte 12 for tmSostUnitD and at byte 11 for any other type.
        if (m_iTypMes.m_Value == typMes.tmSostUnitD)
            Start = 12;
        else
            Start = 11;

        // Uses ceil((m_iLenMes - Start)/4) groups; for example, length 20 with Start 12 gives 2
        // groups and at most 6 bytes. The whole mess array is zeroed first, then at most maxLen
        // bytes are decoded, and the number written is returned.
        i = (m_iLenMes - Start)/4;
        if ((m_iLenMes - Start) % 4 != 0) i++;
        for (int j = 0; j < mess.length; j++) mess[j] = 0;
        int n = 0;
        for (int j = 0; j < i; j++)
        {
            if (n < maxLen)
            {
                mess[n++] = (byte)((m_bMes[Start + j*4] & 0x3f) | ((m_bMes[Start + j*4 + 1] & 3) << 6));
                if (n < maxLen)
                {
                    mess[n++] = (byte)(((m_bMes[Start + j*4 + 1] & 0x3C) >> 2) | ((m_bMes[Start + j*4 + 2] & 0xF) << 4));
                    if (n < maxLen)
                    {
                        mess[n++] = (byte)(((m_bMes[Start + j*4 + 2] & 0x30) >> 4) | ((m_bMes[Start + j*4 + 3] & 0x3F) << 2));
                    }
                }
            }
        }
        return n;
    }

    //////////////////////////////////////////////////////
    ///////////*NVRAM*/////////////////////////
    //////////////////////////////////////////////////////
    public boolean GetLbNVRAM(int[] Adr, int[] Len, boolean[] Tat)
    //Return: True if correct, CurAdr, CurLen, TatNVRAM//
    {
        boolean Result;
        // Needs bytes 8..11; a shorter frame gives false, a zero address and length, and Tat true.
        if (m_iLenMes >= 12)
        {
            // Bit 1 of byte 9 picks the layout: when it is clear, the frame carries a 7-bit
            // address and a 16-bit length, and Tat is true.
            if ((m_bMes[9] & 0x02) == 0)  //Дескриптор-фьючерс
            {
                // Example: bytes 8..11 = 0x05, 0x00, 0x02, 0x00 give address 5 and length (0x02 &
                // 0x0F) << 4 = 32.
                Adr[0] = (m_bMes[8] & 0x3F) | ((m_bMes[9] & 0x01) << 6);
                Result = true;
                // The low byte of the length is bits 2-5 of byte 9 plus bits 0-3 of byte 10; the
                // high byte is bits 4-5 of byte 10 plus byte 11.
                Len[0] = ((m_bMes[9] & 0x3C) >> 2) | ((m_bMes[10] & 0x0F) << 4);
                Len[0] |= ((((m_bMes[10] & 0x30) >> 4) | ((m_bMes[11] & 0x3F) << 2)) << 8);
                Tat[0] = true;
            } else
            {
                // In the other layout the address has 13 bits: byte 8, bit 0 of byte 9 as bit 6,
                // bits 2-5 of byte 9 as bits 7-10, and bits 0-1 of byte 10 as bits 11-12. The
                // length is a single byte.
                Adr[0] = (m_bMes[8] & 0x3F) | (m_bMes[9] & 0x01) << 6 | (m_bMes[10] & 0x03) << 11;
                Adr[0] |= (m_bMes[9] & 0x3c) << 5;
                Result = true;
                Len[0] = ((m_bMes[10] & 0x30) >> 4) | ((m_bMes[11] & 0x3F) << 2);
                Tat[0] = false;
            }
        } else
        {
            Result = false;
            Adr[0] = 0;
            Len[0] = 0;
            Tat[0] = true;
        }
        return Result;
    }

    boolean SetByte(int iPos, byte bData)
    {
        // iPos is relative to the data area, so position 0 writes byte 6; only positions below
        // LenData() are accepted.
        if (iPos >= 0 && iPos < LenData())
        {
            m_bMes[iPos + 6] = bData;
            return true;
        }
        return false;
    }

    /**
     * Returns the live buffer, so writes through it change this message without updating the
     * fields.
     */
    public byte[] Body() { return m_bMes; }
    /**
     * Returns a new array holding the LenData() bytes from byte 6, so changes to it do not reach
     * the message.
     */
    byte[] Data() // поле данных сообщения
    {
        int n = LenData();
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = m_bMes[i + 6];
        return b;
    }

    //////////////////////////////////////////////////
    public byte at(int i)
    //Return byte on Pos//
    //( General or extended message)*/
    {
        byte b = 0;
        // An out-of-range position returns 0 instead of throwing.
        if (i >= 0 && i < m_iLenMes - 6) b = m_bMes[i + 6];
        return b;
    }

    public int Len() { return m_iLenMes; }

    ////////////////////////////////////////////////////////
    ///////////////////////Тип сообщений////////////////////
    ///////////////////////ТП Расширенный/////////////////////
    ////////////////////////////////////////////////////////
    int LvlAsk10()
    {
        // Only a tmSostUnitD reply to amValLift carries this layout; any other message gives -1.
        // Otherwise the level is 0 below 22 bytes, 1 for 22..29 and 2 from 30; level 1 covers
        // bytes 12..19, and level 2 adds bytes 20..27, which the accessors below rely on.
        if (m_iTypMes.m_Value == typMes.tmSostUnitD && m_iAsk.m_Value == askFromMain.amValLift)
        {
            if (m_iLenMes < 22) return 0;
            if (m_iLenMes < 30) return 1; else return 2;
        } else return -1;
    }

    /**
     * Size of the part from byte 6 on; it is -6 for a cleared message, and IsNoBody() is true
     * exactly when this is 0 or less.
     */
    public int LenData() { return m_iLenMes - 6; }

    int TypDev()
    //Type of Service device  Prec: LvlAsk2*/
    {
        if (LvlAsk10() > 0) return m_bMes[16] & 0x3f; else return 0;
    }

    int TypExt()
    //Type of Service extented device  Prec: LvlAsk2*/
    {
        if (LvlAsk10() > 0) return m_bMes[17] & 0x3f; else return 0;
    }

    int CodDmamge()
    //  Код повреждения  Prec: LvlAsk2*/
    {
        // The 8-bit code takes bits 4-5 of byte 18 as bits 0-1 and byte 19 as bits 2-7; for
        // example, bytes 0x10 and 0x01 give 5.
        if (LvlAsk10() > 0)
            return (m_bMes[18] & 0x30) >> 4 | (m_bMes[19] & 0x3f) << 2;
        else return 0;
    }

    /**
     * Bits are numbered from 1: iBit 1..24 maps to bytes 20..23 with six bits each, so iBit 8
     * tests bit 1 of byte 21.
     */
    boolean TestAsk(int iBit)
    //Установлен ли бит расширенного байта
    {
        if (LvlAsk10() > 1)
        {   --iBit;
            if (iBit >= 0 && iBit < 24)
                return (m_bMes[iBit/6 + 20] & (1 << iBit % 6)) != 0;
            else    return false;
        } else
            return false;
    }

    modeLift Mode()
    //Mode of lift (work normal, revision, memory frake)  Prec: LvlAsk2*/
    {
        // Only the low 4 bits of byte 15 form the mode; outside the amValLift layout this reports
        // mlNorma.
        if (LvlAsk10() > 0)
            return new modeLift(m_bMes[15] & 0x0F);
        else return new modeLift(0);
    }

    int CurLvl()
    //Current level  Prec: LvlAsk2*/
    {
        if (LvlAsk10() > 0) return m_bMes[14] & 0x3f; else return 0;
    }

    boolean TestBit(bitExtended Bit)
    //Установлен ли бит расширенного байта: LvlAsk2*/
    {
        if (LvlAsk10() > 0)
        {
            // Bit numbers here are 0-based, unlike in TestAsk and TestCmd; for example, beDamag
            // (6) tests bit 0 of byte 13.
            if (Bit.m_Value >= 0 && Bit.m_Value < bitExtended.beEnd)
                return (m_bMes[Bit.m_Value/6 + 12] & (1 << Bit.m_Value % 6)) != 0;
            else
                return false;
        } else
            return false;
    }

    boolean TestCmd(int iBit)
    //Установлен ли бит расширенного байта:: LvlAsk2*/
    {
        // Same 1-based numbering as TestAsk, over bytes 24..27; iBit 1 tests bit 0 of byte 24.
        if (LvlAsk10() > 1)
        {   --iBit;
            if (iBit >= 0 && iBit < 24)
                return (m_bMes[iBit/6 + 24] & (1 << iBit % 6)) != 0;
            else    return false;
        } else
            return false;
    }

    boolean IsNoBody()
    //Определение, пустое ли сообщение (нет поля Data)//
    {
        return m_iLenMes <= 6;
    }

    public boolean IsGood()
    {
        // A tmSostUnitD reply counts as good when bit 0x20 of its last byte is clear; every other
        // type counts as good.
        if (m_iTypMes.m_Value == typMes.tmSostUnitD)
            return (m_bMes[m_iLenMes - 1] & 0x20) == 0;
        else
            return true;
    }

    static String nameMode(modeLift Mode)
    {
        return "";
    }

    public static void SetAdr(byte[] mess, int pos, int iUM, int iSlot)
    {
        // The 8-bit unit is split into its top 6 bits and bottom 2 bits, and the slot keeps only 4
        // bits, so both bytes stay within 6 bits. For example, unit 5 with slot 7 gives 0x01,
        // 0x17.
        mess[pos + 0] = (byte)((iUM >> 2) & 0x3f);
        mess[pos + 1] = (byte)(((iUM << 4) & 0x30) | (iSlot & 0x0f));
    }

    public static void GetAdr(byte[] m, int i, UMSlot ums)
    {
        // Inverse of SetAdr: bytes 0x01, 0x17 give unit 5 and slot 7. A 0x20 bit in the first byte
        // reads back as 0x80 in the unit, which UnPack relies on.
        ums.m_UM    = ((m[i + 0] << 2) & 0xfc) | ((m[i + 1] >> 4) & 0x03);
        ums.m_Slot  = m[i + 1] & 0x0f;
    }

    static boolean Conv6To8(int Len6, byte[] mess6, int pos6, byte[] mess8, int pos8, int n8)
    {
        // Each group of four 6-bit values gives three bytes. The group count l is ceil(Len6/4),
        // and n8 caps how many bytes are written.
        int l = Len6 / 4;
        if (Len6 % 4 != 0) l++;
        // The whole of mess8 is zeroed, not just the part from pos8 on.
        for (int i = 0; i < mess8.length; i++) mess8[i] = 0;
        int t = 0;
        int i = 0;
        for (; i < l && t < n8; i++)
        {
            mess8[pos8 + t++] = (byte)((mess6[pos6 + i*4] & 0x3f) | ((mess6[pos6 + i*4 + 1] & 0x03) << 6));
            if (t >= n8) break;
            mess8[pos8 + t++] = (byte)(((mess6[pos6 + i*4 + 1] & 0x3C) >> 2) | ((mess6[pos6 + i*4 + 2] & 0xF) << 4));
            if (t >= n8) break;
            mess8[pos8 + t++] = (byte)(((mess6[pos6 + i*4 + 2] & 0x30) >> 4) | ((mess6[pos6 + i*4 + 3] & 0x3F) << 2));
        }
        // Returns true only when every group was reached. For example, Len6 8 with n8 6 gives
        // true, while n8 4 stops in the second group and gives false.
        return i == l;
    }

    static boolean Conv8To6(int Len8, byte[] mess8, int pos8, byte[] mess6, int pos6, int n6)
    {
        // Uses i = ceil(Len8/3) groups of 3 bytes. A partial last group still reads its missing
        // source bytes unless n6 stops it first, so the source must be padded to a whole group.
        int i = Len8 / 3;
        if (Len8 % 3 != 0) i++;
        // mess6 is zeroed only from pos6 to its end, so header bytes written earlier survive.
        for (int j = pos6; j < mess6.length; j++) mess6[j] = 0;
        int n = 0;
        int j = 0;
        for (; j < i; j++)
        {
            mess6[pos6 + n++] = (byte)(mess8[pos8 + j*3] & 0x3f);
            if (n >= n6) break;
            mess6[pos6 + n++] = (byte)((mess8[pos8 + j*3] >> 6) & 3 | (mess8[pos8 + j*3 + 1] << 2) & 0x3c);
            if (n >= n6) break;
            mess6[pos6 + n++] = (byte)((mess8[pos8 + j*3 + 1] >> 4) & 0xf | (mess8[pos8 + j*3 + 2] << 4) & 0x30);
            if (n >= n6) break;
            mess6[pos6 + n++] = (byte)((mess8[pos8 + j*3 + 2] >> 2) & 0x3f);
            if (n >= n6) break;
        }
        // Reaching n6 breaks out before j advances, so the result is true only when the limit is
        // never hit. For example, Len8 3 with n6 4 writes all four values yet returns false.
        return j == i;
    }
}
