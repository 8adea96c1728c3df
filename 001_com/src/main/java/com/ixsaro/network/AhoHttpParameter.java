/*
 * Holds what one HTTP request needs: URLs, text encoding, compress and encrypt flags, a JSON body,
 * raw bytes, attached files and identity fields for a header. The client id, OS info and
 * encryption key are static, so every instance shares them; setContext fills id and info from
 * TelephonyManager once, and the key is generated on first use. The constructor stamps each
 * instance with its creation time, and getAnyWayHeader combines that time with the shared token
 * values and the per-request site, user and business fields. toDataByte serializes the JSON body
 * in the chosen encoding.
 */
package com.ixsaro.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class AhoHttpParameter 
{
	private Context context = null;
	private String session = null;
	private String mdn = null;
	private String requestURL = null;
	private String requestAuthURL = null;
	private String apiKey = null;
	private String encoding = "UTF-8";
	private boolean isCompress = false;
	private boolean isEncrypt = false;
	private boolean isBinaryRequest = false;
	private String fileName = null;
	private JSONObject requestObject = null;
	private JSONObject requestHeader = null;
	
	private byte[] requestBytes = null;
	private ArrayList<File> requestFile = null;
	private String tokenTime = null;
	private String requestSite = null;
	private String requestBizID = null;
	private String requestBizType = null;
	private String requestDataType = null;
	
	private String requestUserID = null;
	
	/**
	 * Shared by all instances and set once per process unless setDeviceID or setEncryptionKey
	 * replaces them.
	 */
	private static String tokenClientID = null;
	private static String tokenInfo = null;
	private static String encryptionKey = null;
	private static final Object lock = new Object();
	
	/**
	 * Sizes the array from file.length() and loops because read may return fewer bytes than asked;
	 * a 10-byte file read as 6 then 4 ends with offset 10. If the stream ends early, it throws.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException 
	{
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) 
		{
			throw new IOException("Could not completely read file "+file.getName());
		}
		// Close the input stream and return bytes
		is.close();
		return bytes;
	}
	
	/**
	 * Creates the list on first use; files keep the order in which they were added, and duplicates
	 * are kept.
	 */
	public void addFile(File file)
	{
		if (requestFile == null)
		{
			requestFile = new ArrayList<File>();
		}
		
		requestFile.add(file);
		
	}
	
	/**
	 * The client id and info stay null until setContext or setDeviceID has run on some instance,
	 * and site and user id must be set on this one. Business id, business type and data type may
	 * be null; org.json's put with a null value drops the key, so those keys are then absent. The
	 * header is rebuilt and stored on every call.
	 */
	public JSONObject getAnyWayHeader() throws Exception
	{
		if (tokenClientID == null
				|| tokenInfo == null
				|| tokenTime == null)
		{
			String szError = String.format("CID=%s;INFO=%s;TIME=%s;", tokenClientID, tokenInfo, tokenTime);
			
			throw new Exception("token is null : " + szError);
		}
		
		if (requestSite == null
				|| requestUserID == null)
		{
			String szError = String.format("SITE=%s;UID=%s;", requestSite, requestUserID);
			throw new Exception("AnyRequest is null : " + szError);
		}
		
		requestHeader = new JSONObject();
		
		requestHeader.put("CID", tokenClientID);
		requestHeader.put("INFO", tokenInfo);
		requestHeader.put("TIME", tokenTime);
		requestHeader.put("SITE", requestSite);
    	requestHeader.put("UID", requestUserID);
    	requestHeader.put("BIZID", requestBizID);
    	requestHeader.put("BIZTYPE", requestBizType);
    	requestHeader.put("DATATYPE", requestDataType);
		return requestHeader;
	}
    
    public String getApiKey() 
    {
		return apiKey;
	}

    public String getBizID() 
    {
		return requestBizID;
	}

	public String getBizType() 
	{
		return requestBizType;
	}
	
	public Context getContext() 
	{
		return context;
	}
	
	public String getDataType() 
	{
		return requestDataType;
	}
	
	public String getEncoding() 
	{
		return encoding;
	}

	/**
	 * The first caller generates a 32-character random string that every instance then reuses
	 * until setEncryptionKey replaces it.
	 */
	public String getEncryptionKey() 
	{
		synchronized (lock) 
		{
			if (encryptionKey == null)
			{
				encryptionKey = AhoHttpBase.generateRandomString(32);
			}
			return encryptionKey;
		}
	}

	/**
	 * Returns null when no file was added, otherwise the files in insertion order.
	 */
	public File[] getFileData() 
	{
		File[] tmp = null;
		if (requestFile == null)
		{
			return null;
		}
		
		tmp = new File[requestFile.size()];
		return requestFile.toArray(tmp);
	}
	
	/**
	 * Returns the shared client id, not the instance field mdn.
	 */
	public String getMdn() 
	{
		synchronized (lock) 
		{
			return tokenClientID;
		}
	}

	public String getRequestAuthURL() 
	{
		return requestAuthURL;
	}

	public byte[] getRequestBytes() 
	{
		return requestBytes;
	}

	public JSONObject getRequestObject() 
	{
		return requestObject;
	}

	public String getRequestURL() 
	{
		return requestURL;
	}

	public String getSession() 
	{
		return this.session;
	}
	
	public String getSite() 
	{
		return requestSite;
	}

	public String getUserID() 
	{
		return requestUserID;
	}

	public boolean isCompress() 
	{
		return isCompress;
	}

	public boolean isEncrypt() 
	{
		return isEncrypt;
	}

	public void setApiKey(String apiKey) 
	{
		this.apiKey = apiKey;
	}

	public void setBizID(String bizID) 
	{
		this.requestBizID = bizID;
	}

	public void setBizType(String bizType) 
	{
		this.requestBizType = bizType;
	}
	
	public void setCompress(boolean isCompress) 
	{
		this.isCompress = isCompress;
	}
	
	/**
	 * Queries telephony only while the shared client id is still null, so context must be non-null
	 * then. A null line number is stored as "" so the header check still passes.
	 */
	public void setContext(Context context) 
	{
		this.context = context;
		
		if (tokenClientID == null)
		{
			TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		String mdn = telManager.getLine1Number();
    		String osinfo = "android" + telManager.getDeviceSoftwareVersion();
    	
    		tokenClientID = mdn;
    		tokenInfo = osinfo;
    		if (tokenInfo == null)
    		{
    			tokenInfo = "";
    		}
    		
    		if (tokenClientID == null)
    		{
    			tokenClientID = "";
    		}
		}
	}

	public void setDataType(String dataType) 
	{
		this.requestDataType = dataType;
	}

	/**
	 * Replaces the client id for every instance; called before setContext, it also makes
	 * setContext skip the telephony lookup.
	 */
	public void setDeviceID(String deviceID) 
	{
		synchronized(lock) 
		{
				tokenClientID = deviceID;
		}
		
	}
	
	public void setEncoding(String encoding) 
	{
		this.encoding = encoding;
	}

	public void setEncrypt(boolean isEncrypt) 
	{
		this.isEncrypt = isEncrypt;
	}

	public void setEncryptionKey(String encryptionKey) 
	{
		synchronized(lock) 
		{
			AhoHttpParameter.encryptionKey = encryptionKey;
		}
		
	}

	public void setRequestAuthURL(String requestAuthURL) 
	{
		this.requestAuthURL = requestAuthURL;
	}
	
	public void setRequestBytes(byte[] requestBytes) 
	{
		this.requestBytes = requestBytes;
	}


	public void setRequestObject(JSONObject requestObject) 
	{
		this.requestObject = requestObject;
	}

	public void setRequestURL(String requestURL) 
	{
		this.requestURL = requestURL;
	}

	public void setSession(String session) 
	{
		this.session = session;	
	}
	
	public void setSite(String site) 
	{
		this.requestSite = site;
	}

	public void setUserID(String userID) 
	{
		this.requestUserID = userID;
	}

	/**
	 * tokenTime is the creation time as 14 digits, year through second, in the device's time zone.
	 */
	public AhoHttpParameter() 
	{
		long selectTime = System.currentTimeMillis();
		
		System.out.println(selectTime);
		SimpleDateFormat simp = new SimpleDateFormat("yyyyMMddHHmmss");
		tokenTime = simp.format(selectTime);
	}
	/**
	 * Returns null when no JSON body is set. The body is logged only when the "AhoHttp" tag is
	 * loggable at debug level, and an unknown encoding throws.
	 */
	public byte[] toDataByte() throws UnsupportedEncodingException
    {
		if (requestObject != null)
    	{
    		if (Log.isLoggable("AhoHttp", Log.DEBUG)) 
    		{
    			Log.d("AhoHttp", "request info(json) : " + requestObject.toString());
    		}
    		return requestObject.toString().getBytes(encoding);
    	}
    	return null;
    }
}
