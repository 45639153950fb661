/*
 * Describes one device on a bus: its bus address, device type, extension type and protocol bits,
 * the time of its last state, and three state objects. The static int constants name the values
 * that these fields are compared against, grouped by prefix. Numbers repeat across groups, so a
 * bare value does not show which name it was set from: te25a and te6S17 are both 5, and teRS485
 * and teUCL are both 1. The IsV6, IsV7 and IsPro checks exist both for this instance's m_TypDev
 * and as static tests on any type number.
 */
package lkds.alib;

import java.util.Date;

public class CDev {
    /**
     * ttNone is -1 rather than 0. The numbers also do not follow declaration order: ttIntercomFull
     * is 4 and ttIntercomSimpl is 5.
     */
    public static final int ttNone            = -1;
    public static final int ttExtenderWiFi    =  6;
    public static final int ttAdapInputs      =  7;
    public static final int ttTelecontrol     =  8;
    public static final int ttIntercomAdap    =  9;
    public static final int ttIntercomSimpl   =  5;
    public static final int ttIntercomFull    =  4;

    public static final int laNone            = -1;
    public static final int laClassic         =  0;
    public static final int laExtended        =  1;
    public static final int laFull            =  2;

    public static final int sb1k              =  0;
    public static final int sb2k              =  1;
    public static final int sbRez1            =  2;
    public static final int sbRez2            =  3;

    /**
     * Two te lists share one number range. te17g and te6Mog are both 1, and te25g and te6Otis are
     * both 4. teNone and te6Load are both 0, so the constructor's default of 0 reads as either
     * name.
     */
    public static final int teNone            =  0;
    public static final int te25a             =  5;
    public static final int te25b             =  6;
    public static final int te17a             =  2;
    public static final int te17b             =  3;
    public static final int te32a             =  8;
    public static final int te32b             =  9;
    public static final int te25g             =  4;
    public static final int te17g             =  1;
    public static final int te32g             =  7;
    public static final int te6Load           =  0;
    public static final int te6Mog            =  1;
    public static final int te6MPPL           =  3;
    public static final int te6MEL            =  2;
    public static final int te6LGDI           = 10;
    public static final int te6LGDSS          = 11;
    public static final int te6Otis           =  4;
    public static final int te6S17            =  5;
    /**
     * te6S9 is 38, and te6PLK (25) follows te6THYS_50 (22), so this list is not sorted by value
     * and gaps cannot be found by scanning it.
     */
    public static final int te6S9             = 38;
    public static final int te6S32            =  6;
    public static final int te6UCL            =  7;
    public static final int te6Rele           =  8;
    public static final int te6Sodi           =  9;
    public static final int te6AXEL           = 13;
    public static final int te6ELEX           = 14;
    public static final int te6SPUL           = 15;
    public static final int te6THYSSEN        = 16;
    public static final int te6OLIMP          = 17;
    public static final int te6Doppler        = 18;
    public static final int te6THYSSEN3       = 19;
    public static final int te6EXPRESS        = 20;
    public static final int te6BLT            = 21;
    public static final int te6THYS_50        = 22;
    public static final int te6PLK            = 25;
    public static final int te6LISA           = 23;
    public static final int te6Schind         = 24;
    public static final int te6UELR           = 26;
    public static final int te6THYSMCI        = 27;
    public static final int te6ORONA          = 28;
    public static final int te6ARKEL          = 29;
    public static final int te6BG15           = 30;
    public static final int te6MPPL2          = 31;
    public static final int te6VEGA           = 32;
    public static final int te6SodQI          = 33;
    public static final int te6TR             = 34;
    public static final int te6DMG            = 35;
    public static final int te6MIK_EL         = 36;
    public static final int te6KONE           = 37;
    public static final int te6HYUNDAI        = 39;
    public static final int te6NICE           = 40;


    public static final int tpMECS            = 1;
    public static final int tpRMEM            = 2;

    /**
     * These are the type numbers tested by IsV6, IsV7, IsPro and IsKDK. The value 15 is not
     * defined. tdNone is 0, the value the constructor gives m_TypDev.
     */
    public static final int tdNone            = 0;
    public static final int tdLB30            = 1;
    public static final int tdLB31            = 2;
    public static final int tdLB4X            = 3;
    public static final int tdLB5X            = 4;
    public static final int tdLBE             = 5;
    public static final int tdLBC             = 6;
    public static final int tdLBO             = 7;
    public static final int tdShulk           = 8;
    public static final int tdUKL             = 9;
    public static final int tdRSUL            = 10;
    public static final int tdLB6X            = 11;
    public static final int tdLB6Pro          = 12;
    public static final int tdTerminal        = 13;
    public static final int tdLB7             = 14;
    public static final int tdIT              = 16;
    public static final int tdBRP             = 17;
    public static final int tdIT60            = 18;

    /**
     * These te names reuse small numbers already taken above. teMEL and te6MEL are both 2.
     * teRS485, teUCL, teMogil and teLCBI are all 1.
     */
    public static final int teMEL             = 2;
    public static final int teMPPL            = 3;
    public static final int teUCL             = 1;
    public static final int teCAN             = 4;
    public static final int teRS485           = 1;
    public static final int teRS232           = 2;
    public static final int teMogil           = 1;
    public static final int tePU2             = 2;
    public static final int tePU3             = 3;
    public static final int teRS422           = 5;
    public static final int teRS232nl         = 7;
    public static final int teRS485nl         = 6;
    public static final int teLCBI            = 1;
    public static final int teLCBII           = 2;
    public static final int teLBII            = 3;
    public static final int teRCBII           = 4;
    public static final int teNCE             = 17;
    public static final int teSPT942          = 3;
    public static final int teTCB             = 5;
    public static final int teBufOut          = 8;
    public static final int teEscal           = 12;
    public static final int teODM             = 30;
    /**
     * These fields are public and are read and written directly, with no checks on their range.
     */
    public int m_AdrBus;
    public int m_TypDev;
    public int m_TypExt;
    public int m_BitProt;

    /**
     * Holds new Date(0), the 1970 epoch, until a real state time is stored.
     */
    public Date	    m_TimSost;

    public CSostDev   m_Sost;
    public CSostSens  m_SostSens;
    public CSostDZ    m_SostDZ;

    /**
     * Sets every int field to 0, so m_TypDev reads as tdNone and all the type tests below return
     * false. It creates the three state objects, so they start non-null.
     */
    public CDev()
    {
        m_AdrBus   = 0;
        m_TypDev   = 0;
        m_TypExt   = 0;
        m_BitProt  = 0;
        m_TimSost  = new Date(0);
        m_Sost     = new CSostDev();
        m_SostSens = new CSostSens();
        m_SostDZ   = new CSostDZ();
    }

    /**
     * Each instance form passes m_TypDev to the static test of the same name.
     */
    public boolean IsV6()
    {
        return IsV6(m_TypDev);
    }

    /**
     * True only for tdLBC (6). IsV6, IsV7 and IsPro do not count this type.
     */
    public boolean IsKDK() {
        return (m_TypDev == tdLBC);
    }

    public boolean IsV7()
    {
        return IsV7(m_TypDev);
    }

    public boolean IsPro()
    {
        return IsPro(m_TypDev);
    }

    /**
     * True for tdLB6Pro (12) and tdLB7 (14).
     */
    public static boolean IsPro(int typDev)
    {
        return ((typDev == tdLB6Pro) || (typDev == tdLB7));
    }

    /**
     * True for tdLB6X, tdLB6Pro and tdLB7, which are 11, 12 and 14. tdTerminal (13) lies between
     * them but gives false, so this cannot be replaced by a range check such as typDev >= 11 &&
     * typDev <= 14.
     */
    public static boolean IsV6(int typDev)
    {
        return ((typDev == tdLB6X) || (typDev == tdLB6Pro) || (typDev == tdLB7));
    }

    /**
     * True only for tdLB7 (14). That type also passes IsV6 and IsPro, so a branch on IsV6 placed
     * before one on IsV7 catches it first.
     */
    public static boolean IsV7(int typDev)
    {
        return (typDev == tdLB7);
    }
}
