/*
 * Holds a street node under a CPunctB whose children are CHomeB entries, stored as a STREET
 * element with a Name attribute. XMLLoadG reads the name, builds a home for each child element
 * named CHomeB.s_Home, and adds it to m_Child. XMLCreate writes this element and then each home's.
 */
package lkds.alib;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CStreetB extends CNodeTreeB {
    static final String s_Street = "STREET";
    static final String  s_Name = "Name";
    public CStreetB(CPunctB Own){super(Own);}

    @Override
    void XMLUpdateG() {
        // The name attribute is written before the base class update.
        m_XMLNodeG.setAttribute(s_Name, m_Name);
        super.XMLUpdateG();
    }
    public CHomeB CreateHome() {return new CHomeB(this);}

    void XMLAddG(){
        m_XMLNodeG = Root().m_XMLDOMG.createElement(CStreetB.s_Street);
        m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
        XMLUpdateG();
    }

    void XMLCreate() {
        XMLAddG();
        // This element is added first, then each home in m_Child order.
        for (CHomeB c : (Iterable<CHomeB>) (Iterable) this.m_Child) c.XMLCreate();
    }


    void XMLLoadG(Element P) throws ErrorXML {
        m_XMLNodeG = P;
        m_Name = m_XMLNodeG.getAttribute(s_Name);
        // Whitespace around the stored name is dropped.
        m_Name = m_Name.trim();
        Node N = m_XMLNodeG.getFirstChild();
        while (N != null) {
            if ((N.getNodeType() == Node.ELEMENT_NODE) && (N.getNodeName().equals(CHomeB.s_Home))) {
                CHomeB p = CreateHome();
                p.XMLLoadG((Element) N);
                //Проверка дублирования имён
                if (m_Child.Find(p.m_Name) != null) {
                    String msg = p.m_pOwner.m_Name + "," + p.m_Name + " - Re street";
                    Root().PutLog(msg);
                };
                m_Child.add(p);
            }
            N = N.getNextSibling();
        }
        super.XMLLoadG();
    }
    @Override
    public int TypNode() {
        return tnStreet;
    }
}
