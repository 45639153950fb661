/*
 * Models one lift-type device as a node in a tree. Its settings are written to and read from the
 * attributes of a "LIFT" XML element, and it also carries runtime state taken from m_pDev.
 * XMLCreate and XMLAddG build the element under the owner's element and fill it through
 * XMLUpdateG. XMLLoadG reads the attributes back with per-field fallbacks, trims the strings,
 * hands child elements to the three tables and then calls the base loader. New device states enter
 * through SetSost, which stamps times, filters the no-move bit and uses SostEQ to decide whether
 * the state counts as changed. Per-bit user settings are looked up in this node's tables first and
 * then in the root's.
 */
package lkds.alib;

import android.annotation.SuppressLint;

import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CLiftB extends CNodeTreeB {
    /**
     * Each name below is used both by XMLUpdateG to write and by XMLLoadG to read, so renaming one
     * changes the stored format in both directions.
     */
    static final String s_Lift = "LIFT";
    static final String s_ID = "ID";
    static final String s_Ident = "Ident";
    static final String s_IDPro = "IDPro";
    static final String s_SubNet = "SubNet";
    static final String s_UM = "UM";
    static final String s_Slot = "Slot";
    static final String s_Addr = "Addr";
    static final String s_InsContr = "InsContr";
    static final String s_GUID = "GUID";
    static final String s_NameLock = "NameLock";
    static final String s_Owner = "Owner";
    static final String s_ServBrig = "ServBrig";
    static final String s_Mehan = "Mehan";
    static final String s_RegNum = "RegNum";
    static final String s_Model = "Model";
    static final String s_Wight = "Wight";
    static final String s_Speed = "Speed";
    static final String s_TotlStop = "TotlStop";
    static final String s_JobYear = "JobYear";
    static final String s_DatTO = "DatTO";
    static final String s_Manuf = "Manuf";
    static final String s_Reduct = "Reduct";
    static final String s_ElDriver = "ElDriver";
    static final String s_Kanat = "Kanat";
    static final String s_SkafManag = "SkafManag";
    static final String s_Typ = "Typ";
    static final String s_TotLvlUnder = "TotLvlUnder";
    static final String s_NameFloor = "NameFloor";
    static final String s_Access = "Access";
    static final String s_Comment = "Comment";
    static final String s_VideoCmd = "VideoCmd";
    static final String s_SignalMan = "SignalMan";
    static final String s_FactoryNumLU = "FactoryNumLU";
    /**
     * Holds the bus address saved as "Addr", plus the current state (m_Sost) and its receive time
     * (m_TimSost) that tstBit, IsKnovSost and SetSost work on.
     */
    public CDev m_pDev = new CDev();
    public String m_Comment = "";
    public int m_Ident = 0;
    public int m_IDPro = 0;
    /**
     * Starts at -1 here, but XMLLoadG sets 0 when the attribute is missing or not a number.
     */
    public int m_SubNet = -1;
    public int m_NumUM = 0;
    public int m_NumSLOT = 0;
    public boolean m_InsContr;
    public String m_OwnerLift;
    public String m_ServBrig;
    public String m_Mehan;
    public String m_RegNum;
    public String m_ModelLift;
    public String m_WightLift;
    public String m_SpeedLift;
    public String m_TotlStop;
    public String m_JobYear;
    public String m_DatTO;
    public String m_ManufLift;
    public String m_Reduct;
    public String m_ElDriver;
    public String m_Kanat;
    public String m_SkafManag;
    public String m_ID;
    /**
     * XMLUpdateG writes this as 32 uppercase hex digits without dashes; CreateGUID replaces it
     * with a random value.
     */
    UUID m_GUID = new UUID(0, 0);
    String m_NameFloor;
    public int m_TotLvlUnder = 0;
    int m_TypLift = 0;
    /**
     * The constructor resets all five timestamps to epoch 0; SetSost later advances m_LastError
     * and m_LastMove.
     */
    Date m_LastError = new Date();
    Date m_LastMove = new Date();
    Date m_LastTimSTAT = new Date();
    Date m_LastTimDriv = new Date();
    Date m_LastTimDoor = new Date();
    int m_LastTotDriv = 0;
    int m_LastTotDoor = 0;
    /**
     * The tables are built with this node as owner. XMLCreate, XMLLoadG, IsModify and ClearModify
     * each work through all three of them.
     */
    CTabStateB m_TabState = new CTabStateB(this);
    CTabOutB m_TabOut = new CTabOutB(this);
    public CTabTermDevB m_TabTermDev = new CTabTermDevB(this);
    /**
     * SetSost sets this and m_FirstSost when an incoming state counts as changed; nothing in this
     * class resets them.
     */
    public boolean m_NewSost = false;
    boolean m_FirstSost = false;
    /**
     * Starts true and is cleared by the first SetSost call.
     */
    boolean m_AskSost = true;
    boolean m_SendAskEtaj = false;
    int m_CodServKey = 0;
    int m_NumTblErr = 0;
    int m_PrefErr = 0;
    int m_SuffErr = 0;
    public int m_NumEtaj = 0;
    public int m_NumOpen1 = 0;
    public int m_NumOpen2 = 0;
    int m_Flags = 0;
    int m_FlagSelRep = 0;
    int m_DopGetSK = 0;
    public boolean m_bIsStat = false;
    public boolean m_bIsCache = false;
    public boolean m_bIsSrv18 = false;
    boolean m_GroupSel = false;
    boolean m_LastEdit = false;
    boolean m_OnlyCall = false;
    protected int m_Access = 0;
    public String m_SignalMan;
    public String m_FactoryNumLU;
    String m_NameLock;
    String m_VideoCmd;
    /**
     * Repeats the field initial values. m_InsContr defaults to true, the same fallback XMLLoadG
     * uses.
     */
    public CLiftB(CHomeB pNodeOwner) {
        super(pNodeOwner);
        m_Ident = 0;
        m_IDPro = 0;
        m_LastMove.setTime(0);
        m_LastTimSTAT.setTime(0);
        m_LastTimDriv.setTime(0);
        m_LastTimDoor.setTime(0);
        m_LastTotDriv = 0;
        m_LastTotDoor = 0;
        m_InsContr = true;
        m_NewSost = false;
        m_FirstSost = false;
        m_AskSost = true;
        m_SendAskEtaj = false;
        m_CodServKey = 0;
        m_NumTblErr = 0;
        m_PrefErr = 0;
        m_SuffErr = 0;
        m_NumEtaj = 0;
        m_NumOpen1 = 0;
        m_NumOpen2 = 0;
        m_TypLift = 0;
        m_TotLvlUnder = 0;
        m_Flags = 0;
        m_FlagSelRep = 0;
        m_DopGetSK = 0;
        m_bIsStat = false;
        m_bIsCache = false;
        m_bIsSrv18 = false;
        m_GroupSel = false;
        m_LastEdit = false;
        m_OnlyCall = false;
        m_Access = 0;

        m_InsContr = true;
        m_LastError.setTime(0);
    }

    static final String s_Name = "Name";

    @Override
    @SuppressLint("DefaultLocale")
    void XMLUpdateG() {
        // Writes every setting as a string attribute; numbers are written in decimal through
        // String.valueOf.
        m_XMLNodeG.setAttribute(s_Name, m_Name);
        m_XMLNodeG.setAttribute(s_ID, m_ID);
        m_XMLNodeG.setAttribute(s_Ident, String.valueOf(m_Ident));
        // For example 0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d becomes
        // 0A1B2C3D4E5F6A7B8C9D0E1F2A3B4C5D; XMLLoadG puts the dashes back at positions 8, 12, 16
        // and 20.
        String guid = m_GUID.toString().replace("-", "").toUpperCase();
        m_XMLNodeG.setAttribute(s_GUID, guid);
        m_XMLNodeG.setAttribute(s_SubNet, String.valueOf(m_SubNet));
        m_XMLNodeG.setAttribute(s_UM, String.valueOf(m_NumUM));
        m_XMLNodeG.setAttribute(s_Slot, String.valueOf(m_NumSLOT));
        m_XMLNodeG.setAttribute(s_Addr, String.valueOf(m_pDev.m_AdrBus));
        m_XMLNodeG.setAttribute(s_IDPro, String.valueOf(m_IDPro));
        // XMLLoadG reads any nonzero number back as true.
        m_XMLNodeG.setAttribute(s_InsContr, String.valueOf(m_InsContr ? 1 : 0)); // bool
        m_XMLNodeG.setAttribute(s_NameLock, m_NameLock);
        m_XMLNodeG.setAttribute(s_Owner, m_OwnerLift);
        m_XMLNodeG.setAttribute(s_ServBrig, m_ServBrig);
        m_XMLNodeG.setAttribute(s_Mehan, m_Mehan);
        m_XMLNodeG.setAttribute(s_RegNum, m_RegNum);
        m_XMLNodeG.setAttribute(s_Model, m_ModelLift);
        m_XMLNodeG.setAttribute(s_Wight, m_WightLift);
        m_XMLNodeG.setAttribute(s_Speed, m_SpeedLift);
        m_XMLNodeG.setAttribute(s_TotlStop, m_TotlStop);
        m_XMLNodeG.setAttribute(s_JobYear, m_JobYear);
        m_XMLNodeG.setAttribute(s_DatTO, m_DatTO);
        m_XMLNodeG.setAttribute(s_Manuf, m_ManufLift);
        m_XMLNodeG.setAttribute(s_Reduct, m_Reduct);
        m_XMLNodeG.setAttribute(s_ElDriver, m_ElDriver);
        m_XMLNodeG.setAttribute(s_Kanat, m_Kanat);
        m_XMLNodeG.setAttribute(s_SkafManag, m_SkafManag);
        m_XMLNodeG.setAttribute(s_Typ, String.valueOf(m_TypLift));
        m_XMLNodeG.setAttribute(s_TotLvlUnder, String.valueOf(m_TotLvlUnder));
        m_XMLNodeG.setAttribute(s_NameFloor, m_NameFloor);
        m_XMLNodeG.setAttribute(s_Access, String.valueOf(m_Access));
        // Each line feed is stored as the four literal characters backslash, r, backslash, n, so
        // "a" LF "b" is saved as a\r\nb. XMLLoadG reverses this.
        m_XMLNodeG.setAttribute(s_Comment, m_Comment.replaceAll("\n", "\\\\r\\\\n"));
        m_XMLNodeG.setAttribute(s_VideoCmd, m_VideoCmd);
        m_XMLNodeG.setAttribute(s_SignalMan, m_SignalMan);
        m_XMLNodeG.setAttribute(s_FactoryNumLU, m_FactoryNumLU);

        // The base class writes its own attributes after this node's.
        super.XMLUpdateG();
    }

    /**
     * Binds each new output to this node's output table.
     */
    COutB CreateOut(int Ind) {
        return new COutB(Ind, m_TabOut);
    }

    @Override
    public int TypNode() {
        return tnLift;
    }

    /**
     * Binds each new state to this node's state table.
     */
    CStateB CreateState(int Ind) {
        return new CStateB(Ind, m_TabState);
    }

    void XMLAddG() {
        // The owner's element must already exist, because the new element is appended to it as its
        // last child.
        m_XMLNodeG = Root().m_XMLDOMG.createElement(s_Lift);
        m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
        XMLUpdateG();
    }

    /**
     * This node's element is created first, so the three tables have a parent element to add
     * theirs to.
     */
    void XMLCreate() {
        XMLAddG();
        m_TabState.XMLCreate();
        m_TabOut.XMLCreate();
        m_TabTermDev.XMLCreate();
    }

    /**
     * Each number is parsed in its own try block, so one bad attribute falls back to its default
     * without affecting the others. Standard DOM getAttribute returns an empty string for a
     * missing attribute, which makes the parse fail and keeps the later trim calls away from null.
     */
    void XMLLoadG(Element aXMLNodeG) throws ErrorXML {
        m_XMLNodeG = aXMLNodeG;
        m_Name = m_XMLNodeG.getAttribute(s_Name);
        m_ID = m_XMLNodeG.getAttribute(s_ID);
        try {
            m_Ident = Integer.parseInt(m_XMLNodeG.getAttribute(s_Ident));
        } catch (
                Exception ignored) {
            m_Ident = 0;
        }
        String guid = m_XMLNodeG.getAttribute(s_GUID);
        try {
            // A value shorter than 32 characters, or one that is not hex, throws and falls back to
            // the zero UUID.
            m_GUID = UUID.fromString(
                    guid.substring(0, 8)
                            + "-" + guid.substring(8, 12)
                            + "-" + guid.substring(12, 16)
                            + "-" + guid.substring(16, 20)
                            + "-" + guid.substring(20, 32)
            );
        } catch (Exception ignored) {
            m_GUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
        }
        try {
            m_SubNet = Integer.parseInt(m_XMLNodeG.getAttribute(s_SubNet));
        } catch (
                Exception ignored) {
            m_SubNet = 0;
        }
        try {
            m_NumUM = Integer.parseInt(m_XMLNodeG.getAttribute(s_UM));
        } catch (
                Exception ignored) {
            m_NumUM = 0;
        }
        try {
            m_NumSLOT = Integer.parseInt(m_XMLNodeG.getAttribute(s_Slot));
        } catch (
                Exception ignored) {
            m_NumSLOT = 0;
        }
        try {
            m_pDev.m_AdrBus = Integer.parseInt(m_XMLNodeG.getAttribute(s_Addr));
        } catch (
                Exception ignored) {
            m_pDev.m_AdrBus = 0;
        }
        try {
            m_IDPro = Integer.parseInt(m_XMLNodeG.getAttribute(s_IDPro));
        } catch (
                Exception ignored) {
            m_IDPro = 0;
        }
        try {
            m_InsContr = Integer.parseInt(m_XMLNodeG.getAttribute(s_InsContr)) != 0; // bool
        } catch (
                Exception ignored) {
            // Falls back to true, like the constructor, not to false.
            m_InsContr = true;
        }
        m_NameLock = m_XMLNodeG.getAttribute(s_NameLock);
        m_OwnerLift = m_XMLNodeG.getAttribute(s_Owner);
        m_ServBrig = m_XMLNodeG.getAttribute(s_ServBrig);
        m_Mehan = m_XMLNodeG.getAttribute(s_Mehan);
        m_RegNum = m_XMLNodeG.getAttribute(s_RegNum);
        m_ModelLift = m_XMLNodeG.getAttribute(s_Model);
        m_WightLift = m_XMLNodeG.getAttribute(s_Wight);
        m_SpeedLift = m_XMLNodeG.getAttribute(s_Speed);
        m_TotlStop = m_XMLNodeG.getAttribute(s_TotlStop);
        m_JobYear = m_XMLNodeG.getAttribute(s_JobYear);
        m_DatTO = m_XMLNodeG.getAttribute(s_DatTO);
        m_ManufLift = m_XMLNodeG.getAttribute(s_Manuf);
        m_Reduct = m_XMLNodeG.getAttribute(s_Reduct);
        m_ElDriver = m_XMLNodeG.getAttribute(s_ElDriver);
        m_Kanat = m_XMLNodeG.getAttribute(s_Kanat);
        m_SkafManag = m_XMLNodeG.getAttribute(s_SkafManag);
        try {
            m_TypLift = Integer.parseInt(m_XMLNodeG.getAttribute(s_Typ));
        } catch (
                Exception ignored) {
            m_TypLift = 0;
        }
        try {
            m_TotLvlUnder = Integer.parseInt(m_XMLNodeG.getAttribute(s_TotLvlUnder));
        } catch (Exception ignored) {
            m_TotLvlUnder = 0;
        }
        m_NameFloor = m_XMLNodeG.getAttribute(s_NameFloor);
        try {
            m_Access = Integer.parseInt(m_XMLNodeG.getAttribute(s_Access));
        } catch (
                Exception ignored) {
            m_Access = 0;
        }
        // Turns the stored literal backslash-r-backslash-n text back into line feeds.
        m_Comment = m_XMLNodeG.getAttribute(s_Comment).replaceAll("\\\\r\\\\n", "\n");
        m_VideoCmd = m_XMLNodeG.getAttribute(s_VideoCmd);
        m_SignalMan = m_XMLNodeG.getAttribute(s_SignalMan);
        m_FactoryNumLU = m_XMLNodeG.getAttribute(s_FactoryNumLU);
        // удаляем пробелы
        m_ID = m_ID.trim();
        // The comment is trimmed after its line feeds are restored, so leading and trailing line
        // feeds are dropped.
        m_Name = m_Name.trim();
        m_NameLock = m_NameLock.trim();
        m_OwnerLift = m_OwnerLift.trim();
        m_ServBrig = m_ServBrig.trim();
        m_Mehan = m_Mehan.trim();
        m_RegNum = m_RegNum.trim();
        m_ModelLift = m_ModelLift.trim();
        m_WightLift = m_WightLift.trim();
        m_SpeedLift = m_SpeedLift.trim();
        m_TotlStop = m_TotlStop.trim();
        m_JobYear = m_JobYear.trim();
        m_DatTO = m_DatTO.trim();
        m_ManufLift = m_ManufLift.trim();
        m_Reduct = m_Reduct.trim();
        m_ElDriver = m_ElDriver.trim();
        m_Kanat = m_Kanat.trim();
        m_SkafManag = m_SkafManag.trim();
        m_NameFloor = m_NameFloor.trim();
        m_Comment = m_Comment.trim();
        m_VideoCmd = m_VideoCmd.trim();
        m_SignalMan = m_SignalMan.trim();
        m_FactoryNumLU = m_FactoryNumLU.trim();

        // Only element children are handled, matched by tag name to the three tables. Other tags
        // are skipped. If a table tag appears twice, that table loads twice.
        for (Node aXMLChild = m_XMLNodeG.getFirstChild(); aXMLChild != null; aXMLChild = aXMLChild.getNextSibling()) {
            if (aXMLChild.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element aWork = (Element) aXMLChild;
            if (aWork.getNodeName().equals(CTabStateB.s_TabState)) {
                m_TabState.XMLLoadG(aWork);
                continue;
            }
            if (aWork.getNodeName().equals(CTabOutB.s_TabOut)) {
                m_TabOut.XMLLoadG(aWork);
                continue;
            }
            if (aWork.getNodeName().equals(CTabTermDevB.s_TabTermDev)) {
                m_TabTermDev.XMLLoadG(aWork);
            }
        }
        // The base class loads after this node's attributes and tables.
        super.XMLLoadG();
    }

    /**
     * Returns false for a bit whose user state is defined and disabled, even when the device
     * reports it set; otherwise it returns the device bit.
     */
    boolean tstBit(int numBit) {
        CStateB aState = FindUserState(numBit);
        if (aState != null && aState.m_Disabl) {
            return false;
        }
        return m_pDev.m_Sost.tstBit(numBit);
    }

    /**
     * For example, a lift named L1 with ID 7 in a house named House, whose owner is named Street,
     * gives "Street,House,L1 (7)".
     */
    String Adr() {
        if (m_pOwner != null) {
            return AdrNoID() + " (" + m_ID + ")";
        }
        return "";
    }

    /**
     * Uses the same names as AdrNoID in reverse order, for example "L1,House,Street". A non-null
     * owner must itself have an owner.
     */
    String RAdr() {
        if (m_pOwner != null) {
            return m_Name + "," + m_pOwner.m_Name + "," + m_pOwner.m_pOwner.m_Name;
        }
        return "";
    }

    String AdrNoID() {
        if (m_pOwner != null) {
            return m_pOwner.m_pOwner.m_Name + "," + m_pOwner.m_Name + "," + m_Name;
        }
        return "";
    }

    /**
     * Adds one more ancestor in front of AdrNoID, so the owner chain must be three levels deep.
     */
    String FullAdr() {
        if (m_pOwner != null)             {
            return m_pOwner.m_pOwner.m_pOwner.m_Name + "," + m_pOwner.m_pOwner.m_Name + "," + m_pOwner.m_Name + "," + m_Name;
        }
        return "";
    }

    /**
     * A positive level first picks from the semicolon list. With "B;G;1", level 2 gives "G".
     * Otherwise the level is numbered from the floor count below ground, skipping zero: with
     * m_TotLvlUnder 2, level 1 gives -1-1 = -2.
     */
    String NameFloor(int RealLevel) {
        if (RealLevel > 0 && !m_NameFloor.isEmpty()) {
            String[] names = m_NameFloor.split("[;]");
            if (names.length >= RealLevel) {
                return names[RealLevel - 1];
            }
        }
        // Used when the level is zero or less, when no names are set, or when the list has fewer
        // entries than the level.
        RealLevel -= m_TotLvlUnder;
        if (RealLevel <= 0) {
            RealLevel -= 1;
        }
        return String.valueOf(RealLevel);
    }

    /**
     * True for two of the four type codes in typLift.
     */
    public boolean IsEscal() {
        return m_TypLift == typLift.tdEscal || m_TypLift == typLift.tdTravol;
    }

    /**
     * Becomes true once SetSost has stamped m_TimSost with a nonzero time.
     */
    public boolean IsKnovSost() {
        return (m_pDev.m_TimSost.getTime() != 0);
    }

    int IndxPic() {
        if (IsEscal()) {
            return 1;
        }
        return 0;
    }

    /**
     * Same arithmetic as the numeric branch of NameFloor. With m_TotLvlUnder 2, NumLevel 3 gives
     * 1, NumLevel 2 gives 0 and then -1, and NumLevel 1 gives -2.
     */
    int RealLevel(int NumLevel) {
        int Real = NumLevel - m_TotLvlUnder;
        if (Real <= 0) {
            Real -= 1;
        }
        return Real;
    }

    boolean CreateGUID() {
        m_GUID = UUID.randomUUID();
        return true;
    }

    /**
     * All three conditions must hold: the device bit is set, and the key code is nonzero and below
     * 0xFF00.
     */
    boolean IsKeyServ() {
        return m_pDev.m_Sost.tstBit(CSostDev.sbKeyServ) && m_CodServKey != 0 && m_CodServKey < 0xFF00;
    }

    /**
     * The node's own table takes priority over the root's. An entry only counts when m_bDefine is
     * true, so an undefined local entry lets the root's entry apply.
     */
    public CStateB FindUserState(int NumF) {
        CStateB pState = m_TabState.m_TabState.get(NumF);
        if (pState != null && pState.m_bDefine) {
            return pState;
        }
        pState = Root().m_TabState.m_TabState.get(NumF);
        if (pState != null && pState.m_bDefine) {
            return pState;
        }
        return null;
    }

    /**
     * Same two-level lookup as FindUserState, over the output tables.
     */
    public COutB FindUserOut(int NumF) {
        COutB pOut = m_TabOut.m_TabOut.get(NumF);
        if (pOut != null && pOut.m_bDefine) {
            return pOut;
        }
        pOut = Root().m_TabOut.m_TabOut.get(NumF);
        if (pOut != null && pOut.m_bDefine) {
            return pOut;
        }
        return null;
    }

    public String TypDev() {
        return nameTypDev(m_TypLift);
    }

    /**
     * Works on copies, so the stored state and Cmp are left unchanged. Bit 22 is always ignored,
     * and bit 21 is also ignored unless the device is an escalator type. Two states of different
     * kinds, where only one passes testNet, are never equal.
     */
    boolean SostEQ(CSostDev Cmp) {
        if (this.m_pDev.m_Sost.testNet() && Cmp.testNet()) {
            CSostDev aWork1 = new CSostDev(this.m_pDev.m_Sost);
            CSostDev aWork2 = new CSostDev(Cmp);
            aWork2.clrBit(22);
            aWork1.clrBit(22);
            if (!IsEscal()) {
                aWork1.clrBit(21);
                aWork2.clrBit(21);
            }
            // Only the first eight elements of Sost() take part in the comparison.
            for (int i = 0; i < 8; i++) {
                if (aWork1.Sost()[i] != aWork2.Sost()[i]) {
                    return false;
                }
            }
            return true;
        } else if (!this.m_pDev.m_Sost.testNet() && !Cmp.testNet()) {
            return this.m_pDev.m_Sost.m_InfoCLB.EQ(Cmp.m_InfoCLB);
        }
        return false;
    }

    /**
     * Bits 32 to 35 are masked in both copies when their user state is defined and either not
     * m_Pulsar or disabled. Bits 21 and 22 are masked the same way as in SostEQ.
     */
    boolean NewErrorSost(CSostDev NS, CSostDev PrevS) {
        CSostDev aSost1 = new CSostDev(NS);
        CSostDev aSost2 = new CSostDev(PrevS);
        aSost1.clrBit(22);
        aSost2.clrBit(22);
        if (!IsEscal()) {
            aSost1.clrBit(21);
            aSost2.clrBit(21);
        }
        CStateB pState = FindUserState(32);
        if (pState != null) {
            if (!pState.m_Pulsar || pState.m_Disabl) {
                aSost1.clrBit(32);
                aSost2.clrBit(32);
            }
        }
        pState = FindUserState(33);
        if (pState != null) {
            if (!pState.m_Pulsar || pState.m_Disabl) {
                aSost1.clrBit(33);
                aSost2.clrBit(33);
            }
        }
        pState = FindUserState(34);
        if (pState != null) {
            if (!pState.m_Pulsar || pState.m_Disabl) {
                aSost1.clrBit(34);
                aSost2.clrBit(34);
            }
        }
        pState = FindUserState(35);
        if (pState != null) {
            if (!pState.m_Pulsar || pState.m_Disabl) {
                aSost1.clrBit(35);
                aSost2.clrBit(35);
            }
        }

        // The kind test uses the original states, not the masked copies.
        if (NS.testNet() && PrevS.testNet()) {
            for (int i = 0; i < 8; i++) {
                // Flags any bit set in the previous state but clear in the new one. For example,
                // previous 0110 and new 0100 give ~0100 & 0110 = 0010, so the result is true.
                int byts = ~aSost1.Sost()[i] & aSost2.Sost()[i];
                if (byts != 0)
                    return true;
            }
            return false;
        } else if (!NS.testNet() && !PrevS.testNet()) {
            return NS.m_InfoCLB.NewError(PrevS.m_InfoCLB);
        }
        // A change between the two state kinds always counts.
        return true;
    }

    /**
     * Returns true when the state counts as changed. NS itself may be changed here, so the
     * caller's object is modified.
     */
    boolean SetSost(CSostDev NS) {
        // Read before m_TimSost is stamped, because stamping makes IsKnovSost true.
        boolean wasKnovSost = IsKnovSost();
        m_AskSost = false;
        m_pDev.m_TimSost.setTime(System.currentTimeMillis());
        if (NS.IsError()) {
            m_LastError.setTime(System.currentTimeMillis());
        }
        // An incoming no-move bit is dropped unless the current, user-filtered state already has
        // it. An incoming state without the bit records a move time.
        if (NS.tstBit(CSostDev.sbNoMove)) {
            if (!tstBit(CSostDev.sbNoMove)) {
                NS.clrBit(CSostDev.sbNoMove);
            }
        } else {
            m_LastMove.setTime(System.currentTimeMillis());
        }
        // Clearing an active no-move bit always counts as a change, even when SostEQ ignores it.
        boolean overrideMove = tstBit(CSostDev.sbNoMove) && !NS.tstBit(CSostDev.sbNoMove);

        // The first state ever received also takes the changed branch, because wasKnovSost is
        // false.
        if (SostEQ(NS) && !overrideMove && wasKnovSost) {
            // Clears the old state first when the incoming one is empty, so no stale data survives
            // the copy.
            if (NS.Len() == 0)
                m_pDev.m_Sost.Clear();
            m_pDev.m_Sost.Copy(NS);
            // SetNoExtendet runs after the copy, so it applies to the stored state whenever
            // m_pDev.IsV6() is false.
            if (!m_pDev.IsV6()) {
                m_pDev.m_Sost.SetNoExtendet();
            }
            return false;
        } else {
            if (NS.Len() == 0)
                m_pDev.m_Sost.Clear();
            m_pDev.m_Sost.Copy(NS);
            m_NewSost = true;
            m_FirstSost = true;
            if (!m_pDev.IsV6()) {
                m_pDev.m_Sost.SetNoExtendet();
            }
            return true;
        }
    }

    /**
     * The node counts as modified if any of its three tables, or the base, is modified.
     */
    @Override
    boolean IsModify() {
        if (m_TabState.IsModify()) {
            return true;
        }
        if (m_TabOut.IsModify()) {
            return true;
        }
        if (m_TabTermDev.IsModify()) {
            return true;
        }
        return super.IsModify();
    }

    /**
     * Clears the flags on all three tables and then on the base.
     */
    @Override
    void ClearModify() {
        m_TabState.ClearModify();
        m_TabOut.ClearModify();
        m_TabTermDev.ClearModify();
        super.ClearModify();
    }

    /**
     * Names come from the app's string resources through ALib.context(); any code outside typLift
     * gives "????".
     */
    String nameTypDev(int Typ) {
        switch (Typ) {
            case typLift.tdLift:
                return ALib.context().getString(R.string.ALib_Lift);
            case typLift.tdEscal:
                return ALib.context().getString(R.string.ALib_Escal);
            case typLift.tdTravol:
                return ALib.context().getString(R.string.ALib_Travol);
            case typLift.tdPod:
                return ALib.context().getString(R.string.ALib_Hois);
            default:
                return "????";
        }
    }

    /**
     * These are the codes stored in m_TypLift and in the "Typ" attribute.
     */
    public class typLift {
        public final static int tdLift = 0;
        public final static int tdEscal = 1;
        public final static int tdTravol = 2;
        public final static int tdPod = 3;
    }

    /**
     * niMax equals the number of codes before it.
     */
    public class numIcon {
        public final static int niCood = 0;
        public final static int niAsk = 1;
        public final static int niPirant = 2;
        public final static int niMP = 3;
        public final static int niStvol = 4;
        public final static int niStop = 5;
        public final static int niOpen = 6;
        public final static int niOffLift = 7;
        public final static int niIdle = 8;
        public final static int niErrLB = 9;
        public final static int niNoLink = 10;
        public final static int niOtis = 11;
        public final static int niPower = 12;
        public final static int niMax = 13;
    }

    /**
     * ngNone and ngBeg share the value 0, and ngMax is one past the last code.
     */
    public class numIconGood {
        public final static int ngNone = 0;
        public final static int ngBeg = 0;
        public final static int ngStop = 1;
        public final static int ngDown = 2;
        public final static int ngLeft = 3;
        public final static int ngRight = 4;
        public final static int ngUp = 5;
        public final static int ngQuest = 6;
        public final static int ngMax = 7;
    }

}
