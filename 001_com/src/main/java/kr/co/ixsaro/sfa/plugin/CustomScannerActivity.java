/*
 * Runs a full-screen camera scanner that decodes either 1D barcodes or QR/Data Matrix codes with
 * the ZXing embedded scanner and hands the text back to the calling activity. Launch extras choose
 * single or multi mode, the starting code type and whether a JPEG of the decoded frame is saved.
 * The continuous-decode callback filters out repeats and malformed barcodes, then either finishes
 * at once with the result or collects values until the check button returns them all. The toolbar
 * buttons, the zoom bar and the lifecycle methods all pause and resume the one shared barcodeView
 * around their changes.
 */
package kr.co.ixsaro.sfa.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.ixsaro.sfa.Util;
import kr.co.samsungsvc.moffice.R;

import org.json.JSONArray;

/**
 * Also registered as the view's torch listener, though both torch callbacks do nothing; the flash
 * button tracks torch state itself in isTorchOn.
 */
public class CustomScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

	  private static final String TAG = "[NEKO]";
	
		private DecoratedBarcodeView barcodeView;
		private com.google.zxing.client.android.BeepManager beepManager;
		/**
		 * Starts as QR mode; onCreate may replace it from the "defaultMode" extra, and the two
		 * mode buttons switch it. The callback reads it to decide whether barcode validation
		 * applies.
		 */
		private String mode = MODE_QRCODE;  
		/**
		 * Text of the last distinct decode, accepted or not, used to drop the identical frames
		 * that continuous decoding delivers.
		 */
		private String resultText = "";
	    /**
	     * Accepted values in scan order; they are used for duplicate checks, the multi-mode
	     * overlay text and the JSON returned by the check button.
	     */
	    private ArrayList<String> arrResult = new ArrayList<String>();
		/**
		 * Framing sizes are in dp: a wide 350x125 strip for 1D barcodes and a 250x250 square for
		 * 2D codes.
		 */
		private static Size barCodeSize = new Size(350, 125);
		private static Size qrCodeSize = new Size(250, 250);
		private static String TEXT_BARCODE = "사각형 영역 안에 바코드를 위치해주세요";
		private static String TEXT_QRCODE = "사각형 영역 안에 QR코드를 위치해주세요";
	    private Collection<BarcodeFormat> barCodeFormats =  Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8);
		private Collection<BarcodeFormat> qrCodeFormats =  Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);
		private boolean isTorchOn = false;
		private boolean isMultiMode = false;
		/**
		 * Whether the decoded frame is written to external storage before the result is delivered;
		 * onCreate sets it from the launch extras.
		 */
		private boolean bUsedSaveImage = true;
		
		public static String MODE_BARCODE = "MODE_BARCODE";
		public static String MODE_QRCODE = "MODE_QRCODE";
		
		/**
		 * Handles every decode from barcodeView; the whole path below runs only for text that
		 * differs from the previous decode and is not already in arrResult.
		 */
		private com.journeyapps.barcodescanner.BarcodeCallback callback = new com.journeyapps.barcodescanner.BarcodeCallback() {
			
			@Override
			public void barcodeResult(BarcodeResult result) {
				
				if(resultText.equals(result.getText())){
					Log.i(TAG,"이전스캔과 같은 값");
				} else {
					if(arrResult.contains(result.getText())){
						Log.i(TAG,"이미 추가된 값");
					} else {
						
						boolean bNormal = true;
						// Stored before validation, so a rejected barcode held in view is logged
						// as a repeat and not checked again until some other code is read.
						resultText = result.getText();
						
						// Barcodes must be longer than 9 characters and contain only Hangul, letters, digits, ( ) " -
						if(mode.equals(CustomScannerActivity.MODE_BARCODE)){
							if(resultText.length() > 9){
								// The pattern matches when any character falls outside the allowed
								// set. For example, "ABC-123456" (10 chars) passes, "AB 1234567"
								// fails on the space, and "123456789" fails the length test first.
								String pattern = ".*[^가-힣a-zA-Z0-9()\"-].*";
								if (!Pattern.compile(pattern).matcher(resultText).matches()) {
									Log.i(TAG,"정상");
								}else{
									Log.i(TAG,"유효하지 않은 문자 포함 >> " + resultText);
									bNormal = false;
								}
							}else{
								Log.i(TAG,"길이부족");
								bNormal = false;
							}
						}
						
						if(bNormal) {
							
							String strImgPath = "";
							
							arrResult.add(resultText);
							if(bUsedSaveImage) {
								// Scanning is paused while the frame is written, so continuous
								// decoding delivers no new results during the save.
								barcodeView.pause();
								Bitmap bitmap = result.getBitmap();
							    long now = System.currentTimeMillis();
							    Date date = new Date(now);
							    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
							    File file = new File(Environment.getExternalStorageDirectory() , "MofficePhoto");
							    if (!file.exists()) file.mkdirs();
							    // The file name is the current time to the second in
							    // yyyyMMdd_HHmmss form, placed in a folder under external storage
							    // that is created if missing.
							    strImgPath = file.getPath() + File.separator+ sdfNow.format(date) + ".jpg";
							    
								OutputStream out = null;
								File fileCacheItem = new File(strImgPath);
								try {
								    fileCacheItem.createNewFile();
								    out = new FileOutputStream(fileCacheItem);
								    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);		    
								} catch (IOException e) {
								    e.printStackTrace();
								} finally {
								    try
								    {
								        if (out != null) {
								            out.flush();
								            out.close();
								        }
								    }
								    catch (IOException e)
								    {
								        e.printStackTrace();
								    }
								}
							}
						    
						    // The beep is disabled in onCreate, so this call only vibrates, and a
						    // further 100 ms vibration follows.
						    beepManager.playBeepSoundAndVibrate();
					        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					        vibrator.vibrate(100);
					        // Multi mode keeps scanning and lists every accepted value, one per
					        // line, in the view's result text.
					        if(isMultiMode){
					        	Log.i(TAG,"arrResult : " + arrResult.toString());
					        	StringBuilder sb = new StringBuilder();
					        	for(int i = 0; i < arrResult.size(); i++){
					        		sb.append(arrResult.get(i));
					        		sb.append("\n");
					        	}
					        	barcodeView.setResultText(sb.toString());
					        	// saving the image paused the scanner; multi mode scans on
					        	if(bUsedSaveImage) barcodeView.resume();
					        } else {
					        	// Single mode returns the first valid scan; strImgPath stays empty
					        	// when no image was saved.
					        	Intent intent =  CaptureManager.resultIntent(result, strImgPath);
						    	setResult(RESULT_OK, intent);
						        finish();
					        }
						}
					}
				}
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {}
		};
		
		/**
		 * Current inversion state, flipped by the invert button and passed to setScanInverted.
		 */
		boolean scanInverted = false;
		/**
		 * A fresh CameraSettings is built on each call, so only these two settings are applied and any
		 * earlier camera settings are replaced.
		 */
		private void setScanInverted(boolean inverted){
			// The scanner is paused so the new camera settings apply when it resumes.
			barcodeView.pause();
			CameraSettings cameraSettings = new CameraSettings();
			cameraSettings.setRequestedCameraId(0);
			cameraSettings.setScanInverted(inverted);
			barcodeView.getBarcodeView().setCameraSettings(cameraSettings);
			barcodeView.resume();
		}
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Get intent extra data
	        Intent intent = getIntent();  
	        // In multi mode, any "isSaveImage" extra turns image saving off whatever its value is;
	        // in single mode the extra's value is used, defaulting to true.
	        isMultiMode = intent.getBooleanExtra("isMultiMode", false);
	        if(isMultiMode){
	        	if(intent.hasExtra("isSaveImage")){
	        		bUsedSaveImage = false;
	        	}
	        } else {
	        	bUsedSaveImage = intent.getBooleanExtra("isSaveImage", true);
	        }
	        // If the extra is neither mode constant, neither branch below runs, so no framing
	        // size, status text or decoder formats are set here.
	        if(intent.hasExtra("defaultMode"))
	        	mode = intent.getStringExtra("defaultMode");
	        Log.d(TAG, "mode : " + mode);
	        
	        // Init UI
	        setContentView(R.layout.activity_custom_scanner); 
	        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
	        barcodeView.setTorchListener(this); 
	        // Continuous decoding keeps calling callback until the view pauses; the filters inside
	        // it stop repeated frames from producing repeated results.
	        barcodeView.decodeContinuous(callback);
	        
	        // Init Beep
	        beepManager = new com.google.zxing.client.android.BeepManager(this);
	        // Only vibration is used for feedback.
	        beepManager.setBeepEnabled(false);
	        beepManager.setVibrateEnabled(true);
	        
	        // Init Barcode(QRCode) Setting
	        BarcodeView cv = barcodeView.getBarcodeView();
	        // Dp sizes go through Util.convertDpToPixel before becoming the framing rectangle, and
	        // each mode limits the decoder to its own formats.
	        if(mode.equals(MODE_BARCODE)){
	        	cv.setFramingRectSize(new Size((int)Util.convertDpToPixel(barCodeSize.width, getBaseContext()), (int)Util.convertDpToPixel(barCodeSize.height, getBaseContext())));	    
	        	barcodeView.setStatusText(TEXT_BARCODE);
	        	barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barCodeFormats));
	        } else if(mode.equals(MODE_QRCODE)) {
	        	cv.setFramingRectSize(new Size((int)Util.convertDpToPixel(qrCodeSize.width, getBaseContext()), (int)Util.convertDpToPixel(qrCodeSize.height, getBaseContext())));	    
	        	barcodeView.setStatusText(TEXT_QRCODE);
	        	barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(qrCodeFormats));
	        }

	        ImageButton ibBarCode = (ImageButton)findViewById(R.id.btnBarcode);
	        ibBarCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A switch runs only when the mode actually changes. It reconfigures the
					// paused view, registers the callback again for the new decoder, resumes, and
					// then updates mode for the callback's validation check.
					if(!mode.equals(MODE_BARCODE)){
						barcodeView.pause();
						
						barcodeView.setStatusText(TEXT_BARCODE);
						barcodeView.getBarcodeView().setFramingRectSize(new Size((int)Util.convertDpToPixel(barCodeSize.width, getBaseContext()), (int)Util.convertDpToPixel(barCodeSize.height, getBaseContext())));
						barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barCodeFormats));
						barcodeView.decodeContinuous(callback);
						
						barcodeView.resume();
						mode = MODE_BARCODE;
					}
				}
			});

	        ImageButton ibQRCode = (ImageButton)findViewById(R.id.btnQRcode);
	        ibQRCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mode.equals(MODE_QRCODE)){
						barcodeView.pause();
						
						barcodeView.setStatusText(TEXT_QRCODE);
						barcodeView.getBarcodeView().setFramingRectSize(new Size((int)Util.convertDpToPixel(qrCodeSize.width, getBaseContext()), (int)Util.convertDpToPixel(qrCodeSize.height, getBaseContext())));
						barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(qrCodeFormats));
						barcodeView.decodeContinuous(callback);
						
						barcodeView.resume();
						mode = MODE_QRCODE;
					}
				}
			});
	       
	        ImageButton ibFlash = (ImageButton)findViewById(R.id.btnFlash);
	        ibFlash.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Flips the locally tracked state and sends the matching torch command.
	            	isTorchOn = isTorchOn ? false : true;
	            	if(isTorchOn)
	            		barcodeView.setTorchOn();
	            	else
	            		barcodeView.setTorchOff();
	            }
	        });
	        
	        ImageButton ibCamera = (ImageButton)findViewById(R.id.btnCamera);
	        ibCamera.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent();
	            	// Result code 3 tells the caller that the user chose the camera instead of
	            	// scanning; the intent carries no extras.
	            	setResult(3, intent);  
	    	        finish();
	            }

	        });	       
	       
	        ImageButton ibCheck = (ImageButton)findViewById(R.id.btnCheck);
	        ibCheck.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Returns every accepted value as a JSON array string under "multiResult", in
	            	// scan order; it is an empty array if nothing was accepted.
	            	Intent intent = new Intent();
	            	JSONArray jsonArray = new JSONArray();
	            	for(int i=0;i<arrResult.size();i++){
	            		jsonArray.put(arrResult.get(i));
		        	}
	            	intent.putExtra("multiResult", jsonArray.toString());
	            	setResult(RESULT_OK, intent);
	    	        finish();
	            }

	        });
	        
	        ImageButton ibInvert = (ImageButton)findViewById(R.id.btnInvert);
	        ibInvert.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Each press toggles inversion, and the camera is reconfigured on every press.
	            	scanInverted = !scanInverted;
	            	setScanInverted(scanInverted);
	            }
	        });
	        
	        // Multi mode hides the camera button, and single mode hides the check button, because
	        // single mode already finishes on the first valid scan.
	        if(isMultiMode){
	        	ibCamera.setVisibility(View.GONE);
	    	} else {
	        	ibCheck.setVisibility(View.GONE);
	    	}
	        
	        SeekBar zoomSeek = (SeekBar)findViewById(R.id.zoom);
	        zoomSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()  {
	    		@Override
	    		public void onProgressChanged(SeekBar seekBar, int progress,
	    				boolean fromUser) {
	    			// The raw SeekBar progress is passed straight to the preview's zoom.
	    			barcodeView.getViewFinder().getCameraPreview().setZoom(progress);				
	    		}
	    		@Override
	    		public void onStartTrackingTouch(SeekBar seekBar) {}
	    		@Override
	    		public void onStopTrackingTouch(SeekBar seekBar) {}
	    	});
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Only the view's drawing cache is released here; camera pausing is left to onPause.
			barcodeView.destroyDrawingCache();
		}

		@Override
		protected void onPause() {
			super.onPause();
			
			// Paired with the barcodeView.resume() call in onResume.
			barcodeView.pause();
		}

		@Override
		protected void onResume() {
			super.onResume();
			
			// Restarts the camera preview and decoding every time the activity returns to the
			// foreground, including the first start after onCreate.
			barcodeView.resume();
		}

		/**
		 * Torch callbacks are intentionally empty; the flash button needs no confirmation from the
		 * view.
		 */
		@Override
		public void onTorchOff() {}

		@Override
		public void onTorchOn() {}
		
	
}
