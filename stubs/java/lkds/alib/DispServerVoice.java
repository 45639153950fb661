// Part of the stand-in for the dispatching server (see DispServer.java): the voice link and the saved talks of the lifts (tmVoice, SelSaveVoice, GetSaveVoice).
package lkds.alib;

import java.util.List;

class DispServerVoice
{
	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		return false;
	}
}
