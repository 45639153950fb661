/*
 * Holds a group's lift entries, creates their XML elements in list order, looks one up by GUID and
 * sorts them by GUID.
 */
package lkds.alib;

import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.Vector;

//========================== CLiftInGroupArray =======================
//====================================================================
public class CLiftInGroupArray extends Vector<CLiftInGroup>
{
	//==================================================================
	private static final long serialVersionUID = 1L;

	//==================================================================
	void XMLCreate()
	{
		for(CLiftInGroup p: this)
			p.XMLAddG();
	}

	//==========================================================================
	CLiftInGroup FindLift(UUID p)
	{
		for(CLiftInGroup pLift: this)
			if(p.compareTo(pLift.m_GUID) == 0)
				return pLift;
		return null;
	}
	
	//==========================================================================
	void ReOrder()
	{
		Collections.sort(this, new Comparator<CLiftInGroup>(){
	         @Override 
	         public int compare(CLiftInGroup o1, CLiftInGroup o2) 
	         {
	        	 // UUID.compareTo orders by the two 64-bit halves as signed numbers, so this order
	        	 // can differ from sorting the hex text.
	        	 return o1.m_GUID.compareTo(o2.m_GUID);
	         }
	   	});
	}
}
