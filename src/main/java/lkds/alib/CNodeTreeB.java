/*
 * Adds an owned list of child nodes and runs the modify flag, id search and name sort recursively
 * over the subtree.
 */
package lkds.alib;

import java.util.Collections;

//============================= CNodeTreeB ============================
//=====================================================================
public abstract class CNodeTreeB extends CNodeB
{
	//===============================================================
	CNodeTreeB(CNodeTreeB pOwner)
	{
		super(pOwner);
	}
	
	//===================================================================
	boolean IsModify()
	{
		// True as soon as this node or any descendant carries the flag.
		if(m_FlagModifyG)
	 		return true;
	 	for(int i = 0; i < m_Child.size(); i++)
			if(m_Child.get(i).IsModify())
	 			return true;
		return false;
	}

	//==========================================================================
	public void Clear()
	{
		m_Child.clear();
		super.Clear();
	}

	//===================================================================
	void ClearModify()
	{
  		m_FlagModifyG = false;
  		for(int i = 0; i < m_Child.size(); i++)
			m_Child.get(i).ClearModify();
	}

	//====================================================================
	CNodeTreeB FindIDTyp(int ID, int Typ)
	{
		// Depth-first search that checks this node before its children and returns the first node
		// matching both id and type, or null.
		if(m_IdentDB == ID && TypNode() == Typ)
			return this;
	  	for(int i = 0; i < m_Child.size(); i++)
	  	{
	  		CNodeTreeB pNode = m_Child.get(i).FindIDTyp(ID, Typ);
	  		if(pNode != null)
	  			return pNode;
	  	}
	  	return null;
	}

	//===================================================================
	void SortByName()
	{
		// Uses CNodeB.compareTo, so children sort by name, then each child sorts its own subtree.
		Collections.sort(this.m_Child);

		for(int i = 0; i < m_Child.size(); i++)
			m_Child.get(i).SortByName();
	}

	//          Data
	//===============================================================
	public CNodeArrayB m_Child = new CNodeArrayB();
}
