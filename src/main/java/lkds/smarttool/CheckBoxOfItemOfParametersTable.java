/*
 * A check box that also carries a public int index; the three constructors only forward to
 * AppCompatCheckBox, so it can be created in code or inflated from layout XML.
 */
package lkds.smarttool;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class CheckBoxOfItemOfParametersTable extends AppCompatCheckBox {
    public int index;

    public CheckBoxOfItemOfParametersTable(Context context) {
        super(context);
    }

    public CheckBoxOfItemOfParametersTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxOfItemOfParametersTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
