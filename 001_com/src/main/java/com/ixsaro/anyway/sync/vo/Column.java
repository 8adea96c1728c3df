/*
 * Describes one column of a sync schema (name, alias, type, size and encrypt flag) and renders it
 * as a <column> XML fragment that SyncSchema.toXML embeds. Each constructor sets a leading subset
 * of the fields, and the rest keep their defaults: empty name and alias, STRING type, size 0 and
 * encrypt false.
 */
package com.ixsaro.anyway.sync.vo;

import com.ixsaro.anyway.sync.vo.type.ColumnType;

public class Column {
	private String name="";
	private String alias="";
	private ColumnType type=ColumnType.STRING;
	private Long size=0l;
	private Boolean encrypt=false;

	
	public Column(){}
	public Column(String name){
		this.name=name;
	}
	
	public Column(String name,long size){
		this.name=name;
		this.size=size;
	}
	
	public Column(String name,long size,ColumnType type){
		this.name=name;
		this.size=size;
		this.type=type;
	}
	
	public Column(String name,long size,ColumnType type,Boolean encrypt){
		this.name=name;
		this.size=size;
		this.type=type;
		this.encrypt=encrypt;
	}
	
	/**
	 * Only this constructor sets alias; the others leave it empty.
	 */
	public Column(String name,String alias,long size,ColumnType type,Boolean encrypt){
		this.name=name;
		this.alias=alias;
		this.size=size;
		this.type=type;
		this.encrypt=encrypt;
	}
	public String getAlias() {
		return alias;
	}
	public Boolean getEncrypt() {
		return encrypt;
	}
	public String getName() {
		return name;
	}
	public Long getSize() {
		return size;
	}
	public ColumnType getType() {
		return type;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setEncrypt(Boolean encrypt) {
		this.encrypt = encrypt;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public void setType(ColumnType type) {
		this.type = type;
	}
	
	/**
	 * type and encrypt are dereferenced, so both must be non-null here; a null size writes an
	 * empty <size> element. Name and alias are escaped, but the type's toString() output is not.
	 */
	public String toXML(){
		StringBuilder sb=new StringBuilder();
		sb.append("<column>");
		sb.append("<name>");
			sb.append(SyncItem.DataFilterIn(getName()));
		sb.append("</name>");
		sb.append("<alias>");
			sb.append(SyncItem.DataFilterIn(getAlias()));
		sb.append("</alias>");
		sb.append("<type>");
			sb.append(getType().toString());
		sb.append("</type>");
		sb.append("<size>");
			sb.append(size==null?"":size.toString());
		sb.append("</size>");
		sb.append("<encrypt>");
			sb.append(encrypt?"true":"false");
		sb.append("</encrypt>");
		sb.append("</column>");
		return sb.toString();
	}
	
}
