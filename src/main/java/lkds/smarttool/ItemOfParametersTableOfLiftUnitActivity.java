/*
 * Displays the parameter-item layout for a lift unit, fixed to portrait orientation; onCreate does
 * nothing beyond inflating that layout.
 */
package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ItemOfParametersTableOfLiftUnitActivity extends AppCompatActivity {
    LiftUnitStateData liftUnitStateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_of_parameters_table_of_lift_unit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }
}
