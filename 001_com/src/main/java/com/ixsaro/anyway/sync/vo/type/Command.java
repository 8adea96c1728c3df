package com.ixsaro.anyway.sync.vo.type;

/**
 * What a service asks the sync server for (its changes since the last sync, or the schema and all rows).
 * The XML carries the constant's name.
 */
public enum Command {
	REFRESH, INITIALIZE
}
