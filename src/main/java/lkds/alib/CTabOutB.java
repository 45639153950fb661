/*
 * Holds a node's outputs in a sparse map keyed by output number and mirrors the table as a TabOut
 * element in the owner's XML document. Loading walks the element's Out children, builds each entry
 * and inserts it under the number it read. Creating rebuilds the element and adds child elements
 * only for outputs 1 and 2. Modification checks and clears cover every entry before deferring to
 * the base node.
 */
package lkds.alib;

import android.util.SparseArray;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CTabOutB  extends CNodeTreeB {
	
	/**
	 * Keyed by m_Number; SparseArray keeps its keys sorted, so valueAt walks entries in ascending
	 * number order.
	 */
	SparseArray<COutB> m_TabOut = new SparseArray<COutB>();

	static final String s_TabOut="TabOut";
	
	CTabOutB(CNodeTreeB pOwner) {
		super(pOwner);		
	};
	
	/**
	 * Sets the entry's owner and stores it under its number, replacing any entry already stored
	 * there.
	 */
	void Insert(COutB pOut) 
	{  		
		pOut.m_pOwner = this;				
		m_TabOut.put(pOut.m_Number, pOut);				
	}

	/**
	 * An entry that is present but not defined still counts as empty, so a table holding entries
	 * can report true.
	 */
	boolean IsEmpty() 
	{
		for (int i=0;i<m_TabOut.size();i++) 
			if (m_TabOut.valueAt(i).m_bDefine)
			    return false; 
	return true;		
	}
	
	boolean IsExistAndDefine(int Number) 
	{
		COutB pQ = m_TabOut.get(Number);
		if (pQ!=null)
			return pQ.m_bDefine;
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
     m_XMLNodeG = m_pOwner.Root().m_XMLDOMG.createElement(s_TabOut); 
     m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
     XMLUpdateG();   
    }};
    
    void XMLCreate()
    {if (m_TabOut.size()>0) 
     { 
      XMLAddG();
      for (int i = 0; i < m_TabOut.size(); i++) 
        { 
    	  COutB pTek = m_TabOut.valueAt(i);
          if (pTek.m_Number>=1 && pTek.m_Number<=2) pTek.XMLAddG();
        }
      }};

	void XMLLoadG(Element pXML) throws ErrorXML
	{
      m_XMLNodeG=pXML;	          	  
		for (Node node = m_XMLNodeG.getFirstChild(); node != null; node = node.getNextSibling()) 
		 if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals(COutB.s_Out)) 
			 {
				// The 0 passed here is not the key: Insert runs after XMLLoadG, so the entry is
				// stored under the number read from the XML.
				COutB pEdit = new COutB(0, this);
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
    for (int i = 0; i < m_TabOut.size(); i++)     	 
    	if (m_TabOut.valueAt(i).m_FlagModifyG) return true;
    return super.IsModify(); 
    }
    
    @Override
    void ClearModify() 
    {   	
    for (int i = 0; i < m_TabOut.size(); i++)     
        m_TabOut.valueAt(i).m_FlagModifyG = false;
    super.ClearModify(); 
    }

	@Override
	public int TypNode() {return tnTabOut;};

}
