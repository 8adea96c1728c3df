/*
 * Bridges a WebView page to native Android features: each @JavascriptInterface method can be
 * called from page script, and results go back through runCallback, which posts to ahoHand so that
 * it calls Any.callback.runCallback inside the page. Plugins are created by class name into
 * PluginMap and run by reflection from "plugin.method" strings, either on a new thread (async) or
 * on the calling thread with a wait/notify handshake that waitResultNotify ends. HTTP requests
 * turn a JSON description into an AhoHttpParameter, run it through AhoHttp on a worker thread
 * tracked in AhoRequestThreadObj, and answer with STATUS/MSG/DATA JSON. Other methods launch
 * external apps, drive fingerprint prompts, schedule alarms, play sounds and download APKs.
 * MAIN_CONTEXT is cast to Activity, AhoActivity or MainActivity throughout, so the constructor
 * must be given that activity.
 */
package kr.co.ixsaro.hybrid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixsaro.network.AhoHttp;
import com.ixsaro.network.AhoHttpParameter;
import com.ixsaro.network.method.Request;
import com.ixsaro.service.ResultReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.ixsaro.sfa.AlarmReceiver;
import kr.co.ixsaro.sfa.BootReceiver;
import kr.co.ixsaro.sfa.FingerprintHandler;
import kr.co.ixsaro.sfa.MainActivity;
import kr.co.ixsaro.sfa.Util;
import kr.co.ixsaro.sfa.camera.QRCodeScan;
import kr.co.ixsaro.sfa.sPassActivity;
import kr.co.player.crypto.AquaParamEncoder;
import kr.co.samsungsvc.moffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's API-level warnings are silenced for the whole class; only the fingerprint, alarm and
 * clipboard paths compare Build.VERSION themselves before using newer calls.
 */
@SuppressLint("NewApi")
public class AhoInterface
{
	private String	TAG			= "[HYBRID][AhoInterface]";

	/**
	 * Overwritten by every constructor call, so it holds the most recently built instance;
	 * getAhoInterface hands this back.
	 */
	private static AhoInterface localInterface;

	/**
	 * Must be an Activity: toasts, dialogs, runOnUiThread and startActivityForResult all cast it,
	 * so passing a plain Context fails with ClassCastException.
	 */
	private Context		MAIN_CONTEXT	= null;
	/**
	 * Fingerprint state: generateKey fills keyStore and keyGenerator, cipherInit fills cipher from
	 * the stored key, and cryptoObject wraps that cipher for FingerprintManager.
	 */
	private Cipher cipher;
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private FingerprintManager.CryptoObject cryptoObject;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	/**
	 * Alias of the AndroidKeyStore entry; generateKey creates the key under it and cipherInit
	 * reads it back, so both must use the same name.
	 */
	private static final String KEY_NAME = "moffice";
	private FingerprintHandler fingerprintHandler;
	/**
	 * Static so code outside this instance can reach the prompt that getFingerPrint shows; each
	 * new prompt replaces the previous dialog.
	 */
	public static AlertDialog FingerDlg;

	/**
	 * Shared reflection slots used by addPlugin, the synchronized sync plugin calls and the
	 * lifecycle fan-out; the async plugin threads use locals instead so parallel threads do not
	 * overwrite each other's method.
	 */
	private Class<?>	AnyClass		= null;
	private Method		AnyMethod		= null;
	private WebView		pWebview		= null;
	/**
	 * Result slot for sync plugin calls: runAnywaySyncPlugin writes the plugin's first answer,
	 * waitResultNotify or aSyncResult may replace it, and the waiting call returns whatever is
	 * here when it wakes.
	 */
	private AhoResult	returnVal		= null;
	/**
	 * Name of the most recently started async plugin call; aSyncResult addresses its callback to
	 * this name.
	 */
	private String		lastPluginName	= null;
	/**
	 * True only between a sync call entering wait() and waitResultNotify waking it;
	 * waitResultNotify reads and clears it.
	 */
	private boolean		syncWaiting		= false;
	/**
	 * Only ever assigned true in this class, so after any request has seen a network or received
	 * headers, the -500/-600 codes in ahoHttpRequestBase can no longer appear.
	 */
	private boolean networkCheck = false;
	private String barCodeData = null;
	private ProgressDialog dlg = null;
	private JSONObject jsonLabelData2;

	/**
	 * Plugin name to plugin instance; addPlugin fills it and the text before the first dot of a
	 * "plugin.method" string is looked up here.
	 */
	private HashMap<String, Object>	PluginMap	= new HashMap<String, Object>();
	private ProgressDialog mProgressDialog;
	private ProgressThread progressThread;

	// URL of the apk being downloaded
	public String downloadurl;

	/**
	 * Request codes passed to startActivityForResult: runApplication uses 3, uninstallApp uses 1
	 * or 5; results come back through onActivityResult to every plugin.
	 */
	public static int REQUESTCODE_1 = 1;
	public static int REQUESTCODE_2 = 2;
	public static int REQUESTCODE_3 = 3;
	public static int REQUESTCODE_4 = 4;
	public static int REQUESTCODE_5 = 5;
	public static int REQUESTCODE_101 = 101;

	private int errTypeDefault = 99999;
	private int errType0 = 100000;
	private int errType1A = 100001;
	private int errType2A = 100002;
	private int errType3A = 100003;
	private int errType4A = 100004;
	private int errType5A = 100005;
	private int errType6A = 100006;
	private int errType7A = 100007;
	private int errType8A = 100008;
	private int errType9A = 100009;
	private int errType1B = 100010;
	private int errType2B = 100011;
	private int errType3B = 100012;
	private int errType4B = 100013;
	private int errType5B = 100014;

	/**
	 * Plugins added later receive this same context and WebView through initPlugin, so construct
	 * before calling addPlugin.
	 */
	public AhoInterface(Context context, WebView webview)
	{
		localInterface = this;
		MAIN_CONTEXT = context;
		pWebview = webview;
	}

	/**
	 * Arguments are ignored; returns null until some constructor has run.
	 */
	public static AhoInterface getAhoInterface(Context context, WebView webview)
	{
		return localInterface;
	}

	/**
	 * Static connectivity snapshot refreshed at the start of each threaded request and read by its
	 * worker thread when building local error codes; they reflect whichever request checked last.
	 */
	public static boolean is3g;
	public static boolean isWifi;

	/**
	 * Keeps only characters for which Character.isDigit is true, so "010-12 34" becomes "0101234";
	 * null yields "" and non-ASCII digits are kept too.
	 */
	@JavascriptInterface
	public static String onlyNum(String str)
	{
		if (str == null)
		{
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			if (Character.isDigit(str.charAt(i)))
			{
				buffer.append(str.charAt(i));
			}
		}
		return buffer.toString();
	}

	/**
	 * Counts a mobile network that is connecting as online, not just one that is fully connected.
	 */
	@JavascriptInterface
	public boolean isOnlineToMobile() {
		Log.i(TAG, "isOnlineToMobile()");
		ConnectivityManager cm =
		        (ConnectivityManager) MAIN_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);

		  NetworkInfo nw = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  return nw != null && nw.isConnectedOrConnecting();
	}

	@JavascriptInterface
	public boolean isOnlineToWifi() {
		Log.i(TAG, "isOnlineToWifi()");
		ConnectivityManager cm =
		        (ConnectivityManager) MAIN_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);

		  NetworkInfo nw = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  return nw != null && nw.isConnectedOrConnecting();
	}

	/**
	 * Clears stored authentication before sending so the request goes out without earlier login
	 * state, then follows the threaded ahoHttpRequest path.
	 */
	@JavascriptInterface
	public void AnyWayRequestLoginFunc(String jsonObj, String pluginName) {
		Log.i(TAG, "AnyWayRequestLoginFunc" );
		Log.i(TAG, "jsonObj : " + jsonObj );
		Log.i(TAG, "pluginName : " + pluginName );
		AhoHttp.clearAuthInfo(MAIN_CONTEXT);
		ahoHttpRequest(jsonObj, pluginName);
	}

	/**
	 * AES/CBC/PKCS5Padding with a zero IV and the UTF-8 bytes of key, which must be 16, 24 or 32
	 * bytes long; the ciphertext is Base64 with flag 0 (DEFAULT), which inserts line breaks. Any
	 * failure, including a wrong key length, returns "E".
	 */
	private String commonAES256Encode(String key, String plainText)
	{
		String encStr = "E";
		try
		{
			byte[] data = plainText.getBytes("UTF-8");

			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

			encStr = Base64.encodeToString(cipher.doFinal(data), 0);
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}

		return encStr;
	}

	/**
	 * Same scheme as commonAES256Encode with a fixed key; AnyZone_AES256_Decode reverses it.
	 * Returns "E" on failure.
	 */
	@JavascriptInterface
	public String AnyZone_AES256(String plainText)
	{
		String encStr = "E";
		try
		{
			byte[] data = plainText.getBytes("UTF-8");

			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			SecretKeySpec newKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

			encStr = Base64.encodeToString(cipher.doFinal(data), 0);
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}

		return encStr;
	}

	/**
	 * Reverses AnyZone_AES256: Base64-decode, then decrypt with the same key and IV; bad Base64,
	 * bad padding or a different key all yield "E".
	 */
	@JavascriptInterface
	public String AnyZone_AES256_Decode(String cipherText)
	{
		String decStr = "E";
		try
		{

			byte[] data = Base64.decode(cipherText, Base64.DEFAULT);

			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			SecretKeySpec newKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

			decStr = new String(cipher.doFinal(data), "UTF-8");
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}

		return decStr;
	}

	// ----------------------------------------------------------------------------
	// << ABSTRACT FUNCTION AREA >>
	// ----------------------------------------------------------------------------

	@JavascriptInterface
	public void aSyncResult(AhoResult returnVal)
	{
		// Reports to lastPluginName; a code of 0 or more counts as success. getResult must hold a
		// String or the cast throws.
		this.returnVal = returnVal;

		runCallback(lastPluginName, (this.returnVal.getCode() >= 0 ? true : false), (String) this.returnVal.getResult());
	}

	/**
	 * The class needs a public no-arg constructor and must implement AhoPlugin; reflection
	 * failures are logged and the plugin is skipped, but a ClassCastException is not caught and
	 * propagates. Adding an existing name replaces the earlier instance, and initPlugin runs only
	 * after the map holds it.
	 */
	public void addPlugin(String strPluginName, String strClassName)
	{
		try
		{
			AnyClass = Class.forName(strClassName);
			AhoPlugin instPlugin = (AhoPlugin) AnyClass.newInstance();
			PluginMap.put(strPluginName, instPlugin);

			instPlugin.initPlugin(MAIN_CONTEXT, pWebview);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the parameter from JSON and sends it on a new worker thread; the outcome arrives
	 * through runCallback under pluginName.
	 */
	@JavascriptInterface
	public void ahoHttpRequest(String dsHttpInfo, String pluginName)
	{
		AhoHttpParameter param = ahoHttpRequestMakeParam(dsHttpInfo, pluginName);

		ahoHttpRequestBase(param, pluginName, null);
	}

	/**
	 * Builds the same parameter but hands it to ahoHttpRequestBaseNoThread, which runs on the
	 * calling thread.
	 */
	@JavascriptInterface
	public void ahoHttpRequest(String dsHttpInfo, String pluginName, returnCall function)
	{
		AhoHttpParameter param = ahoHttpRequestMakeParam(dsHttpInfo, pluginName);

		ahoHttpRequestBaseNoThread(param, pluginName, function);
	}

	/**
	 * Each request takes the current count as its key in AhoRequestThreadObj, whose value is
	 * {Thread, pluginName, Stop}; cancelRequest sets Stop and the worker deletes its entry when
	 * done.
	 */
	private int AhoRequestTheadCount = 0;
	private HashMap<String, Thread> AhoRequestThreadMap = new HashMap<String, Thread>();
	private JSONObject AhoRequestThreadObj = new JSONObject();

	/**
	 * Snapshots connectivity, then starts a worker that runs AhoHttp.request, sorts the outcome
	 * into an errType, maps that to a STATUS code and calls back unless cancelled. The registry
	 * entry is written before start() so the worker can always find its Stop flag.
	 */
	@JavascriptInterface
	public void ahoHttpRequestBase(final AhoHttpParameter finalParam, final String pluginName, final returnCall function) {
		Log.i(TAG, "ahoHttpRequestBase()");
		// The count is read before incrementing, so keys are unique per call: the first request is
		// "0", the next "1".
		final int myCount = AhoRequestTheadCount;
		AhoRequestTheadCount++;

		is3g = isOnlineToMobile();
		isWifi = isOnlineToWifi();

		Log.i(TAG, "is3g => " + is3g + " isWifi => " + isWifi);

		if(is3g || isWifi){
			networkCheck = true;
			Log.i(TAG, "networkCheck : " + networkCheck);
		}

		// Runs off the bridge thread so the network call does not block page script; the result
		// returns via runCallback, which hands off to ahoHand.
		Thread request = new Thread( new Runnable() {
			private boolean stop		= false;

			@Override
			protected void finalize()
					throws Throwable
			{
				stop = true;
				super.finalize();
			}

			@Override
			public void run()
			{
				AhoHttp aho = new AhoHttp();
				JSONObject dsResult = new JSONObject();
				boolean bSuccess = true;
				boolean bStop = false;
				// Stays "-1" when only a generic Exception occurs, which leads to the final else
				// branch of the status mapping.
				String errType ="-1";

				try
				{
					if(finalParam != null){
						finalParam.getEncoding();
						Log.e(TAG, "finalParam :" + String.valueOf(finalParam));
					}else{
						Log.e(TAG, "finalParam is null" );
					}
					dsResult = aho.request(finalParam);

					Map<String, List<String>> dsHeaderFields = aho.getHeaderFields();
					// The HTTP status is read from a "responseCode" entry that AhoHttp places in
					// its header map; the first value is used.
					String responseCode = dsHeaderFields.get("responseCode").get(0).toString();

					// header fields are only present when the server answered
					if(dsHeaderFields != null)
					{
						networkCheck = true;
						if(responseCode != null)
						{
							// Any status other than "200" marks failure with errType "0"; a later
							// null body can still refine it.
							if(!responseCode.equals("200"))
							{
								errType ="0";
								bSuccess = false;
							}
						}
						else
						{
							bSuccess = false;
						}
					}
					else
					{
						bSuccess = false;
					}
					// A null body refines the error: "6B" when the status was 404, otherwise "5B",
					// e.g. a 500 with no body gives "5B".
					if(dsResult == null){
						if(responseCode.equals("404")){	// HTTP 404
							errType = "6B";
						}else{	// any other undefined error
							errType = "5B";
						}
						bSuccess = false;
					}
				}catch (BindException e) {
					bSuccess = false;
					errType = "1A";
					Log.e(TAG, "errType : " + errType);
					e.printStackTrace();
				}catch (ConnectException e) {
					bSuccess = false;
					errType = "2A";
					Log.e(TAG, "errType : " + errType);
					e.printStackTrace();
				}catch (HttpRetryException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "3A";
					Log.e(TAG, "errType : " + errType);
				}catch (MalformedURLException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "4A";
					Log.e(TAG, "errType : " + errType);
				}catch (NoRouteToHostException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "5A";
					Log.e(TAG, "errType : " + errType);
				}catch (PortUnreachableException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "6A";
					Log.e(TAG, "errType : " + errType);
				}catch (ProtocolException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "7A";
					Log.e(TAG, "errType : " + errType);
				}catch (SocketException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "8A";
					Log.e(TAG, "errType : " + errType);
				}catch (SocketTimeoutException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "9A";
					Log.e(TAG, "errType : " + errType);
				}catch (UnknownHostException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "1B";
					Log.e(TAG, "errType : " + errType);
				}catch (UnknownServiceException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "2B";
					Log.e(TAG, "errType : " + errType);
				}catch (URISyntaxException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "3B";
					Log.e(TAG, "errType : " + errType);
				}
				catch (EOFException e) {
					e.printStackTrace();
					bSuccess = false;
					errType = "4B";
					Log.e(TAG, "errType : " + errType);
				}
				catch (Exception e) {
					e.printStackTrace();
					bSuccess = false;
				}
				boolean AnyStatusChech;
				// True only when AhoHttp reports status "0"; a null status makes equals throw,
				// which counts as false.
				try{
					AnyStatusChech = aho.getAnyStatusCode().equals("0") ? true : false;
				}catch(Exception e){
					AnyStatusChech= false;
				}

				JSONObject returnObject = new JSONObject();

				try
				{
					// Success needs all three: server status "0", a body, and no failure recorded
					// above.
					if(AnyStatusChech && dsResult != null && bSuccess){
						returnObject.put("STATUS"	, "0");
						returnObject.put("MSG"		, "SUCCESS");
						returnObject.put("DATA"	, dsResult);
					}else{
						String status = "";
						String msg = "";

						if(bSuccess == false){
							Log.e(TAG, " errType : " + errType);
							// A status code from the server always wins over the locally built
							// one.
							if(aho.getAnyStatusCode() != null){
								status = aho.getAnyStatusCode();
								Log.e(TAG, "getAnyStatusCode : " + status);
							}else{
								// no status came back from the server, so the code is built from the error type
								if(errType.equals("0")){	// undefined error
									// Local codes are "-2", then a network digit (1 when mobile is
									// up, checked first; 2 when only Wi-Fi), then the errType:
									// ConnectException ("2A") gives "-212A" on mobile and "-222A"
									// on Wi-Fi. With neither network up, status stays "".
									if(is3g == true){
										status = "-210";
									}else if(isWifi == true){
										status = "-220";
									}
								}else if(errType.equals("1A")){	// BindException
									if(is3g == true){
										status = "-211A";
									}else if(isWifi == true){
										status = "-221A";
									}
								}else if(errType.equals("2A")){	// ConnectException
									if(is3g == true){
										status = "-212A";
									}else if(isWifi == true){
										status = "-222A";
									}
								}else if(errType.equals("3A")){	// HttpRetryException
									if(is3g == true){
										status = "-213A";
									}else if(isWifi == true){
										status = "-223A";
									}
								}else if(errType.equals("4A")){	// MalformedURLException
									if(is3g == true){
										status = "-214A";
									}else if(isWifi == true){
										status = "-224A";
									}
								}else if(errType.equals("5A")){	// NoRouteToHostException
									if(is3g == true){
										status = "-215A";
									}else if(isWifi == true){
										status = "-225A";
									}
								}else if(errType.equals("6A")){	// PortUnreachableException
									if(is3g == true){
										status = "-216A";
									}else if(isWifi == true){
										status = "-226A";
									}
								}else if(errType.equals("7A")){	// ProtocolException
									if(is3g == true){
										status = "-217A";
									}else if(isWifi == true){
										status = "-227A";
									}
								}else if(errType.equals("8A")){	// SocketException
									if(is3g == true){
										status = "-218A";
									}else if(isWifi == true){
										status = "-228A";
									}
								}else if(errType.equals("9A")){	// SocketTimeoutException
									if(is3g == true){
										status = "-219A";
									}else if(isWifi == true){
										status = "-229A";
									}
								}
								else if(errType.equals("1B")){	// UnknownHostException
									if(is3g == true){
										status = "-211B";
									}else if(isWifi == true){
										status = "-221B";
									}
								}else if(errType.equals("2B")){	// UnknownServiceException
									if(is3g == true){
										status = "-212B";
									}else if(isWifi == true){
										status = "-222B";
									}
								}else if(errType.equals("3B")){	// URISyntaxException
									if(is3g == true){
										status = "-213B";
									}else if(isWifi == true){
										status = "-223B";
									}
								}
								else if(errType.equals("4B")){	// EOFException
									if(is3g == true){
										status = "-214B";
									}else if(isWifi == true){
										status = "-224B";
									}
								}
								else if(errType.equals("5B")){	// any other undefined error
									if(is3g == true){
										status = "-215B";
									}else if(isWifi == true){
										status = "-225B";
									}
								}else if(errType.equals("6B")){	// HTTP 404
									if(is3g == true){
										status = "-216B";
									}else if(isWifi == true){
										status = "-226B";
									}
								}
								else{
									// Reached for errType "-1": when no network had been seen, the
									// code depends on the current flags ("-500" mobile, "-600"
									// Wi-Fi); otherwise "-1".
									if(networkCheck == false){
										if(is3g == true){
											status = "-500";
										}else if(isWifi == true){
											status = "-600";
										}
									}else{
										status = "-1";
									}
								}
							}
						}
						// On failure MSG is always "FAIL" and DATA carries the server's message,
						// or "" when none came back.
						if(aho.getAnyStatusMsg() != null){
							msg = aho.getAnyStatusMsg();
						}else{
							msg = "";
						}

						bSuccess = false;
						returnObject.put("STATUS"		, status);
						returnObject.put("MSG"		, "FAIL");
						returnObject.put("DATA"		, msg);
					}
				}catch(JSONException jsone){
					jsone.printStackTrace();
				}

				JSONObject eachObj = new JSONObject();
				try
				{
					// A missing entry throws JSONException and leaves bStop false, so the callback
					// is then sent.
					bStop = (Boolean) ((JSONObject) AhoRequestThreadObj.get(String.valueOf(myCount))).get("Stop");
				}
				catch (JSONException e1) {}
				if ( !bStop )
				{
					// With a function, the page callback is sent and function.returnCall also runs
					// on the UI thread.
					if(function != null){
						runCallback(pluginName, bSuccess, returnObject.toString());
						((Activity) MAIN_CONTEXT).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								function.returnCall("callback_success");
							}
						});
					}else{
						runCallback(pluginName, bSuccess, returnObject.toString());
					}
				}

				// The entry is removed whether or not the request was cancelled, so a later
				// cancelRequest no longer reports it.
				AhoRequestThreadObj.remove(String.valueOf(myCount));
			}
		} );

		JSONObject jo = new JSONObject();
		try
		{
			// JSONObject stores the Thread as a plain Object; cancelRequest casts it back from
			// this entry.
			jo.put("Thread", request);
			jo.put("pluginName", pluginName);
			jo.put("Stop", false);

			AhoRequestThreadObj.put(String.valueOf(myCount), jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, "request :" + request);
		Log.i(TAG, "pluginName :" + pluginName);
		Log.i(TAG, "myCount :" + myCount);
		Log.i(TAG, "jo :" + jo);

		request.start();
	}

	/**
	 * Runs the request on the caller's thread. Every failure is collapsed to the server status or
	 * "-1" without local codes, and since no registry entry is written for myCount, the Stop
	 * lookup below always falls back to false and the final remove finds nothing.
	 */
	@JavascriptInterface
	public void ahoHttpRequestBaseNoThread(AhoHttpParameter finalParam, final String pluginName, final returnCall function) {
		Log.d(TAG, "ahoHttpRequestBaseNoThread()" );
		Log.d(TAG, "param :" + finalParam );
		Log.d(TAG, "pluginName :" + pluginName );
		Log.d(TAG, "function :" + function );

		if(function != null){
			return;
		}

		final int myCount = AhoRequestTheadCount;
		AhoRequestTheadCount++;

		AhoHttp aho = new AhoHttp();
		JSONObject dsResult = new JSONObject();
		boolean bSuccess = true;
		boolean bStop = false;

		try
		{
			if(finalParam != null){
				finalParam.getEncoding();
			}
			dsResult = aho.request(finalParam);
			Map dsHeaderFields = aho.getHeaderFields();
			Log.e(TAG, "dsHeaderFields : "+dsHeaderFields);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		boolean AnyStatusChech;
		try{
			AnyStatusChech = aho.getAnyStatusCode().equals("0") ? true : false;
		}catch(Exception e){
			AnyStatusChech= false;
		}

		JSONObject returnObject = new JSONObject();

		try
		{
			if(AnyStatusChech && dsResult != null){
				returnObject.put("STATUS"	, "0");
				returnObject.put("MSG"		, "SUCCESS");
				returnObject.put("DATA"	, dsResult);

			}else{
				String status = "";
				String msg = "";
				if(aho.getAnyStatusCode() != null){
					status = aho.getAnyStatusCode();
				}else{
					status = "-1";
				}
				if(aho.getAnyStatusMsg() != null){
					msg = aho.getAnyStatusMsg();
				}else{
					msg = "";
				}
				bSuccess = false;
				returnObject.put("STATUS"		, status);
				returnObject.put("MSG"		, "FAIL");
				returnObject.put("DATA"		, msg);
			}
		}catch(JSONException jsone){
			jsone.printStackTrace();
		}

		JSONObject eachObj = new JSONObject();
		try
		{
			bStop = (Boolean) ((JSONObject) AhoRequestThreadObj.get(String.valueOf(myCount))).get("Stop");
		}
		catch (JSONException e1) {}
		if ( !bStop )
		{
			if(function != null){
				((Activity) MAIN_CONTEXT).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						function.returnCall("callback_success");
					}
				});
			}else{
				runCallback(pluginName, bSuccess, returnObject.toString());
			}
		}

		AhoRequestThreadObj.remove(String.valueOf(myCount));
	}

	/**
	 * Every listed key is required: a missing one makes getString throw, which is caught and
	 * returns null. DATASET holds JSON as a string and is parsed a second time.
	 */
	@JavascriptInterface
	public AhoHttpParameter ahoHttpRequestMakeParam(String dsHttpInfo, String pluginName) {
		Log.i(TAG, "ahoHttpRequestMakeParam()");
		AhoHttpParameter finalParam = null;

		JSONObject dsHttpInfoJson;
		try
		{
			dsHttpInfoJson = new JSONObject(dsHttpInfo);
			String	reqURL					= dsHttpInfoJson.getString("REQUEST_URL").toString();
			String	reqAuthURL				= dsHttpInfoJson.getString("AUTH_URL").toString();
			String	userID					= dsHttpInfoJson.getString("USERID").toString();
			String	site					= dsHttpInfoJson.getString("SITE").toString();
			String	bizId					= dsHttpInfoJson.getString("BIZID").toString();
			String	compress					= dsHttpInfoJson.getString("COMPRESS").toString();
			String	encrypt					= dsHttpInfoJson.getString("ENCRYPT").toString();
			String	apiKey					= dsHttpInfoJson.getString("API_KEY").toString();
			String	bizType					= dsHttpInfoJson.getString("BIZTYPE").toString();
			String	deviceID					= dsHttpInfoJson.getString("DEVICEID").toString();
			String	dataType					= dsHttpInfoJson.getString("DATATYPE").toString();
			String	isLogin					= dsHttpInfoJson.getString("ISLOGIN").toString();
			JSONObject dsHttpParam		= new JSONObject(dsHttpInfoJson.getString("DATASET"));

			// ISLOGIN is compared ignoring case, so "true" and "TRUE" both clear stored
			// authentication first.
			if (isLogin.toUpperCase(Locale.ENGLISH).equals("TRUE"))
			{
				AhoHttp.clearAuthInfo(MAIN_CONTEXT);
			}

		    if (  deviceID.equals("") || deviceID == null  )
		    {
		        // An empty DEVICEID is replaced by this fixed default.
		        deviceID = "01000000000";
		    }

			finalParam = new AhoHttpParameter();

			finalParam.setContext( MAIN_CONTEXT );
			finalParam.setRequestURL( reqURL );
			finalParam.setRequestObject( dsHttpParam );
			finalParam.setApiKey( apiKey );
			// ENCRYPT and COMPRESS must equal "True" exactly; "true" or "TRUE" turn the option
			// off.
			finalParam.setEncrypt( encrypt.equals("True") ? true : false );
			finalParam.setCompress( compress.equals("True") ? true : false );
			finalParam.setBizType( bizType );
			finalParam.setSite( site );
			finalParam.setUserID( userID );
			finalParam.setRequestAuthURL( reqAuthURL );
			finalParam.setDeviceID( deviceID );
			finalParam.setDataType( dataType );
			finalParam.setBizID( bizId );

			Log.e("MYLOG", "Dsadsadsa");

		}
		catch (Exception e) {
			e.printStackTrace();
			finalParam = null;
		}

		return finalParam;
	}

	/**
	 * Reads the content fields, checks the installed-app list for the player package, and either
	 * sends the user to its store page or launches it through an intent: URI carrying an encoded
	 * parameter string. getString stops at the first missing key, so later fields stay "".
	 */
	@JavascriptInterface
	public void aquaPlay(String jsonData)
	{
		String userId = "";
		String fileName = "";
		String fileUrl = "";
		String contentId = "";
		try {
			JSONObject jo = new JSONObject(jsonData);
			contentId = jo.getString("contentId");
			userId = jo.getString("id");
			fileName = jo.getString("fileNm");
			fileUrl = jo.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean chk = false;
		List<ApplicationInfo> packageslist = MAIN_CONTEXT.getPackageManager().getInstalledApplications(8192);
		for(ApplicationInfo pack : packageslist){
			if(pack.packageName.equals("com.cdn.aquanmanager")){
				chk = true;
				break;
			}
		}
		if(chk == false) {
			Toast.makeText(MAIN_CONTEXT, "AquaNManager가 설치되지 않았습니다.\n구글 플레이스토어를 통해 설치하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.cdn.aquanmanager"));
			MAIN_CONTEXT.startActivity(intent);
		} else {
			// A non-empty url overrides the default path built from fileNm.
			String filePath = "http://media.example/svcedu/" + fileName;
			if(!fileUrl.equals("")) {
				filePath = fileUrl;
			}
			Log.e("AquaFilePath", "contentId : " + contentId);
			Log.e("AquaFilePath", "AquaFilePath : " + filePath);
			Log.e("AquaFileName", "AquaFileName : " + fileName);

			// server time in seconds, zero-padded to 10 digits
			String serverTime = "" + System.currentTimeMillis() / 1000L;
			while(serverTime.length() < 10) {
				serverTime = "0" + serverTime;
			}

			String params = "MasterKey=" + "YOUR_MASTER_KEY" + "&userid=" + userId;
			params = params + "&serverip=203.0.113.87";
			params = params + "&WebServerTime=" + serverTime;
			params = params + "&AquaAuth=1";
			params = params + "&timeout=60";
			params = params + "&pos=0";
			params = params + "&restrictionseek=0";
			params = params + "&url=" + filePath;
			String bookmarkUrl = "https://bookmark.example/AnyWay4.1/playerBookmarker.jsp?p_userid=" + userId + "&p_contsid=" + contentId;
			try {
				// The bookmark URL carries its own "?" and "&", so it is URL-encoded to stay one
				// value inside the outer parameter string.
				params = params + "&bookmark_url=" + URLEncoder.encode(bookmarkUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params = params + "&bookmark_data=";

			String encodedParams = "";
			try {
				// Encoder failures are swallowed, leaving the param empty in the launch URI.
				encodedParams = new AquaParamEncoder().encode(params);
			} catch (Exception e) {}

			String call = "intent://cddr_dnp/webstream?param=" + encodedParams
					+ "#Intent;scheme=cdnmp;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=com.cdn.aquanmanager;end";
			try {
				Intent intent = Intent.parseUri(call, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				MAIN_CONTEXT.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	// ----------------------------------------------------------------------------
	// << PLUGIN CALLING AREA >>
	// ----------------------------------------------------------------------------

	@JavascriptInterface
	public void runAnywayAsyncPlugin(final String pluginName)
	{
		(new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// success stays false unless the plugin returns code 100; in every other case a
				// callback is sent from this thread's end.
				boolean success = false;
				// each call keeps its own method and result, so calls that run at once keep apart
				AhoResult returnVal = null;
				try
				{
					// "camera.open" looks up "camera" in PluginMap and the public no-arg method
					// "open"; a name without a dot, or an unknown plugin, throws and is reported
					// as -201.
					String[] arr = pluginName.split("\\.");
					Object o = PluginMap.get(arr[0]);

					Method AnyMethod = o.getClass().getMethod(arr[1]);

					lastPluginName = pluginName;

					returnVal = (AhoResult) AnyMethod.invoke(o);

					// Code 100 sends no callback here; the answer is then expected through
					// aSyncResult, which addresses lastPluginName.
					if (returnVal.getCode() == 100)
					{
						success = true;
					}
				}
				catch (NoSuchMethodException e)
				{
					returnVal = new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					returnVal = new AhoResult(-202, "ILLEGAL_ARGUMENT_EXCEPTION");
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					returnVal = new AhoResult(-203, "ILLEGAL_ACCESS_EXCEPTION");
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					returnVal = new AhoResult(-204, "INVOCATION_TARGET_EXCEPTION");
					e.printStackTrace();
				}
				catch (Exception e)
				{
					returnVal = new AhoResult(-201, "UNKNOW_ERROR");
					e.printStackTrace();
				}

				if (!success)
				{
					if (returnVal == null)
					{
						runCallback(pluginName, true, "");
					}
					else
					{
						// Negative codes, including the -201 to -204 set by the catches, report
						// failure with the code as text; other codes report success with getResult
						// cast to String.
						if (returnVal.getCode() < 0)
						{
							runCallback(pluginName, false, String.valueOf(returnVal.getCode()));
							return;
						}

						runCallback(pluginName, true, (String) returnVal.getResult());
					}
				}
			}
		})).start();
	}

	@JavascriptInterface
	public void runAnywayAsyncPlugin(final String pluginName, final String jsonParam)
	{
		(new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Same flow as the one-argument form, but the target method must accept one
				// String.
				boolean success = false;
				// each call keeps its own method and result, so calls that run at once keep apart
				AhoResult returnVal = null;
				try
				{
					String[] arr = pluginName.split("\\.");
					Object o = PluginMap.get(arr[0]);

					Method AnyMethod = o.getClass().getMethod(arr[1], String.class);

					lastPluginName = pluginName;

					// Strips one leading and one trailing double quote, so the text "\"abc\"" is
					// passed as abc; inner quotes are kept.
					String param = jsonParam.replaceAll("^\"|\"$", "");
					returnVal = (AhoResult) AnyMethod.invoke(o, param);

					if (returnVal.getCode() == 100)
					{
						success = true;
					}
				}
				catch (NoSuchMethodException e)
				{
					returnVal = new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					returnVal = new AhoResult(-202, "ILLEGAL_ARGUMENT_EXCEPTION");
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					returnVal = new AhoResult(-203, "ILLEGAL_ACCESS_EXCEPTION");
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					returnVal = new AhoResult(-204, "INVOCATION_TARGET_EXCEPTION");
					e.printStackTrace();
				}
				catch (Exception e)
				{
					returnVal = new AhoResult(-201, "UNKNOW_ERROR");
					e.printStackTrace();
				}

				if (!success)
				{
					if (returnVal == null)
					{
						runCallback(pluginName, true, "");
					}
					else
					{
						if (returnVal.getCode() < 0)
						{
							runCallback(pluginName, false, String.valueOf(returnVal.getCode()));
							return;
						}

						runCallback(pluginName, true, (String) returnVal.getResult());
					}
				}
			}
		})).start();
	}

	@JavascriptInterface
	public synchronized String runAnywaySyncPlugin(String pluginName)
	{
		// Synchronized with waitResultNotify: wait() releases the monitor so the notifier can
		// enter, store its result and wake this call.
		returnVal = null;

		try
		{
			String[] arr = pluginName.split("\\.");
			Object o = PluginMap.get(arr[0]);

			AnyMethod = o.getClass().getMethod(arr[1]);

			returnVal = (AhoResult) AnyMethod.invoke(o);

			// Code 100 blocks the caller until waitResultNotify runs; the value returned is then
			// the one that call stored. An interrupt lands in the generic catch as -201.
			if (returnVal.getCode() == 100)
			{
				syncWaiting = true;
				wait();
			}
		}
		catch (NoSuchMethodException e)
		{
			returnVal = new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			returnVal = new AhoResult(-202, "ILLEGAL_ARGUMENT_EXCEPTION");
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			returnVal = new AhoResult(-203, "ILLEGAL_ACCESS_EXCEPTION");
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			returnVal = new AhoResult(-204, "INVOCATION_TARGET_EXCEPTION");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			returnVal = new AhoResult(-201, "UNKNOW_ERROR");
			e.printStackTrace();
		}

		if (returnVal == null)
		{
			return "";
		}
		else
		{
			return (String) returnVal.getResult();
		}
	}

	@JavascriptInterface
	public synchronized String runAnywaySyncPlugin(String pluginName, String jsonParam)
	{
		// Like the one-argument sync call, but jsonParam is passed unchanged, without the quote
		// stripping the async form does.
		returnVal = null;

		try
		{
			String[] arr = pluginName.split("\\.");
			Object o = PluginMap.get(arr[0]);

			AnyMethod = o.getClass().getMethod(arr[1], String.class);

			returnVal = (AhoResult) AnyMethod.invoke(o, jsonParam);

			if (returnVal.getCode() == 100)
			{
				syncWaiting = true;
				wait();
			}
		}
		catch (NoSuchMethodException e)
		{
			returnVal = new AhoResult(-201, "NO_SUCH_METHOD_EXCEPTION");
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			returnVal = new AhoResult(-202, "ILLEGAL_ARGUMENT_EXCEPTION");
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			returnVal = new AhoResult(-203, "ILLEGAL_ACCESS_EXCEPTION");
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			returnVal = new AhoResult(-204, "INVOCATION_TARGET_EXCEPTION");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			returnVal = new AhoResult(-201, "UNKNOW_ERROR");
			e.printStackTrace();
		}

		if (returnVal == null)
		{
			return "";
		}
		else
		{
			return (String) returnVal.getResult();
		}
	}

	/**
	 * Stores the result and wakes one waiting sync call; returns true only if a sync call was
	 * actually waiting.
	 */
	@JavascriptInterface
	public synchronized boolean waitResultNotify(AhoResult dsResult)
	{
		boolean waited = syncWaiting;
		syncWaiting = false;
		this.returnVal = dsResult;
		notify();
		return waited;
	}

	// ----------------------------------------------------------------------------
	// << RUNNING AREA >>
	// ----------------------------------------------------------------------------

	@JavascriptInterface
	@SuppressLint("MissingPermission")
	public String linkNewKzone(String jsonData){
		// Needs a readable phone number and the target app installed; builds a token from
		// timestamp, ID and phone with EncryptService and launches that app with the return URL as
		// the "retUrl" extra. Each outcome is shown as a toast, and the return value is always "".
		Log.d(TAG, "linkNewKzone(jsonData : " + jsonData + ")");
		Message msg;
		Bundle bundle;
		try {
			String park = "";

			Log.e("linkNewKzone", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			String MobileURL = (String)jo.get("URL");
			String empid = (String)jo.get("ID");
			if(jo.has("PARAM")) {
				park = (String)jo.get("PARAM");
			}

			Log.e("linkNewKzone", "id:"+empid);
			Log.e("linkNewKzone", "URL:"+MobileURL);
			Log.e("linkNewKzone", "PARAM:"+park);

			// device phone number
			String phoneNum = "";
			try {
				final TelephonyManager tm = (TelephonyManager)MAIN_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number may be null or denied; the resulting exception is caught and the
				// empty number leads to the no-SIM toast.
				phoneNum = tm.getLine1Number();
				// convert the international form to the local (0-prefixed) form
				if (phoneNum.startsWith("+82")) {
					// replace changes every "+82" in the string, not only the prefix: "+8210..."
					// becomes "010...".
					phoneNum = phoneNum.replace("+82", "0");
				}
			} catch(Exception e) {
				phoneNum = "";
				Log.e("anyzone", "유심없습니다.");
			}
			String currentDateAndTime = "";

			if(!phoneNum.equals("")) {
				boolean chk = false;
				String PACKAGE_NAME = "com.kcube.mobile.sec_mobile_android";
				List<ApplicationInfo> packageslist = MAIN_CONTEXT.getPackageManager().getInstalledApplications(8192);
				for(ApplicationInfo pack : packageslist){
					if(pack.packageName.equals(PACKAGE_NAME)){
						chk = true;
						break;
					}
				}
				if(chk == true) {
					Date currentDate = new Date();
			        // A 14-digit local timestamp; the token plaintext is that timestamp, empid and
			        // phone joined with no separators.
			        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			        currentDateAndTime = dateFormat.format(currentDate).toString();

					// Toasts go through optHandler because bridge methods do not run on the UI
					// thread.
					msg = optHandler.obtainMessage();
					bundle = new Bundle();
					bundle.putString("title", "SHOW_TOAST_LONG");
					bundle.putString("text", currentDateAndTime);
					msg.setData(bundle);
					optHandler.sendMessage(msg);

					String string_enc = EncryptService.encrypt(currentDateAndTime + empid + phoneNum);

					String call = "";
					// With PARAM "a=1", the URL becomes MobileURL + "?a=1&anyzoneEmp=" + token;
					// without PARAM the token is the only query value.
					if(park.equals("")) {
						call = MobileURL + "?"+"anyzoneEmp="+string_enc;
					}else {
						call = MobileURL + "?"+ park + "&anyzoneEmp="+string_enc;
					}

					Intent launchIntent = new Intent();
					launchIntent.setClassName("com.kcube.mobile.sec_mobile_android","com.kcube.mobile.sec_mobile_android.MainActivity");
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchIntent.putExtra("retUrl",call);
					MAIN_CONTEXT.startActivity(launchIntent);

				}else if(chk == false) {
					msg = optHandler.obtainMessage();
					bundle = new Bundle();
					bundle.putInt("total", 999999999);
					bundle.putString("title", "SHOW_TOAST_LONG");
					bundle.putString("text", "KZone 이용시 어플리케이션이 필요합니다. App Center를 통해 설치하시기 바랍니다.");
					msg.setData(bundle);
					optHandler.sendMessage(msg);
				}

			} else {
				msg = optHandler.obtainMessage();
				bundle = new Bundle();
				bundle.putInt("total", 999999999);
				bundle.putString("title", "SHOW_TOAST_LONG");
				bundle.putString("text", "USIM이 없는 단말기는 KZone을 이용할 수 없습니다.");
				msg.setData(bundle);
				optHandler.sendMessage(msg);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@JavascriptInterface
	public String openViewer2(String jsonData){
		// If the viewer app is installed, writes the decoded file under external storage and
		// launches the viewer with its path; otherwise shows a toast. The viewer is launched even
		// when parsing or writing failed, then with null or stale fields. Always returns
		// "openViewer2".
		Context context = null;
		context = MAIN_CONTEXT;
		final Activity act = (Activity) context;

		String loginId = null;
		String fileName = null;
		String fileEncodedData = null;
		String FILE_NAME_PATH = null;

		boolean chk = false;
		String PACKAGE_NAME = "com.samsungsvc.commonviewer";
		List<ApplicationInfo> packageslist = act.getPackageManager().getInstalledApplications(8192);
		for(ApplicationInfo pack : packageslist){
			if(pack.packageName.equals(PACKAGE_NAME)){
				chk = true;
				break;
			}
		}
		if(chk == true) {
			try {
		        JSONObject jo = new JSONObject(jsonData);
		        loginId = jo.getString("loginId");
		        fileEncodedData = jo.getString("fileData");
		        // fileData arrives URL-encoded Base64 and is decoded first; a raw "+" not sent as
		        // %2B becomes a space here and corrupts the Base64.
		        fileEncodedData = URLDecoder.decode(fileEncodedData,"UTF-8");
		        byte x[] = Base64.decode(fileEncodedData, Base64.DEFAULT);
		        fileName = jo.getString("fileName");
		        FILE_NAME_PATH = Environment.getExternalStorageDirectory()+"/AnyZonePhoto/viewerFile/";
		        Log.e(TAG, ":: 임시파일경로 ::\n"+FILE_NAME_PATH);
		    	File viewerDirectory = new File(FILE_NAME_PATH);
		    	viewerDirectory.mkdirs();
		    	try{
		    		String sDirPathName = FILE_NAME_PATH;
		    		String sFileName = fileName;
		    		File file = new File(sDirPathName+sFileName);
		    		// Canonical paths resolve "..", so a fileName such as "../x" points outside
		    		// viewerFile and is rejected before any byte is written.
		    		if (!file.getCanonicalPath().startsWith(viewerDirectory.getCanonicalPath() + File.separator)) {
		    			throw new IOException("Invalid file name: " + sFileName);
		    		}
		    		FileOutputStream outFs=new FileOutputStream(file);
		    		outFs.write(x);
		    		outFs.close();
		    	}catch(Throwable t){
		    		t.printStackTrace(System.out);
		    	}
			} catch (JSONException e) {
		        e.printStackTrace();
			} catch (Exception e) {
		        e.printStackTrace();
			}

		    Intent i = new Intent();
			i.setClassName("com.samsungsvc.commonviewer", "com.samsungsvc.commonviewer.activity.MainActivity");
			i.putExtra("loginId", loginId);
			i.putExtra("fileName", fileName);
			i.putExtra("filePathPlusName", FILE_NAME_PATH+fileName);
			act.startActivity(i);
		} else {
			Message msg = optHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("total", 999999999);
			bundle.putString("title", "SHOW_TOAST");
			bundle.putString("text", "공통뷰어가 설치되지 않았습니다.\nApp Center를 통해 설치하시기 바랍니다.");
			msg.setData(bundle);
			optHandler.sendMessage(msg);
		}
		return "openViewer2";
	}

	@JavascriptInterface
	public String runApplication(String pName, String strId, String strPw, String empid, String jsonData, String userInfo) {
		// pName is "package" or "package^activity". A bare package uses its launch intent, which
		// is null when the app is missing, and the resulting exception returns "E". Extras depend
		// on which package substring pName contains; "S" only means the activity was started.
		JSONObject jo = null;
		if(!jsonData.equals("")){
			try {
				jo = new JSONObject(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final AhoActivity act = (AhoActivity) MAIN_CONTEXT;
		Log.e("runApplication", "Package Name="+pName);
	    try{
		    String pNameSplit[] = pName.split("\\^");
		    Log.e("runApplication", "Length = "+pNameSplit.length);
		    Intent i = null;

		    if(pNameSplit.length==1)
		    {
		    	Log.e("runApplication", "Length 1=");
		    	Log.e("runApplication", pNameSplit[0]);
		    	i = MAIN_CONTEXT.getPackageManager().getLaunchIntentForPackage(pNameSplit[0]);
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }
		    else
		    {
		    	Log.e("runApplication", "Length 2=");
		    	Log.e("runApplication", pNameSplit[0]);
		    	Log.e("runApplication", pNameSplit[1]);
		    	ComponentName componentName = new ComponentName(pNameSplit[0], pNameSplit[1]);
		        i = new Intent(Intent.ACTION_MAIN);
		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		        i.setComponent(componentName);
		    }

		    // These two packages receive only the jo fields; when jo is missing a toast explains
		    // that launch data is absent, but the app is still started.
		    if(pName.indexOf("com.sec.global.mobile.myfinance.domesticcard") >= 0 || pName.indexOf("com.sec.global.mobile.myfinance.domestictravel") >= 0)
		    {
		    	if(jo != null){
					i.putExtra("userId", jo.getString("userId"));
					i.putExtra("employeeNumber", jo.getString("employeeNumber"));
					i.putExtra("epid", jo.getString("epid"));
					i.putExtra("EncUserId", jo.getString("EncUserId"));
					i.putExtra("EncEmployeeNumber", jo.getString("EncEmployeeNumber"));
					i.putExtra("EncEpId", jo.getString("EncEpId"));
		    	}else{
		    		if(pName.indexOf("com.sec.global.mobile.myfinance.domesticcard") >= 0){
		    			Toast.makeText(MAIN_CONTEXT, "모바일 신용카드 앱을 실행하기 위한 정보가 없습니다.", Toast.LENGTH_SHORT).show();
		    		}
		    		if(pName.indexOf("com.sec.global.mobile.myfinance.domestictravel") >= 0){
		    			Toast.makeText(MAIN_CONTEXT, "모바일 국내출장 앱을 실행하기 위한 정보가 없습니다.", Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    }
		    else if(pName.indexOf("kr.onthelive.biz.app.samsung.v1") >= 0)
		    {
		    	JSONObject userInfoObj = new JSONObject(userInfo);
	    		Log.e("[HYBRID!]", "userInfo : " + userInfo.toString());
				// This package receives only the emailId from userInfo, encrypted with
				// commonAES256Encode.
				i.putExtra("EncEmployeeNumber", commonAES256Encode("SHARED_KEY_16BYT",userInfoObj.getString("emailId")));
		    }
			else{
				// All other packages receive the raw credentials, userInfo and, when present, the
				// jo fields; a missing jo key throws and returns "E".
				i.putExtra("userInfo", userInfo);
				i.putExtra("strId", strId);
				i.putExtra("strPw", strPw);
				i.putExtra("empid", empid);
				if(jo != null){
					i.putExtra("userId", jo.getString("userId"));
					i.putExtra("employeeNumber", jo.getString("employeeNumber"));
					i.putExtra("epid", jo.getString("epid"));
					i.putExtra("EncUserId", jo.getString("EncUserId"));
					i.putExtra("EncEmployeeNumber", jo.getString("EncEmployeeNumber"));
					i.putExtra("EncEpId", jo.getString("EncEpId"));
				}
		    }

	    	act.startActivityForResult(i,REQUESTCODE_3);
			return "S";
	    }catch (Exception e) {
			e.printStackTrace();
			return "E";
		}
	}

	@JavascriptInterface
	public AhoResult doCallPhone(String num) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission; the result code 0 is
		// returned before the UI thread starts the call.
		Uri number = Uri.parse("tel:"+num);
		final Intent callIntent = new Intent(Intent.ACTION_CALL, number);

		((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MAIN_CONTEXT.startActivity(callIntent);
			}
		});
		return new AhoResult(0);
	}

	@JavascriptInterface
	public AhoResult doSMSPhone(String num,String smsData) {
		Uri number = Uri.parse("tel:"+num);

		final Intent smsIntent = new Intent(Intent.ACTION_VIEW, number);
		smsIntent.putExtra("address", num);
		smsIntent.putExtra("sms_body", smsData);
		// Intent.setType clears data set earlier, so the tel: Uri is dropped and the SMS app gets
		// the number only from the "address" extra.
		smsIntent.setType("vnd.android-dir/mms-sms");

		((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MAIN_CONTEXT.startActivity(smsIntent);
			}
		});

		return new AhoResult(0);
	}

	@JavascriptInterface
	public void runCallback(String pluginName, boolean condition, String result)
	{
		// Safe to call from any thread: the JSON is handed to ahoHand, whose thread touches the
		// WebView.
		JSONObject jo = new JSONObject();

		try
		{
			jo.put("pluginName", pluginName);
			jo.put("condition", condition);
			jo.put("result", result);

			Message msg = new Message();
			msg.what = RUN_CALLBACK;
			msg.obj = jo;
			ahoHand.sendMessage(msg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public final int	RUN_CALLBACK	= 100001;
	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that built this
	 * object; that must be the UI thread for evaluateJavascript.
	 */
	Handler				ahoHand			= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
												if (msg.what == RUN_CALLBACK)
												{
													JSONObject jo = (JSONObject) msg.obj;
													try
													{
														// The call passes pluginName and condition as quoted
														// strings ("true" or "false") and the result as a
														// JavaScript literal.
														String returnstr = null;
														if (pWebview != null)
														{
															try
															{
																// A result that parses as a JSON object is passed as
																// an object: "{\"a\":1}" becomes {"a":1}. Anything
																// else, including a JSON array, is trimmed, stripped
																// of line breaks and quoted: abc becomes "abc".
																returnstr = new JSONObject(jo.getString("result")).toString();
															}
															catch (JSONException e)
															{
																try
																{
																	returnstr = jo.getString("result").trim().replaceAll("[\n\r]", "");
																	returnstr = JSONObject.quote(returnstr);
																}
																catch (Exception e1)
																{
																	returnstr = "\"\"";
																}
															}

															// a result callback must be passed to evaluateJavascript
															pWebview.evaluateJavascript("javascript:Any.callback.runCallback(\"" + jo.get("pluginName") + "\",\"" + jo.get("condition") + "\"," + returnstr.toString() + ");", new ValueCallback<String>() {
																@Override
																public void onReceiveValue(String value) {
																}
															});
														}
													}
													catch (JSONException e)
													{
														e.printStackTrace();
													}
												}
											}
										};

	@JavascriptInterface
	public void cancelRequest()
	{
		try
		{
			// Marks every outstanding request Stop and sends STATUS -6 / CANCEL to its plugin at
			// once; the threads are not interrupted and, when they finish, skip their own
			// callback.
			Iterator<String> keys = AhoRequestThreadObj.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				JSONObject jo = (JSONObject) AhoRequestThreadObj.get(key);
				Thread request = (Thread) jo.get("Thread");
				jo.put("Stop", true);
				AhoRequestThreadObj.put(key, jo);
				String pluginName = (String) jo.get("pluginName");
				JSONObject returnObject = new JSONObject();
				try
				{
					returnObject.put("STATUS", "-6");
					returnObject.put("MSG", "CANCEL");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				runCallback(pluginName, false, returnObject.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------
	// << ONRUN AREA >>
	// ----------------------------------------------------------------------------

	public void onOptionsItemSelected(MenuItem item)
	{
		// Sent to every plugin in PluginMap; getMethod finds only public methods, so plugins
		// without a public onOptionsItemSelected(MenuItem) are logged and skipped.
		Iterator<String> i = PluginMap.keySet().iterator();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onOptionsItemSelected", MenuItem.class);
				AnyMethod.invoke(o, item);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Iterator<String> i = PluginMap.keySet().iterator();
		boolean returnval = false;
		// The menu is emptied first so the plugins rebuild it; the returned value is the last
		// plugin's answer in HashMap order, which is unspecified.
		menu.clear();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onPrepareOptionsMenu", Menu.class);
				returnval = (Boolean) AnyMethod.invoke(o, menu);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}

		return returnval;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(requestCode : " + requestCode + ", resultCode : " + resultCode + ", intent : " + data + ")");

		// Every plugin receives every activity result, whatever its request code; each plugin must
		// filter by code itself.
		Iterator<String> i = PluginMap.keySet().iterator();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
				AnyMethod.invoke(o, requestCode, resultCode, data);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onResume()
	{
		// Lifecycle fan-out: only plugins declaring a public no-argument method of this name are
		// called, the others are logged and skipped.
		Iterator<String> i = PluginMap.keySet().iterator();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onResume");
				AnyMethod.invoke(o);
				Log.e("======Resume====", "RESUME");
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onDestroy()
	{
		Iterator<String> i = PluginMap.keySet().iterator();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onDestroy");
				AnyMethod.invoke(o);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onPause()
	{
		Iterator<String> i = PluginMap.keySet().iterator();

		while (i.hasNext())
		{
			try
			{
				String pn = i.next();
				Object o = PluginMap.get(pn);

				AnyMethod = o.getClass().getMethod("onPause");
				AnyMethod.invoke(o);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void finishApp()	{
		// Moves the task back, finishes the activity and then kills this process.
		Activity a = (Activity) MAIN_CONTEXT;
		a.moveTaskToBack(true);
		a.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		Log.v(TAG, "finish application");
	}

	@JavascriptInterface
	public void restartApp() {
		Log.v(TAG, "Restart application");
		// makeRestartActivityTask clears the task and starts the launch activity afresh;
		// System.exit then ends this process.
		Intent intent = Intent.makeRestartActivityTask(MAIN_CONTEXT.getPackageManager()
				.getLaunchIntentForPackage(MAIN_CONTEXT.getPackageName()).getComponent());
		MAIN_CONTEXT.startActivity(intent);
		System.exit(0);
	}

	@JavascriptInterface
	public void clearHistory() {
		// Clears the back/forward list of the page WebView.
		pWebview.clearHistory();
	}

	@JavascriptInterface
	public void moveBack() {
		pWebview.goBack();
	}

	@JavascriptInterface
	public void moveBackMain() {
		((Activity) MAIN_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pWebview.clearHistory();
				pWebview.loadUrl("javascript:window.location.href=getPageUrl(\"MAIN\")");
			}
		});
	}

	@JavascriptInterface
	public void setBackBtnEvent(String event) {
		// Hands the event string to the activity; deleteBackBtnEvent removes it again.
		Log.e("MYLOG", "이벤트 등록됨");
		Log.d(TAG, "setBackBtnEvent()");
		Log.d(TAG, "==========================================");
		Log.d(TAG, event);
		Log.d(TAG, "==========================================");
		((AhoActivity) MAIN_CONTEXT).setBackEvent(event);
	}

	@JavascriptInterface
	public void deleteBackBtnEvent() {
		Log.e("MYLOG", "이벤트 해제됨");
		((AhoActivity) MAIN_CONTEXT).deleteBackEvent();
	}

	// ----------------------------------------------------------------------------
	// << PRIVATE AREA >>
	// ----------------------------------------------------------------------------
	@JavascriptInterface
	public String getDeviceInfo()
	{
		// JSONObject.put with a null value removes the key, so "token" is missing while
		// MainActivity.FCM_TOKEN is null.
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("model", android.os.Build.MODEL);
			jo.put("osVersion", android.os.Build.VERSION.RELEASE);
			jo.put("packageName", MAIN_CONTEXT.getPackageName());
			jo.put("token", MainActivity.FCM_TOKEN);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.e("aaa2", jo.toString());
		return jo.toString();
	}

	@JavascriptInterface
	public String getIPAddress() {
		  try {
			  for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				  NetworkInterface intf = en.nextElement();
				  for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					  InetAddress inetAddress = enumIpAddr.nextElement();
					  if (!inetAddress.isLoopbackAddress()) {
						  String ipAddress = inetAddress.getHostAddress();
						  boolean isIPv4 = (ipAddress.indexOf(':')<0);

						  if (isIPv4)
							  return ipAddress;
					  }
				  }
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }

		  return "0.0.0.0";
	}

	@JavascriptInterface
	public AhoResult fingerPrintEnabled() {
		// When the fingerprint feature flag is set, calls the page's test() function.
		MainActivity act = (MainActivity) MAIN_CONTEXT;
		if (sPassActivity.isFeatureEnabled_fingerprint) {
			act.getWebview().loadUrl("javascript:test()");
		}
		return new AhoResult(0);
	}

	@JavascriptInterface
	public AhoResult getFingerPrint(final String type) {
		// Below Android P the sPassActivity path is used; from P on FingerprintManager is used
		// unless fingerUsePie is "N". The return value is always code 0 with "suc", and the actual
		// match result arrives through other code.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
			// Samsung Pass API
			sPassActivity.hasRegisteredFinger = sPassActivity.mSpassFingerprint.hasRegisteredFinger();
			if (!sPassActivity.hasRegisteredFinger) {
				Log.e("aaa","Please register finger first");
				sPassActivity.registerFingerprint();
			} else {
				Log.e("aaa","The registered Fingerprint is existed");
				sPassActivity.startIdentifyDialog(false, type);
			}
		} else {
			String fingerUsePie = MainActivity.fingerUsePie;
			// Android 9.0 or later with the platform fingerprint API available
			if(!fingerUsePie.equals("N")){
				fingerprintManager = (FingerprintManager)MAIN_CONTEXT.getSystemService(Context.FINGERPRINT_SERVICE);
				keyguardManager = (KeyguardManager)MAIN_CONTEXT.getSystemService(Context.KEYGUARD_SERVICE);

				// With no enrolled fingerprint a dialog offers the security settings screen
				// instead of prompting.
				if(!fingerprintManager.hasEnrolledFingerprints()) {
					((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(MAIN_CONTEXT);
							builder.setMessage("등록된 지문이 없습니다. 지문인식 기능을 사용하시려면 설정에서 지문을 등록해 주세요.");
							builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
									dialogInterface.dismiss();
								}
							});
							builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int id) {
									MAIN_CONTEXT.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
									dialogInterface.cancel();
									dialogInterface.dismiss();
								}
							});
							AlertDialog alertDialog = builder.show();
							alertDialog.getWindow().setGravity(Gravity.CENTER);
						}
					});
				} else {
					((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// generateKey must run first: it sets keyStore, which cipherInit loads
							// the key from.
							generateKey();
							if(cipherInit()) {
								cryptoObject = new FingerprintManager.CryptoObject(cipher);
								Log.e("aaacryptoObject",cryptoObject.toString());
								// The handler is built once and reused, so it keeps the type
								// passed on the first prompt.
								if(fingerprintHandler == null) {
									fingerprintHandler = new FingerprintHandler(MAIN_CONTEXT, type);
								}
								fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
							}

							// The prompt dialog is built fresh each time and centered; its cancel
							// button stops authentication.
							FingerDlg = fingerAlertBox();
							FingerDlg.getWindow().setGravity(Gravity.CENTER);
							FingerDlg.show();
						}
					});
				}
			}else {
				// Samsung Pass API
				sPassActivity.hasRegisteredFinger = sPassActivity.mSpassFingerprint.hasRegisteredFinger();
				if (!sPassActivity.hasRegisteredFinger) {
					Log.e("aaa","Please register finger first");
					sPassActivity.registerFingerprint();
				} else {
					Log.e("aaa","The registered Fingerprint is existed");
					sPassActivity.startIdentifyDialog(false, type);
				}
			}
		}

		return new AhoResult(0, "suc");
	}

	/**
	 * Not cancelable by back key or outside touch; the only exit is the cancel button, which also
	 * stops fingerprint authentication.
	 */
	public AlertDialog fingerAlertBox() {
		LayoutInflater layoutInflater = LayoutInflater.from(MAIN_CONTEXT);
		View view = layoutInflater.inflate(R.layout.finger_view, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MAIN_CONTEXT);
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				dialogInterface.dismiss();
				fingerprintHandler.stopFingerAuth();
			}
		});

		AlertDialog alertDialog_finger = alertDialogBuilder.create();
		return alertDialog_finger;
	}

	/**
	 * Never returns false: any failure is rethrown as RuntimeException. Because the key requires
	 * user authentication, the cipher becomes usable only after a successful fingerprint through
	 * the CryptoObject.
	 */
	public boolean cipherInit() {
		try {
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES+ "/"+ KeyProperties.BLOCK_MODE_CBC+ "/"+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}

		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			return true;
		} catch (Exception e) {
			throw new RuntimeException("Failed to init Cipher", e);
		}
	}

	/**
	 * Creates an AES key for CBC/PKCS7 under KEY_NAME in AndroidKeyStore, usable only after user
	 * authentication; it is regenerated on each prompt.
	 */
	protected void generateKey() {
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}

		try {
			keyStore.load(null);

			keyGenerator.init(new
					KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());

			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
			throw new RuntimeException(exc);
		}
	}

	@JavascriptInterface
	public void saveToClipBoard(String str) {
		// Uses the framework clipboard through MainActivity.nContext; the older text clipboard
		// branch covers versions before Honeycomb.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager) MainActivity.nContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("clip", str);
			clipboard.setPrimaryClip(clip);
		}
		else
		{
			android.text.ClipboardManager ClipboardManager = (android.text.ClipboardManager) MainActivity.nContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipboardManager.setText(str);
		}
	}

	@JavascriptInterface
	public String passwordEncoding256(String pwd) {
		String return_pwd;
		int returnCd=0;

		// Drops the first and last character, expecting a quoted string: "\"pw\"" hashes pw. Input
		// shorter than two characters throws here, outside the try.
		pwd = pwd.substring(1, pwd.length()-1);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(pwd.getBytes());

			byte[] msgStr = md.digest();

			StringBuilder sb = new StringBuilder();
			// Each byte becomes two hex digits, e.g. 0x0A gives "0a", later "0A"; the result is 64
			// uppercase characters.
			for(byte tmp : msgStr) {
				String tmp_str = Integer.toHexString(tmp & 0xff);
				if (tmp_str.length() == 1) {
					sb.append("0");
				}
				sb.append(tmp_str);
			}
			return_pwd = sb.toString().toUpperCase();
		} catch (Exception e) {
			returnCd = -201;
			return_pwd = e.getMessage();
		}

		// Answers {"returnCd":0,"data":hex} or, on failure, returnCd -201 with the exception
		// message.
		JSONObject json = new JSONObject();
		try {
			json.put("returnCd", returnCd);
			json.put("data", return_pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	public void playSoundPool(int index) {
		for(int i=0; i < MainActivity.soundArr.length; i++) {
			Log.d("[SOUND]","soundArr["+i+"] : "+MainActivity.soundArr[i]);
		}
		// index is a SoundPool sound ID where 0 means no sound; plays once at full volume,
		// priority 0, no loop, normal rate.
		if(index != 0) MainActivity.soundPool.play(index, 1.0f, 1.0f, 0, 0, 1.0f);
		else {
			Log.d(TAG, "재생에 실패했습니다.\n index : " + index);
		}
	}

	public void playSoundMediaPlayer(int index) {
		// Only one shared player: a playing one is reset and replaced; create returns null when
		// the resource cannot be opened.
		if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
			MainActivity.mediaPlayer.reset();
			MainActivity.mediaPlayer = null;
		}
		MainActivity.mediaPlayer = MediaPlayer.create(MAIN_CONTEXT, index);
		MainActivity.mediaPlayer.start();

		MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.reset();
			}
		});
	}

	public void playSoundMediaPlayer2(int index) {
		// A new local player per call, so overlapping sounds do not stop each other.
		MediaPlayer mediaPlayer = MediaPlayer.create(MAIN_CONTEXT, index);
		mediaPlayer.start();

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.reset();
			}
		});
	}

	@JavascriptInterface
	public void playSound(int flag, String name) {
		// Names map to raw resources for flags 1 and 2; an unknown name leaves index 0.
		int index = 0;

		switch(name) {
			case "welcome":
				index = R.raw.welcome;
				break;
			case "checkin":
				index = R.raw.checkin;
				break;
			case "checkout":
				index = R.raw.checkout;
				break;
			case "goodbye":
				index = R.raw.goodbye;
				break;
			case "error":
				index = R.raw.error;
				break;
		}

		switch(flag) {
			case 0:
				// Flag 0 reads name itself as a SoundPool ID: "3" plays sound 3, while "welcome"
				// throws NumberFormatException. Other flags do nothing.
				playSoundPool(Integer.parseInt(name));
				break;
			case 1:
				playSoundMediaPlayer(index);
				break;
			case 2:
				playSoundMediaPlayer2(index);
				break;
		}
	}

	@JavascriptInterface
	public void playSoundUrl(String url) {
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous and blocks the calling thread until the source is ready;
			// every error is ignored.
			mediaPlayer.prepare();
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mediaPlayer.reset();
				}
			});
		} catch(Exception e) {
		}
	}

	@JavascriptInterface
	public String getLogRefData(String strData) {
		String result = "";
		try {
			final SharedPreferences pref = MAIN_CONTEXT.getSharedPreferences("checkInfo", Context.MODE_PRIVATE);
			// Reads from the "checkInfo" preferences file; an absent key yields "noDATA".
			result = pref.getString(strData, "noDATA");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("getRefData", strData+"==="+result);
		return result;
	}

	@JavascriptInterface
	public void setCapturePreventMode(final String data) {
		((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("aaa",data);
				// "ON" (case-sensitive) sets FLAG_SECURE, which blocks screenshots and non-secure
				// displays; any other value clears it.
				if(data.equals("ON")) {
					((Activity)MAIN_CONTEXT).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				} else {
					((Activity)MAIN_CONTEXT).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
		});
	}

	@JavascriptInterface
	public String getPhoneNo() {
		String phoneNo = "";

		TelephonyManager tMgr = (TelephonyManager) MAIN_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
		// Without permission, asks for it with code 1000 and returns "" this time; the grant
		// arrives later, so the page must ask again. getLine1Number itself may return null.
		if(ContextCompat.checkSelfPermission(MAIN_CONTEXT, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			((AhoActivity)MAIN_CONTEXT).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
		} else {
			phoneNo = tMgr.getLine1Number();
		}

		Log.e("getPhoneNo=", "=="+phoneNo);
		return phoneNo;
	}

	@JavascriptInterface
	public String getSSOInfo() {
		Log.e("aaa",MainActivity.SECURE_DIR_CEHCK+"");
		// Returns "Y" when the SSO request was sent and "N" when SECURE_DIR_CEHCK blocks it; the
		// SSO answer arrives through other code.
		if(!MainActivity.SECURE_DIR_CEHCK) {
			MainActivity.g_SSO.request("[userId, epid, employeeNumber, companyCode]");
			return "Y";
		} else {
			return "N";
		}
	}

    @JavascriptInterface
    public String getSharedPreferences(String name){
	    // Thin wrappers over Util preferences; subscribeToTopic stores its topic list through
	    // these too.
	    String tt = Util.getPreferences(name);

        return tt;
    }

    @JavascriptInterface
    public void saveSharedPreferences(String name, String data){
        Util.savePreferences(name, data);
    }

	@JavascriptInterface
	public void removeSharedPreferences(String name){
		Util.removePreferences(name);
	}

	@JavascriptInterface
	public boolean checkInstalled(String PACKAGE_NAME) {
		boolean chk = false;

		// Exact package name match over the full installed-app list.
		List<ApplicationInfo> packageslist = MAIN_CONTEXT.getPackageManager().getInstalledApplications(8192);
		for(ApplicationInfo pack : packageslist){
			if(pack.packageName.equals(PACKAGE_NAME)){
				chk = true;
				break;
			}
		}

		return chk;
	}

	@JavascriptInterface
	public void setAlarm(String jsonData) {
		String contentText = "";
		String contentTitle = "";
		String toastText = "";
		Log.e("[setAlarm]", "setAlarm start");
		Log.e("[setAlarm]", "parameter : " + jsonData);
		long alarmTime = 0L;
		int requestCode;
		try {
			JSONArray alarmList;
			// The new entry is appended to the ALARM_LIST array before its fields are read, so an
			// entry missing a field is still stored.
			if (Util.getPreferences("ALARM_LIST") == "") {
				alarmList = new JSONArray();
			} else {
				alarmList = new JSONArray(Util.getPreferences("ALARM_LIST"));
			}
			JSONObject jo = new JSONObject(jsonData);
			alarmList.put(jo);
			Util.savePreferences("ALARM_LIST", alarmList.toString());
			Log.e("[setAlarm]", "Util.getPreference : " + Util.getPreferences("ALARM_LIST"));
			contentText = jo.getString("contentText");
			contentTitle = jo.getString("contentTitle");
			toastText = jo.getString("toastText");
			alarmTime = jo.getLong("time");
			requestCode = jo.getInt("requestCode");
		} catch (JSONException e) {
			e.printStackTrace();
			// After a parse failure, requestCode is 0 and alarmTime stays 0, and the alarm is
			// still scheduled with those values.
			requestCode = 0;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmTime);
		AlarmManager alarmManager = (AlarmManager) MainActivity.nContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = AlarmReceiver.alarmIntent(MainActivity.nContext, contentText, contentTitle, requestCode, alarmTime);
		// FLAG_UPDATE_CURRENT with the same requestCode updates the existing PendingIntent, so a
		// later alarm with that code replaces the earlier one.
		PendingIntent broadcast = PendingIntent.getBroadcast(MainActivity.nContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// keep the boot receiver enabled so alarms can be restored after a reboot
		ComponentName bootReceiver = new ComponentName(MainActivity.nContext, BootReceiver.class);
		MainActivity.nContext.getPackageManager().setComponentEnabledSetting(bootReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// Android M and later use setExactAndAllowWhileIdle so the alarm fires in Doze; KitKat to
		// L use setExact; older versions use set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
		} else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
		}
		Toast.makeText(MainActivity.nContext, toastText, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void removeAlarm(int requestCode) {
		Log.d("[removeAlarm]", "removeAlarm start");
		Intent intent = new Intent(MainActivity.nContext, AlarmReceiver.class);
		AlarmManager alarmManager = (AlarmManager) MainActivity.nContext.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, in which case nothing
		// is cancelled.
		PendingIntent broadcast = PendingIntent.getBroadcast(MainActivity.nContext, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		if (alarmManager != null && broadcast != null) {
			alarmManager.cancel(broadcast);
		}
		// Clears the whole ALARM_LIST, not only the entry for this requestCode.
		Util.removePreferences("ALARM_LIST");
		Log.d("[removeAlarm]", "removeAlarm finish");
	}

	@JavascriptInterface
	public void subscribeToTopic(String topics) {
		Log.d("[HYBRID]", "subscribeToTopic >> topics : " + topics);
		String completedTopics = getSharedPreferences("SUBSCRIPTION_COMPLETED_TOPIC");
		List<String> topicList = new ArrayList<>();
		// Topics are split on commas without trimming, so "a, b" yields " b"; an empty string
		// unsubscribes every saved topic.
		if (!topics.isEmpty()) {
			topicList = Arrays.asList(topics.split(","));
		}
		List<String> completedList = new ArrayList<>();
		if (!completedTopics.isEmpty()) {
			completedList = Arrays.asList(completedTopics.split(","));
		}

		// drop topics that are no longer requested
		for (int i = 0; i < completedList.size(); i++) {
			if (!topicList.contains(completedList.get(i))) {
				String topic = completedList.get(i);
				FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						task.isSuccessful();
					}
				});
			}
		}
		// Every requested topic is subscribed again, even ones already saved; completion results
		// are ignored and the list is saved before the tasks finish.
		for (int i = 0; i < topicList.size(); i++) {
			String topic = topicList.get(i);
			FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					task.isSuccessful();
				}
			});
		}
		saveSharedPreferences("SUBSCRIPTION_COMPLETED_TOPIC", topics);
	}

	@JavascriptInterface
	public void attendanceResult(final String key, final String value) {
		Log.d("[HYBRID]"+TAG, "attendanceResult(key : " + key + ", value: " + value + ")");

		// The extra thread only posts to the UI thread, where the toast, sound and scanner text
		// are handled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				((Activity)MAIN_CONTEXT).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String msg = "";
						int soundIndex = 0;
						// SUCCESS with TRAN_TYPE "S" plays soundArr[0] with a greeting, any other
						// TRAN_TYPE soundArr[1] with a farewell; other keys show value with
						// soundArr[2]. A parse failure shows "ERROR" without sound.
						if("SUCCESS".equals(key)) {
							String name = "";
							String userId = "";
							try {
								JSONObject jo = new JSONObject(value);
								name = jo.getString("CS_ENGR_NAME");
								userId = jo.getString("USER_ID");
								if("S".equals(jo.getString("TRAN_TYPE"))) {
									soundIndex = MainActivity.soundArr[0];
									msg = name + "("+userId+")"+"님\n 반갑습니다.";
								} else {
									soundIndex = MainActivity.soundArr[1];
									msg = name + "("+userId+")"+"님\n 안녕히가세요";
								}
							} catch (Exception e) {
								msg = "ERROR";
							}
						} else {
							msg = value;
							soundIndex = MainActivity.soundArr[2];
						}
						if(soundIndex != 0) {
							MainActivity.soundPool.play(soundIndex, 1.0f, 1.0f, 0, 0, 1.0f);
						}

						Toast customToast = Toast.makeText(MAIN_CONTEXT, msg, Toast.LENGTH_SHORT);
						// Shown near the top, offset 150 pixels down, and the same text goes to
						// the QR scan screen.
						customToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						customToast.show();
						QRCodeScan.setResultText(msg);
					}
				});
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler optHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String title = "";
			String text = "";
			try {
				title = msg.getData().getString("title");
				text = msg.getData().getString("text");
			} catch(Exception e) {}

			if("SHOW_TOAST".equals(title)) {
				try {
					Toast.makeText(MAIN_CONTEXT, text, Toast.LENGTH_SHORT).show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if("SHOW_TOAST_LONG".equals(title)) {
				try {
					Toast.makeText(MAIN_CONTEXT, text, Toast.LENGTH_LONG).show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@JavascriptInterface
	public void toast(final String msg) {
		((Activity) MAIN_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MAIN_CONTEXT, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@JavascriptInterface
	public void toBackground() {
		// A home-category intent: the app moves to the background without finishing.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		MAIN_CONTEXT.startActivity(intent);
	}

	@JavascriptInterface
	public void vibrate(int millis) {
		((Vibrator) MainActivity.nContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
	}

	@JavascriptInterface
	public void showApp() {
		// Marks the named activity component enabled; DONT_KILL_APP leaves its process running.
		ComponentName appCom = new ComponentName("kr.co.mhr", "kr.co.mhr.sfa.MainActivity");
		MAIN_CONTEXT.getPackageManager().setComponentEnabledSetting(
				appCom,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@JavascriptInterface
	public AhoResult uninstallApp(String pName, String appName) {
		Activity act = (Activity) MAIN_CONTEXT;
		// Only the part before "^" is used as the package; one package and appName pair gets
		// REQUESTCODE_5, all others REQUESTCODE_1. EXTRA_RETURN_RESULT asks the installer for a
		// result code, delivered later through onActivityResult.
		String[] pNameSplit = pName.split("\\^");
		Log.e("uninstallApp", "Package Name = " + pName);
		Log.e("uninstallApp", "Length = " + pNameSplit.length);
		String packageName = pNameSplit[0];
		Uri uri = Uri.parse("package:" + packageName);
		Log.e("aaa123", packageName);
		Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		int requestCode = REQUESTCODE_1;
		if (packageName.equals("kr.co.samsungsvc.anyzone") && appName.equals("AnyZone")) {
			requestCode = REQUESTCODE_5;
		}
		act.startActivityForResult(intent, requestCode);
		return new AhoResult(0, "SUC");
	}

	@JavascriptInterface
	public AhoResult uninstallAppTest(String packageName) {
		// ACTION_DELETE asks the system to uninstall without returning a result.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		MAIN_CONTEXT.startActivity(intent);
		return new AhoResult(0, "SUC");
	}

	@JavascriptInterface
	public void showLoadingBar(final String userMsg, final String events) {
		try {
			((Activity) MAIN_CONTEXT).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String title = "";
					try {
						// A missing or bad events JSON leaves title "".
						JSONObject jo = new JSONObject(events);
						title = jo.getString("title");
						jo.getBoolean("cancle");
					} catch (JSONException je) {
					}

					// At most one dialog: while dlg is set, further calls change nothing,
					// including the message.
					if (dlg == null) {
						dlg = new ProgressDialog(pWebview.getContext());
						dlg.setCanceledOnTouchOutside(false);
						dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						if (!title.equals("") && title != null) {
							dlg.setTitle(title);
						}

						// JavaScript undefined arrives as the text "undefined" and shows
						// "Loading...".
						if (userMsg == null || userMsg.equals("undefined")) {
							Log.e(TAG, "showLoadingBar");
							dlg.setMessage("Loading...");
						} else {
							dlg.setMessage(userMsg);
						}

						// Back-key cancel is still allowed and cancels every outstanding HTTP
						// request through cancelRequest.
						dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								cancelRequest();
							}
						});
						dlg.show();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void hideLoadingBar() {
		try {
			// Clearing dlg lets the next showLoadingBar create a new dialog.
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getFilePathToBase64String(String DeviceFilePath)	{

		String Base64StringFromMobileDeviceFile = "";
		File filepath = null;

		try {
			final URI filelink =  new URI(DeviceFilePath);
			filepath  = new File (filelink.getPath());
			InputStream inputStream = new FileInputStream(filepath.getAbsolutePath());
			byte[] buffer=new byte[10240];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);
			int read=0;
			while((read=inputStream.read(buffer))!=-1){
				output64.write(buffer, 0, read);
			}
			// close() writes the final Base64 padding, so the output is read only afterwards;
			// DEFAULT flags add line breaks. Any failure returns "".
			output64.close();

			Base64StringFromMobileDeviceFile = output.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return Base64StringFromMobileDeviceFile;
	}

	@JavascriptInterface
	public void webLink(String url) {
		// Opens the URL with whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MAIN_CONTEXT.startActivity(intent);
	}

	/**
	 * Only sleeps ten one-second steps, about ten seconds, then ends; it holds no reference to any
	 * dialog.
	 */
	class ProgressThread extends Thread{
		@Override
		public void run(){
			for(int i=0; i<10; i++)
			{
				try {
					Thread.sleep(1000);
				}
				catch ( Exception e){
				}
			}
		}
	}

	void showProgressDialog(String value)
	{
		mProgressDialog = new ProgressDialog(MAIN_CONTEXT);

		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(value);

		progressThread = new ProgressThread();
		progressThread.start();
	}

	/**
	 * Requires showProgressDialog to have run, otherwise mProgressDialog is null.
	 */
	void cancleProgressDialog()
	{
		mProgressDialog.cancel();
	}

	/**
	 * Download result: resultCode 0 shows "Download Complete", any other code "Download Failed";
	 * callbacks run on the constructing thread.
	 */
	final ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == 0) {
				Toast.makeText(MAIN_CONTEXT, "Download Complete", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MAIN_CONTEXT, "Download Failed", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@JavascriptInterface
	public AhoResult doUpdate(final String url)
	{
		// Returns 0 once the work is posted, not when the download ends; -201 only if posting
		// itself throws.
		int result;
		Log.e("Download", "URL="+url);

		try {
			((Activity)MAIN_CONTEXT).runOnUiThread(
					new Runnable()
					{
						@Override
						public void run(){
							// downloadurl is shared by all install methods; the latest call
							// overwrites it.
							downloadurl = url;

							String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download";
							String apkName = "temp.apk";

							showProgressDialog(Environment.getExternalStorageState()+"-"+SDPath+"업데이트 중입니다.");
							try
							{
								File temp = new File(SDPath, apkName);
								// deleteOnExit only marks the file for deletion when the VM exits,
								// so an existing temp.apk is not removed now.
								temp.deleteOnExit();
							}
							catch( Exception e)
							{
								e.printStackTrace();
							}

							Request param = new Request(Uri.parse(downloadurl));
							param.setDestinationUri( Uri.parse(SDPath + "/" + apkName));
							Updater requester = new Updater(MAIN_CONTEXT);
							requester.enqueue(param);
							requester.setInstall(true);
							requester.start();
							requester.setReceiver(mReceiver);
						}
					});
			result = 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = -201;
		}

		return new AhoResult(result);
	}

	@JavascriptInterface
	public AhoResult doInstallLauncher(final String url)
	{
		// Same flow as doUpdate, but the download is handled by LauncherUpdater.
		int result;
		Log.e("Download_Launcher", "URL="+url);

		try {
			((Activity) MAIN_CONTEXT).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							downloadurl = url;

							String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
							String apkName = "temp.apk";

							showProgressDialog(Environment.getExternalStorageState() + "-" + SDPath + "업데이트 중입니다.");
							try {
								File temp = new File(SDPath, apkName);
								temp.deleteOnExit();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Request param = new Request(Uri.parse(downloadurl));
							param.setDestinationUri(Uri.parse(SDPath + "/" + apkName));
							LauncherUpdater requester = new LauncherUpdater(MAIN_CONTEXT);
							requester.enqueue(param);
							requester.setInstall(true);
							requester.start();
							requester.setReceiver(mReceiver);
						}
					});
			result = 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = -201;
		}

		return new AhoResult(result);
	}

	@JavascriptInterface
	public AhoResult doInstall(final String url)
	{
		// Same flow as doUpdate, with Downloader doing the download and install.
		int result;
		Log.e("Download", "URL=" + url);

		try {
			((Activity) MAIN_CONTEXT).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							downloadurl = url;

							String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
							String apkName = "temp.apk";

							showProgressDialog(Environment.getExternalStorageState() + "-" + SDPath + "업데이트 중입니다.");
							Log.e("doInstall :: ", "SDPath=" + apkName);
							Log.e("doInstall :: ", "apkName=" + apkName);
							try {
								File temp = new File(SDPath, apkName);
								temp.deleteOnExit();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Request param = new Request(Uri.parse(downloadurl));
							param.setDestinationUri(Uri.parse(SDPath + "/" + apkName));
							Downloader requester = new Downloader(MAIN_CONTEXT);
							requester.enqueue(param);
							requester.setInstall(true);
							requester.start();
							requester.setReceiver(mReceiver);
						}
					});
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			result = -201;
		}

		return new AhoResult(result);
	}

	@JavascriptInterface
	public AhoResult testInstall(String url)
	{
		int result;
		Log.e("Download", "URL=" + url);

		try {
			((Activity) MAIN_CONTEXT).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// The url argument is ignored; the address comes from a system
							// property with a built-in default.
							downloadurl = System.getProperty("moffice.install.url", "http://203.0.113.239:9001/AnyWay4.1/Apk-Download/mhropen.apk");

							// The file name is everything after the last "/", e.g.
							// ".../mhropen.apk" saves as mhropen.apk.
							String apkName = downloadurl.substring(downloadurl.lastIndexOf("/")+1);
							String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

							showProgressDialog(Environment.getExternalStorageState() + "-" + SDPath + "업데이트 중입니다.");

							Log.e("doInstall :: ", "SDPath=" + apkName);
							Log.e("doInstall :: ", "apkName=" + apkName);

							try {
								File temp = new File(SDPath, apkName);
								temp.deleteOnExit();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Request param = new Request(Uri.parse(downloadurl));
							param.setDestinationUri(Uri.parse(SDPath + "/" + apkName));
							Downloader requester = new Downloader(MAIN_CONTEXT);
							requester.enqueue(param);
							requester.setInstall(true);
							requester.start();
							requester.setReceiver(mReceiver);
						}
					});
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			result = -201;
		}

		return new AhoResult(result);
	}
}
