/*
 * One output entry of an output table, holding its number, on/off texts, a disabled flag and a log
 * flag, stored as an "Out" element under the table's XML element. XMLAddG and XMLRemoveG also
 * create or drop the table's own element, so the table element exists only while the table has
 * outputs. XMLLoadG fills the fields from an element and marks the entry defined.
 */
package lkds.alib;

import org.w3c.dom.Element;

//================================= COutB ============================
//====================================================================
public class COutB extends CNodeTreeB
{
  	public COutB(int number, CTabOutB pOwner)
	{
		super(pOwner);

		m_Number		= number;
		m_bDefine		= false;
		m_bIsKnov		= false;
		m_bIsOn			= false;
		m_Disabl		= false;
		m_InsLog		= false;

	}

	//====================================================================
	public COutB(COutB src) { super(src.m_pOwner); Copy(src); }

	//====================================================================
	COutB Copy(COutB src)
	{
		// Copies the owner and every output field, but not m_Name, m_IdentDB or the XML element.
		m_pOwner		= src.m_pOwner;
		m_Number		= src.m_Number;
		m_bDefine		= src.m_bDefine;
		m_bIsKnov		= src.m_bIsKnov;
		m_bIsOn			= src.m_bIsOn;

		m_ShortOn		= src.m_ShortOn;
		m_LongOn		= src.m_LongOn;
		m_ShortOff		= src.m_ShortOff;
		m_LongOff		= src.m_LongOff;
		m_Disabl		= src.m_Disabl;
		m_InsLog		= src.m_InsLog;

		return this;
	}

	//====================================================================
	void XMLRemoveG()
	{
		CTabOutB pOwner = (CTabOutB)m_pOwner;
		if(pOwner != null)
		{
			pOwner.m_XMLNodeG.removeChild(m_XMLNodeG);
			m_XMLNodeG = null;
			// Checked after this entry's element is removed, so it expects the entry to be gone
			// from m_TabOut already; the last one removed takes the table element with it.
			if(pOwner.m_TabOut.size() == 0)
				pOwner.XMLRemoveG();
		}
	}
	
	//====================================================================
	void XMLAddG()
	{
		CTabOutB pOwner = (CTabOutB)m_pOwner;
		if(pOwner != null)
		{
			// Checked before this entry joins m_TabOut, so the first entry added creates the table
			// element before appending its own.
			if(pOwner.m_TabOut.size() == 0)
				pOwner.XMLAddG();
			m_XMLNodeG = pOwner.Root().m_XMLDOMG.createElement(s_Out);
			pOwner.m_XMLNodeG.appendChild(m_XMLNodeG);
			XMLUpdateG();
		}
	}

	//====================================================================
	@Override
	void XMLUpdateG()
	{
		// IdDB is written first; the flags are stored as 1 or 0.
		super.XMLUpdateG ();
		m_XMLNodeG.setAttribute(s_Number	, String.valueOf(m_Number));
		m_XMLNodeG.setAttribute(s_ShortOn	, m_ShortOn);
		m_XMLNodeG.setAttribute(s_LongOn	, m_LongOn);
		m_XMLNodeG.setAttribute(s_ShortOff	, m_ShortOff);
		m_XMLNodeG.setAttribute(s_LongOff	, m_LongOff);
		m_XMLNodeG.setAttribute(s_Disabl	, String.valueOf(m_Disabl ? 1 : 0));
		m_XMLNodeG.setAttribute(s_InsLog	, String.valueOf(m_InsLog ? 1 : 0));
	}

	//====================================================================
	void XMLLoadG(Element Node) throws ErrorXML
	{
		m_XMLNodeG = Node;
		super.XMLLoadG();
		try
		{
			try
			{
				m_Number = Integer.parseInt(m_XMLNodeG.getAttribute(s_Number));
			}
			catch(Exception e)
			{
				m_Number = 0;
			}
			// An absent attribute reads as an empty string in DOM, so a missing text becomes empty
			// rather than null.
			m_ShortOn		= m_XMLNodeG.getAttribute(s_ShortOn);
			m_ShortOff		= m_XMLNodeG.getAttribute(s_ShortOff);
			m_LongOn		= m_XMLNodeG.getAttribute(s_LongOn);
			m_LongOff		= m_XMLNodeG.getAttribute(s_LongOff);

			try
			{
				// Any non-zero integer counts as set, so "2" reads as true; missing or non-numeric
				// text reads as false.
				m_Disabl 		= Integer.parseInt(m_XMLNodeG.getAttribute(s_Disabl)) != 0;
			}
			catch(Exception e)
			{
				m_Disabl 	= false;
			}

			try
			{
				m_InsLog		= Integer.parseInt(m_XMLNodeG.getAttribute(s_InsLog)) != 0;
			}
			catch(Exception e)
			{
				m_InsLog 	= false;
			}
		}
		catch(NumberFormatException E)
		{
			throw new ErrorXML(E.getMessage(), 0);
		}
		// Only a load marks the entry defined; the number constructor leaves it false.
		m_bDefine	= true;
	}

	//====================================================================
	@Override
	public int TypNode() { return tnOut; }

	//          Data
	//====================================================================
public		int			m_Number;
public		boolean		m_bDefine;
public		boolean		m_bIsKnov;
public		boolean		m_bIsOn;
public		String		m_ShortOn;
public		String	m_LongOn;
public		String		m_ShortOff;
public		String	m_LongOff;
public		boolean		m_Disabl;
public		boolean		m_InsLog;

    static final String s_Out	= "Out";

    static final String s_Number	= "Number";
    static final String s_ShortOn	= "ShortOn";
    static final String s_LongOn	= "LongOn";
    static final String s_ShortOff	= "ShortOff";
    static final String s_LongOff	= "LongOff";
    static final String s_Disabl	= "Disabl";
    static final String s_InsLog	= "InsLog";
}
