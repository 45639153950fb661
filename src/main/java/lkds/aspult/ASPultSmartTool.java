/*
 * Startup screen: before the base SmartTool setup runs, it gets the transceiver for Tree.s_Tree,
 * observes it, and hands it to the app object.
 */
package lkds.aspult;

import android.os.Bundle;

import lkds.alib.Transceiver;
import lkds.smarttool.SmartTool;

public class ASPultSmartTool extends SmartTool
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		transceiver = Transceiver.getTransceiver(Tree.s_Tree);
		transceiver.addObserver(this);
		
		the.App().transceiver = transceiver;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
