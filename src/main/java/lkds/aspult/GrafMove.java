/*
 * Draws a bar chart of lift usage statistics for the time range, counter type and slot length held
 * by StatMove.s_StatMove, and keeps the samples behind it. CSampleArray.Load() fetches records
 * through Tree.s_Send and caches the loaded range, extending it at one end when a new range
 * overlaps it. Each stored CSample holds counter growth over the span that ends at its date.
 * onDraw splits the range into fixed slots and asks GetValue for each slot's share of the
 * overlapping samples. It then picks a rounded axis maximum and draws the grid, the bars and a
 * date label wherever the day changes.
 */
package lkds.aspult;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import lkds.alib.CMesDisp;
import lkds.alib.ErrorXML;

public class GrafMove extends	AppCompatButton
{

	/**
	 * Samples kept in time order; GetValue stops scanning at the first sample that starts after
	 * the slot, so this order must hold.
	 */
	CSampleArray m_Stat=new CSampleArray();
	
	private Rect			m_Rect = new Rect();
	private RectF			m_RectF = new RectF();
	private RectF			m_rd = new RectF();
	private Paint			m_PaintGround = new Paint();
	private Paint			m_PaintBound = new Paint();
	private Paint			m_PaintGraf = new Paint();
	private Paint			m_PaintText = new Paint();
	private Date			m_DatCur = new Date();
	/**
	 * One-element out parameter that GetValue sets false when a slot's value is spread from a
	 * single long sample; such bars are drawn light gray.
	 */
	boolean					m_Trust[]={true};
	Calendar				m_Cal=Calendar.getInstance();
	public GrafMove(Context context)
	{
		super(context);
		init();
	}	
	public GrafMove(Context context, AttributeSet set)
	{
		super(context, set);
		init();
	}
	public GrafMove(Context context, AttributeSet set, int defStyle)
	{
		super(context, set, defStyle);
		init();
	}	
	protected void init()
	{
		m_PaintGround.setColor(Color.WHITE);
		m_PaintGround.setStyle(Paint.Style.FILL);
		m_PaintBound.setColor(Color.BLACK);
		m_PaintBound.setStyle(Paint.Style.STROKE);
		m_PaintBound.setStrokeWidth(1f);
		m_PaintGraf.setColor(Color.BLACK);
		m_PaintGraf.setStyle(Paint.Style.FILL);
		m_PaintGraf.setStrokeWidth(1f);
		m_PaintText.setColor(Color.BLACK);
		m_PaintText.setTextAlign(Paint.Align.CENTER);
		m_PaintText.setTextSize(24);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.getClipBounds(m_Rect);
		// Sizes are laid out for a 480-pixel-wide view and scaled by this factor, so a 960-pixel
		// view doubles stroke widths and text.
		float KoefW = m_Rect.width()/480f;
		m_PaintBound.setStrokeWidth(2f*KoefW);
		m_PaintGraf.setStrokeWidth(2f*KoefW);
		m_PaintText.setTextSize(24f*KoefW);
		m_RectF.set(m_Rect);
		canvas.drawRect(m_RectF, m_PaintGround);		
		// Leaves a 40-unit left margin for the scale labels and a 20-unit bottom margin for the
		// date labels.
		m_RectF.left+=40f*KoefW;
		m_RectF.bottom-=20f*KoefW;
		if(StatMove.s_StatMove==null) return;
		if(StatMove.s_StatMove.m_bClosed)
			return;
		if(!StatMove.s_StatMove.m_bExist)
		{
			m_PaintText.setTextAlign(Paint.Align.CENTER);
			m_PaintText.setTextSize(24f*KoefW);
			canvas.drawText(getContext().getString(R.string.LoadInfo), m_RectF.centerX(), m_RectF.centerY(), m_PaintText);
			return;
		}		
		// Only samples whose end time lies inside the range count here.
		if(m_Stat.IsEmpty(StatMove.s_StatMove.m_Beg,StatMove.s_StatMove.m_End))
		{
			m_PaintText.setTextAlign(Paint.Align.CENTER);
			m_PaintText.setTextSize(24f*KoefW);
			canvas.drawText(getContext().getString(R.string.NoInfoLift), m_RectF.centerX(), m_RectF.centerY(), m_PaintText);
			return;
		}
		int iColor=0;
		switch(StatMove.s_StatMove.m_Typ)
		{
		case StatMove.IDM_TOTL_ON_GP:  //Число запусков по основной карте
			iColor=0xFF0080FF;
			break;
		case StatMove.IDM_TIM_JOB_GP:  //Время работы от основной карты
			iColor=Color.CYAN;
			break;
		case StatMove.IDM_TOTL_ON_DR:  //Число запусков по карте на двери
			iColor=0xFF8080C0;
			break;
		case StatMove.IDM_TIM_JOB_DR:  //Время движения от карты на двери
			iColor=0xFF8080FF;
			break;
		}
		// Slot length in seconds; each step of the loops below adds Interval*1000 milliseconds.
		int Interval=0;
		switch(StatMove.s_StatMove.m_Interval)
		{ 
		case StatMove.IDM_INTERVAL1:
			Interval=60*60;
			break;
		case StatMove.IDM_INTERVAL2:
			Interval=60*60*2;
			break;
		case StatMove.IDM_INTERVAL3:
			Interval=60*60*3;
			break;
		case StatMove.IDM_INTERVAL4:
			Interval=60*60*4;
			break;
		case StatMove.IDM_INTERVAL6:
			Interval=60*60*6;
			break;
		case StatMove.IDM_INTERVAL12:
			Interval=60*60*12;
			break;
		case StatMove.IDM_INTERVAL24:
			Interval=60*60*24;
			break;
		}
		
		//Выбираем максимальное значение
		m_DatCur.setTime(StatMove.s_StatMove.m_Beg.getTime());
		// First pass finds the largest slot value and the number of slots, which sets the bar
		// width.
		int iMax=0; 
		int iCnt=0;
		while(m_DatCur.getTime()<StatMove.s_StatMove.m_End.getTime())
		{
			int iVal=m_Stat.GetValue(StatMove.s_StatMove.m_Typ, m_DatCur, Interval, m_Trust);
			if(iVal>iMax)iMax=iVal;

			
			iCnt++;
			m_DatCur.setTime(m_DatCur.getTime()+Interval*1000);
		}
		
		//найдем ближайшее 0.0.0....
		int iPow=10, iMaxShkala=iMax,iKolCel=0;
		// Rounds the maximum up to whole units of a power of ten. With iMax 347, iPow grows 10,
		// 100, 1000, then drops back to 100, giving iKolCel 4 grid steps and iMaxShkala 400. With
		// iMax 0 the unit is 1 and no steps remain, so fShagY stays 0. If iMax exceeds ten million
		// the loop ends without settling, leaving iKolCel 0 and the maximum unrounded.
		for(int jj=0;jj<7;jj++)
		{
			if(iMax>iPow)
			{
				iPow*=10;
				continue;
			}
			iPow/=10;
			iKolCel=iMax/iPow;
			if(iMax%iPow>0) iKolCel++;
			iMaxShkala=iKolCel*iPow;
			break;
		}
		m_PaintText.setTextAlign(Paint.Align.RIGHT);
		m_PaintText.setTextSize(12f*KoefW);
		
		float fShag = m_RectF.width();
		if(iCnt>0) fShag/=(float)iCnt;
		float fShagY = 0;
		if(iMaxShkala>0) fShagY=m_RectF.height()/(float)iMaxShkala;

		float fPosY = 0;
		// Draws iKolCel+1 grid lines one iPow apart; the top line at the rounded maximum gets no
		// label, so a scale of 400 shows labels 0 to 300.
		for(int jj=0;jj<=iKolCel; jj++)
		{
			fPosY=m_RectF.bottom-jj*fShagY*iPow;
			if(jj<iKolCel) canvas.drawText(String.format("%d", jj*iPow), m_RectF.left-4f*KoefW, fPosY, m_PaintText);
			canvas.drawLine(m_RectF.left-4f*KoefW, fPosY, m_RectF.right, fPosY, m_PaintBound);
		}

		m_PaintText.setTextAlign(Paint.Align.CENTER);
		m_DatCur.setTime(StatMove.s_StatMove.m_Beg.getTime());
		// Day 0 never matches a calendar day, so the first slot always gets a date label.
		int iCurDay=0;
		iCnt=0;
		while(m_DatCur.getTime()<StatMove.s_StatMove.m_End.getTime())
		{
			int iVal=m_Stat.GetValue(StatMove.s_StatMove.m_Typ, m_DatCur, Interval, m_Trust);

			m_PaintGraf.setColor(m_Trust[0]?iColor:Color.LTGRAY);

			// Each slot owns an equal column fShag wide; the bar height is the value times the
			// per-unit height.
			m_rd.left=m_RectF.left+iCnt*fShag;
			m_rd.right=m_RectF.left+(iCnt+1)*fShag;
			m_rd.bottom=m_RectF.bottom;
			m_rd.top=m_rd.bottom-iVal*fShagY;

			canvas.drawRect(m_rd, m_PaintGraf);
			canvas.drawRect(m_rd, m_PaintBound);
			m_Cal.setTime(m_DatCur);
			
			// A tick and a day.month label mark each slot whose day of month differs from the
			// previous slot's; Calendar months start at 0, hence the +1.
			if(m_Cal.get(Calendar.DAY_OF_MONTH) != iCurDay)
			{
				iCurDay=m_Cal.get(Calendar.DAY_OF_MONTH);
				canvas.drawLine(m_rd.left, m_rd.bottom, m_rd.left, m_rd.bottom+6f*KoefW, m_PaintBound);
				canvas.drawText(String.format("%02d.%02d", m_Cal.get(Calendar.DAY_OF_MONTH),m_Cal.get(Calendar.MONTH)+1), m_rd.left, m_rd.bottom+18f*KoefW, m_PaintText);
			}
			iCnt++;
		
			
			m_DatCur.setTime(m_DatCur.getTime()+Interval*1000);
		}
	}
	/**
	 * Sample list plus the time range already fetched; m_DatBegLoaded at 0 means nothing has been
	 * loaded yet.
	 */
	class CSampleArray extends Vector<CSample>
	{
		private static final long	serialVersionUID	= 1L;
		Date m_DatBegLoaded=new Date(0);
		Date m_DatEndLoaded=new Date(0);
		
		public void Load()
		{
			Date d1=new Date(StatMove.s_StatMove.m_Beg.getTime());
			Date d2=new Date(StatMove.s_StatMove.m_End.getTime());
			if(m_DatBegLoaded.getTime()==0)
			{
				clear();
				Load(d1,d2);
				// The stored range is widened by one second each way, so asking again for the same
				// range takes the cached branch below.
				m_DatBegLoaded.setTime(d1.getTime()-1000);
				m_DatEndLoaded.setTime(d2.getTime()+1000);
				return;
			}
			// A range inside the loaded one needs no fetch. A range that overlaps it and sticks
			// out at one end only is filled in at that end. One that sticks out at both ends or
			// misses it entirely falls through to a full reload.
			if(d1.getTime()>=m_DatBegLoaded.getTime() && d2.getTime()<=m_DatEndLoaded.getTime())
			{
				return;
			}
			else
				if(d2.getTime()>=m_DatBegLoaded.getTime() && d1.getTime()<=m_DatEndLoaded.getTime() && 
					(d1.getTime()>=m_DatBegLoaded.getTime() || d2.getTime()<=m_DatEndLoaded.getTime()))
				{
					//Загрузим кусок за предшествующий период
					if(d1.getTime()<m_DatBegLoaded.getTime())
					{
						// Earlier records go into a separate list and are inserted at the front,
						// keeping the whole list in time order.
						CSampleArray prev=new CSampleArray();						
						prev.Load(d1, m_DatBegLoaded);
						addAll(0, prev);
						m_DatBegLoaded.setTime(d1.getTime()-1000);
						return;
					}
					else
					{
						// Later records are appended, fetched from the old loaded end onward.
						Load(m_DatEndLoaded, d2);
						m_DatEndLoaded.setTime(d2.getTime()+1000);
						return;
					}
				}
			clear();
			Load(d1,d2);
			m_DatBegLoaded.setTime(d1.getTime()-1000);
			m_DatEndLoaded.setTime(d2.getTime()+1000);
		}
		
		/**
		 * Fetches the records between datBeg and datEnd for the current lift and appends one
		 * sample per pair of successive records. The records carry running counters, so each
		 * sample holds the growth since the previous record over the seconds between them. The
		 * first record only sets the baseline.
		 */
		public void Load(Date datBeg, Date datEnd)
		{	
			int id[]={0};
			try
			{			
				Tree.s_Send.OpenStatistic(id,LUActivity.s_Lift.m_IdentDB,datBeg,datEnd);
				// Returns early when the screen has closed meanwhile; the finally block still
				// sends the close message.
				if(StatMove.s_StatMove.m_bClosed) return;				
				if(id[0] > 0)
				{
					Date datPrev = new Date(0);
					Tree.s_Send.GetStaticticSelect(LUActivity.s_Lift.m_IdentDB,id[0]);
					if(StatMove.s_StatMove.m_bClosed) return;					
					int n1=0,n2=0,n3=0,n4=0,iVal1=0,iVal2=0,iVal3=0,iVal4=0;
					boolean bPrev=false;
					for(int ii=0;ii<Tree.s_Send.m_MesSelect.size();ii++)
					{
						Date d[]={new Date(0)};						
						int i1[]={0},i2[]={0},iNumOnMain[]={0},iTimOnMain[]={0}, iNumOnDoor[]={0};
						int iNum[]={0}, iTimOnDoor[]={0};
						Tree.s_Send.m_MesSelect.valueAt(ii).Parse_Statist(iNum, i1, i2, d, iNumOnMain, iTimOnMain, iNumOnDoor, iTimOnDoor);
						if(bPrev)
						{
							// Records less than a second after the previous one are skipped
							// without becoming the new baseline.
							int iSec=(int)((d[0].getTime()-datPrev.getTime())/1000);
							if(iSec>=1)
							{								
								// A counter that went down, such as after a reset, gives 0 rather
								// than a negative growth.
								iVal1=iNumOnMain[0]-n1;if(iVal1<0)iVal1=0;
								iVal2=iTimOnMain[0]-n2;if(iVal2<0)iVal2=0;
								iVal3=iNumOnDoor[0]-n3;if(iVal3<0)iVal3=0;
								iVal4=iTimOnDoor[0]-n4;if(iVal4<0)iVal4=0;
								add(new CSample(d[0], iSec, iVal1, iVal2, iVal3, iVal4));
							}
							else continue;
						}
						datPrev.setTime(d[0].getTime());
						bPrev=true;
						n1=iNumOnMain[0];n2=iTimOnMain[0];n3=iNumOnDoor[0];n4=iTimOnDoor[0];
						
					}
				}
			}
			catch(ErrorXML stError)
			{
				try
				{
					// The message is shown through post so that it runs on the view's UI thread.
					GrafMove.this.post(new Runnable()
					{								
						@Override
						public void run()
						{							
							try
							{
								StatMove.s_StatMove.Message(getContext().getString(R.string.NoReadStat));
							}
							catch(Exception ex)
							{
								System.out.println("GrafMove.Load "+ex.getMessage());
							}
						}
					});
				}
				catch(Exception ex)
				{
					System.out.println("stError - "+ex.getMessage());
				}
			}
			finally
			{
				// Runs on every exit from the fetch, including the early returns and errors, so
				// the statistics query is closed each time.
				CMesDisp MesDisp = new CMesDisp();
				MesDisp.Create_CloseStatist();
				Tree.s_Send.SendMes(MesDisp);
			}
		}

		/**
		 * Returns the share of the samples that falls into the slot from datCur to
		 * datCur+Interval. Each overlapping sample adds its counter times the overlapping seconds
		 * over its own length. For example, a 3600-second sample with 120 starts that overlaps the
		 * slot by 1800 seconds adds 120*1800/3600.5, about 59.99.
		 */
		public int GetValue(int iTyp, Date datCur, int Interval, boolean bTrust[])
		{
			Date d1=new Date(datCur.getTime());
			Date d2=new Date(d1.getTime()+Interval*1000);
			bTrust[0]=true;
			int iVal=0;
			int iCntInt=0;
			int iIntervals=0;
			for(int ii=0;ii<size();ii++)
			{
				CSample s=get(ii);
				Date dS=new Date(s.m_Date.getTime());
				Date dSb=new Date(s.m_Date.getTime()-s.m_Interval*1000);
				// The first sample starting after the slot ends the scan, and ones ending before
				// it are skipped; a sample ending exactly at the slot start still counts in
				// iCntInt, with zero seconds.
				if(d2.getTime()<dSb.getTime()) break;
				else
					if(d1.getTime()>dS.getTime()) continue;
				//Определим интервал в секундах, который нужно включить
				iCntInt++;
				iIntervals+=s.m_Interval;
				int iSec=0;
				// The overlap is the earlier of the two ends minus the later of the two starts,
				// worked out case by case.
				if(d1.getTime()<=dSb.getTime())if(d2.getTime()<=dS.getTime()) iSec=(int)((d2.getTime()-dSb.getTime())/1000);
					else iSec=(int)((dS.getTime()-dSb.getTime())/1000);
				else
					if(d2.getTime()<=dS.getTime()) iSec=(int)((d2.getTime()-d1.getTime())/1000);
					else iSec=(int)((dS.getTime()-d1.getTime())/1000);
				int iParVal=0;
				switch(iTyp)
				{
					case StatMove.IDM_TOTL_ON_GP:
						iParVal=s.m_NumOnMain;
						break; 
					case StatMove.IDM_TIM_JOB_GP:
						iParVal=s.m_TimOnMain;
						break;
					case StatMove.IDM_TOTL_ON_DR:
						iParVal=s.m_NumOnDoor;
						break;
					case StatMove.IDM_TIM_JOB_DR:
						iParVal=s.m_TimOnDoor;
						break;
				}
				// The +0.5 makes the division floating point; the compound assignment truncates
				// the running sum to int after each addition.
				iVal+=iParVal*iSec/(s.m_Interval+0.5);
			}
			// A slot fed by one sample at least three slots long is an estimate and is marked
			// untrusted; by integer division, 10800 seconds against a 3600-second slot gives 3.
			if(iIntervals/Interval>2 && iCntInt==1)
			{
				bTrust[0]=false;
			}
			return iVal;
		}
		
		/**
		 * Checks sample end times only, with both bounds inclusive.
		 */
		public boolean IsEmpty(Date datCur, Date datEnd)
		{
			for(int ii=0;ii<size();ii++)
			{
				CSample s=get(ii);
				if(s.m_Date.getTime()>=datCur.getTime() && s.m_Date.getTime()<=datEnd.getTime())
					return false;
			}
			return true;
		}
	}
	/**
	 * One span of counter growth, ending at m_Date and lasting m_Interval seconds.
	 */
	class CSample
	{
		public Date m_Date=new Date(0);
		public int m_Interval=0;
		public int m_NumOnMain=0;			//Число запусков по основной карте
		public int m_TimOnMain=0;			//Время работы от основной карты
		public int m_NumOnDoor=0;			//Число запусков по карте на двери
		public int m_TimOnDoor=0;			//Время движения от карты на двери	
		public CSample(Date date, int m_Interval, int m_NumOnMain, int m_TimOnMain, int m_NumOnDoor, int m_TimOnDoor)
		{
			super();
			// Copies the time into its own Date, so later changes to the caller's Date do not move
			// the sample.
			this.m_Date.setTime(date.getTime());
			this.m_Interval = m_Interval;
			this.m_NumOnMain = m_NumOnMain;
			this.m_TimOnMain = m_TimOnMain;
			this.m_NumOnDoor = m_NumOnDoor;
			this.m_TimOnDoor = m_TimOnDoor;
		}
	}
}
