/*
 * Plugin that connects the web view to Android camera and scanner screens. Each entry method
 * starts an activity with one of four request codes and returns at once with an AhoResult that
 * only reports whether the launch worked. The real result comes later through onActivityResult,
 * which matches the request code, packs the returned extras into a JSON string and delivers it
 * with aSyncResult. openCamera leaves the target photo path and watermark text in fields; after
 * capture, onActivityResult reads them to resize, rotate by EXIF and optionally watermark the
 * photo. initPlugin must run first because the launchers use the stored context.
 */
package kr.co.ixsaro.sfa.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import kr.co.ixsaro.hybrid.AhoPlugin;
import kr.co.ixsaro.hybrid.AhoResult;
import kr.co.ixsaro.sfa.MainActivity;
import kr.co.ixsaro.sfa.camera.CustomCameraActivity;
import kr.co.ixsaro.sfa.camera.CortexScanActivity;
import kr.co.ixsaro.sfa.camera.QRCodeScan;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends AhoPlugin{

	private static String TAG = "[SFA][CameraPlugin]";
	/**
	 * Set by initPlugin; the cast to Activity there throws ClassCastException if the context
	 * passed in is not an Activity.
	 */
	private Context MAIN_CONTEXT = null;
	private Activity MAIN_ACTIVITY = null;
	private WebView  MAIN_WEBVIEW  = null;

	/**
	 * Shared by the three barcode launchers, so onActivityResult cannot tell which scanner
	 * answered and builds the same serial/format/fileUrl JSON for all of them.
	 */
	public static final int BARCODE_CAPTURE_REQUEST_CODE = 9000;
	private static final int CAMERA_SHOT_REQUEST_CODE = 9001;

	/**
	 * Written by openCamera before the capture intent is sent and read back in onActivityResult,
	 * so only one capture can be pending; a second openCamera call overwrites the first path.
	 */
	String currentPhotoPath = "";
	/**
	 * An empty string means no watermark is applied after capture.
	 */
	String watermarkStr = "";

	//하나의 플러그인에서 여러개의 아웃 네이티브 이벤트를 호출할 경우 구분자 값 필요함
	public static int REQUEST_CAMERA_PLUGIN = 1000;
	public static int REQUEST_ATTENDANCE_QR_SCANNER = 2000;

	/**
	 * A custom result code, not an Android constant; onActivityResult treats it like
	 * RESULT_CANCELED and answers -102.
	 */
	public static final int RESULT_CAMERA_BUTTON = 3;	//카메라 버튼이 뒤로가기 처리되도록

	@Override
	public void initPlugin(Context context, WebView webView) {
        MAIN_CONTEXT = context;
        MAIN_WEBVIEW = webView;
		MAIN_ACTIVITY = (Activity)context;
		super.initPlugin(context, webView);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		return false;
	}

	@Override
	public void onOptionsItemSelected(MenuItem paramMenuItem) {
	}

	/**
	 * Callback codes delivered here are 0 for success, -101 when the custom camera or attendance
	 * scanner ends without RESULT_OK, and -102 when a barcode scan or photo capture is cancelled;
	 * a photo capture that fails to build its JSON is reported as -100.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.d(TAG, "onActivityResult( requestCode : " + requestCode + ", resultCode : " + resultCode + ", intent : " + MainActivity.intentToString(intent) + ")");

		AhoResult result = null;
		if (requestCode == REQUEST_CAMERA_PLUGIN) {
			if (resultCode == Activity.RESULT_OK) {

				// AhoResult 전달할 Data를 JSONObject에 설정
				JSONObject aSyncResultData = new JSONObject();
				try {
					// The intent is dereferenced without a null check on RESULT_OK; an absent
					// extra gives null, and org.json's put with a null value removes the key, so
					// missing extras are simply omitted.
					aSyncResultData.put("imageSize", intent.getStringExtra("imageSize"));
					aSyncResultData.put("imageUrl", intent.getStringExtra("imageUrl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "aSyncResult 전달 데이터 확인" + aSyncResultData);

				result = new AhoResult(0, aSyncResultData.toString());
			} else {
				result = new AhoResult(-101);
			}
			aSyncResult(result);
		}else if (requestCode == REQUEST_ATTENDANCE_QR_SCANNER) {
			if (resultCode == Activity.RESULT_OK) {

				// AhoResult 전달할 Data를 JSONObject에 설정
				JSONObject aSyncResultData = new JSONObject();
				try {
					aSyncResultData.put("Detection", intent.getStringExtra("Detection"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "aSyncResult 전달 데이터 확인" + aSyncResultData);

				result = new AhoResult(0, aSyncResultData.toString());
			} else {
				result = new AhoResult(-101);
			}
			aSyncResult(result);
		} else if (requestCode == BARCODE_CAPTURE_REQUEST_CODE) {
			JSONObject aSyncResultData = new JSONObject();
			// Any barcode result code other than RESULT_OK, RESULT_CAMERA_BUTTON or
			// RESULT_CANCELED reaches the default branch, and no callback is sent.
			Log.e("requestCode", String.valueOf(requestCode));
			Log.e("resultCode", String.valueOf(resultCode));

			switch (resultCode) {
				case Activity.RESULT_OK: //바코드 읽기 성공
					// A RESULT_OK with a null intent also sends no callback.
					if (intent != null) {
						String format = intent.getStringExtra("BARCODE_FORMAT");
						// a multi-mode scan answers the values it accepted, as "multiResult"
						String decode = intent.getStringExtra("DECODE");
						// DECODE wins when present and is trimmed, so " 8801234 " becomes
						// "8801234"; otherwise the untrimmed multiResult extra is used.
						String serial = decode != null ? decode.trim() : intent.getStringExtra("multiResult");
						// Only the latest serial is kept under key qrData, replacing the previous
						// one; apply writes it in the background.
						getContext().getSharedPreferences("barcodeData", Context.MODE_PRIVATE).edit().putString("qrData", serial).apply();
						String imgurl = intent.getStringExtra("FILE_URL");
						try {
							aSyncResultData.put("serial", serial);
							aSyncResultData.put("format", format);
							aSyncResultData.put("fileUrl", imgurl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						result = new AhoResult(0, aSyncResultData.toString());
						aSyncResult(result);
					}
					break;
				case RESULT_CAMERA_BUTTON: // 바코드 스캔화면에서 카메라 버튼으로 취소한 경우
				case Activity.RESULT_CANCELED: // 바코드 스캔화면에서 뒤로가기로 취소한 경우
					result = new AhoResult(-102);
					aSyncResult(result);
					break;
				default:
					break;
			}
		} else if (requestCode == CAMERA_SHOT_REQUEST_CODE) {
			switch (resultCode) {
				case Activity.RESULT_OK: // 촬영 성공
					JSONObject aSyncResultData = new JSONObject();
					int errorCode = 0;

					try {
						// Resizing first rewrites the captured file in place, so any watermark is
						// drawn on the already scaled and rotated image.
						reSizeImage(this.currentPhotoPath);

						if(watermarkStr.length() > 0){
							// addWatermark writes a separate copy and returns its path, or null on
							// IOException; a null path makes the later put drop fileUrl from the
							// JSON.
							this.currentPhotoPath = addWatermark(this.getContext(), this.currentPhotoPath, watermarkStr);
						}
						aSyncResultData.put("fileUrl", this.currentPhotoPath);
					} catch (JSONException e) {
						e.printStackTrace();

						// Only a JSONException sets -100; the callback still carries whatever JSON
						// was built.
						errorCode = -100;
					}

					result = new AhoResult(errorCode, aSyncResultData.toString());
					aSyncResult(result);
					break;
				case Activity.RESULT_CANCELED: // 뒤로가기로 취소한 경우
					result = new AhoResult(-102);
					aSyncResult(result);
					break;
			}
		} else {
			// 다른 요청값인 경우 result가 네이티브 콜백에 전달되지 않는다
			Log.d(TAG, "어디서온 결과값인지 확인 필요함 >> requestCode : " + requestCode);
		}
	} 

	/**
	 * Returns 100 when the scanner activity was started, which says nothing about the scan itself;
	 * a launch exception gives -201 with its message.
	 */
	public AhoResult openQRScanner(String option){
		Log.d(TAG, "openQRScanner()");

		AhoResult result = null;
		int returnCode = 100;
		String returnMsg = "성공";

		try{
			Intent intent = new Intent();
			intent.putExtra("option", option);
			intent.setClassName(this.getContext(), Scanner2Activity.class.getName());
			startActivityForResult(intent, BARCODE_CAPTURE_REQUEST_CODE);
		}catch (Exception e) {
			returnMsg = e.getMessage();
			returnCode = -201;
		}
		result = new AhoResult( returnCode, returnMsg );
		return result;
	}


	// 이지원AE QR스캐너
	public AhoResult openEzoneQRScanner(String option){
		Log.d(TAG, "openEzoneQRScanner()");

		AhoResult result = null;
		int returnCode = 100;
		String returnMsg = "성공";

		try{
			Intent intent = new Intent();
			intent.putExtra("option", option);
			// Starts the same activity with the same request code as openQRScanner, so its results
			// are handled identically.
			intent.setClassName(this.getContext(), Scanner2Activity.class.getName());
			startActivityForResult(intent, BARCODE_CAPTURE_REQUEST_CODE);
		}catch (Exception e) {
			returnMsg = e.getMessage();
			returnCode = -201;
		}
		result = new AhoResult( returnCode, returnMsg );
		return result;
	}

	/**
	 * Starts a different scanner activity but reuses BARCODE_CAPTURE_REQUEST_CODE, so its result
	 * goes through the same barcode branch.
	 */
	public AhoResult cortexScanner(String option){
		Log.d(TAG, "cortexScanner()");
		AhoResult result = null;
		int returnCode = 100;
		String returnMsg = "성공";

		try{
			Intent intent = new Intent();
			intent.putExtra("option", option);
			intent.setClassName(this.getContext(), CortexScanActivity.class.getName());
			startActivityForResult(intent, BARCODE_CAPTURE_REQUEST_CODE);
		}catch (Exception e) {
			returnMsg = e.getMessage();
			returnCode = -201;
		}
		result = new AhoResult( returnCode, returnMsg );
		return result;
	}

	/**
	 * Malformed JSON is only logged; the camera is still opened, just without GUID or WATERMARK
	 * extras. The result returns through the REQUEST_CAMERA_PLUGIN branch.
	 */
	public AhoResult openCustomCamera(String strJsonObj) {
		Log.d(TAG, "openCustomCamera()");

		AhoResult result = null;
		int returnCode = 100;
		String returnMsg = "성공";
		JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(strJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
	    try {
	    	// intent객체 생성
		    Intent intent = new Intent();
		    
		    if(jsonObj != null){
			    if(jsonObj.has("GUID")){
			    	intent.putExtra("GUID", jsonObj.getString("GUID"));
			    }

			    if(jsonObj.has("WATERMARK")){
			    	intent.putExtra("WATERMARK", jsonObj.getString("WATERMARK"));
			    }
		    }

		    // Uses MAIN_CONTEXT, so this throws, and is reported as -201, if initPlugin has not
		    // run.
		    intent.setClassName(this.MAIN_CONTEXT.getPackageName(), CustomCameraActivity.class.getName());
		    
		    startActivityForResult(intent, REQUEST_CAMERA_PLUGIN); // 인텐트 서비스 요청
	    } catch(Exception e) {
	    	returnMsg = e.getMessage();
	    	returnCode = -201;
	    }
	    result = new AhoResult( returnCode, returnMsg );
	    return result;
	}
	
	//플러그인 호출용 함수 반드시 object타입으로 JSONString을 받아야 함
	public AhoResult getImageToBase64(String json) {
		int returnCode = 0;
		String returnMsg ="";
		try{
			JSONObject jsonObject = new JSONObject(json);
			String imgUrl = jsonObject.getString("url");	

			URI uri = new URI(imgUrl);

			File f = new File(uri.getPath());
			long fileSize = 0;

			String totalSize = "";

			if(f.exists()){
				fileSize = f.length();
				totalSize = Long.toString(fileSize);
			}

			// decodeFile returns null for an unreadable file; the following getWidth then throws,
			// and the catch reports -201.
			Bitmap bm = BitmapFactory.decodeFile(uri.getPath());
			Log.d(TAG, "[원본이미지] 사이즈 : " + bm.getWidth() + "x" + bm.getHeight() + ", 용량 : " + totalSize + " byte");

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//이미지 변환
			bm.compress( Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object   
			byte[] byteArrayImage = baos.toByteArray();

			String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
			
			JSONObject retObj = new JSONObject();	
			retObj.put("IMAGE_DATA", encodedImage);
			retObj.put("IMAGE_SIZE", totalSize);
			returnMsg = retObj.toString();	

		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -201;
			returnMsg = e.getMessage();
		}
		AhoResult result = new AhoResult( returnCode, returnMsg );
		return result;
	}

	//플러그인 호출용 함수 반드시 object타입으로 JSONString을 받아야 함
	public AhoResult getImageToBase64WithResize(String json) {
		int returnCode = 0;
		String returnMsg ="";
		try{
			JSONObject jsonObject = new JSONObject(json);
			String imgUrl = jsonObject.getString("url");	

			URI uri = new URI(imgUrl);

			File f = new File(uri.getPath());
			long fileSize = 0;

			String totalSize = "";

			if(f.exists()){
				fileSize = f.length();
				totalSize = Long.toString(fileSize);
			}

			Bitmap bm = BitmapFactory.decodeFile(uri.getPath());
			Log.d(TAG, "[원본이미지] 사이즈 : " + bm.getWidth() + "x" + bm.getHeight() + ", 용량 : " + totalSize + " byte");

			int adjustSize = 1024;
			int originWidth = bm.getWidth();
			int originHeigth = bm.getHeight();
			Bitmap resizedImg;
			
			// Only width is checked, keeping aspect ratio: 4032x3024 becomes 1024 x (int)(3024 /
			// 3.9375) = 1024x768, while 800x4000 is left as is.
			if(originWidth > adjustSize){
				resizedImg = Bitmap.createScaledBitmap(bm, 
						adjustSize, 
						(int)(originHeigth/((float)originWidth/(float)adjustSize)), 
						true);
			}else{
				resizedImg = bm;
			}
			
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(uri.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// If the ExifInterface constructor failed, exif is still null here; the resulting
			// exception is caught below and reported as -201.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			
			Log.d(TAG, "[EXIF] orientation : " + exifOrientation);
			
			// Scaling happens before rotation, so the width cap applies to the stored orientation;
			// rotateImage recycles the bitmap it is given.
			resizedImg = rotateImage(resizedImg, exifOrientation);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//이미지 변환
			resizedImg.compress( Bitmap.CompressFormat.JPEG, 90, baos);
			
			byte[] byteArrayImage = baos.toByteArray();
			
			Log.d(TAG, "[업로드이미지] 사이즈 : " + resizedImg.getWidth() + "x" + resizedImg.getHeight() + ", 용량 : " + baos.size() + " byte");
			
			String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
			
			JSONObject retObj = new JSONObject();	
			retObj.put("IMAGE_DATA", encodedImage);
			retObj.put("IMAGE_SIZE", baos.size());
			returnMsg = retObj.toString();	

		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -201;
			returnMsg = e.getMessage();
		}
		AhoResult result = new AhoResult( returnCode, returnMsg );
		return result;
	}

	/**
	 * Rewrites the image file in place. It caps width at 3024 with the same aspect formula, bakes
	 * the EXIF rotation into the pixels and saves as JPEG at quality 90. The path from openCamera
	 * is a plain absolute path, which parses as a URI with only a path part.
	 */
	private void reSizeImage(String filePath){
		Log.d(TAG, "[이미지 리사이즈]");

		URI file = null;

		try {
			file = new URI(filePath);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.d(TAG, "[이미지 리사이즈] 실패!! 이미지 경로 확인 필요");
		}

		File f = new File(file.getPath());
		long fileSize = 0;
		String totalSize = "";

		if(f.exists()){
			fileSize = f.length();
			totalSize = Long.toString(fileSize);
		}

		Bitmap bm = BitmapFactory.decodeFile(file.getPath());
		Log.d(TAG, "[원본이미지] 사이즈 : " + bm.getWidth() + "x" + bm.getHeight() + ", 용량 : " + totalSize + " byte");

		final int maxImgSize = 3024;
		int originWidth = bm.getWidth();
		int originHeight = bm.getHeight();
		Bitmap resizedImg = bm;

		// For example, 4032x3024 becomes 3024 x (int)(3024 / 1.3333) = 3024x2268.
		if(originWidth > maxImgSize){
			resizedImg = Bitmap.createScaledBitmap(bm, 
					maxImgSize, 
					(int)(originHeight/((float)originWidth/(float)maxImgSize)), 
					true);
		}

		
		ExifInterface exif = null;
		try {
			// EXIF must be read before the file is overwritten below, because Bitmap.compress
			// writes no EXIF orientation; the rotation is baked into the pixels instead.
			exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    	Log.d(TAG, "[EXIF] orientation : " + orientation);
			resizedImg = rotateImage(resizedImg, orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Opening the stream truncates the source file; the bitmap is already decoded in
			// memory, so the pixels are unaffected.
			FileOutputStream fos = new FileOutputStream(f);
			resizedImg.compress(Bitmap.CompressFormat.JPEG, 90, fos);

			String sizeStr = Long.toString(f.length());

			Log.d(TAG, "[업로드이미지] 사이즈 : " + resizedImg.getWidth() + "x" + resizedImg.getHeight() + ", 용량 : " + sizeStr + " byte");

			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets both capture fields, then reads the optional WATERMARK. Returns 100 once the capture
	 * intent is sent and -201 on an exception, with no message. Returns null instead of an
	 * AhoResult if the photo folder cannot be created.
	 */
	public AhoResult openCamera(String strJsonObj){
		Log.d(TAG, "openCamera()");

		this.currentPhotoPath = "";
		this.watermarkStr = "";

		AhoResult result = null;
		int returnCode = 100;

		try {
			// 추가정보 획득
			JSONObject jsonObj = new JSONObject(strJsonObj);
			if(jsonObj.has("WATERMARK")){
				this.watermarkStr = jsonObj.getString("WATERMARK");
			}
		} catch (Exception e) {
			// Do nothing. ignore optional parameters
		}

		try {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "MofficePhoto");

			if (! mediaStorageDir.exists()){
				if (! mediaStorageDir.mkdirs()) {
					Log.d(TAG, "failed to create directory");
					return null;
				}
			}

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
			// File names have one-second precision, so two captures in the same second get the
			// same name.
			String strTime = format.format(new java.util.Date());

			File mediaFile = new File(mediaStorageDir.getPath() + File.separator + strTime + ".jpg" );

			this.currentPhotoPath = mediaFile.getAbsolutePath();

			Uri photoURI;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// N OS이상 부터
				photoURI = FileProvider.getUriForFile(this.getContext(), "kr.co.samsungsvc.moffice.fileprovider", mediaFile);
			} else {
				// N OS미만
				photoURI = Uri.fromFile(mediaFile);
			}

			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	// With EXTRA_OUTPUT the camera app writes the full image to that file, which is why
	    	// the result handler reads currentPhotoPath rather than the returned intent.
	    	i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			startActivityForResult(i, CAMERA_SHOT_REQUEST_CODE); // 인텐트 서비스 요청
	    } catch(Exception e) {
			e.printStackTrace();
	    	returnCode = -201;
	    }
	    result = new AhoResult(returnCode);
	    return result;
	}
	//근태용 큐알 스캔
	public AhoResult openAttendanceQrScanner(String json) {
		Log.d(TAG, "openAttendanceQrScanner()");

		AhoResult result = null;
		int returnCode = 0;
		String returnMsg = "성공";

		try {
			JSONObject jsonObj = null;
			jsonObj = new JSONObject(json);
			Intent scanApp = new Intent(this.MAIN_CONTEXT, QRCodeScan.class);
			Log.d(TAG, "openAttendanceQrScanner() >> jsonObj : " + jsonObj);
			scanApp.putExtra("JSON_STRING", json);
			startActivityForResult(scanApp, REQUEST_ATTENDANCE_QR_SCANNER);
		} catch (Exception e) {
			returnMsg = e.getMessage();
			returnCode = -201;
		}
		result = new AhoResult(returnCode, returnMsg);
		return result;
	}

	/**
	 * Maps an EXIF orientation to a matrix; undefined, normal and unknown values return src
	 * unchanged. On success src is recycled, so callers must use only the returned bitmap. For 90
	 * and 270 degrees, width and height swap, so 4032x3024 becomes 3024x4032.
	 */
	public Bitmap rotateImage(Bitmap src, int orientation) {
		Matrix matrix = new Matrix();
		
		switch (orientation){
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL :{
				matrix.setScale(-1, 1);
				break;
			}
			case ExifInterface.ORIENTATION_FLIP_VERTICAL : {
				//상하 반전 행렬
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_180 : {
				matrix.setRotate(180);
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_90 : {
				matrix.setRotate(90);
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_270 : {
				matrix.setRotate(-90);
				break;
			}
			case ExifInterface.ORIENTATION_TRANSPOSE : {
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			}
			case ExifInterface.ORIENTATION_TRANSVERSE : {
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			}
			default:
				return src;
		}
		
		try{
			Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			src.recycle();
			return bmp;
		}catch(OutOfMemoryError err){
			err.printStackTrace();
		}
		return null;
	}

	/**
	 * Draws the text once, diagonally across the centre, and saves the result as watermarked_ plus
	 * the source name in the app's external files directory; the source file is untouched. Returns
	 * the new path, or null on IOException.
	 */
	public static String addWatermark(Context context, String srcPath, String str) {
		String newFilePath = null; 

		try {
			Bitmap original = BitmapFactory.decodeFile(srcPath);

			int width = original.getWidth();
			int height = original.getHeight();
			Bitmap result = Bitmap.createBitmap(width, height, original.getConfig());

			// Only logged; for 3024x2268 it is 3780.
			double diagonal = (double)width*width + (double)height*height;
			diagonal = Math.sqrt(diagonal);

			Log.d(TAG, "원본 사이즈 : ( " + width + " x "+ height + " ) >> 대각 길이 : " + diagonal);

			// canvas
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(original, 0f, 0f,null);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// Alpha 100 out of 255 makes the text about 39% opaque; the 170-pixel size is fixed
			// and does not scale with the image.
			paint.setAlpha(100);
			paint.setTextSize(170f);
			paint.setAntiAlias(true);
			float textWidth = paint.measureText(str);

			// 중앙 기준 회전
			canvas.rotate(-45f, ((float)width/2f), ((float)height/2f));	
			canvas.drawText(str, ((width-textWidth)/2f), ((float)height/2f), paint);	// 중앙 시작점(텍스트 가운데 배치)

			String fileName = "watermarked_" + new File(srcPath).getName();
			File saveFile = new File(context.getExternalFilesDir(null), fileName);
			newFilePath = saveFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(saveFile);
			result.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

			// Both bitmaps are recycled only after compress has written the file.
			original.recycle();
			result.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return newFilePath;
	}
}
