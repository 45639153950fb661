/*
 * Fills direct-voice slot 1: it loads that slot's layout, zeroes entry 1 of both notify arrays,
 * then calls Start; createIntent makes a delayed call reopen this same class.
 */
package lkds.aspult;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DirectVoiceActivity1 extends DirectVoiceActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_voice1);
		Log.d("ASPult", "DirectVoiceActivity1.onCreate");

		the.App().m_IdentNotify[1] = 0;
		the.App().m_CodLiftNotify[1] = 0;

		Start();
	}

	protected Intent createIntent()
	{ return new Intent(this, DirectVoiceActivity1.class); }
}
