/*
 * Keeps a list of CKeyB entries looked up by number and maps it to a TabKey XML element whose
 * children are the keys. XMLCreate adds the element only when the list is not empty. XMLLoadG
 * builds a key for each child element named CKeyB.s_Key. IsModify and ClearModify extend the base
 * flag with each key's m_FlagModifyG.
 */
package lkds.alib;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CTabKeyB extends CNodeTreeB {
    static final String s_TabKey = "TabKey";
    Vector<CKeyB> m_TabKey;
    public CTabKeyB(CNodeTreeB Own){super(Own); m_TabKey = new Vector<CKeyB>();}
    //-----Ключи (поиск, добавление)
    void  Insert(CKeyB p) {p.m_pOwner = this; m_TabKey.add(p);}
    /**
     * Linear scan; if numbers repeat, the first inserted key is returned, and null if none
     * matches.
     */
    CKeyB Find(int Numb) { Enumeration<CKeyB> el = m_TabKey.elements();
        while (el.hasMoreElements()) {CKeyB pk = el.nextElement();
            if (pk.m_Number == Numb) return pk;
        }
        return null;
    }
    /**
     * Returns an empty string rather than null when no key has that number.
     */
    String GetOwner(int Numb) { Enumeration<CKeyB> el = m_TabKey.elements();
        while (el.hasMoreElements()) {CKeyB pk = el.nextElement();
            if (pk.m_Number == Numb) return pk.m_Owner;
        }
        return "";
    }
    //Свойства
    @Override
    void XMLUpdateG() {
    }
    @Override
    void XMLRemoveG(){
        if (m_pOwner == null) return;
        m_pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
        m_XMLNodeG = null;
    }
    void XMLAddG(){
        if (m_pOwner == null) return;
        m_XMLNodeG = m_pOwner.Root().m_XMLDOMG.createElement(CTabKeyB.s_TabKey);
        m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
        XMLUpdateG();
    }
    void XMLCreate() {
        // Only the table element is added here; this method writes no key elements.
        if (!m_TabKey.isEmpty()) XMLAddG();
    }
    void XMLLoadG(Element P) throws ErrorXML {
        m_XMLNodeG = P;
        Node N = m_XMLNodeG.getFirstChild();
        while (N != null) {
            if ((N.getNodeType() == Node.ELEMENT_NODE) && (N.getNodeName().equals(CKeyB.s_Key))) {
                CKeyB k = new CKeyB(this);
                // The key is loaded before Insert, which then sets its owner to this table.
                k.XMLLoadG((Element) N);
                this.Insert(k);
            }
            N = N.getNextSibling();
        }
    }
    @Override
    public int TypNode() {
        return tnTabKey;
    }
    @Override
    boolean IsModify(){
        Enumeration<CKeyB> el = m_TabKey.elements();
        while (el.hasMoreElements()) {CKeyB pk = el.nextElement();
            if (pk.m_FlagModifyG) return true;
        }
        return super.IsModify();
    }
    @Override
    void ClearModify(){
        Enumeration<CKeyB> el = m_TabKey.elements();
        while (el.hasMoreElements()) {CKeyB pk = el.nextElement(); pk.m_FlagModifyG = false;}
        super.ClearModify();
    }
}
