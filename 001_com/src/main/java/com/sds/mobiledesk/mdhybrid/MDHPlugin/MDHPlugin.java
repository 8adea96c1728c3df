package com.sds.mobiledesk.mdhybrid.MDHPlugin;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import kr.co.ixsaro.hybrid.AhoPlugin;

/**
 * A plug-in written for the MDH hybrid API, registered and called like the app's own plug-ins.
 */
public abstract class MDHPlugin extends AhoPlugin
{
	private boolean waitingForResult;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public void onOptionsItemSelected(MenuItem item)
	{
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		waitingForResult = true;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The app hands every activity result to every plug-in, so a result is sent on only while
	 * this plug-in waits for an activity that it started.
	 */
	public void sendAsyncResult(MDHPluginResult result)
	{
		if (waitingForResult)
		{
			waitingForResult = false;
			aSyncResult(result);
		}
	}
}
