/*
 * Exposes string encryption and decryption as plugin calls. Each call strips one character from
 * both ends of its argument, runs a new SeedX on the result, and returns the status and text in an
 * MDHPluginResult; on failure it returns -10099 with the exception message. Activity results are
 * passed back to the caller asynchronously, and the lifecycle hooks do nothing.
 */
package system.startmgt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sds.mobiledesk.mdhybrid.MDHPlugin.MDHPlugin;
import com.sds.mobiledesk.mdhybrid.MDHPlugin.MDHPluginResult;
import com.sds.mobiledesk.mdhybrid.common.MDHCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SeedEncode extends MDHPlugin {

	public MDHPluginResult GetSeedData(String csEngrNo) {
		int status = 0;
		String strRet = "";

		// Drops the first and last characters, so a quoted "X1" becomes X1; an argument shorter
		// than two characters throws here, before the try block.
		csEngrNo = csEngrNo.substring(1, csEngrNo.length() - 1);
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = dateFormat.format(date);
		
		// The text to encrypt is the 14-digit yyyyMMddHHmmss local time followed by csEngrNo, so
		// calls made in different seconds encrypt different text.
		String id = dateTime + csEngrNo;
		
		try {
			SeedX seed = new SeedX();
			strRet = seed.encryptToString(id);
		} catch (Exception ex) {
			status = -10099;
			strRet = ex.getMessage();
		}
		return new MDHPluginResult(status, strRet);	
	}
	
	
	public MDHPluginResult GetEncrypt(String data) {
		String sData = data.substring(1, data.length() - 1);
		
		Log.d("GetEncrypt in : ", String.valueOf(sData.length()));
		
		int status = 0;
		String strRet = "";
		try {
			SeedX seed = new SeedX();
			strRet = seed.encryptToString(sData);
		} catch (Exception ex) {
			status = -10099;
			strRet = ex.getMessage();
		}

		Log.d("GetEncrypt out : ", strRet);
		
		return new MDHPluginResult(status, strRet);
	}
	
	public MDHPluginResult GetDecrypt(String data) {
		
		String sData = data.substring(1, data.length() - 1);
		Log.d("GetDecrypt in : ", data);
		
		int status = 0;
		String strRet = "";
		try {
			SeedX seed = new SeedX();
			strRet = seed.decryptToString(sData);
		} catch (Exception ex) {
			status = -10099;
			strRet = ex.getMessage();
		}
		
		Log.d("GetDecrypt out : ", String.valueOf(status));

		return new MDHPluginResult(status, strRet);
	}
	
	
	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	public MDHPluginResult getVersions() {
		MDHCommon.LOG("Get Sync Version");
		String version = "1.0";
		return new MDHPluginResult(0, version);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int status = 0;

		// A reply is sent only for an OK result with data or a non-OK result without data; any
		// other combination sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String msg = data.getStringExtra("argument");
				sendAsyncResult(new MDHPluginResult(status, msg));
			}
		} else {
			if (data == null)
				sendAsyncResult(new MDHPluginResult(status,
						"back key clicked"));
		}
	}
}
