/*
 * Extends the byte value with one spinner adapter id, which may be null.
 */
package lkds.smarttool;

public class FormTypeWithSpinnerData extends FormTypeData{
    Integer spinnerAdapter;
    FormTypeWithSpinnerData(byte value, Integer spinnerAdapter) {
        super(value);
        this.spinnerAdapter = spinnerAdapter;
    }
}
