/*
 * District node of the lift tree: it creates CStreet children and sums their lift counts and their
 * error, warning and management tallies. TotalLift passes one-slot arrays to each child as
 * out-parameters and adds what each reports.
 */
package lkds.aspult;

import lkds.alib.CPunctB;
import lkds.alib.CRootB;
import lkds.alib.CStreetB;

public class CPunct extends CPunctB
{
    public int m_TotalLift = 0;
    public int m_TotalAsk = 0;
    public int m_TotalErr = 0;
    public int m_TotalMng = 0;

    CPunct(CRootB Par)
    {
        super(Par);
    }

    @Override
    public CStreetB CreateStreet()
    {
        return new CStreet(this);
    }

    @Override
    public int TotalLift(int[] pErr, int[] pWrn, int[] pMng)
    {
        int[] AskErr = new int[1];
        int[] AskWrn = new int[1];
        int[] AskMng = new int[1];

        int Err = 0;
        int Wrn = 0;
        int Mng = 0;

        int Count = 0;

        // Each street overwrites the three arrays, so they are read right after each call. With no
        // streets every total is 0.
        for (CStreetB iS : (Iterable<CStreetB>) (Iterable) m_Child)
        {
            Count += iS.TotalLift(AskErr, AskWrn, AskMng);

            Err += AskErr[0];
            Wrn += AskWrn[0];
            Mng += AskMng[0];
        }

        pErr[0] = Err;
        pWrn[0] = Wrn;
        pMng[0] = Mng;

        return Count;
    }
}
