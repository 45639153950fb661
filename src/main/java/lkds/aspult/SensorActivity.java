/*
 * Shows a screen of checkboxes that mirror state bits of the lift held in LUActivity.s_Lift.
 * onCreate sets the title from the lift, binds the checkboxes and fills them once through Manage.
 * After that, Update is reached through the static s_SensorActivity and posts Manage to the UI
 * thread, which refreshes the boxes from the current lift state. Manage reads the shared lift
 * object directly, so LUActivity.s_Lift and its m_pDev must stay set while this screen lives.
 */
package lkds.aspult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.Toast;

public class SensorActivity extends AppCompatActivity {

    /**
     * Holds the live screen so Update can reach it statically. It is set only after the title
     * succeeds and cleared on back press or when the screen is destroyed.
     */
    static SensorActivity s_SensorActivity;

    /**
     * True only between onStart and onStop, while the screen can be seen.
     */
    boolean m_isVisible = false;

    CheckBox m_VP;
    CheckBox m_STOP1;
    CheckBox m_STOP2;
    CheckBox m_DK1;
    CheckBox m_DK2;
    CheckBox m_RKD;
    CheckBox m_RD;
    CheckBox m_UKSL;
    CheckBox m_ROD;
    CheckBox m_RZD;
    CheckBox m_CALL;
    CheckBox m_ABL;
    CheckBox m_DSH;
    CheckBox m_MP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        // If the title cannot be built, for example when LUActivity.s_Lift is null, the screen
        // closes before any checkbox is bound, so Manage never runs against null fields.
        try {
            setTitle("ASPult - "+LUActivity.s_Lift.RName());
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        s_SensorActivity = this;
        m_VP     = (CheckBox) findViewById(R.id.VP);
        m_STOP1  = (CheckBox) findViewById(R.id.STOP1);
        m_STOP2  = (CheckBox) findViewById(R.id.STOP2);
        m_DK1    = (CheckBox) findViewById(R.id.DK1);
        m_DK2    = (CheckBox) findViewById(R.id.DK2);
        m_RKD    = (CheckBox) findViewById(R.id.RKD);

        m_RD     = (CheckBox) findViewById(R.id.RD);
        m_UKSL   = (CheckBox) findViewById(R.id.UKSL);
        m_ROD    = (CheckBox) findViewById(R.id.ROD);
        m_RZD    = (CheckBox) findViewById(R.id.RZD);

        m_CALL   = (CheckBox) findViewById(R.id.CALL);
        m_ABL    = (CheckBox) findViewById(R.id.ABL);
        m_DSH    = (CheckBox) findViewById(R.id.DSH);
        m_MP     = (CheckBox) findViewById(R.id.MP);

        Manage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_isVisible = false;
    }

    @Override
    public void onBackPressed() {
        s_SensorActivity = null;
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ended by the system or a rotation: the static no longer holds this screen.
        if (s_SensorActivity == this) s_SensorActivity = null;
    }

    void Manage(){
        // Each box copies one bit of m_SostSens, and the bit order differs from the layout order:
        // ROD and RZD read bits 6 and 7, RD reads bit 8 and UKSL reads bit 12.
        m_VP.setChecked    (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(0));
        m_STOP1.setChecked (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(1));
        m_STOP2.setChecked (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(2));
        m_DK1.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(3));
        m_DK2.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(4));
        m_RKD.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(5));

        m_RD.setChecked    (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(8) );
        m_UKSL.setChecked  (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(12) );
        m_ROD.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(6) );
        m_RZD.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(7) );

        // CALL is inverted and is checked when bit 11 is clear.
        m_CALL.setChecked  (!LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(11) );
        m_ABL.setChecked   (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(9) );
        // DSH reads no bit and is checked when m_SostDZ.existsNul() returns false.
        m_DSH.setChecked   (!LUActivity.s_Lift.m_pDev.m_SostDZ.existsNul());
        m_MP.setChecked    (LUActivity.s_Lift.m_pDev.m_SostSens.tstBit(10) );
    }

    /**
     * Manage touches views, so it is posted through m_VP to run on the UI thread, which lets
     * callers on other threads ask for a refresh. An exception while posting is only printed.
     */
    public void Update(){
        try {
            m_VP.post(new Runnable() {
                public void run() {
                    Manage();
                }
            });
        }catch(Exception e) {
            System.out.println("Update - " + e.getMessage());
        }
    }
}
