/*
 * Launches a ZXing scan through IntentIntegrator with CustomScannerActivity as the capture screen,
 * passing along selected options from the caller's "option" JSON extra. When the scan ends, it
 * adds the barcode format, saved image path and decoded text to the returned intent and finishes,
 * so the whole screen lives for a single scan.
 */
package kr.co.ixsaro.sfa.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import kr.co.ixsaro.sfa.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Scanner2Activity extends Activity {

    IntentIntegrator integrator ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScannerActivity.class);

		Intent intent = this.getIntent();

		if(intent != null){

			try {
				// Only the keys isMultiMode, defaultMode and isSaveImage are forwarded, each only
				// if present; if the JSON cannot be parsed, the error is logged and the scan still
				// starts without extras.
				if(intent.hasExtra("option")){
					String optionsStr = intent.getStringExtra("option");
					JSONObject scannerOption = new JSONObject(optionsStr);

			          if(scannerOption.has("isMultiMode")){
			        	  integrator.addExtra("isMultiMode",scannerOption.get("isMultiMode"));
			          }
			          
			          if(scannerOption.has("defaultMode")){
			        	  integrator.addExtra("defaultMode",scannerOption.get("defaultMode"));
			          }
			          
			          if(scannerOption.has("isSaveImage")){
			        	  integrator.addExtra("isSaveImage",scannerOption.get("isSaveImage"));
			          }
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs on every onCreate, so a recreated activity starts a new scan.
		integrator.initiateScan();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("[RIVO][Scanner2Activity]", "onActivityResult( requestCode : "+requestCode+", resultCode : "+resultCode+", data : "+MainActivity.intentToString(intent)+" )");
		if (resultCode == RESULT_OK) {
			
			// The scan result is written into the same intent that was received, and that intent
			// goes back to the caller with keys BARCODE_FORMAT, FILE_URL and DECODE.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,	resultCode, intent);
			intent.putExtra("BARCODE_FORMAT", scanResult.getFormatName());
			intent.putExtra("FILE_URL",scanResult.getBarcodeImagePath());
			intent.putExtra("DECODE", scanResult.getContents());
			setResult(RESULT_OK,intent);
		}
		
		// The later setResult is what the caller receives; on success its code is RESULT_OK, so
		// the extras added above still reach the caller.
		setResult(resultCode, intent);
		finish();
	}
}
