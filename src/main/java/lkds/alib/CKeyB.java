/*
 * Represents one access key (level, prefix, number, owner, comment) and mirrors it as a "Key"
 * element under the XML element of its owning CTabKeyB. XMLAddG builds the owner's element on
 * demand, attaches this key's element and fills its attributes through XMLUpdateG. XMLRemoveG
 * detaches it and drops the owner's element once the owner's key table is empty. XMLLoadG reads
 * the fields back, turning a missing or non-numeric attribute into 0.
 */
package lkds.alib;

import org.w3c.dom.Element;

public class CKeyB extends CNodeTreeB {
    CKeyB(CTabKeyB pOwner){ super(pOwner);m_Level = 0;m_Prefix = 0;m_Number = 0; }
    /**
     * Copy sets the owner again, so the key copies both its owner and its fields from src.
     */
    CKeyB(CKeyB src) { super(src.m_pOwner); Copy(src); }
    /**
     * Returns this so that calls can be chained; the strings are shared with src.
     */
    CKeyB Copy(CKeyB src){ m_pOwner=src.m_pOwner; m_Level = src.m_Level; m_Prefix = src.m_Prefix; m_Number = src.m_Number;
        m_Owner = src.m_Owner; m_Comm = src.m_Comm;
        return this; }

    public int TypNode(){ return tnKey; }

    int m_Level; //уровень доступа
    int m_Prefix; //свойство
    int m_Number; //номер
    String m_Owner; //автор
    String m_Comm; //комментарий

    void XMLUpdateG()
    {
        m_XMLNodeG.setAttribute(s_Level,String.valueOf(m_Level));
        m_XMLNodeG.setAttribute(s_Prefix,String.valueOf(m_Prefix));
        m_XMLNodeG.setAttribute(s_Number,String.valueOf(m_Number));
        m_XMLNodeG.setAttribute(s_Owner,m_Owner);
        m_XMLNodeG.setAttribute(s_Comm,m_Comm);
        // The attributes are written before the base class update runs.
        super.XMLUpdateG();
    }

    void XMLRemoveG(){
        CTabKeyB pOwner=(CTabKeyB)m_pOwner;
        if(pOwner!=null){
            // The element is detached from the owner's element before the emptiness check. A key
            // without an owner keeps its element.
            pOwner.m_XMLNodeG.removeChild(m_XMLNodeG); m_XMLNodeG=null;
            if(pOwner.m_TabKey.isEmpty()){ pOwner.XMLRemoveG(); }
        }
    }

    void XMLAddG(){
        CTabKeyB pOwner=(CTabKeyB)m_pOwner;
        if(pOwner!=null){
            // The owner's element is created first so that appendChild has a parent to attach to.
            if(pOwner.m_XMLNodeG==null) pOwner.XMLAddG();
            m_XMLNodeG=pOwner.Root().m_XMLDOMG.createElement(s_Key);
            pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
            XMLUpdateG();
        }
    }

    void XMLLoadG(Element XMLNodeG) throws ErrorXML
    {
        m_XMLNodeG=XMLNodeG;
        try{
            // A missing attribute reads as "" under DOM, which parseInt rejects, so the value
            // falls back to 0.
            m_Level=Integer.parseInt(m_XMLNodeG.getAttribute(s_Level));
        }
        catch(Exception exc){ m_Level = 0; };
        try{
            m_Prefix=Integer.parseInt(m_XMLNodeG.getAttribute(s_Prefix));
        }
        catch(Exception exc){ m_Prefix = 0; };
        try{
            m_Number=Integer.parseInt(m_XMLNodeG.getAttribute(s_Number));
        }
        catch(Exception exc){ m_Number = 0; };
        // Missing text attributes load as empty strings.
        m_Owner=m_XMLNodeG.getAttribute(s_Owner);
        m_Comm=m_XMLNodeG.getAttribute(s_Comm);
        super.XMLLoadG();
    }

    static final String s_Key="Key";
    static final String s_Level="Level";
    static final String s_Prefix="Prefix";
    static final String s_Number="Number";
    static final String s_Owner="Owner";
    static final String s_Comm="Comm";
    static final String s_InsLog="InsLog";

}
