/*
 * Edits one NVRAM parameter with a single MappedSpinner whose entries come from the resource id
 * passed as the "adapter" extra. When the parameter's bitNumber is not -1 it is a single bit, read
 * and written as 0 or 1 through getByteNumberBit and setByteNumberBit. Otherwise it is a field
 * masked out of smartTool.nvramModified and merged back with setByteViaMask. onCreate selects the
 * current value as the spinner key, and onBackPressed stores the selected key before finishing.
 */
package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import lkds.alib.MapAdapter;
import lkds.alib.MappedSpinner;

import static lkds.smarttool.SmartTool.common;
import static lkds.smarttool.SmartTool.getByteNumberBit;
import static lkds.smarttool.SmartTool.rightToWrite;
import static lkds.smarttool.SmartTool.setByteNumberBit;
import static lkds.smarttool.SmartTool.setByteViaMask;
import static lkds.smarttool.SmartTool.smartTool;

public class FormDataWithSpinnerActivity extends AppCompatActivity {

    private String address;

    MappedSpinner spinner;

    protected boolean wasAddition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_data_with_spinner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spinner = findViewById(R.id.spinner);
        TextView nvram_address = findViewById(R.id.nvram_address);
        TextView title = findViewById(R.id.title);
        Bundle arguments = getIntent().getExtras();
        address = arguments.getString("nvramAddress");
        nvram_address.setText(address);
        title.setText(arguments.getString("title"));
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        long currentSelection;
        // A bitNumber of -1 marks a multi-bit field; any other value selects one bit, so the
        // current selection is 0 or 1.
        if (official.bitNumber != -1) {
            try {
                currentSelection = getByteNumberBit(official.byteNumber, official.bitNumber) ? 1 : 0;
            } catch (Exception e) {
                throw new AssertionError("Ошибка с битом" + e.getMessage());
            }
        } else {
            // The masked byte is used as the key without shifting; for example, byte 0x35 with
            // mask 0x30 gives key 0x30 = 48, not 3.
            currentSelection = smartTool.nvramModified[official.byteNumber] & official.bitMask;
        }
        // When the "adapter" extra is missing, getInt returns 0 and the spinner gets no adapter,
        // so no value is selected.
        if (arguments.getInt("adapter") != 0) {
            Integer spinnerAdapterId = arguments.getInt("adapter");
            spinner.setAdapter(new MapAdapter(this, spinnerAdapterId, (int) currentSelection));
            spinner.setSelectionByKey((int) currentSelection);
        }
        // Editing is disabled either when byte 17 does not hold 0x55 for a user with write rights,
        // or when the user has no write rights at all.
        if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
            spinner.setEnabled(false);
        } else {
            spinner.setEnabled(rightToWrite);
        }
        setTitle(SmartTool.title);
    }

    @Override
    public void onBackPressed() {
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        // For a single bit, key 0 clears it and any other key sets it. If the write throws, the
        // message appears in a dialog, and super.onBackPressed still runs afterwards.
        if (official.bitNumber != -1) {
            try {
                setByteNumberBit(official.byteNumber, official.bitNumber, spinner.getSelectedItemKey() != 0);
            } catch (Exception e) {
                AlertDialog.Builder error = new AlertDialog.Builder(this);
                error.setMessage(e.getMessage());
                error.setTitle(getString(R.string.error2));
                error.setPositiveButton("OK", null);
                error.setCancelable(true);
                error.create().show();
            }
        } else
            smartTool.nvramModified[official.byteNumber] = setByteViaMask(smartTool.nvramModified[official.byteNumber], spinner.getSelectedItemKey(), official.bitMask);
        super.onBackPressed();
    }

}
