/*
 * Constants shared by the sync package: log tags, the status and modify-time column names, and the
 * backup table name.
 */
package com.ixsaro.sync;

public class SyncFields
{
	public static final String	TAG							= "AnyWaySync";
	public static final String	TAG_DEBUG					= TAG + "Debug";

	public static final String	_BACKUP_FIELD_STATUS		= "status";
	public static final String	_BACKUP_FIELD_MODIFY_TIME	= "modify_time";

	public static final String	SYNC_BACKUP_TABLE_NAME		= "_aho_bak";																			// backup
}
