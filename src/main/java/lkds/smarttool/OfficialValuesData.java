/*
 * Holds one official-values entry. The address and title are passed to the form activities, and
 * formType chooses which activity opens. formData is the matching form data, and the byte number,
 * bit mask and bit number are stored alongside.
 */
package lkds.smarttool;

public class OfficialValuesData {

    public String address;
    public String title;
    public OfficialValuesDataFormType formType;
    FormTypeData formData;
    int byteNumber;
    int bitMask;
    int bitNumber;

    OfficialValuesData(String paramAddress, String paramTitle, OfficialValuesDataFormType paramFormType, FormTypeData paramFormData,
                       int paramByteNumber, int paramBitMask, int  paramBitNumber)
    {
        address = paramAddress;
        title = paramTitle;
        formType = paramFormType;
        formData = paramFormData;
        byteNumber = paramByteNumber;
        bitMask = paramBitMask;
        bitNumber = paramBitNumber;
    }
}
