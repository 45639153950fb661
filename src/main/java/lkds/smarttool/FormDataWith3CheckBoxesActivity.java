/*
 * Edits one NVRAM parameter as four separate check boxes. onCreate uses the "nvramAddress" extra
 * to find the parameter's OfficialValuesData, reads its byte from smartTool.nvramModified, and
 * ticks each box whose bit is set in both that byte and the parameter's bitMask. onBackPressed
 * builds a value from the boxes and merges it into the same byte with setByteViaMask before
 * finishing. The edit is stored only on Back, and both methods depend on the address field that
 * onCreate sets.
 */
package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import static lkds.smarttool.SmartTool.common;
import static lkds.smarttool.SmartTool.rightToWrite;
import static lkds.smarttool.SmartTool.setByteViaMask;
import static lkds.smarttool.SmartTool.smartTool;

public class FormDataWith3CheckBoxesActivity extends AppCompatActivity {
    String address;
    CheckBox dialTone, callIsAcceptedWaitForResponse, noticeOfFloors, music;

    /**
     * Bit weights inside the parameter byte are dial tone 1, call accepted 2, floor notice 4 and
     * music 8; reading and writing share these constants, so changing one changes both directions.
     */
    static final int dialToneBit = 0b1;
    static final int callIsAcceptedWaitForResponseBit = 0b10;
    static final int noticeOfFloorsBit = 0b100;
    static final int musicBit = 0b1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_data_with3_check_boxes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView nvram_address = findViewById(R.id.nvram_address);
        TextView title = findViewById(R.id.title);

        dialTone = findViewById(R.id.dial_tone);
        callIsAcceptedWaitForResponse = findViewById(R.id.call_is_accepted_wait_for_response);
        noticeOfFloors = findViewById(R.id.notice_of_floors);
        music = findViewById(R.id.music);

        // On v6 hardware the music box is only hidden, so it is still read here and written back
        // in onBackPressed with its loaded state.
        if (common.luHardwarePerformance == Common.LuHardwarePerformance.v6) music.setVisibility(View.INVISIBLE);


        Bundle arguments = getIntent().getExtras();
        address = arguments.getString("nvramAddress");
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        // A box is ticked only if its bit survives both masks. For example, byte 0x0B with bitMask
        // 0x07 gives 0x03, so dial tone and call accepted are ticked, and music stays off because
        // the mask drops bit 8.
        dialTone.setChecked((smartTool.nvramModified[official.byteNumber] & official.bitMask & dialToneBit) == dialToneBit);
        callIsAcceptedWaitForResponse.setChecked((smartTool.nvramModified[official.byteNumber] & official.bitMask & callIsAcceptedWaitForResponseBit) == callIsAcceptedWaitForResponseBit);
        noticeOfFloors.setChecked((smartTool.nvramModified[official.byteNumber] & official.bitMask & noticeOfFloorsBit) == noticeOfFloorsBit);
        music.setChecked((smartTool.nvramModified[official.byteNumber] & official.bitMask & musicBit) == musicBit);
        nvram_address.setText(address);
        title.setText(arguments.getString("title"));
        // Editing is locked unless byte 17 holds 0x55
        if (smartTool.nvramModified[17] != 0x55 && rightToWrite) {
            dialTone.setEnabled(false);
            callIsAcceptedWaitForResponse.setEnabled(false);
            noticeOfFloors.setEnabled(false);
            music.setEnabled(false);
        } else {
            // In this branch every box follows rightToWrite, so a user without write rights sees
            // the values read-only.
            dialTone.setEnabled(rightToWrite);
            callIsAcceptedWaitForResponse.setEnabled(rightToWrite);
            noticeOfFloors.setEnabled(rightToWrite);
            music.setEnabled(rightToWrite);
        }
        setTitle(SmartTool.title);
    }

    @Override
    public void onBackPressed() {
        OfficialValuesData official = common.getOfficialValuesDataByAddress(address);
        // set starts at zero and collects only the checked boxes; ticking dial tone and music
        // gives 0b1001 = 9.
        long set = 0b0;
        set |= (dialTone.isChecked() ? dialToneBit : 0);
        set |= (callIsAcceptedWaitForResponse.isChecked() ? callIsAcceptedWaitForResponseBit : 0);
        set |= (noticeOfFloors.isChecked() ? noticeOfFloorsBit : 0);
        set |= (music.isChecked() ? musicBit : 0);
        // This is the only place the byte is updated, so changes made on this screen are kept only
        // when it is closed with Back.
        smartTool.nvramModified[official.byteNumber] = setByteViaMask(smartTool.nvramModified[official.byteNumber], set, official.bitMask);
        super.onBackPressed();
    }
}
