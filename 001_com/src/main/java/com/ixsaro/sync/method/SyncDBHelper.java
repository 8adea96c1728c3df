/*
 * Keeps a local SQLite copy of server-synced tables and records local changes to them. syncUpdate
 * opens its own helper on a named database. Inside one transaction it creates each service's
 * table, its backup table and three triggers when missing, applies the service's insert, update
 * and delete items, counts them into SyncStatus objects, and empties the backup tables before
 * committing. Between syncs the triggers copy each changed row into the backup table with a status
 * letter and the local time. Fields listed as encrypted are encrypted with SimpleCrypto on write
 * and decrypted by querySelectExecToMatrixCursorDecription on read, both using the same seed
 * field.
 */
package com.ixsaro.sync.method;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixsaro.anyway.sync.vo.SyncItem;
import com.ixsaro.anyway.sync.vo.SyncService;
import com.ixsaro.anyway.sync.vo.type.SyncType;
import com.ixsaro.data.DataTable;
import com.ixsaro.security.SimpleCrypto;
import com.ixsaro.util.AhoUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncDBHelper extends SQLiteOpenHelper {

	/**
	 * Passed to the SQLiteOpenHelper constructor; onUpgrade is empty, so raising it changes no
	 * schema.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Overwritten by the constructor with dbName; the file actually opened is the name given to
	 * super.
	 */
	String DATABASE_NAME = "sync.db";
	
	/**
	 * Seed handed to SimpleCrypto by both ConvertToValueEnc and the decrypting query, so stored
	 * values read back only with the same seed.
	 */
	String simpleEncryptSeed = "1234";
			
	/**
	 * Used by querySelectExecToMatrixCursorDecription to load the service's encrypted field list
	 * through AhoUtil.
	 */
	protected Context mContext = null;
	
	/**
	 * Suffix appended to a table name to name its change-log table, e.g. memo becomes
	 * memo_aho_bak; syncClear finds these tables by that ending.
	 */
	private static final String SYNC_BACKUP_TABLE_NAME = "_aho_bak";
	
	public SyncDBHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
		
		this.DATABASE_NAME = dbName;
		this.mContext = context;
	}

	
	
	/**
	 * Nothing is created when the file is opened; tables, backup tables and triggers are made per
	 * service by syncUpdate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Every entry of the item's data map becomes a text column value; a null value is stored as an
	 * empty string rather than SQL NULL.
	 */
	public static ContentValues ConvertToValue(SyncItem item) { 

		ContentValues values = new ContentValues(); 
		
		for (String key : item.getDatas().keySet()) {
			values.put(key, item.getDatas().get(key) == null ? "" : item.getDatas().get(key).toString());
		}
	        
		return values;
	}



	static void createTrigger(final SQLiteDatabase db,final String tName, final String[] cols,
			final boolean createUniqueIndex)
	{
		final StringBuilder s1 = new StringBuilder();
		final StringBuilder sb = new StringBuilder();

		/* update trigger */
		sb.append(String.format(" CREATE TRIGGER %s_update UPDATE ON %s ", tName, tName));
		sb.append(String.format(" BEGIN INSERT INTO %s ( ", tName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME));
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}

			sb.append(cols[i]);
		}
		sb.append(", status , modify_time)");
		sb.append(" VALUES(");
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}

			sb.append("new." + cols[i]);
		}
		sb.append(", 'U' , datetime('now','localtime') ); END;");
		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger update" + sb.toString());
		}
		db.execSQL(sb.toString());

		/* insert trigger */
		s1.append(String.format(" CREATE TRIGGER %s_insert INSERT ON %s ", tName, tName));
		s1.append(String.format(" BEGIN INSERT INTO %s ( ", tName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME));
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				s1.append(", ");
			}

			s1.append(cols[i]);
		}
		s1.append(", status , modify_time)");
		s1.append(" VALUES(");
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				s1.append(", ");
			}

			s1.append("new." + cols[i]);
		}
		s1.append(", 'I' , datetime('now','localtime') ); END;");
		
		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger insert" + s1.toString());
		}
		db.execSQL(s1.toString());

		/* delete trigger */
		StringBuilder s2 = new StringBuilder();
		s2.append(String.format(" CREATE TRIGGER %s_delete DELETE ON %s ", tName, tName));
		s2.append(String.format(" BEGIN INSERT INTO %s ( ", tName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME));
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				s2.append(", ");
			}

			s2.append(cols[i]);
		}
		s2.append(", status , modify_time)");
		s2.append(" VALUES(");
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				s2.append(", ");
			}

			s2.append("old." + cols[i]);
		}
		s2.append(", 'D' , datetime('now','localtime') ); END;");
		
		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger delete" + s2.toString());
		}
		db.execSQL(s2.toString());

	}

	/**
	 * Errors are printed and logged but not rethrown, so a failed delete does not stop the caller.
	 */
	public static boolean deleteTableAllData(final SQLiteDatabase db, final String tableName) {

		try {
			db.execSQL("delete from " + tableName);

			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", "delete from " + tableName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
		}
		return false;
	}

	/**
	 * An SQL error is rethrown as a plain Exception with its message prefixed; in syncUpdate that
	 * rolls back the whole transaction. Dropping a table in SQLite also drops its triggers, so
	 * createTrigger can make them again afterwards.
	 */
	public static void dropTable(final SQLiteDatabase db, final String tableName) throws Exception {

		try {
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", "DROP TABLE IF EXISTS " + tableName);
			}

		} catch (Exception e) {
			throw new Exception("DB Error : " + e.getMessage());
		}
	}


	/**
	 * Does nothing when the table already exists; otherwise it builds the main table and its
	 * backup table from the DataTable's column names.
	 */
	public static void exitsNotCreateTable(final SQLiteDatabase db, final String tableName, final DataTable data, final boolean dropTable, final boolean createUniqueIdx) {
		
		if (! isTable(db, tableName)) {
			
			Log.i("AnyWaySync", "exitsNotCreateTable " + tableName);
			
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", "DROP TABLE IF EXISTS " + tableName);
			}
			
			// The main table is already known to be missing, but its backup table may remain, e.g.
			// after dropTable removed only the main table, so it is dropped and rebuilt with the
			// current columns.
			db.execSQL("DROP TABLE IF EXISTS " + tableName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME);
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", "DROP TABLE IF EXISTS " + tableName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME);
			}
			
			
			final StringBuilder s = new StringBuilder();
			s.append("CREATE TABLE ");
			s.append(tableName);
			// Every column is TEXT after an autoincrement _id; columns a,b give CREATE TABLE
			// memo(_id INTEGER PRIMARY KEY AUTOINCREMENT , a TEXT, b TEXT);
			s.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT ");
			for (int i = 0; i < data.getColumns().getCount(); i++) {
				s.append(", ");
				s.append(data.getColumns().getColumnName(i));
				s.append(" TEXT");
			}

			s.append(");");
			
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", s.toString());
			}
			
			db.execSQL(s.toString());

			final StringBuilder s1 = new StringBuilder();
			s1.append("CREATE TABLE ");
			s1.append(tableName + SyncDBHelper.SYNC_BACKUP_TABLE_NAME);
			s1.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT ");
			for (int i = 0; i < data.getColumns().getCount(); i++) {
				s1.append(", ");
				s1.append(data.getColumns().getColumnName(i));
				s1.append(" TEXT");
			}
			// These two extra columns receive the status letter and timestamp written by the
			// triggers from createTrigger.
			s1.append(", status TEXT");
			s1.append(", modify_time TEXT");
			s1.append(");");
			
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", s1.toString());
			}
			
			db.execSQL(s1.toString());
			
		}

	}

	/**
	 * Creates only the main table from a plain field array when it is missing; no backup table or
	 * triggers are made here.
	 */
	static void exitsNotCreateTable(final SQLiteDatabase db, final String tableName, final String[] fields, final String[] pks ,final boolean createUniqueIndex)
	{
		
		if (! isTable(db, tableName)) {
			
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			
			Log.i("sync", "DROP TABLE IF EXISTS " + tableName);
			
			
			final StringBuilder s = new StringBuilder();
			s.append("CREATE TABLE ");
			s.append(tableName);
			s.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT ");
			for (int i = 0; i < fields.length; i++) {
				s.append(", ");
				s.append(fields[i]);
				s.append(" TEXT");
			}

			s.append(");");
			
			if (Log.isLoggable("AnyWaySync", Log.INFO)) {
				Log.i("AnyWaySync", "create table " + s.toString());
			}
			
			db.execSQL(s.toString());

		} 

	}
	
	/**
	 * Counts sqlite_master rows of type table with exactly this name, passed as a bound argument;
	 * any error is logged and reported as false.
	 */
	public static boolean isTable(final SQLiteDatabase db, final String tableName) {

		Cursor cursor = null;
		try {

			cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ? ", new String[] { tableName });
			cursor.moveToFirst();
			int cnt = cursor.getInt(0);

			if (cnt > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Runs the statement on the caller's database, so it joins any transaction already open there;
	 * failures are rethrown as IllegalArgumentException.
	 */
	protected static void querySyncExec(final SQLiteDatabase db,final String query)
	{
		try
		{
			db.execSQL(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
			throw new IllegalArgumentException("queryExec",e);
		}
	}

	/**
	 * Drops the three triggers made by createTrigger. Without IF EXISTS, a missing trigger makes
	 * execSQL throw and the drops after it are skipped.
	 */
	static void removeTrigger(final SQLiteDatabase db, final String tName,
			final boolean createUniqueIndex) {

		final StringBuilder s1 = new StringBuilder();
		final StringBuilder sb = new StringBuilder();

		/* update trigger */
		sb.append(String.format(" DROP TRIGGER %s_update", tName));
		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger drop update" + sb.toString());
		}
		db.execSQL(sb.toString());

		/* insert trigger */
		s1.append(String.format(" DROP TRIGGER %s_insert ", tName));
		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger drop insert" + s1.toString());
		}
		db.execSQL(s1.toString());

		/* delete trigger */
		StringBuilder s2 = new StringBuilder();
		s2.append(String.format(" DROP TRIGGER %s_delete ", tName));

		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", "trigger drop delete" + s2.toString());
		}
		db.execSQL(s2.toString());


	}
	
	/**
	 * Builds a DELETE that compares every primary-key column with the item's value as a quoted
	 * literal. For pks id,seq with values 7 and null it gives WHERE  id='7'  AND seq='null' ,
	 * since String.valueOf turns a null or absent value into the text null.
	 */
	private static String toQeuryDelete(String tableName, String[] pks, SyncItem item) {
		
		StringBuilder sb = new StringBuilder(120);
		sb.append("DELETE FROM ");
		
		sb.append(tableName);
		sb.append(" WHERE ");
		
		for (int i = 0; i < pks.length; i++) {
			// single quotes in the key value are doubled so the literal stays intact
			sb.append(String.format(i == 0 ? " %s='%s' " : " AND %s='%s' ", pks[i],
					String.valueOf(item.getDatas().get(pks[i])).replace("'", "''")));
		}
		
		if (Log.isLoggable("AnyWaySyncDebug", Log.INFO)) {
			Log.i("AnyWaySyncDebug", sb.toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds an UPDATE that sets every key in the item's data map, key columns included, and
	 * matches the same primary-key literals as toQeuryDelete; only the first pair has no comma,
	 * e.g. SET  a='1'  , b='2'  WHERE  id='7' . Values are not encrypted here.
	 */
	private static String toQeuryUpdate(String tableName, String[] pks, SyncItem item) {
		
		StringBuilder sb = new StringBuilder(120);
		sb.append("UPDATE ");
		
		sb.append(tableName);
		sb.append(" SET ");
		
		boolean isUpdateFlag = true;
		for (String key : item.getDatas().keySet()) {
			Log.i("sync", key + "," + item.getDatas().get(key));
			sb.append(String.format(isUpdateFlag == true ? " %s='%s' " : " , %s='%s' ", key,
					String.valueOf(item.getDatas().get(key)).replace("'", "''")));
			
			isUpdateFlag = false;
		}
	
		
		sb.append(" WHERE ");
		
		for (int i = 0; i < pks.length; i++) {
			sb.append(String.format(i == 0 ? " %s='%s' " : " AND %s='%s' ", pks[i],
					String.valueOf(item.getDatas().get(pks[i])).replace("'", "''")));
		}
				
		if (Log.isLoggable("AnyWaySyncDebug", Log.INFO)) {
			Log.i("AnyWaySyncDebug", sb.toString());
		}
		
		return sb.toString();
	}
	/**
	 * Like ConvertToValue, but values whose key appears in encfields are encrypted with the seed
	 * field before being put. If encryption throws, the error is printed and the unencrypted text
	 * is stored for that key.
	 */
	public ContentValues ConvertToValueEnc(SyncItem item, String[] encfields) { 

		ContentValues values = new ContentValues(); 
		
		ArrayList<String> chkEnc = new ArrayList<String>();
		for (String encField : encfields) {
			chkEnc.add(encField);
		}
		
		for (String key : item.getDatas().keySet()) {
			
			String tmp = item.getDatas().get(key) == null ? "" : item.getDatas().get(key).toString();
			
			try {
				if (chkEnc.contains(key)) {
					tmp = SimpleCrypto.encrypt(simpleEncryptSeed, tmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			values.put(key, tmp);
		}
	        
		return values;
	}
	
	/**
	 * Applies the server's changes for each service in one transaction and returns one SyncStatus
	 * per service in input order. Table name, fields, primary keys and encrypted fields come from
	 * AhoUtil by service ID. An UPDATE item is a delete by primary key followed by an insert, so
	 * an item whose key matches no row still adds one.
	 */
	public ArrayList<SyncStatus> syncUpdate(Context context, String dBName, List<SyncService> items, boolean isDBDrop)	{

	    	// A separate helper opens dBName, so this call works on that database whatever name
	    	// this instance was built with.
	    	final SyncDBHelper helper = new SyncDBHelper(context, dBName);
		    SQLiteDatabase db = helper.getWritableDatabase();
		    
		    try
		    {    
		    	db.beginTransaction();
		    	Log.i("AnyWaySync", "beginTransaction");
	    	    
		    	ArrayList<SyncStatus> syncStatusList = null;
		    	
		    	for (int i = 0; i < items.size(); i++) {
		    		
		    		SyncStatus syncStatus = new SyncStatus();
		    		SyncService syncService = items.get(i);
		    		
		    		syncStatus.setServiceId(syncService.getServiceID());
		    		syncStatus.setStatusCode(0);
		    		syncStatus.setStatusMsg("SUCCESS");
		    		
		    		Log.i("AnyWaySync", syncService.getServiceID());

		    		String tableName = AhoUtil.loadSyncServiceInfo(context, syncService.getServiceID());

		    		String[] fields = AhoUtil.loadSyncServiceSchemeField(context, syncService.getServiceID());
		    		String[] pks = AhoUtil.loadSyncServiceSchemePKField(context, syncService.getServiceID());
		    		String[] encfields = AhoUtil.loadSyncServiceSchemeFieldEnc(context, syncService.getServiceID());
		    		
		    		// After a drop the table is missing, so the block below rebuilds it empty with
		    		// its backup table and triggers, provided fields are listed.
		    		if (isDBDrop) {
		    			SyncDBHelper.dropTable(db, tableName);
		    		}
		    		
		    		if (fields != null && fields.length > 0 && !SyncDBHelper.isTable(db, tableName)) {
		        		SyncDBHelper.exitsNotCreateTable(db, tableName, new DataTable(fields), false, true);
		        		SyncDBHelper.createTrigger(db, tableName, fields, true);
		    	    } 
		    		  	    	
		    	    int insertCnt = 0;
		    	    int updateCnt = 0;
		    	    int deleteCnt = 0;
		    	    
		    	    if (syncService.getSyncItems() != null) {
		    	    	
		    	    	for (int j = 0; j < syncService.getSyncItems().size(); j++) {
		    	    		
		    	    		SyncItem oSyncItem = syncService.getSyncItems().get(j);
		    	        	// These writes fire the table's triggers and add backup rows, which
		    	        	// syncClear removes before commit; items of any other sync type are
		    	        	// skipped and not counted.
		    	        	if (oSyncItem.getSyncType() == SyncType.INSERT) {
		    	        		
		    	        		insertCnt++;
		    	        		
		    	        		db.insert(tableName, null, ConvertToValueEnc(oSyncItem, encfields));
		    	        		
		    	        		Log.i("AnyWaySyncDebug", String.format("isnert " + tableName));
		    	        	} else if (oSyncItem.getSyncType() == SyncType.UPDATE) {
		    	        		
		    	        		updateCnt++;
		    	        		
		    	        		// an update is applied as delete by primary key followed by insert
		    	        		db.execSQL(toQeuryDelete(tableName, pks, oSyncItem));
		    	        		db.insert(tableName, null, ConvertToValueEnc(oSyncItem, encfields));

		    	        	} else if (oSyncItem.getSyncType() == SyncType.DELETE) {
		    	        		
		    	        		deleteCnt++;		    	        		
		    	        		db.execSQL(toQeuryDelete(tableName, pks, oSyncItem));
		    	        		
		    	        	}	    	        	
		    	    	}
		    	    }
		    	    
		    	    syncStatus.setTableName(tableName);
		    	    syncStatus.setInsert(insertCnt);
		    	    syncStatus.setUpdate(updateCnt);
		    	    syncStatus.setDelete(deleteCnt);
		    	    
		    	    // The list is made on the first service, so an empty items list returns null
		    	    // rather than an empty list.
		    	    if (syncStatusList == null) {
		    	    	syncStatusList = new ArrayList<SyncStatus>();
		    	    }
		    	    
		    	    syncStatusList.add(syncStatus);

		    	}
		    	
		    	// the local changes went out with this sync; the server's, just applied, are no local changes
		    	helper.syncClear(db);
		    	// Reached only when every service succeeded; without it, endTransaction in finally
		    	// rolls back the changes of all services together.
		    	db.setTransactionSuccessful();
		       
     	    	return syncStatusList;

		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    	Log.e("AnyWaySync", e.getMessage(), e);
		    	// Any failure is rethrown unchecked; the finally block still ends the transaction
		    	// and closes the database.
		    	throw new IllegalArgumentException("Insert Fail ",e);
		    }finally
		    {
		    	if(db!=null)
		    	{
		    		db.endTransaction();
		    		db.close();
		    		Log.i("AnyWaySync", "endTransaction");
		    	}
		    }
	    }	
    
	/**
	 * Runs on this instance's own writable database, outside the transaction of syncUpdate;
	 * failures become IllegalArgumentException.
	 */
	public void queryExec(String query)
	{
		try
		{
			SQLiteDatabase dbCn = this.getWritableDatabase();
			dbCn.execSQL(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
			throw new IllegalArgumentException("queryExec",e);
		}
	}
	
	/**
	 * Copies every row into an in-memory MatrixCursor of strings so the result stays usable after
	 * the database cursor is closed in finally. The list is cleared and refilled for each row, and
	 * toArray gives addRow a fresh array. A query with no rows yields an empty cursor that still
	 * has the column names.
	 */
	public MatrixCursor querySelectExecToMatrixCursor(String query)
	{
		Cursor cursor = null;
		ArrayList<Object> list = null;
		try
		{			
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst(); 
		
	    	MatrixCursor mx = new MatrixCursor(cursor.getColumnNames());
	    	
	    	cursor.moveToFirst(); 
	    	
	    	list  = new ArrayList<Object>(cursor.getCount());
	    	
	    	for(int i = 0; i < cursor.getCount(); i++ )  {
	    		list.clear();
	    		
	    		for(int j = 0; j < cursor.getColumnCount(); j++ )  {
	    			list.add(cursor.getString(j));
	    		}
	    		
	    		mx.addRow(list.toArray());
	    		
	    		cursor.moveToNext();
	    	}

	    	return mx;									
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
	    	throw new IllegalArgumentException("queryExec",e);
		}	
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}		
	}

	/**
	 * Decrypts a value only when its result column name is in the service's encrypted field list,
	 * so an aliased column such as SELECT name AS n comes back as stored ciphertext. An exception
	 * from decryption or from loading the list makes the whole call throw
	 * IllegalArgumentException.
	 */
	public MatrixCursor querySelectExecToMatrixCursorDecription(String query, String serviceID)
	{
		Cursor cursor = null;
		ArrayList<Object> list = null;
		try
		{
			String[] encfields = AhoUtil.loadSyncServiceSchemeFieldEnc(mContext, serviceID);
			
			ArrayList<String> chkEnc = new ArrayList<String>();
			for (String encField : encfields) {
				chkEnc.add(encField);
			}
			
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst(); 
		
	    	MatrixCursor mx = new MatrixCursor(cursor.getColumnNames());
	    	
	    	list  = new ArrayList<Object>(cursor.getCount());
	    	
	    	for(int i = 0; i < cursor.getCount(); i++ )  {
	    		list.clear();
	    		
	    		for(int j = 0; j < cursor.getColumnCount(); j++ )  {
	    			
	    			if (chkEnc.contains(cursor.getColumnName(j))) {
	    				list.add(SimpleCrypto.decrypt(simpleEncryptSeed, cursor.getString(j)));
	    			} else {
	    				list.add(cursor.getString(j));
	    			}	    			
	    		}
	    		
	    		mx.addRow(list.toArray());
	    		
	    		cursor.moveToNext();
	    	}

	    	return mx;									
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
	    	throw new IllegalArgumentException("queryExec",e);
		}	
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}		
	}
	
	/**
	 * Deletes all rows from every table whose name matches the backup suffix, using the database
	 * and transaction the caller passes in. Errors are logged and not rethrown, so syncUpdate
	 * still commits if a clear fails.
	 */
	protected void syncClear(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			String query = "SELECT tbl_name FROM sqlite_master WHERE type = 'table' AND name like '%_aho_bak'";
			cursor = db.rawQuery(query, null);
			for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() )  {
				db.execSQL(String.format("delete from %s", cursor.getString(0)));
				
				if (Log.isLoggable("AnyWaySyncDebug", Log.INFO)) {
					Log.i("AnyWaySyncDebug", String.format("delete from %s", cursor.getString(0)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AnyWaySync", e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
