/*
 * Extends the byte value with one spinner adapter id, which may be null, and a checked flag.
 */
package lkds.smarttool;

public class FormTypeWithSpinnerAndCheckBoxData extends FormTypeData {
    Integer spinnerAdapter;
    boolean checked;
    FormTypeWithSpinnerAndCheckBoxData(byte value, Integer spinnerAdapter, boolean checked) {
        super(value);
        this.spinnerAdapter = spinnerAdapter;
        this.checked = checked;
    }
}
