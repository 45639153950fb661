// Part of the stand-in for the dispatching server (see DispServer.java): the lift units behind it.
// A lift unit is a device on its lift's bus, so it can't be had here. The server relays to it what
// an app sends with tmSendMsg (44): a CPackMes of CMes requests (type 58), and relays the unit's
// answers (CMes type 26) as tmMsg (46) to each client that subscribed to the lift with
// tmSubscMsg (45) flag 1 (flag 0 ends it). A unit starts from its Units/Unit element of the data
// file (see the data file's head) and keeps what it is told (NVRAM, panels, tests) in memory while
// the server runs. It answers the requests addressed to its UM and Slot:
//   ask 0   its ident block (Ident)
//   ask 15  NVRAM: a word read (word w = bytes 2w and 2w+1) or a byte written (echoed)
//   ask 14  the service panels, each a small menu over the unit's NVRAM and its lift's state,
//           driven by the keys that arrive: ASvt, the service device of the MCS (two lines of 16
//           characters) and ATool, the unit's own service device (6 bytes of text or a graph)
//   ask 18  sub 11 the battery test, sub 8 the self-test of the intercom's noise alarm
package lkds.alib;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

class DispServerUnit
{
	/** The lift unit of a lift: its data and state. */
	static class Unit
	{
		int m_IdDB, m_UM, m_Slot;
		byte[] m_Ident;
		int[] m_Data = new int[64];  // NVRAM as in the data file
		int[] m_NVRAM = new int[64];
		// battery test: voltages as raw bytes
		int m_UFull, m_URest, m_Drop, m_Seconds, m_UStart, m_UFinish, m_Result;
		long m_TestBeg;
		boolean m_Test;
		// noise alarm: the levels the microphone gives in turn, and what it measured
		int[] m_Levels = { 0 };
		int m_Next, m_Level, m_Sum, m_Count, m_Attempts;
		// the panel of the last key: 0 none, 1 ASvt, 2 ATool; an empty ask 14 is answered by it
		int m_Panel;
		int m_SvtParam = -1;         // ASvt: -1 the status screen, else the parameter (NVRAM byte)
		boolean m_SvtSet;            // ASvt: SET pressed, digits are the new value
		String m_SvtInput = "";      // ASvt: digits typed
		char m_ToolMode = 'V';       // ATool: the screen (letter of its answer)
		int m_ToolAdr, m_ToolNum = -1; // ATool: NVRAM address shown, number typed (-1 none)
	}

	static final Map<Integer, Unit> s_Units = new ConcurrentHashMap<>();
	/** Client ("address:port") -> lifts it subscribed to. */
	static final Map<String, Set<Integer>> s_Subsc = new ConcurrentHashMap<>();

	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		int typ = Mes.TypMes();
		int[] lu = { 0 }, v = { 0 }, n = { 0 };
		if (typ == CMesDisp.typMes.tmSubscMsg) {
			// Create_SubscMsg: u32 LU, u8 1/0
			Mes.FrsParse();
			if (!Mes.Get(lu, 4) || !Mes.Get(v, 1)) return true;
			Set<Integer> set = s_Subsc.computeIfAbsent(c.m_Id, k -> ConcurrentHashMap.newKeySet());
			if (v[0] != 0) set.add(lu[0]); else set.remove(lu[0]);
			DispServer.Log(c + ": SubscMsg lift " + lu[0] + " " + v[0]);
			return true;
		}
		if (typ != CMesDisp.typMes.tmSendMsg) return false;
		// Create_SendMsg: u32 LU, u8 8, u8 n, n bytes of CPackMes
		byte[] buf = new byte[256];
		Mes.FrsParse();
		if (!Mes.Get(lu, 4) || !Mes.Get(v, 1) || !Mes.Get(n, 1) || !Mes.Get(buf, n[0])) return true;
		Unit u = Find(s, lu[0]);
		if (u == null) {
			DispServer.Log(c + ": SendMsg to lift " + lu[0] + ", which has no unit in the data");
			return true;
		}
		boolean subsc = s_Subsc.getOrDefault(c.m_Id, Set.of()).contains(lu[0]);
		CPackMes p = new CPackMes(n[0], buf, 0);
		CMes q = new CMes();
		p.BegGet();
		while (p.GetMes(q)) {
			CMes r = Answer(s, u, q);
			if (r != null && subsc) out.add(Msg(lu[0], r));
		}
		return true;
	}
	//---------------------------------------------------------------------------
	/** The unit of lift lu, made from its Unit element on first use; null when it has none. */
	static Unit Find(DispServer s, int lu)
	{
		Unit u = s_Units.get(lu);
		if (u != null) return u;
		DispServerData d = s.m_Data;
		DispServerData.Lift l = d.m_Lifts.get(lu);
		if (l == null) return null;
		for (Element e : DispServerData.Elems(d.m_Root, "Unit")) {
			if (DispServerData.Int(e.getAttribute("IdDB"), 0) != lu) continue;
			u = new Unit();
			u.m_IdDB = lu;
			u.m_UM = DispServerData.Int(l.m_Elem.getAttribute("UM"), 0);
			u.m_Slot = DispServerData.Int(l.m_Elem.getAttribute("Slot"), 0) & 0x0F;
			u.m_Ident = DispServerData.Hex(e.getAttribute("Ident"));
			byte[] nv = DispServerData.Hex(e.getAttribute("NVRAM"));
			for (int i = 0; i < nv.length && i < 64; i++) u.m_Data[i] = nv[i] & 0xFF;
			u.m_NVRAM = u.m_Data.clone();
			int[] b = DispServerData.Ints(e.getAttribute("Battery").isEmpty() ? "0 0 0 1" : e.getAttribute("Battery"));
			u.m_UFull = b[0];
			u.m_URest = b[1];
			u.m_Drop = b[2];
			u.m_Seconds = Math.max(1, b[3]);
			if (!e.getAttribute("Noise").trim().isEmpty()) u.m_Levels = DispServerData.Ints(e.getAttribute("Noise"));
			Measure(u); // the one measurement at power-up
			s_Units.put(lu, u);
			return u;
		}
		return null;
	}
	//---------------------------------------------------------------------------
	/** The unit's answer to request q, or null. */
	static CMes Answer(DispServer s, Unit u, CMes q)
	{
		if (q.m_iTypMes.m_Value != CMes.typMes.tmGetSostD || q.m_iUmDest != u.m_UM || q.m_iSlDest != u.m_Slot) return null;
		byte[] b = new byte[60];
		switch (q.m_iAsk.m_Value) {
		case 0:
			return Reply(u, q, u.m_Ident, u.m_Ident.length);
		case 15: {
			// 4 six-bit values = 3 bytes: address bits 0-6 | 0x80 write; address bits 7-12; value
			CMes.Conv6To8(4, q.Body(), 8, b, 0, 3);
			if ((b[0] & 0x80) == 0) {
				int w = b[0] & 0x7F;
				if (w >= 32) return null;
				byte[] r = { (byte) w, (byte) u.m_NVRAM[2 * w], (byte) u.m_NVRAM[2 * w + 1] };
				return Reply(u, q, r, 3);
			}
			int adr = (b[0] & 0x7F) | (b[1] & 0x3F) << 7;
			if (adr < 64) u.m_NVRAM[adr] = b[2] & 0xFF;
			DispServer.Log("unit " + u.m_IdDB + ": NVRAM[" + adr + "] = " + (b[2] & 0xFF));
			return Reply(u, q, b, 3);
		}
		case 14: {
			// a key (4 six-bit values before the 2 level bytes) or none (a poll)
			if (q.Len() >= 14) {
				CMes.Conv6To8(4, q.Body(), 8, b, 0, 3);
				int b0 = b[0] & 0xFF;
				if (b0 == 0xEF) { // the panel closes
					u.m_Panel = 0;
					return null;
				}
				if (b0 == 0xED) {
					u.m_Panel = 2;
					ToolKey(s, u, b[1] & 0xFF);
				} else {
					u.m_Panel = 1;
					SvtKey(u, (char) b0);
				}
			}
			if (u.m_Panel == 1) {
				byte[] t = Svt(s, u).getBytes(Charset.forName("windows-1251"));
				return Reply(u, q, Arrays.copyOf(t, 33), 33);
			}
			if (u.m_Panel == 2) return Reply(u, q, Tool(s, u), 6);
			return null;
		}
		case 18: {
			// sub, data (subServ18: 8-bit bytes sent 6-bit)
			CMes.Conv6To8(q.Len() - 8, q.Body(), 8, b, 0, b.length);
			if (b[0] == 11) return Reply(u, q, Battery(u, b[1]), 8);
			if (b[0] == 8) {
				if (b[1] == 1) Measure(u);
				byte[] r = { 8, (byte) u.m_NVRAM[10], (byte) u.m_Level, (byte) (u.m_Sum / u.m_Count), (byte) u.m_Attempts };
				return Reply(u, q, r, 5);
			}
			return null;
		}
		}
		return null;
	}
	//---------------------------------------------------------------------------
	/** A type-26 answer to q: n bytes of data sent 6-bit, then 2 level bytes (0). */
	static CMes Reply(Unit u, CMes q, byte[] data, int n)
	{
		int n6 = (n + 2) / 3 * 4;
		byte[] b6 = new byte[n6];
		CMes.Conv8To6(n, Arrays.copyOf(data, (n + 2) / 3 * 3), 0, b6, 0, n6);
		return new CMes(q.m_iUmOrig, q.m_iSlOrig, u.m_UM, u.m_Slot, q.m_iDev, new CMes.typMes(CMes.typMes.tmSostUnitD),
				q.m_iAsk, b6, n6, 0);
	}
	/** tmMsg (46), read by Parse_Msg: u32 LU, u8 n, n bytes of CPackMes holding r. */
	static CMesDisp Msg(int lu, CMes r)
	{
		CPackMes p = new CPackMes();
		p.AddMes(r);
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmMsg);
		m.Add(lu, 4);
		m.Add(p.Len(), 1);
		m.Add(p.Body(), p.Len());
		return m;
	}
	//---------------------------------------------------------------------------
	/** Battery test (sub 11): cmd 1 starts, 2 stops, 0 polls. sub, UCur, UFull, UStart, UFinish, seconds left, flags (1 test, 2 good, 4 bad), next test (20 min). */
	static byte[] Battery(Unit u, int cmd)
	{
		long now = System.currentTimeMillis(), all = u.m_Seconds * 1000L;
		int ucur = u.m_URest, left = 0;
		if (u.m_Test) {
			long ms = now - u.m_TestBeg;
			ucur = u.m_UStart - (int) (u.m_Drop * Math.min(ms, all) / all);
			if (cmd == 2) {
				u.m_Test = false;
				u.m_UFinish = ucur;
				u.m_Result = 0;
			} else if (ms >= all) {
				u.m_Test = false;
				u.m_UFinish = ucur;
				u.m_Result = u.m_UFinish * 10 >= u.m_UFull * 9 ? 2 : 4;
			} else
				left = (int) ((all - ms + 999) / 1000);
		} else if (cmd == 1) {
			u.m_Test = true;
			u.m_TestBeg = now;
			u.m_UStart = u.m_URest;
			u.m_UFinish = 0;
			u.m_Result = 0;
			left = u.m_Seconds;
		}
		if (!u.m_Test) ucur = u.m_URest;
		return new byte[] { 11, (byte) ucur, (byte) u.m_UFull, (byte) u.m_UStart, (byte) u.m_UFinish, (byte) left,
				(byte) ((u.m_Test ? 1 : 0) | u.m_Result), 72 };
	}
	/** The noise alarm measures the next level; an alarm is counted when it is on (NVRAM 17 = 0x55) and the level reaches the criterion (NVRAM 10). */
	static void Measure(Unit u)
	{
		u.m_Level = u.m_Levels[u.m_Next++ % u.m_Levels.length];
		u.m_Sum += u.m_Level;
		u.m_Count++;
		int crit = u.m_NVRAM[10];
		if (u.m_NVRAM[17] == 0x55 && crit >= 1 && crit <= 100 && u.m_Level >= crit) u.m_Attempts++;
	}
	//---------------------------------------------------------------------------
	/** ASvt keys: MODULE the status; FUNC the parameter typed (or the current one); GO ON / GO BACK the next / previous; SET, digits and ENTER change it; CLEAR drops what was typed. */
	static void SvtKey(Unit u, char k)
	{
		if (k >= '0' && k <= '9') {
			if (u.m_SvtInput.length() < 3) u.m_SvtInput += k;
			return;
		}
		switch (k) {
		case 'M':
			u.m_SvtParam = -1;
			break;
		case 'F':
			if (!u.m_SvtInput.isEmpty()) {
				int p = Integer.parseInt(u.m_SvtInput);
				if (p < 64) u.m_SvtParam = p;
			} else if (u.m_SvtParam < 0) u.m_SvtParam = 0;
			break;
		case '>':
			u.m_SvtParam = (u.m_SvtParam + 1) % 64;
			break;
		case '<':
			u.m_SvtParam = u.m_SvtParam <= 0 ? 63 : u.m_SvtParam - 1;
			break;
		case 'S':
			if (u.m_SvtParam < 0) return;
			u.m_SvtSet = true;
			u.m_SvtInput = "";
			return;
		case '\r':
			if (u.m_SvtSet && !u.m_SvtInput.isEmpty() && Integer.parseInt(u.m_SvtInput) < 256) {
				u.m_NVRAM[u.m_SvtParam] = Integer.parseInt(u.m_SvtInput);
				DispServer.Log("unit " + u.m_IdDB + ": ASvt NVRAM[" + u.m_SvtParam + "] = " + u.m_SvtInput);
			}
			break;
		case 0x7F:
			break;
		default:
			return; // no function here
		}
		u.m_SvtSet = false;
		u.m_SvtInput = "";
	}
	/** ASvt's display: two lines of 16 characters. */
	static String Svt(DispServer s, Unit u)
	{
		String l1, l2;
		if (u.m_SvtParam < 0) {
			byte[] lv = Notif(s, u, 6, 4);
			l1 = "ЭТАЖ " + ((lv[0] & 0xFF) >> 1) + " ИЗ " + ((lv[1] & 0xFF) >> 1);
			CSostDev d = new CSostDev();
			byte[] st = Notif(s, u, 5, 6);
			d.SetData(st, 0, st.length);
			l2 = !u.m_SvtInput.isEmpty() ? "> " + u.m_SvtInput : d.IsError() ? "НЕИСПРАВНОСТЬ" : "НОРМА";
		} else {
			l1 = String.format("ПАРАМЕТР %02d", u.m_SvtParam);
			l2 = u.m_SvtSet ? "НОВОЕ: " + u.m_SvtInput
					: !u.m_SvtInput.isEmpty() ? "> " + u.m_SvtInput : "ЗНАЧЕНИЕ: " + u.m_NVRAM[u.m_SvtParam];
		}
		return String.format("%-16.16s%-16.16s", l1, l2);
	}
	//---------------------------------------------------------------------------
	/** ATool keys: the shifted ones pick a screen; digits type a number (shown as A), Enter takes it as the NVRAM address; >> and << step the address. */
	static void ToolKey(DispServer s, Unit u, int k)
	{
		if (k <= 9) {
			u.m_ToolNum = u.m_ToolNum < 0 || u.m_ToolNum * 10 + k > 255 ? k : u.m_ToolNum * 10 + k;
			return;
		}
		switch (k) {
		case 0xFF: // Request: the same screen again
			return;
		case 0xF1: // Enter: the NVRAM address typed, or the unit's bus address
			if (u.m_ToolMode == 'R' && u.m_ToolNum >= 0) u.m_ToolAdr = u.m_ToolNum % 64;
			else u.m_ToolMode = 'A';
			break;
		case 0xF4:
			u.m_ToolAdr = (u.m_ToolAdr + 1) % 64;
			break;
		case 0xF5:
			u.m_ToolAdr = (u.m_ToolAdr + 63) % 64;
			break;
		case 0xF0: u.m_ToolMode = 'V'; break; // Reset S-tool
		case 0xF8: u.m_ToolMode = 'S'; break; // Status
		case 0xFD: u.m_ToolMode = 'L'; break; // Floors
		case 0xF3: u.m_ToolMode = 'R'; break; // Read NVRAM
		case 0xFE: u.m_ToolMode = 'D'; break; // Sensors (graph)
		case 0xF7: u.m_ToolMode = 'K'; break; // Control points (graph)
		case 0x76: u.m_ToolMode = 'W'; break; // Write NVRAM
		case 0xE3: // Default NVRAM: back to the data file's
			u.m_NVRAM = u.m_Data.clone();
			u.m_ToolMode = 'W';
			DispServer.Log("unit " + u.m_IdDB + ": NVRAM set to default");
			break;
		default: // Reset blocks, Turn off, Read RAM, MP: done
			u.m_ToolMode = 'E';
		}
		u.m_ToolNum = -1;
	}
	/** ATool's 6 bytes: a letter and its values, or 0x80 | letter and a 32-bit mask (a graph). */
	static byte[] Tool(DispServer s, Unit u)
	{
		if (u.m_ToolNum >= 0) return new byte[] { 'A', (byte) u.m_ToolNum, 0, 0, 0, 0 };
		switch (u.m_ToolMode) {
		case 'V':
			return new byte[] { 'V', u.m_Ident[2], u.m_Ident[3], u.m_Ident[4], 0, 0 };
		case 'S': {
			byte[] st = Notif(s, u, 5, 6);
			return new byte[] { 'S', st[0], st[1], 0, 0, 0 };
		}
		case 'L': {
			byte[] lv = Notif(s, u, 6, 4);
			return new byte[] { 'L', lv[0], lv[1], lv[2], lv[3], 0 };
		}
		case 'R':
			return new byte[] { 'R', (byte) u.m_ToolAdr, (byte) u.m_NVRAM[u.m_ToolAdr], 0, 0, 0 };
		case 'A':
			return new byte[] { 'A', (byte) DispServerData.Int(s.m_Data.m_Lifts.get(u.m_IdDB).m_Elem.getAttribute("Addr"), 0), 0, 0, 0, 0 };
		case 'W':
			return new byte[] { 'W', 100, 0, 0, 0, 0 };
		case 'D':
		case 'K': {
			// bit n of the sensors (D) or of the status (K) is bit n % 6 of byte n / 6
			byte[] b = u.m_ToolMode == 'D' ? Notif(s, u, 7, 6) : Notif(s, u, 5, 6);
			int mask = 0;
			for (int i = 0; i < 32; i++) if ((b[i / 6] & (1 << i % 6)) != 0) mask |= 1 << i;
			return new byte[] { (byte) (0x80 | u.m_ToolMode), (byte) mask, (byte) (mask >> 8), (byte) (mask >> 16), (byte) (mask >> 24), 0 };
		}
		}
		return new byte[] { 'E', 0, 0, 0, 0, 0 };
	}
	/** The option bytes of tmNotif typ of the unit's lift, at least n (zeros when not known). */
	static byte[] Notif(DispServer s, Unit u, int typ, int n)
	{
		DispServerData.Lift l = s.m_Data.m_Lifts.get(u.m_IdDB);
		byte[] b = l == null ? null : l.m_Notif[typ];
		return b == null ? new byte[n] : Arrays.copyOf(b, Math.max(n, b.length));
	}
}
