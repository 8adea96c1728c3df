/*
 * Callback contract reporting when a sync starts, with its type and table, and its final result.
 */
package com.ixsaro.sync.method;

import java.util.ArrayList;

public interface IResult
{
	public abstract void onResultListner(int result, String message,
			ArrayList<SyncStatus> list);

	public abstract void onStartListner(int syncType, String tableName);
}
