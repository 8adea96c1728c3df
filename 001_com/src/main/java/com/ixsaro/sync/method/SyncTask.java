/*
 * Runs one data sync round trip with the server as an Android AsyncTask, showing a progress dialog
 * while it works. The constructor checks the connection parameters and builds the request: every
 * requested service gets either a REFRESH command carrying its locally changed rows or an
 * INITIALIZE command. doInBackground sends the request as XML, parses the reply, and keeps
 * re-sending until no service reports PROGRESS. It then writes the finished services into the
 * database through SyncDBHelper.syncUpdate. onPostExecute reports the status list, or the error
 * message, to the IResult listener set with setOnResult.
 */
package com.ixsaro.sync.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixsaro.anyway.server.xml.SyncXmlParser;
import com.ixsaro.anyway.sync.vo.AnySync;
import com.ixsaro.anyway.sync.vo.SyncItem;
import com.ixsaro.anyway.sync.vo.SyncService;
import com.ixsaro.anyway.sync.vo.type.Command;
import com.ixsaro.anyway.sync.vo.type.SyncType;
import com.ixsaro.network.AhoHttpBase;
import com.ixsaro.sync.AhoSyncParam;
import com.ixsaro.util.AhoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Long result is 1 after the database update finishes and 0 when any exception stops the round
 * trip.
 */
public class SyncTask extends AsyncTask<Void, Void, Long> {
	private Context _context;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Holds the request to send; it is built in the constructor and replaced by the server's reply
	 * whenever another round is needed.
	 */
	private AnySync syncDatas = null;
	AhoSyncParam param = null;
	String[] services = null;
	/**
	 * When true, every service is sent with INITIALIZE, even if its table and backup rows exist.
	 */
	boolean isInit = false;
	/**
	 * Exception message from doInBackground; null means no failure was recorded, and onPostExecute
	 * picks its callback by this value.
	 */
	String Error = null;
	String dbName = null;

	private Exception lastException = null;

	/**
	 * Collects services that reached a final status, across all rounds, for the database update.
	 */
	ArrayList<SyncService> complateArray = null;
	ArrayList<SyncStatus> retStatusArr = null;
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void setLastException(Exception lastException) {
		this.lastException = lastException;
	}
	

	/**
	 * Each of the nine checked parameters must be non-null and non-empty, otherwise a
	 * NullPointerException naming the field is thrown; the request tokens read later in
	 * doInBackground are not checked here.
	 */
	public SyncTask(Context context ,AhoSyncParam pSyncParam, String dbname, String[] service, boolean init ) {
		
		_context = context;
		dbName = dbname;
		services = service;
		isInit = init; 
		

		Log.d("AnyWaySync"
				, "Sync Task new");
		
		// 항목 체크 
		if (pSyncParam.getPort() == null	|| pSyncParam.getPort().equals("")) {
			throw new NullPointerException("port");
		}
		if (pSyncParam.getApiKey() == null || pSyncParam.getApiKey().equals("")) {
			throw new NullPointerException("apikey");
		}
		if (pSyncParam.getCharset() == null || pSyncParam.getCharset().equals("")) {
			throw new NullPointerException("charset");
		}
		if (pSyncParam.getEncryptionKey() == null
				|| pSyncParam.getEncryptionKey().equals("")) {
			throw new NullPointerException("encryptionKey");
		}
		if (pSyncParam.getIp() == null || pSyncParam.getIp().equals("")) {
			throw new NullPointerException("ip");
		}
		if (pSyncParam.getProtocol() == null || pSyncParam.getProtocol().equals("")) {
			throw new NullPointerException("protocol");
		}
		if (pSyncParam.getRequestSite() == null	|| pSyncParam.getRequestSite().equals("")) {
			throw new NullPointerException("requestSite");
		}
		if (pSyncParam.getRequestBizID() == null || pSyncParam.getRequestBizID().equals("")) {
			throw new NullPointerException("requestBizID");
		}
		if (pSyncParam.getRequestUserID() == null || pSyncParam.getRequestUserID().equals("")) {
			throw new NullPointerException("requestUserID");
		}

		if (Log.isLoggable("AnyWaySync", Log.INFO)) {
			Log.i("AnyWaySync", String.format("IP %s Port %s", pSyncParam.getIp(),
					pSyncParam.getPort()));
		}

		// param must be assigned before MakeAnySync runs, because it reads the user id from it;
		// the local database is also read here, on the constructing thread.
		param = pSyncParam;

		syncDatas = MakeAnySync();
		
	}
	
	
	@Override
	protected void onPreExecute() 
	{
		Log.d("AnyWaySync", "Sync Task onPreExecute");
		showProgressDialog("Data Sync ...");
		
		if ( _OnResult != null )
		{
			// The Handler binds to the looper of the thread running onPreExecute, so the start
			// callback runs on that thread after onPreExecute returns.
			Handler mHandler = new Handler();
		    mHandler.post(new Runnable() {
		        @Override
		        public void run() 
		        {
		        	_OnResult.onStartListner(0, "Start");
		        }
		    });
		}
	}
	
	/**
	 * Builds one SyncService per requested service id, in the order of services, and closes the
	 * database it opened before returning.
	 */
	protected AnySync MakeAnySync() {
		Log.d("AnyWaySync"
				, "Sync Task MakeAnySync");
		
		SyncDBHelper syncHelper = new SyncDBHelper(_context, dbName);
		SQLiteDatabase syncDb = syncHelper.getReadableDatabase();
		AnySync sync = new AnySync();
		
		/*-- device id 설정 --*/
		sync.setDeviceID(Build.ID);
		
		/*-- 저장된 동기화 서버의 URI 설정 --*/
		sync.setServerURI(AhoUtil.loadSyncURI(_context));
		
		/*-- UserID 설정 (사용자 아이디, 핸드폰 번호 등) --*/
		sync.setUserID(param.getRequestUserID());

		ArrayList<SyncService> syncServices = new ArrayList<SyncService>();
		
		/*-- Service 설정 --*/
		for (String service : this.services) {
			
			
				String SyncTable = AhoUtil.loadSyncServiceInfo(_context, service);
				
				// AhoUtil. --> 테이블 이름 불러오기

				if (SyncTable.length() > 0 && SyncDBHelper.isTable(syncDb, SyncTable) ==true && !isInit) {
					
					SyncService syncService = new SyncService();
						syncService.setServiceID(service);
					syncService.setSyncDate(new Date());
					syncService.setCommand(Command.REFRESH);
					
					// service 동기화 데이터 생성: _aho_bak 테이블에서 데이터 가져옴
					
					
					ArrayList<SyncItem> syncItems = new ArrayList<SyncItem>();
					
					// Changed rows come from the table named after the service table plus
					// "_aho_bak", newest modify_time first.
					String backupTable = SyncTable + "_aho_bak";
					StringBuilder sb = new StringBuilder(120);
				    sb.append("SELECT * FROM ")
				            .append(backupTable)
				            .append(" ORDER by  modify_time desc");
				    
					Cursor cursor = syncDb.rawQuery(sb.toString(), null);
					if ( cursor.moveToFirst() ) {
						do {
							SyncItem syncItem = new SyncItem();
							Map<String, Object> syncItemData = new HashMap<String, Object>();

							// For a row with _id 5, status "U" and name "x", this gives an UPDATE
							// item whose data is just name mapped to "x".
							for (int i = 0; i < cursor.getColumnCount(); i++) {
								
								// 수정시간과 _id 컬럼은 동기화 데이터에서 제외
								if( cursor.getColumnName(i).equals("modify_time") || cursor.getColumnName(i).equals("_id") )
									continue;
								
								if( cursor.getColumnName(i).equals("status") )
								{
									// status값(I, U, D)을 SyncType으로 치환
									if( cursor.getString(i).equals("I") ) 	syncItem.setSyncType(SyncType.INSERT);
									if( cursor.getString(i).equals("U") ) 	syncItem.setSyncType(SyncType.UPDATE);
									if( cursor.getString(i).equals("D") ) 	syncItem.setSyncType(SyncType.DELETE);
								}
								else
								{
									syncItemData.put(cursor.getColumnName(i), cursor.getString(i));
								}
							}
							
							
							syncItem.setDatas(syncItemData);
							syncItems.add(syncItem);
						} while(cursor.moveToNext());
					}
					
					syncService.setSyncItems(syncItems);
					syncServices.add(syncService);
					
				} else {
					SyncService syncService = new SyncService();
					syncService.setServiceID(service);
					syncService.setSyncDate(new Date());
					// INITIALIZE services carry no sync items.
					syncService.setCommand(Command.INITIALIZE);
					syncServices.add(syncService);
				}
			
			
		}
		syncDb.close();
		sync.setSyncServices(syncServices);
		
		return sync;
	}

	@Override
	protected Long doInBackground(Void... params) {

		Log.d("AnyWaySync", "Sync Task doIn");

		
		SyncDBHelper syncHelper = null;
		
		try 
		{
			AhoHttpBase comm = new AhoHttpBase();
			// Each pass posts the current request and inspects the reply; the loop ends only by
			// returning or by an exception.
			while (true) 
			{
				String xml = syncDatas.toXML();
				
				if (Log.isLoggable("AnyWaySyncDebug", Log.INFO)) 
				{
					Log.d("AnyWaySyncDebug", syncDatas.toXML());
				}
	
				Map<String, String> meta = new HashMap<String, String>();
				meta.put("AnyRequest", param.getAnyRequest());
				meta.put("AnyToken", param.getAnyToken() );
	
				if (Log.isLoggable("AnyWaySync", Log.INFO)) 
				{
					Log.d("AnyWaySync", syncDatas.toXML());
					Log.d("AnyWaySync", getSyncURL(param.getProtocol(), param.getIp(), param.getPort()));
				}
	
				// Authentication
				comm.getAuthToken(getAuthURL(param.getProtocol(), param.getIp(),param.getPort()), param.getApiKey());
				comm.setSession(AhoUtil.loadSession(_context));
	
				byte[] rt = comm.request(getSyncURL(param.getProtocol(), param.getIp(),param.getPort()),
										xml.getBytes(param.getCharset()), true, true, param.getEncryptionKey(), meta,param.getApiKey());
	
				if (Log.isLoggable("AnyWaySyncDebug", Log.INFO)) 
				{
					Log.d("AnyWaySyncDebug", new String(rt, param.getCharset()));
				}
	
				AnySync retAnySync = SyncXmlParser.parseSyncXml(rt);
				List<SyncService> retServices = retAnySync.getSyncServices();
				// The server URI from each reply is stored, so the next MakeAnySync call loads it
				// into the request.
				AhoUtil.saveSyncURI(_context, retAnySync.getServerURI());
				
				// 현재 진행 완료된 SyncService객체 저장용
				if (complateArray == null) 
				{
					complateArray = new ArrayList<SyncService>();
				}
	
				// true인 경우 모두 완료, false인 경우 진행 중인 서비스가 있음
				boolean okResponse = true;
			
				for (int i = 0; i < retServices.size(); i++) 
				{
					// 서비스의 모든 처리가 완료 되어 아래를 확인
					if (retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.SUCCESS) 
					{
						// Removing shifts the next service into slot i, so i is decremented: with
						// SUCCESS then PROGRESS, removing the first leaves PROGRESS at 0, and i--
						// plus the loop's i++ examines it next.
						SyncService syncService = retServices.remove(i);
						complateArray.add(syncService);
						
						// When the reply has a schema, its table name, fields and merge keys are
						// stored under the service id, for later REFRESH requests and local table
						// handling.
						if (syncService.getSyncSchema() != null) 
						{
							AhoUtil.saveSyncServiceInfo(_context,
									syncService.getServiceID(),
									syncService.getSyncSchema().getTableName());
							
							AhoUtil.saveSyncServiceSchemeField(_context,
									syncService.getServiceID(),
									syncService.getSyncSchema());
							AhoUtil.saveSyncServiceSchemePKField(_context,
									syncService.getServiceID(),
									syncService.getSyncSchema().getMergeKeys());
						}
						i--;
					} 
					// 실패 상태로 끝난 서비스도 완료 목록에 추가
					else if(retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.FAIL
							|| retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.TIMEOUT
							|| retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.STOP
							|| retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.UNAUTHORIZED 
							|| retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.BUSY
							)
					{
						complateArray.add( retServices.remove(i));
						i--;
					} 
					// 진행 중인 서비스가 하나라도 있으면 다시 요청
					else if(retServices.get(i).getStatus() == com.ixsaro.anyway.sync.vo.type.Status.PROGRESS)
					{
						okResponse = false;
					}
				}
				
				// DB를 업데이트 하고 서비스 완료된 상태값을 돌려줌
				if (okResponse) 
				{
					Log.d("AnyWaySync", "Sync Task doIn UpdateDB");
					syncHelper = new SyncDBHelper(_context, dbName);
					// The result list is kept in a field, because onPostExecute reads it on the UI
					// thread.
					retStatusArr = syncHelper.syncUpdate(_context, dbName,complateArray, isInit);
					
					Log.d("AnyWaySync", "Sync Task doIn End");
					
					return  1L ;
				}
	
				// The server's reply becomes the next request, so the services still in progress
				// are asked about again.
				syncDatas = retAnySync;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Error = e.getMessage();
			setLastException(e);
		}
		finally 
		{
			if ( syncHelper != null ) 
			syncHelper.close();	
		}

		return (long) 0;
	}

	protected String getAuthURL(String protocol, String ip, String port) {
		StringBuilder sb = new StringBuilder(String.valueOf(protocol));
		sb.append("://").append(ip).append(":").append(port)
				.append("/AnyWayAuth/auth");
		return sb.toString();
	}

	/**
	 * Get the last exception.
	 */
	public Exception getLastException() {
		return lastException;
	}

	protected String getSyncURL(String protocol, String ip, String port) {
		StringBuilder sb = new StringBuilder(String.valueOf(protocol));
		sb.append("://").append(ip).append(":").append(port)
				.append("/AnyWaySync/sync");
		return sb.toString();
	}

	// 비동기로 Background에서 작동이 완료되면 UI progrssDialog화면을 닫아줌
	@Override
	protected void onPostExecute(final Long result) {
		// The dialog is dismissed in both branches; the listener runs later through a posted
		// Runnable on the thread that runs onPostExecute.
		if (result != null && result > 0)
		{	
			dismissProgressDialog();
			
			final ArrayList<SyncStatus> ret = retStatusArr;
			if ( _OnResult != null )
			{
				Handler mHandler = new Handler();
			    mHandler.post(new Runnable() {
			        @Override
			        public void run() 
			        {
			        	// Error stays null on the path that returns 1, so this branch normally
			        	// reports SUCCESS with the status list.
			        	if ( Error == null )
							_OnResult.onResultListner(0, "SUCCESS", ret);
						else
							_OnResult.onResultListner(-1, Error, null);
			        }
			    });
			}		    
		}
		else
		{
			dismissProgressDialog();
			
			if ( _OnResult != null )
			{
				Handler mHandler = new Handler();
			    mHandler.post(new Runnable() {
			        @Override
			        public void run() 
			        {
			        	_OnResult.onResultListner(-1, Error, null);
			        }
			    });
			}
		}
	}


	private IResult _OnResult = null;
	
	public void setOnResult( IResult listner )
	{
		_OnResult = listner;
	}

	/**
	 * The dialog can be cancelled, and cancelling calls cancel(true); AsyncTask then invokes
	 * onCancelled instead of onPostExecute, so no result listener fires.
	 */
	void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(_context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(true);

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});

		mProgressDialog.show();
	}

}
