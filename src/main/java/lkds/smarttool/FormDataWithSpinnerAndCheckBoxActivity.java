/*
 * Edits one NVRAM field that holds either a key chosen from a MappedSpinner or the special value
 * 0xFF, which a check box selects. onCreate reads the masked byte, ticks the box when it equals
 * 0xFF, and otherwise selects the matching spinner key. The box's listener disables the spinner
 * while the box is ticked. onBackPressed writes either 0xFF or the spinner key back through
 * setByteViaMask, finding the field again from the "nvramAddress" extra.
 */
package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lkds.alib.MapAdapter;
import lkds.alib.MappedSpinner;

import static lkds.smarttool.SmartTool.common;
import static lkds.smarttool.SmartTool.rightToWrite;
import static lkds.smarttool.SmartTool.setByteViaMask;
import static lkds.smarttool.SmartTool.smartTool;

public class FormDataWithSpinnerAndCheckBoxActivity extends AppCompatActivity {
    String address;
    MappedSpinner spinner;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_data_with_spinner_and_check_box);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spinner = findViewById(R.id.spinner);
        TextView nvram_address = findViewById(R.id.nvram_address);
        TextView title = findViewById(R.id.title);
        checkBox = findViewById(R.id.checkbox);
        Bundle arguments = getIntent().getExtras();
        address = arguments.getString("nvramAddress");
        if (arguments.getInt("adapter") != 0) {
            Integer spinnerAdapterId = arguments.getInt("adapter");
            spinner.setAdapter(new MapAdapter(this, spinnerAdapterId));
        }
        spinner.setEnabled(arguments.getBoolean("spinnerEnable"));
        nvram_address.setText(address);
        title.setText(arguments.getString("title"));
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        // The key is the masked value without shifting, so the spinner's keys must match the raw
        // bits of the field.
        long value = smartTool.nvramModified[official.byteNumber] & official.bitMask;
        spinner.setSelectionByKey((int) value);
        // 0xFF is stored when the check box is set
        checkBox.setChecked(value == 0xFF);
        spinner.setSelectionByKey((int) value);
        // A ticked box locks the spinner, because the box's value replaces whatever the spinner
        // shows.
        spinner.setEnabled(!checkBox.isChecked());
        if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
            spinner.setEnabled(false);
            checkBox.setEnabled(false);
        } else {
            // When editing is allowed, the spinner needs both write rights and an unticked box,
            // while the box needs only write rights.
            spinner.setEnabled(rightToWrite && !checkBox.isChecked());
            checkBox.setEnabled(rightToWrite);
        }
        // The listener only toggles the spinner and stores nothing until Back. It needs no rights
        // check, because the box itself is disabled when writing is not allowed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spinner.setEnabled(!isChecked);
            }
        });
        setTitle(SmartTool.title);
    }

    @Override
    public void onBackPressed() {
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        // A ticked box stores 0xFF whatever the spinner has selected.
        smartTool.nvramModified[official.byteNumber] = setByteViaMask(smartTool.nvramModified[official.byteNumber], checkBox.isChecked() ? 0xff : spinner.getSelectedItemKey(), official.bitMask);
        super.onBackPressed();
    }
}
