/*
 * Displays a filtered event log for the lift held in LUActivity.s_Lift. The filter buttons feed
 * m_Beg, m_End, m_CodTypMes, m_MaskFlags and m_Flags, and Param writes those values back onto the
 * buttons. onRefreshLog disables the controls, shows an empty list and runs this activity's run()
 * on m_LoadThread, which opens and reads a selection through Tree.s_Send. EndRefresh is then
 * posted to the UI thread, where it swaps in LogArrayAdapter, which reads its rows from
 * Tree.s_Send.m_MesSelect. The static s_LogActivity gives the date-picker fragments access to the
 * instance, and m_bClosed tells the worker to stop.
 */
package lkds.aspult;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import lkds.alib.CSostDev;
import lkds.alib.CTabMessageB;
import lkds.alib.ErrorXML;
import lkds.alib.RootA;

public class LogActivity extends AppCompatActivity implements Runnable
{
	public static LogActivity s_LogActivity;
	/**
	 * The default range starts seven days back (7*24*60*60*1000 = 604,800,000 ms, which fits in an
	 * int). onCreate then widens both ends to whole days.
	 */
	public Date m_Beg=new Date(System.currentTimeMillis()-1000*60*60*24*7);
	public Date m_End=new Date();
	int m_CodSource=0;
	String m_StrSource;
	/**
	 * -1 means every message type. Otherwise the field holds the chosen context-menu item id,
	 * which is passed to OpenLog.
	 */
	int m_CodTypMes=-1;
	String m_StrTypMes;
	/**
	 * Source filter pair passed to OpenLog: m_MaskFlags selects the bits to test and m_Flags gives
	 * their required values. The all-sources choice sets both to 0, and the other two choices use
	 * mask 1 with value 0 or 1.
	 */
	int m_Flags=0;
	int m_MaskFlags=0;
	/**
	 * Set by Close. The worker checks it after each Tree.s_Send call and returns early without
	 * posting EndRefresh.
	 */
	boolean m_bClosed=false;

	Button m_BegLog;
	Button m_EndLog;
	Button m_SourseLog;
	Button m_TypMesLog;
	Button m_RefreshLog;
	ListView m_ListLog;
	public ProgressBar m_ProgressLog;
	public int m_NewProgr=0;//Новое значение на индикаторе прогресса
	public int m_MaxProgr=0;//Максимальное значение на регуляторе прогресса
	public int m_StepProgr=0;//Текущее значение на индикаторе прогресса

	LogArrayAdapter m_AdapterLogList;
	ArrayAdapter<String> m_EmptyAdaper;

	Thread m_LoadThread;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_LogActivity=this;
		setContentView(R.layout.activity_log);
		m_MaxProgr=0;
		m_NewProgr=0;
		m_StepProgr=0;
		m_bClosed=false;
		// Any exception while reading the title, for example a null LUActivity.s_Lift, closes the
		// screen with a toast before any view is bound.
		try
		{
			setTitle(LUActivity.s_Lift.RName());
		}
		catch (Exception ex)
		{
			Toast.makeText(this.getApplicationContext(),getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		m_BegLog= (Button) findViewById(R.id.BegLog);
		m_EndLog= (Button) findViewById(R.id.EndLog);
		m_SourseLog= (Button) findViewById(R.id.SourceLog);
		m_TypMesLog= (Button) findViewById(R.id.TypMesLog);
		m_RefreshLog= (Button) findViewById(R.id.RefreshLog);
		m_ListLog= (ListView) findViewById(R.id.LogList);
		m_ProgressLog= (ProgressBar) findViewById(R.id.ProgressLog);
		m_AdapterLogList=new LogArrayAdapter(this);
		m_EmptyAdaper=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1);
		// Both filter buttons open context menus; their selections go through
		// onContextItemSelected.
		registerForContextMenu(m_SourseLog);
		registerForContextMenu(m_TypMesLog);
		Calendar clog=Calendar.getInstance();
		clog.setTime(m_Beg);
		// Begin snaps to 00:00:00 and end to 23:59:59 of their days, so the range covers whole
		// days.
		clog.set(clog.get(Calendar.YEAR),clog.get(Calendar.MONTH),clog.get(Calendar.DAY_OF_MONTH),0,0,0);
		m_Beg=clog.getTime();
		clog.setTime(m_End);
		clog.set(clog.get(Calendar.YEAR),clog.get(Calendar.MONTH),clog.get(Calendar.DAY_OF_MONTH),23,59,59);
		m_End=clog.getTime();

		m_StrSource=getString(R.string.Alles);
		m_StrTypMes=getString(R.string.Alles);
		Param();
	}

	/**
	 * Source ids sit at 1001 to 1003 so they stay apart from message-type ids.
	 * onOptionsItemSelected accepts type ids only as -1 or 1 to 1000.
	 */
	public static final int IDM_SOURCE_ALL=1001;
	public static final int IDM_SOURCE_DEV=1002;
	public static final int IDM_SOURCE_OPER=1003;
	@Override
	public void onCreateContextMenu(ContextMenu aMenu,View aView,ContextMenu.ContextMenuInfo mi)
	{
		super.onCreateContextMenu(aMenu,aView,mi);
		switch(aView.getId())
		{
			case R.id.SourceLog:
				aMenu.add(0,IDM_SOURCE_ALL,0,R.string.Alles);
				aMenu.add(0,IDM_SOURCE_DEV,0,R.string.FromEquimp);
				aMenu.add(0,IDM_SOURCE_OPER,0,R.string.FromOper);		
				break;
			case R.id.TypMesLog:
				// -1 stands for all types. The state entries use RootA.ConvNum ids and the
				// CTabMessageB entries use ids 1 to 43; an id is taken as a type only if it falls
				// in the accepted range.
				aMenu.add(0,-1,0,R.string.Alles);
				aMenu.add(0,RootA.ConvNum(0),0,CSostDev.naimSost(0));
				aMenu.add(0,RootA.ConvNum(1),0,CSostDev.naimSost(1));
				aMenu.add(0,RootA.ConvNum(2),0,CSostDev.naimSost(2));
				aMenu.add(0,RootA.ConvNum(3),0,CSostDev.naimSost(3));
				aMenu.add(0,RootA.ConvNum(4),0,CSostDev.naimSost(4));
				aMenu.add(0,RootA.ConvNum(5),0,CSostDev.naimSost(5));
				aMenu.add(0,RootA.ConvNum(6),0,CSostDev.naimSost(6));
				aMenu.add(0,RootA.ConvNum(7),0,CSostDev.naimSost(7));
				aMenu.add(0,RootA.ConvNum(8),0,CSostDev.naimSost(8));
				aMenu.add(0,RootA.ConvNum(9),0,CSostDev.naimSost(9));
				aMenu.add(0,RootA.ConvNum(10),0,CSostDev.naimSost(10));
				aMenu.add(0,RootA.ConvNum(11),0,CSostDev.naimSost(11));
				aMenu.add(0,RootA.ConvNum(12),0,CSostDev.naimSost(12));
				aMenu.add(0,RootA.ConvNum(13),0,CSostDev.naimSost(13));
				aMenu.add(0,RootA.ConvNum(14),0,CSostDev.naimSost(14));
				aMenu.add(0,RootA.ConvNum(15),0,CSostDev.naimSost(15));
				aMenu.add(0,RootA.ConvNum(16),0,CSostDev.naimSost(16));
				aMenu.add(0,RootA.ConvNum(17),0,CSostDev.naimSost(17));
				aMenu.add(0,RootA.ConvNum(18),0,CSostDev.naimSost(18));
				aMenu.add(0,RootA.ConvNum(19),0,CSostDev.naimSost(19));
				aMenu.add(0,RootA.ConvNum(20),0,CSostDev.naimSost(20));
				aMenu.add(0,RootA.ConvNum(21),0,CSostDev.naimSost(21));
				aMenu.add(0,RootA.ConvNum(22),0,CSostDev.naimSost(22));
				aMenu.add(0,RootA.ConvNum(23),0,CSostDev.naimSost(23));
				aMenu.add(0,RootA.ConvNum(24),0,CSostDev.naimSost(24));
				aMenu.add(0,RootA.ConvNum(26),0,CSostDev.naimSost(26));
				aMenu.add(0,RootA.ConvNum(32),0,CSostDev.naimSost(32));
				aMenu.add(0,RootA.ConvNum(33),0,CSostDev.naimSost(33));
				aMenu.add(0,RootA.ConvNum(34),0,CSostDev.naimSost(34));
				aMenu.add(0,RootA.ConvNum(35),0,CSostDev.naimSost(35));
				aMenu.add(0,RootA.ConvNum(36),0,CSostDev.naimSost(36));
				aMenu.add(0,RootA.ConvNum(37),0,CSostDev.naimSost(37));
				aMenu.add(0,RootA.ConvNum(38),0,CSostDev.naimSost(38));
				aMenu.add(0,RootA.ConvNum(39),0,CSostDev.naimSost(39));
				aMenu.add(0,RootA.ConvNum(40),0,CSostDev.naimSost(40));
				aMenu.add(0,RootA.ConvNum(41),0,CSostDev.naimSost(41));
				aMenu.add(0,RootA.ConvNum(42),0,CSostDev.naimSost(42));
				for(int i=1;i<44;i++)
					aMenu.add(0,i,0,CTabMessageB.Message(i));
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem)
	{
		// Ids are dispatched by range: 1001 to 1003 set the source filter, -1 or 1 to 1000 set the
		// message type, and anything else goes to the superclass. Each accepted choice calls Param
		// so the buttons show it.
		if(aItem.getItemId()>=IDM_SOURCE_ALL&&aItem.getItemId()<=IDM_SOURCE_OPER)
		{
			m_CodSource=aItem.getItemId();
			m_StrSource=aItem.getTitle().toString();
			switch(aItem.getItemId())
			{
				case IDM_SOURCE_ALL:
					m_MaskFlags=0;
					m_Flags=0;
					break;
				case IDM_SOURCE_DEV:
					m_MaskFlags=1;
					m_Flags=0;
					break;
				case IDM_SOURCE_OPER:
					m_MaskFlags=1;
					m_Flags=1;
					break;
			}
			Param();
			return(true);
		}
		if(aItem.getItemId()==-1||(aItem.getItemId()>0&&aItem.getItemId()<IDM_SOURCE_ALL))
		{
			m_CodTypMes=aItem.getItemId();
			m_StrTypMes=aItem.getTitle().toString();
			Param();
			return(true);
		}
		return(super.onOptionsItemSelected(aItem));
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem)
	{//Обработчики меню дублируются
		return(onOptionsItemSelected(aItem));
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish directly. Stop runs Close on a new thread, so joining the load
		// thread does not block the UI thread.
		Stop();
	}

	public void Message(String aMess)
	{
		// The text is kept in a field and read only when the posted Runnable runs, so two quick
		// calls can both show the later text. Posting through m_ListLog lets the worker thread
		// call this method.
		m_Message=aMess;
		try
		{
			m_ListLog.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(LogActivity.this.getApplicationContext(),m_Message,Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Exception ed)
		{
			System.out.println("Message");
		}
	}
	String m_Message;
	public void Progress()
	{
		// The maximum is reapplied only when m_NewProgr differs from the last applied value;
		// m_StepProgr is applied on every call.
		if(m_NewProgr!=m_MaxProgr)
		{
			m_MaxProgr=m_NewProgr;
			m_ProgressLog.setMax(m_MaxProgr);
		}
		m_ProgressLog.setProgress(m_StepProgr);
	}

	void Param()
	{// Показать параметры выборки на кнопках
		Calendar clog=Calendar.getInstance();
		clog.setTime(m_Beg);
		// Each date shows as day.month.year with two digits each: month index 2 prints as 03, and
		// the year has 2000 subtracted. Param also re-enables Refresh, which onRefreshLog
		// disabled.
		m_BegLog.setText(String.format("%02d.%02d.%02d",clog.get(Calendar.DAY_OF_MONTH),clog.get(Calendar.MONTH)+1,clog.get(Calendar.YEAR)-2000));
		clog.setTime(m_End);
		m_EndLog.setText(String.format("%02d.%02d.%02d",clog.get(Calendar.DAY_OF_MONTH),clog.get(Calendar.MONTH)+1,clog.get(Calendar.YEAR)-2000));
		m_SourseLog.setText(m_StrSource);
		m_TypMesLog.setText(m_StrTypMes);
		m_RefreshLog.setEnabled(true);
	}

	public void Stop()
	{// Закрытие выполняется в отдельном потоке
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Close();
			}
		}).start();
	}

	public void Close()
	{
		// The flag is set first so the worker returns without posting EndRefresh or a message.
		// CancelSelect and interrupt wake the worker, and join waits for it to end before finish.
		// If no refresh was ever started, m_LoadThread is null and both thread steps are skipped.
		m_bClosed=true;
		Tree.s_Send.CancelSelect();
		if(m_LoadThread!=null) try
		{
			m_LoadThread.interrupt();
		}
		catch (SecurityException es)
		{}
		if(m_LoadThread!=null) try
		{
			m_LoadThread.join();
		}
		catch (InterruptedException e)
		{}
		finish();
	}

	public void onSetBegLog(View aView)
	{//Начальная дата
		new DatePickerBeg().show(getFragmentManager(),"datePicker");
	}

	public void onSetEndLog(View aView)
	{//Конечная дата
		new DatePickerEnd().show(getFragmentManager(),"datePicker");
	}

	public void onSetSourseLog(View aView)
	{// - Выбор источника
		openContextMenu(aView);
	}

	public void onSetMesLog(View aView)
	{//Выбор типа события
		openContextMenu(aView);
	}

	public void onRefreshLog(View aView)
	{// - Обновить список
		// The filter controls stay disabled while loading, so the worker sees fixed filter fields.
		// EndRefresh re-enables them all except Refresh, which waits for the next Param call.
		m_BegLog.setEnabled(false);
		m_EndLog.setEnabled(false);
		m_SourseLog.setEnabled(false);
		m_TypMesLog.setEnabled(false);
		m_RefreshLog.setEnabled(false);
		m_NewProgr=0;
		m_StepProgr=0;
		Progress();
		// The empty adapter detaches LogArrayAdapter so the list does not read m_MesSelect while
		// the load runs.
		m_ListLog.setAdapter(m_EmptyAdaper);
		// Each refresh creates a new thread that runs this activity's run(). Close interrupts and
		// joins only the thread stored most recently.
		m_LoadThread=new Thread(this);
		m_LoadThread.start();
	}

	public void EndRefresh()
	{// Завершение обноваления списка событий
		m_ListLog.setAdapter(m_AdapterLogList);
		m_NewProgr=0;
		m_StepProgr=0;
		Progress();
		m_BegLog.setEnabled(true);
		m_EndLog.setEnabled(true);
		m_SourseLog.setEnabled(true);
		m_TypMesLog.setEnabled(true);
	}

	//	LoadThread.
	@Override
	public void run()
	{
		// One-element array that OpenLog fills with the selection handle; GetLogSelect then
		// receives Handle[0].
		int Handle[]= new int[1];
		try
		{
			// Passes the date range, the lift's m_IdentDB, m_CodTypMes and the source mask and
			// value. The remaining arguments are fixed at 0 or an empty string.
			Tree.s_Send.OpenLog(Handle,m_Beg,m_End,LUActivity.s_Lift.m_IdentDB,m_CodTypMes,0,0,m_MaskFlags,m_Flags,"","");
			if(m_bClosed) return;
			Tree.s_Send.GetLogSelect(LUActivity.s_Lift.m_IdentDB,Handle[0]);
			if(m_bClosed) return;
		}
		catch (ErrorXML e)
		{
			// An ErrorXML from either call is shown as a toast unless closing. EndRefresh is still
			// posted, so the controls come back.
			if(!m_bClosed) Message(e.m_Message);
		}
		try
		{
			// EndRefresh touches views, so it is posted to the UI thread rather than called from
			// this worker.
			m_ListLog.post(new Runnable()//Завершение чтения списка событий
			{
				@Override
				public void run()
				{
					LogActivity.this.EndRefresh();
				}
			});
		}
		catch (Exception ed)
		{
			System.out.println("Message");
		}
	}

	/**
	 * Static fragment that reaches the activity through s_LogActivity. It opens on the current
	 * begin date and cannot go past m_End, so begin never moves after end.
	 */
	public static class DatePickerBeg extends DialogFragment implements DatePickerDialog.OnDateSetListener//Дата начала
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Calendar c=Calendar.getInstance();
			c.setTime(s_LogActivity.m_Beg);
			int year=c.get(Calendar.YEAR);
			int month=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd=new DatePickerDialog(getActivity(),this,year,month,day);
			dpd.getDatePicker().setMaxDate(s_LogActivity.m_End.getTime());
			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view,int year,int month,int day)
		{
			Calendar c=Calendar.getInstance();
			// A picked begin date takes 00:00:00, and Param is posted to update the button text.
			c.set(year,month,day,0,0,0);
			s_LogActivity.m_Beg=c.getTime();
			s_LogActivity.m_BegLog.post(new Runnable()
			{
				@Override
				public void run()
				{
					s_LogActivity.Param();
				}
			});
		}
	}

	public static class DatePickerEnd extends DialogFragment implements DatePickerDialog.OnDateSetListener//Дата конца
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Calendar c=Calendar.getInstance();
			c.setTime(s_LogActivity.m_End);
			int year=c.get(Calendar.YEAR);
			int month=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd=new DatePickerDialog(getActivity(),this,year,month,day);
			// The end date cannot come before m_Beg or after the current time.
			dpd.getDatePicker().setMinDate(s_LogActivity.m_Beg.getTime());
			dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view,int year,int month,int day)
		{
			Calendar c=Calendar.getInstance();
			// A picked end date takes 23:59:59 so the whole chosen day is included.
			c.set(year,month,day,23,59,59);
			s_LogActivity.m_End=c.getTime();
			s_LogActivity.m_EndLog.post(new Runnable()
			{
				@Override
				public void run()
				{
					s_LogActivity.Param();
				}
			});
		}
	}

	public class LogArrayAdapter extends ArrayAdapter
	{
		private final Context context;

		public LogArrayAdapter(Context aContext)
		{
			super(aContext,R.layout.activity_log_item);
			context=aContext;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView=(convertView==null)?inflater.inflate(R.layout.activity_log_item,parent,false):convertView;
			TextView text=(TextView)rowView.findViewById(R.id.LogListText);
			ImageView img=(ImageView)rowView.findViewById(R.id.LogListIcon);
			// Parse_Event fills these one-element arrays as out-parameters; only date, flags, lift
			// and str are used for the row.
			int[] kod=new int[1];
			long[] identc=new long[1];
			int[] subnet=new int[1];
			Date[] date={new Date(0)};
			int[] flags=new int[1];
			int[] dirg=new int[1];
			int[] lift=new int[1];
			int[] calldown=new int[1];
			int[] callup=new int[1];
			int[] call=new int[1];
			CSostDev sost=new CSostDev();
			String[] str={""};
			Calendar clog=Calendar.getInstance();
			// A position at or past m_MesSelect.size() shows !!!, and a failed parse shows ???.
			if(position<Tree.s_Send.m_MesSelect.size())
			{
				try
				{
					if(Tree.s_Send.m_MesSelect.valueAt(position).Parse_Event(kod,identc,subnet,date,flags,dirg,lift,calldown,callup,call,sost,str))
					{
						clog.setTime(date[0]);
						text.setText(String.format("%02d.%02d.%02d %02d:%02d:%02d ",clog.get(Calendar.DAY_OF_MONTH),clog.get(Calendar.MONTH)+1,clog.get(Calendar.YEAR)-2000,
						  clog.get(Calendar.HOUR_OF_DAY),clog.get(Calendar.MINUTE),clog.get(Calendar.SECOND))+str[0]);
						// Icon column m is 0 when flag bit 1 is clear, else 2 if bit 2 is set and
						// 1 if not: flags 6 gives 2, flags 2 gives 1. With bit 0 clear the icon is
						// m_Icon[lift][m]; with bit 0 set it is m_Icon[0][0].
						int m=0;
						if((flags[0]&2)!=0) m=((flags[0]&4)!=0)?2:1;
						img.setImageResource((flags[0]&1)==0?the.App().m_Icon[lift[0]][m]:the.App().m_Icon[0][0]);
					}
					else
					{
						text.setText("???");
					}
				}
				catch (Exception e)
				{
					// Any exception here, such as a lift index outside m_Icon, leaves the row
					// showing ???.
					System.out.println("LogActivity@LogArrayAdapter.getView - "+e.getMessage());
					text.setText("???");
				}
			}
			else
			{
				text.setText("!!!");
			}
			return rowView;
		}

		@Override
		public int getCount()
		{
			// The count comes straight from Tree.s_Send.m_MesSelect, not from the ArrayAdapter's
			// own storage, which is never filled.
			return(Tree.s_Send.m_MesSelect.size());
		}
	}
}
