// Part of the stand-in for the dispatching server (see DispServer.java): the lift unit behind the server (a device): tmSubscMsg/tmSendMsg with CPackMes, answered as tmMsg.
package lkds.alib;

import java.util.List;

class DispServerUnit
{
	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		return false;
	}
}
