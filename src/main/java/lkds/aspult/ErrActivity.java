/*
 * Shows the error messages of the current lift in a list and the details of the tapped message in
 * an ErrPanel. onCreate builds three lookup tables that the row adapter and the panel use to name
 * faults and label columns. onCreate then starts a thread that selects messages for a window of
 * 366 days back to 3 days ahead into Tree.s_Send.m_MesSelect. When loading ends, even on failure
 * or empty results, the adapter is attached on the UI thread. The static s_ErrActivity lets
 * ErrPanel read the selected message and the tables, and m_bClosed tells both threads that closing
 * has begun.
 */
package lkds.aspult;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import lkds.alib.CMesDisp;
import lkds.alib.ErrorXML;

public class ErrActivity extends AppCompatActivity implements Runnable
{
    /**
     * Set in onCreate; ErrPanel.onDraw reads m_ErrMes, m_bClosed and the tables through this
     * reference.
     */
    public static ErrActivity   s_ErrActivity;
    /**
     * Set first thing in Close; the loader's error path and ErrPanel.onDraw check it so nothing
     * more is reported or drawn once closing has started.
     */
    boolean                  m_bClosed = false;
    /**
     * Indexed directly by the code byte bdata[0] of messages whose container is 16 or above, so
     * entry k must stay at position k (0..31).
     */
    Vector<String>           m_AvarArray = new Vector<>();
    /**
     * Entry i names bit i of the packed fault word of containers 9..15; a lower group, then a
     * lower priority, decides which name a list row shows.
     */
    Vector<Avar_KDK>         m_AvarArray_KDK = new Vector<>();
    /**
     * List position is the column order on the panel, while m_Bit is the bit in the 16-bit step
     * word, so the two differ (DS1 is column 8 but bit 14).
     */
    Vector<ColLKDS>          m_ColArray = new Vector<>();
    ListView                 m_ListErr;
    ErrPanel                 m_DetailErr;
    /**
     * Message drawn by ErrPanel; stays null until a row is tapped, and the panel draws only its
     * background while it is null.
     */
    CMesDisp          m_ErrMes = null;
    ErrAdapter               m_AdapterErr;
    /**
     * Index into m_MesSelect, not the list position, of the highlighted row; -1 means no row is
     * selected.
     */
    int                      m_SelPosition = -1;
    /**
     * Carries the text into the posted runnable, so a second Message call before the first
     * runnable runs replaces the text of both toasts.
     */
    String                   m_Message;
    Thread                   m_LoadThread;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_err );
        ErrActivity.s_ErrActivity = this;

        try
        {
            // If the lift name cannot be read, the user is told and the activity finishes; the
            // return skips creating the tables and the loader thread.
            setTitle( LUActivity.s_Lift.RName() );
        }
        catch( Exception e )
        {
            Toast.makeText( getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG ).show();
            finish();
            return;
        }
        m_ListErr    = (ListView)findViewById( R.id.ListErr );
        m_DetailErr  = (ErrPanel)findViewById( R.id.DetailErr );
        m_AdapterErr = new ErrAdapter( this );

        // The comment numbers are the code values: getView reads the name with
        // m_AvarArray.get(bdata[0]).
        m_AvarArray.add( getString( R.string.NoCrash ) ); //0
        m_AvarArray.add( getString( R.string.InsSK ) ); //1
        m_AvarArray.add( getString( R.string.Restart ) ); //2
        m_AvarArray.add( getString( R.string.Revers ) ); //3
        m_AvarArray.add( getString( R.string.Breaching ) ); //4
        m_AvarArray.add( getString( R.string.DoorsOpened ) ); //5
        m_AvarArray.add( getString( R.string.CarMoved ) ); //6
        m_AvarArray.add( getString( R.string.DoorCarOpen ) ); //7
        m_AvarArray.add( getString( R.string.DoorShaftOpen ) ); //8
        m_AvarArray.add( getString( R.string.MissingU ) ); //9
        m_AvarArray.add( getString( R.string.PressStop ) ); //10
        m_AvarArray.add( getString( R.string.NoCloseDoorCar ) ); //11
        m_AvarArray.add( getString( R.string.SafetyChain ) ); //12
        m_AvarArray.add( getString( R.string.NoJobSensor ) ); //13
        m_AvarArray.add( getString( R.string.Short ) ); //14
        m_AvarArray.add( getString( R.string.CallDisp ) ); //15
        m_AvarArray.add( getString( R.string.BadCarMove ) ); //16
        m_AvarArray.add( getString( R.string.CrashMainDriv ) ); //17
        m_AvarArray.add( getString( R.string.CrashDoorDriv ) ); //18
        m_AvarArray.add( getString( R.string.Penetration ) ); //19
        m_AvarArray.add( getString( R.string.FaultSD ) ); //20
        m_AvarArray.add( getString( R.string.AlarmLock ) ); //21
        m_AvarArray.add( getString( R.string.OpenMR ) ); //22
        m_AvarArray.add( getString( R.string.Jumper ) ); //23
        m_AvarArray.add( getString( R.string.LockMove ) ); //24
        m_AvarArray.add( getString( R.string.CarNoFloor ) ); //25
        m_AvarArray.add( getString( R.string.NoJobSensorDC ) ); //26
        m_AvarArray.add( getString( R.string.OpenShaftDoor ) ); //27
        m_AvarArray.add( getString( R.string.OnMainDriv ) ); //28
        m_AvarArray.add( getString( R.string.UserBit ) ); //29
        m_AvarArray.add( getString( R.string.Reserve ) ); //30
        m_AvarArray.add( getString( R.string.OffDisp ) ); //31

        // Order is significant: entry i is matched to bit i of the fault word, so these 24 entries
        // cover bits 0..23, and inserting an entry shifts every later bit.
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.InsSK ), 1, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Restart ), 9, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Revers ), 4, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Breaching ), 1, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.MissingU ), 9, 3 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.PressStop ), 3, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.NoCloseDoorCar ), 4, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.SafetyChain ), 6, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.NoJobSensor ), 7, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Short ), 5, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.CallDisp ), 0, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.BadCarMove ), 5, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.CrashMainDriv ), 5, 2 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.CrashDoorDriv ), 5, 3 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Penetration ), 2, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.FaultSD ), 7, 0 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.AlarmLock ), 6, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.OpenMR ), 1, 2 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.CarNoFloor ), 6, 2 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.NoJobSensorDC ), 6, 3 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.OpenShaftDoor ), 6, 4 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.OnMainDriv ), 9, 1 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.UserBit ), 9, 2 ) );
        m_AvarArray_KDK.add( new Avar_KDK(  getString( R.string.Jumper ), 7, 2 ) );

        // Column 14 (CALL, bit 11) is always masked out of the step word by ErrPanel before
        // drawing.
        m_ColArray.add( new ColLKDS( "101", 0 ) ); // 0
        m_ColArray.add( new ColLKDS( "STP1", 1 ) ); // 1
        m_ColArray.add( new ColLKDS( "STP2", 2 ) ); // 2
        m_ColArray.add( new ColLKDS( "DK1", 3 ) ); // 3
        m_ColArray.add( new ColLKDS( "DK2", 4 ) ); // 4
        m_ColArray.add( new ColLKDS( "RKD", 5 ) ); // 5
        m_ColArray.add( new ColLKDS( "ROD", 6 ) ); // 6
        m_ColArray.add( new ColLKDS( "RZD", 7 ) ); // 7
        m_ColArray.add( new ColLKDS( "DS1", 14 ) ); // 8
        m_ColArray.add( new ColLKDS( "DS2", 15 ) ); // 9
        m_ColArray.add( new ColLKDS( "RD", 8 ) ); // 10
        m_ColArray.add( new ColLKDS( "UKSL", 12 ) ); // 11
        m_ColArray.add( new ColLKDS( "ABL", 9 ) ); // 12
        m_ColArray.add( new ColLKDS( "MP", 10 ) ); // 13
        m_ColArray.add( new ColLKDS( "CALL", 11 ) ); // 14
        m_ColArray.add( new ColLKDS( "PWR", 13 ) ); // 15

        // run() executes on this thread and fills the shared selection; Close interrupts and joins
        // it.
        m_LoadThread = new Thread( this );
        m_LoadThread.start();

        m_ListErr.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> arg0, View view, int pos, long id )
            {

                // The selection can change while the list is shown, so positions past its end are
                // ignored.
                if( pos < Tree.s_Send.m_MesSelect.size() )
                {
                    // The list shows m_MesSelect in reverse: with 10 messages, position 0 maps to
                    // index 9 and position 9 to index 0.
                    int index = Tree.s_Send.m_MesSelect.size() - pos - 1;
                    m_SelPosition = index;
                    m_ErrMes      = Tree.s_Send.m_MesSelect.valueAt( index );
                    // Re-binding the rows moves the highlight; invalidating the panel makes it
                    // redraw from the new m_ErrMes.
                    m_AdapterErr.notifyDataSetChanged();
                    m_DetailErr.invalidate();
                }
            }

        } );

    }
    @Override
    public void onBackPressed()
    {
        // Goes through Stop so that joining the loader thread does not block the UI thread.
        Stop();
    }
    /**
     * Can be called from any thread; the toast is shown by posting to the list view's UI queue.
     */
    public void Message( String mes )
    {
        m_Message = mes;
        try
        {
            m_ListErr.post( new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText( getApplicationContext(), m_Message, Toast.LENGTH_LONG ).show();
                }
            } );
        }
        catch( Exception e )
        {
            System.out.println( "Message" );
        }
    }


    /**
     * Close runs on a new thread because it waits for the loader with join.
     */
    public void Stop()
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                Close();
            }
        } ).start();
    }

    /**
     * Order matters: the flag goes up before waiting so that a failing loader stays silent. The
     * selection is cancelled, and the loader is interrupted and joined before finish. An
     * InterruptedException during the wait is ignored, and finish is still called.
     */
    public void Close()
    {
        m_bClosed = true;

        Tree.s_Send.CancelSelect();

        if( m_LoadThread != null )
        {
            try
            {
                m_LoadThread.interrupt();
            }
            catch( SecurityException e )
            {}
            try
            {
                m_LoadThread.join();
            }
            catch( InterruptedException e )
            {}
        }
        finish();
    }

    /**
     * Rows appear only once the adapter is attached, because getCount reads m_MesSelect directly.
     */
    public void EndSelect()
    {
        m_ListErr.setAdapter( m_AdapterErr );
    }


    /**
     * Loader thread body: selects the messages, reports an empty or failed selection, and then
     * always hands over to the UI thread.
     */
    @Override
    public void run()
    {
        try
        {
            // The long literal is required: 366 * 24 * 3600000 = 31,622,400,000 overflows int,
            // whereas 3 * 24 * 3600000 = 259,200,000 fits.
            Date date1 = new Date( new Date().getTime() - 366L * 24 * 3600000 );
            Date date2 = new Date( new Date().getTime() + 3 * 24 * 3600000 );

            // One-element array used as an out parameter that receives the checkpoint number used
            // by the next call.
            int[] checkPoint = new int[1];

            Tree.s_Send.OpenCheckPoint( checkPoint, LUActivity.s_Lift.m_IdentDB, date1, date2 );
            Tree.s_Send.GetCheckPointSel( LUActivity.s_Lift.m_IdentDB, checkPoint[0] );

            // After the two calls the selection is read from m_MesSelect; if it is empty, the user
            // is told and the activity closes itself.
            if( Tree.s_Send.m_MesSelect.size() == 0 )
            {
                Message( getString( R.string.NoFindErr ) );
                Stop();
            }
        }
        catch( ErrorXML ex )
        {
            // An error raised after Close has begun is not reported and does not start a second
            // close.
            if( !m_bClosed )
            {
                Message( ex.m_Message );
                Stop();
            }
        }
        // Reached after success, an empty result or an error, so the adapter is always attached.
        try
        {
            m_ListErr.post( new Runnable()
            {
                @Override
                public void run()
                {
                    EndSelect();
                }
            } );
        }
        catch( Exception e )
        {
            System.out.println( "Message" );
        }
    }

    /**
     * Panel column: the heading text and the bit it tests in the step word.
     */
    class ColLKDS
    {
        String   m_Name;
        int         m_Bit;
        ColLKDS( String name, int bit )
        {
            m_Name = name;
            m_Bit  = bit;
        }
    }
    /**
     * KDK fault name with the group and priority used to rank simultaneous faults.
     */
    class Avar_KDK
    {
        String  m_Name;
        int     m_Group;
        int     m_Prior;
        Avar_KDK( String name, int group, int prior )
        {
            m_Name  = name;
            m_Group = group;
            m_Prior = prior;
        }
    }

    /**
     * Has no items of its own: the count and every row come from Tree.s_Send.m_MesSelect, shown in
     * reverse order.
     */
    public class ErrAdapter extends ArrayAdapter
    {
        private final Context context;

        ErrAdapter(Context context)
        {
            super( context, R.layout.activity_err_item );
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return Tree.s_Send.m_MesSelect.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row view is reused as is, and only its text and, on success, its
            // background are set.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;

            if( rowView == null )
                rowView = inflater.inflate( R.layout.activity_err_item, parent, false );

            // When a row cannot be named, a digit is shown instead of the text: 1 for a position
            // past the end, 2 if parsing fails, 3 for a container below 9, 4 for a code above 31
            // in container 16+, and 5 when no name is found.
            TextView txtError = (TextView) rowView.findViewById( R.id.ErrItem );
            if( position < Tree.s_Send.m_MesSelect.size() )
            {
                // Same reverse mapping as the click listener, so pos is directly comparable with
                // m_SelPosition.
                int pos = Tree.s_Send.m_MesSelect.size() - position - 1;

                // One-element arrays act as out parameters of Parse_Err; bdata receives up to 255
                // data bytes.
                int[]  index = new int[1];
                int[]  shortInfo = new int[1];
                int[]  user = new int[1];
                int[]  status = new int[1];
                Date[] date = new Date[1];
                date[0] = new Date( 0 );

                int[] container = new int[1];
                byte[]  bdata = new byte[255];

                if( Tree.s_Send.m_MesSelect.valueAt( pos ).Parse_Err(
                    index, shortInfo, user, status, date, container, bdata, bdata.length ) )
                {
                    // Containers 9..15 are decoded from the fault word; containers from 16 up are
                    // decoded from the code byte bdata[0].
                    if( container[0] >= 9 )
                    {
                        String strAvar = null;
                        if( bdata[0] > 31 && container[0] > 15 )
                        {
                            txtError.setText( "4" );
                        }
                        else
                        {
                            // For containers 9..15, bytes 8..11 are combined with 6-bit shifts
                            // into the fault word, and the name of the set bit with the lowest
                            // group, then the lowest priority, is chosen.
                            if( container[0] < 16 )
                            {
                                //NKU kdk
                                int fault = bdata[8] | (bdata[9] << 6) | (bdata[10] << 12) | (bdata[11] << 18);
                                strAvar = null;
                                // Starting at 10, above every group (at most 9) and priority (at
                                // most 4), lets the first set bit always qualify.
                                int curGroup = 10;
                                int curPrior = 10;
                                // Example: bits 0 (InsSK, group 1, priority 0) and 3 (Breaching,
                                // group 1, priority 1). i=0 sets group 1 and priority 0. At i=3
                                // the group passes, but 0 >= 1 fails, so InsSK is kept.
                                for( int i = 0; i < m_AvarArray_KDK.size(); i++ )
                                {
                                    if( ((1 << i) & fault) != 0 && curGroup >= m_AvarArray_KDK.get( i ).m_Group )
                                    {
                                        if( curPrior >= m_AvarArray_KDK.get( i ).m_Prior )
                                        {
                                            strAvar = m_AvarArray_KDK.get( i ).m_Name;
                                            curGroup = m_AvarArray_KDK.get( i ).m_Group;
                                            curPrior = m_AvarArray_KDK.get( i ).m_Prior;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Bytes are signed, so the lower bound rejects negative codes that
                                // the earlier > 31 test lets through.
                                if( bdata[0] >= 0 && bdata[0] < m_AvarArray.size() )
                                    strAvar = m_AvarArray.get( bdata[0] );
                            }

                            if( strAvar != null )
                            {

                                Calendar cal = Calendar.getInstance();
                                cal.setTime( date[0] );

                                // Day.month.two-digit year, then hours, minutes and seconds; the
                                // year is shortened by subtracting 2000.
                                String strData = String.format( "%02d.%02d.%02d %02d:%02d:%02d ", cal.get( Calendar.DAY_OF_MONTH ), cal.get( Calendar.MONTH ) + 1, cal.get( Calendar.YEAR ) - 2000, cal.get( Calendar.HOUR_OF_DAY ), cal.get( Calendar.MINUTE ), cal.get( Calendar.SECOND ) );

                                txtError.setText( strData + strAvar );
                                // Only rows that produce a name get their background set: the
                                // highlight colour for the selected message, otherwise the light
                                // background.
                                txtError.setBackgroundColor( pos == m_SelPosition ? Color.rgb( 128, 255, 255 ) : getResources().getColor( android.R.color.background_light ) );
                            }
                            else
                                txtError.setText( "5" );
                        }
                    }
                    else
                    {
                        txtError.setText( "3" );
                    }
                }
                else
                {
                    txtError.setText( "2" );
                }
            }
            else
            {
                txtError.setText( "1" );
            }
            return rowView;
        }
    }
}
