/*
 * Extends the byte value with three flags for dial tone, call accepted and floor notices, each
 * stored as given; there is no music flag.
 */
package lkds.smarttool;

public class FormTypeWith3CheckBoxData extends FormTypeData {
    boolean dialTone;
    boolean callIsAcceptedWaitForResponse;
    boolean noticeOfFloors;
    FormTypeWith3CheckBoxData(byte value, boolean dialTone, boolean callIsAcceptedWaitForResponse, boolean noticeOfFloors) {
        super(value);
        this.dialTone = dialTone;
        this.callIsAcceptedWaitForResponse = callIsAcceptedWaitForResponse;
        this.noticeOfFloors = noticeOfFloors;
    }
}
