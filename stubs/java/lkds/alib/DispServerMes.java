// Stand-in for the dispatching server (the real one commands the lift units and other machines and
// can't be had here). This file holds the server side of the messages: CMesDisp has only the
// client's Create_/Parse_, so the server builds and reads its half with CMesDisp's own Add/Get, in
// the field order of the client's Parse_/Create_ named at each method.
package lkds.alib;

import java.util.Date;

final class DispServerMes
{
	private DispServerMes() {}

	/** tmOpenLink (28), read by Parse_OpenLinkEx: u32 a0, a1, a2, u16 IdentDB, u32 serial, [u8 n, n x u32]. */
	static CMesDisp OpenLink(int[] access, int identDB, int serial)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmOpenLink);
		for (int i = 0; i < 3; i++) m.Add(access[i], 4);
		m.Add(identDB, 2);
		m.Add(serial, 4);
		if (access.length > 3) {
			m.Add(access.length - 3, 1);
			for (int i = 3; i < access.length; i++) m.Add(access[i], 4);
		}
		return m;
	}

	/** tmParCfg (6), read by Parse_ParCfg: u16 part, u32 value, u32 error. */
	static CMesDisp ParCfg(int part, int val, int err)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmParCfg);
		m.Add(part, 2);
		m.Add(val, 4);
		m.Add(err, 4);
		return m;
	}

	/** tmConfig (30), read by Parse_Config: u16 part (1..N), u16 N, string of at most lPartConfig chars. */
	static CMesDisp Config(int part, int total, String str)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmConfig);
		m.Add(part, 2);
		m.Add(total, 2);
		m.Add(str);
		return m;
	}

	/** tmNotif (8), read by Parse_Notif as the app uses it: u32 type, u32 code (lift IdDB), u8 n, n bytes. */
	static CMesDisp Notif(int typ, int code, byte[] opt)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmNotif);
		m.Add(typ, 4);
		m.Add(code, 4);
		m.Add(opt.length, 1);
		m.Add(opt, opt.length);
		return m;
	}

	/** tmStatLUNode (58), read by Parse_StatLUNode: u32 node, u8 node type, then 7 x u32 counts. */
	static CMesDisp StatLUNode(int node, int typ, int[] counts)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmStatLUNode);
		m.Add(node, 4);
		m.Add(typ, 1);
		for (int c : counts) m.Add(c, 4);
		return m;
	}

	/** tmStateOpenLog (24), read by Parse_StateOpenLog: u32 error (0 = opened), u32 record count. */
	static CMesDisp StateOpenLog(int err, int count)
	{
		CMesDisp m = new CMesDisp();
		m.SetTypMes(CMesDisp.typMes.tmStateOpenLog);
		m.Add(err, 4);
		m.Add(count, 4);
		return m;
	}

	/** tmGetConfig (29), built by Create_GetConfig: [u16 part]. Returns the part, or 0 for all. */
	static int GetConfig(CMesDisp m)
	{
		int[] part = { 0 };
		m.FrsParse();
		return m.Get(part, 2) ? part[0] : 0;
	}

	/** tmGetParCfg (5), built by Create_GetParCfgEx: string name, u8 type. */
	static boolean GetParCfg(CMesDisp m, String[] name, int[] typ)
	{
		return m.FrsParse() == CMesDisp.typMes.tmGetParCfg && m.Get(name) && m.Get(typ, 1);
	}

	/** tmGetStatLUNode (57), built by Create_GetStatLUNode: u32 node, u8 node type, u32 flag (1 = refresh). */
	static boolean GetStatLUNode(CMesDisp m, int[] node, int[] typ, int[] flag)
	{
		return m.FrsParse() == CMesDisp.typMes.tmGetStatLUNode && m.Get(node, 4) && m.Get(typ, 1) && m.Get(flag, 4);
	}

	/** A request that is one u32 (tmRefreshLU 59: lift; tmGetEventLog 25: record, 0 = all). */
	static int U32(CMesDisp m)
	{
		int[] v = { 0 };
		m.FrsParse();
		m.Get(v, 4);
		return v[0];
	}

	/**
	 * tmOpenLog (23), built by Create_OpenLog as CSendDisp.OpenLog fills it from LogActivity: date
	 * begin, date end, u32 lift, u32 flag mask, u32 flags, u8 event number (0xFF = all), u8, u16,
	 * string, string. v gets lift, mask, flags, number.
	 */
	static boolean OpenLog(CMesDisp m, Date[] beg, Date[] end, int[] v)
	{
		int[] x = { 0 };
		String[] s = { "" };
		if (m.FrsParse() != CMesDisp.typMes.tmOpenLog || !m.Get(beg) || !m.Get(end)) return false;
		for (int i = 0; i < 3; i++) { if (!m.Get(x, 4)) return false; v[i] = x[0]; }
		if (!m.Get(x, 1)) return false;
		v[3] = x[0];
		return m.Get(x, 1) && m.Get(x, 2) && m.Get(s) && m.Get(s);
	}
}
