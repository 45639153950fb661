/*
 * Keys CLiftB objects by m_IdentDB for lookup, index search and removal.
 */
package lkds.alib;

import android.util.SparseArray;

public class CSortIDArray extends SparseArray<CLiftB>
{
	CLiftB FindLift(int IdentDB)
	{
		return get(IdentDB);
	}
	
	int FindIndex(CLiftB Lift)
    {
		return indexOfValue(Lift);
	}
	
	void Remove(CLiftB Lift)
    {
		delete(Lift.m_IdentDB);
	}
}
