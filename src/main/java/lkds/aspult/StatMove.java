/*
 * Shows a statistics chart (GrafMove) for the lift in LUActivity.s_Lift over a window from m_Beg
 * to m_End, with a chosen interval and chart type. Every change of dates, interval or type goes
 * through StartLoad, which refreshes the button labels, disables the controls and runs run() on a
 * new thread. The first run asks Tree.s_Send for a reference date and value and derives the
 * starting window and interval from them; later runs only reload the chart. Each run ends by
 * posting a redraw, a progress reset and the re-enabling of the controls to the UI thread. The
 * static s_StatMove lets the date picker dialogs reach the live screen.
 */
package lkds.aspult;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import lkds.alib.ErrorXML;

public class StatMove extends AppCompatActivity implements Runnable{

    TextView m_MoveAddr;
    Button   m_BegMove;
    Button   m_EndMove;
    Button   m_IntervMove;
    Button   m_TypMove;
    Button   m_PrevMove;
    Button   m_NextMove;

    public GrafMove m_GrafMove;

    /**
     * Both hold one of the IDM_ ids below, so a selected menu item id can be stored directly.
     */
    public int m_Interval = IDM_INTERVAL1;
    public int m_Typ = IDM_TOTL_ON_GP;

    /**
     * m_Beg is normally at 00:00:00 of its day and m_End at 23:59:59 of its day, as set by
     * onCreate, the date pickers and run().
     */
    public Date m_Beg = new Date();
    public Date m_End = new Date();

    public ProgressBar m_ProgressMove;

    public static String s_Title;

    /**
     * Progress copies m_NewProgr into the bar's maximum and m_StepProgr into its position;
     * m_MaxProgr remembers the maximum last applied. run() zeroes the other two on the load
     * thread.
     */
    public int m_MaxProgr = 0;
    public int m_NewProgr = 0;
    public int m_StepProgr = 0;

    Thread m_LoadThread;

    public static int s_Day;
    public static int s_Mon;
    public static int s_Year;

    /**
     * m_bExist turns true after the first successful ParamStatistic and switches run() to plain
     * reloads. m_bClosed is set on back press, so a load thread still waiting on the server
     * returns without touching the screen.
     */
    boolean m_bExist = false;
    boolean m_bClosed = false;

    /**
     * Distinct ids shared by the context menu items and by m_Interval and m_Typ; Param maps each
     * one back to its label.
     */
    public static final int IDM_INTERVAL1  = 103;
    public static final int IDM_INTERVAL2  = 104;
    public static final int IDM_INTERVAL3  = 105;
    public static final int IDM_INTERVAL4  = 106;
    public static final int IDM_INTERVAL6  = 107;
    public static final int IDM_INTERVAL12 = 108;
    public static final int IDM_INTERVAL24 = 109;

    public static final int IDM_TOTL_ON_GP  = 110;
    public static final int IDM_TIM_JOB_GP  = 111;
    public static final int IDM_TOTL_ON_DR  = 112;
    public static final int IDM_TIM_JOB_DR  = 113;

    static StatMove s_StatMove;

    /**
     * 86,400,000 ms in one day.
     */
    private static final long DayMilliseconds = 24 * 60 * 60 * 1000;

    public StatMove() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_move);
        // Set before any date picker can open, because DatePickerBeg and DatePickerEnd read and
        // change the window through it.
        s_StatMove = this;

        m_MaxProgr    = 0;
        m_NewProgr    = 0;
        m_StepProgr   = 0;
        m_bExist      = false;
        m_bClosed     = false;
        m_MoveAddr     = (TextView) findViewById(R.id.MoveAddres);
        m_BegMove     = (Button) findViewById(R.id.BegMove);
        m_EndMove     = (Button) findViewById(R.id.EndMove);
        m_IntervMove  = (Button) findViewById(R.id.IntervMove);
        m_TypMove     = (Button) findViewById(R.id.TypMove);
        m_PrevMove    = (Button) findViewById(R.id.PrevMove);
        m_NextMove    = (Button) findViewById(R.id.NextMove);
        m_ProgressMove= (ProgressBar) findViewById(R.id.ProgressMove);

        m_GrafMove = (GrafMove) findViewById(R.id.MoveGraf);

        // If the lift name cannot be read, for example when LUActivity.s_Lift is null, the screen
        // closes before any load starts.
        try {
            m_MoveAddr.setText(LUActivity.s_Lift.RName());
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        registerForContextMenu(m_IntervMove);
        registerForContextMenu(m_TypMove);

        // Starts with today's window, m_Beg at 00:00:00 and m_End at 23:59:59. Calendar.set leaves
        // the millisecond field untouched, so both bounds keep stray milliseconds, and onPrevMove
        // and onNextMove allow for that.
        Calendar c = Calendar.getInstance();

        c.setTime(m_Beg);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0,0,0);
        m_Beg = c.getTime();

        c.setTime(m_End);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23,59,59);
        m_End = c.getTime();

        // m_bExist is still false, so this first load replaces the window with one derived from
        // the server's reference date.
        StartLoad();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Each of the two buttons registered in onCreate gets its own menu, and the choice comes
        // back through onContextItemSelected.
        switch (v.getId()) {
            case R.id.IntervMove:
                menu.add(0, IDM_INTERVAL1, 0, R.string.hour1);
                menu.add(0, IDM_INTERVAL2, 0, R.string.hour2);
                menu.add(0, IDM_INTERVAL3, 0, R.string.hour3);
                menu.add(0, IDM_INTERVAL4, 0, R.string.hour4);
                menu.add(0, IDM_INTERVAL6, 0, R.string.hour6);
                menu.add(0, IDM_INTERVAL12, 0, R.string.hour12);
                menu.add(0, IDM_INTERVAL24, 0, R.string.hour24);
                break;
            case R.id.TypMove:
                menu.add(0, IDM_TOTL_ON_GP, 0, R.string.TotOnMD);
                menu.add(0, IDM_TIM_JOB_GP, 0, R.string.TimJobMD);
                menu.add(0, IDM_TOTL_ON_DR, 0, R.string.TotOnDD);
                menu.add(0, IDM_TIM_JOB_DR, 0, R.string.TimJobDD);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Shared handler for the options and context menus: an interval or type id is stored and
        // the chart is reloaded with the same dates.
        switch (item.getItemId()) {
            case IDM_INTERVAL1:
            case IDM_INTERVAL2:
            case IDM_INTERVAL3:
            case IDM_INTERVAL4:
            case IDM_INTERVAL6:
            case IDM_INTERVAL12:
            case IDM_INTERVAL24:
                m_Interval = item.getItemId();
                StartLoad();
                return true;

            case IDM_TOTL_ON_GP:
            case IDM_TIM_JOB_GP:
            case IDM_TOTL_ON_DR:
            case IDM_TIM_JOB_DR:
                m_Typ = item.getItemId();
                StartLoad();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Forwards, so context menu choices get the same handling.
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Set first, so a load thread coming back from the server stops early. The thread is then
        // interrupted and joined, so back press waits for it to end before finish.
        m_bClosed = true;

        if(m_LoadThread != null) {

            try {
                m_LoadThread.interrupt();
            }catch (SecurityException ex){}

            try {
                m_LoadThread.join();
            }catch (InterruptedException e) {}
        }
        s_StatMove = null;
        finish();
    }

    /**
     * Refreshes the labels from the current window, interval and type. Calendar months are
     * zero-based, hence the +1: day 5 with month index 2 shows as 05.03.
     */
    void Param(){

        Calendar cal = Calendar.getInstance();

        cal.setTime(m_Beg);
        m_BegMove.setText(String.format("%02d.%02d.%04d",cal.get(Calendar.DATE),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.YEAR)));

        cal.setTime(m_End);
        m_EndMove.setText(String.format("%02d.%02d.%04d",cal.get(Calendar.DATE),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.YEAR)));

        switch(m_Interval) {
            case IDM_INTERVAL1: m_IntervMove.setText(R.string.hour1); break;
            case IDM_INTERVAL2: m_IntervMove.setText(R.string.hour2); break;
            case IDM_INTERVAL3: m_IntervMove.setText(R.string.hour3); break;
            case IDM_INTERVAL4: m_IntervMove.setText(R.string.hour4); break;
            case IDM_INTERVAL6: m_IntervMove.setText(R.string.hour6); break;
            case IDM_INTERVAL12:m_IntervMove.setText(R.string.hour12); break;
            case IDM_INTERVAL24:m_IntervMove.setText(R.string.hour24); break;
        }

        switch(m_Typ) {
            case IDM_TOTL_ON_GP:m_TypMove.setText(R.string.TotalOnMD ); break;
            case IDM_TIM_JOB_GP:m_TypMove.setText(R.string.TimeJobMD ); break;
            case IDM_TOTL_ON_DR:m_TypMove.setText(R.string.TotalOnDD ); break;
            case IDM_TIM_JOB_DR:m_TypMove.setText(R.string.TimeJobDD ); break;
        }
    }

    public void onPrevMove(View view){

        // Shifts the window back by its own length, rounded down to whole days. A three-day window
        // runs from 00:00:00 to 23:59:59 two days later, which is 1000 ms short of three days,
        // give or take stray milliseconds. Adding 2000 lifts it past three days, so dividing and
        // multiplying by DayMilliseconds yields exactly three days; without the slack the shift
        // would be two days and the windows would overlap.
        long interv = ((m_End.getTime() - m_Beg.getTime() + 2000) / DayMilliseconds) * DayMilliseconds;
        m_Beg.setTime(m_Beg.getTime() - interv);
        m_End.setTime(m_End.getTime() - interv);

        StartLoad();
    }

    public void onNextMove(View view){

        // Uses the same whole-day length as onPrevMove, moved forward.
        long interv = ((m_End.getTime() - m_Beg.getTime() + 2000) / DayMilliseconds) * DayMilliseconds;
        m_Beg.setTime(m_Beg.getTime() + interv);
        m_End.setTime(m_End.getTime() + interv);

        StartLoad();
    }

    public void onSetBeg(View view){
        // The picker reads and writes the window through s_StatMove, not through a reference to
        // this object.
        DialogFragment newDateBeg = new DatePickerBeg();
        newDateBeg.show(getFragmentManager(), "datePicker");
    }

    public void onSetEnd(View view){
        DialogFragment newDateEnd = new DatePickerEnd();
        newDateEnd.show(getFragmentManager(), "datePicker");
    }

    public void onSetInterval(View view){
        // Both buttons open the context menu registered for them in onCreate.
        openContextMenu(view);
    }

    public void onSetTyp(View view){
        openContextMenu(view);
    }

    public void Progress() {

        // The bar's maximum is reset only when the target has changed, while the step is applied
        // every time.
        if(m_NewProgr != m_MaxProgr) {
            m_MaxProgr = m_NewProgr;
            m_ProgressMove.setMax(m_MaxProgr);
        }

        m_ProgressMove.setProgress(m_StepProgr);
    }

    String m_Message;
    public void Message(String message){

        // Kept in a field so the posted Runnable can read it later on the UI thread; posting lets
        // the load thread call this.
        m_Message = message;

        try {
            m_MoveAddr.post(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(getApplicationContext(), m_Message, Toast.LENGTH_LONG).show();
                    }catch(Exception e) {
                        System.out.println("Message");
                    }
                }
            });
        }catch(Exception e) {
            System.out.println("Message");
        }
    }

    @Override
    public void run(){
        // Runs on the load thread. After the first success, only the chart data is reloaded for
        // the current window.
        if(m_bExist)
            m_GrafMove.m_Stat.Load();
        else {
            try {
                Calendar c = Calendar.getInstance();
                Date[] d = {new Date(0)};
                double[] t = {0};
                // Fills d[0] and t[0] through one-element arrays; an ErrorXML here leads to the
                // no-data branch below.
                Tree.s_Send.ParamStatistic( LUActivity.s_Lift.m_IdentDB, d, t);
                // Back was pressed while waiting, so the screen is left alone.
                if(m_bClosed)
                    return;

                // The first window uses type IDM_TOTL_ON_GP and ends at 23:59:59 on the reference
                // day d[0].
                m_Typ = IDM_TOTL_ON_GP;
                c.setTime(d[0]);
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23,59,59);
                m_End = c.getTime();

                int day;
                // t[0] picks the interval and the number of days the window spans, and larger
                // values give longer ones. For example, t[0] = 5000 fails the first test and
                // passes < 7260, giving IDM_INTERVAL2 and 6 days.
                if (t[0] < 3660){
                    m_Interval = IDM_INTERVAL1;
                    day = 3;
                }
                else if (t[0] < 7260){
                    m_Interval = IDM_INTERVAL2;
                    day = 6;
                }
                else if (t[0] < 10860){
                    m_Interval = IDM_INTERVAL3;
                    day = 9;
                }
                else if (t[0] < 14460){
                    m_Interval = IDM_INTERVAL4;
                    day = 12;
                }
                else if (t[0] < 21660){
                    m_Interval = IDM_INTERVAL6;
                    day = 18;
                }
                else if (t[0] < 43260){
                    m_Interval = IDM_INTERVAL12;
                    day = 36;
                }
                else{
                    m_Interval = IDM_INTERVAL24;
                    day = 72;
                }

                c.setTime(d[0]);
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0,0,0);
                // The beginning is set day - 1 days before midnight of d[0], so with 6 days the
                // window covers the reference day and the 5 days before it.
                m_Beg.setTime(c.getTime().getTime() - (day - 1) * DayMilliseconds);

                m_bExist = true;

                try {
                    // Param changes views, so it is posted to the UI thread instead of being
                    // called here.
                    m_GrafMove.post(new Runnable() {
                        public void run() {
                            Param();
                        }
                    });
                }catch(Exception e) {
                    System.out.println("Param");
                }
                m_GrafMove.m_Stat.Load();

            } catch (ErrorXML e) {
                // With no data a message is shown and the screen closes; the code after this block
                // still posts the redraw and the button updates.
                Message(getString(R.string.DataNotFound));
                s_StatMove = null;
                finish();
            }

        }
        // Zeroing both makes the posted Progress empty the bar.
        m_NewProgr    = 0;
        m_StepProgr   = 0;
        try {
            // The redraw, progress reset and re-enabling run in this order on the UI thread once
            // the load is done.
            m_GrafMove.post(new Runnable() {
                public void run() {
                    m_GrafMove.invalidate();
                }
            });
            m_GrafMove.post(new Runnable() {
                public void run() {
                    Progress();
                }
            });
            m_GrafMove.post(new Runnable() {
                public void run() {
                    EnableButton();
                }
            });
        }catch(Exception e) {
            System.out.println("m_GrafMove.invalidate");
        }
    }


    public void StartLoad(){

        // Labels are refreshed first, so they show the new settings while the load runs.
        Param();

        // The controls stay disabled until run() posts EnableButton, so no second load can be
        // started from them in the meantime.
        m_BegMove.setEnabled(false);
        m_EndMove.setEnabled(false);
        m_IntervMove.setEnabled(false);
        m_TypMove.setEnabled(false);
        m_PrevMove.setEnabled(false);
        m_NextMove.setEnabled(false);

        // Each load runs this object's run() on a fresh thread, and the m_LoadThread reference is
        // replaced.
        m_LoadThread = new Thread(this);
        m_LoadThread.start();
    }

    /**
     * Picks a new beginning. The picker's maximum is the current end, so the beginning cannot pass
     * it.
     */
    public static class DatePickerBeg extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar c = Calendar.getInstance();
            c.setTime(s_StatMove.m_Beg);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(s_StatMove.m_End.getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day){
            Calendar c = Calendar.getInstance();
            // Sets the beginning to the chosen day at 00:00:00, then reloads.
            c.set(year, month, day, 0,0,0);
            s_StatMove.m_Beg = c.getTime();
            s_StatMove.StartLoad();
        }
    }

    /**
     * Picks a new end between the current beginning and the present moment.
     */
    public static class DatePickerEnd extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

            @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
                Calendar c = Calendar.getInstance();
                c.setTime(s_StatMove.m_End);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            datePickerDialog.getDatePicker().setMinDate(s_StatMove.m_Beg.getTime());
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day){
            Calendar c = Calendar.getInstance();
            // Sets the end to 23:59:59 of the chosen day, then reloads.
            c.set(year, month, day, 23,59,59);
            s_StatMove.m_End = c.getTime();
            s_StatMove.StartLoad();
        }
    }

    /**
     * In this class it is called only through the post at the end of run().
     */
    public void EnableButton(){

        m_BegMove.setEnabled(true);
        m_EndMove.setEnabled(true);
        m_IntervMove.setEnabled(true);
        m_TypMove.setEnabled(true);
        m_PrevMove.setEnabled(true);
        m_NextMove.setEnabled(true);
    }
    

}
