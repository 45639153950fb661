package lkds.alib;

/**
 * Table of message codes and the text for each. The codes are the keys that Message switches on,
 * so renumbering one changes which text every caller gets for that code.
 */
public class CTabMessageB {
	
    /**
     * Has no case in Message, so it maps to an empty string.
     */
    public static final int nmNone=0; 
	//Operation action (Debug)
	public static final int nmRun=1; //Start
	public static final int nmExit=2; //Exit
	public static final int nmOper=3; //Mode job
	public static final int nmAdmin=4; //Mode tune
	public static final int nmOffSlot=5; //LBC offline.
	public static final int nmOnSlot=6; //LBC online.
	public static final int nmKeyLift=7; //- - -
	public static final int nmResetLift=8; //The cod place in LU is written to the terminal %s/r/n Shown if cod place=0. 
	public static final int nmResetSlot=9; //restart aslot attempts=%d first=%d last=%d cod lift=%d
	public static final int nmOnGGSSlot=10; //LSC online
	public static final int nmOffGGSSlot=11; //LSC offline
	public static final int nmOnGGSLift=12; // The car is loaded into LSC.
	public static final int nmOnGGSMp=13; // mp is loaded into LSC.
	public static final int nmOffGGS=14; //LSC offline
	public static final int nmOtl=15; //Deferred
	public static final int nmClear=16; //Fault reset (Log)
	public static final int nmOnDriv=17; //LBC set driver opr.mob.communic
	public static final int nmOnLift=18; //The lift is putting in work
	public static final int nmOffLift=19; //The lift is dropping
	public static final int nmSaveCSV=20; //diagnos.log in csv
	public static final int nmSaveLOG=21; //diagnos.log in log
	public static final int nmPaswAdmin=22;//Password tune
	public static final int nmPaswOn=23;//Pass.intro invalid
	public static final int nmKeyCLB=24;//TerminalCLB is extracted from socket.
	public static final int nmKeyCLBN=25;//TerminalCLB is inserted in socket.
	public static final int nmOffLink=26;//The slot has no defined hall path.
	public static final int nmOnLink=27;//the slot has defined hall path.
	public static final int nmBusyCOM=28;// russian: Порт занят. Используйте другой порт.
	public static final int nmNoBUS=29; // shaft %d IMI CLO-1 addr=%d network BUS failure
	public static final int nmInpInnr=30; //1 - on internal recall command % 2 - the inner button is pressed
	public static final int nmLowVers= 31; //Low version soft system 
	public static final int nmNoLink=32; // Analysis list IMI failure
	public static final int nmBadLine=33; //Analysis list IMI fatal failure %d-%d%d%d%d%d%d
	public static final int nmFailPwr=34; //Slot %d has a 60V alarm.
	public static final int nmRezPwr= 35; //value configurator: slot=%d - %s. Configuration failed.
	public static final int nmGradOff= 36; //Shaft % d IMI switch switched from FF to FP
	public static final int nmStatWarn= 37; //Determine state shaft: %s
	public static final int nmStatErr= 38; //VU %d has pending errors.
	public static final int nmOnOut= 39; //VU %d is working correctly.
	public static final int nmOffOut= 40; //VU %d failure.
	public static final int nmNumLevel= 41; //Value configurator #%d (number of floors to serve) has improper value %d(%d). Set the default value is %d.
	public static final int nmBadBatt= 42; //Slot %d has a battery alarm. 
	public static final int nmRezLink= 43; //value configurator: LunchOnDecCO=%d 
	/**
	 * Marks the end of the list and maps to an empty string. Keep it one above the highest message
	 * code when adding codes.
	 */
	public static final int nmEndMes= 44;
	/**
	 * Returns the localized text for a message code. nmNone, nmEndMes and any code without a case
	 * return an empty string. Any exception while reading the resource is swallowed, so a failure
	 * also yields an empty string rather than an error.
	 */
	public static String Message(int Msg) {
		String s="";
		try {
			 switch (Msg) {
			 case nmRun: s = ALib.context().getString(R.string.ALib_Start); break;
			 case nmExit: s = ALib.context().getString(R.string.ALib_Exit); break;
			 case nmOper: s = ALib.context().getString(R.string.ALib_ModeJob); break;
			 case nmAdmin: s = ALib.context().getString(R.string.ALib_ModeTune); break;
			 case nmOffSlot: s = ALib.context().getString(R.string.ALib_OffLBC); break;  
			 case nmOnSlot: s = ALib.context().getString(R.string.ALib_OnLBC); break;  
			 // This is the only code whose text is fixed in code rather than read from resources,
			 // so it is not translated.
			 case nmKeyLift: s = "- - -"; break;
			 case nmResetLift: s = ALib.context().getString(R.string.ALib_CodRestartLU); break;
			 case nmResetSlot: s = ALib.context().getString(R.string.ALib_RestartSlot); break; 
			 case nmOnGGSSlot: s = ALib.context().getString(R.string.ALib_OnSlotLSC); break; 
			 case nmOffGGSSlot: s = ALib.context().getString(R.string.ALib_OffSlotLSC); break; 
			 case nmOnGGSLift: s = ALib.context().getString(R.string.ALib_OnCarLSC); break; 
			 case nmOnGGSMp: s = ALib.context().getString(R.string.ALib_OnMRLSC); break; 
			 case nmOffGGS: s = ALib.context().getString(R.string.ALib_OffLSC); break; 
			 case nmOtl: s = ALib.context().getString(R.string.ALib_Pending); break; 
			 case nmClear: s = ALib.context().getString(R.string.ALib_ClrFault); break; 
			 case nmOnDriv: s = ALib.context().getString(R.string.ALib_DialDriv); break; 
			 case nmOnLift: s = ALib.context().getString(R.string.ALib_OnLift); break; 
			 case nmOffLift: s = ALib.context().getString(R.string.ALib_OffLift); break; 
			 case nmSaveCSV: s = ALib.context().getString(R.string.ALib_Export); break; 
			 case nmSaveLOG: s = ALib.context().getString(R.string.ALib_ClrLog); break; 
			 case nmPaswAdmin: s = ALib.context().getString(R.string.ALib_PasswdTune); break; 
			 case nmPaswOn: s = ALib.context().getString(R.string.ALib_PasswdOn); break; 
			 case nmKeyCLB: s = ALib.context().getString(R.string.ALib_ExtractSK); break; 
			 case nmKeyCLBN: s = ALib.context().getString(R.string.ALib_InsertSK); break; 
			 case nmOffLink: s = ALib.context().getString(R.string.ALib_NoPathSlot); break; 
			 case nmOnLink: s = ALib.context().getString(R.string.ALib_PathSlot); break; 
			 case nmBusyCOM: s = ALib.context().getString(R.string.ALib_BusyCOM); break; 
			 case nmNoBUS: s = ALib.context().getString(R.string.ALib_NoIMI); break; 
			 case nmInpInnr: s = ALib.context().getString(R.string.ALib_IntrShaft); break; 
			 case nmLowVers: s = ALib.context().getString(R.string.ALib_OldSoftSlot); break; 
			 case nmNoLink: s = ALib.context().getString(R.string.ALib_NoDefLBC); break; 
			 case nmBadLine: s = ALib.context().getString(R.string.ALib_FaultLBSlot); break; 
			 case nmFailPwr: s = ALib.context().getString(R.string.ALib_Fault60V); break; 
			 case nmRezPwr: s = ALib.context().getString(R.string.ALib_RezPower); break; 
			 case nmGradOff: s = ALib.context().getString(R.string.ALib_GradOff); break; 
			 case nmStatWarn: s = ALib.context().getString(R.string.ALib_StatWarn); break; 
			 case nmStatErr: s = ALib.context().getString(R.string.ALib_StatErr); break; 
			 case nmOnOut: s = ALib.context().getString(R.string.ALib_OnOut); break; 
			 case nmOffOut: s = ALib.context().getString(R.string.ALib_OffOut); break; 
			 case nmNumLevel: s = ALib.context().getString(R.string.ALib_NumFloor); break; 
			 case nmBadBatt: s = ALib.context().getString(R.string.ALib_FaultBattr); break; 
			 case nmRezLink: s = ALib.context().getString(R.string.ALib_RezLink); break; 
			 case nmEndMes: break; 
			 }
			 }catch (Exception e) {};
			 return s;
	}

}
