/*
 * Holds one numbered state entry owned by a CTabStateB and mirrors its fields in a State XML
 * element. XMLAddG creates the element under the owner's element, first calling the owner's
 * XMLAddG when its m_TabState is empty. XMLRemoveG detaches the element and removes the owner's
 * element if m_TabState is empty at that point. XMLLoadG reads the attributes, with a default for
 * each field, and sets m_bDefine.
 */
package lkds.alib;

import org.w3c.dom.Element;

public class CStateB extends CNodeTreeB {
    static final String s_State = "State";
    static final String  s_Number = "Number";
    static final String  s_ShortName = "ShortName";
    static final String  s_MesForLog = "MesForLog";
    static final String  s_InsLog = "InsLog";
    static final String  s_Pulsar = "Pulsar";
    static final String  s_GroupSost = "GroupSost";
    static final String  s_Disabl = "Disabl";
    public int m_Number;
    public String m_ShortName;
    public String m_MesForLog;
    public boolean m_InsLog;
    public boolean m_Pulsar;
    public int m_GroupSost;
    public boolean m_Disabl;
    /**
     * False for states built from a number, true after XMLLoadG; Copy carries it over.
     */
    public boolean m_bDefine;

    CStateB(CStateB P)
    {
        super(P.m_pOwner);
        Copy(P);
    }
    /**
     * Copies the owner and every field; returns this so the call can be chained.
     */
    CStateB Copy(CStateB P) {
        m_pOwner = P.m_pOwner;
        m_bDefine = P.m_bDefine;
        m_Number = P.m_Number;
        m_ShortName = P.m_ShortName;
        m_MesForLog = P.m_MesForLog;
        m_InsLog = P.m_InsLog;
        m_Pulsar = P.m_Pulsar;
        m_GroupSost = P.m_GroupSost;
        m_Disabl = P.m_Disabl;
        return this;
    }

    /**
     * These defaults match the fallbacks in XMLLoadG: group 11, pulsar on, log and disable off.
     * The names stay null until they are set or loaded.
     */
    CStateB(int Numb, CTabStateB Own){super(Own); m_bDefine = false;
        m_Number = Numb;
        m_InsLog = false;
        m_GroupSost = 11;
        m_Pulsar = true;
        m_Disabl = false;
    }
    //Свойства
    @Override
    void XMLUpdateG() {
        super.XMLUpdateG();
        m_XMLNodeG.setAttribute(s_Number, String.valueOf(m_Number));
        m_XMLNodeG.setAttribute(s_ShortName, m_ShortName);
        m_XMLNodeG.setAttribute(s_MesForLog, m_MesForLog);
        // Booleans are written as 1 or 0, which XMLLoadG reads back as parseInt(...) != 0.
        m_XMLNodeG.setAttribute(s_InsLog, String.valueOf(m_InsLog?1:0));
        m_XMLNodeG.setAttribute(s_Pulsar, String.valueOf(m_Pulsar?1:0));
        m_XMLNodeG.setAttribute(s_GroupSost, String.valueOf(m_GroupSost));
        m_XMLNodeG.setAttribute(s_Disabl, String.valueOf(m_Disabl?1:0));
    }
    @Override
    void XMLRemoveG(){
        CTabStateB owner = (CTabStateB)this.m_pOwner;
        if (owner == null) return;
        owner.m_XMLNodeG.removeChild(m_XMLNodeG);
        m_XMLNodeG = null;
        // Checked after this child is detached, so an empty table also drops its own element.
        if (owner.m_TabState.size() == 0) owner.XMLRemoveG();
    }
    //Первое добавление
    void XMLAddG(){
        CTabStateB owner = (CTabStateB)this.m_pOwner;
        if (owner == null) return;
        // The owner's element must exist before this one can be appended to it.
        if (owner.m_TabState.size() == 0) owner.XMLAddG();
        m_XMLNodeG = owner.Root().m_XMLDOMG.createElement(s_State);
        owner.m_XMLNodeG.appendChild(m_XMLNodeG);
        XMLUpdateG();
    }

    void XMLLoadG(Element P) throws ErrorXML {
        // Assigned first because every attribute read below goes through m_XMLNodeG.
        m_XMLNodeG = P;
        super.XMLLoadG();
        // Each numeric attribute is parsed in its own try, so a missing or non-numeric value falls
        // back to its default; a missing attribute reads as an empty string, which parseInt
        // rejects.
        try {
            try {
                m_Number = Integer.parseInt(m_XMLNodeG.getAttribute(s_Number));
            } catch (Exception e) {
                m_Number = 0;
            };
            m_ShortName = m_XMLNodeG.getAttribute(s_ShortName);
            m_MesForLog = m_XMLNodeG.getAttribute(s_MesForLog);
            try {
                m_InsLog = Integer.parseInt(m_XMLNodeG.getAttribute(s_InsLog)) != 0;
            } catch (Exception e) {
                m_InsLog = false;
            };
            try {
                m_Pulsar = Integer.parseInt(m_XMLNodeG.getAttribute(s_Pulsar)) != 0;
            } catch (Exception e) {
                m_Pulsar = true;
            };
            try {
                m_GroupSost = Integer.parseInt(m_XMLNodeG.getAttribute(s_GroupSost));
            } catch (Exception e) {
                m_GroupSost = 11;
            };
            try {
                m_Disabl = Integer.parseInt(m_XMLNodeG.getAttribute(s_Disabl)) != 0;
            } catch (Exception e) {
                m_Disabl = false;
            };

        }
        catch(NumberFormatException e) {
            throw new ErrorXML(e.getMessage(), 0);
        }
        m_bDefine = true;
    }
    @Override
    public int TypNode() {
        return tnState;
    }
}
