/*
 * Sends JSON, file or binary payloads through the inherited request(...) call and returns the
 * response as bytes, a string or a JSONObject. requestToBytes has a fixed order: authenticate if
 * no RSA key is held, build the headers and body, restore the session from the "AnyWay"
 * SharedPreferences, send, save the session back, then check the AnyStatus response header.
 * clearAuthInfo removes that same stored session. download reads the Content-Encoding response
 * header to decide between wrapping raw bytes in a JSON envelope and parsing the body as JSON,
 * while upload packs the file name and key/value maps into Base64 headers.
 */
package com.ixsaro.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixsaro.security.Base64;
import com.ixsaro.util.AhoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AhoHttp extends AhoHttpBase {
	private static final String TAG = "AhoHttp";
	/**
	 * Set from the AnyStatus response header in requestToBytes and never cleared, so they keep
	 * values from the last response that carried that header, or stay null if none did.
	 */
	private String anyStatusCode = null;
	private String anyStatusMsg = null;
	
	/**
	 * Asks a newly built AhoHttpBase for the token, not this instance; returns true unless
	 * getAuthToken throws.
	 */
	private boolean Auth(String p_endpoint, String p_apiKey) throws Exception{
		AhoHttpBase l_ahoHttpBase;
		
		l_ahoHttpBase = new AhoHttpBase();
		l_ahoHttpBase.getAuthToken(p_endpoint, p_apiKey);
		
		return true;
	}
	
	/**
	 * Calls the no-argument clearAuthInfo, then deletes the "AnySession" entry that SaveSession
	 * writes; commit writes synchronously before returning.
	 */
	public static void clearAuthInfo(Context p_context) {
		clearAuthInfo();
		SharedPreferences prefs = p_context.getSharedPreferences(
				"AnyWay", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("AnySession");
		edit.commit();
	}
	
	/**
	 * Stores the current session under the key that loadSession's helper and clearAuthInfo use;
	 * requestToBytes calls it after each request that does not throw.
	 */
	void SaveSession(Context p_context) {
		SharedPreferences prefs = p_context.getSharedPreferences(
				"AnyWay", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("AnySession", this.getSession());
		edit.commit();
	}
	
	public JSONObject download(String p_endpoint, String p_requestDataJsonStr,
			String p_encoding, boolean p_isCompress, boolean p_isEncrypt,
			String p_publicKey, String p_apiKey) throws Exception {
		byte[] l_responseByte = null;
		JSONObject l_responseJson = null;
		String l_fileName = "";
		int l_fileSize = 0;
		String l_responseJsonStr = "";
		byte[] l_requestDataSet = null;
		Map<String, String> l_anyWayHeaderMap = new HashMap<String, String>();

		// Request type "00" marks a plain data request, the same value requestToJSON sends; upload
		// sends "03".
		l_anyWayHeaderMap.put("AnyWay-Request", "00");
		l_requestDataSet = p_requestDataJsonStr.getBytes(p_encoding);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "RequestURL: " + p_endpoint + ", isCompress: "
					+ p_isCompress + ", isEncrypt: " + p_isEncrypt);
			Log.d(TAG, "request info(json) : " + p_requestDataJsonStr);
		}

		l_responseByte = request(p_endpoint, l_requestDataSet, p_isCompress,
				p_isEncrypt, p_publicKey, l_anyWayHeaderMap, p_apiKey);

		// These are the headers of the response that the request call just received; without them
		// the content type cannot be decided, so the method throws.
		Map<java.lang.String, java.util.List<java.lang.String>> l_ResponseHeaderMap = this
				.getHeaderFields();

		if (l_ResponseHeaderMap == null) {
			throw new Exception("HTTP response header is not exit.");
		}

		// Map lookup is case-sensitive, so both spellings of the header name are tried.
		List<String> l_ContentEncodingList = l_ResponseHeaderMap
				.get("Content-Encoding");

		if (l_ContentEncodingList == null) {
			l_ContentEncodingList = l_ResponseHeaderMap
					.get("content-encoding");
		}

		// List.contains compares whole values, so a header value of exactly "binary" selects the
		// file branch; any other value falls through to JSON parsing.
		if (l_ContentEncodingList != null
				&& l_ContentEncodingList
						.contains("binary")) {

			// The name comes from the first value of "filename", or else of "binary-option", and
			// is Base64-decoded before being turned into text with p_encoding; with neither header
			// present the name stays empty.
			List<String> l_fileNameList = l_ResponseHeaderMap
					.get("filename");
			if (l_fileNameList == null) {
				l_fileNameList = l_ResponseHeaderMap
						.get("binary-option");
			}

			if (l_fileNameList != null) {
				byte[] l_tempFileName = null;

				l_tempFileName = l_fileNameList.get(0).getBytes(p_encoding);
				l_tempFileName = Base64.decode(l_tempFileName);

				l_fileName = new String(l_tempFileName, p_encoding);
			} else {
				l_fileName = "";
			}

			// Size is the byte count of the received body, e.g. a 2048-byte body gives fileSize
			// 2048.
			l_fileSize = l_responseByte.length;

			l_responseJson = new JSONObject();

			// A synthetic success block is added so that binary results carry a "default" section
			// with statecode and statemsg keys.
			JSONObject l_defaultBody = new JSONObject();
			l_defaultBody.put("statecode", "0");
			l_defaultBody.put("statemsg", "success");

			l_responseJson.put("default", l_defaultBody);

			JSONObject l_binaryBody = new JSONObject();
			l_binaryBody.put("fileName",
					l_fileName);
			l_binaryBody.put("fileSize", l_fileSize);
			// The byte array itself is put into the JSONObject, not a text encoding of it.
			l_binaryBody.put("fileData",
					l_responseByte);

			l_responseJson.put("binary", l_binaryBody);

			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "response info(binary) : fileName=" + l_fileName
						+ " fileSize=" + l_fileSize);
			}
		} else {
			// json type
			l_responseJsonStr = new String(l_responseByte, p_encoding);
			// A body that is not valid JSON makes the JSONObject constructor throw a
			// JSONException.
			l_responseJson = new JSONObject(l_responseJsonStr);

			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "response info(json) : " + l_responseJsonStr);
			}
		}

		return l_responseJson;
	}
	
	public String getAnyStatusCode() {
		return anyStatusCode;
	}
	
	public String getAnyStatusMsg() {
		return anyStatusMsg;
	}
	
	/**
	 * Uses the same RSA key test that requestToBytes uses to decide whether to authenticate.
	 */
	public boolean  isAuth() {
		if(this.get_RSAKey() == null) return false;
		else return true;
	}
	
	/**
	 * Replaces the current session with the value AhoUtil reads for this context; called just
	 * before each send in requestToBytes.
	 */
	void loadSession(Context p_context) {
		this.setSession(AhoUtil.loadSession(p_context));
	}
	
	/**
	 * Unlike requestToBytes, this overload always calls Auth first; if the RSA key is still null
	 * afterwards, requestToBytes will authenticate again.
	 */
	public JSONObject request(AhoHttpParameter p_ahoHttpParameter)
	        throws Exception {
		String l_requestEndPoint = null;
		String l_tempAESKey = null;
		String l_responseJsonStr = "";
		byte[] l_responseByte = null;
		JSONObject l_responseJson = null;

		if (p_ahoHttpParameter == null || p_ahoHttpParameter.getApiKey() == null
				|| p_ahoHttpParameter.getRequestAuthURL() == null) {
			throw new Exception("ApiKey or AuthUrl is NULL");
		}

		l_tempAESKey = p_ahoHttpParameter.getApiKey();
		l_requestEndPoint = p_ahoHttpParameter.getRequestAuthURL();

		Auth(l_requestEndPoint, l_tempAESKey);

		String l_encoding = "UTF-8";

		if (p_ahoHttpParameter != null) {
			l_encoding = p_ahoHttpParameter.getEncoding();
		}

		l_responseByte = requestToBytes(p_ahoHttpParameter);
		// The response is decoded with the parameter's encoding, which overrides the "UTF-8"
		// default set above.
		l_responseJsonStr = new String(l_responseByte, l_encoding);
		l_responseJson = new JSONObject(l_responseJsonStr);

		return l_responseJson;
	}
	
	/**
	 * Thin wrapper that parses the string from requestToJSON; malformed JSON throws a
	 * JSONException.
	 */
	public JSONObject request(String p_endPoint, String p_requestDataJsonStr,
			String p_encoding, boolean p_isCompress, boolean p_isEncrypt,
			String p_publicKey, String p_apiKey) throws Exception {
		String l_responseJsonStr = requestToJSON(p_endPoint,
				p_requestDataJsonStr, p_encoding, p_isCompress, p_isEncrypt,
				p_publicKey, p_apiKey);
		JSONObject l_responseJson = new JSONObject(l_responseJsonStr);

		return l_responseJson;
	}
	
	public byte[] requestToBytes(AhoHttpParameter p_ahoHttpParameter)
			throws Exception {
		
		// --------------------------------------
		//  Header Settings
		// --------------------------------------
		String l_requestTempAESKey = null;
		byte[] l_requestSendDataSet = null;
		byte[] l_responseByte = null;
		Map<String, String> l_requestHeader = new HashMap<String, String>();
		
		if(p_ahoHttpParameter == null)
			throw new Exception("ahoHttpParameter is null");
				
		// Authentication runs only when no RSA key is held, so repeated calls after a key exists
		// skip it.
		if (this.get_RSAKey() == null) {
			if (p_ahoHttpParameter.getApiKey() == null
					|| p_ahoHttpParameter.getRequestAuthURL() == null)
				throw new Exception("ApiKey or AuthUrl is NULL");
			l_requestTempAESKey = p_ahoHttpParameter.getApiKey();
			Auth(p_ahoHttpParameter.getRequestAuthURL(), l_requestTempAESKey);
		}
		
		p_ahoHttpParameter.getEncoding();
		
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "RequestURL: " + p_ahoHttpParameter.getRequestURL()
					+ ", isCompress: " + p_ahoHttpParameter.isCompress()
					+ ", isEncrypt: " + p_ahoHttpParameter.isEncrypt());
		}
		
		// The parameter's AnyWay header object is sent as its toString() form in a single header.
		l_requestHeader.put("AnyWay-Header",
				p_ahoHttpParameter.getAnyWayHeader().toString());
		
		// --------------------------------------
		// Body Settings
		// --------------------------------------
		// Json String to byte
		l_requestSendDataSet = p_ahoHttpParameter.toDataByte();

		// File List to byte, filename sender
		if (l_requestSendDataSet == null) {
			// Files are used only when toDataByte gives null. Each pass replaces the body and the
			// FileName header, so after the loop they hold the last file's bytes and name; an
			// empty array leaves the body null.
			File[] l_fileList = p_ahoHttpParameter.getFileData();

			for (int l_it = 0; l_it < l_fileList.length; l_it++) {
				l_requestSendDataSet = AhoHttpParameter
						.getBytesFromFile(l_fileList[l_it]);
				l_requestHeader.put("FileName",
						l_fileList[l_it].getName());
			}
		}

		// Reached with null when there is neither data nor a file, so nothing is sent.
		if (l_requestSendDataSet == null) {
			throw new Exception("requestDataSet is null");
		}
		
		// ---------------------------------
		// request
		// ---------------------------------
		loadSession(p_ahoHttpParameter.getContext());
		
		// The session was restored from preferences just before this call, so the request carries
		// the last saved session.
		l_responseByte = request(p_ahoHttpParameter.getRequestURL(),
				l_requestSendDataSet, p_ahoHttpParameter.isCompress(),
				p_ahoHttpParameter.isEncrypt(),
				p_ahoHttpParameter.getEncryptionKey(), l_requestHeader,
				p_ahoHttpParameter.getApiKey());
		
		// Runs only if the request returned without throwing, so a failed send leaves the stored
		// session unchanged.
		SaveSession(p_ahoHttpParameter.getContext());
		
		//Request 후
		if(this.getHeaderFields() != null && this.getHeaderFields().containsKey("AnyStatus")){
			// Only the first AnyStatus value is read, split on "/". For example, "0/OK" gives code
			// "0" and message "OK" and the bytes are returned, while "E1/denied" sets both fields
			// and throws with the full "E1/denied" text.
			String l_responseAnyStatus = this.getHeaderFields().get("AnyStatus").get(0);
			String[] l_sepStatus = l_responseAnyStatus.split("/");
			
			if(l_sepStatus.length > 0) this.anyStatusCode = l_sepStatus[0];
			if(l_sepStatus.length > 1) this.anyStatusMsg = l_sepStatus[1];
			if(!this.anyStatusCode.equals("0"))
				throw new Exception(l_responseAnyStatus);
		}
		return l_responseByte;
	}
	
	/**
	 * Encodes and decodes with the same p_encoding and sends request type "00"; unlike
	 * requestToBytes it neither touches the session nor checks AnyStatus.
	 */
	public String requestToJSON(String p_endPoint, String p_requestDataJsonStr,
			String p_encoding, boolean p_isCompress, boolean p_isEncrypt,
			String p_publicKey, String p_apiKey) throws Exception {
		byte[] l_responseByte = null;
		String l_responseJsonStr = "";
		byte[] l_requestDataSet = null;
		Map<String, String> l_anyWayHeaderMap = new HashMap<String, String>();

		l_anyWayHeaderMap.put("AnyWay-Request", "00");
		l_requestDataSet = p_requestDataJsonStr.getBytes(p_encoding);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "RequestURL: " + p_endPoint + ", isCompress: "
					+ p_isCompress + ", isEncrypt: " + p_isEncrypt);
			Log.d(TAG, "request info(json) : " + p_requestDataJsonStr);
		}

		l_responseByte = request(p_endPoint, l_requestDataSet, p_isCompress,
				p_isEncrypt, p_publicKey, l_anyWayHeaderMap, p_apiKey);
		l_responseJsonStr = new String(l_responseByte, p_encoding);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "response info(json) : " + l_responseJsonStr);
		}

		return l_responseJsonStr;
	}

	/**
	 * Sends p_requestDataSet as the body unchanged, with headers marking it as a binary upload
	 * (type "03"); the file name travels Base64-encoded in the "filename" header.
	 */
	public JSONObject upload(String p_fileName,
			Map<String, String> p_defaultMap, Map<String, String> p_paramMap,
			String p_endPoint, byte[] p_requestDataSet, String p_encoding,
			boolean p_isCompress, boolean p_isEncrypt, String p_publicKey,
			String p_apiKey) throws Exception {
		Map<String, String> l_anyWayHeaderMap = new HashMap<String, String>();

		l_anyWayHeaderMap.put("AnyWay-Request", "03");
		l_anyWayHeaderMap.put("Content-Type",
				"application/octet-stream");
		l_anyWayHeaderMap.put("Content-Encoding",
				"binary");

		byte[] l_fileNameByte = p_fileName.getBytes(p_encoding);
		p_fileName = Base64.encodeBytes(l_fileNameByte);

		l_anyWayHeaderMap.put("filename", p_fileName);

		if (p_defaultMap != null) {
			String l_defaultStr = "";

			// Each map is flattened to "key=value;" pairs in keySet order, e.g. {a=1, b=2} gives
			// "a=1;b=2;", then Base64-encoded; a null map omits its header entirely.
			for (String l_key : p_defaultMap.keySet()) {
				l_defaultStr += l_key + "=" + p_defaultMap.get(l_key) + ";";
			}

			// Default Data encoding
			byte[] l_defaultByte = l_defaultStr.getBytes(p_encoding);
			l_defaultStr = Base64.encodeBytes(l_defaultByte);

			l_anyWayHeaderMap.put("default", l_defaultStr);
		}

		if (p_paramMap != null) {
			String l_paramStr = "";

			for (String l_key : p_paramMap.keySet()) {
				l_paramStr += l_key + "=" + p_paramMap.get(l_key) + ";";
			}

			// Parameter Data encoding
			byte[] l_paramByte = l_paramStr.getBytes(p_encoding);
			l_paramStr = Base64.encodeBytes(l_paramByte);

			l_anyWayHeaderMap.put("params", l_paramStr);
		}

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "RequestURL: " + p_endPoint + ", isCompress: "
					+ p_isCompress + ", isEncrypt: " + p_isEncrypt);
			Log.d(TAG, "request info(binary) : " + l_anyWayHeaderMap.toString());
		}

		// The upload response is expected to be JSON text in p_encoding; anything else throws when
		// parsed.
		byte[] l_responseByte = request(p_endPoint, p_requestDataSet,
				p_isCompress, p_isEncrypt, p_publicKey, l_anyWayHeaderMap,
				p_apiKey);

		String l_responseJsonStr = new String(l_responseByte, p_encoding);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "response info(json) : " + l_responseJsonStr);
		}

		return new JSONObject(l_responseJsonStr);
	}
}
