/*
 * Builds one lift unit state table and one official-values table for each of the hardware versions
 * v55, v6 and v7, each keyed by a display position starting at 0. setLuHardwarePerformance points
 * two current-map fields at the pair that belongs to the chosen version. Every getter reads only
 * those current maps, by position, by a linear search on the address string, or for their size.
 * The constructor needs SmartTool.resources to be set already, because each entry's label is
 * fetched from it. The getters need a supported version to be set first, because the current maps
 * start out null. The class also holds package-visible list views, adapters and a pager adapter
 * that other code can reach through the same instance.
 */
package lkds.smarttool;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds instance state only; nothing here is static. Tables built by one Common are not seen by
 * another, and each construction fetches every label again from the resources.
 */
public class Common {
    /**
     * Package-visible with no initializer, so it holds null until other code assigns it; the same
     * holds for the second list view and both adapters below.
     */
    ListView listView;
    ListView officialValuesListView;
    /**
     * Typed to String, so whatever fills it supplies display text rather than the entry objects
     * held in the maps.
     */
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> officialValuesAdapter;
    /**
     * Starts as unsupport, which selects no tables. It changes only through
     * setLuHardwarePerformance, which also swaps the current maps when the new value is v55, v6 or
     * v7.
     */
    LuHardwarePerformance luHardwarePerformance = LuHardwarePerformance.unsupport;

    ViewPagerAdapter viewPagerAdapter = null;

    /**
     * Active state table. It is null until setLuHardwarePerformance receives v55, v6 or v7, so
     * getLiftUnitStateDataByPosition and getSizeOfLiftUnitStateData throw NullPointerException if
     * called earlier. It refers to one of the version maps rather than a copy of it.
     */
    private Map<Integer, LiftUnitStateData> currentLiftUnitStateData;
    /**
     * Active official-values table, assigned in the same branch as the state table, so the two are
     * always chosen together for one version. The three official-value getters dereference it and
     * throw NullPointerException while it is still null.
     */
    private Map<Integer, OfficialValuesData> currentOfficialValuesData;

    /**
     * Fills all six version maps up front, so switching version later is only a reference swap
     * with no rebuilding. Each label is resolved through SmartTool.resources.getString at this
     * moment, so labels stay in whatever locale the resources had during construction.
     * SmartTool.resources must be non-null before a Common is created.
     */
    public Common(){

        // IdentityHashMap compares keys with == rather than equals. The keys here are autoboxed
        // ints 0 to 47, which Integer.valueOf serves from its cache of -128 to 127, so a later get
        // with an autoboxed int in that range finds the same instance. An Integer made with new
        // Integer, or a key outside the cache range, would not match even with an equal value. The
        // iteration order of this map class is unspecified.
        liftUnitStateDataV7 = new IdentityHashMap<>();
        // Every entry in this table follows one scheme based on its key i. The first three strings
        // are 19+i, 99+i and 147+i. The first, third and fifth integers are 18, 28 and 34 plus i/8
        // (integer division), and the second, fourth and sixth are i mod 8 plus 1. For keys 0 to
        // 31 the seventh integer is 40 + i/2, and the 0 or 1 argument is i mod 2.
        liftUnitStateDataV7.put(0, new LiftUnitStateData(SmartTool.resources.getString(R.string.maintenanceMode), "19", "99",
                "147", "", 18, 1, 28, 1, 34, 1, 40,
                0, R.array.timer_100_millisecond_times));
        // Key 1 shows the pairing: it keeps the seventh integer 40 of key 0 but flips the 0 or 1
        // argument to 1. Each consecutive even and odd key in this table shares its seventh
        // integer in the same way.
        liftUnitStateDataV7.put(1, new LiftUnitStateData(SmartTool.resources.getString(R.string.programRestart), "20", "100",
                "148", "", 18, 2, 28, 2, 34, 2, 40,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(2, new LiftUnitStateData(SmartTool.resources.getString(R.string.repeatedDoorReverse), "21", "101",
                "149", "", 18, 3, 28, 3, 34, 3, 41,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(3, new LiftUnitStateData(SmartTool.resources.getString(R.string.penetrationIntoTheEngineRoom), "22", "102",
                "150", "", 18, 4, 28, 4, 34, 4, 41,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(4, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorOpens), "23", "103",
                "151", "", 18, 5, 28, 5, 34, 5, 42,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(5, new LiftUnitStateData(SmartTool.resources.getString(R.string.carMovingWasDetected), "24", "104",
                "152", "", 18, 6, 28, 6, 34, 6, 42,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(6, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorsOpening), "25", "105",
                "153", "", 18, 7, 28, 7, 34, 7, 43,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(7, new LiftUnitStateData(SmartTool.resources.getString(R.string.openDoorShaftBySecurityDevice), "26", "106",
                "154", "", 18, 8, 28, 8, 34, 8, 43,
                1, R.array.timer_100_millisecond_times));
        // From key 8 on, the fourth string is no longer empty: it equals 200+i for keys 8 to 31,
        // so key 8 gets "208", while keys 0 to 7 pass the empty string. Key 8 also opens the
        // second group of eight, giving 19, 29 and 35, each followed by 1.
        liftUnitStateDataV7.put(8, new LiftUnitStateData(SmartTool.resources.getString(R.string.noVoltageInTheControlCircuit), "27", "107",
                "155", "208", 19, 1, 29, 1, 35, 1, 44,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(9, new LiftUnitStateData(SmartTool.resources.getString(R.string.pressedTheStopButtonInTheCar), "28", "108",
                "156", "209", 19, 2, 29, 2, 35, 2, 44,
                1, R.array.timer_100_millisecond_times));
        // Key 10 is one of only two entries whose last argument is not
        // timer_100_millisecond_times: it uses timer_1_second_times, and key 11 uses
        // timer_10_seconds_times. The v55 table repeats the same two exceptions at the same keys.
        liftUnitStateDataV7.put(10, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorIsOpened), "29", "109",
                "157", "210", 19, 3, 29, 3, 35, 3, 45,
                0, R.array.timer_1_second_times));
        // Trace of the scheme for key 11. The strings are 19 + 11 = "30", 99 + 11 = "110", 147 +
        // 11 = "158" and 200 + 11 = "211". Since 11/8 = 1, the first, third and fifth integers are
        // 19, 29 and 35, and 11 mod 8 + 1 gives 4. The seventh integer is 40 + 11/2 = 45, and 11
        // mod 2 gives 1.
        liftUnitStateDataV7.put(11, new LiftUnitStateData(SmartTool.resources.getString(R.string.safetyCircuitWasBreakUp), "30", "110",
                "158", "211", 19, 4, 29, 4, 35, 4, 45,
                1, R.array.timer_10_seconds_times));
        liftUnitStateDataV7.put(12, new LiftUnitStateData(SmartTool.resources.getString(R.string.theSensorOfCarDoorsHasntWorked), "31", "111",
                "159", "212", 19, 5, 29, 5, 35, 5, 46,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(13, new LiftUnitStateData(SmartTool.resources.getString(R.string.electricalShortOfTheSafetyCircuit), "32", "112",
                "160", "213", 19, 6, 29, 6, 35, 6, 46,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(14, new LiftUnitStateData(SmartTool.resources.getString(R.string.dispatcherCalling), "33", "113",
                "161", "214", 19, 7, 29, 7, 35, 7, 47,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(15, new LiftUnitStateData(SmartTool.resources.getString(R.string.unauthorizedMovementOfTheCar), "34", "114",
                "162", "215", 19, 8, 29, 8, 35, 8, 47,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(16, new LiftUnitStateData(SmartTool.resources.getString(R.string.failureOfMainDriveByGovernor), "35", "115",
                "163", "216", 20, 1, 30, 1, 36, 1, 48,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(17, new LiftUnitStateData(SmartTool.resources.getString(R.string.failureOfDoorDrive), "36", "116",
                "164", "217", 20, 2, 30, 2, 36, 2, 48,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(18, new LiftUnitStateData(SmartTool.resources.getString(R.string.penetrationIntoTheShaft), "37", "117",
                "165", "218", 20, 3, 30, 3, 36, 3, 49,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(19, new LiftUnitStateData(SmartTool.resources.getString(R.string.theMalfunctionOfSafetyDevice), "38", "118",
                "166", "219", 20, 4, 30, 4, 36, 4, 49,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(20, new LiftUnitStateData(SmartTool.resources.getString(R.string.safetyLock), "39", "119",
                "167", "220", 20, 5, 30, 5, 36, 5, 50,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(21, new LiftUnitStateData(SmartTool.resources.getString(R.string.theEngineRoomIsOpen), "40", "120",
                "168", "221", 20, 6, 30, 6, 36, 6, 50,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(22, new LiftUnitStateData(SmartTool.resources.getString(R.string.starterJumper), "41", "121",
                "169", "222", 20, 7, 30, 7, 36, 7, 51,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(23, new LiftUnitStateData(SmartTool.resources.getString(R.string.lockMotionRelayWithoutDoorsControlRelay), "42", "122",
                "170", "223", 20, 8, 30, 8, 36, 8, 51,
                1, R.array.timer_100_millisecond_times));
        // Key 24 opens the fourth group of eight: 24/8 = 3 gives 21, 31 and 37, 24 mod 8 + 1 gives
        // 1, and 40 + 24/2 gives 52, matching the arguments below.
        liftUnitStateDataV7.put(24, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDidntComeToAFloor), "43", "123",
                "171", "224", 21, 1, 31, 1, 37, 1, 52,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(25, new LiftUnitStateData(SmartTool.resources.getString(R.string.sensorOfTheCarDoorsDidntWork), "44", "124",
                "172", "225", 21, 2, 31, 2, 37, 2, 52,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(26, new LiftUnitStateData(SmartTool.resources.getString(R.string.noCommunicationWithControlStationALift), "45", "125",
                "173", "226", 21, 3, 31, 3, 37, 3, 53,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(27, new LiftUnitStateData(SmartTool.resources.getString(R.string.theMainDriveIsSwitchedOn), "46", "126",
                "174", "227", 21, 4, 31, 4, 37, 4, 53,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(28, new LiftUnitStateData(SmartTool.resources.getString(R.string.userBit), "47", "127",
                "175", "228", 21, 5, 31, 5, 37, 5, 54,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(29, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve30), "48", "128",
                "176", "229", 21, 6, 31, 6, 37, 6, 54,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(30, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve31), "49", "129",
                "177", "230", 21, 7, 31, 7, 37, 7, 55,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(31, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve32), "50", "130",
                "178", "231", 21, 8, 31, 8, 37, 8, 55,
                1, R.array.timer_100_millisecond_times));
        // Key 32 starts the entries that exist only in this table and its v6 alias. The fourth
        // string switches to 208+i, giving "240" for key 32. The seventh integer restarts at 60
        // and rises once per even and odd pair, reaching 63 at keys 38 and 39.
        liftUnitStateDataV7.put(32, new LiftUnitStateData(SmartTool.resources.getString(R.string.stateUser1), "51", "131",
                "179", "240", 22, 1, 32, 1, 38, 1, 60,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(33, new LiftUnitStateData(SmartTool.resources.getString(R.string.stateUser2), "52", "132",
                "180", "241", 22, 2, 32, 2, 38, 2, 60,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(34, new LiftUnitStateData(SmartTool.resources.getString(R.string.stateUser3), "53", "133",
                "181", "242", 22, 3, 32, 3, 38, 3, 61,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(35, new LiftUnitStateData(SmartTool.resources.getString(R.string.stateUser4), "54", "134",
                "182", "243", 22, 4, 32, 4, 38, 4, 61,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(36, new LiftUnitStateData(SmartTool.resources.getString(R.string.backSupplyOfLiftUnit), "55", "135",
                "183", "244", 22, 5, 32, 5, 38, 5, 62,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(37, new LiftUnitStateData(SmartTool.resources.getString(R.string.acVoltageInTheSafetyCircuit), "56", "136",
                "184", "245", 22, 6, 32, 6, 38, 6, 62,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(38, new LiftUnitStateData(SmartTool.resources.getString(R.string.fireEmergency), "57", "137",
                "185", "246", 22, 7, 32, 7, 38, 7, 63,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(39, new LiftUnitStateData(SmartTool.resources.getString(R.string.defectiveBatteryPower), "58", "138",
                "186", "247", 22, 8, 32, 8, 38, 8, 63,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(40, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve41), "59", "139",
                "187", "248", 23, 1, 33, 1, 39, 1, 40,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(41, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve42), "60", "140",
                "188", "249", 23, 2, 33, 2, 39, 2, 40,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(42, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve43), "61", "141",
                "189", "250", 23, 3, 33, 3, 39, 3, 41,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(43, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve44), "62", "142",
                "190", "251", 23, 4, 33, 4, 39, 4, 41,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(44, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve45), "63", "143",
                "191", "252", 23, 5, 33, 5, 39, 5, 42,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(45, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve46), "64", "144",
                "192", "253", 23, 6, 33, 6, 39, 6, 42,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV7.put(46, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve47), "65", "145",
                "193", "254", 23, 7, 33, 7, 39, 7, 43,
                0, R.array.timer_100_millisecond_times));
        // Key 47 closes the table at 48 entries, so getSizeOfLiftUnitStateData reports 48 for v6
        // and v7. Its strings "66", "146", "194" and "255" are the largest in the table.
        liftUnitStateDataV7.put(47, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve48), "66", "146",
                "194", "255", 23, 8, 33, 8, 39, 8, 43,
                1, R.array.timer_100_millisecond_times));

        // The assignment copies the reference, not the entries. A put or remove through either
        // field is therefore seen through the other, and choosing v6 or v7 makes the state lookups
        // return the very same entry objects.
        liftUnitStateDataV6 = liftUnitStateDataV7; // for v6 same as v7

        // Built from fresh objects rather than by aliasing the v7 map. Its 32 entries carry the
        // same arguments as v7 keys 0 to 31, so for those keys the two versions give equal-looking
        // but distinct entry objects, and keys 32 to 47 have no entry here.
        liftUnitStateDataV5 = new IdentityHashMap<>();
        liftUnitStateDataV5.put(0, new LiftUnitStateData(SmartTool.resources.getString(R.string.maintenanceMode), "19", "99",
                "147", "", 18, 1, 28, 1, 34, 1, 40,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(1, new LiftUnitStateData(SmartTool.resources.getString(R.string.programRestart), "20", "100",
                "148", "", 18, 2, 28, 2, 34, 2, 40,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(2, new LiftUnitStateData(SmartTool.resources.getString(R.string.repeatedDoorReverse), "21", "101",
                "149", "", 18, 3, 28, 3, 34, 3, 41,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(3, new LiftUnitStateData(SmartTool.resources.getString(R.string.penetrationIntoTheEngineRoom), "22", "102",
                "150", "", 18, 4, 28, 4, 34, 4, 41,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(4, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorOpens), "23", "103",
                "151", "", 18, 5, 28, 5, 34, 5, 42,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(5, new LiftUnitStateData(SmartTool.resources.getString(R.string.carMovingWasDetected), "24", "104",
                "152", "", 18, 6, 28, 6, 34, 6, 42,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(6, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorsOpening), "25", "105",
                "153", "", 18, 7, 28, 7, 34, 7, 43,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(7, new LiftUnitStateData(SmartTool.resources.getString(R.string.openDoorShaftBySecurityDevice), "26", "106",
                "154", "", 18, 8, 28, 8, 34, 8, 43,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(8, new LiftUnitStateData(SmartTool.resources.getString(R.string.noVoltageInTheControlCircuit), "27", "107",
                "155", "208", 19, 1, 29, 1, 35, 1, 44,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(9, new LiftUnitStateData(SmartTool.resources.getString(R.string.pressedTheStopButtonInTheCar), "28", "108",
                "156", "209", 19, 2, 29, 2, 35, 2, 44,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(10, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDoorIsOpened), "29", "109",
                "157", "210", 19, 3, 29, 3, 35, 3, 45,
                0, R.array.timer_1_second_times));
        liftUnitStateDataV5.put(11, new LiftUnitStateData(SmartTool.resources.getString(R.string.safetyCircuitWasBreakUp), "30", "110",
                "158", "211", 19, 4, 29, 4, 35, 4, 45,
                1, R.array.timer_10_seconds_times));
        liftUnitStateDataV5.put(12, new LiftUnitStateData(SmartTool.resources.getString(R.string.theSensorOfCarDoorsHasntWorked), "31", "111",
                "159", "212", 19, 5, 29, 5, 35, 5, 46,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(13, new LiftUnitStateData(SmartTool.resources.getString(R.string.electricalShortOfTheSafetyCircuit), "32", "112",
                "160", "213", 19, 6, 29, 6, 35, 6, 46,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(14, new LiftUnitStateData(SmartTool.resources.getString(R.string.dispatcherCalling), "33", "113",
                "161", "214", 19, 7, 29, 7, 35, 7, 47,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(15, new LiftUnitStateData(SmartTool.resources.getString(R.string.unauthorizedMovementOfTheCar), "34", "114",
                "162", "215", 19, 8, 29, 8, 35, 8, 47,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(16, new LiftUnitStateData(SmartTool.resources.getString(R.string.failureOfMainDriveByGovernor), "35", "115",
                "163", "216", 20, 1, 30, 1, 36, 1, 48,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(17, new LiftUnitStateData(SmartTool.resources.getString(R.string.failureOfDoorDrive), "36", "116",
                "164", "217", 20, 2, 30, 2, 36, 2, 48,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(18, new LiftUnitStateData(SmartTool.resources.getString(R.string.penetrationIntoTheShaft), "37", "117",
                "165", "218", 20, 3, 30, 3, 36, 3, 49,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(19, new LiftUnitStateData(SmartTool.resources.getString(R.string.theMalfunctionOfSafetyDevice), "38", "118",
                "166", "219", 20, 4, 30, 4, 36, 4, 49,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(20, new LiftUnitStateData(SmartTool.resources.getString(R.string.safetyLock), "39", "119",
                "167", "220", 20, 5, 30, 5, 36, 5, 50,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(21, new LiftUnitStateData(SmartTool.resources.getString(R.string.theEngineRoomIsOpen), "40", "120",
                "168", "221", 20, 6, 30, 6, 36, 6, 50,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(22, new LiftUnitStateData(SmartTool.resources.getString(R.string.starterJumper), "41", "121",
                "169", "222", 20, 7, 30, 7, 36, 7, 51,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(23, new LiftUnitStateData(SmartTool.resources.getString(R.string.lockMotionRelayWithoutDoorsControlRelay), "42", "122",
                "170", "223", 20, 8, 30, 8, 36, 8, 51,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(24, new LiftUnitStateData(SmartTool.resources.getString(R.string.carDidntComeToAFloor), "43", "123",
                "171", "224", 21, 1, 31, 1, 37, 1, 52,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(25, new LiftUnitStateData(SmartTool.resources.getString(R.string.sensorOfTheCarDoorsDidntWork), "44", "124",
                "172", "225", 21, 2, 31, 2, 37, 2, 52,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(26, new LiftUnitStateData(SmartTool.resources.getString(R.string.noCommunicationWithControlStationALift), "45", "125",
                "173", "226", 21, 3, 31, 3, 37, 3, 53,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(27, new LiftUnitStateData(SmartTool.resources.getString(R.string.theMainDriveIsSwitchedOn), "46", "126",
                "174", "227", 21, 4, 31, 4, 37, 4, 53,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(28, new LiftUnitStateData(SmartTool.resources.getString(R.string.userBit), "47", "127",
                "175", "228", 21, 5, 31, 5, 37, 5, 54,
                0, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(29, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve30), "48", "128",
                "176", "229", 21, 6, 31, 6, 37, 6, 54,
                1, R.array.timer_100_millisecond_times));
        liftUnitStateDataV5.put(30, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve31), "49", "129",
                "177", "230", 21, 7, 31, 7, 37, 7, 55,
                0, R.array.timer_100_millisecond_times));
        // The spread-out layout of this last entry does not change its arguments: they match v7
        // key 31. It ends the table at 32 entries, which is what getSizeOfLiftUnitStateData
        // returns for v55.
        liftUnitStateDataV5.put(31, new LiftUnitStateData(SmartTool.resources.getString(R.string.reserve32),
                                                            "50",
                                                            "130",
                                                            "178",
                                                            "231",
                                                                        21, 8, 31, 8, 37, 8, 55,
                                                            1, R.array.timer_100_millisecond_times));


        // The official-values maps use the same identity-keyed map type, so the position keys 0 to
        // 30 here must again reach get as cached boxed Integers. The first constructor argument is
        // an address string that getOfficialValuesDataByAddress matches on, and it does not follow
        // key order: key 0 holds "18", while keys 1 to 15 hold "3" to "17".
        officialValuesDataV7 = new IdentityHashMap<>();
        // For the entries with addresses "3" to "18", the first of the three trailing integers is
        // the address minus one: 17 for "18" here and 2 for "3" at key 1. The last trailing
        // integer is -1 for all of them.
        officialValuesDataV7.put(0, new OfficialValuesData("18",
                SmartTool.resources.getString(R.string.permissionOfUseOfTheEepromTable),
                OfficialValuesDataFormType.withCheckBox, new FormTypeWithCheckBoxData((byte)0),
                17, 255, -1));

        // This spinner takes its choices from work_mode_of_out_1_LU_7, while the v6 entry for the
        // same address "3" uses work_mode_of_out_1. The same address thus offers different option
        // lists depending on the selected version, and v55 has no "3" entry at all.
        officialValuesDataV7.put(1, new OfficialValuesData("3",
                SmartTool.resources.getString(R.string.outputOperationModeOut1),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.work_mode_of_out_1_LU_7),
                2, 255, -1));

        officialValuesDataV7.put(2, new OfficialValuesData("4",
                SmartTool.resources.getString(R.string.theNumberOfReversesOfTheCarDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.reverse_count_of_elevator_doors),
                3, 255, -1));

        // Address "5" appears only in this v7 table. With v6 or v55 selected,
        // getOfficialValuesDataByAddress("5") finds nothing, and the positions of later entries
        // shift. The same key therefore does not name the same address across versions.
        officialValuesDataV7.put(3, new OfficialValuesData("5",
                SmartTool.resources.getString(R.string.canPowerMode),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.can_power_mod),
                4, 255, -1));

        // Keys 4 to 7 are four withSpinnerAndInverse entries built from the same two arrays and a
        // false flag. Each gets its own FormTypeForUser14 object, so no two entries share form
        // data.
        officialValuesDataV7.put(4, new OfficialValuesData("6",
                SmartTool.resources.getString(R.string.displayUser1),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                5, 255, -1));

        officialValuesDataV7.put(5, new OfficialValuesData("7",
                SmartTool.resources.getString(R.string.displayUser2),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                6, 255, -1));

        officialValuesDataV7.put(6, new OfficialValuesData("8",
                SmartTool.resources.getString(R.string.displayUser3),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                7, 255, -1));

        officialValuesDataV7.put(7, new OfficialValuesData("9",
                SmartTool.resources.getString(R.string.displayUser4),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                8, 255, -1));

        officialValuesDataV7.put(8, new OfficialValuesData("10",
                SmartTool.resources.getString(R.string.floorCount),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.floors),
                9, 255, -1));

        officialValuesDataV7.put(9, new OfficialValuesData("11",
                SmartTool.resources.getString(R.string.testTractIntercommunication),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                10, 255, -1));

        officialValuesDataV7.put(10, new OfficialValuesData("12",
                SmartTool.resources.getString(R.string.displayEmergencyLock),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                11, 255, -1));

        // This is the only withSpinnerAndCheckbox entry in the table. Across all tables the form
        // type and the data class always come as a fixed pair: withSpinner with
        // FormTypeWithSpinnerData, withCheckBox with FormTypeWithCheckBoxData,
        // withSpinnerAndInverse with FormTypeForUser14, and with3CheckBoxes with
        // FormTypeWith3CheckBoxData.
        officialValuesDataV7.put(11, new OfficialValuesData("13",
                SmartTool.resources.getString(R.string.carNumberInTheGroup),
                OfficialValuesDataFormType.withSpinnerAndCheckbox,
                new FormTypeWithSpinnerAndCheckBoxData((byte)0, R.array.numbers_256, false),
                12, 255, -1));

        // This is the only entry with 15 instead of 255 as its middle trailing integer, and the
        // only with3CheckBoxes form, created with three false flags. The same values recur for
        // address "14" in the v6 table.
        officialValuesDataV7.put(12, new OfficialValuesData("14",
                SmartTool.resources.getString(R.string.soundAnnunciatorInACar),
                OfficialValuesDataFormType.with3CheckBoxes,
                new FormTypeWith3CheckBoxData((byte)0, false, false, false),
                13, 15, -1));

        // Keys 13 to 15 are three entries for addresses "15" to "17" that share the reserve label.
        // A list built from labels alone would show three identical rows, since these entries
        // differ only in address and trailing integers.
        officialValuesDataV7.put(13, new OfficialValuesData("15",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                14, 255, -1));

        officialValuesDataV7.put(14, new OfficialValuesData("16",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                15, 255, -1));

        officialValuesDataV7.put(15, new OfficialValuesData("17",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                16, 255, -1));

        // Addresses "83" to "90" all carry 26 as the first trailing integer and count the last one
        // from 1 to 8 in address order, so the last integer tells these eight entries apart. Here
        // "83" takes 1, and "90" at key 23 takes 8.
        officialValuesDataV7.put(16, new OfficialValuesData("83",
                SmartTool.resources.getString(R.string.theAllowSwitchOnOfTheLiftAtTheDispatcherRequest),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 1));

        officialValuesDataV7.put(17, new OfficialValuesData("84",
                SmartTool.resources.getString(R.string.inverseOfElectronicSensorsOfTheSafetyDevice),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 2));

        officialValuesDataV7.put(18, new OfficialValuesData("85",
                SmartTool.resources.getString(R.string.emergencyLiftLockInputInversion),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 3));

        officialValuesDataV7.put(19, new OfficialValuesData("86",
                SmartTool.resources.getString(R.string.activateTheCarWhenStartingPowerSupply),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 4));

        // This is the only spinner in the 26 group; the other seven entries each use a single
        // checkbox.
        officialValuesDataV7.put(20, new OfficialValuesData("87",
                SmartTool.resources.getString(R.string.penetrationFromTheSideOfTheCabinDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.penetration_from_cd),
                26, 255, 5));

        officialValuesDataV7.put(21, new OfficialValuesData("88",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 6));

        officialValuesDataV7.put(22, new OfficialValuesData("89",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 7));

        officialValuesDataV7.put(23, new OfficialValuesData("90",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 8));

        // Addresses "91" to "98" use 27 the same way, with the last integer equal to the address
        // minus 90; "96" at key 28, for example, takes 6. No table has an address "95", so the
        // value 5 never occurs together with 27.
        officialValuesDataV7.put(24, new OfficialValuesData("91",
                SmartTool.resources.getString(R.string.allowanceFormationOfAdditionalMessages),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 1));

        officialValuesDataV7.put(25, new OfficialValuesData("92",
                SmartTool.resources.getString(R.string.monitoringThePresenceOfAPassengerInTheCar),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 2));

        officialValuesDataV7.put(26, new OfficialValuesData("93",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 3));

        officialValuesDataV7.put(27, new OfficialValuesData("94",
                SmartTool.resources.getString(R.string.toUseAnExternalGovernor),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 4));

        // From "96" on, the 27 group switches from checkboxes to spinners, each with its own
        // option array.
        officialValuesDataV7.put(28, new OfficialValuesData("96",
                SmartTool.resources.getString(R.string.theDisplayModeOfTheShaftDoorIndicator),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.mode_of_cd_indicator_display),
                27, 255, 6));

        officialValuesDataV7.put(29, new OfficialValuesData("97",
                SmartTool.resources.getString(R.string.speedOfMainDrive),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.speed_of_main_driver),
                27, 255, 7));

        // Key 30 is the last v7 entry, so getSizeOfOfficialValuesData reports 31 while v7 is
        // selected.
        officialValuesDataV7.put(30, new OfficialValuesData("98",
                SmartTool.resources.getString(R.string.governorType),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.type_of_lift_speed_control_device),
                27, 255, 8));


        // Unlike the state tables, v6 gets its own official-values map with new entry objects. It
        // holds 30 entries because address "5" is left out, and its out-1 entry uses a different
        // option array from v7.
        officialValuesDataV6 = new IdentityHashMap<>();
        officialValuesDataV6.put(0, new OfficialValuesData("18",
                SmartTool.resources.getString(R.string.permissionOfUseOfTheEepromTable),
                OfficialValuesDataFormType.withCheckBox, new FormTypeWithCheckBoxData((byte)0),
                17, 255, -1));

        officialValuesDataV6.put(1, new OfficialValuesData("3",
                SmartTool.resources.getString(R.string.outputOperationModeOut1),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.work_mode_of_out_1),
                2, 255, -1));

        officialValuesDataV6.put(2, new OfficialValuesData("4",
                SmartTool.resources.getString(R.string.theNumberOfReversesOfTheCarDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.reverse_count_of_elevator_doors),
                3, 255, -1));

        // Because "5" is absent here, each key from 3 on is one lower than in v7 for the same
        // address: "6" sits at key 3 here and at key 4 there. So
        // getOfficialValuesDataByPosition(9) returns the "12" entry under v6 but the "11" entry
        // under v7.
        officialValuesDataV6.put(3, new OfficialValuesData("6",
                SmartTool.resources.getString(R.string.displayUser1),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                5, 255, -1));

        officialValuesDataV6.put(4, new OfficialValuesData("7",
                SmartTool.resources.getString(R.string.displayUser2),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                6, 255, -1));

        officialValuesDataV6.put(5, new OfficialValuesData("8",
                SmartTool.resources.getString(R.string.displayUser3),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                7, 255, -1));

        officialValuesDataV6.put(6, new OfficialValuesData("9",
                SmartTool.resources.getString(R.string.displayUser4),
                OfficialValuesDataFormType.withSpinnerAndInverse,
                new FormTypeForUser14((byte)0, R.array.display_of_user, R.array.user_1_4_output,
                        false),
                8, 255, -1));

        officialValuesDataV6.put(7, new OfficialValuesData("10",
                SmartTool.resources.getString(R.string.floorCount),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.floors),
                9, 255, -1));

        officialValuesDataV6.put(8, new OfficialValuesData("11",
                SmartTool.resources.getString(R.string.testTractIntercommunication),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                10, 255, -1));

        officialValuesDataV6.put(9, new OfficialValuesData("12",
                SmartTool.resources.getString(R.string.displayEmergencyLock),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                11, -1, -1));

        officialValuesDataV6.put(10, new OfficialValuesData("13",
                SmartTool.resources.getString(R.string.carNumberInTheGroup),
                OfficialValuesDataFormType.withSpinnerAndCheckbox,
                new FormTypeWithSpinnerAndCheckBoxData((byte)0, R.array.numbers_256,
                        false),
                12, 255, -1));

        officialValuesDataV6.put(11, new OfficialValuesData("14",
                SmartTool.resources.getString(R.string.soundAnnunciatorInACar),
                OfficialValuesDataFormType.with3CheckBoxes,
                new FormTypeWith3CheckBoxData((byte)0, false, false, false),
                13, 15, -1));

        officialValuesDataV6.put(12, new OfficialValuesData("15",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                14, 255, -1));

        officialValuesDataV6.put(13, new OfficialValuesData("16",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                15, 255, -1));

        officialValuesDataV6.put(14, new OfficialValuesData("17",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                16, 255, -1));

        // "83" sits at key 15 here against key 16 in v7, the same one-step shift. The 26 and 27
        // groups keep their trailing integers unchanged, so within those groups address and
        // trailing integers stay stable across versions even though the keys do not.
        officialValuesDataV6.put(15, new OfficialValuesData("83",
                SmartTool.resources.getString(R.string.theAllowSwitchOnOfTheLiftAtTheDispatcherRequest),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 1));

        officialValuesDataV6.put(16, new OfficialValuesData("84",
                SmartTool.resources.getString(R.string.inverseOfElectronicSensorsOfTheSafetyDevice),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 2));

        officialValuesDataV6.put(17, new OfficialValuesData("85",
                SmartTool.resources.getString(R.string.emergencyLiftLockInputInversion),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 3));

        officialValuesDataV6.put(18, new OfficialValuesData("86",
                SmartTool.resources.getString(R.string.activateTheCarWhenStartingPowerSupply),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 4));

        officialValuesDataV6.put(19, new OfficialValuesData("87",
                SmartTool.resources.getString(R.string.penetrationFromTheSideOfTheCabinDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.penetration_from_cd),
                26, 255, 5));

        officialValuesDataV6.put(20, new OfficialValuesData("88",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 6));

        officialValuesDataV6.put(21, new OfficialValuesData("89",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 7));

        officialValuesDataV6.put(22, new OfficialValuesData("90",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 8));

        officialValuesDataV6.put(23, new OfficialValuesData("91",
                SmartTool.resources.getString(R.string.allowanceFormationOfAdditionalMessages),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 1));

        officialValuesDataV6.put(24, new OfficialValuesData("92",
                SmartTool.resources.getString(R.string.monitoringThePresenceOfAPassengerInTheCar),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 2));

        officialValuesDataV6.put(25, new OfficialValuesData("93",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 3));

        officialValuesDataV6.put(26, new OfficialValuesData("94",
                SmartTool.resources.getString(R.string.toUseAnExternalGovernor),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 4));

        officialValuesDataV6.put(27, new OfficialValuesData("96",
                SmartTool.resources.getString(R.string.theDisplayModeOfTheShaftDoorIndicator),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.mode_of_cd_indicator_display),
                27, 255, 6));

        officialValuesDataV6.put(28, new OfficialValuesData("97",
                SmartTool.resources.getString(R.string.speedOfMainDrive),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.speed_of_main_driver),
                27, 255, 7));

        // Key 29 is the last v6 entry, so the official-values count is 30 under v6.
        officialValuesDataV6.put(29, new OfficialValuesData("98",
                SmartTool.resources.getString(R.string.governorType),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.type_of_lift_speed_control_device),
                27, 255, 8));



        // The v55 official table is the smallest, with 20 entries. It keeps "18", "4", "10", "12",
        // the three reserve addresses "15" to "17", the whole 26 group "83" to "90", and "93",
        // "94", "96", "97" and "98". It leaves out "3", "5" to "9", "11", "13", "14", "91" and
        // "92".
        officialValuesDataV5 = new IdentityHashMap<>();
        officialValuesDataV5.put(0, new OfficialValuesData("18",
                SmartTool.resources.getString(R.string.permissionOfUseOfTheEepromTable),
                OfficialValuesDataFormType.withCheckBox, new FormTypeWithCheckBoxData((byte)0),
                17, 255, -1));

        // Positions here line up poorly with the other versions: key 1 is "4" here but "3" in v7
        // and v6. A position read under one version names a different entry under another.
        officialValuesDataV5.put(1, new OfficialValuesData("4",
                SmartTool.resources.getString(R.string.theNumberOfReversesOfTheCarDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.reverse_count_of_elevator_doors),
                3, 255, -1));

        officialValuesDataV5.put(2, new OfficialValuesData("10",
                SmartTool.resources.getString(R.string.floorCount),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.floors),
                9, 255, -1));

        officialValuesDataV5.put(3, new OfficialValuesData("12",
                SmartTool.resources.getString(R.string.displayEmergencyLock),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                11, 255, -1));

        officialValuesDataV5.put(4, new OfficialValuesData("15",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                14, 255, -1));

        officialValuesDataV5.put(5, new OfficialValuesData("16",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                15, 255, -1));

        officialValuesDataV5.put(6, new OfficialValuesData("17",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.numbers_256),
                16, 255, -1));

        // "83" sits at key 7 here, nine below its v7 key of 16, yet it carries the same 26 and 1
        // as in the other tables.
        officialValuesDataV5.put(7, new OfficialValuesData("83",
                SmartTool.resources.getString(R.string.theAllowSwitchOnOfTheLiftAtTheDispatcherRequest),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 1));

        officialValuesDataV5.put(8, new OfficialValuesData("84",
                SmartTool.resources.getString(R.string.inverseOfElectronicSensorsOfTheSafetyDevice),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 2));

        officialValuesDataV5.put(9, new OfficialValuesData("85",
                SmartTool.resources.getString(R.string.emergencyLiftLockInputInversion),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 3));

        officialValuesDataV5.put(10, new OfficialValuesData("86",
                SmartTool.resources.getString(R.string.activateTheCarWhenStartingPowerSupply),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 4));

        officialValuesDataV5.put(11, new OfficialValuesData("87",
                SmartTool.resources.getString(R.string.penetrationFromTheSideOfTheCabinDoors),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.penetration_from_cd),
                26, 255, 5));

        officialValuesDataV5.put(12, new OfficialValuesData("88",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 6));

        officialValuesDataV5.put(13, new OfficialValuesData("89",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 7));

        officialValuesDataV5.put(14, new OfficialValuesData("90",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                26, 255, 8));

        // With "91" and "92" absent, key 15 follows "90" directly with "93". Its trailing 27 and 3
        // match its v7 counterpart at key 26.
        officialValuesDataV5.put(15, new OfficialValuesData("93",
                SmartTool.resources.getString(R.string.reserve),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 3));

        officialValuesDataV5.put(16, new OfficialValuesData("94",
                SmartTool.resources.getString(R.string.toUseAnExternalGovernor),
                OfficialValuesDataFormType.withCheckBox,
                new FormTypeWithCheckBoxData((byte)0),
                27, 255, 4));

        officialValuesDataV5.put(17, new OfficialValuesData("96",
                SmartTool.resources.getString(R.string.theDisplayModeOfTheShaftDoorIndicator),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.mode_of_cd_indicator_display),
                27, 255, 6));

        officialValuesDataV5.put(18, new OfficialValuesData("97",
                SmartTool.resources.getString(R.string.speedOfMainDrive),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.speed_of_main_driver),
                27, 255, 7));

        // Key 19 ends the v55 table, so getSizeOfOfficialValuesData reports 20 for v55.
        officialValuesDataV5.put(19, new OfficialValuesData("98",
                SmartTool.resources.getString(R.string.governorType),
                OfficialValuesDataFormType.withSpinner,
                new FormTypeWithSpinnerData((byte)0, R.array.type_of_lift_speed_control_device),
                27, 255, 8));
    }

    /**
     * Records the version first, then swaps both current maps in one branch, so later lookups see
     * tables from one version only. For unsupport or unknown no branch matches: the field still
     * changes, but the current maps keep whatever was selected before. If no supported version was
     * ever set, those maps stay null and the getters throw NullPointerException.
     */
    void setLuHardwarePerformance(LuHardwarePerformance luHardwarePerformance){
        this.luHardwarePerformance = luHardwarePerformance;
        // The enum constant v55 is what selects the V5 tables; there is no constant named v5.
        if(this.luHardwarePerformance == LuHardwarePerformance.v55){
            this.currentLiftUnitStateData = liftUnitStateDataV5;
            this.currentOfficialValuesData = officialValuesDataV5;
        }
        else if(this.luHardwarePerformance == LuHardwarePerformance.v6){
            // The state map chosen here is the same object as the v7 one, so only the
            // official-values map differs between the v6 and v7 branches.
            this.currentLiftUnitStateData = liftUnitStateDataV6;
            this.currentOfficialValuesData = officialValuesDataV6;
        }
        else if(this.luHardwarePerformance == LuHardwarePerformance.v7){
            this.currentLiftUnitStateData = liftUnitStateDataV7;
            this.currentOfficialValuesData = officialValuesDataV7;
        }
    }

    /**
     * Reads the active official-values map by key. A key with no entry gives null rather than an
     * exception; under v55, for example, keys run 0 to 19, so 25 yields null. A boxed Integer
     * outside the cache range, or one made with new Integer, also gives null, because the map
     * compares keys by identity.
     */
    public OfficialValuesData getOfficialValuesDataByPosition(Integer pos){
        return this.currentOfficialValuesData.get(pos);
    }

    /**
     * Walks each entry of the active official-values map and returns the first whose address field
     * equals the argument by String.equals, so "083" does not match "83". The address strings
     * given to the constructors are distinct within each table, so the unspecified iteration order
     * of the identity map does not decide which entry is found. The cost grows linearly with table
     * size, at most 31 entries.
     */
    public OfficialValuesData getOfficialValuesDataByAddress(String address){
        for (Map.Entry<Integer, OfficialValuesData> item : currentOfficialValuesData.entrySet()) {
            if(item.getValue().address.equals(address))
                return item.getValue();
        }

        // Reached when nothing matches, for instance "5" under v6 or v55, or "91" under v55; the
        // caller then gets null instead of an exception.
        return null;
    }

    /**
     * Performs the same identity-keyed lookup against the state map. Under v55, keys 32 to 47
     * return null because that table ends at 31, while under v6 and v7 they return entries.
     */
    public LiftUnitStateData getLiftUnitStateDataByPosition(Integer pos){
        return this.currentLiftUnitStateData.get(pos);
    }

    private Map<Integer, LiftUnitStateData> liftUnitStateDataV7; // LuHardwarePerformance.v7
    private Map<Integer, LiftUnitStateData> liftUnitStateDataV6; // LuHardwarePerformance.v6, same map as v7
    private Map<Integer, LiftUnitStateData> liftUnitStateDataV5; // LuHardwarePerformance.v55

    /**
     * Each of these three official-value maps is a separate object with its own entries, unlike
     * the v6 and v7 state fields above.
     */
    private Map<Integer, OfficialValuesData> officialValuesDataV7;
    private Map<Integer, OfficialValuesData> officialValuesDataV6;
    private Map<Integer, OfficialValuesData> officialValuesDataV5;

    /**
     * Returns 31, 30 or 20 for v7, v6 or v55. Every table uses consecutive keys from 0, so valid
     * positions for getOfficialValuesDataByPosition run from 0 to this size minus one.
     */
    public int getSizeOfOfficialValuesData(){
        return currentOfficialValuesData.size();
    }

    /**
     * Returns 48 under v6 and v7 and 32 under v55. As with the official values, keys are
     * consecutive from 0, so each position from 0 to this size minus one resolves to an entry.
     */
    public int getSizeOfLiftUnitStateData(){
        return currentLiftUnitStateData.size();
    }

    /**
     * Only v55, v6 and v7 have tables in this class. setLuHardwarePerformance stores unsupport and
     * unknown but selects no tables for them, and unsupport is also the initial value of
     * luHardwarePerformance.
     */
    enum LuHardwarePerformance {
        v55,
        v6,
        v7,
        unsupport,
        unknown
    }

}
