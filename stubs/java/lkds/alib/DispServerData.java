// Stand-in for the dispatching server (the real one commands the lift units and other machines and
// can't be had here). This file reads its data file: users, parameters, the PULT configuration and
// the state of each lift.
package lkds.alib;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One reading of the data file. Never changed after Load: a new file gives a new object. */
class DispServerData
{
	/** A user: the IDEA key made from name, code word and password, and what tmOpenLink carries. */
	static class User
	{
		String m_Name, m_CodeWord, m_Password;
		byte[] m_Key;
		int[] m_Access;     // masks 0..22; the first 3 are fixed, the others go as the optional list
		int m_IdentDB, m_Serial;
	}

	/** An answer to tmGetParCfg(Name, Type). */
	static class Par
	{
		String m_Name;
		int m_Type, m_Part, m_Val, m_Err;
	}

	/** A lift of the configuration with its state: the option bytes of each tmNotif type. */
	static class Lift
	{
		int m_IdDB;
		boolean m_InsContr;
		Element m_Elem;                       // its LIFT element in the configuration
		final byte[][] m_Notif = new byte[13][]; // [type] = option bytes, null = not known
	}

	/** tmNotif types sent for a lift, in this order. */
	static final int[] s_NotifOrder = { 4, 5, 6, 7, 8, 9, 12 };

	final List<User> m_Users = new ArrayList<>();
	final List<Par> m_Pars = new ArrayList<>();
	final Map<Integer, Lift> m_Lifts = new LinkedHashMap<>(); // by IdDB, in configuration order
	Element m_Pult;                 // the PULT element
	String m_Config;                // the PULT XML as sent by tmConfig
	final List<String> m_Parts = new ArrayList<>(); // m_Config cut in parts of lPartConfig chars
	int m_CRC;                      // PULT CRC attribute, or the CRC32 of m_Config if it has none
	Element m_Root;                 // the whole data file (DispServerUnit reads its Units there)
	final List<String> m_Warn = new ArrayList<>();

	//---------------------------------------------------------------------------
	static DispServerData Load(byte[] file) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(file));
		Element root = doc.getDocumentElement();
		DispServerData d = new DispServerData();
		d.m_Root = root;

		for (Element e : Elems(root, "User")) {
			User u = new User();
			u.m_Name = e.getAttribute("Name");
			u.m_CodeWord = e.getAttribute("CodeWord");
			u.m_Password = e.getAttribute("Password");
			u.m_Key = Key(u.m_Name, u.m_CodeWord, u.m_Password);
			String acc = e.getAttribute("Access").trim();
			int[] a = acc.isEmpty() ? new int[] { -1, -1, -1 } : Ints(acc);
			u.m_Access = Arrays.copyOf(a, Math.max(3, Math.min(a.length, 23)));
			u.m_IdentDB = Int(e.getAttribute("IdentDB"), 0);
			u.m_Serial = Int(e.getAttribute("Serial"), 0);
			d.m_Users.add(u);
		}
		for (Element e : Elems(root, "Par")) {
			Par p = new Par();
			p.m_Name = e.getAttribute("Name");
			p.m_Type = Int(e.getAttribute("Type"), 0);
			p.m_Part = Int(e.getAttribute("Part"), 0);
			p.m_Val = Int(e.getAttribute("Val"), 0);
			p.m_Err = Int(e.getAttribute("Err"), 0);
			d.m_Pars.add(p);
		}

		List<Element> pults = Elems(root, "PULT");
		if (pults.size() != 1)
			throw new Exception("the data file needs exactly one PULT element");
		d.SetConfig(pults.get(0));

		for (Element e : Lifts(d.m_Pult)) {
			Lift l = new Lift();
			l.m_IdDB = Int(e.getAttribute("IdDB"), 0);
			l.m_InsContr = Int(e.getAttribute("InsContr"), 1) != 0; // as CLiftB.XMLLoadG: default 1
			l.m_Elem = e;
			if (d.m_Lifts.put(l.m_IdDB, l) != null)
				d.m_Warn.add("LIFT IdDB " + l.m_IdDB + " is repeated");
		}

		Element states = First(root, "States");
		if (states != null)
			for (Element e : Elems(states, "Lift")) {
				int id = Int(e.getAttribute("IdDB"), 0);
				Lift l = d.m_Lifts.get(id);
				if (l == null) { d.m_Warn.add("state of lift " + id + ", which is not in PULT"); continue; }
				d.SetState(l, e);
			}
		return d;
	}
	//---------------------------------------------------------------------------
	// The PULT element goes out without the blanks between elements; CRC is added when missing.
	void SetConfig(Element pult) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		m_Pult = (Element) doc.importNode(pult, true);
		doc.appendChild(m_Pult);
		DropBlanks(m_Pult);
		String crc = m_Pult.getAttribute("CRC").trim();
		if (crc.isEmpty()) {
			CRC32 c = new CRC32();
			c.update(ToString(doc).getBytes("UTF-8"));
			m_CRC = (int) (c.getValue() & 0x7FFFFFFF);
			m_Pult.setAttribute("CRC", String.valueOf(m_CRC));
		} else
			m_CRC = Int(crc, 0);
		m_Config = ToString(doc);
		for (int i = 0; i < m_Config.length(); i += CMesDisp.lPartConfig)
			m_Parts.add(m_Config.substring(i, Math.min(m_Config.length(), i + CMesDisp.lPartConfig)));
	}
	//---------------------------------------------------------------------------
	// Option bytes of each tmNotif from the attributes of a States/Lift element.
	void SetState(Lift l, Element e)
	{
		String[] names = { null, null, null, null, "Typ", "Sost", null, "Sens", "DZ", "Srv", null, null, "Icon" };
		for (int t = 0; t < names.length; t++)
			if (names[t] != null && e.hasAttribute(names[t]))
				l.m_Notif[t] = Hex(e.getAttribute(names[t]));
		if (e.hasAttribute("Cur") || e.hasAttribute("Top"))
			l.m_Notif[6] = new byte[] { (byte) (Int(e.getAttribute("Cur"), 0) << 1), (byte) (Int(e.getAttribute("Top"), 0) << 1),
					(byte) Int(e.getAttribute("Open1"), 0), (byte) Int(e.getAttribute("Open2"), 0) };
		// With 12 sensor bytes or more the app takes the level (byte 6) and the device type
		// (bytes 8, 9) from the sensors: keep them equal to Cur and Typ.
		byte[] s = l.m_Notif[7];
		if (s != null && s.length >= 12) {
			if (e.hasAttribute("Cur")) s[6] = (byte) (Int(e.getAttribute("Cur"), 0) & 0x3F);
			if (l.m_Notif[4] != null && l.m_Notif[4].length >= 2) {
				s[8] = (byte) (l.m_Notif[4][0] & 0x3F);
				s[9] = (byte) (l.m_Notif[4][1] & 0x3F);
			}
		}
		int[][] lens = { { 4, 3, 128 }, { 5, 6, 10 }, { 7, 0, 36 }, { 8, 0, 8 }, { 9, 0, 4 }, { 12, 2, 2 } };
		for (int[] r : lens) {
			byte[] b = l.m_Notif[r[0]];
			if (b != null && (b.length < r[1] || b.length > r[2] || (r[0] == 5 && b.length != 6 && b.length != 10)))
				m_Warn.add("lift " + l.m_IdDB + ": " + names[r[0]] + " has " + b.length + " bytes, the app wants "
						+ (r[0] == 5 ? "6 or 10" : r[1] + ".." + r[2]));
		}
		if (s != null && s.length == 8)
			m_Warn.add("lift " + l.m_IdDB + ": the app ignores 8 sensor bytes");
	}
	//---------------------------------------------------------------------------
	/** The node of the configuration: type 5 = PULT, 1 DISP, 2 STREET, 3 HOME, 4 LIFT (CNodeB.TypNode). */
	Element Node(int id, int typ)
	{
		if (typ == 5) return m_Pult;
		String[] tags = { null, "DISP", "STREET", "HOME", "LIFT" };
		if (typ < 1 || typ > 4) return null;
		for (Element e : typ == 4 ? Lifts(m_Pult) : Elems(m_Pult, tags[typ]))
			if (Int(e.getAttribute("IdDB"), 0) == id) return e;
		return null;
	}
	//---------------------------------------------------------------------------
	List<Lift> LiftsUnder(Element node)
	{
		List<Lift> r = new ArrayList<>();
		if (node != null)
			for (Lift l : m_Lifts.values())
				for (Node n = l.m_Elem; n != null; n = n.getParentNode())
					if (n == node) { r.add(l); break; }
		return r;
	}
	//---------------------------------------------------------------------------
	/**
	 * Counts for tmStatLUNode, as StatNodeLUActivity names them: all lifts; controlled (InsContr);
	 * and of the controlled ones: unknown (no valid status or NoInform), no link (NoLink), no MCS
	 * (sensor bit 0, the control station, clear), fault (an error bit, CSostDev.IsError), call
	 * (status bit 10 or 25). A lift counts in one of unknown / no link / no MCS at most; fault and
	 * call are only counted for lifts with a link.
	 */
	static int[] Stat(List<Lift> lifts)
	{
		int[] c = new int[7];
		for (Lift l : lifts) {
			c[0]++;
			if (!l.m_InsContr) continue;
			c[1]++;
			CSostDev s = new CSostDev();
			byte[] b = l.m_Notif[5];
			if (b == null || !s.SetData(b, 0, b.length) || s.tstBit(CSostDev.sbNoInform)) { c[2]++; continue; }
			if (s.tstBit(CSostDev.sbNoLink)) { c[3]++; continue; }
			byte[] sens = l.m_Notif[7];
			if (sens != null && sens.length >= 4 && sens.length != 8 && (sens[0] & 1) == 0) c[4]++;
			if (s.IsError()) c[5]++;
			if (s.tstBit(CSostDev.sbAsk) || s.tstBit(CSostDev.sbAskMP)) c[6]++;
		}
		return c;
	}
	//---------------------------------------------------------------------------
	/** A copy of every field but m_Warn, in which lift id has the tmNotif options notif (what a command changed). */
	DispServerData With(int id, byte[][] notif)
	{
		DispServerData d = new DispServerData();
		d.m_Users.addAll(m_Users);
		d.m_Pars.addAll(m_Pars);
		d.m_Pult = m_Pult;
		d.m_Config = m_Config;
		d.m_Parts.addAll(m_Parts);
		d.m_CRC = m_CRC;
		d.m_Root = m_Root;
		for (Lift l : m_Lifts.values()) {
			Lift n = l;
			if (l.m_IdDB == id) {
				n = new Lift();
				n.m_IdDB = id;
				n.m_InsContr = l.m_InsContr;
				n.m_Elem = l.m_Elem;
				System.arraycopy(notif, 0, n.m_Notif, 0, n.m_Notif.length);
			}
			d.m_Lifts.put(n.m_IdDB, n);
		}
		return d;
	}
	//---------------------------------------------------------------------------
	User FindUser(String name)
	{
		for (User u : m_Users) if (u.m_Name.equals(name)) return u;
		return null;
	}
	//---------------------------------------------------------------------------
	// The key of CSendDisp.Connect(Login, Driver, Password).
	static byte[] Key(String login, String driver, String password)
	{
		return new CIdeaKey(login, driver, "", CIdeaKey.ToMD5(password), CSendDisp.m_Maska).Key().clone();
	}
	//---------------------------------------------------------------------------
	static List<Element> Elems(Element parent, String tag)
	{
		List<Element> r = new ArrayList<>();
		NodeList nl = parent.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
		return r;
	}
	/** LIFT elements of HOME (a GROUP holds LIFT references too). */
	static List<Element> Lifts(Element pult)
	{
		List<Element> r = Elems(pult, "LIFT");
		r.removeIf(e -> !e.getParentNode().getNodeName().equals("HOME"));
		return r;
	}
	static Element First(Element parent, String tag)
	{
		List<Element> r = Elems(parent, tag);
		return r.isEmpty() ? null : r.get(0);
	}
	static void DropBlanks(Node n)
	{
		for (Node c = n.getFirstChild(); c != null;) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) n.removeChild(c);
			else if (c.getNodeType() == Node.COMMENT_NODE) n.removeChild(c);
			else DropBlanks(c);
			c = next;
		}
	}
	static String ToString(Document doc) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}
	/** Decimal or 0x hex; negative allowed; an empty or bad value gives def. */
	static int Int(String s, int def)
	{
		try { return (int) (long) Long.decode(s.trim()); } catch (Exception e) { return def; }
	}
	static int[] Ints(String s)
	{
		String[] p = s.trim().split("[\\s,;]+");
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++) r[i] = Int(p[i], 0);
		return r;
	}
	/** "01 0A FF" or "010AFF". */
	static byte[] Hex(String s)
	{
		s = s.replaceAll("[\\s,;]", "");
		if (s.length() % 2 != 0) throw new NumberFormatException("odd number of hex digits: " + s);
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
	static String Hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%s%02X", sb.length() > 0 ? " " : "", x));
		return sb.toString();
	}
}
