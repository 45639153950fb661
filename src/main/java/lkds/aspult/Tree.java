/*
 * Runs the main screen of the remote lift console: a list that walks a tree of nodes, from the
 * shared dispatcher root (s_Disp) down to single lifts, and that keeps the lift objects current
 * from incoming events. Static fields hold the send channel, receive channel, dispatcher root and
 * event queue, so other screens can use them. Tapping a node either descends into its children or,
 * for a lift under control, opens LUActivity. HandlingEvent drains the event queue into the lift
 * objects and refreshes the lift or sensor screen when it is visible and shows the same lift. A
 * one-second timer redraws the list, and SendMes and PutLogMes pack commands and log records for
 * s_Send.
 */
package lkds.aspult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import lkds.alib.ALib;
import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CNodeB;
import lkds.alib.CNodeTreeB;
import lkds.alib.CPackMes;
import lkds.alib.CTabMessageB;
import lkds.alib.EventA;

public class Tree extends AppCompatActivity {

	/**
	 * Shared sender; SendMes, PutLogMes, the refresh requests and Return all go through this one
	 * instance, and Return stops it.
	 */
	public static CSendRemoteDisp s_Send = new CSendRemoteDisp();

	public static CReceivRemoteDisp s_Receive = new CReceivRemoteDisp();

	/**
	 * Root of the whole node tree; onCreate starts navigation here, and HandlingEvent looks lifts
	 * up in it by code.
	 */
	public static CRoot s_Disp = new CRoot();

	/**
	 * Set in onCreate and cleared in Return, so it is null once the user has quit; the exit dialog
	 * calls Return through it.
	 */
	public static Tree s_Tree;

	public static InetAddress s_IPAddress;
	public static String s_NameConnect;

	CNodeTreeB m_Root;
	TextView m_Address;

	ListView m_List;
	TreeAdapter m_Adapter;

	Timer m_RefreshTimer;

	/**
	 * Source of the events that HandlingEvent reads, one at a time, until Read reports the queue
	 * empty.
	 */
	static CInpEventQueue s_InpEventQueue = new CInpEventQueue();

	/**
	 * m_Level indexes this array, so it holds saved list positions for depths 0 to 9.
	 */
	int[] m_LevelSel = new int[10];		//история позиций выбранных на уровнях
	int m_Level = 0;					//уровень sel

	static int[] s_Access = new int[23];

	public static int s_UDPPort = 45000;
	public static int s_TCPPort = 0;
	public static String s_Team = "";
	public static String s_UserName = "USER";
	public static String s_PassWD = "PASSWORD_PLACEHOLDER";
	static boolean s_IsQuit = false;

	/**
	 * Thirty-three drawable ids, indexed 0 to 32.
	 */
	public static int[] s_Icon = {
			R.drawable.sost_b0, R.drawable.sost_b1, R.drawable.sost_b2, R.drawable.sost_b3, R.drawable.sost_b4, R.drawable.sost_b5,
			R.drawable.sost_b10, R.drawable.sost_b11, R.drawable.sost_b13, R.drawable.sost_b14, R.drawable.sost_b15, R.drawable.sost_b16,
			R.drawable.sost_b17, R.drawable.sost_b18, R.drawable.sost_b19, R.drawable.sost_b20, R.drawable.sost_b21, R.drawable.sost_b22,
			R.drawable.sost_b23, R.drawable.sost_b24, R.drawable.sost_b25, R.drawable.sost_b26, R.drawable.sost_b27, R.drawable.sost_b28,
			R.drawable.sost_b29, R.drawable.sost_b30, R.drawable.sost_b31, R.drawable.sost_b32, R.drawable.sost_b33, R.drawable.sost_b34,
			R.drawable.sost_b35, R.drawable.sost_b36, R.drawable.sost_b37};



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree);

		ALib.Init(this);

		s_IsQuit = false;

		s_Tree = this;

		m_Address = (TextView) findViewById(R.id.textAddres);

		m_List = (ListView) findViewById(R.id.listPunct);

		m_Adapter = new TreeAdapter(this);

		// Navigation always starts at the dispatcher root; m_Root is then moved down by taps and
		// up by onBackPressed.
		m_Root = s_Disp;

		m_Address.setText(m_Root.RNameAndTotal());

		// The adapter shows only the direct children of m_Root, not the whole tree.
		Iterator<CNodeTreeB> iter = m_Root.m_Child.iterator();
		while (iter.hasNext())
			m_Adapter.add(iter.next());

		m_List.setAdapter(m_Adapter);

		// A null bundle means a first creation, not a re-creation after a state save, so the start
		// is logged and a refresh is requested from the dispatcher only once.
		if (savedInstanceState == null ){       //первое создание экрана

			PutLogMes(3, 0, 0, CTabMessageB.nmRun, CTabMessageB.Message(CTabMessageB.nmRun) + " - " + s_UserName);

			CMesDisp MesDisp = new CMesDisp();
			MesDisp.Create_Refresh();
			s_Send.SendMes(MesDisp);

			m_Level = 0;
		}

		m_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int idx, long id)	{

				CNodeTreeB Node = (CNodeTreeB) av.getItemAtPosition(idx);
				if (Node != null) {
					// Lift nodes open the detail screen; any other node is a branch that can only
					// be entered.
					if (Node.TypNode() == CNodeB.tnLift) {

						CLift Lift = (CLift) Node;

						// A lift not under control does nothing on tap; TreeAdapter shows such
						// rows in grey with a no-control suffix.
						if (Lift.m_InsContr) {
							// The chosen lift is published before the screen starts; SendMes below
							// also reads LUActivity.s_Lift for its address fields.
							LUActivity.s_Lift = Lift;
							the.App().m_FlagOnGGS = false;

							try {
								Intent intent = new Intent(Tree.s_Tree, LUActivity.class);
								startActivity(intent);
							} catch (Exception e) {
								System.out.println("Tree AdapterView.OnItemClickListener.onItemClick - " + e.getMessage());
							}
						}
					} else {
						// Branches with no children are ignored, so the list never shows an empty
						// level.
						if (!Node.m_Child.isEmpty()) {
							// The tapped position is saved at the current depth before m_Level
							// grows, so onBackPressed can scroll back to it.
							m_LevelSel[m_Level] = idx;
							m_Level++;

							m_Root = Node;
							m_Address.setText(m_Root.RNameAndTotal());

							m_Adapter.clear();
							Iterator<CNodeTreeB> iter = m_Root.m_Child.iterator();
							while (iter.hasNext())
								m_Adapter.add(iter.next());

							m_List.setSelection(0);
						}
					}
				}
			}});
    }


	//...............................................................................
	@Override
	protected void onStart() {
		super.onStart();

		m_RefreshTimer = new Timer();
		// First run after 1000 ms and then every 1000 ms; onStop cancels it, so the list is only
		// redrawn while the screen is visible.
		m_RefreshTimer.schedule(new RefreshTimer(), 1000, 1000);
	}


	//...............................................................................
	@Override
	protected void onStop() {

		super.onStop();

		m_RefreshTimer.cancel();
		// A cancelled Timer cannot be reused, so onStart always builds a new one.
		m_RefreshTimer = null;
	}


	//..............................................................................
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Both items act on the node now shown (m_Root), not on a selected row.
		menu.add(0, IDM_STAT_NODE, 0, R.string.SumStatus);
		menu.add(0, IDM_REFRESH_NODE, 0, R.string.RenewStatus);
		return true;
	}


	//.........................................................................................................
	private static final int IDM_STAT_NODE = 101;
	private static final int IDM_REFRESH_NODE = 102;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case IDM_STAT_NODE:
				try {
					// The statistics screen receives the current node through this static field
					// before it starts.
					StatNodeLUActivity.s_Node = m_Root;
					Intent intent = new Intent(this, StatNodeLUActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

				return true;
			case IDM_REFRESH_NODE:
				CMesDisp MesDisp = new CMesDisp();
				// Asks the dispatcher to renew the status of the current node, identified by its
				// database id and node type.
				MesDisp.Create_GetStatLUNode(m_Root.m_IdentDB, m_Root.TypNode(), 1);
				s_Send.SendMes(MesDisp);

				Message(getString(R.string.StartRenew) + " \"" + m_Root.RName() + "\"");

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	//..............................................................................
	@Override
	public void onBackPressed() {

		// Only the root has no owner, so Back at the top level asks to confirm exit instead of
		// moving up.
		if (m_Root.m_pOwner == null) {
			DialogFragment dlg = new ConfirmDialogFragment();
			dlg.show(getFragmentManager(), "");

		} else {
			// Moves one level up and rebuilds the list from the owner's children.
			m_Root = m_Root.m_pOwner;
			m_Address.setText(m_Root.RNameAndTotal());
			m_Adapter.clear();
			Iterator<CNodeTreeB> iter = m_Root.m_Child.iterator();
			while (iter.hasNext())
				m_Adapter.add(iter.next());

			// Restores the position saved when this level was left; the check keeps m_Level from
			// going below 0.
			if (m_Level > 0) {
				m_Level--;
				m_List.setSelection(m_LevelSel[m_Level]);
			}
		}
	}


	//..............................................................................
	String m_Message;
	void Message(String s) {

		// The text goes through a field, so the posted runnable shows whatever m_Message holds
		// when it runs, not when it was posted.
		m_Message = s;
		try {
			// Posting through a view runs the toast on the UI thread, so Message can be called
			// from other threads.
			m_Address.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), m_Message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		catch (Exception e) {
			System.out.println("Message");
		}
	}


	//..............................................................................
	@SuppressLint("ValidFragment")
	public static class ConfirmDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {   //диалоговое окно с запросом подтверждения
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.ConfirmExit)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// The exit is logged before Return stops the sender, so this record is
							// queued while s_Send is still running.
							PutLogMes(1, 0, 0, CTabMessageB.nmExit, CTabMessageB.Message(CTabMessageB.nmExit) + " - " + s_UserName);

							// Return runs on a new thread, not on the dialog's click thread.
							new Thread(new Runnable() {//запуск в потоке
								@Override
								public void run() {	s_Tree.Return();//из листа соединений
								}
							}).start();
						}
					   })
					.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}


	//..............................................................................
	public void Return() {

		// Clearing s_Tree and setting s_IsQuit come before the channels stop, then the connection
		// list is opened and this screen finished.
		s_Tree = null;
		s_IsQuit = true;
		s_Send.Stop();					//закрыть и уничтожить
		s_Receive.Stop();				//закрыть и уничтожить
		startActivity(new Intent(Tree.this, ListConnectActivity.class));
		this.finish();
	}


	//**********************************************************************************************
	// обработка событий
	//**********************************************************************************************
	void HandlingEvent() {

		EventPult Event = new EventPult();

		// One EventPult object is reused; each Read overwrites its fields with the next queued
		// event.
		while (s_InpEventQueue.Read(Event)) {

			try {
				// Set by the sensor branch when any derived lift state is assigned; it decides
				// whether UpdatePic runs.
				boolean fl_CangSost = false;

				if (Event.m_CodNotif == 0) {
				 	// When flag bit 0x10 is set, the full state block and icon are copied into the
				 	// lift and the state time is stamped now.
				 	if ((Event.m_Flags & 0x10) != 0) {

						CLift Lift = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (Lift != null) {
							Lift.m_pDev.m_Sost.Copy(Event.m_Sost);
							Lift.m_pDev.m_TimSost.setTime(System.currentTimeMillis());
							Lift.m_IconDev = Event.m_IconDev;
						}
					}
					else {

						switch (Event.m_Num) {
							case 10:
							case 11:
								int TypMessFrom[] = new int[1];	int idx0[] = new int[1];;	int NetTypLift[] = new int[1];
								Event.GetNetAddr(TypMessFrom, idx0, NetTypLift);
								break;

							case 33:
							case 34:
							case 35:
								int TypMessFrom2[] = new int[1];	int idx2[] = new int[1];;	int NetTypLift2[] = new int[1];
								Event.GetNetAddr(TypMessFrom2, idx2, NetTypLift2);
								break;
						}
					}
				}
				else {
					//код 1 для известного лифта обрабатывается как код 12
					if (Event.m_CodNotif == CMesDisp.nfDispNewError && s_Disp.FindLift(Event.m_CodLift) != null)
						Event.m_CodNotif = CMesDisp.nfDispIconLU;

					// Dispatch by notification code; each case looks the lift up by m_CodLift and
					// does nothing when the lift is unknown.
					switch (Event.m_CodNotif) {

					case CMesDisp.nfDispCngConfig:		//контроль числа лифтов и CRC
						byte b1 = Event.m_Option2[0];
						byte b2 = Event.m_Option2[1];
						// Little-endian 16-bit lift count from the first two option bytes; for
						// example bytes 0x05, 0x01 give 0x0105 = 261. A differing count is
						// reported first, and the CRC is compared only when the counts agree.
						int Total = ((b2 & 0xff) << 8) | (b1 & 0xff);

						if (Total != s_Disp.TotalLift())
							System.out.println(getString(R.string.ChangNum));
						else if (Event.m_CodLift != s_Disp.m_CRC)
							System.out.println(getString(R.string.ChangCRC));
						break;

					////////////////  СОСТОЯНИЕ ЛИФТА (идентическая копия строки 1 из БД диспетчера)
					case CMesDisp.nfDispStatusLU:		//пакет данных из базы диспетчера
						// The whole option block replaces the lift state, and the time is stamped;
						// the detail screen is refreshed only if it is visible for this same lift.
						CLift LiftStatus = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftStatus != null)   {
							LiftStatus.m_pDev.m_TimSost.setTime(System.currentTimeMillis());
							LiftStatus.m_pDev.m_Sost.SetData(Event.m_Option2, 0, Event.m_LenOption2);
							if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
									&& LUActivity.s_Lift.m_IdentDB == LiftStatus.m_IdentDB)
								LUActivity.s_LUActivity.Update();
						}
						break;

					////////////////   ПЕРЕМЕННАЯ ЧАСТЬ СОСТОЯНИЯ ЛИФТА
					case CMesDisp.nfDispNumLvl:			//байты состояния
						CLift LiftLvl = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftLvl != null) {
							boolean fl_ReProg = false;
							boolean fl_CangLvl = false;

							// Bytes 0, 2 and 3 are stored as unsigned values 0 to 255 before the
							// level logic runs.
							LiftLvl.m_NumEtaj = Event.m_Option2[0] & 0xff;
							LiftLvl.m_NumOpen1 = Event.m_Option2[2] & 0xff;
							LiftLvl.m_NumOpen2 = Event.m_Option2[3] & 0xff;

							// When LvlAsk10 is positive, only the top level is taken here; the
							// current level then comes from sensor events (the CurLvl read in the
							// sensor case).
							if (LiftLvl.m_pDev.m_SostSens.LvlAsk10() > 0) {
								// The byte is read unsigned before the shift, so its high bit stays
								// bit 6 of the level. A byte of 0x14 gives level 10.
								int TopLvl = (Event.m_Option2[1] & 0xff) >> 1;
								if (TopLvl == 0) TopLvl = LiftLvl.m_TopLvl;
								LiftLvl.m_TopLvl = TopLvl;
							}
							else {
								// Both levels drop the low bit; for example 0x0B gives 5. A top
								// level of 0 keeps the stored one.
								int CurLvl = (Event.m_Option2[0] & 0xff) >> 1;
								int TopLvl = (Event.m_Option2[1] & 0xff) >> 1;
								if (TopLvl == 0) TopLvl = LiftLvl.m_TopLvl;

								// A current level above the top level is clamped to it; a current
								// level of 0 changes nothing and marks the event as reprogramming,
								// which suppresses the screen updates below.
								if (CurLvl > 0) {
									if (CurLvl > TopLvl) CurLvl = TopLvl;
									if (LiftLvl.m_CurLvl != CurLvl) fl_CangLvl = true;
									LiftLvl.m_CurLvl = CurLvl;
									LiftLvl.m_TopLvl = TopLvl;
								}
								else fl_ReProg = true;
							}
							// The level display refreshes on every accepted event, but the car
							// state redraws only when the current level actually changed.
							if (!fl_ReProg) {
								if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
										&& LUActivity.s_Lift.m_IdentDB == LiftLvl.m_IdentDB)
									LUActivity.s_LUActivity.UpdateLvl();
							}
							if (!fl_ReProg && fl_CangLvl) {
								if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
										&& LUActivity.s_Lift.m_IdentDB == LiftLvl.m_IdentDB)
									LUActivity.s_LUActivity.UpdateStateCar();
							}
						}
						break;

					////////////////  ТИП ЛИФТА
					case CMesDisp.nfDispTypLU:			//байты состояния
						CLift LiftTyp = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftTyp != null)   {
							// Needs at least three bytes. Byte 2 packs bits 0–1 into m_BitProt and
							// bits 2, 3 and 4 into three flags; for example 0x0D gives m_BitProt
							// 1, stat true, cache true and Srv18 false.
							if (Event.m_LenOption2 >= 3) {
								LiftTyp.m_pDev.m_TypDev = Event.m_Option2[0];
								LiftTyp.m_pDev.m_TypExt = Event.m_Option2[1];

								LiftTyp.m_pDev.m_BitProt = Event.m_Option2[2] & 0x03;
								LiftTyp.m_bIsStat = (Event.m_Option2[2] & 0x04) != 0;
								LiftTyp.m_bIsCache = (Event.m_Option2[2] & 0x08) != 0;
								LiftTyp.m_bIsSrv18 = (Event.m_Option2[2] & 0x10) != 0;
							}
						}
						break;
					////////////////  ОБРАБОТКА ПЕРЕМЕННОЙ ЧАСТИ СОСТОЯНИЯ ЛИФТА
					case CMesDisp.nfDispSensors:			//байты состояния
						// Sensor blocks exactly eight bytes long are skipped entirely.
						if (Event.m_LenOption2 == 8) break;

						CLift LiftSens = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftSens != null) {
							// fl_CangSens is true when CopyAndEQ returns false; only then does the
							// sensor screen refresh at the end of this case.
							boolean fl_CangSens = !LiftSens.m_pDev.m_SostSens.CopyAndEQ(Event.m_Option2, Event.m_LenOption2);
							boolean fl_CangLvl = false;
							int LvlAsk = LiftSens.m_pDev.m_SostSens.LvlAsk10();

							// Bit 0 selects between decoding the sensor flags and setting the
							// seNoBP error; when it is set, any previous error is cleared first.
							if (LiftSens.m_pDev.m_SostSens.tstBit(0)) {
								if (LiftSens.m_SostError != CLift.sostError.seNone) {
									LiftSens.m_SostError = CLift.sostError.seNone;
									fl_CangSost = true;
								}
								// With LvlAsk10 at 0 the short flag layout is used: bit 8 gives
								// moving or stopped, bits 3 and 4 give the door state, and bits 6
								// and 7 override it in that order, so bit 7 wins when both are
								// set.
								if (LvlAsk == 0) {
									if (LiftSens.m_pDev.m_SostSens.tstBit(8)) { // флаг сенсора задатчика движения
										if (LiftSens.m_SostMove != CLift.sostMove.smMoved) {
											LiftSens.m_SostMove = CLift.sostMove.smMoved;
											fl_CangSost = true;
										}
									}
									else {
										if (LiftSens.m_SostMove != CLift.sostMove.smStop) {
											LiftSens.m_SostMove = CLift.sostMove.smStop;
											fl_CangSost = true;
										}
									}
									if (LiftSens.m_pDev.m_SostSens.tstBit(3)) {					//sensor door dvig 1?
										if (LiftSens.m_pDev.m_SostSens.tstBit(4)) {				//sensor door dvig 1 и 2?
											if (LiftSens.m_SostDor != CLift.sostDor.sdClose) {
												LiftSens.m_SostDor = CLift.sostDor.sdClose;
												fl_CangSost = true;
											}
										} else {
											if (LiftSens.m_SostDor != CLift.sostDor.sdOpen) {
												LiftSens.m_SostDor = CLift.sostDor.sdOpen;
												fl_CangSost = true;
											}
										}
									}
									if (LiftSens.m_pDev.m_SostSens.tstBit(6)) {				// блок-контакт (флаг замка с низу)
										if (LiftSens.m_SostDor != CLift.sostDor.sdOpened) {
											LiftSens.m_SostDor = CLift.sostDor.sdOpened;
											fl_CangSost = true;
										}
									}
									if (LiftSens.m_pDev.m_SostSens.tstBit(7)) {					// блок-контакт (флаг замка с верху)
										if (LiftSens.m_SostDor != CLift.sostDor.sdClosing) {
											LiftSens.m_SostDor = CLift.sostDor.sdClosing;
											fl_CangSost = true;
										}
									}
								}
								else if (LvlAsk >= 1) {
									// In the extended layout the device type, extension and damage
									// code are read from the sensor block itself.
									LiftSens.m_pDev.m_TypDev = LiftSens.m_pDev.m_SostSens.TypDev();
									LiftSens.m_pDev.m_TypExt = LiftSens.m_pDev.m_SostSens.TypExt();
									LiftSens.m_Damage = LiftSens.m_pDev.m_SostSens.CodDmamge();
									LiftSens.m_bDamage = LiftSens.m_pDev.m_SostSens.tstBit(30);

									int CurLvl = LiftSens.m_pDev.m_SostSens.CurLvl();
									// Unlike the level case, a current level above the top level
									// raises the top level here instead of being clamped; a value
									// of 0 is ignored.
									if (CurLvl > 0) {
										if (CurLvl > LiftSens.m_TopLvl) {
											LiftSens.m_TopLvl = CurLvl;
											fl_CangLvl = true;
										}
										if (LiftSens.m_CurLvl != CurLvl) {
											LiftSens.m_CurLvl = CurLvl;
											fl_CangLvl = true;
										}
									}

									//режим движения
									if (LiftSens.m_pDev.m_SostSens.tstBit(8)) {
										if (LiftSens.m_pDev.m_SostSens.tstBit(25)) {
											if (LiftSens.m_pDev.m_SostSens.tstBit(26)) {
												if (LiftSens.m_SostMove != CLift.sostMove.smMoved) {
													LiftSens.m_SostMove = CLift.sostMove.smMoved;
													fl_CangSost = true;
												}
											}
											else if (LiftSens.m_SostMove != CLift.sostMove.smMovedUp) {
												LiftSens.m_SostMove = CLift.sostMove.smMovedUp;
												fl_CangSost = true;
											}
										}
										else if (LiftSens.m_pDev.m_SostSens.tstBit(26)) {
											if (LiftSens.m_SostMove != CLift.sostMove.smMovedDw) {
												LiftSens.m_SostMove = CLift.sostMove.smMovedDw;
												fl_CangSost = true;
											}
										}
										else if (LiftSens.m_SostMove != CLift.sostMove.smMoved) {
											LiftSens.m_SostMove = CLift.sostMove.smMoved;
											fl_CangSost = true;
										}
									}
									else if (LiftSens.m_SostMove != CLift.sostMove.smStop) {
										LiftSens.m_SostMove = CLift.sostMove.smStop;
										fl_CangSost = true;
									}

									//загрузка кабины
									if (LiftSens.m_pDev.m_SostSens.tstBit(29)) {
										if (LiftSens.m_SostWeight != CLift.sostWeight.sw110) {
											LiftSens.m_SostWeight = CLift.sostWeight.sw110;
											fl_CangSost = true;
										}
									}
									else if (LiftSens.m_pDev.m_SostSens.tstBit(28)) {
										if (LiftSens.m_SostWeight != CLift.sostWeight.sw90) {
											LiftSens.m_SostWeight = CLift.sostWeight.sw90;
											fl_CangSost = true;
										}
									}
									else if (LiftSens.m_pDev.m_SostSens.tstBit(27)) {
										if (LiftSens.m_SostWeight != CLift.sostWeight.sw15kg) {
											LiftSens.m_SostWeight = CLift.sostWeight.sw15kg;
											fl_CangSost = true;
										}
									}
									else if (LiftSens.m_SostWeight != CLift.sostWeight.swNone) {
										LiftSens.m_SostWeight = CLift.sostWeight.swNone;
										fl_CangSost = true;
									}

									//двери
									if (LiftSens.m_pDev.m_SostSens.tstBit(24)) {
										if (LiftSens.m_SostDor != CLift.sostDor.sdOpen) {
											LiftSens.m_SostDor = CLift.sostDor.sdOpen;
											fl_CangSost = true;
										}
									}
									else if (LiftSens.m_SostDor != CLift.sostDor.sdClose) {
										LiftSens.m_SostDor = CLift.sostDor.sdClose;
										fl_CangSost = true;
									}
									if (LiftSens.m_pDev.m_SostSens.tstBit(6)) {				// блок-контакт (флаг замка с низу)
										if (LiftSens.m_SostDor != CLift.sostDor.sdOpened) {
											LiftSens.m_SostDor = CLift.sostDor.sdOpened;
											fl_CangSost = true;
										}
									}
									if (LiftSens.m_pDev.m_SostSens.tstBit(7)) {					// блок-контакт (флаг замка с верху)
										if (LiftSens.m_SostDor != CLift.sostDor.sdClosing) {
											LiftSens.m_SostDor = CLift.sostDor.sdClosing;
											fl_CangSost = true;
										}
									}
								}
							}
							else {
								if (LiftSens.m_SostError != CLift.sostError.seNoBP) {
									LiftSens.m_SostError = CLift.sostError.seNoBP;
									fl_CangSost = true;
								}
							}

							// A level change refreshes both the level display and the car state
							// for a visible detail screen of this lift.
							if (fl_CangLvl) {
								if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
										&& LUActivity.s_Lift.m_IdentDB == LiftSens.m_IdentDB)
									LUActivity.s_LUActivity.UpdateLvl();

								if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
										&& LUActivity.s_Lift.m_IdentDB == LiftSens.m_IdentDB)
									LUActivity.s_LUActivity.UpdateStateCar();
							}

							if (fl_CangSost && LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
									&& LUActivity.s_Lift.m_IdentDB == LiftSens.m_IdentDB)
								LUActivity.s_LUActivity.UpdatePic();

							// Inputs and outputs redraw on every sensor event for the visible
							// lift, whether or not anything changed.
							if (LUActivity.s_LUActivity != null && LUActivity.s_LUActivity.m_isVisible
									&& LUActivity.s_Lift.m_IdentDB == LiftSens.m_IdentDB)
								LUActivity.s_LUActivity.UpdateInpOut();

							// The sensor screen is matched through LUActivity.s_Lift, the lift
							// chosen last in the list.
							if (fl_CangSens && SensorActivity.s_SensorActivity != null && SensorActivity.s_SensorActivity.m_isVisible
									&& LUActivity.s_Lift.m_IdentDB == LiftSens.m_IdentDB)
								SensorActivity.s_SensorActivity.Update();

						}
						break;

					case CMesDisp.nfDispValUB:			//байты состояния
						CLift LiftValUB = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftValUB != null) {
							// The sensor screen refreshes only when the new block differs from the
							// stored one.
							if (!LiftValUB.m_pDev.m_SostDZ.CopyAndEQ(Event.m_Option2, Event.m_LenOption2)) {
								if (SensorActivity.s_SensorActivity != null && SensorActivity.s_SensorActivity.m_isVisible
										&& LUActivity.s_Lift.m_IdentDB == LiftValUB.m_IdentDB)
									SensorActivity.s_SensorActivity.Update();
							}
						}
						break;

					////////////////  ПРОВЕРКА ТЕХНИЧЕСКОГО СОСТОЯНИЯ ЛИФТА
					case CMesDisp.nfDispSuppSrv:			//байты тех. состояния
						CLift LiftSuppSrv = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftSuppSrv != null) {
							LiftSuppSrv.m_SuppSrv.Set(Event.m_Option2, Event.m_LenOption2);
						}
						break;

					////////////////  запись в КЭШ НВРАМ
					case CMesDisp.nfDispTestGGS:		//запись в НВ кэш
						CLift LiftTestGGS = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftTestGGS != null) {
							// Needs at least three bytes; the three unsigned values are stored and
							// the NVRAM flag is set to true.
							if (Event.m_LenOption2 >= 3) {
								LiftTestGGS.m_bIsActNVRAM = true;
								LiftTestGGS.m_Criterion = Event.m_Option2[0] & 0xff;	//критерий
								LiftTestGGS.m_MeasurQuality = Event.m_Option2[1]& 0xff;	//число измерений
								LiftTestGGS.m_AveragQuality = Event.m_Option2[2]& 0xff;	//из них усреднение
							}
						}
						break;

					////////////////  ТИП ИКОНКИ
					case CMesDisp.nfDispIconLU:			//иконка
						CLift LiftIcon = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftIcon != null) {
							// Needs at least two bytes; m_SostIcon is set only when either icon
							// byte differs, so a repeated icon leaves it unchanged.
							if (Event.m_LenOption2 >= 2) {
								int IconDev = Event.m_Option2[0] & 0xff;
								int IconDevGood = Event.m_Option2[1] & 0xFF;

								if (LiftIcon.m_IconDev != IconDev || LiftIcon.m_IconDevGood != IconDevGood) {
									LiftIcon.m_IconDev = IconDev;
									LiftIcon.m_IconDevGood = IconDevGood;
									LiftIcon.m_SostIcon = 1;		//0-без изменений, 1-цвет, 2-контур, 3-были оба
								}
							}
						}
						break;

					case CMesDisp.nfDispNewError:			//иконка
						CLift LiftNewErr = (CLift) s_Disp.FindLift(Event.m_CodLift);
						if (LiftNewErr != null) {
							if (Event.m_LenOption2 >= 2) {
								int IconDev = Event.m_Option2[0] & 0xff;
								int IconDevGood = Event.m_Option2[1] & 0xFF;

								if (LiftNewErr.m_IconDev != IconDev || LiftNewErr.m_IconDevGood != IconDevGood) {
									LiftNewErr.m_IconDev = IconDev;
									LiftNewErr.m_IconDevGood = IconDevGood;
									LiftNewErr.m_SostIcon = 1;		//0-без изменений, 1-цвет, 2-контур, 3-были оба
								}
							}
						}
						break;
					}
				}
			} catch (NullPointerException e){}
		}
    }


	//..............................................................................
	public void SendMes(CMes.askFromMain AskMain, byte[] Data, int Offset, int Len) {

		// Builds one state-request message for the lift in LUActivity.s_Lift, wraps it in a
		// packet, and sends that packet to the dispatcher under the lift's database id.
		// LUActivity.s_Lift must be set first.
		CMes Mes = new CMes(LUActivity.s_Lift.m_NumUM, LUActivity.s_Lift.m_NumSLOT, 255, 15,
				LUActivity.s_Lift.m_pDev.m_AdrBus, new CMes.typMes(CMes.typMes.tmGetSostD), AskMain, Data, Offset, Len);
		CPackMes PackMes = new CPackMes();
		PackMes.AddMes(Mes);
		CMesDisp MesDisp = new CMesDisp();
		MesDisp.Create_SendMsg(LUActivity.s_Lift.m_IdentDB, 8, PackMes.Len(), PackMes.Body());
		s_Send.SendMes(MesDisp);
	}


	//..............................................................................
	public void SendMes(CMes.subServ18 Serv, byte[] Data, int Len) {

		// Same path as the other SendMes, but the message carries a subServ18 service code instead
		// of a request type.
		CMes Mes = new CMes(LUActivity.s_Lift.m_NumUM, LUActivity.s_Lift.m_NumSLOT, 255, 15,
				LUActivity.s_Lift.m_pDev.m_AdrBus, Serv, Data, Len);
		CPackMes PackMes = new CPackMes();
		PackMes.AddMes(Mes);
		CMesDisp MesDisp = new CMesDisp();
		MesDisp.Create_SendMsg(LUActivity.s_Lift.m_IdentDB, 8, PackMes.Len(), PackMes.Body());
		s_Send.SendMes(MesDisp);
	}


	//..............................................................................
	public static boolean PutLogMes(int Flags, int Icon, int CodLift, int idxMes) {

		// Uses the standard text for idxMes as the log message.
		return PutLogMes(Flags, Icon, CodLift, idxMes, CTabMessageB.Message(idxMes));
	}


	//...............................................................................
	public static boolean PutLogMes(int Flags, int Icon, int CodLift, int idxMes, String Message) {

		EventA ev = new EventA();
		ev.m_CodLift = CodLift;
		// The record is stamped with the local time at the moment of the call.
		ev.m_DataEvent.setTime(System.currentTimeMillis());

		ev.m_Tbl = 0;
		ev.m_Key = 0;

		ev.m_Flags = Flags;
		ev.m_Num = idxMes;
		ev.m_Icon = Icon;

		ev.m_Name = Message;
		CMesDisp MesDisp = new CMesDisp();
		// Returns false and sends nothing when Create_Event fails; otherwise the record is queued
		// on s_Send and true is returned.
		if (MesDisp.Create_Event(0, 0, ev.m_CodLift, ev.m_DataEvent, ev.m_Flags,
				0, ev.m_Icon, ev.m_Num, ev.m_Tbl, ev.m_Key, ev.m_Sost, ev.m_Name)) {
			s_Send.SendMes(MesDisp);
			return true;
		}
		return false;
	}


	//***************************************************************************
	//*
	//***************************************************************************
	class RefreshTimer extends TimerTask {
		/**
		 * Runs on the timer thread; posting through m_Address moves Refresh onto the UI thread,
		 * where views may be changed.
		 */
		public void run() {
			try {
				m_Address.post(new Runnable() {
					public void run() {
						Refresh();
					}
				});
			}
			catch (Exception e)	{
				System.out.println("Refresh - " + e.getMessage());
			}
		}
	}


	//..............................................................................
	void Refresh (){

		// The header is rewritten only when the name and total have changed, which saves redundant
		// text updates every second.
		if (!m_Address.getText().equals(m_Root.RNameAndTotal()))
			m_Address.setText(m_Root.RNameAndTotal());


		// Redraws the rows so that counts and colours pick up the lift changes HandlingEvent made,
		// without rebuilding the list.
		m_Adapter.notifyDataSetChanged();

		return;
	}

	//*********************************************************************************************
	//***********************************************************************************************
	class TreeAdapter extends ArrayAdapter<CNodeB> {

		//..........................................................................
		public TreeAdapter(Context context) {

			super(context, android.R.layout.simple_list_item_1);
		}

		//..........................................................................
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// Reuses the recycled row when there is one and inflates the platform one-line layout
			// only when there is not.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(android.R.layout.simple_list_item_1, null);
			}

			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			if (tv != null) {
				// если в списке элементов есть элемент с индексом position
				if (position < getCount())
				{
					CNodeB Node = getItem(position);

					// лифт вне контроля
					boolean flQuit = false;
					// Only lift nodes can be out of control; a branch node always takes the
					// colour-by-count path.
					if (Node != null && Node.TypNode() == CNodeB.tnLift) {
						CLift Lift = (CLift)Node;
						if (!Lift.m_InsContr) flQuit = true;
					}
					if (flQuit) {
						tv.setBackgroundColor(Color.LTGRAY);
						tv.setTextColor(getResources().getColor(android.R.color.primary_text_light));
						tv.setText(Node.NameAndTotal() + getString(R.string.NoControl));
					}
					else {
						int cntAlarm[] = new int[1];
						int cntAttent[] = new int[1];
						int cntGood[] = new int[1];

						// Fills the three one-element arrays as out-parameters with the node's
						// alarm, attention and good counts.
						Node.TotalLift(cntAlarm, cntAttent, cntGood);

						// Colour priority: no good lifts gives grey, any alarm gives a red
						// background, any attention gives red text, otherwise default colours. For
						// example, good 3, alarm 0 and attention 1 give red text on a light
						// background.
						if (cntGood[0] == 0) {
							tv.setBackgroundColor(Color.LTGRAY);
							tv.setTextColor(getResources().getColor(android.R.color.primary_text_light));
						}
						else {
							if (cntAlarm[0] > 0) {
								tv.setBackgroundColor(Color.RED);
								tv.setTextColor(getResources().getColor(android.R.color.primary_text_light));
							} else {
								if (cntAttent[0] > 0) {
									tv.setBackgroundColor(getResources().getColor(android.R.color.background_light));
									tv.setTextColor(Color.RED);
								} else {
									tv.setBackgroundColor(getResources().getColor(android.R.color.background_light));
									tv.setTextColor(getResources().getColor(android.R.color.primary_text_light));
								}
							}
						}
						tv.setText(Node.NameAndTotal());
					}
				}
			}
			return view;
		}
	}
}
