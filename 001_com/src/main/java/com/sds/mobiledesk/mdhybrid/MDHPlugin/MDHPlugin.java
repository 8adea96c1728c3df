package com.sds.mobiledesk.mdhybrid.MDHPlugin;

import android.view.Menu;
import android.view.MenuItem;

import kr.co.ixsaro.hybrid.AhoPlugin;

/**
 * A plug-in written for the MDH hybrid API, registered and called like the app's own plug-ins.
 */
public abstract class MDHPlugin extends AhoPlugin
{
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public void onOptionsItemSelected(MenuItem item)
	{
	}

	public void sendAsyncResult(MDHPluginResult result)
	{
		aSyncResult(result);
	}
}
