/*
 * Child list of a tree node, with lookup by name and removal by identity.
 */
package lkds.alib;

import java.util.Vector;

//============================ CNodeArrayB ================================
//=========================================================================
public class CNodeArrayB extends Vector<CNodeTreeB>
{
	private static final long serialVersionUID = 1L;

	public CNodeArrayB()
	{
	}

	//==========================================================================
	public CNodeB Find(String altName)
	{
	  	for(int i=0; i<size(); i++)
	  	{
	  		CNodeTreeB pNode = get(i);
	  		// Returns the first child whose name matches exactly, or null.
	  		if((pNode).m_Name.equals(altName))
	  			return get(i);
	  	}
	  	return null;
	}

	//==================================================================
	public void Remove(CNodeB pNode)
	{
		for(int i=0; i<size(); i++)
			if(get(i) == pNode)
			{ removeElementAt(i); break;}
	}
}
