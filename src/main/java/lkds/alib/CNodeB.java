/*
 * Base of every node in the tree: each node has a type code, a name, an owner link, a database id
 * and an XML element. Walking up through m_pOwner gives the root, the nearest tnPult node and a
 * comma-joined path name. The naming helpers that show counts call TotalLift, which subclasses can
 * override. The XML methods here read and write only the IdDB attribute, so subclasses set
 * m_XMLNodeG first and then call them.
 */
package lkds.alib;

import org.w3c.dom.Element;

//=========================== CNodeB ============================
//===============================================================
public abstract class CNodeB implements Comparable<CNodeB>
{
	//==========================================================
	public static final int tnNone     = 0;
	public static final int tnPult     = 1;
	public static final int tnStreet   = 2;
	public static final int tnHome     = 3;
	public static final int tnLift     = 4;
	public static final int tnDisp     = 5;
	public static final int tnOut      = 6;
	public static final int tnTabOut   = 7;
	public static final int tnState    = 8;
	public static final int tnTabState = 9;
	public static final int tnGroup    = 10;
	public static final int tnLiftGroup= 11;
	public static final int tnTabKey   = 12;
	public static final int tnKey      = 13;
	public static final int tnTermDev  = 24;
	public static final int tnTabTermDev  = 25;
	//==========================================================
	public abstract int TypNode();

	//==========================================================
	CNodeB(CNodeTreeB pOwner)
	{
		// m_Name is not set here, so it stays null until a subclass or Clear assigns it.
		m_pOwner = pOwner;
		m_IdentDB = 0;
        m_FlagModifyG = false;
	}

	//===============================================================
	public void Clear()
	{
		m_Name = "";
		// With the owner cleared, Root treats this node itself as the root.
		m_pOwner = null;
		m_IdentDB = 0;
	}

	//===============================================================
	CRootB Root()
	{
		// The node at the top of the owner chain is cast to CRootB, so that node must be one.
		return m_pOwner != null ?  m_pOwner.Root() : (CRootB)this;
	}

	//===============================================================
	String NameTyp() { return ""; }
	
	//===============================================================
	String Pref() { return ""; }

	//===============================================================
	CPunctB Punct()
	{
		return (TypNode() == tnPult)
			? (CPunctB)this
			: m_pOwner != null
				? m_pOwner.Punct() : null;
	}

	//===============================================================
	public String RName()
	{
	// A tnDisp node shows the localized all-control-room text; other nodes append the owner's
	// RName after a comma, stopping below a tnDisp owner, so lift L1 under home H5 under street S
	// under the dispatcher gives L1,H5,S.
	return (TypNode() == tnDisp)
		? ALib.context().getString(R.string.ALib_AllControlRoom)
		: m_Name + ((m_pOwner != null && m_pOwner.TypNode() != tnDisp)
			? ","+ m_pOwner.RName() : "");
	}

	//===================================================================
	public String NameAndTotal()
	{
		// One-element arrays act as out parameters for TotalLift.
		int [] p = new int[1];
		int [] n = new int[1];
		int [] s = new int[1];

		TotalLift(p, n, s);
		// A lift shows its ID in parentheses; any other node shows the three counts, e.g. "Name
		// 3/1/0".
		return m_Name + ((TypNode() == tnLift)
			? " (" + ((CLiftB)this).m_ID + ")"
			: String.format(" %d/%d/%d", p[0], n[0], s[0]));
	}

	//===================================================================
	public String RNameAndTotal()
	{
		int [] p = new int[1];
		int [] n = new int[1];
		int [] s = new int[1];

		TotalLift(p, n, s);
		return RName() + String.format(" %d/%d/%d", p[0], n[0], s[0]);
	}

	//===================================================================
	public int TotalLift(int [] pPass, int [] pNone, int [] pInOff)
	{
		// Base nodes report zero for all three counts.
		pPass[0] = pNone[0] = pInOff[0] = 0;
 		return 0;
	}

	//==========================================================================
	public int compareTo(CNodeB other)
	{	return m_Name.compareTo(other.m_Name);}

	//===============================================================
	void XMLRemoveG()
	{
		if(m_pOwner != null)
			m_pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
	}
	
	//===============================================================
	void XMLLoadG() throws ErrorXML
	{
		try
		{
			try
			{
				// A missing or non-numeric IdDB attribute leaves the id at 0.
				m_IdentDB = Integer.parseInt(m_XMLNodeG.getAttribute(s_IdDB));
			}
			catch(Exception e)
			{
				m_IdentDB = 0;
			}
		}
		catch(NumberFormatException e)
		{
			throw new ErrorXML(e.getMessage(), 0);
		}
	}

	//===============================================================
	void XMLUpdateG()
	{
		m_XMLNodeG.setAttribute(s_IdDB, String.valueOf(m_IdentDB));
	}

	//          Data
	//==========================================================================
	Element		m_XMLNodeG;			// элемент XML

	public String	m_Name;			// Name 
	public CNodeTreeB	m_pOwner;

	public int		m_IdentDB;	// идентификатор в БД

	static final String	s_IdDB	= "IdDB";

	boolean		m_FlagModifyG;
}
