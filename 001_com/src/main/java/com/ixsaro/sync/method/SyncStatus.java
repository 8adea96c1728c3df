/*
 * Holds the outcome of syncing one service: syncUpdate fills in the service ID, the table name and
 * how many insert, update and delete items it applied, and sets code 0 with message SUCCESS. Each
 * field starts at an empty string or zero and is read and written only through its getter and
 * setter.
 */
package com.ixsaro.sync.method;

public class SyncStatus {
	
	/** 서비스ID */
    private String serviceId = "";
    
    /** SYNC 결과 상태 코드 */
    private int statusCode = 0;
    
    /** SYNC 결과 상태 메시지 */
    private String statusMsg = "";
    
    /** 테이블명 */
    private String tableName = "";
    
    /** INSERT */
    private int insert = 0;
    
    /** UPDATE */
    private int update = 0;
    
    /** DELETE */
    private int delete = 0;

    
    public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * syncUpdate only ever sets 0 here; its failures surface as an exception rather than as a
	 * code.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getInsert() {
		return insert;
	}

	public void setInsert(int insert) {
		this.insert = insert;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

}
