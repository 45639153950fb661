/*
 * Extends the byte value with input and output spinner adapter ids and a checked flag. Each is
 * stored exactly as given, and both Integer ids may be null.
 */
package lkds.smarttool;

public class FormTypeForUser14 extends FormTypeData {
    Integer inputSpinnerAdapter;
    Integer outputSpinnerAdapter;
    boolean checked;
    FormTypeForUser14 (byte value, Integer inputSpinnerAdapter, Integer outputSpinnerAdapter, boolean checked) {
        super(value);
        this.inputSpinnerAdapter = inputSpinnerAdapter;
        this.outputSpinnerAdapter = outputSpinnerAdapter;
        this.checked = checked;
    }
}
