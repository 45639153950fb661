// Stand-in for the dispatching server (the real one commands the lift units and other machines and
// can't be had here). It plays that server from a data file (sample: stubs/disp-data.xml).
//
//   java -cp <classes>:<bcprov jar> lkds.alib.DispServer <data file> [port [bind address]]
//
// Port 45000 (Tree.s_UDPPort) and 127.0.0.1 by default. It runs in its own JVM because CIdea holds
// one key per process. alib does the wire: CReceivDisp (bound to the fixed port), one CSendDisp per
// client (window, acks, resends), CPackDisp, CMesDisp. The data file is watched (its content,
// every 200 ms): when it changes, it is read again and the changed lift states go out as tmNotif.
// -Ddisp.trace=true prints every packet.
package lkds.alib;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispServer extends CReceivDisp
{
	/** A journal record: an event from an app (tmEvent) or a state change of a lift. */
	static class Rec
	{
		int m_No;                    // journal record number, 1..
		int m_LU;                    // lift IdDB, 0 = none
		Date m_Date = new Date(0);
		int m_Flags, m_IconDev, m_Icon, m_Num, m_Tbl, m_Key;
		CSostDev m_Sost = new CSostDev();
		String m_Text = "";
	}

	final File m_File;
	final int m_Port;
	final InetAddress m_Host;
	volatile DispServerData m_Data;
	byte[] m_Bytes;                      // the data file as first read
	final Map<String, DispServerClient> m_Clients = new ConcurrentHashMap<>();
	final List<Rec> m_Journal = new ArrayList<>();
	static boolean s_Trace = Boolean.getBoolean("disp.trace");

	DispServer(File file, int port, InetAddress host) throws Exception
	{
		m_File = file;
		m_Port = port;
		m_Host = host;
		m_Bytes = Files.readAllBytes(file.toPath());
		m_Data = DispServerData.Load(m_Bytes);
		for (String w : m_Data.m_Warn) Log("data: " + w);
	}
	//---------------------------------------------------------------------------
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.err.println("usage: DispServer <data file> [port [bind address]]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 45000;
		InetAddress host = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
		DispServer s = new DispServer(new File(args[0]), port, host);
		s.Start();
		Log("listening on " + host.getHostAddress() + ":" + port + ", " + s.m_Data.m_Users.size() + " users, "
				+ s.m_Data.m_Lifts.size() + " lifts, config " + s.m_Data.m_Config.length() + " chars in "
				+ s.m_Data.m_Parts.size() + " parts");
		Runtime.getRuntime().addShutdownHook(new Thread(s::Stop));
		s.Watch();
	}
	//---------------------------------------------------------------------------
	/** The fixed port instead of alib's ephemeral one. */
	@Override boolean Bind(String[] strErr)
	{
		try {
			m_ListenSocket = new DatagramSocket(new InetSocketAddress(m_Host, m_Port));
			return true;
		} catch (SocketException e) {
			strErr[0] = "bind " + m_Host.getHostAddress() + ":" + m_Port + ": " + e.getMessage();
			return false;
		}
	}
	//---------------------------------------------------------------------------
	@Override public CSendDisp GetSendRemote(InetAddress ip, int port)
	{
		return m_Clients.get(ip.getHostAddress() + ":" + port);
	}
	//---------------------------------------------------------------------------
	/** A datagram from a new peer: find the user whose key decodes it; then send tmOpenLink. */
	@Override public CSendDisp Connect(InetAddress ip, int port, byte[] buf, int len)
	{
		DispServerData d = m_Data;
		for (DispServerData.User u : d.m_Users) {
			CPackDisp p = new CPackDisp();
			DispServerClient.s_KeyLock.lock();
			try {
				CIdea.Key(u.m_Key);
				p.Decoding(buf, len, new CIdea());
			} finally {
				DispServerClient.s_KeyLock.unlock();
			}
			if (!p.IsValid()) continue;
			if (p.IsNoMes()) return null; // acks of a link already dropped
			DispServerClient c = new DispServerClient(this, u, ip, port);
			try {
				c.Start();
			} catch (ErrorXML e) {
				Log(c + ": " + e.m_Message);
				return null;
			}
			m_Clients.put(c.m_Id, c);
			Log(c + ": linked (" + m_Clients.size() + " clients)");
			c.SendMes(DispServerMes.OpenLink(u.m_Access, u.m_IdentDB, u.m_Serial));
			return c;
		}
		Log(ip.getHostAddress() + ":" + port + ": " + len + " bytes no user's key decodes");
		return null;
	}
	//---------------------------------------------------------------------------
	@Override public void Disconnect(InetAddress ip, int port)
	{
		DispServerClient c = m_Clients.get(ip.getHostAddress() + ":" + port);
		if (c != null) Drop(c, "port unreachable");
	}
	/** Forgets the client; its threads stop on another thread (Drop may run on its own). */
	void Drop(DispServerClient c, String why)
	{
		if (m_Clients.remove(c.m_Id, c)) {
			Log(c + ": dropped, " + why);
			new Thread(c::Stop).start();
		}
	}
	@Override public void Stop()
	{
		for (DispServerClient c : m_Clients.values()) c.Stop();
		m_Clients.clear();
		super.Stop();
	}
	@Override public void BadPut(String mess) { Log(mess); }
	@Override public void BadPutErr(String mess, int uCodeErr) { Log(mess); }
	@Override public void BadPutMes(String mess, byte[] bufBuffer, int uLen) { Log(mess); }

	//---------------------------------------------------------------------------
	/** Everything a client sends, after alib has acked it and dropped repeats. */
	void Handle(DispServerClient c, CPackDisp Pack)
	{
		DispServerData d = m_Data;
		CMesDisp Mes = new CMesDisp();
		Pack.BegGet();
		while (Pack.GetMes(Mes)) {
			List<CMesDisp> out = new ArrayList<>();
			int typ = Mes.TypMes();
			switch (typ) {
			case CMesDisp.typMes.tmGetParCfg: {
				String[] name = { "" };
				int[] t = { 0 };
				if (!DispServerMes.GetParCfg(Mes, name, t)) break;
				if (t[0] == 4) c.m_Token = name[0];
				DispServerData.Par p = null;
				for (DispServerData.Par x : d.m_Pars) if (x.m_Name.equals(name[0]) && x.m_Type == t[0]) p = x;
				// Not in the data: the size of the configuration (parts, characters).
				out.add(p != null ? DispServerMes.ParCfg(p.m_Part, p.m_Val, p.m_Err)
						: DispServerMes.ParCfg(d.m_Parts.size(), d.m_Config.length(), 0));
				Log(c + ": GetParCfg \"" + name[0] + "\" " + t[0] + (p == null ? " (not in data: config size)" : ""));
				break;
			}
			case CMesDisp.typMes.tmGetConfig: {
				int part = DispServerMes.GetConfig(Mes), n = d.m_Parts.size();
				for (int i = 1; i <= n; i++)
					if (part == 0 || part == i) out.add(DispServerMes.Config(i, n, d.m_Parts.get(i - 1)));
				Log(c + ": GetConfig " + (part == 0 ? "all " + n + " parts" : "part " + part + (part > n ? " (none)" : "")));
				break;
			}
			case CMesDisp.typMes.tmRefrDev:
				c.m_Refresh = true;
				for (DispServerData.Lift l : d.m_Lifts.values()) out.addAll(Notifs(l, null));
				Log(c + ": RefrDev, " + out.size() + " notifications");
				break;
			case CMesDisp.typMes.tmRefreshLU: {
				DispServerData.Lift l = d.m_Lifts.get(DispServerMes.U32(Mes));
				if (l != null) out.addAll(Notifs(l, null));
				break;
			}
			case CMesDisp.typMes.tmGetStatLUNode: {
				int[] node = { 0 }, t = { 0 }, flag = { 0 };
				if (!DispServerMes.GetStatLUNode(Mes, node, t, flag)) break;
				List<DispServerData.Lift> lifts = d.LiftsUnder(d.Node(node[0], t[0]));
				int[] cnt = DispServerData.Stat(lifts);
				out.add(DispServerMes.StatLUNode(node[0], t[0], cnt));
				if (flag[0] == 1) for (DispServerData.Lift l : lifts) out.addAll(Notifs(l, null));
				Log(c + ": StatLUNode " + node[0] + "/" + t[0] + (flag[0] == 1 ? " refresh" : "") + " -> " + Arrays.toString(cnt));
				break;
			}
			case CMesDisp.typMes.tmEvent: {
				Rec r = new Rec();
				int[] num = { 0 }, lu = { 0 }, fl = { 0 }, idev = { 0 }, ic = { 0 }, n2 = { 0 }, tbl = { 0 }, key = { 0 };
				long[] code = { 0 };
				Date[] dt = { r.m_Date };
				String[] text = { "" };
				if (!Mes.Parse_Event(num, code, lu, dt, fl, idev, ic, n2, tbl, key, r.m_Sost, text)) break;
				r.m_LU = lu[0]; r.m_Flags = fl[0]; r.m_IconDev = idev[0]; r.m_Icon = ic[0];
				r.m_Num = n2[0]; r.m_Tbl = tbl[0]; r.m_Key = key[0]; r.m_Text = text[0];
				Journal(r);
				Log(c + ": event #" + r.m_No + " lift " + r.m_LU + " num " + r.m_Num + " \"" + r.m_Text + "\"");
				break;
			}
			case CMesDisp.typMes.tmOpenLog: {
				Date[] beg = { new Date(0) }, end = { new Date(0) };
				int[] v = new int[4];
				if (!DispServerMes.OpenLog(Mes, beg, end, v)) break;
				List<Rec> sel = new ArrayList<>();
				synchronized (m_Journal) {
					for (Rec r : m_Journal)
						if (!r.m_Date.before(beg[0]) && !r.m_Date.after(end[0]) && (v[0] == 0 || r.m_LU == v[0])
								&& (r.m_Flags & v[1]) == v[2] && (v[3] == 0xFF || r.m_Num == v[3]))
							sel.add(r);
				}
				c.m_Select = sel;
				out.add(DispServerMes.StateOpenLog(0, sel.size()));
				Log(c + ": OpenLog lift " + v[0] + " -> " + sel.size() + " records");
				break;
			}
			case CMesDisp.typMes.tmGetEventLog: {
				int n = DispServerMes.U32(Mes);
				List<Rec> sel = c.m_Select;
				if (sel == null) break;
				for (int i = 1; i <= sel.size(); i++)
					if (n == 0 || n == i) {
						Rec r = sel.get(i - 1);
						CMesDisp m = new CMesDisp();
						m.Create_Event(i, r.m_No, r.m_LU, r.m_Date, r.m_Flags, r.m_IconDev, r.m_Icon, r.m_Num, r.m_Tbl, r.m_Key, r.m_Sost, r.m_Text);
						out.add(m);
					}
				break;
			}
			case CMesDisp.typMes.tmCloseLog:
				c.m_Select = null;
				break;
			case CMesDisp.typMes.tmCloseLink:
				Drop(c, "CloseLink");
				return;
			default:
				if (!DispServerLift.Handle(this, c, Mes, out) && !DispServerUnit.Handle(this, c, Mes, out)
						&& !DispServerVoice.Handle(this, c, Mes, out))
					Log(c + ": message " + typ + " is not served here");
			}
			if (!out.isEmpty()) c.SendAll(out);
		}
	}
	//---------------------------------------------------------------------------
	/** tmNotif of a lift: every type it has, or only those that differ from old. */
	static List<CMesDisp> Notifs(DispServerData.Lift l, DispServerData.Lift old)
	{
		List<CMesDisp> r = new ArrayList<>();
		for (int t : DispServerData.s_NotifOrder) {
			byte[] b = l.m_Notif[t];
			if (b != null && (old == null || !Arrays.equals(b, old.m_Notif[t])))
				r.add(DispServerMes.Notif(t, l.m_IdDB, b));
		}
		return r;
	}
	//---------------------------------------------------------------------------
	void Journal(Rec r)
	{
		synchronized (m_Journal) {
			r.m_No = m_Journal.size() + 1;
			m_Journal.add(r);
		}
	}
	//---------------------------------------------------------------------------
	/** Polls the data file; a new content is loaded, and what changed goes to the clients. */
	void Watch() throws InterruptedException
	{
		byte[] last = m_Bytes;
		while (m_bOpen) {
			Thread.sleep(200);
			byte[] now;
			try {
				now = Files.readAllBytes(m_File.toPath());
			} catch (IOException e) {
				continue;
			}
			if (Arrays.equals(now, last)) continue;
			DispServerData d;
			try {
				d = DispServerData.Load(now);
			} catch (Exception e) {
				continue; // half written: try again on the next poll
			}
			last = now;
			for (String w : d.m_Warn) Log("data: " + w);
			Reload(d);
		}
	}
	void Reload(DispServerData d)
	{
		DispServerData old = m_Data;
		m_Data = d;
		List<CMesDisp> out = new ArrayList<>();
		if (!d.m_Config.equals(old.m_Config)) {
			// tmNotif 3: u16 lift count, code = CRC (Tree.HandlingEvent case 3)
			int n = d.m_Lifts.size();
			out.add(DispServerMes.Notif(3, d.m_CRC, new byte[] { (byte) n, (byte) (n >> 8) }));
			Log("config changed: " + n + " lifts, CRC " + d.m_CRC);
		}
		for (DispServerData.Lift l : d.m_Lifts.values()) {
			DispServerData.Lift o = old.m_Lifts.get(l.m_IdDB);
			List<CMesDisp> n = Notifs(l, o);
			if (n.isEmpty()) continue;
			out.addAll(n);
			JournalState(l, o);
			Log("lift " + l.m_IdDB + ": " + n.size() + " changed");
		}
		if (out.isEmpty()) return;
		for (DispServerClient c : m_Clients.values())
			if (c.m_Refresh) c.SendAll(DispServerLift.ForClient(c, out));
	}
	/** A record for each status bit a lift sets or clears (flags: 2 = set; number as EventA.ConvNum). */
	void JournalState(DispServerData.Lift l, DispServerData.Lift o)
	{
		CSostDev now = new CSostDev(), was = new CSostDev();
		byte[] b = l.m_Notif[5], ob = o == null ? null : o.m_Notif[5];
		if (b == null || !now.SetData(b, 0, b.length)) return;
		if (ob != null) was.SetData(ob, 0, ob.length);
		byte[] icon = l.m_Notif[12];
		EventA ea = new EventA();
		for (int bit = 0; bit <= CSostDev.sbNoLink; bit++) {
			if (now.tstBit(bit) == was.tstBit(bit)) continue;
			Rec r = new Rec();
			r.m_LU = l.m_IdDB;
			r.m_Date = new Date();
			r.m_Flags = now.tstBit(bit) ? EventA.flOn : 0;
			r.m_IconDev = icon != null && icon.length > 0 ? icon[0] & 0xFF : 0;
			r.m_Icon = r.m_IconDev;
			r.m_Num = ea.ConvNum(bit);
			r.m_Sost.Copy(now);
			r.m_Text = DispServerLift.StateName(m_Data, l, bit) + (now.tstBit(bit) ? " +" : " -");
			Journal(r);
		}
	}
	//---------------------------------------------------------------------------
	void Trace(DispServerClient c, String dir, CPackDisp p)
	{
		if (s_Trace) Log(c + " " + dir + p);
	}
	static void Log(String s)
	{
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
	}
}
