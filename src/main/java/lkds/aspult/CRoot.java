/*
 * Holds the root of a tree whose children are CPunctB objects built by CreatePunct, and prints all
 * log output to standard output. XMLLoadCRC parses a file whose root element must be PULT, keeps
 * the parsed DOM in m_XMLDOMG and reads its CRC and GUID attributes. XMLLoadStatusStr parses a
 * Status string and, for each Lift element, finds the lift by ID and overwrites its state, icons,
 * type flags and supported services from hex-encoded attributes decoded by ConvertStrToByte.
 * TotalLift sums lift counts over all children.
 */
package lkds.aspult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lkds.alib.CPunctB;
import lkds.alib.CRootB;
import lkds.alib.ErrorXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CRoot extends CRootB {
	static final String s_Lift = "Lift";
	static final String s_ID = "ID";
	static final String s_Srv = "Srv";
	static final String s_Pic = "Pic";
	static final String s_Sost = "Sost";
	static final String s_Typ = "Typ";
	static final String s_Status = "Status";
    @Override
    public void PutLog(String Str, boolean bMon) {
        System.out.println(Str);
    }

    @Override
    public void PutLogErr(String Str, int Err, boolean bMon) {
        System.out.println(Str);
    }

	@Override
	public CPunctB CreatePunct() {
		return new CPunct(this);
	}

	/**
	 * Any parse or I/O failure becomes an ErrorXML with an empty message. A root other than PULT
	 * still leaves the DOM in m_XMLDOMG but does not change m_CRC or m_GUID.
	 */
	public void XMLLoadCRC(FileInputStream inFile) throws ErrorXML {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ex) {
				// parser does not support these features
			}
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			m_XMLDOMG = dBuilder.parse(new InputSource(inFile));
			Element RootElem = m_XMLDOMG.getDocumentElement();
			if (RootElem != null) {
				if (RootElem.getNodeType() == Node.ELEMENT_NODE && RootElem.getNodeName().equals("PULT")) {
					try {
						// A missing or non-numeric CRC attribute sets m_CRC to 0 instead of
						// failing the load.
						m_CRC = Integer.parseInt(RootElem.getAttribute("CRC"));
					} catch (Exception ex) {
						m_CRC = 0;
					}
					m_GUID = RootElem.getAttribute("GUID");
				}
			}
		} catch (ParserConfigurationException e1) {
			throw new ErrorXML("", 0);
		} catch (SAXException e) {
			throw new ErrorXML("", 0);
		} catch (IOException e) {
			throw new ErrorXML("", 0);
		}		
	}

	/**
	 * Each child writes its counts into one-element scratch arrays, and these are summed. The
	 * caller's arrays need length at least 1; with no children, all three outputs and the result
	 * are 0.
	 */
	@Override
	public int TotalLift(int[] AllLift, int[] GoodLift, int[] ErrLift) {
		int[] tmpLift = new int[1];
		int[] tmpGood = new int[1];
		int[] tmpErr = new int[1];
		int summLift = 0, summGood = 0, summErr = 0;
		int result = 0; 
		// An element of m_Child that is not a CPunctB fails here with ClassCastException.
		for (CPunctB x : (Iterable<CPunctB>)(Iterable) m_Child) {
			result += x.TotalLift(tmpLift, tmpGood, tmpErr);
			summLift += tmpLift[0];
			summGood += tmpGood[0];
			summErr += tmpErr[0];
		}
		AllLift[0] = summLift; 
		GoodLift[0] = summGood;
		ErrLift[0] = summErr;
		return result;
	}

	/**
	 * A root other than Status changes nothing. A bad ID or an unknown lift throws, but lifts
	 * handled earlier keep their updates.
	 */
	void XMLLoadStatusStr(String strData) throws ErrorXML {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// parser does not support these features
		}
		DocumentBuilder dBuilder;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			throw new ErrorXML(e1.getMessage(), 0);
		}
		Document xmldom;
		try {
			xmldom = dBuilder.parse(new InputSource(new StringReader(strData)));
		} catch (SAXException e) {
			throw new ErrorXML(e.getMessage(), 0);
		} catch (IOException e) {
			throw new ErrorXML(e.getMessage(), 0);
		}
		Element RootElem = xmldom.getDocumentElement();
		if (RootElem != null) {
			if (RootElem.getNodeType() == Node.ELEMENT_NODE && RootElem.getNodeName().equals(s_Status)) {
				for (Node NodeLift = RootElem.getFirstChild(); NodeLift != null; NodeLift = NodeLift.getNextSibling()) {
					if (NodeLift.getNodeType() == Node.ELEMENT_NODE && NodeLift.getNodeName().equals(s_Lift)) {
						Element ELift = (Element) NodeLift;
						int IdLift = 0;
						try {
							IdLift = Integer.parseInt(ELift.getAttribute(s_ID));
						} catch (Exception ex) {
							throw new ErrorXML(ex.getMessage(), 0);
						}
						CLift kDev = (CLift)FindLift(IdLift);
						if (kDev == null) {
							throw new ErrorXML("No find ID",0);
						}
						// One 64-byte buffer is reused for all four attributes. Only the count
						// each call returns is used, so bytes left over from an earlier attribute
						// are never passed on.
						byte[] Buf = new byte[64];
						int nSost = ConvertStrToByte(ELift.getAttribute(s_Sost), Buf);
						kDev.m_pDev.m_TimSost.setTime(System.currentTimeMillis());
						kDev.m_pDev.m_Sost.SetData(Buf, 0, nSost);
						// Pic needs at least two bytes (four hex digits); otherwise the icon
						// fields and m_SostIcon stay as they were.
						if (ConvertStrToByte(ELift.getAttribute(s_Pic), Buf) >= 2) {
							kDev.m_IconDev = Buf[0] & 0xff;
							kDev.m_IconDevGood = Buf[1] & 0xff;
							kDev.m_SostIcon = 1;
						}
						// The third byte packs flags: bits 0-1 go to m_BitProt, and bits 2, 3 and
						// 4 go to the three booleans. For example, 0x1D gives m_BitProt 1 and sets
						// all three.
						if (ConvertStrToByte(ELift.getAttribute(s_Typ), Buf) >= 3) {
							kDev.m_pDev.m_TypDev = Buf[0];
							kDev.m_pDev.m_TypExt = Buf[1];
							kDev.m_pDev.m_BitProt = Buf[2] & 3;
							kDev.m_bIsStat = (Buf[2] & 4) != 0;
							kDev.m_bIsCache = (Buf[2] & 8) != 0;
							kDev.m_bIsSrv18 = (Buf[2] & 0x10) != 0;
						}
						nSost = ConvertStrToByte(ELift.getAttribute(s_Srv), Buf);
						kDev.m_SuppSrv.Set(Buf, nSost);
					}
				}
			}
		}
	}

	/**
	 * Returns the number of bytes written, which is at most Out.length. A trailing odd digit is
	 * dropped and an invalid pair becomes 0. For example, "1Ag" writes 0x1A and returns 1, and
	 * "ZZ01" writes 0 and 1 and returns 2.
	 */
	static int ConvertStrToByte(String HexStr, byte[] Out) {
		int ll = Math.min(HexStr.length()/2, Out.length);
		for (int x = 0; x < ll; x++) {
			int sb = x * 2;
			int eb = sb + 2;
			int x16;
			try {
				x16 = Integer.parseInt(HexStr.substring(sb, eb), 16);
			} catch (NumberFormatException e) {
				x16 = 0;
			}
			Out[x] = (byte)(x16 & 0xff);
		}
		return ll;
	}
}
