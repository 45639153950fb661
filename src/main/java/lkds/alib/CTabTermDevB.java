/*
 * Keeps terminal devices in a sparse map keyed by address and mirrors them as a TabDev element in
 * the owner's XML document. Loading reads each Dev child into a new device and inserts it by the
 * address it parsed. Creating adds the table element and then an element for every device. It also
 * formats an address together with the device's name for display.
 */
package lkds.alib;

import android.util.SparseArray;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CTabTermDevB  extends CNodeTreeB {
	static final String s_TabTermDev="TabDev";
	public SparseArray<CTermDevB> m_TabTermDev = new SparseArray<CTermDevB>();
		
	CTabTermDevB(CNodeTreeB pOwner) {
		super(pOwner);		
	};
	
	/**
	 * Keyed by m_Address, so a second device with the same address replaces the first.
	 */
	void Insert(CTermDevB pTw) 
	{  		
		pTw.m_pOwner = this;				
		m_TabTermDev.put(pTw.m_Address, pTw);				
	}

	/**
	 * Unlike the output and state tables, any stored device counts here, defined or not.
	 */
	boolean IsEmpty() 
	{
		return (m_TabTermDev.size()==0);
	}
	
	/**
	 * Example: address 5 mapped to a device named Cabin gives "5 Cabin"; an unmapped address 7
	 * gives just "7".
	 */
	public String GetNameAddress(int Address) 
	{
		String S="";
		CTermDevB pQ = m_TabTermDev.get(Address);
		if (pQ!=null) 
		{
		    S = String.valueOf(Address)+" "+pQ.m_Name;
		    }
		else
			S = String.valueOf(Address);
		return S;
	}
	
	void XMLAddG()
    {if (m_pOwner!=null) {
     m_XMLNodeG = m_pOwner.Root().m_XMLDOMG.createElement(s_TabTermDev); 
     m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
     XMLUpdateG();   
    }};
    
    void XMLCreate()
    {if (m_TabTermDev.size()>0) 
     { 
      XMLAddG();
      for (int i = 0; i < m_TabTermDev.size(); i++) 
        { 
    	  CTermDevB pTek = m_TabTermDev.valueAt(i);
            pTek.XMLAddG();          
        }
      }};

	void XMLLoadG(Element pXML) throws ErrorXML
	{
      m_XMLNodeG=pXML;	          	  
		for (Node node = m_XMLNodeG.getFirstChild(); node != null; node = node.getNextSibling()) 
		 if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals(CTermDevB.s_TermDev)) 
			 {
				// Insert runs after loading so the device is keyed by its parsed address; if the
				// attribute fails to parse, that address is 0.
				CTermDevB pEdit = new CTermDevB(this);
			    pEdit.XMLLoadG((Element) node);
			    Insert(pEdit);
			  }
     };
    
    @Override
    void XMLUpdateG()
    {};
    
    @Override
    boolean IsModify() 
    {   	
    for (int i = 0; i < m_TabTermDev.size(); i++)     	 
    	if (m_TabTermDev.valueAt(i).m_FlagModifyG) return true;
    return super.IsModify(); 
    }
    
    @Override
    void ClearModify() 
    {   	
    for (int i = 0; i < m_TabTermDev.size(); i++)     
        m_TabTermDev.valueAt(i).m_FlagModifyG = false;
    super.ClearModify(); 
    }

	@Override
	public int TypNode() {return tnTabTermDev;};

}
