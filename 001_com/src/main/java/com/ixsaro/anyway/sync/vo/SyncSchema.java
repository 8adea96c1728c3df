/*
 * Defines a synced table (service ID, table name, UID flag, conflict rule, merge keys and columns)
 * and renders it as a <syncSchema> fragment that SyncService.toXML embeds. Strings default to
 * empty, isUseUID to false and the conflict rule to CLIENT_WIN. mergeKeys and columns stay null
 * until set.
 */
package com.ixsaro.anyway.sync.vo;

import com.ixsaro.anyway.sync.vo.type.ConflictRule;

import java.util.List;

public class SyncSchema {
	private String serviceID="";
	private String tableName="";
	private Boolean isUseUID=false;
	private ConflictRule conflictRule=ConflictRule.CLIENT_WIN;
	private String[] mergeKeys;
	private List<Column> columns;
	
	public List<Column> getColumns() {
		return columns;
	}
	public ConflictRule getConflictRule() {
		return conflictRule;
	}
	public Boolean getIsUseUID() {
		return isUseUID;
	}
	public String[] getMergeKeys() {
		return mergeKeys;
	}
	public String getServiceID() {
		return serviceID;
	}
	public String getTableName() {
		return tableName;
	}
	
	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
	public void setConflictRule(ConflictRule conflictRule) {
		this.conflictRule = conflictRule;
	}
	public void setIsUseUID(Boolean isUseUID) {
		this.isUseUID = isUseUID;
	}
	public void setMergeKeys(String[] mergeKeys) {
		this.mergeKeys = mergeKeys;
	}
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	
	public String toXML(){
		StringBuilder sb=new StringBuilder();
		sb.append("<syncSchema>");
		sb.append("<serviceID>");
			sb.append(SyncItem.DataFilterIn(getServiceID()));
		sb.append("</serviceID>");
		
		sb.append("<tableName>");
			sb.append(SyncItem.DataFilterIn(getTableName()));
		sb.append("</tableName>");
		
		sb.append("<isUseUID>");
			// isUseUID and conflictRule are dereferenced, so both must be non-null here.
			sb.append(getIsUseUID().toString());
		sb.append("</isUseUID>");
		
		sb.append("<conflictRule>");
			sb.append(getConflictRule().toString());
		sb.append("</conflictRule>");
		
		// Merge keys are escaped and joined with commas into one element, so {"id","name"} gives
		// <mergeKeys>id,name</mergeKeys>. A null array leaves out the element, and an empty array
		// writes it empty.
		if(mergeKeys!=null){
			sb.append("<mergeKeys>");		
			for(int i=0;i<mergeKeys.length;i++){
				if(i>0)
					sb.append(",");		
				sb.append(SyncItem.DataFilterIn(mergeKeys[i]));
			}
			sb.append("</mergeKeys>");
		}
		
		// Null columns leave out the element; otherwise each Column adds its fragment in list
		// order.
		if(columns!=null){
			sb.append("<columns>");
			for(int i=0;i<columns.size();i++){
				sb.append(columns.get(i).toXML());
			}
			sb.append("</columns>");
		}
		
		sb.append("</syncSchema>");
		return sb.toString();
	}
	
	
	
}
