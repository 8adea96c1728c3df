package kr.co.ixsaro.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Base of the native plug-ins that AhoInterface registers by name. A plug-in method answers
 * AhoResult; one that answers 100 reports later through aSyncResult, which reaches the page's
 * callback through the AhoInterface that registered it.
 */
public abstract class AhoPlugin
{
	private Context context;
	private AhoInterface ahoInterface;

	public void initPlugin(Context context, WebView webView)
	{
		this.context = context;
		this.ahoInterface = AhoInterface.getAhoInterface(context, webView);
	}

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract boolean onPrepareOptionsMenu(Menu menu);

	public abstract void onOptionsItemSelected(MenuItem item);

	public AhoResult doInstall(String url)
	{
		return new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
	}

	public AhoResult fingerPrintEnabled()
	{
		return new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
	}

	public Context getContext()
	{
		return context;
	}

	public void startActivity(Intent intent)
	{
		context.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode)
	{
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** Starts the activity for result code 0, which the plug-ins' onActivityResult handles. */
	public void startActivitySIM(Intent intent)
	{
		startActivityForResult(intent, 0);
	}

	/** Hands a late result to the sync call that waits for it, else to the page's callback. */
	public void aSyncResult(AhoResult result)
	{
		if (!ahoInterface.waitResultNotify(result))
		{
			ahoInterface.aSyncResult(result);
		}
	}
}
