/*
 * Runs SQL against the sync database and returns the rows as JSON text, with rows stored as
 * strings under a key. syncQuery takes a map from statement type to a list of statement parts,
 * builds each statement with QueryBuilder, and runs all of them in one transaction. SELECT parts
 * go through queryExecSelectToJsonDecription, which decrypts the columns listed as encrypted for
 * the service that owns the table. Every method wraps a failure in an IllegalArgumentException,
 * and syncQuery rolls back all of its statements when one fails.
 */
package com.ixsaro.sync.method;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixsaro.security.SimpleCrypto;
import com.ixsaro.util.AhoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class syncDBJsonHelper extends SyncDBHelper {

	public syncDBJsonHelper(Context context, String dbname) {
		super(context, dbname);
	}

	/**
	 * 쿼리 결과의 각 행을 jsonKey 아래 배열로 담은 JSON 문자열을 돌려줌
	 */
	public String queryExecSelectToJson(SQLiteDatabase db, String strSql, String jsonKey) {

	        // The result has the shape {jsonKey: [row, ...]}, and each row maps column name to its
	        // string value; a query with no rows gives an empty array.
	        JSONObject jsonObject = new JSONObject();
	        StringBuilder sb = null;
	        Cursor cursor = null;
	        try {
	            sb = new StringBuilder();
	            cursor =  db.rawQuery(strSql, null); 

	            List<Map<String, String>> jsonArray = new ArrayList<Map<String, String>>();

	            while (cursor.moveToNext()) {
	                Map<String, String> jsonMap = new HashMap<String, String>();
	                for (int i = 0; i < cursor.getColumnCount(); i++) {
	                    // Columns are keyed by name in a HashMap, so if two result columns share a
	                    // name, the later one replaces the earlier.
	                    jsonMap.put(cursor.getColumnName(i), cursor.getString(i));
	                }

	                jsonArray.add(jsonMap);
	            }

	            // putOpt stores nothing when jsonKey is null, and "{}" is returned.
	            jsonObject.putOpt(jsonKey, new JSONArray(jsonArray));

	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.e("AnyWaySync", e.getMessage(), e);
	            throw new IllegalArgumentException("Insert Fail ", e);
	        } finally {
	            if (cursor != null) cursor.close();
	        }

	        return jsonObject.toString();
	   }

	/**
	 * queryExecSelectToJson과 같지만 암호화 필드로 지정된 컬럼은 복호화해서 담음
	 */
	public String queryExecSelectToJsonDecription(SQLiteDatabase db, String strSql, String jsonKey) {

	        JSONObject jsonObject = new JSONObject();
	        StringBuilder sb = null;
	        Cursor cursor = null;
	        
	        // jsonKey is treated as a table name here: it is mapped back to its service id, whose
	        // encrypted field list is then loaded.
	        String ServiceID = AhoUtil.findSyncServiceInfo(mContext, jsonKey);
	        
			String SchemeFieldArray[]= AhoUtil.loadSyncServiceSchemeFieldEnc( mContext, ServiceID );
		    
	        try 
	        {
			List<String> EncArray = new ArrayList<String>();
		    for ( String value : SchemeFieldArray)
		    {
		    	EncArray.add(value);
		    	Log.d("sync select enc ", value);
		    }
	        
	            sb = new StringBuilder();
	            cursor =  db.rawQuery(strSql, null); 

	            List<Map<String, String>> jsonArray = new ArrayList<Map<String, String>>();

	            while (cursor.moveToNext()) 
	            {
	                Map<String, String> jsonMap = new HashMap<String, String>();
	                for (int i = 0; i < cursor.getColumnCount(); i++) 
	                {
	                	// With "phone" listed as encrypted, a row with name and phone returns
	                	// phone decrypted with simpleEncryptSeed and name unchanged.
	                	if ( EncArray.contains(cursor.getColumnName(i)) == true )
	                	{
	                		jsonMap.put(cursor.getColumnName(i), SimpleCrypto.decrypt(this.simpleEncryptSeed,cursor.getString(i) ));
	                		Log.d("sync select enc value", cursor.getColumnName(i));
	                	}
	                	else
	                	{
	                    jsonMap.put(cursor.getColumnName(i), cursor.getString(i));
	                	}
	                }
	                jsonArray.add(jsonMap);
	            }
	            jsonObject.putOpt(jsonKey, new JSONArray(jsonArray));
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.e("AnyWaySync", e.getMessage(), e);
	            throw new IllegalArgumentException("Insert Fail ", e);
	        } finally {
	            if (cursor != null) cursor.close();
	        }
	        return jsonObject.toString();
	   }
	  
	/**
	 * 타입(INSERT, UPDATE, DELETE, SELECT)별 쿼리 목록을 한 트랜잭션으로 실행하고
	 * SELECT 결과 JSON 문자열들을 이어붙여 돌려줌
	 */
	public String syncQuery( Context context, String dbname, Map<String, Object> query)
	{
		
		String return_SELECT = "";
		
		// The database is opened through a separate SyncDBHelper, not this instance, and is closed
		// in the finally block.
		SQLiteDatabase db = new SyncDBHelper(context, dbname).getWritableDatabase();
		// Start the transaction.
	    try
	    {
	        db.beginTransaction();
	        Log.i("AnyWaySync", "beginTransaction");
	        
	        // Statement types run in the iteration order of the map passed in; a SELECT sees the
	        // writes made earlier in this same transaction.
	        for( Entry<String, Object> type : query.entrySet() ) 
            {
            	Log.d("AnyWaySync","TYPE "+ type.getKey() );
            	
            	String QueryType = type.getKey().toString();
            	// Each entry must hold a list of part maps: INSERT needs TABLE, COLUMN and VALUES;
            	// UPDATE needs TABLE and SET; DELETE needs TABLE; SELECT needs TABLE and COLUMN.
            	// WHERE is optional where it applies.
            	ArrayList<HashMap<String, Object>> QueryData =  (ArrayList<HashMap<String, Object>>) type.getValue();
            	for ( int i = 0 ; i < QueryData.size(); i++ )
            	{
	            	String QueryExec = null;

	            	if (QueryType.equals("INSERT"))
	            	{	           		
		            	String InsertTable = QueryData.get(i).get("TABLE").toString();
		            	String InsertColum = QueryData.get(i).get("COLUMN").toString();
		            	String InsertValue = QueryData.get(i).get("VALUES").toString();
		            	
		            	QueryExec = QueryBuilder.insert( InsertTable, InsertColum, InsertValue   );
		            	
	            	}
	            	else if (QueryType.equals("UPDATE"))
	            	{

		        		String UpdateTable = QueryData.get(i).get("TABLE").toString();
		        		String UpdateSet = QueryData.get(i).get("SET").toString();
		        		String UpdateWhere = null;
		        		
		        		if( 	QueryData.get(i).containsKey("WHERE") 	== true ) 
		        				UpdateWhere = QueryData.get(i).get("WHERE").toString();
		        			 
		            	QueryExec = QueryBuilder.update( UpdateTable , UpdateSet, UpdateWhere);
		        		
	            	}	            		            
	            	else if(QueryType.equals("DELETE"))
	            	{

		        		String DeleteTable = QueryData.get(i).get("TABLE").toString();
		        		String DeleteWhere = null;
		        		
		        		if( 	QueryData.get(i).containsKey("WHERE") 	== true ) 
		        			DeleteWhere = QueryData.get(i).get("WHERE").toString();
		        			
		        		QueryExec = QueryBuilder.delete( DeleteTable , DeleteWhere );

	            	}
	            	else if(QueryType.equals("SELECT"))
	            	{

		        		String SelectTable = QueryData.get(i).get("TABLE").toString();
		        		String SelectColumn = QueryData.get(i).get("COLUMN").toString();
		        		String SelectWhere = null;
		        		
		        		if( 	QueryData.get(i).containsKey("WHERE") 	== true ) 
		        			SelectWhere = QueryData.get(i).get("WHERE").toString();
		            	
		            	String QuerySelect = QueryBuilder.select( SelectTable, SelectColumn, SelectWhere);
		    		    		    
		            	// Each SELECT adds one JSON object to the result by plain concatenation,
		            	// so two SELECTs give two objects back to back, not an array. TABLE also
		            	// serves as the JSON key and as the lookup for encrypted fields.
		            	return_SELECT = return_SELECT + queryExecSelectToJsonDecription(db,QuerySelect, QueryData.get(i).get("TABLE").toString());
		            	
		            	QueryExec = null;
	            	}   
	            	
	            	
	        		// Types other than the four handled leave QueryExec null, so their parts are
	        		// skipped without error.
	        		if ( QueryExec != null )
	        			querySyncExec(db, QueryExec);
            	}
            }
	        
	        // The transaction is marked successful only after every statement ran; if anything
	        // throws first, endTransaction in finally rolls back all of them.
	        db.setTransactionSuccessful();
	        
	        return return_SELECT;
	        
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	        Log.e("AnyWaySync", e.getMessage(), e);
	        // Every failure, including one thrown by a SELECT, is rethrown as
	        // IllegalArgumentException with the same message as in the other methods.
	        throw new IllegalArgumentException("Insert Fail ", e);
	    } finally {
	        if (db != null) {
	            db.endTransaction();
	            db.close();
	            Log.i("AnyWaySync", "endTransaction");
	        }
	    }
	}
	
}
