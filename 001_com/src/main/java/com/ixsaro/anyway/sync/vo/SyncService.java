/*
 * Holds one service's part of a sync (service and session IDs, sync date, credential, command,
 * status, an optional schema and a list of item changes) and renders it as a <syncService>
 * fragment that AnySync.toXML embeds. The nested schema and items are rendered by their own toXML
 * methods, so the fragment nests SyncSchema and SyncItem output.
 */
package com.ixsaro.anyway.sync.vo;

import com.ixsaro.anyway.sync.vo.type.Command;
import com.ixsaro.anyway.sync.vo.type.Status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncService {
	private String serviceID="";
	private String sessionID="";
	private Date syncDate=null;
	private String credential="";
	private Command command=Command.REFRESH;
	private SyncSchema syncSchema;
	private Status status=Status.SUCCESS;
	private List<SyncItem> syncItems;
	
	public Command getCommand() {
		return command;
	}
	public String getCredential() {
		return credential;
	}
	public String getServiceID() {
		return serviceID;
	}
	public String getSessionID() {
		return sessionID;
	}
	public Status getStatus() {
		return status;
	}
	public Date getSyncDate() {
		return syncDate;
	}
	public List<SyncItem> getSyncItems() {
		return syncItems;
	}
	public SyncSchema getSyncSchema() {
		return syncSchema;
	}

	public void setCommand(Command command) {
		this.command = command;
	}
	public void setCredential(String credential) {
		this.credential = credential;
	}
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}
	public void setSyncItems(List<SyncItem> syncItems) {
		this.syncItems = syncItems;
	}
	public void setSyncSchema(SyncSchema syncSchema) {
		this.syncSchema = syncSchema;
	}
	public String toXML(){
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
		// uses millisecond precision and the JVM's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		StringBuilder sb=new StringBuilder();

		sb.append("<syncService>");
		
		sb.append("<serviceID>");
			sb.append(SyncItem.DataFilterIn(this.serviceID));
		sb.append("</serviceID>");
		
		sb.append("<sessionID>");
			sb.append(SyncItem.DataFilterIn(this.sessionID));
		sb.append("</sessionID>");
		
		sb.append("<syncDate>");
			// syncDate starts null and is formatted without a check, so it must be set before
			// toXML runs.
			sb.append(sdf.format(this.syncDate));
		sb.append("</syncDate>");
		
		sb.append("<credential>");
			sb.append(SyncItem.DataFilterIn(this.credential));
		sb.append("</credential>");
		
		sb.append("<command>");
			// command and status default to REFRESH and SUCCESS and are written through toString()
			// without escaping; both must be non-null.
			sb.append(this.command.toString());
		sb.append("</command>");
		sb.append("<status>");
			sb.append(this.status.toString());
		sb.append("</status>");
		
		if(this.syncSchema!=null){
			sb.append(this.syncSchema.toXML());		
		}
		
		// A null list leaves out the syncItems element. Each item writes its insert, update or
		// delete fragment in list order.
		if(this.syncItems!=null){
			sb.append("<syncItems>");
			for(int i=0;i<this.syncItems.size();i++){
				sb.append(this.syncItems.get(i).toXML());		
			}
			sb.append("</syncItems>");
		}

		sb.append("</syncService>");
		return sb.toString();
	}
	
}
