/*
 * Pairs a parsed SyncSchema with the file path it belongs to and a lastModified value that starts
 * at 0. The class only stores these values and does no loading or checks itself.
 */
package com.ixsaro.anyway.sync.vo;

public class SyncSchemaContainer {
	private SyncSchema syncSchema;
	private String filePath;
	private long lastModified=0;
	public String getFilePath() {
		return filePath;
	}
	public long getLastModified() {
		return lastModified;
	}
	public SyncSchema getSyncSchema() {
		return syncSchema;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public void setSyncSchema(SyncSchema syncSchema) {
		this.syncSchema = syncSchema;
	}
	
	

}
