/*
 * Hosts the hybrid web app. onCreate starts the Droid-X scan chain, records the signing digest,
 * blocks screenshots and asks for nine runtime permissions. Once all are granted, startMoffice
 * registers JavaScript plugins, loads the local login page and sets up fingerprint,
 * package-install and SSO/screen-lock handling. Native results reach the page as javascript: URLs
 * loaded into the WebView, with toJsString quoting every dynamic string argument. Static fields
 * such as nContext, FCM_TOKEN, fingerUse and g_SSO hold state shared with plugins and handlers.
 * CHECK_INIT lets startMoffice run its body at most once after each onCreate.
 */
package kr.co.ixsaro.sfa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.SoundPool;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.app.plugin.PushPlugin;
import com.app.plugin.SdkPlugin;
import com.sso.sdk.core.data.ResponseData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;
import kr.co.ixsaro.sfa.plugin.CameraPlugin;
import kr.co.ixsaro.sfa.plugin.RecordingPlugin;
import system.startmgt.SeedEncode;
import kr.co.ixsaro.sfa.plugin.TechIsoDep;
import kr.co.samsungsvc.moffice.R;

import net.melvivio.droidx3.b.a.DroidXLibraryManager;
import net.melvivio.droidx3.text.DroidXServiceListener;
import net.melvivio.droidx3.engine.MalwareInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AhoActivity {

	public String TAG = "[NEKO][MainActivity]";

	/**
	 * Stays empty until the Firebase instance-ID request started in startMoffice succeeds; a
	 * failed request leaves it empty.
	 */
	public static String FCM_TOKEN    = "";
    /**
     * Set to 1 by onActivityResult for REQUESTCODE_101, the settings screen opened by
     * intentPermission; onRestart then re-checks permissions instead of starting directly.
     */
    public static int PERMISSION_SET  = 0;
    /**
     * True when the last screen-lock attempt came from the fingerprint button, so hndScreenLock
     * shows the password-changed message instead of the plain wrong-password one.
     */
    public static boolean FINGER_EVENT_YN = false;
    /**
     * Raised by startMoffice when the data directory differs from the expected path or the
     * required package is missing; in that case no SSO or screen-lock plugin is created.
     */
    public static boolean SECURE_DIR_CEHCK = false;
    /**
     * Assigned in onCreate and used by dialogs, toasts, handlers and plugins that need a Context
     * outside this instance's methods.
     */
    public static Context nContext;
    /**
     * Starts as Y and is set to N when the Spass SDK fails or reports no fingerprint feature;
     * persisted to the checkInfo preferences together with fingerUsePie.
     */
    public static String fingerUse = "Y";
    /**
     * Becomes Y only when the Spass SDK throws on Android P or later, so showScreenLock still
     * offers the finger button on those devices.
     */
    public static String fingerUsePie = "N";
    public static SoundPool soundPool;
	/**
	 * Sound IDs returned by initSound: index 0 welcome, 1 goodbye, 2 error.
	 */
	public static int[] soundArr = new int[3];
	public static Ringtone alarmRingtone;
	public static MediaPlayer mediaPlayer = null;
	/**
	 * Null on devices without NFC; onResume and onPause test it before touching foreground
	 * dispatch.
	 */
	public static NfcAdapter nfcAdapter;
	/**
	 * Replaced by getServerHash with the server's DATA array, filtered to entries whose FILE_NAME
	 * contains .html or .js.
	 */
	public static JSONArray jsonArrServserHashData = new JSONArray();

	/**
	 * Registered for ACTION_PACKAGE_ADDED only inside startMoffice, so onDestroy catches the
	 * IllegalArgumentException raised when it was never registered.
	 */
	private PackageReceiver mPackageReceiver = new PackageReceiver();
	/**
	 * Kept so goToNotificationSettings can tell whether its dialog is already on screen.
	 */
	private AlertDialog notifySettingDialog;
	private AhoInterface mWebViewInterface;
	public static String NOTI_CHANNEL_ID = "MOFFICE_NOTI";
	/**
	 * Set true in onCreate and cleared by the first startMoffice run, so calls from
	 * onRequestPermissionsResult and onRestart cannot repeat the setup.
	 */
	public boolean CHECK_INIT = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "MainActivity onCreate()");

		// Dumps the android.os.Build fields to the log at every creation.
		Log.e("====", "============DeviceInfo================");
		Log.e("BOARD", Build.BOARD);
		Log.e("BRAND", Build.BRAND);
		Log.e("CPU_ABI", Build.CPU_ABI);
		Log.e("DEVICE", Build.DEVICE);
		Log.e("DISPLAY", Build.DISPLAY);
		Log.e("FINGERPRINT", Build.FINGERPRINT);
		Log.e("HOST", Build.HOST);
		Log.e("ID", Build.ID);
		Log.e("MANUFACTURER", Build.MANUFACTURER);
		Log.e("MODEL", Build.MODEL);
		Log.e("PRODUCT", Build.PRODUCT);
		Log.e("TAGS", Build.TAGS);
		Log.e("TYPE", Build.TYPE);
		Log.e("USER", Build.USER);
		Log.e("SDK_INT", Build.VERSION.SDK_INT +"");
		Log.e("CODENAME", Build.VERSION.CODENAME);
		Log.e("RELEASE", Build.VERSION.RELEASE);
		Log.e("INCREMENTAL", Build.VERSION.INCREMENTAL);
		Log.e("====", "============DeviceInfo================");

		super.onCreate(savedInstanceState);
		CHECK_INIT = true;
		nContext = this;
		// Droid-X 백신 설정
		mDroidXLibraryManager = DroidXLibraryManager.getInstance(getApplicationContext());
		// The single-letter flags, the 5-second timeout and the listener are all applied before
		// start() below, so the first callbacks already reach mDroidXServiceListener.
		mDroidXLibraryManager.a(false);
		mDroidXLibraryManager.e(false);
		mDroidXLibraryManager.f(false);
		mDroidXLibraryManager.setTimeoutMillis(5000);
		mDroidXLibraryManager.c(false);
		mDroidXLibraryManager.b(true);
		mDroidXLibraryManager.setListener(mDroidXServiceListener);

		// getInstance returns a shared manager; one still running is stopped before start() is
		// called again.
		if (mDroidXLibraryManager.isStarted()) {
			mDroidXLibraryManager.stop();
		}

		// A failed start is only logged; startup continues and no scan callbacks are awaited.
		if (!mDroidXLibraryManager.start()) {
			Log.e("NSHC_Droid-X", "실행 불가");

		}

		// Stores the current signing digest under SIGNATURE; onResume repeats this.
		validateSignature(getApplicationContext());

		// FLAG_SECURE keeps the window out of screenshots, screen recording and non-secure
		// displays; setting it twice has the same effect as once.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		getWebview().setWebChromeClient(new AhoChromeClient(this, getWebview()));

		// startMoffice runs here only when all nine permissions are already held; otherwise
		// request code 1000 defers it to onRequestPermissionsResult.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
			//모든 권한이 이미 허용되어 있음
			startMoffice(CHECK_INIT);
		} else {
			//권한이 하나라도 허용되어 있지 않다면 요청
			String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,Manifest.permission.READ_CALL_LOG,
					Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
			requestPermissions(permissions,1000);
		}

		// The accelerometer listener is registered here and in onRestart, and unregistered in
		// onPause.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		initSound();
		// Clears leftover photo, sound and viewer files at each creation; the result is not
		// checked.
		deleteTempPhotoFile();

		// getDefaultAdapter returns null without NFC hardware, which the later null checks depend
		// on.
		NfcManager nfcMgr = (NfcManager) getSystemService(NFC_SERVICE);
        nfcAdapter = nfcMgr.getDefaultAdapter();
        if (nfcAdapter != null) {
            nfcAdapter.isEnabled();
        }

	}

	/**
	 * Assigned in onCreate; onDestroy falls back to getInstance when it is still null.
	 */
	private DroidXLibraryManager mDroidXLibraryManager = null;
	/**
	 * The callbacks form a chain: callbackInit asks for an engine update, callbackUpdate starts
	 * the rooting check, callbackRoot either blocks the app or starts the malware scan, and
	 * callbackMalwareResult reports the findings.
	 */
	private DroidXServiceListener mDroidXServiceListener = new DroidXServiceListener() {

		@Override
		public void callbackInit(int result) {
			Log.d("[Droid-X]", "callbackInit() >> " + result);
			DroidXLibraryManager.getInstance().updateEngine();
		}

		@Override
		public void callbackUpdate(int result) {
			Log.d("[Droid-X]", "callbackUpdate() >> " + result);
			DroidXLibraryManager.getInstance().runRootingCheck();
		}

		@Override
		public void updateProgress(int percent, String message) {
			Log.d("[Droid-X]", "updateProgress() >> " + percent);
		}

		@Override
		public void measureUpdateEngine(String strId) {
			Log.d("[Droid-X]", "measureUpdateEngine() >> " + strId);

		}
		@Override
		public void callbackMalware(int result) {
			Log.d("[Droid-X]", "callbackMalware() >> " + result);

		}

		public void callbackDetailMalware(int result) {
			Log.d("[Droid-X]", "callbackDetailMalware() >> " + result);
		}

		@Override
		public void callbackMalwareResult(int scan, int malflag, Map map) {
			Log.d("[Droid-X]", "callbackMalwareResult() >> " + scan + "\n" + malflag + "\n" + map.toString());

			// A negative malflag ends handling silently; a non-negative flag with an empty map
			// also shows no dialog.
			if (malflag < 0) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			if (map.size() > 0) {
				String strTmp = "사용하시는 단말기에 바이러스 감염이 감지 되어 MOffice를 종료합니다";
				// Keys are paths: keys under /data/app/ add an app block with package, description
				// and path from their MalwareInfo, and any other key is listed as a file. An app
				// entry whose MalwareInfo is null leaves only its header in the message.
				for (Object item : ((HashMap) map).entrySet()) {
					Map.Entry<String, MalwareInfo> virusEntry = (Map.Entry<String, MalwareInfo>) item;
					if (virusEntry.getKey().startsWith("/data/app/")) {
						sb.append("\n[앱]");
						MalwareInfo result = virusEntry.getValue();
						if (result == null) {
							continue;
						}

						sb.append("\nPackage: ").append(result.getPackageName());
						sb.append("\nDesc: ").append(result.getDescription());
						sb.append("\nPath: ").append(result.getPath());
					} else {
						sb.append("\n[파일]\n").append(virusEntry.getKey());
					}

				}
				// The dialog cannot be cancelled, so its only way out is the button that finishes
				// the activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setCancelable(false);
				alert.setTitle("MOffice");
				alert.setMessage(strTmp + sb.toString());
				alert.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						finish();
					}
				});
				alert.create().show();
			}

		}

		@Override
		public void callbackRealTimeMalware(int result) {
			Log.d("[Droid-X]", "callbackRealTimeMalware() >> " + result);

		}

		@Override
		public void callbackRoot(int result) {
			Log.d("[Droid-X]", "callbackRoot() >> " + result);
			// A negative result means no verdict. A zero result is not rooted, and any non-zero
			// result is already marked rooted before the mask test, which can only set the flag.
			// So blnRoot is true exactly when result is above zero: 0 starts the malware scan, and
			// 4 shows the exit dialog.
			boolean blnRoot = false;
			if (result < 0) {
				blnRoot = false;
			} else {
				if (result == 0) {
					Log.d("[Droid-X]", "runRootingCheck()를 사용한경우 >> 루팅되지 않음");
					blnRoot = false;
				} else {
					Log.d("[Droid-X]", "runRootingCheck()를 사용한경우 >> 루팅");
					blnRoot = true;
				}

				// 스캔 결과에서 루팅이 감지되지 않으면 runRootingCheck() 결과를 따름
				if ((result & 0x2403) != 0) {
					Log.d("[Droid-X]", "runRootingScan()을 사용한경우 >> 루팅");
					blnRoot = true;
				} else {
					Log.d("[Droid-X]", "runRootingScan()을 사용한경우 >> 루팅되지 않음");
				}
			}

			// Only a non-rooted outcome moves on to runMalwareScan, whose findings arrive in
			// callbackMalwareResult.
			if(blnRoot == true){
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setCancelable(false);
				alert.setTitle("MOffice");
				alert.setMessage("비인가 방법으로 실행 되었습니다. 앱을 종료합니다.");
				alert.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						finish();
					}
				});
				alert.create().show();
			}else{
				Toast.makeText(nContext, "바이러스 검사 실행 중입니다.", Toast.LENGTH_SHORT).show();
				DroidXLibraryManager.getInstance().runMalwareScan();
			}
		}
	};

	/**
	 * activity result
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("[NEKO][MainActivity]", "onActivityResult( requestCode : " + requestCode + ", resultCode : " + resultCode + ", intent : " + intent + ")");
		super.onActivityResult(requestCode, resultCode, intent);

		Log.e("main - onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);

		// For codes 1 and 5, both RESULT_OK and any other code except RESULT_CANCELED call
		// uninsBtnCall, with 'anyzone' for code 5, so only a cancel stays silent.
		if (requestCode == AhoInterface.REQUESTCODE_1 || requestCode == AhoInterface.REQUESTCODE_5) {

			if (resultCode == Activity.RESULT_OK) {

				if (requestCode == AhoInterface.REQUESTCODE_5) {
					getWebview().loadUrl("javascript:uninsBtnCall('anyzone')");
				} else {
					getWebview().loadUrl("javascript:uninsBtnCall()");
				}

			} else if (resultCode != Activity.RESULT_CANCELED) {

				if (requestCode == AhoInterface.REQUESTCODE_5) {
					getWebview().loadUrl("javascript:uninsBtnCall('anyzone')");
				} else {
					getWebview().loadUrl("javascript:uninsBtnCall()");
				}

			}

		} else if (requestCode == AhoInterface.REQUESTCODE_2) {

			// For codes 2 and 4, RESULT_OK calls the success function and any other non-cancel
			// code calls the fail function; RESULT_CANCELED calls neither. Code 3 is accepted and
			// ignored.
			if (resultCode == Activity.RESULT_OK) {

				getWebview().loadUrl("javascript:inBtnCall()");

			} else if (resultCode != Activity.RESULT_CANCELED) {

				getWebview().loadUrl("javascript:inBtnFailCall()");

			}

		} else if (requestCode == AhoInterface.REQUESTCODE_3) {
		} else if (requestCode == AhoInterface.REQUESTCODE_4) {

			if (resultCode == Activity.RESULT_OK) {

				getWebview().loadUrl("javascript:updateBtnCall()");

			} else if (resultCode != Activity.RESULT_CANCELED) {

				getWebview().loadUrl("javascript:updateBtnFailCall()");

			}

		} else if (requestCode == AhoInterface.REQUESTCODE_101) {

			// Set whatever the result code is, so returning from intentPermission's settings
			// screen always leads onRestart to re-check permissions.
			PERMISSION_SET = 1;

		}
	}

	/**
	 * on resume
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");

		// Re-records the signing digest each time the activity comes to the foreground.
		validateSignature(getApplicationContext());
		// NFC 사용가능 여부
		if (nfcAdapter != null) {
			// With null filters and tech lists, foreground dispatch delivers every discovered tag
			// to this activity. FLAG_ACTIVITY_SINGLE_TOP makes the tag arrive through onNewIntent
			// instead of a new instance.
			Intent intent = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					null, null);
		}

		// 알림 허용상태 확인 후 바로가기 노출
		if(!isNotificationChannelEnabled(nContext, NOTI_CHANNEL_ID)){
			// Runs at every resume, so returning from the settings screen with notifications still
			// off raises the prompt again.
			goToNotificationSettings();
		}

		super.onResume();
	}

	/**
	 * Shows a prompt that cannot be cancelled: the positive button opens this app's notification
	 * settings, and the negative button shows a toast and finishes the activity after a delay.
	 */
	private void goToNotificationSettings() {

		// onResume can run again while the prompt is up; this return keeps a second dialog from
		// stacking on the first.
		if (notifySettingDialog != null && notifySettingDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("MOffice 알림");
		builder.setMessage("현재 엠오피스의 알림이 꺼져있습니다.\n설정으로 이동후 알림 허용 후 사용가능합니다.");
		builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
				nContext.startActivity(intent);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(nContext, "MOffice를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
				dialog.cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);                // 2초 딜레이

			}
		});

		builder.setCancelable(false);
		notifySettingDialog = builder.create();
		notifySettingDialog.show();
		notifySettingDialog.getWindow().setGravity(Gravity.CENTER);
	}
	/**
	 * Checks app-level notifications first. On Android O and later, a channel set to
	 * IMPORTANCE_NONE also counts as disabled, while a channel that does not exist yet keeps the
	 * app-level answer.
	 */
	private boolean isNotificationChannelEnabled(Context context, String channelId) {
		Log.d(TAG, "isNotificationChannelEnabled: channelId : " + channelId);
		NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
		boolean isEnabled = managerCompat.areNotificationsEnabled();
		if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager managerNotifi = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = managerNotifi.getNotificationChannel(channelId);
			if (channel != null) {
				Log.d(TAG, "isNotificationChannelEnabled: channel.getImportance() : " + channel.getImportance());
				isEnabled = (channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
			} else {
				Log.d(TAG, "isNotificationChannelEnabled: channel is null !!");
			}
		}
		Log.d(TAG, "isNotificationChannelEnabled: isEnabled : " + isEnabled);
		return isEnabled;
	}

	/**
	 * on destroy
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Falls back to the shared instance when onCreate never assigned the field, so stop() is
		// reached in both cases.
		DroidXLibraryManager scanner = mDroidXLibraryManager;
		if (scanner == null) {
			scanner = DroidXLibraryManager.getInstance(getApplicationContext());
		}
		scanner.stop();
		Log.d("[Droid-X]", "Droid-X 서비스 종료");
		// g_SSO is created only by startMoffice's plugin branch; the null test covers instances
		// that never reached it.
		if (g_SSO != null) {
			g_SSO.stop(MainActivity.nContext);
		}
		// startMoffice registers the receiver, so it is not there when the permissions were refused
		try {
			unregisterReceiver(mPackageReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 포그라운드 중일 때 인텐트 들어왔을 때 가장 먼저 호출
	 *
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// NFC intents are handled in place and do not replace getIntent(). Any other intent
		// becomes the current intent and goes through checkIntentAction.
		Log.d(TAG, "onNewIntent: intent : " + intentToString(intent));
		super.onNewIntent(intent);

		// NFC Card 대응
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
				NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

			Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			TechIsoDep techIsoDep = new TechIsoDep();

			// readTagIsoDep reports whether the tag could be read; the two values fetched by key
			// are passed to onNfcScan through toJsString, so a missing value arrives as the string
			// "null".
			if (techIsoDep.readTagIsoDep(nfcTag)) { //데이터가 읽혀지면

				String strIMEI = techIsoDep.getStringData("E105");
				String strSERNO = techIsoDep.getStringData("E107");

				Log.d(TAG, "IMEI : " + strIMEI);
				Log.d(TAG, "S/N  : " + strSERNO);

				getWebview().loadUrl("javascript:onNfcScan(" + toJsString(strIMEI) + "," + toJsString(strSERNO) + ")");

			} else {
				Log.d(TAG, "읽기 실패");
			}
		} else {
			setIntent(intent);
			checkIntentAction(intent);
		}
	}

	/**
	 * Only an intent whose extras bundle is null yields an empty string and is dropped. Extras
	 * that are all filtered out still give {} and take one of the two paths below: sent to the
	 * page now when LOGIN is Y, otherwise kept under INTENT_DATA.
	 */
	private void checkIntentAction(Intent intent) {
		Log.d(TAG, "[NEKO][FCM]checkIntentAction: intentToString : " + intentToString(intent));
		String intentStr = IntentToJsonString(intent);

		Log.d(TAG, "[NEKO][FCM]checkIntentAction: IntentToJsonString : " + intentStr);
		if (intentStr.isEmpty()) {
			return;
		}

		String isLogin = Util.getPreferences("LOGIN");
		if (!TextUtils.isEmpty(isLogin) && isLogin.equals("Y")) {
			Log.d(TAG, "checkIntentAction() >> 로그인 완료상태 >> commonDeveloper.js 에서 바로 처리");
			// 로그인 완료상태 이면 : commonDeveloper.js 에서 바로 처리
			loadUrl("javascript:INTENT_MANAGER.checkIntentAction(" + toJsString(intentStr) + ")");
		} else {
			Log.d(TAG, "checkIntentAction() >> 정보만 저장 로그인화면에서 로그인후 처리 !! >> " + intentStr);
			// 로그인화면에서 로그인 후 처리 !!
			Util.savePreferences("INTENT_DATA", intentStr);
		}
	}

	private static String toJsString(String value) {
		return JSONObject.quote(String.valueOf(value))
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * PAGE_DATA and PAGE_VALUE are parsed as nested JSON objects, falling back to the raw string
	 * when parsing fails. Other values are copied as strings unless they contain ':' without
	 * 'http': 'a:b' is dropped, while 'http:x' and '12' are kept. Null values are skipped.
	 */
	private String IntentToJsonString(Intent intent) {

		String intentStr = "";
		JSONObject sendJson = new JSONObject();

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			for(String key: bundle.keySet()) {
				if (bundle.get(key) != null) {
					String value = bundle.get(key).toString();
					try {
						// json type
						if (key.equals("PAGE_DATA") || key.equals("PAGE_VALUE")) {
							try{
								JSONObject jsonData = new JSONObject(value);
								sendJson.put(key, jsonData);
							}catch (JSONException e){
								Log.d(TAG, "[NEKO]PAGE_DATA >> JSONException !!!!!");
								e.printStackTrace();
								sendJson.put(key, value);
							}
							continue;
						}

						// ':' 를 포함하고 http 가 아닌 값은 제외
						if(value.indexOf(":") > -1 && value.indexOf("http") <= -1) {
							continue;
						}else{
							sendJson.put(key, value);
						}
					}catch(JSONException e) {
						Log.d(TAG, "[NEKO] JSONException !!!!!");
						e.printStackTrace();
					}
				}
			}

			intentStr = sendJson.toString();
		}

		return intentStr;
	}

	/**
	 * Log-only rendering of action, data and every extra; a null intent gives an empty string.
	 */
	public static String intentToString(Intent intent) {
		if (intent == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append("action : ").append(intent.getAction());
		sb.append(", data : ").append(intent.getDataString());
		sb.append(", extras : { ").append("\n");
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				sb.append(key).append(" : ").append(intent.getExtras().get(key)).append(",\n");
			}
		}
		sb.append(" }");
		return sb.toString();
	}

	/**
	 * on pause
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Stops shake detection while paused; onRestart registers the listener again.
		if (mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
		// NFC - 포그라운드 작업 종료
		if (nfcAdapter != null) {
			// Foreground dispatch enabled in onResume must be released before the activity leaves
			// the foreground, which is why it is turned off here.
			nfcAdapter.disableForegroundDispatch(this);
		}

	}

	/**
	 * MOffice main
	 */
	private void startMoffice(boolean checkInit) {
		// onCreate에서만 타도록
		if (checkInit) {
			// Clearing the flag first means any later call from onRestart or a permission result
			// skips the whole body, so plugins, the bridge and the receiver are set up once per
			// instance.
			CHECK_INIT = false;
			// With LOGIN at N, the checkIntentAction call below stores the launch intent rather
			// than sending it to a page that has not loaded yet.
			Util.savePreferences("LOGIN", "N");

			// fcm
			FirebaseInstanceId.getInstance().getInstanceId()
							.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
								@Override
								public void onComplete(Task<InstanceIdResult> task) {
									// On failure only the exception is logged and FCM_TOKEN stays
									// as it was.
									if (!task.isSuccessful()) {
										Log.d("FCM_MainActivity", "getInstanceId failed", task.getException());
										return;
									}

									// Get new Instance ID token
									FCM_TOKEN = task.getResult().getToken();
								}
							});

			// 플러그인 등록
			addPlugin("PLUGIN", MainPlugin.class.getName());
			addPlugin("CAMERA", CameraPlugin.class.getName());
			addPlugin("RECORDING", RecordingPlugin.class.getName());
			addPlugin("SEED", SeedEncode.class.getName());

			// The bridge is exposed to page JavaScript as window.android and is added before
			// login.html loads, because addJavascriptInterface takes effect on the next page load.
			mWebViewInterface = AhoInterface.getAhoInterface(MainActivity.this, getWebview());
			getWebview().addJavascriptInterface(mWebViewInterface, "android");
			checkIntentAction(getIntent());

			loadUrl("file:///android_asset/www/login.html");

			// 패키지 설치 리시버 등록
			registerReceiver(mPackageReceiver, new IntentFilter(Intent.ACTION_PACKAGE_ADDED));
			// 지문
			mSpass = new Spass();
			try {
				// initialize throws SsdkUnsupportedException or UnsupportedOperationException
				// where the Spass SDK is not supported. Both catches set fingerUse to N and set
				// fingerUsePie to Y only on Android P or later.
				mSpass.initialize(this);
				sPassActivity.isFeatureEnabled_fingerprint = mSpass
						.isFeatureEnabled(0);
				if (sPassActivity.isFeatureEnabled_fingerprint) {
					sPassActivity.mSpassFingerprint = new SpassFingerprint(
							this);
					Log.e("Spass",
							"Fingerprint Service is supported in the device.");
					Log.e("Spass",
							"SDK version : " + mSpass.getVersionName());

					sPassActivity.isFeatureEnabled_index = mSpass
							.isFeatureEnabled(1);
					sPassActivity.isFeatureEnabled_custom = mSpass
							.isFeatureEnabled(2);
					sPassActivity.isFeatureEnabled_backupPw = mSpass
							.isFeatureEnabled(4);
					sPassActivity.registerBroadcastReceiver();
				} else {
					sPassActivity.logClear();
					Log.e("Spass",
							"Fingerprint Service is NOT supported in the device.");
					fingerUse = "N";
				}
			} catch (SsdkUnsupportedException e) {
				Log.e("Spass", "Exception: " + e);
				fingerUse = "N";
				fingerUsePie = "N";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					fingerUsePie = "Y";
				}
			} catch (UnsupportedOperationException e) {
				Log.e("Spass",
						"Fingerprint Service is not supported in the device");
				fingerUse = "N";
				fingerUsePie = "N";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					fingerUsePie = "Y";
				}
			}
			Log.e("MainActivity", "Fingerprint Service = " + fingerUse);

			// commit() writes both flags synchronously before startup continues.
			SharedPreferences setting = getSharedPreferences("checkInfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("fingerUse", fingerUse);
			editor.putString("fingerUsePie", fingerUsePie);
			editor.commit();

			// 패키지 설치 확인
			Context context = getApplicationContext();
			PackageManager packageManager = context.getPackageManager();
			// MATCH_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their
			// data; the loop sets mmsCheck to 1 at the first matching package name.
			List<ApplicationInfo> apps = packageManager
					.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
			int mmsCheck = 0;
			for (ApplicationInfo app : apps) {
				if (app.packageName.equals("com.sds.mms.ui")) {
					mmsCheck = 1;
					break;
				}
			}

			// data dir 체크
			if (!context.getApplicationInfo().dataDir.equals("/data/user/0/kr.co.samsungsvc.moffice")
					|| mmsCheck != 1) {
				// Reached when the data directory differs from the fixed path or the package was
				// not found; SSO and screen-lock plugins are then not created, and g_SSO stays
				// unset.
				SECURE_DIR_CEHCK = true;
			} else {
				SECURE_DIR_CEHCK = false;

				// The SDK plugin is set up and started before its handler is attached; its replies
				// arrive in hndSSO, and the PushPlugin's replies arrive in hndScreenLock.
				g_SSO = new SdkPlugin();
				g_SSO.setup(nContext, getWebview());
				g_SSO.start(nContext);
				g_SSO.setHandler(hndSSO);

				g_ScreenLock = new PushPlugin();
				g_ScreenLock.setup(nContext, getWebview());
				g_ScreenLock.setHandler(hndScreenLock);

			}

		}
	}


	/**
	 * Temp 사진 파일삭제
	 *
	 * @return boolean
	 */
	public boolean deleteTempPhotoFile() {
		// Each of the four folders is cleared in its own try block. A missing folder makes
		// listFiles return null, so reading its length throws; this only turns the result false
		// without stopping the other folders. Only plain files are deleted, and subfolders keep
		// their contents.
		boolean phoneCheck = true;
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MofficePhoto";
			// 해당 디렉토리
			File Folder = new File(path);
			// 해당 디렉토리 파일 리스트 불러오기
			File[] foderListS = Folder.listFiles();
			for (int j = 0; j < foderListS.length; j++) {
				String NC = foderListS[j].getName();
				if (foderListS[j].isDirectory() == false) { // 파일일때.
					foderListS[j].delete();
				}
			}
		} catch (Exception e) {
			phoneCheck = false;
		}
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MofficeSound";
			// 해당 디렉토리
			File Folder = new File(path);
			// 해당 디렉토리 파일 리스트 불러오기
			File[] foderListS = Folder.listFiles();
			for (int j = 0; j < foderListS.length; j++) {
				String NC = foderListS[j].getName();
				if (foderListS[j].isDirectory() == false) { // 파일일때.
					foderListS[j].delete();
				}
			}
		} catch (Exception e) {
			phoneCheck = false;
		}
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyZonePhoto/viewerFile";
			// 해당 디렉토리
			File Folder = new File(path + "/viewerFile");
			// 해당 디렉토리 파일 리스트 불러오기
			File[] foderListS = Folder.listFiles();
			for (int j = 0; j < foderListS.length; j++) {
				String NC = foderListS[j].getName();
				if (foderListS[j].isDirectory() == false) { // 파일일때.
					foderListS[j].delete();
				}
			}
		} catch (Exception e) {
			phoneCheck = false;
		}
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyZonePhoto/doc";
			// 해당 디렉토리
			File Folder = new File(path);
			// 해당 디렉토리 파일 리스트 불러오기
			File[] foderListS = Folder.listFiles();
			for (int j = 0; j < foderListS.length; j++) {
				String NC = foderListS[j].getName();
				if (foderListS[j].isDirectory() == false) { // 파일일때.
					foderListS[j].delete();
				}
			}
		} catch (Exception e) {
			phoneCheck = false;
		}
		return phoneCheck;
	}

	/**
	 * Sends param as a UTF-8 form body, blocking the calling thread. Returns the body as a UTF-8
	 * string, or null when the response has no entity; unlike getHttpRequestGET, any status code
	 * returns its body.
	 */
	String getHttpRequestPOST(String URL, HashMap<String, String> param) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		Iterator<Map.Entry<String, String>> mIter = param.entrySet().iterator();
		while (mIter.hasNext() == true) {

			Map.Entry<String, String> mpe = mIter.next();

			String key = mpe.getKey();
			String val = mpe.getValue();

			nameValuePairs.add(new BasicNameValuePair(key, val));
		}

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

		HttpResponse response = httpClient.execute(httpPost);

		HttpEntity entity = response.getEntity();
		String result = null;
		if (entity != null) {

			result = EntityUtils.toString(entity,"UTF-8");
			Log.w("reponse", result);
		}
		return result;
	}

	/**
	 * Uses 5-second connect and read timeouts. A non-200 status is thrown as TimeoutException,
	 * while an actual connect or read timeout surfaces as an IOException subclass.
	 */
	public static String getHttpRequestGET(String URL) throws IOException, TimeoutException {
		String response = null;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5 * 1000);
		HttpGet httpPost = new HttpGet(URL);

		HttpResponse response1 = httpClient.execute(httpPost);

		if (response1.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new TimeoutException("HTTP Time out");
		}

		HttpEntity entity = response1.getEntity();

		if (entity != null) {

			response = EntityUtils.toString(entity,"UTF-8");
			Log.w("reponse", response);
		}
		return response;
	}

	/**
	 * 서버의 html/js 파일 경로 및 해시 목록 조회
	 */
	private void getServerHash() {
		try {
			// Blocking request. If it fails, jsonArrServserHashData is unchanged; if an entry
			// lacks FILE_NAME, the unfiltered DATA array remains assigned.
			String result = getHttpRequestGET("http://files.example:7700/semp/services/AnyZone/SendToMobileFilePathAndHash.jsp");
			try {
				jsonArrServserHashData = new JSONObject(result).getJSONArray("DATA");
				JSONArray filtered = new JSONArray();
				for (int i = 0; i < jsonArrServserHashData.length(); i++) {
					String fileName = jsonArrServserHashData.getJSONObject(i).getString("FILE_NAME");
					// lastIndexOf(...) >= 0 is only a contains test, so a name such as a.json also
					// matches .js and is kept.
					if (fileName.lastIndexOf(".html") >= 0 || fileName.lastIndexOf(".js") >= 0) {
						filtered.put(jsonArrServserHashData.getJSONObject(i));
					}
				}
				jsonArrServserHashData = filtered;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			Log.e("EEEEEEEEEEEEE", "EEEEEEEEEEEEEEEE111111");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("EEEEEEEEEEEEE", "EEEEEEEEEEEEEEEE222222");
			e.printStackTrace();
		} catch (TimeoutException e) {
			Log.e("EEEEEEEEEEEEE", "EEEEEEEEEEEEEEEE3333333");
			e.printStackTrace();
		}
	}

	/**
	 * Sound Pool 초기화 및 재개
	 */
	public void initSound() {
		// Lollipop and later build the pool with media usage attributes, and older versions use
		// the stream-type constructor; both allow 5 simultaneous streams. load works
		// asynchronously, so an ID in soundArr may not play until loading finishes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setAudioAttributes(audioAttrib).setMaxStreams(5);
			this.soundPool = builder.build();
		} else {
			this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
		soundArr[0] = soundPool.load(this, R.raw.welcome, 1);
		soundArr[1] = soundPool.load(this, R.raw.goodbye, 1);
		soundArr[2] = soundPool.load(this, R.raw.error, 1);
	}

	/**
	 * Opens this app's details page under REQUESTCODE_101. Because FLAG_ACTIVITY_NEW_TASK is set,
	 * the platform returns a canceled result at once, so onActivityResult sets PERMISSION_SET as
	 * soon as the screen opens. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out
	 * of the back stack and the recents list.
	 */
	private void intentPermission() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("MOffice 권한");
		alert.setMessage("MOffice를 이용하시려면 애플리케이션 정보>권한> 에서 모든 권한을 허용해 주십시오.");
		alert.setPositiveButton("권한설정", new DialogInterface.OnClickListener() {
			@Override
			public
			void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + nContext.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivityForResult(intent, AhoInterface.REQUESTCODE_101);
				dialog.cancel();
			}
		});
		alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(nContext, "MOffice를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
				dialog.cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);                // 2초 딜레이

			}
		});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.show();
		alertDialog.getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Log.e(TAG, requestCode + "");
		Log.e(TAG, permissions.toString());

		// 권한 요청(1000)에 대한 결과
		if (requestCode == 1000) {

			boolean permissionCheck = true;

			// The loop stops at the first denied permission and shows intentPermission. An empty
			// grantResults, which the platform delivers when the request is interrupted, leads to
			// a new request for a shorter list of six permissions under the same code.
			if (grantResults.length != 0) {
				for (int i = 0; i < grantResults.length; i++) {

					Log.e(TAG, "grantResults[" + i + "] : " + grantResults[i]);

					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						permissionCheck = false;
						break;
					}
				}

				if (permissionCheck) {
					startMoffice(CHECK_INIT);
				} else {
					intentPermission();
				}
			} else {
				String[] permissions1 = new String[]{Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
				requestPermissions(permissions1,1000);
			}

		}
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");

		super.onRestart();

		// After a visit to settings, only four of the permissions are re-checked. Otherwise
		// startMoffice is called, which does nothing if it already ran for this instance.
		if(PERMISSION_SET == 1 &&
				(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
				checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			//권한거부상태
			intentPermission();
		} else {
			//진행
			startMoffice(CHECK_INIT);
		}

		// Restores the listener removed in onPause.
		if (mSensorEventListener != null) {
			mSensorManager.registerListener(mSensorEventListener, mAccelerometer,
			        SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * A shake fires at most once per second, and only when horizontal acceleration exceeds 2.7 g.
	 */
	private static final int MIN_TIME_BETWEEN_SHAKES_MILLISECS = 1000;
	private static final float SHAKE_THRESHOLD = 2.7F;

	private SensorManager mSensorManager;
	/**
	 * Starts at 0, so the first reading always passes the time check.
	 */
	private long mLastShakeTime;
	private Sensor mAccelerometer;

	private void onShake() {
		getWebview().loadUrl("javascript:onShake()");
	}

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event){
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long curTime = System.currentTimeMillis();
				if ((curTime - mLastShakeTime) > MIN_TIME_BETWEEN_SHAKES_MILLISECS) {

					// Dividing by standard gravity gives g units. With z zeroed, the 1 g of
					// gravity on a device lying flat is not counted, though it still appears in x
					// or y when the device is upright. Example: x 29.4 and y 0 m/s² give about 3.0
					// g, above 2.7, so onShake runs and further shakes are ignored for 1000 ms.
					float x = event.values[0] / SensorManager.GRAVITY_EARTH;
					float y = event.values[1] / SensorManager.GRAVITY_EARTH;
					// z축은 계산에서 제외
					float z = 0;
					double acceleration = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));

					if (acceleration > SHAKE_THRESHOLD) {
						mLastShakeTime = curTime;
						MainActivity.this.onShake();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	};

	/**
	 * Returns null for null or empty input. Each byte is masked to 0–255, prefixed with 0 and cut
	 * to its last two hex digits, so 0x0A becomes 0a and 0xFF becomes ff.
	 */
	public static String ByteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;

		for (int x = 0; x < ba.length; x++) {

			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));

		}
		return sb.toString();
	}

	/**
	 * Uses the certificate history on Android P and later, otherwise the signatures array. Since
	 * hexString is overwritten in the loop, the MD5 hex saved under SIGNATURE belongs to the last
	 * certificate in the array. Any exception is printed and nothing is saved.
	 */
	public void validateSignature(Context context) {
		String hexString = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
			Signature[] signatures;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				signatures = info.signingInfo.getSigningCertificateHistory();
			} else {
				signatures = info.signatures;
			}

			for (Signature signature: signatures) {
				byte[] signatureBytes = signature.toByteArray();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(signatureBytes);
				hexString = ByteArrayToHex(digest);
			}
			Util.savePreferences("SIGNATURE", hexString);
			Log.d(TAG, "SIGNATURE >> " + hexString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built once by showScreenLock and reused; edtPassword belongs to that same dialog.
	 */
	private Dialog dlgScreenLock;
	public static EditText edtPassword;
	private Spass mSpass;
	public static PushPlugin g_ScreenLock; //ScreenLock 관련 변수
	public static SdkPlugin g_SSO;
	/**
	 * Set whenever ssoSetting is sent to the page. Every path that sends it checks the flag first,
	 * except the catch in hndScreenLock.
	 */
	public boolean SSO_GET_CHECK = false;

	/**
	 * The first call inflates and wires the dialog; false only builds it without showing it.
	 * Showing clears the password field first, and the finger button appears when fingerUse or
	 * fingerUsePie is Y.
	 */
	public void showScreenLock(boolean isVisible){
		if(dlgScreenLock == null) {
			View one = getLayoutInflater().inflate(R.layout.screen_lock, null);

			dlgScreenLock = new Dialog(MainActivity.this);
			dlgScreenLock.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dlgScreenLock.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dlgScreenLock.setContentView(one);
			dlgScreenLock.setCancelable(false);

			edtPassword = (EditText) one.findViewById(R.id.edt_lock_pwd);
			Button btnPositive = (Button) one.findViewById(R.id.btn_lock_positive);
			Button btnNegative = (Button) one.findViewById(R.id.btn_lock_negative);
			Button btnFinger = (Button) one.findViewById(R.id.btn_lock_finger);

			if (fingerUse.equals("Y") || fingerUsePie.equals("Y")) {
				btnFinger.setVisibility(View.VISIBLE);
			} else {
				btnFinger.setVisibility(View.GONE);
			}

			btnPositive.setOnClickListener(btnListner);
			btnNegative.setOnClickListener(btnListner);
			btnFinger.setOnClickListener(btnListner);
		}

		if(isVisible){
			edtPassword.setText("");
			dlgScreenLock.show();
		}
	}

	View.OnClickListener btnListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast t = null;
			String PW = "";
			switch (v.getId()){
				// The typed password goes to g_ScreenLock.request, and the verdict arrives in
				// hndScreenLock.
				case R.id.btn_lock_positive:
					FINGER_EVENT_YN = false;
					PW = edtPassword.getText().toString();
					if(PW.length() > 0) {
						//본인인증 돌려~
						g_ScreenLock.request(PW);
					} else {
						t = Toast.makeText(nContext, "KNOX 화면잠금 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT);
						t.show();
					}

					break;

				// Closing the dialog sends empty SSO values once, so the page can continue without
				// them.
				case R.id.btn_lock_negative:
					FINGER_EVENT_YN = false;

					if(dlgScreenLock != null){
						dlgScreenLock.dismiss();
						if(!SSO_GET_CHECK){
							loadUrl("javascript:ssoSetting('', '', '')");
							SSO_GET_CHECK = true;
						}
					}

					break;

				// The fingerprint path needs a password saved under screenLockInfo/PW, which
				// hndScreenLock stores only after a successful password unlock.
				case R.id.btn_lock_finger:
					FINGER_EVENT_YN = true;
					String getPW = "";
					SharedPreferences pref = nContext.getSharedPreferences("screenLockInfo", Activity.MODE_PRIVATE);
					getPW = pref.getString("PW","");

					if(getPW.equals("")) {
						t = Toast.makeText(nContext, "최초 1회는 KNOX 화면잠금 비밀번호를 입력해 잠금을 풀어주세요.", Toast.LENGTH_LONG);
						t.show();

					} else {
						AhoInterface ahoInterface = new AhoInterface(nContext, getWebview());
						ahoInterface.getFingerPrint("screen");
					}
					break;
			}

		}
	};

	/**
	 * Status 0 with non-empty employeeNumber and userId sends userId, employeeNumber and epid, in
	 * that order, to ssoSetting. Status 0 without them, status -10101 and any parse error send
	 * empty values, and any other status opens the screen lock. Example: message {userId:u1,
	 * employeeNumber:7, epid:e} gives ssoSetting("u1", "7", "e"). A missing message or epid field
	 * throws into the catch.
	 */
	Handler hndSSO = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("SSO Handler", "===========SSO Handler Start===========");
			ResponseData obj = (ResponseData) msg.obj;
			Log.e("SSO", "SSO object : " + obj.getResult());
			super.handleMessage(msg);

			try{
				JSONObject jObj = new JSONObject(obj.getResult());
				if(jObj.get("status").toString().equals("0")){ //처리 성공

					JSONObject jObjMsg = jObj.getJSONObject("message");
					Log.e("SSO", "SSO jObjMsg : " + jObjMsg.toString());

					if(jObjMsg.get("employeeNumber").toString().length() > 0 && jObjMsg.get("userId").toString().length() > 0){
						//SSO 정보가 있는 경우 웹에 전달
						if(!SSO_GET_CHECK){
							loadUrl("javascript:ssoSetting(" + toJsString(jObjMsg.get("userId").toString()) + ", " + toJsString(jObjMsg.get("employeeNumber").toString()) + ", " + toJsString(jObjMsg.get("epid").toString()) + ")");
							SSO_GET_CHECK = true;
						}
					} else {
						//SSO 없는 경우 초기화 처리
						if(!SSO_GET_CHECK){
							loadUrl("javascript:ssoSetting('', '', '')");
							SSO_GET_CHECK = true;
						}
					}
				} else if (jObj.get("status").toString().equals("-10101")) {
					if (!SSO_GET_CHECK){
						loadUrl("javascript:ssoSetting('', '', '')");
						SSO_GET_CHECK = true;
					}
				} else {
					if (!SSO_GET_CHECK) {
						showScreenLock(true);
					}
				}
			} catch (Exception e){
				if (!SSO_GET_CHECK){
					loadUrl("javascript:ssoSetting('', '', '')");
					SSO_GET_CHECK = true;
				}
			}

			Log.e("SSO Handler", "=========== SSO Handler End===========");
		}
	};

	/**
	 * With status 0, message "true" closes the dialog, asks g_SSO for the user fields (its reply
	 * comes back through hndSSO) and saves the typed password. Message "false" keeps the dialog
	 * open with an error toast. Any other message or status closes the dialog and sends empty SSO
	 * values.
	 */
	Handler hndScreenLock = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e("ScreenLock Handler", "===========ScreenLock Handler Start===========");
			ResponseData obj = (ResponseData) msg.obj;
			Log.e("ScreenLock", "ScreenLock Object : " + obj.getResult());
			super.handleMessage(msg);

			try{
				JSONObject jObj = new JSONObject(obj.getResult());
				if(jObj.get("status").toString().equals("0")){ //처리성공
					if(jObj.get("message").toString().equals("false")){ //처리실패
						Log.e("screenlock", "암호 에러");
						if(FINGER_EVENT_YN) {
							Toast.makeText(nContext, "비밀번호가 변경되었습니다. 최초 1회는 KONX 화면잠금 비밀번호를 입력해 잠금을 풀어주세요.", Toast.LENGTH_SHORT).show();
						}  else {
							Toast.makeText(nContext, "비밀번호 오류입니다. 다시 확인해 주세요.", Toast.LENGTH_SHORT).show();
						}

					} else if(jObj.get("message").toString().equals("true")){

						if(dlgScreenLock.isShowing()){
							dlgScreenLock.dismiss();
						}
						g_SSO.request("[userId, epid, employeeNumber]");
						SharedPreferences pref = nContext.getSharedPreferences("screenLockInfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor setScreenLockInfo = pref.edit();
						// The saved password is what later enables the fingerprint button path in
						// btnListner.
						setScreenLockInfo.putString("PW", edtPassword.getText().toString());
						setScreenLockInfo.commit();

					} else { //예외처리

						if(dlgScreenLock.isShowing()){
							dlgScreenLock.dismiss();
						}
						if(!SSO_GET_CHECK){
							loadUrl("javascript:ssoSetting('', '', '')");
							SSO_GET_CHECK = true;
						}

					}
				} else { //실패시 SSO 빈 값 설정

					if(dlgScreenLock.isShowing()){
						dlgScreenLock.dismiss();
					}

					if(!SSO_GET_CHECK){
						loadUrl("javascript:ssoSetting('', '', '')");
						SSO_GET_CHECK = true;
					}

				}

			} catch (Exception e){
				// This path sends empty SSO values without checking or setting SSO_GET_CHECK.
				loadUrl("javascript:ssoSetting('', '', '')");
			}

			Log.e("ScreenLock Handler", "=========== ScreenLock Handler End===========");
		}
	};

}
