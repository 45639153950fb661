package lkds.smarttool;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

// адаптер для списка служебных значений
public class MenuArrayAdapterOfOfficialValues extends ArrayAdapter {

    private final Context context;

    /**
     * Built without an item list: getCount and getView take their rows from SmartTool.common.
     */
    public MenuArrayAdapterOfOfficialValues(Context context)
    {
        super(context, R.layout.activity_item_of_parameters_of_official_values);
        this.context = context;
    }

    @Override
    public int getCount(){
        return SmartTool.common.getSizeOfOfficialValuesData();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // получим инфлатер
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // "Раздуваем" наш макет
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.activity_item_of_parameters_of_official_values, parent, false);
        }

        // получаем с ячейки данные
        OfficialValuesData officialValuesData = SmartTool.common.getOfficialValuesDataByPosition(position);


        // получаем заголовок из раздела
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

        // These two checks are outside any try, so the AssertionError goes out of getView to its
        // caller.
        if (officialValuesData == null)
            throw new AssertionError(String.format("Не найдено служебное значение, position %d", position));

        if (officialValuesData.formType == null)
            throw new AssertionError(String.format("У служебного значения пустой тип, position %d, адрес %s", position, officialValuesData.address));


        // Each known branch sets address, title, checkbox visibility and title style itself,
        // because convertView may come from a row of another form type.
        if (officialValuesData.formType == OfficialValuesDataFormType.withCheckBox) {

            FormTypeWithCheckBoxData formTypeWithCheckBoxData;

            // The cast throws ClassCastException, outside the try, if formData does not match
            // formType. The same holds for the casts in the branches below.
            formTypeWithCheckBoxData = (FormTypeWithCheckBoxData) officialValuesData.formData;

            // показываем адрес в NVRAM
            ((TextView) convertView.findViewById(R.id.nvram_address)).setText(officialValuesData.address);

            // заполняем заголовок
            titleTextView.setText(officialValuesData.title);

            CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;

            checkBox.index = position;

            // Made visible again because the spinner branches hide the checkbox, and this view may
            // be recycled from one of them.
            checkBox.setVisibility(LinearLayout.VISIBLE);

            // устанавливаем стили для checkBox
            titleTextView.setTextColor(0xff000000);      // меняем цвет заголовка на чёрный
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));  // убираем подчёркивание

            // если данные уже модифицировали или пользователь не прошёл аутентификацию, то запрещаем запись
            if ((SmartTool.smartTool.nvramModified[17] != 0x55) && SmartTool.rightToWrite) {
                // пользователь может редактировать только 0 пункт, остальные отключены
                if (position != 0)
                    checkBox.setEnabled(false);
                else
                    checkBox.setEnabled(true);

            } else {
                // если пользователь авторизован, то пытаемся разрешить модификацию
                checkBox.setEnabled(SmartTool.rightToWrite);

            }

            // The enabled state is already set above. With nvramModified[17] not 0x55 and
            // rightToWrite set, only row 0 can be edited. Otherwise every row follows
            // rightToWrite.
            try {

                // Addresses are compared as strings with equals. For "18", the box is checked only
                // when the masked byte equals 0x55 exactly. For example, byte 0x55 with mask 0xFF
                // gives checked and 0x54 gives unchecked. A mask missing any bit of 0x55 can never
                // give checked.
                if (officialValuesData.address.equals("18")) {
                    // особый случай, 18 байт - это байт модификации

                    checkBox.setChecked((SmartTool.smartTool.nvramModified[officialValuesData.byteNumber] & officialValuesData.bitMask) == 0x55);


                } else {

                    // bitNumber -1 marks a value with no bit. For address "86" the box is checked
                    // when the bit is clear. The AssertionError thrown here is an Error, not an
                    // Exception, so the catch below does not handle it and it goes out of getView.
                    if (officialValuesData.bitNumber != -1) {

                        // если адрес 86, то надо вывернуть наизнанку результат
                        if (officialValuesData.address.equals("86"))
                            checkBox.setChecked(!SmartTool.getByteNumberBit(officialValuesData.byteNumber, officialValuesData.bitNumber));
                        else
                            checkBox.setChecked(SmartTool.getByteNumberBit(officialValuesData.byteNumber, officialValuesData.bitNumber));
                    } else
                        throw new AssertionError("Нет номера бита");
                }

            } catch(Exception e)
            {
                // создадим диалоговое окно
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                // установим сообщение
                alertDialogBuilder.setMessage(e.getMessage());

                // установим заголовок
                alertDialogBuilder.setTitle(SmartTool.resources.getString(R.string.error));

                // кнопка "ОК"
                alertDialogBuilder.setPositiveButton("OK", null);

                // включим кнопку закрытия диалогового окна выбором "Назад"
                alertDialogBuilder.setCancelable(true);

                // создаём и отображаем диалоговое окно
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        } else if (officialValuesData.formType == OfficialValuesDataFormType.withSpinner) {

                // Spinner-type rows show only address and title in the list. The checkbox is
                // hidden, and the blue underlined title marks a row that opens a separate form.
                FormTypeWithSpinnerData formTypeWithSpinnerData;
                formTypeWithSpinnerData = (FormTypeWithSpinnerData) officialValuesData.formData;

                // показываем адрес в NVRAM
                ((TextView) convertView.findViewById(R.id.nvram_address)).setText(officialValuesData.address);

                titleTextView.setText(officialValuesData.title);

                // устанавливаем стили для заголовка
                titleTextView.setTextColor(0xff0000ff);      // меняем цвет заголовка на синий
                titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // ставим подчёркивание

                // скрываем checkbox
                CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;
                checkBox.setVisibility(LinearLayout.GONE);
        } else if (officialValuesData.formType == OfficialValuesDataFormType.withSpinnerAndInverse) {

            FormTypeForUser14 formTypeForUser14;

            formTypeForUser14 = (FormTypeForUser14) officialValuesData.formData;

            // показываем адрес в NVRAM
            ((TextView) convertView.findViewById(R.id.nvram_address)).setText(officialValuesData.address);

            titleTextView.setText(officialValuesData.title);

            // скрываем checkbox
            CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;
            checkBox.setVisibility(LinearLayout.GONE);

                // устанавливаем стили для заголовка
                titleTextView.setTextColor(0xff0000ff);      // меняем цвет заголовка на синий
                titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // ставим подчёркивание
        } else if (officialValuesData.formType == OfficialValuesDataFormType.withSpinnerAndCheckbox) {

            FormTypeWithSpinnerAndCheckBoxData formTypeWithSpinnerAndCheckBoxData;
            formTypeWithSpinnerAndCheckBoxData = (FormTypeWithSpinnerAndCheckBoxData) officialValuesData.formData;

            // показываем адрес в NVRAM
            ((TextView) convertView.findViewById(R.id.nvram_address)).setText(officialValuesData.address);

            titleTextView.setText(officialValuesData.title);

            // скрываем checkbox
            CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;
            checkBox.setVisibility(LinearLayout.GONE);

            // устанавливаем стили для заголовка
            titleTextView.setTextColor(0xff0000ff);      // меняем цвет заголовка на синий
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // ставим подчёркивание
        } else if (officialValuesData.formType == OfficialValuesDataFormType.with3CheckBoxes) {

            FormTypeWith3CheckBoxData formTypeWith3CheckBoxData;
            formTypeWith3CheckBoxData = (FormTypeWith3CheckBoxData) officialValuesData.formData;

            // показываем адрес в NVRAM
            ((TextView) convertView.findViewById(R.id.nvram_address)).setText(officialValuesData.address);

            titleTextView.setText(officialValuesData.title);

            // скрываем checkbox
            CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;
            checkBox.setVisibility(LinearLayout.GONE);

            // устанавливаем стили для заголовка
            titleTextView.setTextColor(0xff0000ff);      // меняем цвет заголовка на синий
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // ставим подчёркивание
        }
        else
            titleTextView.setText(SmartTool.resources.getString(R.string.unknownFormType));  // неизвестный тип формы

        return convertView;
    }
}
