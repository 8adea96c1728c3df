package com.sds.mobiledesk.mdhybrid.common;

import android.util.Log;

/**
 * Shared helpers of the MDH plug-ins.
 */
public class MDHCommon
{
	public static void LOG(String message)
	{
		Log.d("MDH", String.valueOf(message));
	}
}
