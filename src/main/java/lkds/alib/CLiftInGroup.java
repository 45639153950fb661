/*
 * Places one lift on a group at a point relative to the group's rectangle, with a GUID, and
 * mirrors that entry as a "LIFT" child of the owner's XML element. XMLAddG builds the element and
 * fills it through XMLUpdateG. XMLLoadG reads it back, and both pass through to the base class for
 * the IdDB attribute. GetPoint turns the stored relative point into an absolute one using the
 * owning group's rectangle.
 */
package lkds.alib;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.UUID;

import org.w3c.dom.Element;

//==============================================================================
//============================= CLiftInGroup ===================================
//==============================================================================
public class CLiftInGroup extends CNodeTreeB {

	static final String s_GUID	= "GUID";
	static final String s_Point	= "Point";
	static final String s_Lift	= "LIFT";

	UUID	  m_GUID;	// уникальный ID

	CLiftB	  m_pLift;

	Point	  m_Point;		// X,Y точка на группе
	Point	  m_SavPoint;	// запомненная точка на группе

	//	Признаки
	boolean	m_GroupSel;	// выделение в Группе (для копирования, удаления в Группе)
	boolean	m_LastEdit;	// редактировался последним

	//==========================================================================
	CLiftInGroup(CGroupB pOwner)
	{
		super(pOwner);

		m_GUID		= new UUID(0,0);
		m_Point		= new Point();
		m_SavPoint	= new Point();

		// Clear dereferences m_Point, so it must run after the points are created.
		Clear();
	}

	//==========================================================================
	CLiftInGroup(CLiftInGroup src)
	{
		super(src.m_pOwner);

		m_GUID		= new UUID(0,0);
		m_Point		= new Point();
		m_SavPoint	= new Point();

		Clear();

		// GUID, point and lift are taken from src; the point is copied, not shared with src. The
		// flags stay false and m_SavPoint stays at 0,0.
		m_GUID		= src.m_GUID;
		m_Point.set(src.m_Point.x, src.m_Point.y);
		m_pLift		= src.m_pLift;
	}

	//==========================================================================
	public int TypNode() {return CNodeB.tnLiftGroup;}
	
	//==========================================================================
	public void Clear()
	{
		// Unlike the base Clear, this leaves m_Name, m_pOwner, m_GUID, m_SavPoint and the child
		// list untouched.
		m_Point.x	= 0;
		m_Point.y	= 0;

	 	m_pLift		= null;

		m_GroupSel	= false;
		m_LastEdit	= false;
	}

	//==========================================================================
	CRootB Root() { return m_pOwner.Root();}

	//==========================================================================
	boolean eq(CLiftInGroup p)
	{ return  m_pLift == p.m_pLift; }

	//==========================================================================
	void XMLRemoveG()
	{
		if(m_pOwner != null)
			m_pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
	}
	
	//==========================================================================
	void XMLAddG()
	{
		if(m_pOwner != null)
		{
			// The owner's element must already exist, since the new element is appended to it.
			m_XMLNodeG = Root().m_XMLDOMG.createElement(s_Lift);
			m_pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
			XMLUpdateG();
		}
	}
	
	//==========================================================================
	@SuppressLint("DefaultLocale")
	@Override
	void XMLUpdateG()
	{
		// The GUID is written as 32 uppercase hex digits with the dashes dropped, the form that
		// XMLLoadG splits back at offsets 8, 12, 16 and 20.
		m_XMLNodeG.setAttribute(s_GUID, m_GUID.toString().replace("-", "").toUpperCase());
		m_XMLNodeG.setAttribute(s_Point, String.format("%d,%d", m_Point.x, m_Point.y));

		super.XMLUpdateG();
	}

	//==========================================================================
	void XMLLoadG(Element XMLNode) throws ErrorXML
	{
		m_XMLNodeG = XMLNode;

		String guid = m_XMLNodeG.getAttribute(s_GUID);
		try
		{
			// For example 0123456789ABCDEF0123456789ABCDEF becomes
			// 01234567-89AB-CDEF-0123-456789ABCDEF; a missing attribute or one shorter than 32
			// characters makes substring throw and lands in the catch below.
			m_GUID = UUID.fromString(
					guid.substring(0, 8)+"-"+guid.substring(8,12)+"-"+
					guid.substring(12, 16)+"-"+guid.substring(16,20)+"-"+
					guid.substring(20, 32));
		}
		catch(Exception e)
		{
			m_GUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
		}

		// For "12,34" the point becomes 12,34; any other number of parts keeps 0,0, and if only
		// the first part parses, x keeps it while y stays 0.
		String[] arr		= m_XMLNodeG.getAttribute(s_Point).split("[,]");
		m_Point.x	= m_Point.y = 0;
		if(arr.length == 2)
		try
		{
			m_Point.x = Integer.parseInt(arr[0]);
			m_Point.y = Integer.parseInt(arr[1]);
		}
		catch(Exception e)
		{
			;
		}
		super.XMLLoadG();
	}

	//============================================================================
	Point GetPoint()
	{
		// Without an owner the stored object itself is returned, not a copy; with one, a stored
		// 10,5 in a group whose rectangle starts at 100,200 gives 110,205.
		if(m_pOwner == null)
			return m_Point;
		Rect rc = ((CGroupB)m_pOwner).RealRect();
		return new Point(m_Point.x + rc.left, m_Point.y + rc.top);
	}
}
