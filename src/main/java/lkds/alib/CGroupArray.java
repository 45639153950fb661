/*
 * Holds top-level groups and answers lookups over them: by lift, by number, by name, by screen
 * point, and for the highest group number. Each group carries its own child collection,
 * m_GroupChld. The removal, point search and maximum calls pass on into it, so they cover nested
 * groups as well.
 */
package lkds.alib;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

//=================================================================================================

public class CGroupArray extends Vector<CGroupB> {
    private static final long serialVersionUID = 1L;
    CLiftInGroup FindLift(UUID lift) {
        for (CGroupB gr : this) {
            CLiftInGroup liftInGr = gr.FindLift(lift);
            if (liftInGr != null) return liftInGr;
        }
        return null;
    }
    CLiftInGroup FindLift(CLiftB lift) {
        return FindLift(lift.m_GUID);
    }
    /**
     * Lifts are matched by reference, not by GUID. Each matching entry gets XMLRemoveG before it
     * is unlinked, and the children of every group are searched too.
     */
    void Remove(CLiftB lift) {
        for (CGroupB gr : this) {
            Iterator<CLiftInGroup> lf = gr.m_Lift.iterator();
            while (lf.hasNext()) {
                CLiftInGroup liftInGr = lf.next();
                if (liftInGr.m_pLift == lift) {
                    liftInGr.XMLRemoveG();
                    lf.remove();
                }
            }

            gr.m_GroupChld.Remove(lift);
        }
    }
    /**
     * Stops at the first group identical to pGroup. Only the groups before it have their children
     * searched.
     */
    void Remove(CGroupB pGroup) {
        Iterator<CGroupB> gr = this.iterator();
        while (gr.hasNext()) {
            CGroupB grp = gr.next();
            if (grp == pGroup) {
                grp.XMLRemoveG();
                gr.remove();
                break;
            }
            grp.m_GroupChld.Remove(pGroup);
        }
    }
    CGroupB FindNumber(int Number) {
        for (CGroupB gr : this)
            if (gr.m_Number == Number) return gr;
        return null;
    }
    CGroupB FindName(String name) {
        for (CGroupB gr : this)
            if (gr.m_Name.equals(name)) return gr;
        return null;
    }
    CGroupB FindGroup(Point pt) {
        return FindGroup(pt, null);
    }
    /**
     * Takes the first group whose RealRect contains pt and writes that rect to pRectGroup when one
     * is given. It then returns the deepest child that contains the point, or the group itself if
     * none does.
     */
    CGroupB FindGroup(Point pt, Rect pRectGroup) {
        CGroupB RetGr;

        for (CGroupB gr : this) {
            Rect rect =  gr.RealRect();
            if (!rect.contains(pt.x, pt.y)) continue;
            if (pRectGroup != null) pRectGroup.set(rect);
            RetGr = gr.m_GroupChld.FindGroup(pt, pRectGroup);
            return (RetGr == null) ? gr : RetGr;
        }
        return null;
    }
    int MaxNumGroup() {
        // Starts at 0, so an empty array, or one whose groups are all numbered below 1, gives 0.
        int MaxNumGroup = 0;
        int Max;
        for (CGroupB gr : this) {
            if (gr.m_Number > MaxNumGroup) MaxNumGroup = gr.m_Number;
            Max = gr.m_GroupChld.MaxNumGroup();
            if (Max > MaxNumGroup) MaxNumGroup = Max;
        }
        return MaxNumGroup;
    }

    void XMLCreate() {
        for (CGroupB gr : this) {
            gr.XMLCreate();
        }
    }
}
