/*
 * Base holder for a form's parameter value as one byte; each subclass adds its own settings.
 */
package lkds.smarttool;

public class FormTypeData {
    public byte value;
    FormTypeData(byte value) {
        this.value = value;
    }
}
