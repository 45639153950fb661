package lkds.smarttool;

import android.os.Parcel;
import android.os.Parcelable;

// общие данные, которые есть в каждой строке табилцы разделеа "Состояние блока и алгоритмы"
public class LiftUnitStateData implements Parcelable {
    /**
     * One row of the "unit state and algorithms" table. It implements Parcelable so a row can
     * travel in Intent extras and be rebuilt on the other side.
     */
    public String title;    // название показателя в левом столбце таблицы

    // адреса, которые есть в каждой строке табилцы разделеа "Состояние блока и алгоритмы"
    public String algorithmPermissionAddress;
    public String triggerStateAddress;
    public String permissionOfSwitchOffOfPowerAddress;
    public String timeIntervalOfLiftWorkingAddress;

    // поля для записи в NVRAM значений
    int byteOfAlgorithmPermission;       // номер байта с данными о разрешении алгоритма
    /**
     * Each byte/bit pair below goes as is to SmartTool.getByteNumberBit and setByteNumberBit. The
     * address strings above are only displayed and never used to find the data.
     */
    int bitOfAlgorithmPermission;        // номер бита с данными о разрешении алгоритма
    int byteOfTriggerState;              // номер байта с данным "показание триггера"
    int bitOfTriggerState;               // номер бита с данным "показание триггера"
    int byteOfPermissionOfSwitchOffOfPower; // номер байта данных метки разрешения отключения питания
    int bitOfPermissionOfSwitchOffOfPower;  // бит данных метки разрешения отключения питания
    int byteOfIntervalOfLiftWorking;       // номер байта данных с интервалом подъёма
    /**
     * Together with byteOfIntervalOfLiftWorking, this selects the half byte read by
     * SmartTool.getHalfByte and written by setHalfByte.
     */
    int bytePartOfIntervalOfLiftWorking;   // часть байта с данными с интервалом подъёма
    /**
     * Passed unchanged as the first int argument of MapAdapter.
     */
    int spinnerAdapter;      // адаптер для выпадающего списка, в котором есть "ключи" и "значения"

    /**
     * Arguments follow field declaration order. With fourteen positional arguments, nine of them
     * ints, swapping two of them still compiles.
     */
    public LiftUnitStateData(String title, String algorithmPermissionAddress, String triggerStateAddress,
                             String permissionOfSwitchOffOfPowerAddress, String timeIntervalOfLiftWorkingAddress,
                             int byteOfAlgorithmPermission, int bitOfAlgorithmPermission, int byteOfTriggerState,
                             int bitOfTriggerState, int byteOfPermissionOfSwitchOffOfPower,
                             int bitOfPermissionOfSwitchOffOfPower, int byteOfIntervalOfLiftWorking,
                             int bytePartOfIntervalOfLiftWorking, int spinnerAdapter) {

        // общие данные
        this.title = title;

        // адреса на плате
        this.algorithmPermissionAddress = algorithmPermissionAddress;
        this.triggerStateAddress = triggerStateAddress;
        this.permissionOfSwitchOffOfPowerAddress = permissionOfSwitchOffOfPowerAddress;
        this.timeIntervalOfLiftWorkingAddress = timeIntervalOfLiftWorkingAddress;

        // номера данных в памяти
        this.byteOfAlgorithmPermission = byteOfAlgorithmPermission;
        this.bitOfAlgorithmPermission = bitOfAlgorithmPermission;
        this.byteOfTriggerState = byteOfTriggerState;
        this.bitOfTriggerState = bitOfTriggerState;
        this.byteOfPermissionOfSwitchOffOfPower = byteOfPermissionOfSwitchOffOfPower;
        this.bitOfPermissionOfSwitchOffOfPower = bitOfPermissionOfSwitchOffOfPower;
        this.byteOfIntervalOfLiftWorking = byteOfIntervalOfLiftWorking;
        this.bytePartOfIntervalOfLiftWorking = bytePartOfIntervalOfLiftWorking;

        // адаптер для spinner
        this.spinnerAdapter = spinnerAdapter;
    }

    // восстановление данных при пересоздании активити
    protected LiftUnitStateData(Parcel in) {
        // Reads must keep exactly the order and types of writeToParcel: five strings, then nine
        // ints. A new field has to go in at the same place in both methods, or every later value
        // shifts.
        title = in.readString();

        algorithmPermissionAddress = in.readString();
        triggerStateAddress = in.readString();
        permissionOfSwitchOffOfPowerAddress = in.readString();
        timeIntervalOfLiftWorkingAddress = in.readString();

        byteOfAlgorithmPermission = in.readInt();
        bitOfAlgorithmPermission = in.readInt();
        byteOfTriggerState = in.readInt();
        bitOfTriggerState = in.readInt();
        byteOfPermissionOfSwitchOffOfPower = in.readInt();
        bitOfPermissionOfSwitchOffOfPower = in.readInt();
        byteOfIntervalOfLiftWorking = in.readInt();
        bytePartOfIntervalOfLiftWorking = in.readInt();

       spinnerAdapter = in.readInt();
    }

    // сохранение данных для пересоздании активити
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(title);

        dest.writeString(algorithmPermissionAddress);
        dest.writeString(triggerStateAddress);
        dest.writeString(permissionOfSwitchOffOfPowerAddress);
        dest.writeString(timeIntervalOfLiftWorkingAddress);

        dest.writeInt(byteOfAlgorithmPermission);
        dest.writeInt(bitOfAlgorithmPermission);
        dest.writeInt(byteOfTriggerState);
        dest.writeInt(bitOfTriggerState);
        dest.writeInt(byteOfPermissionOfSwitchOffOfPower);
        dest.writeInt(bitOfPermissionOfSwitchOffOfPower);
        dest.writeInt(byteOfIntervalOfLiftWorking);
        dest.writeInt(bytePartOfIntervalOfLiftWorking);

        dest.writeInt(spinnerAdapter);
    }
    // требование interface Parcelable
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    // для пересоздании активити
    public static final Creator<LiftUnitStateData> CREATOR = new Creator<LiftUnitStateData>() {
        // Android looks this field up by the exact name CREATOR, so it must stay public static
        // final.
        @Override
        public LiftUnitStateData createFromParcel(Parcel in) {
            return new LiftUnitStateData(in);
        }

        @Override
        public LiftUnitStateData[] newArray(int size) {
            return new LiftUnitStateData[size];
        }
    };

}
