package com.sds.mobiledesk.mdhybrid.MDHPlugin;

import kr.co.ixsaro.hybrid.AhoResult;

/**
 * An MDH plug-in's answer: the app's plug-in result under the MDH name.
 */
public class MDHPluginResult extends AhoResult
{
	public MDHPluginResult(int code, String result)
	{
		super(code, result);
	}
}
