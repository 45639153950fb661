/*
 * Shows the live state of one lift unit held in the static s_Lift: its address, type, floor, a
 * status icon, a list of active status texts, four user-input checkboxes and two output buttons.
 * onCreate fills the views from s_Lift and starts run() on m_LoadThread, which sends a refresh and
 * a subscribe message and then calls Update. Update and UpdateStateCar gather texts through
 * Tree.s_Send on worker threads and post the merge back to the UI thread, sharing
 * m_IsRecurseUpdateList so only one load runs at a time. The other public Update* methods only
 * post UI work, so any thread may call them. Close sends the unsubscribe message, stops and joins
 * the worker threads and clears s_LUActivity.
 */
package lkds.aspult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lkds.alib.CMesDisp;
import lkds.alib.COutB;
import lkds.alib.CSostDev;
import lkds.alib.CStateB;
import lkds.alib.CSuppSrvB;
import lkds.alib.CTabMessageB;
import lkds.alib.CTermDevB;
import lkds.alib.ErrorXML;
import lkds.asvt.ASvt;
import lkds.atool.ATool;

public class LUActivity extends AppCompatActivity implements Runnable
{
	/**
	 * Set in onCreate and cleared in Close, so outside code can reach the open instance through it
	 * and can see when it has closed.
	 */
	static LUActivity s_LUActivity;
	TextView m_GeorgAddr;
	TextView m_TypLB;
	TextView m_NumLevel;
	ImageView m_StatusLB;
	public ListView m_ListStatus;
	Button m_Out1;
	Button m_Out4;
	CheckBox m_User1;
	CheckBox m_User2;
	CheckBox m_User3;
	CheckBox m_User4;
	ArrayAdapter<ListStatusItem> m_Adapter;
	/**
	 * Must be assigned before the activity starts, because onCreate reads it at once; if reading
	 * its name throws, the activity shows a message and finishes.
	 */
	public static CLift s_Lift;
	/**
	 * These one-element arrays are out-parameters: Tree.s_Send calls fill them on a worker thread,
	 * and the UI thread reads them later in posted code.
	 */
	String [] m_StrTypLB = new String[1];
	String [] m_StrCarStatus = new String[1];
	/**
	 * Status text keyed by status number; key 255 holds the car status. LoadListStatus fills it
	 * and ListFromNewListStatus merges it into m_Adapter.
	 */
	SparseArray <String> m_NewListStatus = new SparseArray<>();
	Thread m_LoadThread;
	Thread m_LoadListStatusThread;
	Thread m_LoadCarStatusThread;
	/**
	 * Current input and output states, rebuilt from device bits on every ManageInpOut call.
	 */
	boolean m_UserInp1 = false;
	boolean m_UserInp2 = false;
	boolean m_UserInp3 = false;
	boolean m_UserInp4 = false;
	boolean m_UserOut1 = false;
	boolean m_UserOut4 = false;
	/**
	 * Set only on V6 devices in onCreate. Otherwise they stay false, so the checkboxes stay
	 * disabled and are never ticked.
	 */
	boolean m_bEnableInp1 = false;
	boolean m_bEnableInp2 = false;
	boolean m_bEnableInp3 = false;
	boolean m_bEnableInp4 = false;
	boolean m_bEnableOut1 = false;
	boolean m_bEnableOut4 = false;
	/**
	 * Filled when an output dialog is built and read when its Yes button is pressed; both output
	 * buttons share them.
	 */
	boolean m_InsLog = false;
	String m_Mes = "";
	/**
	 * True only between onStart and onStop.
	 */
	boolean m_isVisible= false;

	/**
	 * Menu ids 101 to 120 must stay outside 188 to 254, which onOptionsItemSelected treats as
	 * terminal-device addresses.
	 */
	private static final int IDM_TOOL = 101;
	private static final int IDM_SVT = 102;
	private static final int IDM_MOVE = 103;
	private static final int IDM_BATTERY = 104;
	private static final int IDM_LOUD = 105;
	private static final int IDM_REFRESH = 106;
	private static final int IDM_CLEAR = 107;
	private static final int IDM_ON = 108;
	private static final int IDM_OFF = 109;
	private static final int IDM_GFAD_OFF = 110;
	private static final int IDM_LOG = 111;
	private static final int IDM_ERROR = 112;
	private static final int IDM_SAVE_VOICE = 113;
	private static final int IDM_VOICE_CAR = 114;
	private static final int IDM_VOICE_MP = 115;
	private static final int IDM_SENSOR = 116;
	private static final int IDM_SMART_TOOL = 117;
	private static final int IDM_NOTE = 118;
	private static final int IDM_LIFT_PARAM = 119;
	private static final int IDM_VOICE_ANSWER = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lu);
		s_LUActivity = this;
		m_GeorgAddr = findViewById(R.id.GeorgAddr);
		m_TypLB = findViewById(R.id.TypLB);
		m_NumLevel = findViewById(R.id.NumLevel);
		m_StatusLB = findViewById(R.id.StatusLB);
		m_ListStatus = findViewById(R.id.ListStatus);
		m_User1 = findViewById(R.id.User1);
		m_User2 = findViewById(R.id.User2);
		m_User3 = findViewById(R.id.User3);
		m_User4 = findViewById(R.id.User4);
		m_Out1 = findViewById(R.id.Out1);
		m_Out4 = findViewById(R.id.Out4);
		m_Adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1);
		// Any exception here, such as s_Lift being null, shows a low-resources message and
		// finishes the activity. The return keeps the rest of onCreate from using s_Lift.
		try
		{
		m_GeorgAddr.setText(s_Lift.RName());
		}catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.LowResources),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Placeholder until UpdateLevel writes the real current/top floor.
		m_NumLevel.setText("0/0");

		Tree.PutLogMes(3, 0, s_Lift.m_IdentDB, CTabMessageB.nmOnDriv);
		
		// User states 32 to 35 back checkboxes 1 to 4; their short names become captions and their
		// Disabl flags set the enable flags. User outputs 1 and 2 drive the Out1 and Out4 buttons,
		// which also need access rights 4 and 5.
		if(s_Lift.m_pDev.IsV6())
		{
			CStateB pb = s_Lift.FindUserState(32);
			if (pb != null)
			{
				m_bEnableInp1 = !pb.m_Disabl;
				m_User1.setText(pb.m_ShortName);
			}
			pb = s_Lift.FindUserState(33);
			if (pb != null)
			{
				m_bEnableInp2 = !pb.m_Disabl;
				m_User2.setText(pb.m_ShortName);
			}
			pb = s_Lift.FindUserState(34);
			if (pb != null)
			{
				m_bEnableInp3 = !pb.m_Disabl;
				m_User3.setText(pb.m_ShortName);
			}
			pb = s_Lift.FindUserState(35);
			if (pb != null)
			{
				m_bEnableInp4 = !pb.m_Disabl;
				m_User4.setText(pb.m_ShortName);
			}
			
			COutB pO = s_Lift.FindUserOut(1);
			if (pO != null)
			{
				m_bEnableOut1 = !pO.m_Disabl;
			}
			m_Out1.setEnabled(m_bEnableOut1 && s_Lift.EnableAccess(4));

			pO = s_Lift.FindUserOut(2);
			if (pO != null)
			{
				m_bEnableOut4 = !pO.m_Disabl;
			}
			m_Out4.setEnabled(m_bEnableOut4 && s_Lift.EnableAccess(5));
		}
		else
		{
			m_Out1.setEnabled(false);
			m_Out4.setEnabled(false);
		}
		
		// A checkbox is usable only when it is configured and the device reports extended state;
		// ManageInpOut applies the same rule again on each refresh.
		EnableUserInp(s_Lift.m_pDev.m_Sost.IsExtendet());
		m_ListStatus.setAdapter(m_Adapter);
		// run() sends its network messages off the UI thread, and Update then starts the first
		// status load.
		m_LoadThread = new Thread(this);
		m_LoadThread.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_isVisible = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		m_isVisible = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu sub;
		try
		{
			// Items appear only when the matching access number or device capability allows them,
			// so the menu differs between lifts and users.
			if(s_Lift.m_Comment.isEmpty() == false) menu.add(0, IDM_NOTE, 0, R.string.Note);

			sub = menu.addSubMenu(R.string.Reports);
			sub.add(0, IDM_LIFT_PARAM, 0, R.string.MenuLiftParam);
			sub.add(0, IDM_LOG, 0, R.string.ViewLog);
			sub.add(0, IDM_MOVE, 0, R.string.JobDriv);
			if(s_Lift.m_pDev.IsKDK() == false) sub.add(0, IDM_SENSOR, 0, R.string.Sensors);
			if(s_Lift.m_pDev.IsPro() && s_Lift.EnableAccess(14)) sub.add(0, IDM_BATTERY, 0, R.string.StatusBattery);
			if(s_Lift.EnableAccess(20)) sub.add(0, IDM_ERROR, 0, R.string.ErrHist);
			if(s_Lift.EnableAccess(21)) sub.add(0, IDM_SAVE_VOICE, 0, R.string.Talks);

			sub = menu.addSubMenu(R.string.Commands);
			sub.add(0, IDM_REFRESH, 0, R.string.RenewStatus);
			if(s_Lift.EnableAccess(22)) sub.add(0, IDM_CLEAR, 0, R.string.ClrErr);
			if(s_Lift.EnableAccess(7)) sub.add(0, IDM_ON, 0, R.string.OnPower);
			if (s_Lift.EnableAccess(6)) sub.add(0, IDM_OFF, 0, getString(R.string.Off) + s_Lift.TypDev());
			if(s_Lift.m_SuppSrv.tstBit(CSuppSrvB.ssGradOff) && s_Lift.EnableAccess(6)) sub.add(0, IDM_GFAD_OFF, 0, R.string.GradOff);

			// The conditions are tested once before the Tune submenu is added, so the submenu is
			// created only when one of them holds.
			boolean show_menu = false;
			if((s_Lift.m_pDev.m_BitProt & 1) != 0 && s_Lift.EnableAccess(8)) show_menu = true;
			if((s_Lift.m_pDev.m_BitProt & 2) != 0 && s_Lift.EnableAccess(10)) show_menu = true;
			if(s_Lift.m_SuppSrv.tstBit(CSuppSrvB.ssTestGGS) && s_Lift.EnableAccess(12)) show_menu = true;
			if(s_Lift.EnableAccess(17)) show_menu = true;
			if(show_menu)
			{
				sub = menu.addSubMenu(R.string.Tune);
				if((s_Lift.m_pDev.m_BitProt & 1) != 0 && s_Lift.EnableAccess(8)) sub.add(0, IDM_SVT, 0, R.string.ServDevMCS);
				if((s_Lift.m_pDev.m_BitProt & 2) != 0 && s_Lift.EnableAccess(10)) sub.add(0, IDM_TOOL, 0, R.string.ServDevLU);
				if(s_Lift.EnableAccess(10)) sub.add(0, IDM_SMART_TOOL, 0, R.string.TuneLU);
				if(s_Lift.m_SuppSrv.tstBit(CSuppSrvB.ssTestGGS) && s_Lift.EnableAccess(12)) sub.add(0, IDM_LOUD, 0, R.string.SelfTestLSC);
			}
			// The voice submenu depends on the lift icon at the moment the menu is built. In the
			// error state it offers only answering the call; otherwise it offers one item per
			// terminal device plus car and machine room.
			if(the.App().m_EnableGGS && s_Lift.EnableAccess(3))
			{
				if(s_Lift.Icon() == CLift.numIconDisp.niError)
				{
					sub = menu.addSubMenu(R.string.VoiceLink);
					sub.add(0, IDM_VOICE_ANSWER, 0, R.string.AnswerCall);
				}
				else
				{
					sub = menu.addSubMenu(R.string.VoiceLink);
					for(int i = 0; i < s_Lift.m_TabTermDev.m_TabTermDev.size(); ++i)
					{
						CTermDevB pDev = s_Lift.m_TabTermDev.m_TabTermDev.valueAt(i);
						// Each terminal device's bus address is used as its menu item id;
						// onOptionsItemSelected recognises these ids by the 188 to 254 range.
						sub.add(0, pDev.m_Address, 0, String.valueOf(pDev.m_Address) + " " + pDev.m_ShortName);
					}
					sub.add(0, IDM_VOICE_CAR, 0, R.string.WithCar);
					sub.add(0, IDM_VOICE_MP, 0, R.string.WithMR);
				}
			}
		}catch (Exception ex)
		{
			// An exception leaves whatever items were already added, and the menu is still shown
			// because true is returned.
			System.out.println("LUActivity.onCreateOptionsMenu " + ex.getMessage());
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish directly. Close joins worker threads, which blocks, so Stop runs it
		// on a new thread.
		Stop();
	}

	public void Stop()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Close();
			}
		}).start();
	}

	public void Close()
	{
		CMesDisp pM = new CMesDisp();
		// Subscription flag 1 here and 0 in run() end and start the dialog subscription for this
		// lift.
		pM.Create_SubscDial(s_Lift.m_IdentDB, 1);
		Tree.s_Send.SendMes(pM);
		// Each worker is interrupted and then joined, so no load thread is still running once
		// s_LUActivity is cleared. Exceptions from either step are ignored, so Close always
		// reaches finish().
		if(m_LoadThread != null)
		{
			try{m_LoadThread.interrupt();}catch(SecurityException ex) {}
			try{m_LoadThread.join();}catch(InterruptedException ex) {}
		}
		if(m_LoadListStatusThread != null)
		{
			try{m_LoadListStatusThread.interrupt();}catch(SecurityException ex) {}
			try{m_LoadListStatusThread.join();}catch(InterruptedException ex) {}
		}
		if(m_LoadCarStatusThread != null)
		{
			try{m_LoadCarStatusThread.interrupt();}catch(SecurityException ex) {}
			try{m_LoadCarStatusThread.join();}catch(InterruptedException ex) {}
		}
		s_LUActivity = null;
		finish();
	}

	void EnableUserInp(boolean bf)
	{
		// The device-wide switch bf can disable a configured checkbox, but it can never enable one
		// whose enable flag is false.
		m_User1.setEnabled(m_bEnableInp1 && bf);
		m_User2.setEnabled(m_bEnableInp2 && bf);
		m_User3.setEnabled(m_bEnableInp3 && bf);
		m_User4.setEnabled(m_bEnableInp4 && bf);
	}

	void ManageInpOut()
	{
		// All flags are reset first and then only set to true, so a state is on if any of its
		// source bits is set.
		m_UserInp1 = false;
		m_UserInp2 = false;
		m_UserInp3 = false;
		m_UserInp4 = false;
		m_UserOut1 = false;
		m_UserOut4 = false;
		// Inputs 1 to 4 come from state bits 32 to 35. On V6 devices sensor bits 16 to 19 can also
		// set them.
		if(s_Lift.m_pDev.m_Sost.tstBit(32)) m_UserInp1 = true;
		if(s_Lift.m_pDev.m_Sost.tstBit(33)) m_UserInp2 = true;
		if(s_Lift.m_pDev.m_Sost.tstBit(34)) m_UserInp3 = true;
		if(s_Lift.m_pDev.m_Sost.tstBit(35)) m_UserInp4 = true;
		
		if(s_Lift.m_pDev.IsV6())
		{
			if(s_Lift.m_pDev.m_SostSens.tstBit(16)) m_UserInp1 = true;
			if(s_Lift.m_pDev.m_SostSens.tstBit(17)) m_UserInp2 = true;
			if(s_Lift.m_pDev.m_SostSens.tstBit(18)) m_UserInp3 = true;
			if(s_Lift.m_pDev.m_SostSens.tstBit(19)) m_UserInp4 = true;

			// Output 1 is sensor bit 23. Output 4 is bit 20 on V7 and bit 19 otherwise, the same
			// bit as input 4. Example: a V7 device with sensor bits 17 and 20 set gives input 2 on
			// and output 4 on, so Out4 shows its off label.
			if(s_Lift.m_pDev.m_SostSens.tstBit(23)) m_UserOut1 = true;
			if(s_Lift.m_pDev.IsV7())
			{
				if(s_Lift.m_pDev.m_SostSens.tstBit(20)) m_UserOut4 = true;
			}else
			{
				if(s_Lift.m_pDev.m_SostSens.tstBit(19)) m_UserOut4 = true;
			}
		}

		// Only enabled checkboxes are ticked; disabled ones keep their previous check state.
		if (m_bEnableInp1) m_User1.setChecked(m_UserInp1);
		if (m_bEnableInp2) m_User2.setChecked(m_UserInp2);
		if (m_bEnableInp3) m_User3.setChecked(m_UserInp3);
		if (m_bEnableInp4) m_User4.setChecked(m_UserInp4);

		EnableUserInp(s_Lift.m_pDev.m_Sost.IsExtendet());

		COutB pO = s_Lift.FindUserOut(1);
		if (pO != null)
		{
			// The button shows the action a press would take: while the output is on it shows the
			// off label, and the reverse.
			m_Out1.setText(m_UserOut1 ? pO.m_ShortOff : pO.m_ShortOn);
		}
		else
		{
			m_Out1.setText(getString(m_UserOut1 ? R.string.OffOut1 : R.string.OnOut1));
		}

		pO = s_Lift.FindUserOut(2);
		if (pO != null)
		{
			m_Out4.setText(m_UserOut4 ? pO.m_ShortOff : pO.m_ShortOn);
		}
		else
		{
			m_Out4.setText(getString(m_UserOut4 ? R.string.OffOut4 : R.string.OnOut4));
		}
	}
	
	public void UpdateInpOut()
	{
		try
		{
			// post runs ManageInpOut on the UI thread, so this may be called from any thread.
			m_Out1.post(new Runnable()
			{
				@Override
				public void run()
				{
					ManageInpOut();
				}
			});
		}catch(Exception ex)
		{System.out.println("ManageInpOut - " + ex.getMessage());}
	}

	/**
	 * Shared guard for the list load and the car-status load. It is set before a loader thread
	 * starts and cleared only in the posted UI code, ListFromNewListStatus or StateCar.
	 */
	boolean m_IsRecurseUpdateList = false;
	public void Update()
	{
		// A call made while either load is pending is dropped, not queued. For example, Update
		// during a running car-status load starts nothing.
		if(m_IsRecurseUpdateList) return;
		m_IsRecurseUpdateList = true;
		try
		{
			m_LoadListStatusThread = new Thread(new LoadListStatus());
			m_LoadListStatusThread.start();
		}catch(Exception ex)
		{System.out.println("Update - " + ex.getMessage());}
	}

	private void ListFromNewListStatus()
	{
		int i, j;
		boolean flag;
		// First pass removes adapter rows whose number is not in m_NewListStatus. i advances only
		// when a row is kept, because removal shifts the next row into slot i.
		for(i = 0; i < m_Adapter.getCount();)
		{
			flag = false;
			for(j = 0; j < m_NewListStatus.size(); ++j)
			{
				if(m_NewListStatus.keyAt(j) == m_Adapter.getItem(i).m_Value)
				{
					flag = true;
					break;
				}
			}
			if(flag)
			{
				++i;
				continue;
			}
			m_Adapter.remove(m_Adapter.getItem(i));
		}

		// Second pass updates the text of rows that remain and appends missing numbers in the
		// map's ascending key order. Example: rows {5, 9} and map {5:"a", 7:"b"} become rows 5
		// ("a") then 7 ("b").
		for(i = 0; i < m_NewListStatus.size(); ++i)
		{
			flag = false;
			for(j = 0; j < m_Adapter.getCount(); ++j)
			{
				if(m_NewListStatus.keyAt(i) == m_Adapter.getItem(j).m_Value)
				{
					m_Adapter.getItem(j).m_String = m_NewListStatus.valueAt(i);
					flag = true;
					break;
				}
			}
			if(!flag)
			{
				m_Adapter.add(new ListStatusItem(m_NewListStatus.keyAt(i), m_NewListStatus.valueAt(i)));
			}
		}
		// Texts changed in place above reach the list view only through this.
		m_Adapter.notifyDataSetChanged();

		// The type text, floor and icon are refreshed together with the list, and the guard is
		// released last.
		m_TypLB.setText(m_StrTypLB[0]);
		UpdateLevel();
		UpdatePicture();
		m_IsRecurseUpdateList = false;
	}

	public void UpdateLvl()
	{
		try
		{
			// Posting puts UpdateLevel on the UI thread for callers on other threads.
			m_NumLevel.post(new Runnable()
			{
				@Override
				public void run()
				{
					UpdateLevel();
				}
			});
		}catch(Exception ex)
		{System.out.println("UpdateLevel - " + ex.getMessage());}
	}

	public void UpdateStateCar()
	{
		// Uses the same guard as Update, so a car refresh is skipped while a full list load is
		// pending, and the reverse.
		if(m_IsRecurseUpdateList) return;
		m_IsRecurseUpdateList = true;
		try
		{
			m_LoadCarStatusThread = new Thread(new LoadCarStatus());
			m_LoadCarStatusThread.start();
		}catch(Exception ex)
		{System.out.println("UpdateStateCar - " + ex.getMessage());}
	}

	class LoadCarStatus implements Runnable
	{
		@Override
		public void run()
		{
			// Cleared first, so that without a network link or after a failed call StateCar sees
			// an empty string and leaves the list unchanged.
			m_StrCarStatus[0] = "";
			if(s_Lift.m_pDev.m_Sost.testNet())
			{
				try
				{
					Tree.s_Send.StateCar(s_Lift.m_IdentDB, m_StrCarStatus);
				}catch(Exception ex)
				{System.out.println("Tree.s_Send.StateCar - " + ex.getMessage());}
			}
			try
			{
				m_ListStatus.post(new Runnable()
				{
					@Override
					public void run()
					{
						StateCar();
					}
				});
			}catch(Exception ex)
			{System.out.println("StateCar - " + ex.getMessage());}
		}
	}

	private void StateCar()
	{
		int i;
		// An empty car status does not remove an existing row 255; it only releases the guard.
		if(!m_StrCarStatus[0].isEmpty())
		{
			boolean flag = false;
			for(i = 0; i < m_Adapter.getCount(); ++i)
			{
				// Row 255 is the car-status row that LoadListStatus also uses.
				if(255 == m_Adapter.getItem(i).m_Value)
				{
					flag = true;
					break;
				}
			}
			if(flag == false)
			{
				m_Adapter.add(new ListStatusItem(255, m_StrCarStatus[0]));
			}else
			{
				// Text changed in place needs the explicit notify; the add branch notifies through
				// ArrayAdapter's default notify-on-change.
				m_Adapter.getItem(i).m_String = m_StrCarStatus[0];
				m_Adapter.notifyDataSetChanged();
			}
		}
		// Cleared even when nothing changed, so later updates are not blocked.
		m_IsRecurseUpdateList = false;
	}

	class LoadListStatus implements Runnable
	{		
		@Override
		public void run()
		{
			// The shared map is cleared on this worker thread and read later by the posted merge
			// on the UI thread.
			m_StrTypLB[0] = "";
			m_NewListStatus.clear();
			// When the lift state is unknown, the empty map is still posted, so the merge removes
			// every row and blanks the type text.
			if(s_Lift.IsKnovSost())
			{
				// Opening the scan must come before the NextSost loop, which reads one status per
				// call until it returns false. pNum receives the status number and pMes its text.
				CMesDisp pM = new CMesDisp();
				pM.Create_OpenScanState(s_Lift.m_IdentDB);
				Tree.s_Send.SendMes(pM);

				int pNum[] = new int[1];
				int pSost[] = new int[1];
				String pMes[] = new String[1];
				try
				{
					while (Tree.s_Send.NextSost(s_Lift.m_IdentDB, pSost, pMes, pNum))
					{
						// Numbers flagged by IsNoValBit and empty texts are skipped; a repeated
						// number overwrites the earlier text.
						if (CSostDev.IsNoValBit(pNum[0]) == false && pMes[0].isEmpty() == false)
						{
							m_NewListStatus.put(pNum[0], pMes[0]);
						}
					}
					if (s_Lift.m_pDev.m_Sost.testNet())
					{
						Tree.s_Send.StateCar(s_Lift.m_IdentDB, pMes);
						if (pMes[0].isEmpty() == false)
						{
							m_NewListStatus.put(255, pMes[0]);
						}
					}
					// Fills m_StrTypLB, which ListFromNewListStatus writes into the type view.
					Tree.s_Send.TypLU(s_Lift.m_IdentDB, m_StrTypLB);
				} catch (ErrorXML ex)
				{
					// An ErrorXML is logged, and whatever statuses were collected before it are
					// still posted.
					Tree.s_Disp.PutLog(ex.m_Message, true);
				}
			}
			try
			{
				m_ListStatus.post(new Runnable()
				{
					@Override
					public void run()
					{
						ListFromNewListStatus();
					}
				});
			}catch(Exception ex)
			{System.out.println("ListFromNewListStatus - " + ex.getMessage());}
		}
	}

	public void UpdateLevel()
	{
		// Example: floor 3 of 9 shows "3/9".
		m_NumLevel.setText(String.format("%d/%d", s_Lift.m_CurLvl, s_Lift.m_TopLvl));
	}

	public void UpdatePic()
	{
		try
		{
			m_StatusLB.post(new Runnable()
			{
				@Override
				public void run()
				{
					UpdatePicture();
				}
			});
		}catch(Exception ex)
		{System.out.println("UpdatePicture - " + ex.getMessage());}
	}

	public void UpdatePicture()
	{
		// The icon is chosen by layered overrides. The door state picks a base by weight, and a
		// closed door with no weight keeps niClose. Movement replaces the door icon; then no-BP,
		// then state bit 42 and finally bit 41 override in that order.
		int Icon = CLift.numIconDisp.niClose;
		switch(s_Lift.m_SostDor)
		{
			case CLift.sostDor.sdOpen:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niOpen;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niOpn15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niOpn90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niOpn110;
						break;
				}
				break;
			case CLift.sostDor.sdClosing:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niClosin;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niCln15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niCln90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niCln110;
						break;
				}
				break;
			case CLift.sostDor.sdOpened:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niOpened;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niOpd15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niOpd90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niOpd110;
						break;
				}
				break;
			case CLift.sostDor.sdClose:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niCls15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niCls90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niCls110;
						break;
				}
				break;
		}
		// Example: door open, moving up and weight sw90 gives niMUp90; if bit 41 is also set, the
		// final icon is niNoInf.
		switch(s_Lift.m_SostMove)
		{
			case CLift.sostMove.smMoved:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niMove;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niMov15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niMov90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niMov110;
						break;
				}
				break;
			case CLift.sostMove.smMovedUp:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niMoveUp;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niMUp15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niMUp90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niMUp110;
						break;
				}
				break;
			case CLift.sostMove.smMovedDw:
				switch(s_Lift.m_SostWeight)
				{
					case CLift.sostWeight.swNone:
						Icon = CLift.numIconDisp.niMoveDw;
						break;
					case CLift.sostWeight.sw15kg:
						Icon = CLift.numIconDisp.niMDw15;
						break;
					case CLift.sostWeight.sw90:
						Icon = CLift.numIconDisp.niMDw90;
						break;
					case CLift.sostWeight.sw110:
						Icon = CLift.numIconDisp.niMDw110;
						break;
				}
				break;
		}
		if(s_Lift.m_SostError == CLift.sostError.seNoBP)
		{
			Icon = CLift.numIconDisp.niNoBP;
		}
		if(s_Lift.m_pDev.m_Sost.tstBit(42))
		{
			Icon = CLift.numIconDisp.niNoLink;
		}
		if(s_Lift.m_pDev.m_Sost.tstBit(41))
		{
			Icon = CLift.numIconDisp.niNoInf;
		}
		// Icon is an index into Tree.s_Icon, so every numIconDisp value used here needs an entry
		// there.
		m_StatusLB.setImageResource(Tree.s_Icon[Icon]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item ids in this range are addresses of terminal devices for voice link
		if (item.getItemId() >= 188 && item.getItemId() <= 254)
		{
			// VoiceActivity reads m_AddrPointGGS: a device address here, 1 for the car, 0 for the
			// machine room and -1 to answer a call.
			the.App().m_AddrPointGGS = item.getItemId();
			startActivity(new Intent(this, VoiceActivity.class));
			return true;
		}
	    Intent intent = null;
		CMesDisp pM;
	    switch (item.getItemId())
	    {
	    	case IDM_LIFT_PARAM:
		        try
		        {
		        	intent = new Intent(this, LuParam.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

			case IDM_TOOL:
		        try
		        {
		        	intent = new Intent(this, ATool.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

	        case IDM_SVT:
		        try
		        {
		        	intent = new Intent(this, ASvt.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

	        case IDM_MOVE:
		        try
		        {
		        	intent = new Intent(this, StatMove.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

	        case IDM_SENSOR:
		        try
		        {
		        	intent = new Intent(this, SensorActivity.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

		    case IDM_BATTERY:
		        try
		        {
		            intent = new Intent(this, BatteryActivity.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

		     case IDM_LOUD:
		        try
		        {
		        	intent = new Intent(this, LoudActivity.class);
					startActivity(intent);
		        }catch(Exception ex){System.out.println(ex.getMessage());}
		        return true;

		    case IDM_REFRESH:
		        pM = new CMesDisp();
				pM.Create_RefreshLU(s_Lift.m_IdentDB);
				Tree.s_Send.SendMes(pM);
				return true;

	        case IDM_CLEAR:
	            pM = new CMesDisp();
				pM.Create_CleanErr(s_Lift.m_IdentDB);
				Tree.s_Send.SendMes(pM);
				Tree.PutLogMes(3, 0, s_Lift.m_IdentDB, CTabMessageB.nmClear);
		        return true;

		   case IDM_ON:
		        s_Lift.MngOutput(true, 0, null);
				Tree.PutLogMes(3, 0, s_Lift.m_IdentDB, CTabMessageB.nmOnLift);
		        return true;

		    case IDM_OFF:
				// A full switch-off needs m_FlagOnGGS set, and in this file only the car voice
				// item sets it. Escalators skip this check; other lifts get a message and a
				// gradual switch-off instead.
				if(the.App().m_FlagOnGGS == false && s_Lift.IsEscal() == false)
				{
					Toast.makeText(getApplicationContext(), R.string.BeforeOffSpeak,
							Toast.LENGTH_LONG).show();
					// Falls back to a gradual switch-off
					s_Lift.GradOff();
					Tree.PutLogMes(1, 0, s_Lift.m_IdentDB, CTabMessageB.nmGradOff);
					return true;
				}
		        s_Lift.MngOutput(false, 0, null);
				Tree.PutLogMes(1, 0, s_Lift.m_IdentDB, CTabMessageB.nmOffLift);
		        return true;

	        case IDM_LOG:
	            intent = new Intent(this, LogActivity.class);
				startActivity(intent);
	            return true;

	        case IDM_ERROR:
	            intent = new Intent(this, ErrActivity.class);
				startActivity(intent);
	            return true;

	        case IDM_SAVE_VOICE:
	            intent = new Intent(this, PlayVoiceActivity.class);
				startActivity(intent);
	            return true;
				
		    case IDM_GFAD_OFF:
	    		s_Lift.GradOff();
				Tree.PutLogMes(1, 0, s_Lift.m_IdentDB, CTabMessageB.nmGradOff);
		        return true;

	        case IDM_VOICE_CAR:
	        	// Setting this flag lets a later switch-off command switch the lift off fully.
	        	the.App().m_FlagOnGGS = true;
				the.App().m_AddrPointGGS = 1;
	            intent = new Intent(this, VoiceActivity.class);
				startActivity(intent);
	            return true;

			case IDM_VOICE_ANSWER:
				the.App().m_AddrPointGGS = -1;
				intent = new Intent(this, VoiceActivity.class);
				startActivity(intent);
				return true;
	            
	        case IDM_VOICE_MP:
	        	the.App().m_AddrPointGGS = 0;
	            intent = new Intent(this, VoiceActivity.class);
				startActivity(intent);
	            return true;
				
		   case IDM_SMART_TOOL:
				intent = new Intent(this, ASPultSmartTool.class);
				// The smart tool receives read and write rights from access numbers 10 and 11, the
				// bus identifiers of this lift, and the type text currently shown.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("rightToRead", s_Lift.EnableAccess(10));
				intent.putExtra("rightToWrite", s_Lift.EnableAccess(11));
				intent.putExtra("identDB", s_Lift.m_IdentDB);
				intent.putExtra("m_NumUM", s_Lift.m_NumUM);
				intent.putExtra("m_NumSLOT", s_Lift.m_NumSLOT);
				intent.putExtra("m_AdrBus", s_Lift.m_pDev.m_AdrBus);
				intent.putExtra("m_SubNet", s_Lift.m_SubNet);
				intent.putExtra("name", m_TypLB.getText().toString());
				intent.putExtra("isV7Protocol", false);

				startActivity(intent);
				return true;
	            
	        case IDM_NOTE:
	        	Toast.makeText(getApplicationContext(), s_Lift.m_Comment,
						Toast.LENGTH_LONG).show();
	        	return true;
	            
				default:
					return super.onOptionsItemSelected(item);
	    }
	}

	public void onClickOut1(View v)
	{
		// Output control works only on V6 devices; on others the click does nothing.
		if(s_Lift.m_pDev.IsV6())
		{
			COutB pO = s_Lift.FindUserOut(1);
			if (pO != null)
			{
				// The question names the opposite of the current state, using the configured long
				// texts or built-in strings when no output is configured.
				m_Mes = m_UserOut1 ? pO.m_LongOff : pO.m_LongOn;
				m_InsLog = pO.m_InsLog;
			}
			else
			{
				m_Mes = getString(m_UserOut1 ? R.string.OffOutput1 : R.string.OnOutput1);
			}

			new AlertDialog.Builder(this)
					.setTitle("ASPult")
					.setMessage(m_Mes + " ?")
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							byte[] pDat = {1, 0, 0, 0};
							// The requested state is the inverse of m_UserOut1 at the time of the
							// click. The log chooses nmOffOut when the output was on.
							s_Lift.MngOutput(!m_UserOut1, pDat.length, pDat);
							if (m_InsLog)
							{
								Tree.PutLogMes(3, 0, s_Lift.m_IdentDB,
										m_UserOut1 ? CTabMessageB.nmOffOut : CTabMessageB.nmOnOut, m_Mes);
							}
						}
					})
					.setNegativeButton(R.string.No, null)
					.show();
		}
	}
	
	public void onClickOut4(View v)
	{
		// Same flow as onClickOut1 for user output 2, with its own data bytes and m_UserOut4 as
		// the current state.
		if(s_Lift.m_pDev.IsV6())
		{
			COutB pO = s_Lift.FindUserOut(2);
			if (pO != null)
			{
				m_Mes = m_UserOut4 ? pO.m_LongOff : pO.m_LongOn;
				m_InsLog = pO.m_InsLog;
			}
			else
			{
				m_Mes = getString(m_UserOut4 ? R.string.OffOutput4 : R.string.OnOutput4);
			}

			new AlertDialog.Builder(this)
					.setTitle("ASPult")
					.setMessage(m_Mes + " ?")
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							byte[] pDat = {8, 0, 0, 0};
							s_Lift.MngOutput(!m_UserOut4, pDat.length, pDat);
							if (m_InsLog)
							{
								Tree.PutLogMes(3, 0, s_Lift.m_IdentDB,
										m_UserOut4 ? CTabMessageB.nmOffOut : CTabMessageB.nmOnOut, m_Mes);
							}
						}
					})
					.setNegativeButton(R.string.No, null)
					.show();
		}
	}

	@Override
	public void run()
	{
		// The refresh request is sent before the subscribe message, and Update then starts the
		// first status load from this worker thread.
		CMesDisp pM = new CMesDisp();
		pM.Create_RefreshLU(s_Lift.m_IdentDB);
		Tree.s_Send.SendMes(pM);
		pM.Create_SubscDial(s_Lift.m_IdentDB, 0);
		Tree.s_Send.SendMes(pM);
		Update();
	}
}
