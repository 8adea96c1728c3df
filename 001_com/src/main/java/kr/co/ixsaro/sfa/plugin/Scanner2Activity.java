package kr.co.ixsaro.sfa.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.f.e.a.a_2;
import com.google.f.e.a.b_2;

import kr.co.ixsaro.sfa.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Scanner2Activity extends Activity {

    a_2 integrator ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		integrator = new a_2(this);
        integrator.a(CustomScannerActivity.class);

		Intent intent = this.getIntent();

		if(intent != null){

			try {
				if(intent.hasExtra("option")){
					String optionsStr = intent.getStringExtra("option");
					JSONObject scannerOption = new JSONObject(optionsStr);

			          if(scannerOption.has("isMultiMode")){
			        	  integrator.a("isMultiMode",scannerOption.get("isMultiMode"));
			          }
			          
			          if(scannerOption.has("defaultMode")){
			        	  integrator.a("defaultMode",scannerOption.get("defaultMode"));
			          }
			          
			          if(scannerOption.has("isSaveImage")){
			        	  integrator.a("isSaveImage",scannerOption.get("isSaveImage"));
			          }
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		integrator.c();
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
			
			b_2 scanResult = a_2.a(requestCode,	resultCode, intent);
			intent.putExtra("BARCODE_FORMAT", scanResult.b());
			intent.putExtra("FILE_URL",scanResult.c());
			intent.putExtra("DECODE", scanResult.a());
			setResult(RESULT_OK,intent);
		}
		
		setResult(resultCode, intent);
		finish();
	}
}
