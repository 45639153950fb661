/*
 * Keeps one process-wide Android Context, stored by Init and read back by package code through
 * context().
 */
package lkds.alib;

import android.content.Context;

public class ALib {
    private static final ALib ourInstance = new ALib();

    static Context context() {
        return m_Context;
    }

    private static Context m_Context;

    public static void Init(Context context){
        m_Context = context;
    }

    private ALib() {
    }

}
