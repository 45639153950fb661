/*
 * An EventA extended with a notification code and a variable-length option buffer of up to 128
 * bytes, which Clear empties and Copy duplicates.
 */
package lkds.aspult;

import lkds.alib.EventA;

public class EventPult extends EventA
{
    int                      m_CodNotif;
    public final int         maxLenOption2 = 128;
    int                      m_LenOption2;
    byte[]                   m_Option2     = new byte[maxLenOption2];

    public EventPult()
    {
        Clear();
    }
    /**
     * Copy sets every field, so nothing needs clearing first.
     */
    public EventPult( EventPult event )
    {

        Copy( event );
    }
    @Override
    public void Clear()
    {
        super.Clear();

        m_CodNotif  = 0;
        m_LenOption2= 0;
    }
    public void Copy( EventPult event )
    {
        super.Copy( event );

        m_CodNotif   = event.m_CodNotif;
        m_LenOption2  = event.m_LenOption2;
        // Copies only the used length, which must not exceed maxLenOption2; Clear resets the
        // length but leaves the buffer bytes as they are.
        for( int i=0; i<m_LenOption2; i++ )
            m_Option2[i] = event.m_Option2[i];
    }

}
