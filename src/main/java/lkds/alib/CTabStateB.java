/*
 * Holds a node's states in a sparse map keyed by state number and mirrors the table as a TabState
 * element in the owner's XML document. Loading walks the element's State children, builds each
 * entry from its element and inserts it under the number it read. Creating rebuilds the table
 * element and adds child elements only for states 32 through 35. The modify flag is true if any
 * entry or the base node is modified, and clearing resets both.
 */
package lkds.alib;

import android.util.SparseArray;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CTabStateB  extends CNodeTreeB {
	
	SparseArray<CStateB> m_TabState = new SparseArray<CStateB>();

	static final String s_TabState="TabState";
	
	CTabStateB(CNodeTreeB pOwner) {
		super(pOwner);		
	};
	
	/**
	 * Sets the entry's owner and stores it under its number; a state with the same number replaces
	 * the earlier one.
	 */
	void Insert(CStateB pState) 
	{  		
		pState.m_pOwner = this;				
		m_TabState.put(pState.m_Number, pState);				
	}

	/**
	 * Only defined entries count, so a map with undefined states still reports empty.
	 */
	boolean IsEmpty() 
	{
		for (int i=0;i<m_TabState.size();i++) 
			if (m_TabState.valueAt(i).m_bDefine)
			   return false; 
	return true;		
	}
	
	boolean IsExistAndDefine(int Number) 
	{
		CStateB pState = m_TabState.get(Number);
		if (pState!=null)
			return pState.m_bDefine;
		return false;
	}
	
    @Override
	void XMLRemoveG() 
	{
      if (m_pOwner!=null) { 
    	 m_pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
         m_XMLNodeG = null;
    }};
    
    void XMLAddG()
    {if (m_pOwner!=null) {
     m_XMLNodeG = m_pOwner.Root().m_XMLDOMG.createElement(s_TabState);
     m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
     XMLUpdateG();   
    }};
    
    void XMLCreate()
    {if (m_TabState.size()>0) 
     { 
      XMLAddG();
      for (int i = 0; i < m_TabState.size(); i++) 
        { 
    	  CStateB pTek = m_TabState.valueAt(i);
          // States outside 32..35 stay in the map but get no XML element here.
          if (pTek.m_Number>=32 && pTek.m_Number<=35) pTek.XMLAddG();
        }
      }};

	void XMLLoadG(Element pXML) throws ErrorXML
	{
      m_XMLNodeG=pXML;	          	  
		for (Node node = m_XMLNodeG.getFirstChild(); node != null; node = node.getNextSibling()) 
		 if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals(CStateB.s_State)) 
			 {
				// Insert runs after XMLLoadG, so the key is the number parsed from the XML, not
				// the 0 given here.
				CStateB pEdit = new CStateB(0, this);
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
    for (int i = 0; i < m_TabState.size(); i++)     	 
    	if (m_TabState.valueAt(i).m_FlagModifyG) return true;
    return super.IsModify(); 
    }
    
    @Override
    void ClearModify() 
    {   	
    for (int i = 0; i < m_TabState.size(); i++)     
        m_TabState.valueAt(i).m_FlagModifyG = false;
    super.ClearModify(); 
    }

	@Override
	public int TypNode() {return tnTabState;};

}
