/*
 * Building node of the lift tree: it creates CLift children and sums their lift counts and their
 * error, warning and management tallies. TotalLift passes one-slot arrays to each child as
 * out-parameters and adds what each reports.
 */
package lkds.aspult;

import lkds.alib.CHomeB;
import lkds.alib.CLiftB;
import lkds.alib.CStreetB;

public class CHome extends CHomeB
{
    public int m_TotalLift = 0;
    public int m_TotalAsk = 0;
    public int m_TotalErr = 0;
    public int m_TotalMng = 0;

    CHome(CStreetB Par)
    {
        super(Par);
    }

    @Override
    public CLiftB CreateLift()
    {
        return new CLift(this);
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

        // Each child overwrites the three arrays, so they are read right after each call. With no
        // children every total is 0.
        for (CLift iL : (Iterable<CLift>) (Iterable) m_Child)
        {
            Count += iL.TotalLift(AskErr, AskWrn, AskMng);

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
