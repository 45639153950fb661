/*
 * Adds nothing to FormTypeData except a public constructor; only the type tells it apart.
 */
package lkds.smarttool;

public class FormTypeWithCheckBoxData extends FormTypeData {
    public FormTypeWithCheckBoxData(byte value) {
        super(value);
    }
}
