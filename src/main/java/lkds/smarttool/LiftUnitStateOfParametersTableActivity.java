package lkds.smarttool;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import lkds.alib.MapAdapter;
import lkds.alib.MappedSpinner;

// таблица для раздела "Состояние блока и алгоритмы"
public class LiftUnitStateOfParametersTableActivity extends AppCompatActivity {

    LiftUnitStateData liftUnitStateData; 	// данные для заполнения таблицы
    private int position = 0;               // позиция по которой выбрали пункт в главном меню

    // поля таблицы
    private TextView titleTextView;                         // Название
    private TextView algorithmPermissionAddressTextView;    // Разрешение работы алгоритма
    private TextView triggerStateAddressTextView;           // Показание триггера обрыва фазы
    private TextView permissionOfSwitchOffOfPowerAddressTextView; // Разрешение на выключение питания
    private TextView timeIntervalOfLiftWorkingAddressTextView;   // Временной интервал работы блока при подъёме

    // частоные поля таблицы

    private CheckBox algorithmPermissionCheckBox;            // Разрешение работы алгоритма
    private CheckBox triggerStateCheckBox;                   // Показание триггера обрыва фазы
    private CheckBox permissionOfSwitchOffOfPowerCheckBox;   // Разрешение на выключение питания
    private MappedSpinner timeIntervalOfLiftWorkingSpinner;  // Временной интервал работы блока при подъёме


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // отображение нужного макета
        setContentView(R.layout.activity_lift_unit_state_of_parameters_table);

        // блокировка вращения экрана
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Precondition: the starting Intent carries extras with "position" and a parcelable under
        // "liftUnitStateDataV7". getExtras returns null when no extras were put, and this line
        // then throws. A missing "position" reads as 0, which hides the interval row. A missing
        // data object fails on the first field access below.
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position");

        liftUnitStateData = extras.getParcelable("liftUnitStateDataV7");

        // заполнение таблицы

        titleTextView = (TextView)findViewById(R.id.title);
        titleTextView.setText(liftUnitStateData.title);

        algorithmPermissionAddressTextView = (TextView)findViewById(R.id.algorithm_permission_address);
        algorithmPermissionAddressTextView.setText(liftUnitStateData.algorithmPermissionAddress);

        triggerStateAddressTextView = (TextView)findViewById(R.id.trigger_state_address);
        triggerStateAddressTextView.setText(liftUnitStateData.triggerStateAddress);

        permissionOfSwitchOffOfPowerAddressTextView = (TextView)findViewById(R.id.permission_of_switch_off_of_power_address);
        permissionOfSwitchOffOfPowerAddressTextView.setText(liftUnitStateData.permissionOfSwitchOffOfPowerAddress);

        timeIntervalOfLiftWorkingAddressTextView = (TextView)findViewById(R.id.time_interval_of_lift_working_address);
        timeIntervalOfLiftWorkingAddressTextView.setText(liftUnitStateData.timeIntervalOfLiftWorkingAddress);

        algorithmPermissionCheckBox = (CheckBox) findViewById(R.id.algorithm_permission);

        triggerStateCheckBox = (CheckBox) findViewById(R.id.trigger_state);

        permissionOfSwitchOffOfPowerCheckBox = (CheckBox) findViewById(R.id.permission_of_switch_off_of_power);

        timeIntervalOfLiftWorkingSpinner = (MappedSpinner) findViewById(R.id.time_interval_of_lift_working);

        // All reads from SmartTool go through this try. On failure the error dialog is shown, the
        // rest of onCreate still runs, and the controls not reached keep their layout defaults.
        try {
            timeIntervalOfLiftWorkingSpinner.setAdapter(new MapAdapter(this, liftUnitStateData.spinnerAdapter,
                    (int) SmartTool.getHalfByte(liftUnitStateData.byteOfIntervalOfLiftWorking, liftUnitStateData.bytePartOfIntervalOfLiftWorking) ));

            algorithmPermissionCheckBox.setChecked(
                    SmartTool.getByteNumberBit(
                            liftUnitStateData.byteOfAlgorithmPermission, liftUnitStateData.bitOfAlgorithmPermission));

            triggerStateCheckBox.setChecked(
                    SmartTool.getByteNumberBit(
                            liftUnitStateData.byteOfTriggerState, liftUnitStateData.bitOfTriggerState));

            permissionOfSwitchOffOfPowerCheckBox.setChecked(
                    SmartTool.getByteNumberBit(
                            liftUnitStateData.byteOfPermissionOfSwitchOffOfPower, liftUnitStateData.bitOfPermissionOfSwitchOffOfPower));

            // Must come after the three checkboxes are loaded from memory. When power switch-off
            // is allowed, it forces the trigger box checked, which overrides the stored trigger
            // bit.
            onPermissionOfSwitchOffOfPower(permissionOfSwitchOffOfPowerCheckBox); // если разрешено выключение питания, то блокируется поле показания триггера

            // The spinner is positioned by key, using the half-byte value itself, after its
            // adapter has been built.
            timeIntervalOfLiftWorkingSpinner.setSelectionByKey((int) SmartTool.getHalfByte(liftUnitStateData.byteOfIntervalOfLiftWorking, liftUnitStateData.bytePartOfIntervalOfLiftWorking));


        }catch (Exception e)
        {
            // создадим диалоговое окно
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LiftUnitStateOfParametersTableActivity.this);

            // установим сообщение
            alertDialogBuilder.setMessage(e.getMessage());

            // установим заголовок
            alertDialogBuilder.setTitle(getString(R.string.error));

            // кнопка "ОК"
            alertDialogBuilder.setPositiveButton("OK", null);

            // включим кнопку закрытия диалогового окна выбором "Назад"
            alertDialogBuilder.setCancelable(true);

            // создаём и отображаем диалоговое окно
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // выключаем возможность щёлкнуть по элементам для редактирования
        if (SmartTool.smartTool.nvramModified[17] != 0x55 && SmartTool.rightToWrite)
        {
            // Controls can be edited only when nvramModified[17] equals 0x55 and
            // SmartTool.rightToWrite is set. In every other case they end up disabled. This runs
            // after onPermissionOfSwitchOffOfPower, so the trigger box's enabled state is set
            // again here, and it stays locked while power switch-off is allowed.
            algorithmPermissionCheckBox.setEnabled(false);
            triggerStateCheckBox.setEnabled(false);
            permissionOfSwitchOffOfPowerCheckBox.setEnabled(false);
            timeIntervalOfLiftWorkingSpinner.setEnabled(false);
        } else {
            algorithmPermissionCheckBox.setEnabled(SmartTool.rightToWrite);
            triggerStateCheckBox.setEnabled(SmartTool.rightToWrite && !permissionOfSwitchOffOfPowerCheckBox.isChecked());
            permissionOfSwitchOffOfPowerCheckBox.setEnabled(SmartTool.rightToWrite);
            timeIntervalOfLiftWorkingSpinner.setEnabled(SmartTool.rightToWrite);
        }


        // если позиция в списке меньше, чем 8, то скрываем данные по временному интервалу
        if (position < 8)
        {
            // The condition position < 8 is the inverse of the position >= 8 check in
            // onBackPressed, which writes the half byte only for rows that show the spinner. The
            // two must change together.
            timeIntervalOfLiftWorkingSpinner.setVisibility(LinearLayout.GONE);
            timeIntervalOfLiftWorkingAddressTextView.setVisibility(LinearLayout.GONE);
            ((TextView)findViewById(R.id.text_time_interval)).setVisibility(LinearLayout.GONE);

        }

        setTitle(SmartTool.title);
    }

    @Override
    public void onBackPressed() {
        // Values are written back on leaving the screen, one after another. If a call throws, the
        // writes before it stay in memory and the later ones are skipped.
        try {
            // записываем чекбоксы в массив
            SmartTool.setByteNumberBit(
                    liftUnitStateData.byteOfAlgorithmPermission,
                    liftUnitStateData.bitOfAlgorithmPermission,
                    algorithmPermissionCheckBox.isChecked());

            SmartTool.setByteNumberBit(
                    liftUnitStateData.byteOfTriggerState,
                    liftUnitStateData.bitOfTriggerState,
                    triggerStateCheckBox.isChecked());

            SmartTool.setByteNumberBit(
                    liftUnitStateData.byteOfPermissionOfSwitchOffOfPower,
                    liftUnitStateData.bitOfPermissionOfSwitchOffOfPower,
                    permissionOfSwitchOffOfPowerCheckBox.isChecked());

            // если есть данные для записи в spinner, то записываем их

            if (position >= 8) {
                SmartTool.setHalfByte(
                        liftUnitStateData.byteOfIntervalOfLiftWorking,
                        liftUnitStateData.bytePartOfIntervalOfLiftWorking,
                        timeIntervalOfLiftWorkingSpinner.getSelectedItemPosition());
            }
        }catch (Exception e)
        {
            // создадим диалоговое окно
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LiftUnitStateOfParametersTableActivity.this);

            // установим сообщение
            alertDialogBuilder.setMessage(e.getMessage());

            // установим заголовок
            alertDialogBuilder.setTitle(getString(R.string.error));

            // кнопка "ОК"
            alertDialogBuilder.setPositiveButton("OK", null);

            // включим кнопку закрытия диалогового окна выбором "Назад"
            alertDialogBuilder.setCancelable(true);

            // создаём и отображаем диалоговое окно
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // обновляем данные в списке
        SmartTool.common.listView.invalidateViews();

        // Comes after the list redraw, so titles pick up the new algorithm-permission bit. It also
        // runs after an error dialog, so the screen closes either way.
        super.onBackPressed();
    }

    // связанные поля "Разрешение на выключение питания" и "Показание триггера обрыва фазы"
    public void onPermissionOfSwitchOffOfPower(View view)
    {
        // Takes a View so it matches the click-handler signature, and onCreate also calls it
        // directly. Checking power switch-off locks the trigger box in the checked state.
        // Unchecking only unlocks it, and the trigger box stays checked until changed by hand.
        if (((CheckBox)view).isChecked()) {
            // блокируем для записи поле Показание триггера обрыва фазы
            triggerStateCheckBox.setEnabled(false);
            triggerStateCheckBox.setChecked(true);
        } else {
            // разблокируем поле
            triggerStateCheckBox.setEnabled(true);
        }
    }

}
