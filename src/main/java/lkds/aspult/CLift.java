/*
 * Lift node of the tree, holding the lift's display state, icon codes and access rights.
 * EnableAccess maps an operation number to masks in Tree.s_Access. TotalLift turns the current
 * icon into error, warning and management counts for the parent totals. MngOutput and GradOff send
 * commands for this lift through Tree.s_Send, and nested classes hold the integer codes for icons
 * and state fields.
 */
package lkds.aspult;

import lkds.alib.CHomeB;
import lkds.alib.CLiftB;
import lkds.alib.CMesDisp;
import lkds.alib.CSuppSrvB;

public class CLift extends CLiftB
{
    public int m_CurLvl;
    public int m_TopLvl;
    public int m_MeasurQuality;
    public int m_AveragQuality;
    public int m_SostDor;
    public int m_SostMove;
    public int m_SostWeight;
    public int m_SostError;
    public int m_ModeLift;
    public int m_Damage;
    public boolean m_bDamage;

    public CSuppSrvB m_SuppSrv;

    public boolean m_bIsActNVRAM;

    public int m_IconDev;
    public int m_IconDevGood;
    public int m_SostIcon;
    public int m_Criterion;

    // Checks the operator's access mask against the bits required for the given operation
    public boolean EnableAccess(int what)
    {
        // A test passes when m_Access shares any bit with the mask. s_Access[2] grants all 23
        // operations, and s_Access[1] grants all but 0, 2, 9, 11, 13, 15, 17 and 19. Each even
        // operation n from 8 to 18 also accepts mask n+1, which alone grants odd operation n+1.
        // Numbers outside 0–22 fall through to false.
        switch (what)
        {
            case 0:
                return (m_Access & Tree.s_Access[0]) != 0 || (m_Access & Tree.s_Access[2]) != 0;

            case 1:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0;

            case 2:
                return (m_Access & Tree.s_Access[2]) != 0;

            case 3:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[3]) != 0;

            case 4:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[4]) != 0;

            case 5:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[5]) != 0;

            case 6:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[6]) != 0;

            case 7:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[7]) != 0;

            case 8:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[9]) != 0 || (m_Access & Tree.s_Access[8]) != 0;

            case 9:
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[9]) != 0;

            case 10:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[11]) != 0 || (m_Access & Tree.s_Access[10]) != 0;

            case 11:
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[11]) != 0;

            case 12:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[13]) != 0 || (m_Access & Tree.s_Access[12]) != 0;

            case 13:
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[13]) != 0;

            case 14:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[15]) != 0 || (m_Access & Tree.s_Access[14]) != 0;

            case 15:
                // BatteryActivity gates its test menu on this case, so s_Access[2] or s_Access[15]
                // must share a bit with m_Access.
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[15]) != 0;

            case 16:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[17]) != 0 || (m_Access & Tree.s_Access[16]) != 0;

            case 17:
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[17]) != 0;

            case 18:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[19]) != 0 || (m_Access & Tree.s_Access[18]) != 0;

            case 19:
                return (m_Access & Tree.s_Access[2]) != 0 || (m_Access & Tree.s_Access[19]) != 0;

            case 20:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[20]) != 0;

            case 21:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[21]) != 0;

            case 22:
                return (m_Access & Tree.s_Access[1]) != 0 || (m_Access & Tree.s_Access[2]) != 0
                        || (m_Access & Tree.s_Access[22]) != 0;
        }
        return false;
    }

    public CLift(CHomeB Par)
    {
        super(Par);

        // A new support-service object per lift.
        m_SuppSrv = new CSuppSrvB();

        m_bIsActNVRAM = false;

        // Starting state: floors 0, doors closed, car stopped, no weight, error or damage.
        m_CurLvl = 0;
        m_TopLvl = 0;
        m_SostDor = sostDor.sdClose;
        m_SostMove = sostMove.smStop;
        m_SostWeight = sostWeight.swNone;
        m_SostError = sostError.seNone;
        m_ModeLift = 0;
        m_Damage = 0;
        m_bDamage = false;
    }

    /**
     * Codes stored in m_IconDev; TotalLift sorts them into errors and warnings.
     */
    public class numIconDisp
    {

        public static final int niClear = 0;
        public static final int niError = 1;
        public static final int niClose = 2;
        public static final int niOpen = 3;
        public static final int niMove = 4;
        public static final int niNoBP = 5;
        public static final int niNoInf = 6;
        public static final int niNoLink = 7;
        public static final int niOpened = 8;
        public static final int niClosin = 9;
        public static final int niMoveUp = 10;
        public static final int niMoveDw = 11;
        public static final int niCls90 = 12;
        public static final int niCls15 = 13;
        public static final int niCls110 = 14;
        public static final int niMov15 = 15;
        public static final int niMov90 = 16;
        public static final int niMov110 = 17;
        public static final int niMUp15 = 18;
        public static final int niMUp90 = 19;
        public static final int niMUp110 = 20;
        public static final int niMDw15 = 21;
        public static final int niMDw90 = 22;
        public static final int niMDw110 = 23;
        public static final int niOpn15 = 24;
        public static final int niOpn90 = 25;
        public static final int niOpn110 = 26;
        public static final int niCln15 = 27;
        public static final int niCln90 = 28;
        public static final int niCln110 = 29;
        public static final int niOpd15 = 30;
        public static final int niOpd90 = 31;
        public static final int niOpd110 = 32;
    }

    /**
     * Raw icon code, one of numIconDisp, that TotalLift switches on.
     */
    int Icon()
    {
        return m_IconDev;
    }

    /**
     * Stored separately from m_IconDev and returned as is.
     */
    int IconGood()
    {
        return m_IconDevGood;
    }

    public class sostIcon
    {
        public static final int srNone = 0;
        public static final int srRed = 1;
        public static final int srYelow = 2;
    }

    public class lvlErr
    {
        public static final int erNone = 0;
        public static final int erNoNet = 1;
        public static final int erNoU = 2;
        public static final int erUB = 3;
        public static final int erNB = 4;
        public static final int erLock = 5;
        public static final int erDoor = 6;
        public static final int erUKSL = 7;
        public static final int erMove = 8;
        public static final int erKZNB = 9;
        public static final int erStvol = 10;
    }


    /**
     * Door states; the constructor starts m_SostDor at sdClose.
     */
    public class sostDor
    {
        public static final int sdNone = 0;
        public static final int sdOpened = 1;
        public static final int sdClosing = 2;
        public static final int sdOpen = 3;
        public static final int sdClose = 4;
    }


    /**
     * Motion states; the constructor starts m_SostMove at smStop.
     */
    public class sostMove
    {
        public static final int smNone = 0;
        public static final int smMoved = 1;
        public static final int smMovedUp = 2;
        public static final int smMovedDw = 3;
        public static final int smStop = 4;
    }


    public class sostWeight
    {
        public static final int swNone = 0;
        public static final int sw15kg = 1;
        public static final int sw90 = 2;
        public static final int sw110 = 3;
    }


    public class sostError
    {
        public static final int seNone = 0;
        public static final int seNoBP = 1;
    }


    @Override
    public int TotalLift(int[] pErr, int[] pWrn, int[] pMng)
    {
        // Out-parameters are reset first so each call reports only this lift, which the parent
        // adds into its sums.
        pErr[0] = 0;
        pWrn[0] = 0;
        pMng[0] = 0;

        // A lift with m_InsContr set counts once as managed, whatever its icon.
        if (m_InsContr) pMng[0]++;

        // niError counts as an error, and niClose to niOpened plus niMoveUp count as warnings.
        // niClosin is a warning only with device status bit 15 or 23 set, e.g. niClosin with bit
        // 23 gives pWrn[0] = 1. Every other code, such as niClear, niMoveDw or codes 12 to 32,
        // adds nothing.
        switch (Icon())
        {
            case numIconDisp.niError:
                pErr[0]++;
                break;
            case numIconDisp.niClose:
            case numIconDisp.niOpen:
            case numIconDisp.niMove:
            case numIconDisp.niNoBP:
            case numIconDisp.niNoInf:
            case numIconDisp.niNoLink:
            case numIconDisp.niOpened:
            case numIconDisp.niMoveUp:
                pWrn[0]++;
                break;
            case numIconDisp.niClosin:
                if (m_pDev.m_Sost.tstBit(15)
                        || m_pDev.m_Sost.tstBit(23))
                    pWrn[0]++;
                break;
        }

        // Each lift counts as one, whatever its state.
        return 1;
    }


    /**
     * Sends an output command for this lift: On becomes 1 or 0, while Offset and Data go as given,
     * tagged with m_IdentDB.
     */
    void MngOutput(boolean On, int Offset, byte[] Data)
    {
        CMesDisp pMesDisp = new CMesDisp();
        pMesDisp.Create_MngOutput(m_IdentDB, On ? 1 : 0, Offset, Data);
        Tree.s_Send.SendMes(pMesDisp);
    }

    /**
     * Sends the GradOff command for this lift, identified by m_IdentDB.
     */
    void GradOff()
    {
        CMesDisp pMesDisp = new CMesDisp();
        pMesDisp.Create_GradOff(m_IdentDB);
        Tree.s_Send.SendMes(pMesDisp);
    }
}
