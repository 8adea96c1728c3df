/*
 * Exposes device features to web content in a hybrid WebView app: each public method takes an
 * optional JSON or plain string from the page, performs an Android action and returns an AhoResult
 * code. Synchronous calls return 0 on success and negative codes (-100, -101, -201) on failure.
 * Calls that must wait for a callback return 100 at once and deliver the real result later through
 * aSyncResult, from a listener, receiver, task or dialog callback. initPlugin must run first
 * because most methods use the stored context, activity and web view. Shared fields link each
 * request to its callback: telephonyManager and beforState for calls, wifiManager,
 * wifiScanReceiver and isUserCall for Wi-Fi scans, locationManager for location, and retrunValue
 * for the pickers.
 */
package kr.co.ixsaro.sfa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixsaro.network.method.Downloader;
import com.ixsaro.network.method.Request;
import com.ixsaro.service.ResultReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.ixsaro.hybrid.AhoPlugin;
import kr.co.ixsaro.hybrid.AhoResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlugin extends AhoPlugin {

	/**
	 * Set together in initPlugin; MAIN_ACTIVITY is the same context object cast to Activity, so
	 * the plugin must be hosted by an activity or that cast throws ClassCastException.
	 */
	private Context MAIN_CONTEXT = null;
	private Activity MAIN_ACTIVITY = null;
	private WebView MAIN_WEBVIEW = null;
	private Intent gpsServiceIntent = null;
	/**
	 * Non-null only after startPrintService; stopPrintService and onDestroy check it, so they do
	 * nothing when printing was never started.
	 */
	private Intent mobilePrintServiceIntent = null;

	/**
	 * Shared between getLocation, which registers locationListener on it, and the listener, which
	 * unregisters itself after the first fix.
	 */
	private LocationManager locationManager;
	private FusedLocationProviderClient fusedLocationProviderClient;

	/**
	 * Keeps each shown picker to exactly one async result: customPicker clears it, and whichever
	 * of the set listener or the dismiss listener runs first sends a result and sets it.
	 */
	private boolean retrunValue = false;

	/**
	 * Holds the last URL handed to doInstall or doUpdate; the download request is built from this
	 * field rather than from a local copy.
	 */
	public String downloadurl;

	private ProgressDialog mProgressDialog;
	private ProgressThread progressThread;

	/**
	 * Must run before any other method; stores the host context and web view, then passes both to
	 * the base implementation.
	 */
	@Override
	public void initPlugin(Context context, WebView webView)
	{
		MAIN_CONTEXT  = context;
		MAIN_WEBVIEW  =	webView;
		MAIN_ACTIVITY = (Activity)context;
		super.initPlugin(context, webView);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	//Spec : 네비게이션 실행.
    public  AhoResult openNavigation(String addr)
	{
    	// Expects JSON such as {"addr":"City Hall"}; the geo URI with 0,0 and a q parameter asks a
    	// map app to search for that text. Any exception, such as malformed JSON or a missing addr
    	// key, yields -100.
    	AhoResult aho = null;
		try
		{
    		JSONObject jsonObj = new JSONObject(addr);
	        Intent mapIntent = new Intent();
	        mapIntent.setAction(Intent.ACTION_VIEW);
	        mapIntent.setData( Uri.parse("geo:0,0?q="+jsonObj.getString("addr")));
	        startActivity(mapIntent);
	        aho = new AhoResult(0);
		}catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-100);
		}
        return aho;
	}

	//Spec : 네이버 지도 실행.
	public AhoResult openNmap(String addr)
	{
		// Takes JSON with geoX, geoY and addr; geoY goes into lat and geoX into lng, so geoX is
		// the longitude. optDouble gives NaN for a missing coordinate, while a missing addr throws
		// and yields -201.
		Uri uri;
	    Intent intent;
	    AhoResult aho = null;
	    try
	    {
	    	JSONObject jsonObj = new JSONObject(addr);
		    double geoX = jsonObj.optDouble("geoX");
	        double geoY = jsonObj.optDouble("geoY");
	        String name = jsonObj.getString("addr");
	        // URL-encoding keeps spaces and non-ASCII letters in the place name from breaking the
	        // URI; for example "A B" becomes "A+B".
	        String encode_name = URLEncoder.encode(name, "UTF-8");
	        uri = Uri.parse("nmap://place?lat="+geoY+"&lng="+geoX+"&name="+encode_name+"&appname=" +MAIN_CONTEXT.getApplicationInfo().packageName);
	        intent = new Intent( Intent.ACTION_VIEW , uri );
	        intent.setPackage("com.nhn.android.nmap");
	        // queryIntentActivities returns an empty list when no installed activity matches the
	        // package-restricted intent, which is how the code tells whether the map app is
	        // installed.
	        PackageManager PM = MAIN_CONTEXT.getPackageManager();
	        List<ResolveInfo> infos = PM.queryIntentActivities( intent , PackageManager.MATCH_DEFAULT_ONLY);
	        if( infos.size() > 0)
	        {
				// 네이버 지도 앱 설치되어 있음
	        	startActivity( intent);
	        	aho = new AhoResult(0);
			}
			else
			{
				// 네이버 지도 앱 설치 화면으로 이동
	        	startActivity( new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.nhn.android.nmap")));
				// After sending the user to the store page the call still reports -100, because
				// the map itself was not opened.
				aho = new AhoResult(-100);
			}
	    }catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-201);
		}
		return aho;
	}

	//Spec : 화면에서 다운로드를 받아 개발 패키지를 설치함.
	@Override
	public AhoResult doInstall(final String url)
	{
		// The download is set up inside a UI-thread runnable, so 0 only means the work was queued;
		// the outcome arrives later through mReceiver, which shows a toast and finishes the
		// activity.
		AhoResult aho = null;
		Log.e("Download",  "URL="+url);
		try
		{
			((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable(){
				public void run(){
					String downloadUrl = url;
					downloadurl = downloadUrl;
					String mFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
					File file = null ;
					File rootDir = Environment.getExternalStorageDirectory();
					String pathDir = rootDir.getAbsolutePath() + "/Download";
					String state = Environment.getExternalStorageState() ;
					// The progress message combines the external storage state, the target folder
					// and the status text.
					String Conf = state +"-"+pathDir+"업데이트 중입니다.";
					showProgressDialog(Conf);
					Downloader downloader;
					try
					{
						file = new File(pathDir, mFileName) ;
						// File.deleteOnExit only marks the path for removal at VM shutdown, so it
						// does not delete a file already present before the new download.
						file.deleteOnExit();
						Log.e("Download",  "VAL111="+url);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// Built from the downloadurl field, which the runnable has just set from the
					// argument.
					Request request = new Request(Uri.parse(downloadurl));
					request.setDestinationUri(Uri.parse(pathDir+"/"+mFileName));
					Log.e("Download",  "VAL222="+url);
					downloader = new Downloader(MAIN_CONTEXT);
					downloader.enqueue(request);
					downloader.setInstall(true);
					downloader.start();
					downloader.setReceiver(mReceiver);
					Log.e("Download",  "VAL333="+url);
				}
			});
			aho = new AhoResult(0);
		}catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-201);
		}
		return aho;
	}

	//Spec : 화면에서 다운로드를 받아 개발 패키지를 설치함.
	public AhoResult doUpdate(String val)
	{
		// Follows the same flow as doInstall without a progress dialog, but the URL comes from the
		// moffice.update.url system property, with a built-in default when unset, and the file is
		// always saved as SIM.apk in the Download folder whatever the URL's own file name is.
		AhoResult aho = null;
		try
		{
			((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable(){
		        public void run(){
		        	downloadurl = System.getProperty("moffice.update.url", "http://203.0.113.10:7701/appstore/download/AnyZone_Edu.apk");
		    		File file = null ;
		    		File rootDir = Environment.getExternalStorageDirectory();
		    		String pathDir = rootDir.getAbsolutePath() + "/Download";
		    		String state = Environment.getExternalStorageState() ;
		    		Downloader downloader;
		    		try
		    		{
		    			file = new File(pathDir, "SIM.apk") ;
		    			file.deleteOnExit();
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		Request request = new Request(Uri.parse(downloadurl));
		    		request.setDestinationUri(Uri.parse(pathDir+"/"+"SIM.apk"));
		    		downloader = new Downloader(MAIN_CONTEXT);
		    		downloader.enqueue(request);
		    		downloader.setInstall(true);
		    		downloader.start();
		    		downloader.setReceiver(mReceiver);
		        }
		    });
			aho = new AhoResult(0);
		}catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-201);
		}
		return aho;
	}


	/**
	 * Receives the downloader's final result code: 0 shows a completion toast, any other code a
	 * failure toast, and in both cases the host activity is finished. The Handler is created when
	 * the plugin is constructed, so callbacks run on that thread's looper.
	 */
	final ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
	    @Override
	    public void onReceiveResult(int resultCode, Bundle resultData) {
	        if (resultCode == 0) {
	            Toast.makeText(MAIN_CONTEXT, "Download Complete", Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(MAIN_CONTEXT, "Download Failed", Toast.LENGTH_SHORT).show();
	        }
	        MAIN_ACTIVITY.finish();
	    }
	};

	//Spec : QR/바코드에서 읽은 데이터를 전송함.
	public AhoResult getRefData()
	{
		// Returns the most recent scan data stored under qrData in the private barcodeData
		// preferences; when nothing has been saved yet, the text noDATA comes back with code 0.
		AhoResult aho = null;
		String qrData = "noDATA";
		//보관된 가장 최근 데이터 출력
		try
		{
			SharedPreferences pref = MAIN_CONTEXT.getSharedPreferences("barcodeData", MAIN_CONTEXT.MODE_PRIVATE);
			qrData = pref.getString("qrData", "noDATA");
			aho = new AhoResult(0, qrData);
		}catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-201);
		}
		return aho;
	}

	//Spec : 전화걸기 화면을 호출함
	public AhoResult doCallPhone(String number)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the user must press call,
		// so no call is placed here and 0 is returned at once.
		Uri call = Uri.parse("tel:"+number);
		Intent intent = new Intent(Intent.ACTION_DIAL, call);
		startActivity(intent);
		return new AhoResult(0);
	}

	/**
	 * Turns call-state changes into one async result for doVoiceCall. OFFHOOK is remembered in
	 * beforState; a later IDLE after OFFHOOK means the call ended, so the listener unregisters
	 * itself and sends 0. Registering with listen immediately reports the current IDLE state,
	 * which is ignored because beforState starts at 0, the value of CALL_STATE_IDLE.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
	    @Override
	    public void onCallStateChanged(int state, String phoneNumber) {

	    	switch (state) {
	    	// Ringing leaves beforState unchanged, so a call that never goes off hook never
	    	// triggers the result.
	    	case TelephonyManager.CALL_STATE_RINGING:
	    		Log.e("[NEKO]", "=====STATE_RINGING" );
	    		break;
	    	case TelephonyManager.CALL_STATE_OFFHOOK:
	    		beforState = state;
	    		Log.e("[NEKO]", "=====STATE_OFFHOOK" );
	    		break;
	    	case TelephonyManager.CALL_STATE_IDLE:
	    		Log.e("[NEKO]", "=====STATE_IDLE" );
	    		if(beforState == TelephonyManager.CALL_STATE_OFFHOOK) {
	    			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	    			// Resetting beforState to IDLE keeps a later IDLE callback from sending a
	    			// second result.
	    			beforState = state;
	    			aSyncResult(new AhoResult(0));
	    		}
	    		break;
	    	}
	    }
	};

	//Spec : 음성 통화
		public AhoResult doVoiceCall(String number)
		{
			// Refuses with -100 while any call is ringing or active. Otherwise it registers the
			// listener before placing the call, so the OFFHOOK transition is not missed, and
			// returns 100; the final 0 arrives when the call returns to idle.
			AhoResult aho = null;
			telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				aho = new AhoResult(-100);
			} else {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				TelecomManager telecomManager = (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);
				Uri uri = Uri.fromParts("tel", number, null);
				Bundle extras = new Bundle();
				// Requests an audio-only call, so the call starts without video.
				extras.putInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, VideoProfile.STATE_AUDIO_ONLY);
				telecomManager.placeCall(uri, extras);

				aho = new AhoResult(100);
			}
			return aho;
		}

	//Spec : 해당 장비에 등록된 지문을 확인함
	@Override
	public AhoResult fingerPrintEnabled()
	{
		// Runs the page's test() function only when the fingerprint feature flag on sPassActivity
		// is set; the returned value is 0 with suc in every case.
		if (sPassActivity.isFeatureEnabled_fingerprint)
		{
			MAIN_WEBVIEW.loadUrl("javascript:test()");
		}
		return new AhoResult(0, "suc");
	}

	//Spec : 지문인식창이 열림
	public AhoResult getFingerPrint()
	{
		// Stores the registration check back into sPassActivity; when no finger is registered it
		// calls registerFingerprint, and the result is 0 with suc either way.
		sPassActivity.hasRegisteredFinger = sPassActivity.mSpassFingerprint.hasRegisteredFinger();
		if (sPassActivity.hasRegisteredFinger == true)
		{
			Log.e("aaa","The registered Fingerprint is existed");
		}
		else
		{
			Log.e("aaa","Please register finger first");
			sPassActivity.registerFingerprint();
		}
		return new AhoResult(0, "suc");
	}

    /**
     * Set by doVoiceCall and read by phoneStateListener to unregister itself; beforState holds the
     * last call state the listener acted on.
     */
    TelephonyManager	telephonyManager;
    int 				beforState;

	/**
	 * Set just before a Wi-Fi scan starts and cleared by the first broadcast handled, so scan
	 * broadcasts that arrive without a pending request are ignored.
	 */
	private boolean	isUserCall = false;
	private WifiManager wifiManager;
	private BroadcastReceiver wifiScanReceiver;

	//Spec : GPS_Enable 유무 확인
	public AhoResult getGPSEnabled()
	{
		// Reports -101 when the GPS provider is switched off and 0 otherwise; network-only
		// location does not count.
		Log.d("[NEKO][MainPlugin]", "getGPSEnabled()");
		AhoResult aho = null;
		boolean available = isGPSProviderEnabled();
		if(!available){
			aho = new AhoResult(-101);
		} else {
			aho = new AhoResult(0);
		}
		return aho;
	}

	private boolean isGPSProviderEnabled()
	{
		Log.d("[NEKO][MainPlugin]", "isGPSProviderEnabled()");
		// A fresh local LocationManager shadows the field, so this check leaves the manager used
		// by getLocation untouched.
		LocationManager locationManager = (LocationManager) MAIN_CONTEXT.getSystemService(MAIN_CONTEXT.LOCATION_SERVICE);

		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Log.d("[NEKO][MainPlugin]", "isGPSProviderEnabled() >> return false");
			return false;

		}
		Log.d("[NEKO][MainPlugin]", "isGPSProviderEnabled() >> return true");
		return true;

	}

	//Spec : WIFI List전송
	public AhoResult getNfcScan()
	{
		// Runs the same Wi-Fi scan flow as getWifiList and returns 100; the list arrives later
		// through WifiScanReceiver.
		Log.d("[NEKO][MainPlugin]", "getNfcScan()");
		AhoResult aho = null;
		// On recent Android versions apps only get Wi-Fi scan results while location is on, so a
		// disabled GPS provider ends the call with -101 before any receiver is registered.
		boolean available = isGPSProviderEnabled();

		if(!available){
			aho = new AhoResult(-101);
			return aho;
		}
        wifiManager = (WifiManager)MainActivity.nContext.getSystemService(Context.WIFI_SERVICE);
        wifiScanReceiver = new WifiScanReceiver();
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		MainActivity.nContext.registerReceiver(wifiScanReceiver, intentFilter);
		isUserCall = true;
		wifiManager.startScan();

		return new AhoResult(100);
	}

	//Spec : WIFI List전송
	public AhoResult getWifiList()
	{
		// Registers a new WifiScanReceiver on MainActivity.nContext, marks the request with
		// isUserCall and starts a scan, returning 100; the receiver sends the list and unregisters
		// itself.
		Log.d("[NEKO][MainPlugin]", "getWifiList()");
		AhoResult aho = null;
		boolean available = isGPSProviderEnabled();
		
		if(!available){
			aho = new AhoResult(-101);
			return aho;
		}

        wifiManager = (WifiManager)MainActivity.nContext.getSystemService(Context.WIFI_SERVICE);
        wifiScanReceiver = new WifiScanReceiver();
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		MainActivity.nContext.registerReceiver(wifiScanReceiver, intentFilter);
		// isUserCall must be set before startScan so the broadcast that answers this scan is not
		// dropped.
		isUserCall = true;
		wifiManager.startScan();

		return new AhoResult(100);
	}

	//Spec : 위치정보 가져오기
	public AhoResult getLocation() {

		// Requires the network provider to be enabled and returns -101 otherwise; then requests
		// fused updates with zero interval and distance and returns 100. locationListener sends
		// the first fix and removes itself, making this a one-shot request.
		locationManager = (LocationManager)MAIN_CONTEXT.getSystemService(MAIN_CONTEXT.LOCATION_SERVICE);
		final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		//네트워크
		if (!isNetworkEnabled) {
			return new AhoResult(-101);
		}
		else
		{
			((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable(){
				// requestLocationUpdates without a Looper argument needs a thread that has a
				// looper, which is why the request is posted to the UI thread.
				@SuppressLint("MissingPermission")
				public void run(){
					if (isNetworkEnabled) {
						// Device state to network
						locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0, 0, locationListener);
					} else
						aSyncResult(new AhoResult(-101));
				}
			});
		}
		return new AhoResult(100);
	}

	/**
	 * Sleeps one second ten times, about ten seconds in total, and does nothing else;
	 * interruptions are swallowed and the loop continues.
	 */
	class ProgressThread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Builds an indeterminate dialog with the given message and starts a new ProgressThread; each
	 * call replaces both fields.
	 */
	void showProgressDialog(String Conf) {

		mProgressDialog = new ProgressDialog(MAIN_CONTEXT);

		mProgressDialog.setIndeterminate(true);

		mProgressDialog.setMessage(Conf);

		progressThread = new ProgressThread();
		progressThread.start();
	}


	/**
	 * Cancels the dialog from the last showProgressDialog call, so that method must have run
	 * first.
	 */
	void cancleProgressDialog() {
		mProgressDialog.cancel();
	}
	//Spec : WIFI IP 주소 전송
    public AhoResult getIPAddress2() {
    	// Returns the Wi-Fi IPv4 address as dotted text, or an empty string with 0 when Wi-Fi is
    	// not available; any exception, such as a null NetworkInfo, gives -201 with the empty
    	// string.
    	AhoResult aho = null;
    	String val =  "";
		try{
			ConnectivityManager connMgr = (ConnectivityManager) MAIN_ACTIVITY.getSystemService(MAIN_ACTIVITY.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi.isAvailable()) {
				WifiManager wifiMgr = (WifiManager) MAIN_ACTIVITY.getApplicationContext().getSystemService(MAIN_ACTIVITY.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				// getIpAddress packs the address into an int in little-endian byte order;
				// Formatter turns 0x0100A8C0 into 192.168.0.1.
				val = Formatter.formatIpAddress(ipAddress);
			}
			aho = new AhoResult(0, val);
		}catch (Exception e) {
			e.printStackTrace();
			aho = new AhoResult(-201, val);
		}
        return aho;
    }

    //Spec : 현재 Activity를 재실행시킴.
 	public AhoResult restartActivity() {
     	
     	// Sends the task to the background and finishes the current activity, then passes an
     	// intent for a new MainActivity to startActivitySIM; 0 is returned without checking the
     	// outcome.
     	AhoResult aho = null;
     	MAIN_ACTIVITY.moveTaskToBack(true);
 		MAIN_ACTIVITY.finish();
 		startActivitySIM(new Intent(MAIN_CONTEXT, MainActivity.class));
     	
     	aho = new AhoResult(0);
     	return aho;
     }
    
    //Spec : 패키지명을 전송해 어플리케이션을 실행함.
    public AhoResult runApplication()
    {
    	// getLaunchIntentForPackage returns null when the fixed target package is not installed or
    	// has no launcher activity, which yields -100; otherwise the app starts in a new task and
    	// SUC is returned.
    	Intent intent = MAIN_ACTIVITY.getPackageManager().getLaunchIntentForPackage("kr.co.samsungsvc.anyzone");
    	if (intent == null) return new AhoResult(-100);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	    startActivity(intent);
   	    AhoResult result = new AhoResult(0, "SUC");
   	    return result;
    }

	//Spec : 웹뷰에서 부분 위치 추적을 시작
	public AhoResult startGpsService(String paramStr)
	{
        // Takes JSON with SITE_CD, USER_ID and DEPT, saves each through Util.savePreferences, then
        // starts the service by its action name. getString throws on a missing key, so a partial
        // argument returns -201 without starting the service, though keys saved before the missing
        // one stay saved.
        try
        {
    		JSONObject paramObj = new JSONObject(paramStr);
    		Util.savePreferences("SITE_CD", paramObj.getString("SITE_CD"));
    		Util.savePreferences("USER_ID", paramObj.getString("USER_ID"));
    		Util.savePreferences("DEPT", paramObj.getString("DEPT"));

            gpsServiceIntent = new Intent("kr.co.ixsaro.sfa.gps.GpsIntentService");
            MAIN_ACTIVITY.startService(gpsServiceIntent);
        }
        catch(Exception e)
        {
	    	e.printStackTrace();
	    	return new AhoResult(-201);
        }
		return new AhoResult(0);
	}


	//Spec : 웹뷰에서 부분 위치 추적을 중지
	public AhoResult stopGpsService()
	{
		// Stops the service through a new intent with the same action rather than
		// gpsServiceIntent; errors are only logged and 0 is always returned.
		try
		{
			MAIN_ACTIVITY.stopService(new Intent("kr.co.ixsaro.sfa.gps.GpsIntentService"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return new AhoResult(0);
	}

	//Spec : 웹뷰에서 프린팅 서비스 시작
	public AhoResult startPrintService()
	{
        try
        {
            // Keeps the intent in mobilePrintServiceIntent so stopPrintService and onDestroy can
            // stop the same service; a failure to start returns -201.
            mobilePrintServiceIntent = new Intent("device.mobile.MobilePrintIntentService");
            MAIN_ACTIVITY.startService(mobilePrintServiceIntent);
        }
        catch(Exception e)
        {
	    	e.printStackTrace();
	    	return new AhoResult(-201);
        }
		return new AhoResult(0);
	}

	//Spec : 웹뷰에서 프린팅 서비스 중지
	public AhoResult stopPrintService()
	{
		// The field is not cleared after stopping, so a later call sends the same stop request
		// again.
		if(mobilePrintServiceIntent != null)
			MAIN_ACTIVITY.stopService(mobilePrintServiceIntent);
		return new AhoResult(0);
	}

	@Override
	public void onDestroy()
	{
		// Only the print service is stopped when the plugin is destroyed.
		if(mobilePrintServiceIntent != null){
			MAIN_ACTIVITY.stopService(mobilePrintServiceIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles request code 0 only: the async result is 0 with 555 when the activity returned
		// RESULT_OK and 0 with 123 for any other result code; other request codes are ignored.
		Log.d("[NEKO][MainPlugin]", "onActivityResult( requestCode : " + requestCode + ", resultCode : " + resultCode + ", intent : " + data + ")");

		if (requestCode == 0) {

				String value = "123";
				if ( resultCode == Activity.RESULT_OK ) {
					value = "555";
				}
				aSyncResult(new AhoResult(0, value));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public void onOptionsItemSelected(MenuItem menu) {}

	//GPS 획득 전송
	private LocationListener locationListener = new LocationListener() {

		// Sends the first fix as JSON, e.g. {"longitude":127.0,"latitude":37.5}, with code 0, then
		// removes itself so only one result is delivered per getLocation call.
		@Override
		public void onLocationChanged(Location location) {
			Log.d("[NEKO][MainPlugin]", "onLocationChanged( location : " + location.toString() + ")");
			JSONObject resultJson = new JSONObject();
			try
			{
				resultJson.put("longitude",location.getLongitude());
				resultJson.put("latitude",location.getLatitude());
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
			aSyncResult(new AhoResult(0, resultJson.toString()));
			locationManager.removeUpdates(this);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("[NEKO][MainPlugin]", "onProviderDisabled( provider : " + provider + ")");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("[NEKO][MainPlugin]", "onProviderEnabled( provider : " + provider + ")");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("[NEKO][MainPlugin]", "onStatusChanged( provider : " + provider+ ", status : " + status + ", extras : + " + extras +" )");
		}
	};

	/**
	 * Answers a scan started by getWifiList or getNfcScan. It acts only while isUserCall is set,
	 * clearing it first so a duplicate broadcast cannot send a second result. When
	 * EXTRA_RESULTS_UPDATED is true the list goes out as
	 * {"data":[{"BSSID":..,"SSID":..,"LEVEL":..}]} with code 0; otherwise -100 is sent with an
	 * empty object.
	 */
	private class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            Log.d("[NEKO][MainPlugin]", "getWifiList() >> onReceive()");
            if (isUserCall)
			{
                isUserCall = false;
				JSONObject resultJson = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false))
				{
					try
					{
						// LEVEL is the signal strength in dBm, e.g. -55, so values nearer zero
						// mean a stronger signal.
						List<ScanResult> list = wifiManager.getScanResults();
						for (int i = 0; i < list.size(); i++)
						{
							JSONObject object = new JSONObject();
							object.put("BSSID",list.get(i).BSSID);
							object.put("SSID",list.get(i).SSID);
							object.put("LEVEL",list.get(i).level);

							jsonArray.put(object);
						}
						resultJson.put("data",jsonArray);
					}catch (JSONException e){
						e.printStackTrace();
					}
					aSyncResult(new AhoResult(0, resultJson.toString()));
				} else {
					aSyncResult(new AhoResult(-100, resultJson.toString()));
				}
				// Unregistering here makes each receiver single-use; the next scan request
				// registers a new one.
				MainActivity.nContext.unregisterReceiver(wifiScanReceiver);
			}
		}
	}

	public AhoResult getPhoneNumber()
	{
		// getLine1Number can return null or an empty string when the SIM does not store the
		// number, and that value is passed back with code 0.
		TelephonyManager tMgr =(TelephonyManager)MAIN_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr.getLine1Number();
		return new AhoResult(0, mPhoneNumber);
	}

	public AhoResult getSerialNo()
	{
		Log.e("TEST", "===========ENTER===================");
		String androidId = Settings.Secure.getString(MAIN_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
		String serialnum = "";
		try {
			Log.e("TEST", "===========Start===================");
			// Reads the ro.serialno system property through reflection on the hidden
			// SystemProperties class; any failure leaves an empty string, and the result is 0
			// either way.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialnum = (String) get.invoke(c, "ro.serialno");
			Log.e("TEST", "===========END===================");
		} catch (Exception ignored) {
			Log.e("TEST", "===========ERROR===================");
		}
		return new AhoResult(0, serialnum);
	}

    public AhoResult showTimePicker(String val)
    {
        // Posts the JSON argument to customPicker so the dialog is built on the handler's thread,
        // then returns 100; the chosen time or a -101 cancellation arrives later through the
        // picker listeners.
        Message msg = new Message();
        msg.obj = val;
        msg.what = TIMEPICKER;
        customPicker.sendMessage(msg);
        return new AhoResult(100);
    }

    public AhoResult showDatePicker(String val)
    {
        // Same flow as showTimePicker with the DATEPICKER code; the argument may carry year, month
        // (1 to 12) and day.
        Message msg = new Message();
        msg.obj = val;
        msg.what = DATEPICKER;
        customPicker.sendMessage(msg);
        return new AhoResult(100);
    }

    public AhoResult getNfcEnabled()
    {
        Log.d("[NEKO][MainPlugin]", "getNfcEnabled()");
        AhoResult aho = null;
        // Maps the shared adapter on MainActivity to three results: null means the device has no
        // NFC (-100), a disabled adapter gives -101, and an enabled one gives 0.
        NfcAdapter MAdapter = MainActivity.nfcAdapter;


        if(MAdapter==null)
        {
            aho = new AhoResult(-100, "NFC is not available for device");
        }
        else if(!MAdapter.isEnabled())
        {
            aho = new AhoResult(-101, "NFC is available for device but not enabled");
        }
        else
        {
            aho = new AhoResult(0,"NFC is enabled");
        }
        return aho;
    }

	public AhoResult getModelNo()
	{
		AhoResult aho = null;
		Log.e("TEST", "===========ENTER===================");
		String model = Build.MODEL;
		aho = new AhoResult(0, model);
		return aho;
	}

	public AhoResult uninstallApp()
	{
		AhoResult aho = null;
		// ACTION_DELETE with a package: URI opens the system uninstall prompt for the fixed
		// package; 0 with SUC only means the prompt was launched, not that the app was removed.
		Uri packageUri = Uri.parse("package:"+"kr.co.samsungsvc.anyzone");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(uninstallIntent);
		aho = new AhoResult(0, "SUC");
		return aho;
	}

	public AhoResult getTestLocation()
	{
		// Reads the fused client's last known location asynchronously and returns 100. When a
		// location exists, the first Geocoder address fills latitude, longitude, countryname,
		// locality and addressline; a null location or a geocoder error leaves keys missing, and
		// the JSON is sent with code 0 in every case.
		Log.d("[NEKO][MainPlugin]", "getTestLocation()");
	    fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MAIN_ACTIVITY);
	    fusedLocationProviderClient.getCurrentLocation(100,null);
		@SuppressLint("MissingPermission")  Task<Location> task = fusedLocationProviderClient.getLastLocation();
		task.addOnCompleteListener(new OnCompleteListener<Location>() {
			@Override
			public void onComplete(Task<Location> task) {
				Log.d("[NEKO][MainPlugin]", "getTestLocation() >> onComplete ");
				Location location = task.getResult();
				JSONObject jsonObject = new JSONObject();
		        if(location != null) {
		            List<Address> addressList = null;
		            try {
		                Geocoder geocoder = new Geocoder(MAIN_CONTEXT, Locale.getDefault());
		                addressList = geocoder.getFromLocation(
		                        location.getLatitude(),
		                        location.getLongitude(),
		                        1);
		                // An empty address list makes get(0) throw, which the catch below absorbs,
		                // so the result is then an empty object.
		                Log.d("[NEKO]","Latitude\t\t: " + addressList.get(0).getLatitude());
		                Log.d("[NEKO]","Longitude\t\t: " + addressList.get(0).getLongitude());
		                Log.d("[NEKO]","CountryName\t\t: " + addressList.get(0).getCountryName());
		                Log.d("[NEKO]","Locality\t\t: " + addressList.get(0).getLocality());
		                Log.d("[NEKO]","AddressLine\t\t: " + addressList.get(0).getAddressLine(0));
		                jsonObject.put("latitude",addressList.get(0).getLatitude());
		                jsonObject.put("longitude",addressList.get(0).getLongitude());
		                jsonObject.put("countryname", addressList.get(0).getCountryName());
		                jsonObject.put("locality", addressList.get(0).getLocality());
		                jsonObject.put("addressline", addressList.get(0).getAddressLine(0));
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		        aSyncResult(new AhoResult(0, jsonObject.toString()));
			}
		});
		return new AhoResult(100);
	}

    /**
     * Message codes that let customPicker tell a date request from a time request.
     */
    private static final int DATEPICKER = 1000003;
    private static final int TIMEPICKER = 1000004;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed the plugin. Each message clears retrunValue, parses msg.obj as JSON and shows
     * one dialog; malformed JSON or a missing key falls back to the current date or time.
     */
    Handler customPicker = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int year = 0, minute = 0, month = 0, day = 0, hours = 0;
            JSONObject obj_date = null;
            retrunValue = false;
            String data = (String)msg.obj;
            Calendar c = Calendar.getInstance();
            try {
                obj_date = new JSONObject(data);
            } catch (JSONException e) {e.printStackTrace();}

            switch(msg.what){
            case DATEPICKER:
                try
                {
                    if(obj_date != null)
                    {
                        // getInt throws when any of the three keys is missing, so all three fall
                        // back to today together, even when some were given.
                        try{
                            year  = obj_date.getInt("year");
                            // JSON months run 1 to 12 while DatePickerDialog expects 0 to 11, so a
                            // month of 3 opens the picker on index 2; mDateSetListener adds the 1
                            // back.
                            month = obj_date.getInt("month")-1;
                            day   = obj_date.getInt("day");
                        }
                        catch(JSONException je)
                        {
                            year  = c.get(Calendar.YEAR);
                            month = c.get(Calendar.MONTH);
                            day   = c.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    else
                    {
                        year  = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day   = c.get(Calendar.DAY_OF_MONTH);
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(MAIN_CONTEXT,mDateSetListener,year,month,day);
                    // The dismiss listener lets a cancelled dialog answer with -101; after a date
                    // is chosen it still fires, but retrunValue is already true.
                    datePickerDialog.setOnDismissListener(mPickerOnDismissListener);
                    datePickerDialog.show();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                break;
            case TIMEPICKER:
                try
                {
                    if(obj_date != null)
                    {
                        try
                        {
                            // Hours run 0 to 23 because the dialog below is built in 24-hour mode.
                            hours   = obj_date.getInt("hours");
                            minute = obj_date.getInt("minutes");
                        }
                        catch(JSONException je)
                        {
                            hours   = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                        }
                    }
                    else
                    {
                        hours   = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                    }
                    TimePickerDialog timePickerDialog = new TimePickerDialog(MAIN_CONTEXT, mTimeSetListener, hours, minute, true);
                    timePickerDialog.setOnDismissListener(mPickerOnDismissListener);
                    timePickerDialog.show();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    /**
     * Sends the chosen date as year, month and day, with the month shifted back to 1 to 12, once
     * per dialog thanks to retrunValue. date_info lives in the listener and is reused, so each
     * call overwrites the same three keys.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =  new DatePickerDialog.OnDateSetListener() {
        JSONObject date_info = new JSONObject();
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                date_info.put("year", year);
                date_info.put("month",monthOfYear+1);
                date_info.put("day",dayOfMonth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!retrunValue) aSyncResult(new AhoResult(0,date_info.toString()));
            retrunValue = true;
        }
    };

    /**
     * Runs on every dismissal, including after a selection; only when no value has been sent yet,
     * as on back press or a touch outside, does it report -101.
     */
    private DialogInterface.OnDismissListener mPickerOnDismissListener =  new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            if(!retrunValue) aSyncResult(new AhoResult(-101));
            retrunValue = true;
        }
    };

    /** This method handle time picker*/
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
        // Follows the pattern of mDateSetListener for hours and minutes; time_info is reused
        // across dialogs and its keys are overwritten each time.
        JSONObject time_info = new JSONObject();
        @Override
        public void onTimeSet(TimePicker view, int hours, int minute) {
            try {
                time_info.put("hours", hours);
                time_info.put("minutes",minute);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!retrunValue) aSyncResult(new AhoResult(0,time_info.toString()));
            retrunValue = true;
        }
    };

    /**
     * Returns only the newest call-log entry for the given number: the query sorts by date
     * descending and the loop breaks after the first row. Double quotes are stripped first, so a
     * quoted argument like "123" matches the stored number 123, which must otherwise match
     * exactly.
     */
    public AhoResult getCallDetails(String targetNumber)
    {
    	Log.e("[NEKO]", "getCallDetails2( targetNumber :" + targetNumber +")");
    	
        targetNumber = targetNumber.replaceAll("\"", "");
        StringBuffer sb = new StringBuffer();
        Uri contacts = CallLog.Calls.CONTENT_URI;
        Cursor managedCursor = getContext().getContentResolver().query(contacts, null, "number= ? " , new String[]{targetNumber},CallLog.Calls.DATE + " DESC");

        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        // The features value comes from CallLog.Calls.FEATURES, a bit mask of call attributes.
        int type = managedCursor.getColumnIndex(CallLog.Calls.FEATURES);
        int time = managedCursor.getColumnIndex(CallLog.Calls.DATE);

        String phNumber = "";
        String callDuration = "";
        int callType = 0;
        long time_ms = 0;
        
        while (managedCursor.moveToNext()) {   			
            phNumber = managedCursor.getString(number);
            callDuration = managedCursor.getString(duration);
            callType = managedCursor.getInt(type);
            time_ms = managedCursor.getLong(time);
            break;
        }

        managedCursor.close();
        // With no matching row time_ms stays 0, so date is 0, dateStr is the epoch formatted in
        // the device's time zone, and number and duration are empty strings.
        Date callDate = new Date(time_ms);
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String ctime = sdfDateTime.format(callDate);
        JSONObject jsonObject = new JSONObject();
        try{
        	jsonObject.put("number", phNumber);
        	jsonObject.put("duration",callDuration);
        	jsonObject.put("features",callType);
        	jsonObject.put("date",time_ms);
        	jsonObject.put("dateStr",ctime);
        }
        catch(JSONException je)
        {
        	je.printStackTrace();
        }
        return new AhoResult(0,jsonObject.toString());
    }

	public AhoResult showScreenLock()
	{
		AhoResult aho = null;
		try
		{
			// Returns 0 once the runnable is posted; an exception inside it happens later on the
			// UI thread and is not turned into -100 by this try.
			MAIN_ACTIVITY.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					MainActivity context = (MainActivity)MAIN_CONTEXT;
					MainActivity.g_ScreenLock.request("SCREEN_LOCK_KEY");
				}
			});
			aho = new AhoResult(0);
		}catch(Exception e){
			aho = new AhoResult(-100);
		}
		return aho;
	}

	public AhoResult checkSSO()
	{
		AhoResult aho = null;
		// Passes the bracketed attribute list to MainActivity.g_SSO.request and reports 0 straight
		// away; this method does not wait for the request's outcome.
		MainActivity.g_SSO.request("[employeeNumber, fullname, company, department]");
		aho = new AhoResult(0);
		return aho;
	}

}
