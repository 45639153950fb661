/*
 * Holds a device status as up to 48 numbered flag bits, packed six to a byte in an eight-byte
 * array, plus extra info bits kept in a CInfoCLB. Data enters through SetData or SetData7, which
 * reset the object, take four or eight status bytes and hand the bytes after them to the CInfoCLB.
 * tstBit, setBit and clrBit then address flags by the sb numbers, with numbers 40 to 42 routed to
 * the CInfoCLB instead of the byte array. IsError and IsNoValBit classify flag numbers, naimSost
 * gives each one a display string from the Android resources, and BinStr and toString render the
 * current bytes.
 */
package lkds.alib;

public class CSostDev
{
    /**
     * A separate numbering from the sb constants below; no method of this class reads the bIt,
     * mbMaxBit or bp values.
     */
    static final public int bItBegin = 0;
    static final public int bItServKey = 0;
    static final public int bItRestart = 1;
    static final public int bItRez1 = 2;
    static final public int bItMP = 3;
    static final public int bItPower = 4;
    static final public int bItCngDZ = 5;
    static final public int bItCngDev = 6;
    static final public int bItCngOut = 7;
    static final public int bItUSER1 = 8;
    static final public int bItUSER2 = 9;
    static final public int bItUSER3 = 10;
    static final public int bItUSER4 = 11;
    static final public int bItUSER5 = 12;
    static final public int bItUSER6 = 13;
    static final public int bItUSER7 = 14;
    static final public int bItUSER8 = 15;
    static final public int bItAsc = 16;
    static final public int bItWrnDZ = 17;
    static final public int bItStPrc = 18;
    static final public int bItDen = 19;
    static final public int bItLF = 20;
    static final public int bItErPrc = 21;
    static final public int bItNDB = 22;
    static final public int bItMF = 23;
    static final public int mbMaxBit = 41;
    static final public int bpMECS = 1;
    static final public int bpRMEM = 2;
    /**
     * The sb values are flag numbers for tstBit, setBit and clrBit. Number n lives in byte n / 6
     * at bit n % 6, so 0 to 47 fit the eight bytes.
     */
    static final public int sbBegin = 0;
    static final public int sbKeyServ = 0;              //ключ служебного управления
    static final public int sbRestart = 1;              //автоматический перезапуск
    static final public int sbRevers = 2;               //включено реверсирование дверей
    static final public int sbInpMP = 3;
    static final public int sbNonU = 4;                 //отсутсвие питания на первом ОВШ
    static final public int sbKeyStop = 5;              //нажата кнопка "стоп"
    static final public int sbOpen = 6;                 //открытая дверь кабины
    static final public int sbDestrSec = 7;             //разрыв цепи безопасности
    static final public int sbBadSenrUB = 8;            //неисправность УБ
    /**
     * Many numbers carry two names: sbKdkD1 to sbKdkD32 are second names for 8 to 39, and sbKdkD33
     * to sbKdkD35 further down reuse 5 to 7.
     */
    static final public int sbKdkD1 = 8;
    static final public int sbKZSecur = 9;              //короткое замыкание цепи безопасности
    static final public int sbKdkD2 = 9;
    static final public int sbAsk = 10;
    static final public int sbKdkD3 = 10;
    static final public int sbBadMove = 11;             //аварийное движение кабины
    static final public int sbKdkD4 = 11;
    static final public int sbEmergDrv = 12;
    static final public int sbKdkD5 = 12;
    static final public int sbEmergOpn = 13;            //открытие по авар. програме
    static final public int sbKdkD6 = 13;
    static final public int sbInpInnr = 14;
    static final public int sbKdkD7 = 14;
    static final public int sbKdkD8 = 15;
    static final public int sbBadUB = 15;
    static final public int sbKdkD9 = 16;
    static final public int sbEmrgUPL = 16;
    static final public int sbOpenMP = 17;
    static final public int sbKdkD10 = 17;
    static final public int sbLiftStop = 18;
    static final public int sbKdkD11 = 18;
    static final public int sbNoJobDK = 19;             //нет работы контроля положения дверей кабины
    static final public int sbKdkD12 = 19;
    static final public int sbOpenInnr = 20;
    static final public int sbKdkD13 = 20;
    static final public int sbOnDriver = 21;
    static final public int sbKdkD14 = 21;
    static final public int sbRez1 = 22;
    static final public int sbKdkD15 = 22;
    static final public int sbBadSemi = 23;
    static final public int sbKdkD16 = 23;
    static final public int sbLockRD = 24;
    static final public int sbKdkD17 = 24;
    static final public int sbAskMP = 25;               //кнопка "вызов с МП"
    static final public int sbKdkD18 = 25;
    static final public int sbBadGGS = 26;
    static final public int sbKdkD19 = 26;
    static final public int sbStatL = 27;               //статический бит младший
    static final public int sbKdkD20 = 27;
    static final public int sbStatH = 28;               //статический бит старший
    static final public int sbKdkD21 = 28;
    static final public int sbRez29 = 29;
    static final public int sbKdkD22 = 29;
    static final public int sbRez30 = 30;
    static final public int sbKdkD23 = 30;
    static final public int sbRez31 = 31;
    static final public int sbKdkD24 = 31;
    static final public int sbUser1 = 32;               //пользовательский вход 1
    static final public int sbKdkD25 = 32;
    static final public int sbUser2 = 33;               //пользовательский вход 2
    static final public int sbKdkD26 = 33;
    static final public int sbUser3 = 34;               //пользовательский вход 3
    static final public int sbKdkD27 = 34;
    static final public int sbUser4 = 35;               //пользовательский вход 4
    static final public int sbKdkD28 = 35;
    static final public int sbRezU_LB = 36;             //включен вход автомата резервного питания
    static final public int sbKdkD29 = 36;
    static final public int sbVarUSec = 37;             //изменение напряжения в цепи безопасности
    static final public int sbKdkD30 = 37;
    static final public int sbKdkD31 = 38;
  
    static final public int sbFireRisk = 38;             //пожарная опасность
    static final public int sbKdkD32 = 39;
	static final public int sbKdkD33 = 5;
	static final public int sbKdkD34 = 6;
	static final public int sbKdkD35 = 7;
	/**
	 * Exclusive bound of the scan in IsError(), one past sbNoLink, so flags 0 to 42 are checked.
	 */
	static final public int sbEnd = 43;   
	
    static final public int sbBadBattery = 39;
  
    /**
     * Flags 40 to 42 are not stored in m_bSost; tstBit, setBit and clrBit route them to bits of
     * m_InfoCLB.
     */
    static final public int sbNoMove = 40; 			 	//нет движения
    static final public int sbNoInform = 41; 					//нет информации
    static final public int sbNoLink = 42;
    /**
     * Eight bytes with six used bits each give the 48 flag numbers accepted by the bit methods.
     */
    private final int mxLen = 8;
    private byte[] m_bSost = new byte[mxLen];
    /**
     * Number of status bytes received: 4 or 8 after a successful SetData, 0 after Clear. It limits
     * what Copy, BinStr and toString use, while the bit methods read all eight bytes regardless.
     */
    private int m_Len = 0;
    /**
     * Receives the bytes that follow the status bytes in incoming data, and also carries flags 40
     * to 42.
     */
    public CInfoCLB m_InfoCLB = new CInfoCLB();

    public CSostDev()
    {
        Clear();
    }

    /**
     * Package-private copy constructor; the new object keeps its own byte array and CInfoCLB and
     * fills them through Copy.
     */
    CSostDev(CSostDev sd)
    {
        Copy(sd);
    }

    /**
     * Resets m_InfoCLB as well as the status bytes, so flags 40 to 42 are cleared too.
     */
    public void Clear()
    {
        m_Len = 0;
        m_InfoCLB.Clear();
        for (int i = 0; i < m_bSost.length; i++)
        {
            m_bSost[i] = 0;
        }
    }

    public void Copy(CSostDev sost)
    {
        // Clearing first zeroes the bytes at and beyond sost.Len(), so no bits from an earlier,
        // longer state survive a copy from a shorter one.
        Clear();
        m_Len = sost.Len();
        for (int i = 0; i < m_Len; i++)
        {
            m_bSost[i] = sost.m_bSost[i];
        }
        m_InfoCLB.Copy(sost.m_InfoCLB);
    }

    public int Len()
    {
        return (m_Len);
    }

    /**
     * Reads the byte array without the 40 to 42 redirect, so for those numbers it returns raw bits
     * of m_bSost (40 is byte 6 bit 4, 42 is byte 7 bit 0) rather than the CInfoCLB flags. Numbers
     * outside 0 to 47 give false.
     */
    public boolean tstBitDirect(int iBit)
    {
        if (iBit >= 0 && iBit < 48)
        {
            int i = iBit / 6;
            return ((m_bSost[i] & 1 << (iBit % 6)) != 0);
        } else
        {
            return (false);
        }
    }

    /**
     * Example: 38 (sbFireRisk) reads byte 38 / 6 = 6 with mask 1 << 2 = 0x04. The 40 to 42 checks
     * come before the range test, so those numbers never reach the byte array.
     */
    public boolean tstBit(int iBit)
    {
        if (iBit == sbNoMove)
        {
            return (m_InfoCLB.tstBit(CInfoCLB.b5ExistMove));
        } else if (iBit == sbNoInform)
        {
            return (m_InfoCLB.tstBit(CInfoCLB.b5NoInform));
        } else if (iBit == sbNoLink)
        {
            return (m_InfoCLB.tstBit(CInfoCLB.b5NoLink));
        } else if (iBit >= 0 && iBit < 48)
        {
            int i = iBit / 6;
            return ((m_bSost[i] & 1 << (iBit % 6)) != 0);
        } else
        {
            return (false);
        }
    }

    /**
     * Out-of-range numbers are ignored without error. Example: setting 9 ORs 1 << 3 = 0x08 into
     * byte 1.
     */
    public void setBit(int iBit)
    {
        if (iBit == sbNoMove)
        {
            m_InfoCLB.setBit(CInfoCLB.b5ExistMove);
        } else if (iBit == sbNoInform)
        {
            m_InfoCLB.setBit(CInfoCLB.b5NoInform);
        } else if (iBit == sbNoLink)
        {
            m_InfoCLB.setBit(CInfoCLB.b5NoLink);
        } else if (iBit >= 0 && iBit < 48)
        {
            int i = iBit / 6;
            m_bSost[i] = (byte) (m_bSost[i] | (1 << (iBit % 6)));
        }
    }

    /**
     * Mirrors setBit. The int mask is inverted before the cast, so only the one bit in the byte
     * changes.
     */
    public void clrBit(int iBit)
    {
        if (iBit == sbNoMove)
        {
            m_InfoCLB.clrBit(CInfoCLB.b5ExistMove);
        } else if (iBit == sbNoInform)
        {
            m_InfoCLB.clrBit(CInfoCLB.b5NoInform);
        } else if (iBit == sbNoLink)
        {
            m_InfoCLB.clrBit(CInfoCLB.b5NoLink);
        } else if (iBit >= 0 && iBit < 48)
        {
            int i = iBit / 6;
            m_bSost[i] = (byte) (m_bSost[i] & ~(1 << (iBit % 6)));
        }
    }

    /**
     * Takes a packet body of 6 or 10 bytes: 6 gives four status bytes and 10 gives eight, and in
     * both cases the two bytes after them go to m_InfoCLB. Any other count returns false and
     * leaves the object cleared. bData must hold the status bytes from iStart on, or the array
     * reads throw.
     */
    public boolean SetData(byte bData[], int iStart, int iKol)
    {
        Clear();
        boolean bRet = true;

        if (iKol == 6)
        {
            m_Len = 4;
        } else if (iKol == 10)
        {
            m_Len = 8;
        } else
        {
            bRet = false;
        }

        if (bRet)
        {
            for (int i = 0; i < m_Len; i++)
            {
                // Status bytes are taken from bData at iStart, and the info bytes follow them
                // at iStart + m_Len.
                m_bSost[i] = bData[iStart + i];
            }

            m_InfoCLB.SetData(bData, iStart + m_Len, 2);
        }

        return (bRet);
    }

    /**
     * Reads from index 0 and accepts only an iKol - 1 of 4 or 8. A count of 5 gives four status
     * bytes with the single info byte at index 4, and 9 gives eight with it at index 8. Counts
     * such as 1 (zero status bytes) or 13 (twelve) fail and leave the object cleared.
     */
    public boolean SetData7(byte bData[], int iKol)
    {
        Clear();
        boolean bRet = true;

        if (((iKol - 1) % 4) == 0 && (iKol - 1) > 0 && (iKol - 1) <= 8)
        {
            m_Len = iKol - 1;
        } else
        {
            bRet = false;
        }

        if (bRet)
        {
            for (int i = 0; i < m_Len; i++)
            {
                m_bSost[i] = bData[i];
            }

            m_InfoCLB.SetData(bData, m_Len, 1);
        }

        return (bRet);
    }

    /**
     * Writes only when iStart is at least the status length plus m_InfoCLB.Len(); otherwise it
     * returns 0 and writes nothing. Status bytes go to bMas from index 0, the bytes
     * m_InfoCLB.GetData puts into a two-byte buffer follow them, and the return is the total count
     * written.
     */
    int GetData(byte bMas[], int iStart)
    {
        int i = 0;

        if (iStart >= Len() + m_InfoCLB.Len())
        {
            int iStop = 0;
            iStop += Len();

            for (i = 0; i < Len(); i++)
            {
                bMas[i] = m_bSost[i];
            }

            byte bMasN[] = new byte[2];
            int iKol = m_InfoCLB.GetData(bMasN, iStart - iStop);

            for (int j = 0; j < iKol; j++)
            {
                // Info bytes land right after the status bytes, since i ends the first loop equal
                // to Len().
                bMas[i + j] = bMasN[j];
            }

            i += iKol;
        }

        return (i);
    }

    /**
     * When testNet fails, zeroes the status bytes and m_Len but leaves m_InfoCLB untouched. The
     * NoInform or NoLink flag that triggered it therefore still reads back, and IsError() still
     * reports it.
     */
    public void Normaliz()
    {
        if (!testNet())
        {
            m_Len = 0;

            for (int i = 0; i < m_bSost.length; i++)
            {
                m_bSost[i] = 0;
            }
        }
    }

    /**
     * Scans bits 0..42; bits 40..42 are sbNoMove, sbNoInform and sbNoLink, read from m_InfoCLB.
     */
    boolean IsError()
    {
        boolean bRet = false;

        // Stops at the first flag that is both set and classed as an error by IsError(int). Flags
        // that are set but not classed, such as the user inputs 32 to 35, do not count.
        for (int i = 0; i < sbEnd; i++)
        {
            if (tstBit(i) && IsError(i))
            {
                bRet = true;
                break;
            }
        }

        return (bRet);
    }

    /**
     * True only after a 10-byte SetData, a 9-byte SetData7, or a copy of such a state.
     */
    public boolean IsExtendet()
    {
        return (m_Len == 8);
    }

    /**
     * Only m_Len changes. Bytes 4 to 7 stay in the array and drop out of Copy, BinStr and
     * toString, but tstBit still reads them.
     */
    void SetNoExtendet()
    {
        m_Len = 4;
    }

    /**
     * Combines sbStatL as bit 0 and sbStatH as bit 1 into a value from 0 to 3; with only sbStatH
     * set the result is 2.
     */
    int GetStatDriv()
    {
        int iRet = 0;

        if (tstBit(sbStatL))
        {
            iRet |= 1;
        }

        if (tstBit(sbStatH))
        {
            iRet |= 2;
        }

        return (iRet);
    }

    //проверяет, что биты NoInform и NoLink не установлены
    public boolean testNet()
    {
        // Both flags come from m_InfoCLB through the tstBit redirect, not from the status bytes.
        return (!tstBit(sbNoInform) && !tstBit(sbNoLink));
    }

    //преобразует массив битовых полей в строку
    String BinStr()
    {
        // Each status byte becomes six characters, highest used bit 0x20 first, plus a space,
        // hence seven per byte. For example 0x05 gives "000101 ". Bits 0x40 and 0x80 are not
        // shown.
        StringBuilder sb = new StringBuilder((m_Len + m_InfoCLB.Len()) * 7);

        for (int i = 0; i < m_Len; i++)
        {
            sb.append((m_bSost[i] & 0x20) != 0 ? '1' : '0');
            sb.append((m_bSost[i] & 0x10) != 0 ? '1' : '0');
            sb.append((m_bSost[i] & 0x08) != 0 ? '1' : '0');
            sb.append((m_bSost[i] & 0x04) != 0 ? '1' : '0');
            sb.append((m_bSost[i] & 0x02) != 0 ? '1' : '0');
            sb.append((m_bSost[i] & 0x01) != 0 ? '1' : '0');
            sb.append(' ');
        }

        sb.append(m_InfoCLB.BinStr());
        return (sb.toString());
    }

    @Override
    public String toString()
    {
        // Each byte becomes a space and two hex digits. Formatter treats a negative byte as
        // unsigned, so 0xC1 prints as C1.
        StringBuilder sb = new StringBuilder((m_Len + m_InfoCLB.Len()) * 3);

        for (int i = 0; i < m_Len; i++)
        {
            sb.append(String.format(" %02X", m_bSost[i]));
        }

        sb.append(m_InfoCLB.toString());
        return (sb.toString());
    }

    /**
     * Returns the internal array itself, not a copy, so writes through it change this object's
     * flags. It is always eight bytes long, whatever m_Len is.
     */
    byte[] Sost()
    {
        return (m_bSost);
    }

    /**
     * Cases are the sb flag numbers 0 to 42, each mapped to a string resource through
     * ALib.context(). Anything else, including 43 and negatives, gives an empty string.
     */
    public static String naimSost(int iBit)
    {
        switch (iBit)
        {
            case 0:
                return (ALib.context().getString(R.string.ALib_InsSK));
            case 1:
                return (ALib.context().getString(R.string.ALib_RestartLU));
            case 2:
                return (ALib.context().getString(R.string.ALib_DoorsRevers));
            case 3:
                return (ALib.context().getString(R.string.ALib_InnerMR));
            case 4:
                return (ALib.context().getString(R.string.ALib_MissingU));
            case 5:
                return (ALib.context().getString(R.string.ALib_PressSTOP));
            case 6:
                return (ALib.context().getString(R.string.ALib_OpenDC));
            case 7:
                return (ALib.context().getString(R.string.ALib_BreakCS));
            case 8:
                return (ALib.context().getString(R.string.ALib_NoJobDS));
            case 9:
                return (ALib.context().getString(R.string.ALib_ShortCS));
            case 10:
                return (ALib.context().getString(R.string.ALib_Call));
            case 11:
                return (ALib.context().getString(R.string.ALib_BadMoveCar));
            case 12:
                return (ALib.context().getString(R.string.ALib_CrashMD));
            case 13:
                return (ALib.context().getString(R.string.ALib_CrashDD));
            case 14:
                return (ALib.context().getString(R.string.ALib_InnerShaft));
            case 15:
                return (ALib.context().getString(R.string.ALib_FaultDS));
            case 16:
                return (ALib.context().getString(R.string.ALib_FaultLock));
            case 17:
                return (ALib.context().getString(R.string.ALib_OpenMR));
            case 18:
                return (ALib.context().getString(R.string.ALib_CarBetween));
            case 19:
                return (ALib.context().getString(R.string.ALib_NoJobSensDC));
            case 20:
                return (ALib.context().getString(R.string.ALib_OpenShaftDoors));
            case 21:
                return (ALib.context().getString(R.string.ALib_OnMD));
            case 22:
                return (ALib.context().getString(R.string.ALib_Reserv1));
            case 23:
                return (ALib.context().getString(R.string.ALib_JumpStart));
            case 24:
                return (ALib.context().getString(R.string.ALib_LockRM));
            case 25:
                return (ALib.context().getString(R.string.ALib_CallFromMR));
            case 26:
                return (ALib.context().getString(R.string.ALib_FaultVoice));
            case 27:
                return (ALib.context().getString(R.string.ALib_LowBitStat));
            case 28:
                return (ALib.context().getString(R.string.ALib_HighBitStat));
            case 29:
                return (ALib.context().getString(R.string.ALib_Reserv29));
            case 30:
                return (ALib.context().getString(R.string.ALib_Reserv30));
            case 31:
                return (ALib.context().getString(R.string.ALib_Reserv31));
            case 32:
                return (ALib.context().getString(R.string.ALib_USER1));
            case 33:
                return (ALib.context().getString(R.string.ALib_USER2));
            case 34:
                return (ALib.context().getString(R.string.ALib_USER3));
            case 35:
                return (ALib.context().getString(R.string.ALib_USER4));
            case 36:
                return (ALib.context().getString(R.string.ALib_BackupPower));
            case 37:
                return (ALib.context().getString(R.string.ALib_VarU));
            case 38:
                return (ALib.context().getString(R.string.ALib_FireRisk));
            case 39:
                return (ALib.context().getString(R.string.ALib_FaultyBattery));
           
			case 40:	
				return (ALib.context().getString(R.string.ALib_StandLift));
			case 41:
				return (ALib.context().getString(R.string.ALib_NoInform));
			case 42:
				return (ALib.context().getString(R.string.ALib_NoLink));
			default:
				return ("");			
        }
    }

    /**
     * Classes a flag number as an error. Because names alias, each case label stands for every
     * name with that value; sbBadSenrUB, for example, also covers sbKdkD1 (8). Numbers not listed,
     * such as 0, 1, 10, 21 to 23, 25 to 36 and 39, return false.
     */
    static boolean IsError(int i)
    {
        boolean bRet = false;

        switch (i)
        {
            case sbRevers:
                bRet = true;
                break;
            case sbInpMP:
                bRet = true;
                break;
            case sbNonU:
                bRet = true;
                break;
            case sbKeyStop:
                bRet = true;
                break;
            case sbOpen:
                bRet = true;
                break;
            case sbDestrSec:
                bRet = true;
                break;
            case sbBadSenrUB:
                bRet = true;
                break;
            case sbKZSecur:
                bRet = true;
                break;
            case sbBadMove:
                bRet = true;
                break;
            case sbEmergDrv:
                bRet = true;
                break;
            case sbEmergOpn:
                bRet = true;
                break;
            case sbInpInnr:
                bRet = true;
                break;
            case sbBadUB:
                bRet = true;
                break;
            case sbEmrgUPL:
                bRet = true;
                break;
            case sbOpenMP:
                bRet = true;
                break;
            case sbLiftStop:
                bRet = true;
                break;
            case sbNoJobDK:
                bRet = true;
                break;
            case sbOpenInnr:
                bRet = true;
                break;
            case sbLockRD:
                bRet = true;
                break;
            case sbVarUSec:
                bRet = true;
                break;
            case sbFireRisk:
                bRet = true;
                break;
            case sbNoMove:
                bRet = true;
                break;
            case sbNoInform:
                bRet = true;
                break;
            case sbNoLink:
                bRet = true;
                break;
            default:
                bRet = false;
                break;
        }

        return (bRet);
    }

    /**
     * True only for 25, 27 and 28 (sbAskMP, sbStatL, sbStatH); GetStatDriv reads the two stat bits
     * together as one value.
     */
    public static boolean IsNoValBit(int i)
    {
        boolean bRet = false;

        switch (i)
        {
            case sbAskMP:
                bRet = true;
                break;
            case sbStatL:
                bRet = true;
                break;
            case sbStatH:
                bRet = true;
                break;
        }

        return (bRet);
    }
}
