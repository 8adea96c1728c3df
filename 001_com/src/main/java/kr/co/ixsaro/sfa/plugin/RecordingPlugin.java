/*
 * Records microphone audio to a timestamped file, plays back or deletes audio files, and lets the
 * user pick one through the system picker for a hybrid WebView host. Files saved through
 * SaveRecord are handed to the com.b.a.a classes, with a signed token, as the last step. Several
 * calls do not return a final answer directly: selectSoundFile and SaveRecord return 100 at once,
 * and the outcome arrives later through aSyncResult from onActivityResult or from the
 * SimpleCallback. The instance fields filePath, mediaRecorder and mediaPlayer, and the static
 * PathNM and folderNM, carry state between calls. As a result, stopRecording reports the path
 * chosen by the last startRecording or SaveRecord.
 */
package kr.co.ixsaro.sfa.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.b.a.a.a.c_2;
import com.b.a.a.callback.SimpleCallback;
import com.b.a.a.client.RequestWithListener;
import com.b.a.a.error.ApiError;
import com.sybelix.sdk.base.util.DateUtil;
import com.sybelix.sdk.base.util.Base64Codec;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.ixsaro.hybrid.AhoPlugin;
import kr.co.ixsaro.hybrid.AhoResult;
import kr.co.ixsaro.sfa.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingPlugin extends AhoPlugin {

    /**
     * Ties the intent launched by selectSoundFile to the branch in onActivityResult that reads its
     * result.
     */
    private static final int REQUEST_CODE_PICK_FILE = 3000;
    /**
     * Non-null only between a successful startRecording and the next stopRecording; stopRecording
     * uses this to decide between 0 and -101.
     */
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private boolean isRecording = false;
    private static String TAG = "";

    /**
     * Written by startRecording and by SaveRecord, and returned by stopRecording, so a save
     * between start and stop changes the path stopRecording reports.
     */
    private String filePath = "";

	private Context MAIN_CONTEXT = null;
	private Activity MAIN_ACTIVITY = null;
	private WebView MAIN_WEBVIEW = null;

	private final int MESSAGE_FINISH = 1;
	private final int MESSAGE_APPEND = 4;
	private final int GENERATE_SUCCESSFULLY = 2;
	private final int GENERATE_FAILED = 3;

	private c_2 conf;

	/**
	 * Static, so the value set by the latest SaveRecord is seen by the static getUploadToken and
	 * stays set across plugin instances.
	 */
	private static String folderNM = "";

	private static String PathNM = "";
	/**
	 * The context must be an Activity, since it is cast to one here; any other Context throws
	 * ClassCastException before super.initPlugin runs.
	 */
	@Override
	public void initPlugin(Context context, WebView webview) {

		MAIN_CONTEXT = context;
		MAIN_WEBVIEW = webview;
		MAIN_ACTIVITY = (Activity)context;

		super.initPlugin(context, webview);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult( requestCode : "+requestCode+", resultCode : "+resultCode+", intent : "+data+")");
		
		
		@SuppressWarnings("unused")
		
		AhoResult aResult = null;
		
		// Only the file picker request is handled; other request codes are ignored and produce no
		// async result.
		if(requestCode == REQUEST_CODE_PICK_FILE){
			
			if(resultCode == Activity.RESULT_OK){
				
				// The content URI is turned into a filesystem path by Util.getRealPathFromURI
				// before it is reported to the page.
				Uri selectedFileUri = data.getData();
				Log.d(TAG, "selectedFileUri : " + selectedFileUri.toString());
				String selectedFilePath = Util.getRealPathFromURI(MAIN_CONTEXT, selectedFileUri);
				
				Log.d(TAG, "selectedFilePath : " + selectedFilePath);
				
				JSONObject fileInfo = new JSONObject();

				try {
					fileInfo.put("filePath", selectedFilePath);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A successful pick resolves the pending selectSoundFile call with code 0 and a
				// JSON body such as {"filePath":"/sdcard/a.mp3"}.
				aResult = new AhoResult(0, fileInfo.toString());
				
			}else{
				// A cancelled or failed pick is reported as -100 with an empty body.
				aResult = new AhoResult(-100, "");
			}
			aSyncResult(aResult);
		}
	}
	
	@Override
	public void onOptionsItemSelected(MenuItem item) {
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	/**
	 * Returns 0 once recording has started, -101 if prepare throws IOException, and null if the
	 * target folder cannot be created.
	 */
	public AhoResult startRecording() {

        Log.d("[RIVO][RecordingPlugin]", "startRecording()");

        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date now = new Date();
        String recFileName = formatter.format(now);
        // Files go to a MofficeSound folder under external storage, named record_ followed by the
        // current time formatted by the formatter above.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MofficeSound/record_"+recFileName+"";

        File dir ;
        try {
            Log.d("[JT][MainPlugin]", filePath.substring(0, filePath.lastIndexOf('/')));
            // The parent folder is taken as everything before the last slash of filePath and
            // created on demand.
            dir = new File(filePath.substring(0, filePath.lastIndexOf('/')));
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.d(TAG, "failed to create directory");
                    return null;
                }
            }

            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, then prepare, and only then start.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //마이크
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //포맷설정
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //AAC
            mediaRecorder.setOutputFile(filePath); //파일 설정
            mediaRecorder.prepare();
            mediaRecorder.start(); //녹음 시작
            isRecording = true;

            return new AhoResult(0);
        } catch (IOException e) {
            e.printStackTrace();
            return new AhoResult(-101);
        }

    }

    /**
     * After a stop the recorder is released and cleared, so a second call without a new
     * startRecording returns -101.
     */
    public AhoResult stopRecording(){
        Log.d("[RIVO][MainPlugin]", "stopRecording()");

        if (mediaRecorder != null){
            mediaRecorder.stop(); //녹음 중지
            mediaRecorder.release(); //녹음하는데 사용된 리소스 해제
            mediaRecorder= null;
            isRecording = false;
            return new AhoResult(0, filePath);
        }else{
            return new AhoResult(-101);
        }

    }

    /**
     * A single MediaPlayer is reused across calls; it is created lazily on the first call.
     */
    public AhoResult playRecording(String filename){
        Log.d("[JT][RecordPlugin]", "playRecording()");

        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        // A playing player is stopped and reset so setDataSource is legal again for the new file.
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop(); //재생 멈추기
            mediaPlayer.reset();
        }
        try{
            mediaPlayer.setDataSource(filename);
            mediaPlayer.prepare();
            // 준비가 완료되면 음악을 재생한다.
            mediaPlayer.start();
            // Resetting on completion returns the player to its idle state, so the next call can
            // set a new data source even though it is no longer playing.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                //음성파일 재생이 완료되었을때 호출된다.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //다시 재생할수 있도록 초기화를 한다.
                    mp.reset();
                }
            });
        }catch (IOException e) {
            e.printStackTrace();
            return new AhoResult(-101, e.toString());
        }

        return new AhoResult(0);
    }

	/**
	 * Returns 0 after the path passes the folder check and delete is called; a path outside the
	 * folder, or any exception, returns -201.
	 */
	public AhoResult deleteFile(String filePath){
        Log.d("[JT][RecordPlugin]", "deleteRecording()");

        File _path  = new File(filePath);

        Log.d("",filePath);

        try{
            if (!isInRecordingDir(_path)) {
                return new AhoResult(-201);
            }
            _path.delete();
            return new AhoResult(0);
        }catch (Exception e){
            e.printStackTrace();
            return new AhoResult(-201);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. For example, with base
     * /sdcard/MofficeSound/, the path /sdcard/MofficeSound/../x.m4a becomes /sdcard/x.m4a and is
     * rejected.
     */
    private static boolean isInRecordingDir(File file) throws IOException {
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MofficeSound");
        // The trailing separator keeps a sibling such as /sdcard/MofficeSoundX from matching, and
        // rejects the folder itself.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The argument is ignored; 100 means the answer is pending and arrives through
     * onActivityResult.
     */
    public AhoResult selectSoundFile(String args) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        super.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        return new AhoResult(100);
    }

	/**
	 * Expects JSON with string keys filePath, PathNM and folderNM. A missing key raises
	 * JSONException and returns -201. Otherwise 100 is returned and the outcome comes later from
	 * the SimpleCallback in normalUpload.
	 */
	public AhoResult SaveRecord(String strOption) {
		//첨부파일 업로드
		Log.e("", "PATH====="+strOption);

		int iRet = 100;
		try {
			JSONObject options = new JSONObject(strOption);
			filePath = options.getString("filePath");
			PathNM = options.getString("PathNM");
			folderNM = options.getString("folderNM");

			Log.e("[JT] filePath 확인", "PATH====="+filePath);
			Log.e("", "PATH====="+PathNM);
			Log.e("[JT] folderNM 확인", "PATH====="+folderNM);

			// Must run after PathNM is assigned above, because it copies PathNM into the c_2
			// instance; the token likewise reads folderNM and PathNM.
			setCDNetworksUploader();
			if(filePath != null){
				normalUpload(new File(filePath), getUploadToken());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			iRet = -201;
		} 

		return new AhoResult(iRet);
	}

	/**
	 * Masking after the unsigned shift drops sign extension. For example, byte 0xAB widens to
	 * 0xFFFFFFAB, and >>>4 then &0x0F gives 0xA, so the result is "ab".
	 */
	private static String byteToHexString(byte ib) {
		char[] Digit = { '0', '1', '2', '3','4', '5', '6', '7','8', '9', 'a', 'b','c', 'd', 'e', 'f' };
		char[] ob = new char[2];
		ob[0] = Digit[(ib >>> 4) &0X0F];
		ob[1] = Digit[ib & 0X0F];
		String s = new String(ob);
		return s;
	}

	/**
	 * Computes HMAC-SHA1 of the data with the key's default-charset bytes and returns the 20-byte
	 * digest as 40 lowercase hex characters. If an exception is thrown, it returns whatever was
	 * appended, normally an empty string.
	 */
	public static String sha1Hex(byte[] data, String mKey) {
		// 加密后的字符
		byte[] result = null;
		// 密钥
		byte[] key = mKey.getBytes();
		SecretKeySpec keyV = new SecretKeySpec(key, "HmacSHA1");
		StringBuilder sign = new StringBuilder();
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keyV);
			result = mac.doFinal(data);
			for (byte b : result) {
				sign.append(byteToHexString(b));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign.toString();
	}

	/**
	 * The token is the access key, then the Base64 of the hex signature, a colon, and the
	 * Base64-encoded policy JSON. The signature covers the encoded policy text, not the raw JSON,
	 * and an exception yields an empty token.
	 */
	public static String getUploadToken() {
		String uploadKey = "";
		try {
			// The deadline is the epoch-millisecond value of DateUtil.addHours(1, now), written
			// into the policy as a string.
			long current = DateUtil.addHours(1, new Date()).getTime();
			String deadline = String.valueOf(current);
			Log.e("testt", "deadline---------"+deadline);

			String mAccessKey = "";
			String mSecretKey = "";
			JSONObject policyV = new JSONObject();
			// The scope concatenates the access key, folderNM and PathNM, so both statics must
			// already be set by SaveRecord.
			policyV.put("scope", mAccessKey + folderNM + PathNM);
			policyV.put("deadline", deadline);
			policyV.put("overwrite", "1");

			String encodedPutPolicy = Base64Codec.encodeString(policyV.toString());
			String sign = sha1Hex(encodedPutPolicy.getBytes(), mSecretKey);
			uploadKey = mAccessKey + Base64Codec.encodeString(sign) + ":"+ encodedPutPolicy;
			Log.e("testt", "uploadToken---------generated");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadKey;
	}

	private void normalUpload(File file, String uploadKey) {
		try {
			com.b.a.a.a.b_2.a(MAIN_CONTEXT, uploadKey, file, null, new SimpleCallback() {
				@Override
				public void onFailure(ApiError e) {
					Log.d(TAG,"onFailure: " + e.describe());
					aSyncResult(new AhoResult(-101, "-101"));
				}

				@Override
				public void onProgress(RequestWithListener rwl,
									   long current, long count) {
					// For example, current 256 and count 1024 give 25.0%; with count 0, float
					// division gives NaN or Infinity rather than throwing.
					float percent = current / (float) count * 100;
					String per = percent + "%";
					String msg = "" + current + "" + count + "" + per
							+ "\r\n";
					Log.d(TAG,msg);
				}

				@Override
				public void onSuccess(int arg0, String msg) {
					Log.d(TAG,"onSuccess: " + msg);
					String buffer = '0' + "";
					aSyncResult(new AhoResult(0, buffer));
				}
			});
		} catch (Exception e) {
			Log.e(TAG,"");
			e.printStackTrace();
			aSyncResult(new AhoResult(-101, e.toString()));
		}
	}

	/**
	 * Sets static state on the com.b.a.a classes before each save, so settings from an earlier
	 * SaveRecord are overwritten with the current PathNM.
	 */
	private void setCDNetworksUploader() {
		com.b.a.a.b_2.b = true;
		com.b.a.a.c_2.a().b();
		com.b.a.a.a_2 rc = new com.b.a.a.a_2();
		rc.a(10);
		com.b.a.a.a.b_2.a(rc);

		com.b.a.a.a.b_2.a("");
        com.b.a.a.a.c_2 c3 = new com.b.a.a.a.c_2();
        // The chained assignment gives fields a and b the same PathNM value.
        c3.a = c3.b = PathNM;
        c3.c = "";
        com.b.a.a.a.b_2.a(c3);
        com.b.a.a.a.b_2.a(8, 512);
    }
}
