/*
 * Represents one row change (insert, update or delete) with server and client IDs, an error status
 * and a column-to-value map, and renders it as an XML fragment. DataFilterIn is the shared escaper
 * that the other value classes call for their text elements.
 */
package com.ixsaro.anyway.sync.vo;

import com.ixsaro.anyway.sync.vo.type.ErrSync;
import com.ixsaro.anyway.sync.vo.type.SyncType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class SyncItem implements Serializable
{

	private static final long serialVersionUID =  2319174018000564865L;
private SyncType syncType=SyncType.INSERT;
  private ErrSync errSync=ErrSync.SYNC_OK;
  private String suid="";
  private String cuid="";
  private Map<String, Object> datas;

/**
 * Escapes text for element content only. null becomes an empty string. The ampersand is replaced
 * first so the entities added afterwards are not escaped again. For example, "a<b&c" becomes
 * "a&lt;b&amp;c".
 */
public static String DataFilterIn(String data)
  {
    String filteredData = "";
    if (data != null)
      filteredData = data.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    return filteredData;
  }
  
  public String getCuid(){
    return cuid;
  }

  public Map<String, Object> getDatas(){
    return datas;
  }

  public ErrSync getErrSync(){
    return errSync;
  }

  public String getSuid(){
    return suid;
  }

  public SyncType getSyncType(){
    return syncType;
  }

  public void setCuid(String cuid){
    this.cuid = cuid;
  }

  public void setDatas(Map<String, Object> datas){
    this.datas = datas;
  }

  public void setErrSync(ErrSync errSync){
    this.errSync = errSync;
  }

  public void setSuid(String suid){
    this.suid = suid;
  }

  public void setSyncType(SyncType syncType){
    this.syncType = syncType;
  }

  public String toXML(){
    StringBuilder sb = new StringBuilder();
    // DELETE and UPDATE each get their own tag. Every other syncType, including the default
    // INSERT, is written as insert.
    String tagName = this.syncType == SyncType.DELETE ? "delete" : this.syncType == SyncType.UPDATE ? "update" : "insert";
    sb.append(String.format("<%s><errSync>%s</errSync><suid>%s</suid><cuid>%s</cuid>", new Object[] { tagName, 
      this.errSync.toString(), DataFilterIn(this.suid), DataFilterIn(this.cuid) }));
    Object val;
    // A null map leaves out the datas element. Each entry becomes an element named after its
    // escaped key, and a null value gives an empty element; for example, {name="A&B"} gives
    // <datas><name>A&amp;B</name></datas>. Entries appear in the map's own key iteration order.
    // Keys are cast to String, so a non-String key throws ClassCastException.
    if (this.datas != null){
      sb.append("<datas>");
      Iterator it = this.datas.keySet().iterator();
      while (it.hasNext()){
        String key = (String)it.next();

        val = this.datas.get(key);

        sb.append(String.format("<%1$s>%2$s</%1$s>", new Object[] { DataFilterIn(key), val == null ? "" : DataFilterIn(val.toString()) }));
      }
      sb.append("</datas>");
    }
    sb.append(String.format("</%s>", new Object[] { tagName }));
    return sb.toString();
  }
}
