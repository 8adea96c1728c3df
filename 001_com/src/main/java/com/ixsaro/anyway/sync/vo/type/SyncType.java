package com.ixsaro.anyway.sync.vo.type;

/**
 * Kind of change a sync item carries; the XML carries the constant's name as the item's tag.
 */
public enum SyncType {
	INSERT, UPDATE, DELETE
}
