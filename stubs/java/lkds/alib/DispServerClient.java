// Stand-in for the dispatching server (the real one commands the lift units and other machines and
// can't be had here). This file is the server's end of one client link: alib's CSendDisp with its
// window, acks and resends, keyed with the user's own key.
package lkds.alib;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

class DispServerClient extends CSendDisp
{
	private static final long serialVersionUID = 1L;

	/** CIdea has one key per process: each client puts its own in place while it codes a packet. */
	static final ReentrantLock s_KeyLock = new ReentrantLock();

	final DispServer m_Server;
	final DispServerData.User m_User;
	final byte[] m_Key;
	final String m_Id;                   // "address:port"
	volatile boolean m_Refresh;          // sent tmRefrDev: gets state changes from now on
	List<DispServer.Rec> m_Select;       // open journal selection (tmOpenLog), record n at n-1
	String m_Token = "";                 // tmGetParCfg type 4 (the app's push token)

	DispServerClient(DispServer server, DispServerData.User user, InetAddress addr, int port)
	{
		super(addr, port);
		m_Server = server;
		m_User = user;
		m_Key = user.m_Key;
		m_Id = addr.getHostAddress() + ":" + port;
	}
	//---------------------------------------------------------------------------
	@Override void LockKey() { s_KeyLock.lock(); CIdea.Key(m_Key); }
	@Override void UnlockKey() { s_KeyLock.unlock(); }

	/** Idents 1..127: the app's duplicate check fails for 128..255 (protocol.md S1). */
	@Override public byte NextIdent()
	{
		m_CountIdent = m_CountIdent % 127 + 1;
		return (byte) m_CountIdent;
	}
	//---------------------------------------------------------------------------
	/** Sends the messages in as few packets as they fit in. */
	void SendAll(List<CMesDisp> list)
	{
		CPackDisp pack = new CPackDisp();
		for (CMesDisp m : list)
			if (!pack.AddMes(m)) {
				if (!pack.IsNoMes()) Put(pack);
				pack = new CPackDisp(m);
			}
		if (!pack.IsNoMes()) Put(pack);
	}
	//---------------------------------------------------------------------------
	@Override public void HandlingData(CPackDisp Pack) { m_Server.Handle(this, Pack); }
	@Override public int Send(byte[] Str, int szStr, InetAddress DestIP, int DestPort) { return m_Server.Send(Str, szStr, DestIP, DestPort); }
	/** CSendDisp calls this when more than 10 packets went unanswered. */
	@Override public void Disconnect(InetAddress DestIP, int DestPort) { m_Server.Drop(this, "no answer"); }
	@Override public void LogSend(InetAddress DestIP, int DestPort, CPackDisp Pack) { m_Server.Trace(this, "->", Pack); }
	@Override public void LogReceive(InetAddress DestIP, int DestPort, CPackDisp Pack) { m_Server.Trace(this, "<-", Pack); }
	@Override public void BadPutMes(String Mes, byte[] Buff, int szData) { DispServer.Log(m_Id + " " + Mes); }
	@Override public void BadPutErr(String Mes, int Err) { DispServer.Log(m_Id + " " + Mes); }
	@Override public void BadPut(String Mes) { DispServer.Log(m_Id + " " + Mes); }
	@Override public String toString() { return m_Id + " " + m_User.m_Name; }
}
