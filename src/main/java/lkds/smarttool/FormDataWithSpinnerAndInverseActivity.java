/*
 * Edits one NVRAM byte that names either an output or an input, with an inversion flag for inputs.
 * Outputs use keys 210 to 224. An input key k is stored as k, or as k + 100 when inverted, so 105
 * loads as input 5 inverted. The direction spinner swaps the value spinner between the input and
 * output adapters passed as extras, and previous/previousInverse remember the other mode's choice
 * across swaps. For address "9" with bit 4 of byte 27 set, the value shows as one fixed
 * governor-output entry and Back leaves the byte untouched.
 */
package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import lkds.alib.MapAdapter;
import lkds.alib.MappedSpinner;

import static lkds.smarttool.SmartTool.common;
import static lkds.smarttool.SmartTool.getByteNumberBit;
import static lkds.smarttool.SmartTool.rightToWrite;
import static lkds.smarttool.SmartTool.setByteViaMask;
import static lkds.smarttool.SmartTool.smartTool;

public class FormDataWithSpinnerAndInverseActivity extends AppCompatActivity {
    String address;
    MappedSpinner spinner, direction;
    CheckBox inverse;
    Integer inputAdapterId, outputAdapterId;
    /**
     * previous holds the key of the mode not shown. Every direction change swaps it with the
     * current key, so switching back restores the earlier choice.
     */
    int previous;
    boolean previousInverse = false;
    static final int INPUT = 0;
    static final int OUTPUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_data_with_spinner_and_inverse);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spinner = findViewById(R.id.spinner);
        TextView nvram_address = findViewById(R.id.nvram_address);
        TextView title = findViewById(R.id.title);
        direction = findViewById(R.id.spinner2);
        inverse = findViewById(R.id.inverse);

        Bundle arguments = getIntent().getExtras();
        inputAdapterId = arguments.getInt("inputAdapter");
        outputAdapterId = arguments.getInt("outputAdapter");
        address = arguments.getString("nvramAddress");
        nvram_address.setText(address);
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        title.setText(arguments.getString("title"));
        // Only the output case keeps this value; the input case below recomputes the flag from the
        // byte.
        inverse.setChecked(arguments.getBoolean("inverse"));

        direction.setAdapter(new MapAdapter(this, R.array.user_input_output));

        // On v6 hardware the direction spinner is hidden, but it still holds a selection that
        // onBackPressed reads.
        if (common.luHardwarePerformance == Common.LuHardwarePerformance.v6) direction.setVisibility(View.INVISIBLE);

        int value = (int) (smartTool.nvramModified[official.byteNumber] & official.bitMask);
        // Values 210..224 are outputs; inputs are offset by 100 when inverted
        if (value >= 210 && value <= 224) {
            // Output start: when the user switches to input, that mode opens on key 0.
            direction.setSelectionByKey(OUTPUT);
            spinner.setAdapter(new MapAdapter(this, outputAdapterId, value));
            spinner.setSelectionByKey(value);
            previous = 0;
        } else {
            // For example, a stored 107 becomes input key 7 with inverse ticked, and 7 stays key 7
            // with inverse cleared.
            if (value >= 100) {
                value -= 100;
                inverse.setChecked(true);
            } else inverse.setChecked(false);
            spinner.setAdapter(new MapAdapter(this, inputAdapterId, value));
            direction.setSelectionByKey(INPUT);
            spinner.setSelectionByKey(value);
            // Input start: when the user switches to output, that mode opens on the first output
            // key, 210.
            previous = 210;
        }
        setTitle(SmartTool.title);

        direction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // For the governor case the single-entry adapter must not be replaced, so
                    // direction changes are ignored. A failure while reading the bit is swallowed,
                    // and the switch goes ahead.
                    if (getByteNumberBit(27, 4) && address.equals("9")) return;
                } catch (Exception e) {
                }

                // The item count shows which adapter is loaded: 15 or fewer items means the output
                // list, so choosing input reloads the input list. An empty spinner also triggers
                // the reload.
                if (direction.getSelectedItemKey() == INPUT && (spinner.getCount() <= 15 || spinner.getCount() == 0)) {
                    int cur = spinner.getSelectedItemKey();
                    boolean curInverse = inverse.isChecked();
                    if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
                        inverse.setEnabled(false);
                    } else {
                        inverse.setEnabled(rightToWrite);
                    }
                    // The input list is rebuilt around the remembered key, and the current output
                    // key is saved for the next swap.
                    spinner.setAdapter(new MapAdapter(getApplicationContext(), inputAdapterId, previous));
                    spinner.setSelectionByKey(previous);
                    inverse.setChecked(previousInverse);
                    // A negative key, as when nothing is selected, is remembered as 0.
                    previous = cur < 0 ? 0 : cur;
                    previousInverse = curInverse;
                }
                // More than 15 items means the input list is loaded, so choosing output swaps in
                // the output list. The inverse box is disabled, because inversion applies only to
                // inputs.
                if (direction.getSelectedItemKey() == OUTPUT && (spinner.getCount() > 15 || spinner.getCount() == 0)) {
                    int cur = spinner.getSelectedItemKey();
                    boolean curInverse = inverse.isChecked();
                    inverse.setEnabled(false);
                    spinner.setAdapter(new MapAdapter(getApplicationContext(), outputAdapterId, previous));
                    spinner.setSelectionByKey(previous);
                    previous = cur < 0 ? 0 : cur;
                    previousInverse = curInverse;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Address "9" depends on bit 4 of byte 27. If that bit is set, the spinner shows only the
        // governor entry under key -1 and the other controls are disabled. If reading the bit
        // throws, the exception is swallowed and the controls keep their default enabled state.
        if (address.equals("9")) try {
            if (getByteNumberBit(27, 4)) {
                if (direction.isEnabled()) direction.setEnabled(false);
                if (inverse.isEnabled()) inverse.setEnabled(false);
                MapAdapter adapter;
                ArrayList<MapAdapter.MapableAdapterElement> adapterList = new ArrayList<>();
                adapterList.add(new MapAdapter.MapableAdapterElement(-1, getString(R.string.governorOutput)));
                adapter = new MapAdapter(this, adapterList);
                spinner.setAdapter(adapter);
                spinner.setSelectionByKey(-1);
            } else {
                if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
                    spinner.setEnabled(false);
                    inverse.setEnabled(false);
                    direction.setEnabled(false);
                } else {
                    spinner.setEnabled(rightToWrite);
                    inverse.setEnabled(rightToWrite);
                    direction.setEnabled(rightToWrite);
                }
            }
        } catch (Exception e) {
        }
        else {
            // Editing is disabled either when byte 17 does not hold 0x55 for a user with write
            // rights, or when the user has no write rights at all.
            if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
                inverse.setEnabled(false);
                spinner.setEnabled(false);
                direction.setEnabled(false);
            } else {
                // Inversion is meaningless for outputs, so the box is disabled whenever output is
                // selected.
                if (direction.getSelectedItemKey() == OUTPUT) inverse.setEnabled(false);
                else inverse.setEnabled(rightToWrite);
                spinner.setEnabled(rightToWrite);
                direction.setEnabled(rightToWrite);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The governor case skips the write entirely, so the byte keeps its loaded value.
            // Unlike onCreate, a failure reading the bit here ends in an AssertionError.
            if (getByteNumberBit(27, 4) && address.equals("9")) {
                super.onBackPressed();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError("Таки дела!");
        }
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        int newValue = spinner.getSelectedItemKey();
        // The inverse flag is applied only to inputs. For example, key 5 inverted is stored as
        // 105.
        if (inverse.isChecked() && direction.getSelectedItemKey() == INPUT) {
            newValue += 100;
            // Key 0 cannot be inverted, so 0 + 100 is stored back as 0.
            if (newValue == 100) newValue = 0;
        }
        smartTool.nvramModified[official.byteNumber] = setByteViaMask(smartTool.nvramModified[official.byteNumber], newValue, official.bitMask);
        super.onBackPressed();
    }
}
