// Part of the stand-in for the dispatching server (see DispServer.java): the lift screen's requests to the server: state list, car state, unit type, commands, statistics, faults.
//
// The state list (tmOpenScanState, tmGetNextState) names the status bits the lift has set, by the
// lift's TabState in PULT, else PULT's own TabState, else StateNames in the data file. The car state
// and the unit type come from the lift's state (States) and its Lifts/Lift element. A command is
// carried out on the lift as its unit would (state bits, outputs in the sensor bytes): the server
// then sends what changed to the clients as tmNotif and journals it (DispServer.Reload). A lift with
// no link (no Sost, NoInform or NoLink) takes no command. The statistics and the fault records are
// those of Lifts/Lift; a statistics selection starts with the last record before its dates (the
// start of its first interval). A client subscribed to a lift (tmSubscDial) gets its sensor changes
// (tmNotif 7, 8); the other notifications go to every client.
package lkds.alib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

class DispServerLift
{
	/** What one client has open with this part of the server. */
	static class Open
	{
		final Set<Integer> m_Subsc = ConcurrentHashMap.newKeySet(); // lifts of tmSubscDial
		final Map<Integer, List<CMesDisp>> m_Scan = new ConcurrentHashMap<>(); // lift: states not yet sent
		volatile List<CMesDisp> m_Stat;      // open statistics selection (tmStatist), frame n at n-1
		volatile List<CMesDisp> m_Err;       // open fault selection (tmErr), record n at n-1
	}
	static final Map<String, Open> s_Open = new ConcurrentHashMap<>(); // by DispServerClient.m_Id (a CSendDisp is a list: no key)

	/** A record of Lifts/Lift: Stat (the unit's running counters) or Fault (its bytes). */
	static class Rec
	{
		Date m_Date;
		int[] m_Val = new int[4];            // Stat: Starts, Time, DoorStarts, DoorTime
		byte[] m_Data;                       // Fault: the fault record as the unit keeps it
	}

	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		DispServerData d = s.m_Data;
		Open o = s_Open.computeIfAbsent(c.m_Id, k -> new Open());
		int[] a = { 0 }, b = { 0 };
		Date[] d1 = { new Date(0) }, d2 = { new Date(0) };
		int typ = Mes.FrsParse();
		switch (typ) {
		case CMesDisp.typMes.tmSubscDial:         // u32 lift, u8 0 = subscribe, 1 = end
			if (!Mes.Get(a, 4) || !Mes.Get(b, 1)) return true;
			if (b[0] == 0) o.m_Subsc.add(a[0]); else o.m_Subsc.remove(a[0]);
			DispServer.Log(c + ": SubscDial lift " + a[0] + (b[0] == 0 ? " on" : " off"));
			return true;
		case CMesDisp.typMes.tmOpenScanState: {   // u32 lift
			if (!Mes.Get(a, 4)) return true;
			List<CMesDisp> list = new ArrayList<>();
			DispServerData.Lift l = d.m_Lifts.get(a[0]);
			CSostDev st = Sost(l);
			if (st != null)
				for (int bit = 0; bit <= CSostDev.sbNoLink; bit++)
					if (st.tstBit(bit)) list.add(NextState(a[0], 0, bit, CSostDev.IsError(bit) ? 1 : 0, StateName(d, l, bit)));
			o.m_Scan.put(a[0], list);
			DispServer.Log(c + ": OpenScanState lift " + a[0] + " -> " + list.size() + " states");
			return true;
		}
		case CMesDisp.typMes.tmGetNextState: {    // u32 lift; the end mark (type bit 0) after the last
			if (!Mes.Get(a, 4)) return true;
			List<CMesDisp> list = o.m_Scan.get(a[0]);
			out.add(list == null || list.isEmpty() ? NextState(a[0], 1, 0, 0, "") : list.remove(0));
			return true;
		}
		case CMesDisp.typMes.tmGetStateCar:       // u32 lift
			if (!Mes.Get(a, 4)) return true;
			out.add(Str(CMesDisp.typMes.tmStateCar, a[0], Car(d.m_Lifts.get(a[0]))));
			return true;
		case CMesDisp.typMes.tmGetTypLU: {        // u32 lift
			if (!Mes.Get(a, 4)) return true;
			DispServerData.Lift l = d.m_Lifts.get(a[0]);
			Element e = Data(d, a[0]);
			String t = e != null && e.hasAttribute("TypLU") ? e.getAttribute("TypLU")
					: l != null && l.m_Notif[4] != null ? String.format("ЛБ, тип %d.%d", l.m_Notif[4][0] & 0xFF, l.m_Notif[4][1] & 0xFF) : "";
			out.add(Str(CMesDisp.typMes.tmTypLU, a[0], t));
			return true;
		}
		case CMesDisp.typMes.tmCleanErr:          // u32 lift
			if (!Mes.Get(a, 4)) return true;
			Command(s, c, a[0], "CleanErr", n -> {
				CSostDev st = Sost(n[5]);
				for (int bit = 0; bit < CSostDev.sbNoMove; bit++)
					if (CSostDev.IsError(bit)) st.clrBit(bit);
				n[5] = Bytes(st);
				// no fault left: the icon of the lift without its faults
				if (!st.IsError() && n[12] != null && n[12].length >= 2 && n[12][0] == 1) n[12][0] = n[12][1];
			});
			return true;
		case CMesDisp.typMes.tmMngOutput: {       // u32 lift, u8 on, u8 n, n bytes (byte 0: outputs, bit k = output k+1)
			byte[] x = new byte[255];
			if (!Mes.Get(a, 4) || !Mes.Get(b, 1)) return true;
			int[] len = { 0 };
			if (!Mes.Get(len, 1) || !Mes.Get(x, len[0])) return true;
			boolean on = b[0] != 0;
			DispServerData.Lift l = d.m_Lifts.get(a[0]);
			if (len[0] == 0)
				Command(s, c, a[0], on ? "power on" : "power off", n -> Power(l, n, on));
			else {
				int mask = x[0] & 0xFF;
				Command(s, c, a[0], (on ? "on" : "off") + " outputs " + mask, n -> {
					for (int k = 0; k < 8; k++)
						if ((mask & 1 << k) != 0) Output(s, l, n, k + 1, on);
				});
			}
			return true;
		}
		case CMesDisp.typMes.tmGradOff: {         // u32 lift: off once the car has stopped
			if (!Mes.Get(a, 4)) return true;
			DispServerData.Lift l = d.m_Lifts.get(a[0]);
			Command(s, c, a[0], "GradOff", n -> Power(l, n, false));
			return true;
		}
		case CMesDisp.typMes.tmGetParamStatict: { // u32 lift -> lift, date of the last record, period (s)
			if (!Mes.Get(a, 4)) return true;
			List<Rec> r = Recs(d, a[0], "Stat");
			Element e = Data(d, a[0]);
			CMesDisp m = new CMesDisp();
			m.SetTypMes(CMesDisp.typMes.tmParamStatict);
			m.Add(a[0], 4);
			m.Add(r.isEmpty() ? new Date() : r.get(r.size() - 1).m_Date);
			m.Add((double) (e != null ? DispServerData.Int(e.getAttribute("StatPeriod"), 3600) : 3600));
			out.add(m);
			return true;
		}
		case CMesDisp.typMes.tmOpenStatist: {     // u32 lift, date, date
			if (!Mes.Get(a, 4) || !Mes.Get(d1) || !Mes.Get(d2)) return true;
			List<CMesDisp> sel = new ArrayList<>();
			List<Rec> r = Select(Recs(d, a[0], "Stat"), d1[0], d2[0], true);
			for (Rec x : r) {
				CMesDisp m = new CMesDisp();
				m.SetTypMes(CMesDisp.typMes.tmStatist);
				m.Add(sel.size() + 1, 4);
				m.Add(a[0], 4);
				m.Add(r.size(), 4);
				m.Add(x.m_Date);
				for (int v : x.m_Val) m.Add(v, 4);
				sel.add(m);
			}
			o.m_Stat = sel;
			out.add(State(CMesDisp.typMes.tmStateOpenStatist, sel.size()));
			DispServer.Log(c + ": OpenStatist lift " + a[0] + " -> " + sel.size() + " records");
			return true;
		}
		case CMesDisp.typMes.tmOpenErr: {         // u32 lift, date, date
			if (!Mes.Get(a, 4) || !Mes.Get(d1) || !Mes.Get(d2)) return true;
			List<CMesDisp> sel = new ArrayList<>();
			for (Rec x : Select(Recs(d, a[0], "Fault"), d1[0], d2[0], false)) {
				CMesDisp m = new CMesDisp();
				m.SetTypMes(CMesDisp.typMes.tmErr);
				m.Add(sel.size() + 1, 4);
				m.Add(a[0], 4);
				m.Add(0, 4);
				m.Add(a[0], 4);
				m.Add(x.m_Date);
				m.Add(x.m_Data.length, 1);
				m.Add(x.m_Data, x.m_Data.length);
				sel.add(m);
			}
			o.m_Err = sel;
			out.add(State(CMesDisp.typMes.tmStateOpenErr, sel.size()));
			DispServer.Log(c + ": OpenErr lift " + a[0] + " -> " + sel.size() + " records");
			return true;
		}
		case CMesDisp.typMes.tmGetStatist:        // u32 frame (0 = all), u32 lift
		case CMesDisp.typMes.tmGetErr: {          // u32 record (0 = all), u32 lift
			List<CMesDisp> sel = typ == CMesDisp.typMes.tmGetStatist ? o.m_Stat : o.m_Err;
			if (!Mes.Get(a, 4) || sel == null) return true;
			for (int i = 1; i <= sel.size(); i++)
				if (a[0] == 0 || a[0] == i) out.add(sel.get(i - 1));
			return true;
		}
		case CMesDisp.typMes.tmCloseStatist:
			o.m_Stat = null;
			return true;
		case CMesDisp.typMes.tmCloseErr:
			o.m_Err = null;
			return true;
		}
		return false;
	}
	//---------------------------------------------------------------------------
	/** The messages of out that client c gets: sensor changes (tmNotif 7, 8) only of the lifts it subscribed. */
	static List<CMesDisp> ForClient(DispServerClient c, List<CMesDisp> out)
	{
		Open o = s_Open.get(c.m_Id);
		List<CMesDisp> r = new ArrayList<>();
		int[] t = { 0 }, lift = { 0 };
		for (CMesDisp m : out) {
			if (m.FrsParse() == CMesDisp.typMes.tmNotif && m.Get(t, 4) && m.Get(lift, 4) && (t[0] == 7 || t[0] == 8)
					&& (o == null || !o.m_Subsc.contains(lift[0])))
				continue;
			r.add(m);
		}
		return r;
	}
	//---------------------------------------------------------------------------
	/** A command to lift id: f changes a copy of the lift's tmNotif options; what changed goes out. */
	static void Command(DispServer s, DispServerClient c, int id, String what, java.util.function.Consumer<byte[][]> f)
	{
		synchronized (s) {
			DispServerData d = s.m_Data;
			DispServerData.Lift l = d.m_Lifts.get(id);
			CSostDev st = Sost(l);
			if (st == null || !st.testNet()) {
				DispServer.Log(c + ": " + what + " lift " + id + ": no link with the lift, not carried out");
				return;
			}
			byte[][] n = new byte[l.m_Notif.length][];
			for (int i = 0; i < n.length; i++) n[i] = l.m_Notif[i] == null ? null : l.m_Notif[i].clone();
			f.accept(n);
			DispServer.Log(c + ": " + what + " lift " + id);
			s.Reload(d.With(id, n));
		}
	}
	/** Lift power: off stops it (status bit 40, "the lift stands") and its main drive (bit 21). */
	static void Power(DispServerData.Lift l, byte[][] n, boolean on)
	{
		CSostDev st = Sost(n[5]);
		if (on) {
			st.clrBit(CSostDev.sbNoMove);
			// an escalator or a travolator shows its main drive running
			int t = DispServerData.Int(l.m_Elem.getAttribute("Typ"), 0);
			if (t == 1 || t == 2) st.setBit(CSostDev.sbOnDriver);
		} else {
			st.setBit(CSostDev.sbNoMove);
			st.clrBit(CSostDev.sbOnDriver);
		}
		n[5] = Bytes(st);
	}
	/** A user output k switched: its state is a sensor bit (1: 23; 4: 20 on an LB7, 19 on the others), and a journal record. */
	static void Output(DispServer s, DispServerData.Lift l, byte[][] n, int k, boolean on)
	{
		int bit = k == 1 ? 23 : k == 4 ? (n[4] != null && CDev.IsV7(n[4][0]) ? 20 : 19) : -1;
		if (bit < 0 || n[7] == null || n[7].length <= bit / 6) {
			DispServer.Log("lift " + l.m_IdDB + ": output " + k + " has no state here");
			return;
		}
		if (on) n[7][bit / 6] |= 1 << bit % 6; else n[7][bit / 6] &= ~(1 << bit % 6);
		// its texts: TabOut 1 for output 1, TabOut 2 for output 4 (as LUActivity's Out1 and Out4)
		String text = null;
		for (Element e : DispServerData.Elems(l.m_Elem, "Out"))
			if (DispServerData.Int(e.getAttribute("Number"), 0) == (k == 4 ? 2 : k)) text = e.getAttribute(on ? "LongOn" : "LongOff");
		DispServer.Rec r = new DispServer.Rec();
		r.m_LU = l.m_IdDB;
		r.m_Date = new Date();
		r.m_Flags = on ? EventA.flOn : 0;
		r.m_IconDev = r.m_Icon = n[12] != null && n[12].length > 0 ? n[12][0] & 0xFF : 0;
		r.m_Num = on ? CTabMessageB.nmOnOut : CTabMessageB.nmOffOut;
		r.m_Text = text != null && !text.isEmpty() ? text : "Выход " + k + (on ? " включён" : " выключен");
		s.Journal(r);
	}
	//---------------------------------------------------------------------------
	/** The text of the car state: level, moving and direction, doors, load (what the sensors tell). */
	static String Car(DispServerData.Lift l)
	{
		if (l == null) return "";
		StringBuilder sb = new StringBuilder();
		byte[] lv = l.m_Notif[6], s = l.m_Notif[7];
		if (lv != null) sb.append("Этаж ").append((lv[0] & 0xFF) >> 1).append(" из ").append((lv[1] & 0xFF) >> 1);
		if (s != null && s.length >= 4 && s.length != 8) {
			boolean full = s.length >= 12;
			sb.append(sb.length() > 0 ? ", " : "").append(!Bit(s, 8) ? "стоит"
					: full && Bit(s, 25) && !Bit(s, 26) ? "движется вверх" : full && Bit(s, 26) && !Bit(s, 25) ? "движется вниз" : "движется");
			if (full) {
				sb.append(Bit(s, 24) ? ", двери открыты" : ", двери закрыты");
				if (Bit(s, 29)) sb.append(", перегрузка");
				else if (Bit(s, 28)) sb.append(", загрузка 90 %");
				else if (Bit(s, 27)) sb.append(", в кабине груз от 15 кг");
			}
		}
		return sb.toString();
	}
	/** The name of a status bit: the lift's TabState, PULT's TabState, then StateNames. */
	static String StateName(DispServerData d, DispServerData.Lift l, int bit)
	{
		List<Element> states = DispServerData.Elems(l.m_Elem, "State");
		for (Element t : DispServerData.Elems(d.m_Pult, "TabState"))
			if (t.getParentNode() == d.m_Pult) states.addAll(DispServerData.Elems(t, "State"));
		for (Element e : states)
			if (DispServerData.Int(e.getAttribute("Number"), -1) == bit && DispServerData.Int(e.getAttribute("Disabl"), 0) == 0)
				return !e.getAttribute("MesForLog").isEmpty() ? e.getAttribute("MesForLog") : e.getAttribute("ShortName");
		Element names = DispServerData.First(d.m_Root, "StateNames");
		if (names != null)
			for (Element e : DispServerData.Elems(names, "Name"))
				if (DispServerData.Int(e.getAttribute("Bit"), -1) == bit) return e.getAttribute("Text");
		return "Состояние " + bit;
	}
	//---------------------------------------------------------------------------
	/** Lifts/Lift of lift id in the data file, or null. */
	static Element Data(DispServerData d, int id)
	{
		Element lifts = DispServerData.First(d.m_Root, "Lifts");
		if (lifts != null)
			for (Element e : DispServerData.Elems(lifts, "Lift"))
				if (DispServerData.Int(e.getAttribute("IdDB"), 0) == id) return e;
		return null;
	}
	/** The records (tag Stat or Fault) of lift id, by date. */
	static List<Rec> Recs(DispServerData d, int id, String tag)
	{
		List<Rec> r = new ArrayList<>();
		Element e = Data(d, id);
		if (e == null) return r;
		String[] val = { "Starts", "Time", "DoorStarts", "DoorTime" };
		for (Element x : DispServerData.Elems(e, tag)) {
			Rec rec = new Rec();
			try {
				rec.m_Date = When(x.getAttribute("Date"));
				rec.m_Data = DispServerData.Hex(x.getAttribute("Data"));
			} catch (Exception ex) {
				DispServer.Log("data: lift " + id + ": " + tag + " " + ex.getMessage());
				continue;
			}
			for (int i = 0; i < val.length; i++) rec.m_Val[i] = DispServerData.Int(x.getAttribute(val[i]), 0);
			r.add(rec);
		}
		r.sort((p, q) -> p.m_Date.compareTo(q.m_Date));
		return r;
	}
	/** The records from beg to end; with ref, the last one before beg too (the start of the first interval). */
	static List<Rec> Select(List<Rec> all, Date beg, Date end, boolean ref)
	{
		List<Rec> r = new ArrayList<>();
		Rec before = null;
		for (Rec x : all)
			if (x.m_Date.before(beg)) before = x;
			else if (!x.m_Date.after(end)) r.add(x);
		if (ref && before != null && !r.isEmpty()) r.add(0, before);
		return r;
	}
	/** "2025-03-01 10:00[:00]", or "-3 10:00[:00]": 3 days before today at that time ("0 10:00": today). */
	static Date When(String s) throws ParseException
	{
		s = s.trim();
		String[] p = s.split("\\s+");
		if (p.length == 2 && p[0].matches("-?\\d+")) {
			String[] hm = p[1].split(":");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, Integer.parseInt(p[0]));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			cal.set(Calendar.SECOND, hm.length > 2 ? Integer.parseInt(hm[2]) : 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		}
		return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s);
	}
	//---------------------------------------------------------------------------
	static CSostDev Sost(DispServerData.Lift l)
	{
		return l == null ? null : Sost(l.m_Notif[5]);
	}
	static CSostDev Sost(byte[] b)
	{
		CSostDev st = new CSostDev();
		return b != null && st.SetData(b, 0, b.length) ? st : null;
	}
	static byte[] Bytes(CSostDev st)
	{
		byte[] b = new byte[64];
		return java.util.Arrays.copyOf(b, st.GetData(b, b.length));
	}
	static boolean Bit(byte[] b, int n)
	{
		return n / 6 < b.length && (b[n / 6] & 1 << n % 6) != 0;
	}
	//---------------------------------------------------------------------------
	/** tmNextState (15), read by Parse_NextState as CSendDisp.NextSost uses it: u32 lift, u8 type (bit 0: end), u8 bit, u8 kind, string. */
	static CMesDisp NextState(int lift, int type, int bit, int kind, String text)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmNextState);
		m.Add(lift, 4);
		m.Add(type, 1);
		m.Add(bit, 1);
		m.Add(kind, 1);
		m.Add(text);
		return m;
	}
	/** tmStateCar (17), tmTypLU (32), read by Parse_StateCar / Parse_TypLU: u32 lift, string. */
	static CMesDisp Str(int typ, int lift, String text)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(typ);
		m.Add(lift, 4);
		m.Add(text);
		return m;
	}
	/** tmStateOpenStatist (34), tmStateOpenErr (39), read by Parse_StateOpenStatist / Parse_StateOpenErr: u32 error (0), u32 count. */
	static CMesDisp State(int typ, int count)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(typ);
		m.Add(0, 4);
		m.Add(count, 4);
		return m;
	}
}
