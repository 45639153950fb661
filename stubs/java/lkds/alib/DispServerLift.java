// Part of the stand-in for the dispatching server (see DispServer.java): the lift screen's requests to the server: state list, car state, unit type, commands, statistics, faults.
package lkds.alib;

import java.util.List;

class DispServerLift
{
	/** Handles Mes from client c, adding the replies to out; false when not its message. */
	static boolean Handle(DispServer s, DispServerClient c, CMesDisp Mes, List<CMesDisp> out)
	{
		return false;
	}
}
