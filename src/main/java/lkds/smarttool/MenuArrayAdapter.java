/*
 * Fills the rows of the "Состояние блока и алгоритмы" list. The row count and each row's
 * LiftUnitStateData come from SmartTool.common, not from the adapter's own item list. Each row
 * shows the title and a checkbox that mirrors the algorithm-permission bit read through
 * SmartTool.getByteNumberBit. A set bit also turns the title blue and underlined. Errors while
 * reading bits are shown in an alert dialog instead of being thrown.
 */
package lkds.smarttool;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// адаптер для раздела "Состояние блока и алгоритмы"
public class MenuArrayAdapter extends ArrayAdapter {

    private final Context context;

    public MenuArrayAdapter(Context context)
    {
        super(context, R.layout.activity_item_of_parameters_table_of_lift_unit);
        this.context = context;
    }

    @Override
    public int getCount(){
        // The superclass is built with no items, so this override alone decides how many rows the
        // list asks for.
        return SmartTool.common.getSizeOfLiftUnitStateData();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // получим инфлатер
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // "Раздуваем" наш макет
        if(convertView == null)
            convertView = inflater.inflate(R.layout.activity_item_of_parameters_table_of_lift_unit, parent, false);

        // запоминаем позицию строки в чекбоксе
        CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) convertView.findViewById(R.id.check_box); //преобразование CheckBox;

        // Rewritten on every call because convertView may be a recycled row that held another
        // position.
        checkBox.index = position;

        // получаем поле заголовка
        TextView textView = (TextView) convertView.findViewById(R.id.textView);

        if (SmartTool.common.getLiftUnitStateDataByPosition(position) != null) {
            LiftUnitStateData liftUnitStateData = SmartTool.common.getLiftUnitStateDataByPosition(position);

            textView.setText(liftUnitStateData.title);

            // The checkbox is enabled only when SmartTool.rightToWrite is set and
            // nvramModified[17] equals 0x55. Without rightToWrite, both branches disable it.
            try {

                // если данные уже модифицировали или пользователь не прошёл аутентификацию - запрет на запись значения
                if ((SmartTool.smartTool.nvramModified[17] != 0x55) && SmartTool.rightToWrite)
                     checkBox.setEnabled(false);
                else
                    checkBox.setEnabled(SmartTool.rightToWrite);

                checkBox.setChecked(SmartTool.getByteNumberBit(
                        liftUnitStateData.byteOfAlgorithmPermission, liftUnitStateData.bitOfAlgorithmPermission) );

                // Both branches set color and underline explicitly, so a recycled row never keeps
                // the style of the row it showed before.
                if (SmartTool.getByteNumberBit(liftUnitStateData.byteOfAlgorithmPermission, liftUnitStateData.bitOfAlgorithmPermission))
                {
                    textView.setTextColor(0xff0000ff);      // меняем цвет заголовка на синий
                    // OR adds the underline flag and keeps the other paint flags. AND with the
                    // inverted flag on the next branch clears only that flag.
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // ставим подчёркивание
                } else {
                    textView.setTextColor(0xff000000);      // меняем цвет заголовка на чёрный
                    textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));  // убираем подчёркивание
                }
            }catch (Exception e)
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

        } else {
            // With no data for the position, only the title text is set.
            textView.setText(SmartTool.resources.getString(R.string.unknownValue));
        }


        return convertView;

    }
}
