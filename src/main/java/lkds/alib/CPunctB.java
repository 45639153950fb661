/*
 * Holds one dispatch point and its display and logging settings. It has a tree of streets, each
 * holding homes that hold lifts, and a separate tree of lift groups rooted at m_Group. XMLLoadG
 * reads the settings from a DISP element, using a default for each missing or bad value, then
 * builds the streets and groups below it. XMLCreate writes the element and its children back. The
 * lookups walk the street, home and lift levels in turn, except FindLift by database index, which
 * reads m_SortID and so sees only what the last SetStruct call put there.
 */
package lkds.alib;

import android.graphics.Color;
import android.graphics.Point;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CPunctB extends CNodeTreeB
{
	static final String s_Disp = "DISP";
	static final String s_Timer = "Timer";
	static final String s_Name = "Name";
	static final String s_TimeAsk = "TimeAsk";
	static final String s_TimeDriv = "TimeDriv";
	static final String s_TimeGGS = "TimeGGS";
	static final String s_OnLift = "OnLift";
	static final String s_LockOut = "LockOut";
	static final String s_TestMoveLift = "TestMoveLift";
	static final String s_OnTimer = "OnTimer";
	static final String s_MaxVisibleRec = "MaxVisibleRec";
	static final String s_IntervCSV = "IntervCSV";
	static final String s_IntervSTAT = "IntervSTAT";
	static final String s_DivIntSTAT = "DivIntSTAT";
	static final String s_PathCSV = "PathCSV";
	static final String s_TypClrLog = "TypClrLog";
	static final String s_NameLock = "NameLock";
	static final String s_NumDayLog = "NumDayLog";
	static final String s_AskLift = "AskLift";
	static final String s_SpeakGDP = "SpeakGDP";
	static final String s_AvtoOpenNewErr = "AvtoOpenNewErr";
	static final String s_AvtoCloseNewErr = "AvtoCloseNewErr";
	static final String s_TypViewLift = "TypViewLift";
	static final String s_SizeLiftGrp = "SizeLiftGrp";
	static final String s_FonGrp = "FonGrp";
	static final String s_AvtoGGS = "AvtoGGS";
	static final String s_DisGrad = "DisGrad";

	/**
	 * View types stored in m_TypViewLift; GetTypViewLift may report tvlTab in place of a stored
	 * tvlCLB.
	 */
	public final static int tvlOff = 1;
	public final static int tvlCLB = 2;
	public final static int tvlTab = 3;
	public final static int tvlGrp = 5;

	int	m_FonGrp;
	String m_NameLockPunct;
	boolean	m_bAvtoGGS;
	boolean	m_bDisGradPunct;
	boolean m_IsExistPro;
	boolean m_IsDeleted;

	/**
	 * Time of day for the timer; time 0 means none is set, and XMLLoadG resets it to 0 when the
	 * Timer attribute is not in h:m:s form.
	 */
	Date	m_Timer = new Date();
	Point m_SizeLiftGrp = new Point(32, 32);
	/**
	 * Root of the group tree, built with null where CreateGroup passes m_Group; loaded groups go
	 * into its m_GroupChld.
	 */
	CGroupB m_Group = new CGroupB(null, this);
	/**
	 * Lifts keyed by m_IdentDB, filled only by SetStruct.
	 */
	CSortIDArray	m_SortID = new CSortIDArray();

	/**
	 * These defaults, and those set in the constructor, match the fallbacks XMLLoadG uses when an
	 * attribute is missing or not a number.
	 */
	int m_TimeAsk = 1;
	int m_TimeDriv = 180;  // Сек
	int m_TimeGGS = 180;  // Сек
	boolean m_OnLift = false;	// Подкл
	boolean m_LockOut = false;	// Блок выход
	boolean m_TestMoveLift = false;
	int m_MaxVisibleRec = 5000;
	int m_IntervCSV = 0;
	int m_IntervSTAT = 1;
	int m_DivIntSTAT = 0;
	int m_TypClrLog = 2;
	int m_NumDayLog = 1;
	boolean m_OnTimer = false; // Вкл
	String m_PathCSV;
	boolean m_AskLift;
	boolean m_ShowNewError;
	boolean	m_bAvtoOpenNewErr;	
	boolean	m_bAvtoCloseNewErr;	
	int m_TypViewLift;
	
	/**
	 * Reads the index built by SetStruct, so lifts added or removed since the last SetStruct call
	 * are not reflected.
	 */
	CLiftB FindLift(int IndBD)
	{
		return m_SortID.FindLift(IndBD);
	}
	
	/**
	 * Scans streets, then homes, then lifts and returns the first lift whose GUID compares equal,
	 * or null; each level is cast to its expected type, so a child of another type throws
	 * ClassCastException.
	 */
	CLiftB FindLift(UUID GUID)
	{
		CStreetB Street;
		CHomeB Home;
		CLiftB Lift;
		Iterator<CNodeTreeB> itStr = m_Child.iterator();
		while(itStr.hasNext())
		{
			Street = (CStreetB)itStr.next();
			Iterator<CNodeTreeB> itHome = Street.m_Child.iterator();
			while(itHome.hasNext())
			{
				Home = (CHomeB)itHome.next();
				Iterator<CNodeTreeB> itLif = Home.m_Child.iterator();
				while(itLif.hasNext())
				{
					Lift = (CLiftB)itLif.next();
					if(Lift.m_GUID.compareTo(GUID) == 0)
						return Lift;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same walk as the GUID lookup, but all four address parts must match, with the bus address
	 * read from the lift's device; the first match wins.
	 */
	CLiftB FindLift(int aSubNet, int aNumUM, int aNumSLOT, int aAdrBus)
	{
		CStreetB Street;
		CHomeB Home;
		CLiftB Lift;
		Iterator<CNodeTreeB> itStr = m_Child.iterator();
		while(itStr.hasNext())
		{
			Street = (CStreetB)itStr.next();
			Iterator<CNodeTreeB> itHome = Street.m_Child.iterator();
			while(itHome.hasNext())
			{
				Home = (CHomeB)itHome.next();
				Iterator<CNodeTreeB> itLif = Home.m_Child.iterator();
				while(itLif.hasNext())
				{
					Lift = (CLiftB)itLif.next();
					if( Lift.m_SubNet == aSubNet  &&  Lift.m_NumUM == aNumUM  &&  
						Lift.m_NumSLOT == aNumSLOT  &&  Lift.m_pDev.m_AdrBus == aAdrBus )
						return Lift;
				}
			}
		}
		return null;
	}

	public CStreetB CreateStreet()
	{
		return new CStreetB(this);
	}
	
	/**
	 * The new group is not put into the tree here; XMLLoadG adds it to m_Group.m_GroupChld itself.
	 */
	CGroupB CreateGroup()
	{
		return new CGroupB(m_Group, this);
	}
	
	@Override
	public int TypNode()
	{
		return tnPult;
	}
	
	public CPunctB(CRootB a_Owner)
	{
		super(a_Owner);
		m_Timer.setTime(0);
		m_AskLift = false;
		m_ShowNewError = true;
		m_SizeLiftGrp.set(32,32);
		m_bAvtoOpenNewErr = false;	
		m_bAvtoCloseNewErr = true;
		m_TypViewLift = tvlCLB; 
		m_bAvtoGGS = true;	
		m_bDisGradPunct = false;	
		m_IsExistPro = false; 
		m_IsDeleted = false; 
	}
	
	/**
	 * Writes the display settings only. Booleans become 1 or 0, the group size becomes x,y and the
	 * background colour r,g,b with its alpha dropped, so a 32x32 size is written as 32,32.
	 * m_ShowNewError is stored under the SpeakGDP key.
	 */
	@Override
	void XMLUpdateG()
	{
		m_XMLNodeG.setAttribute(s_Name, m_Name);
		m_XMLNodeG.setAttribute(s_TestMoveLift, String.valueOf(m_TestMoveLift?1:0));
		m_XMLNodeG.setAttribute(s_AskLift, String.valueOf(m_AskLift?1:0));
		m_XMLNodeG.setAttribute(s_TypViewLift, String.valueOf(m_TypViewLift));
		m_XMLNodeG.setAttribute(s_SizeLiftGrp, String.format("%d,%d", m_SizeLiftGrp.x, m_SizeLiftGrp.y));
		m_XMLNodeG.setAttribute(s_SpeakGDP, String.valueOf(m_ShowNewError?1:0));
		m_XMLNodeG.setAttribute(s_AvtoOpenNewErr, String.valueOf(m_bAvtoOpenNewErr?1:0));
		m_XMLNodeG.setAttribute(s_AvtoCloseNewErr, String.valueOf(m_bAvtoCloseNewErr?1:0));
		m_XMLNodeG.setAttribute(s_FonGrp, String.format("%d,%d,%d", Color.red(m_FonGrp), Color.green(m_FonGrp), Color.blue(m_FonGrp)));
		m_XMLNodeG.setAttribute(s_AvtoGGS, String.valueOf(m_bAvtoGGS?1:0));
		super.XMLUpdateG();
	}

	/**
	 * Creates the DISP element from the root's document and appends it under the owner's element
	 * before filling it, so it must run before children append their own elements.
	 */
	void XMLAddG()
	{
		m_XMLNodeG = ((CRootB)m_pOwner).m_XMLDOMG.createElement(s_Disp);
		m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
		XMLUpdateG();
	}
	
	/**
	 * Each numeric attribute is parsed in its own try block, so an absent or non-numeric one falls
	 * back to its default without affecting the others; flags read any nonzero number as true.
	 */
	void XMLLoadG(Element aNodePunct) throws ErrorXML
	{
		m_XMLNodeG = aNodePunct;
		m_Name = m_XMLNodeG.getAttribute(s_Name);
		m_Name = m_Name.trim();

		try
		{
			m_TimeAsk = Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeAsk));
		}
		catch(Exception e)
		{
			m_TimeAsk = 1;
		}
		
		try
		{
			m_TimeDriv = Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeDriv));
		}
		catch(Exception e)
		{
			m_TimeDriv = 180;
		}

		try
		{
			m_TimeGGS = Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeGGS));
		}
		catch(Exception e)
		{
			m_TimeGGS = 180;
		}

		try
		{
			m_OnLift = Integer.parseInt(m_XMLNodeG.getAttribute(s_OnLift))!=0;
		}
		catch(Exception e)
		{
			m_OnLift = false;
		}
			
		try
		{
			m_LockOut = Integer.parseInt(m_XMLNodeG.getAttribute(s_LockOut))!=0;
		}
		catch(Exception e)
		{
			m_LockOut = false;
		}
			
		try
		{
			m_TestMoveLift = Integer.parseInt(m_XMLNodeG.getAttribute(s_TestMoveLift))!=0;
		}
		catch(Exception e)
		{
			m_TestMoveLift = false;
		}
			
		try
		{
			m_OnTimer = Integer.parseInt(m_XMLNodeG.getAttribute(s_OnTimer))!=0;
		}
		catch(Exception e)
		{
			m_OnTimer = false;
		}
			
		// Expects h:m:s, e.g. 7:30:00. If there are three parts but one is out of range or not a
		// number, the catch leaves m_Timer and m_OnTimer as they were; with any other number of
		// parts the timer is switched off and cleared.
		String strTimer = m_XMLNodeG.getAttribute(s_Timer); 
		strTimer = strTimer.trim();
		String[] strs = strTimer.split("[:]");
		if(strs.length == 3)
		{
			try
			{
				int hour = Integer.parseInt(strs[0]);  // Час
				int minute = Integer.parseInt(strs[1]);  // Мин
				int second = Integer.parseInt(strs[2]);  // Сек
				if(hour < 0  ||  hour > 23)
					throw new Exception();
				if(minute < 0  ||  minute > 59)
					throw new Exception();
				if(second < 0  ||  second > 59)
					throw new Exception();
				// Fixes the date part and sets the parsed time of day; only the time carries the
				// setting.
				Calendar calendar = Calendar.getInstance();
				calendar.set(1990, 0, 1, hour, minute, second);
				m_Timer = calendar.getTime();
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			m_OnTimer = false;
			m_Timer.setTime(0);
		}
			
		try
		{
			m_MaxVisibleRec = Integer.parseInt(m_XMLNodeG.getAttribute(s_MaxVisibleRec));
		}
		catch(Exception e)
		{
			m_MaxVisibleRec = 5000;
		}
			
		try
		{
			m_IntervCSV = Integer.parseInt(m_XMLNodeG.getAttribute(s_IntervCSV));
		}
		catch(Exception e)
		{
			m_IntervCSV = 0;
		}
			
		try
		{
			m_IntervSTAT = Integer.parseInt(m_XMLNodeG.getAttribute(s_IntervSTAT));
		}
		catch(Exception e)
		{
			m_IntervSTAT = 1;
		}
			
		try
		{
			m_DivIntSTAT = Integer.parseInt(
					m_XMLNodeG.getAttribute(s_DivIntSTAT));
		}
		catch(Exception e)
		{
			m_DivIntSTAT = 0;
		}
			
		m_PathCSV = m_XMLNodeG.getAttribute(s_PathCSV);
		m_PathCSV = m_PathCSV.trim();
			
		// A non-empty path is made to end with a backslash, e.g. logs becomes logs\ ; an empty
		// path stays empty.
		if(!m_PathCSV.isEmpty())
		{
			if(m_PathCSV.charAt(m_PathCSV.length() - 1) != '\\')
				m_PathCSV += '\\';
		}
			
		try
		{
			m_TypClrLog = Integer.parseInt(
					m_XMLNodeG.getAttribute(s_TypClrLog));
		}
		catch(Exception e)
		{
			m_TypClrLog =2;
		}
			
		try
		{
			m_NumDayLog = Integer.parseInt(m_XMLNodeG.getAttribute(s_NumDayLog));
		}
		catch(Exception e)
		{
			m_NumDayLog = 1;
		}
		
		m_NameLockPunct = m_XMLNodeG.getAttribute(s_NameLock);
		m_NameLockPunct = m_NameLockPunct.trim();
			
		try
		{
			m_AskLift = Integer.parseInt(m_XMLNodeG.getAttribute(s_AskLift))!=0;
		}
		catch(Exception e)
		{
			m_AskLift = false;
		}
		
		try
		{
			m_ShowNewError = Integer.parseInt(m_XMLNodeG.getAttribute(s_SpeakGDP))!=0;
		}
		catch(Exception e)
		{
			m_ShowNewError = true;
		}
		
		try
		{
			m_bAvtoOpenNewErr = Integer.parseInt(m_XMLNodeG.getAttribute(s_AvtoOpenNewErr))!=0;
		}
		catch(Exception e)
		{
			m_bAvtoOpenNewErr = false;
		}
		
		try
		{
			m_bAvtoCloseNewErr = Integer.parseInt(m_XMLNodeG.getAttribute(s_AvtoCloseNewErr))!=0;
		}
		catch(Exception e)
		{
			m_bAvtoCloseNewErr = true;
		}
		
		try
		{
			m_TypViewLift = Integer.parseInt(m_XMLNodeG.getAttribute(s_TypViewLift));
		}
		catch(Exception e)
		{
			m_TypViewLift = tvlCLB;
		}

		// Resets to 32x32 first, so a malformed or partial value such as 40 gives the default
		// rather than the previous size.
		String[] strsXY = m_XMLNodeG.getAttribute(s_SizeLiftGrp).split("[,]");
		m_SizeLiftGrp.set(32,32);
		if(strsXY.length == 2)
		{
			try
			{
				int x = Integer.parseInt(strsXY[0]);
				int y = Integer.parseInt(strsXY[1]);
				m_SizeLiftGrp.set(x, y);
			}
			catch(Exception e)
			{
			}
		}

		// Unlike the size, the colour is not reset first, so a missing or malformed value keeps
		// the current m_FonGrp.
		strsXY = m_XMLNodeG.getAttribute(s_FonGrp).split("[,]");
		if(strsXY.length == 3)
		{
			try
			{
				int red = Integer.parseInt(strsXY[0]);
				int green = Integer.parseInt(strsXY[1]);
				int blue = Integer.parseInt(strsXY[2]);
				m_FonGrp = Color.rgb(red, green, blue);
			}
			catch(Exception e)
			{
			}
		}
		
		try
		{
			m_bAvtoGGS = Integer.parseInt(m_XMLNodeG.getAttribute(s_AvtoGGS))!=0;
		}
		catch(Exception e)
		{
			m_bAvtoGGS = true;
		}
		
		try
		{
			m_bDisGradPunct = Integer.parseInt(m_XMLNodeG.getAttribute(s_DisGrad))!=0;
		}
		catch(Exception e)
		{
			m_bDisGradPunct = false;
		}

		// Whatever the attribute held, m_TimeAsk ends up as 1.
		m_TimeAsk = 1;
		// ------------------------- Проверка данных ---------------------------
		if(m_TypClrLog < 0  ||  m_TypClrLog >= 4)
			m_TypClrLog = 0;
		// The log clearing type is forced into 0 to 3 above. The day count is kept only for type 1
		// within 1 to 7 or type 2 within 1 to 28; otherwise it becomes 1. For example, type 2 with
		// 30 days gives 1 day, and type 5 becomes type 0 with 1 day.
		if(m_TypClrLog == 0)  // Все
			m_NumDayLog = 1;
		else if(m_TypClrLog == 1  &&  (m_NumDayLog < 1  ||  m_NumDayLog > 7))
			m_NumDayLog = 1;
		else if(m_TypClrLog == 2  &&  (m_NumDayLog < 1  ||  m_NumDayLog > 28))
			m_NumDayLog = 1;
		else if(m_TypClrLog == 3)			// Не чистить
			m_NumDayLog = 1;
			
		// All Street children are loaded before any Group child, whatever their order in the
		// element; a street whose name already exists is logged but still added.
		for(Node node = m_XMLNodeG.getFirstChild(); node != null;  node = node.getNextSibling())
		{
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				if(node.getNodeName().equals(CStreetB.s_Street))
				{
					CStreetB newStreet = CreateStreet();
					newStreet.XMLLoadG((Element)node);
					if(m_Child.Find(newStreet.m_Name) != null)
						Root().PutLog(newStreet.m_Name + " - Re street");
					m_Child.add(newStreet);
				}
			}
		}

		// Second pass: each Group child is loaded and added under m_Group.
		for(Node node = m_XMLNodeG.getFirstChild(); node != null;  node = node.getNextSibling())
		{
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				if(node.getNodeName().equals(CGroupB.s_Group))
				{
					CGroupB newGroup = CreateGroup();
					newGroup.XMLLoadG((Element)node);
					m_Group.m_GroupChld.add(newGroup);
				}
			}
		}

		// Refreshes the cached flag after the streets are loaded, since GetTypViewLift reads it.
		SetExistPro();
		
		super.XMLLoadG();
	}
	
	/**
	 * Writes this point's element first, then every street, then every group, so each child finds
	 * its parent element already in place.
	 */
	void XMLCreate()
	{
		XMLAddG();
		
		CStreetB Street;
		Iterator<CNodeTreeB> itStr = m_Child.iterator();
		while(itStr.hasNext())
		{
			Street = (CStreetB)itStr.next();
			Street.XMLCreate();
		}

		CGroupB Group;
		Iterator<CGroupB> itGrp = m_Group.m_GroupChld.iterator();
		while(itGrp.hasNext())
		{
			Group = itGrp.next();
			Group.XMLCreate();
		}
	}
	
	/**
	 * Returns the first lift, in street, home, lift order, whose m_InsContr is set and that no
	 * group in m_Group.m_GroupChld contains, or null when there is none.
	 */
	CLiftB IsExistNoGrp()
	{
		CLiftB Lift;
		Iterator<CNodeTreeB> itPnkt = m_Child.iterator();
		while(itPnkt.hasNext())
		{
			CStreetB pStreet = (CStreetB)itPnkt.next();
			Iterator<CNodeTreeB> itDom = pStreet.m_Child.iterator();
			while(itDom.hasNext())
			{
				CHomeB pHome = (CHomeB)itDom.next();
				Iterator<CNodeTreeB> itLift = pHome.m_Child.iterator();
				while(itLift.hasNext())
				{
					Lift = (CLiftB)itLift.next();
					if(Lift.m_InsContr)
					{
						if(m_Group.m_GroupChld.FindLift(Lift) == null)
							return Lift;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds m_SortID from scratch over every lift; it must be called after the tree changes for
	 * FindLift by index to see the change. It returns true in every case.
	 */
	boolean SetStruct()
	{
		m_SortID.clear();  // Очищаем список
		CLiftB Lift;
		Iterator<CNodeTreeB> itStreet = m_Child.iterator();
		while(itStreet.hasNext())
		{
			CStreetB Street = (CStreetB)itStreet.next();
			Iterator<CNodeTreeB> itDom = Street.m_Child.iterator();
			while(itDom.hasNext())
			{
				CHomeB Home = (CHomeB)itDom.next();
				Iterator<CNodeTreeB> itLift = Home.m_Child.iterator();
				while(itLift.hasNext())
				{
					Lift = (CLiftB)itLift.next();
					m_SortID.put(Lift.m_IdentDB, Lift);
				}
			}
		}
		return true;
	}
	
	/**
	 * When any lift has m_IDPro above 0, a stored tvlCLB (2) is reported as tvlTab (3); other
	 * stored types pass through. The check uses the flag cached by SetExistPro, not a fresh scan.
	 */
	int GetTypViewLift()
	{
		if(m_IsExistPro  &&  m_TypViewLift == tvlCLB)
			return tvlTab;
		return m_TypViewLift;
	}
	
	void SetTypViewLift(int typ)
	{
		m_TypViewLift = typ;
	}
	
	/**
	 * Stops at the first lift with m_IDPro above 0; with no lifts it returns false.
	 */
	boolean IsExistPro()
	{
		Iterator<CNodeTreeB> streetIt = m_Child.iterator();
		while(streetIt.hasNext())
		{
			Iterator<CNodeTreeB> hoIt = ((CStreetB)streetIt.next()).m_Child.iterator();
			while(hoIt.hasNext())
			{
				Iterator<CNodeTreeB> liftIt = ((CHomeB)hoIt.next()).m_Child.iterator();
				while(liftIt.hasNext())
				{
					if(((CLiftB)liftIt.next()).m_IDPro > 0)
						return true;
				}
			}
		}
		return false;
		
	}
	
	void SetExistPro()
	{
		m_IsExistPro = IsExistPro();
	}

	/**
	 * The group tree is checked before the node tree, and ClearModify clears both, so changes to
	 * groups count as changes to this point.
	 */
	@Override
	boolean IsModify()
	{
		if(m_Group.IsModify())
			return true;
		
		if(super.IsModify())
			return true;
		
		return false;
	}
	
	@Override
	void ClearModify()
	{
		m_Group.ClearModify();
		
		super.ClearModify();
	}
}
