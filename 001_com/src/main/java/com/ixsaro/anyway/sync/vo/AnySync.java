/*
 * Holds one sync message (version, server URI, sync, device and user IDs, an error marker and a
 * list of services) and renders it as a complete XML document with a UTF-8 declaration. Strings
 * default to empty and version to "3.0", so toXML writes empty elements rather than failing when
 * they are unset.
 */
package com.ixsaro.anyway.sync.vo;

import com.ixsaro.anyway.sync.vo.type.ErrServer;

import java.util.List;

public class AnySync {
	private String version="3.0";
	private ErrServer errServer;
	private String serverURI="";
	private String syncID="";
	private String deviceID="";
	private String userID="";
	private List<SyncService> syncServices;
	public String getDeviceID() {
		return deviceID;
	}
	public ErrServer getErrServer() {
		return errServer;
	}
	public String getServerURI() {
		return serverURI;
	}
	public String getSyncID() {
		return syncID;
	}
	public List<SyncService> getSyncServices() {
		return syncServices;
	}
	public String getUserID() {
		return userID;
	}
	public String getVersion() {
		return version;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public void setErrServer(ErrServer errServer) {
		this.errServer = errServer;
	}
	public void setServerURI(String serverURI) {
		this.serverURI = serverURI;
	}
	public void setSyncID(String syncID) {
		this.syncID = syncID;
	}
	public void setSyncServices(List<SyncService> syncServices) {
		this.syncServices = syncServices;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setVersion(String version) {
		this.version = version;
	}


	
	/**
	 * Element order is fixed: version, errServer, serverURI, deviceID, userID, syncID, then
	 * syncServices. Text fields are escaped with SyncItem.DataFilterIn.
	 */
	public String toXML(){
		StringBuilder sb=new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<AnySync>");
		sb.append("<version>");
			sb.append(SyncItem.DataFilterIn(getVersion()));
		sb.append("</version>");
		sb.append("<errServer>");
			// errServer is written through its toString() without escaping, and as an empty
			// element when null.
			sb.append(errServer==null?"":errServer);
		sb.append("</errServer>");
		sb.append("<serverURI>");
			sb.append(SyncItem.DataFilterIn(getServerURI()));
		sb.append("</serverURI>");
		
		sb.append("<deviceID>");
			sb.append(SyncItem.DataFilterIn(getDeviceID()));
		sb.append("</deviceID>");
		
		sb.append("<userID>");
			sb.append(SyncItem.DataFilterIn(getUserID()));
		sb.append("</userID>");
		
		sb.append("<syncID>");
			sb.append(SyncItem.DataFilterIn(getSyncID()));
		sb.append("</syncID>");
		
		List<SyncService> sss=getSyncServices();
		// A null list leaves out the syncServices element entirely, while an empty list writes an
		// empty <syncServices></syncServices>. Each service adds its own toXML fragment in list
		// order.
		if(sss!=null){
			sb.append("<syncServices>");
			for(int i=0;i<sss.size();i++){
				sb.append(sss.get(i).toXML());
			}
			sb.append("</syncServices>");
		}
		 
		sb.append("</AnySync>");
		return sb.toString();
	}
 
}
