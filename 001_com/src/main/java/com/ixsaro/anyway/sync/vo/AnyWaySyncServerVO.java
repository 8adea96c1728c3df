/*
 * Carries server settings as a plain bean with one getter and one setter per field: version,
 * license and API keys, sync path, auth server URL, timeouts, encryption key, and pool and queue
 * sizes. Setters store values without checks, and getters return them as stored.
 */
package com.ixsaro.anyway.sync.vo;

public class AnyWaySyncServerVO {
	/**
	 * version, licenseKey, syncPath and authServerURL have no initializer, so their getters return
	 * null until set.
	 */
	private String version;
	private String licenseKey;
	private String syncPath;
	private String authServerURL;
	/**
	 * The two timeouts start at 0. syncMaxPoolSize and syncQueueSize also read 0 until set, since
	 * they are int fields with no initializer.
	 */
	private int sessionTimeout=0;
	private int syncTimeout=0;
	private String encryptionKey="";
	private int syncMaxPoolSize;
	private int syncQueueSize;
	private String apiKey="API_KEY_PLACEHOLDER";
	public AnyWaySyncServerVO(){
		
	}


	public String getApiKey() {
		return apiKey;
	}


	public String getAuthServerURL() {
		return authServerURL;
	}


	public String getEncryptionKey() {
		return encryptionKey;
	}


	public String getLicenseKey() {
		return licenseKey;
	}


	public int getSessionTimeout() {
		return sessionTimeout;
	}


	public int getSyncMaxPoolSize() {
		return syncMaxPoolSize;
	}


	public String getSyncPath() {
		return syncPath;
	}


	public int getSyncQueueSize() {
		return syncQueueSize;
	}


	public int getSyncTimeout() {
		return syncTimeout;
	}


	public String getVersion() {
		return version;
	}


	public void setApiKey(String apiKey) {
		this.apiKey=apiKey;
	}


	public void setAuthServerURL(String authServerURL) {
		this.authServerURL = authServerURL;
	}


	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}


	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}


	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}


	public void setSyncMaxPoolSize(int syncMaxPoolSize) {
		this.syncMaxPoolSize = syncMaxPoolSize;
	}


	public void setSyncPath(String syncPath) {
		this.syncPath = syncPath;
	}


	public void setSyncQueueSize(int syncQueueSize) {
		this.syncQueueSize = syncQueueSize;
	}


	public void setSyncTimeout(int syncTimeout) {
		this.syncTimeout = syncTimeout;
	}


	public void setVersion(String version) {
		this.version = version;
	}
}
