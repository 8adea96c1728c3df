/*
 * Holds the connection settings and device identity for sync requests, and builds two
 * Base64-encoded request parameters from them. The first construction in a process reads the line
 * number and software version from TelephonyManager into static fields that every later instance
 * shares. Each instance also stamps its own creation time. getAnyRequest needs site, business ID
 * and user ID set first, through setAnyrequestParam or the single setters, or it throws.
 * getAnyToken encodes the shared client ID and info with this instance's time.
 */
package com.ixsaro.sync;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixsaro.security.Base64;

import java.text.SimpleDateFormat;

public class AhoSyncParam
{
	/**
	 * Only a stored setting: getAnyRequest and getAnyToken always encode with UTF-8, whatever this
	 * holds.
	 */
	private String			charset			= "UTF-8";

	// protocol://ip:port
	private String			protocol		= "http";
	private String			ip				= null;
	private String			port			= null;
	private String			encryptionKey	= "1234567890123456";

	private String			apiKey			= null;

	private boolean			isInitialize	= false;

	private Context			context			= null;

	/**
	 * Static, so one value serves all instances; setDeviceID replaces it for every instance at
	 * once.
	 */
	private static String	tokenClientID	= null;
	/**
	 * Set once in the constructor, so the token's TIME is when this object was created, not when
	 * getAnyToken is called.
	 */
	private String			tokenTime		= null;
	private static String	tokenInfo		= null;						// ex)android2.3.3

	private String			requestSite		= null;
	private String			requestBizID	= null;
	private String			requestUserID	= null;

	public AhoSyncParam(Context context)
	{
		this.context = context;

		// Only the first construction queries telephony; later instances reuse the cached client
		// ID and info.
		if (tokenClientID == null)
		{
			TelephonyManager tlManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			tokenClientID = tlManager.getLine1Number();
			tokenInfo = "android" + tlManager.getDeviceSoftwareVersion();

			if (tokenInfo == null)
			{
				tokenInfo = "";
			}
			// Replacing null with an empty string lets getAnyToken pass its null check on devices
			// that report no line number.
			if (tokenClientID == null)
			{
				tokenClientID = "";
			}
		}

		long time = System.currentTimeMillis();
		// The pattern gives 14 digits, year down to second, in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		tokenTime = formatter.format(time);

	}

	private boolean isInitialize()
	{
		return isInitialize;
	}

	private void setInitialize(boolean isInitialize)
	{
		this.isInitialize = isInitialize;
	}

	/**
	 * anyRequest parameter 정의
	 * @throws Exception
	 */
	public String getAnyRequest() throws Exception
	{
		// Empty strings pass this check; only a missing value throws, and the message shows all
		// three current values.
		if (getRequestSite() == null || getRequestBizID() == null
				|| getRequestUserID() == null)
		{
			String error = String
					.format("AnyRequest is null : "
							+ "SITE=%s;BIZID=%s;UID=%s;", getRequestSite(),
							getRequestBizID(), getRequestUserID());
			throw new Exception(error);
		}

		// 1.SITE 모바일 사이트별 제품 고유 코드
		// 2.BIZID
		// 3.USERID

		String data = String.format("SITE=%s;BIZID=%s;UID=%s;",
				getRequestSite(), getRequestBizID(), getRequestUserID());

		String encodingData = Base64.encodeBytes(data.getBytes("utf-8"));
		return encodingData;
	}

	/**
	 * anyToken parameter 정의
	 * @throws Exception
	 */
	public String getAnyToken() throws Exception
	{
		if (tokenClientID == null || tokenInfo == null || tokenTime == null)
		{
			String error = String.format("token is null : "
					+ "CID=%s;INFO=%s;TIME=%s;", tokenClientID, tokenInfo,
					tokenTime);
			throw new Exception(error);
		}

		// 1.CID 단말 번호
		// 2.INFO
		// 3.TIME

		String data = String.format("CID=%s;INFO=%s;TIME=%s;", tokenClientID,
				tokenInfo, tokenTime);

		String encodingData = Base64.encodeBytes(data.getBytes("utf-8"));
		return encodingData;
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public String getCharset()
	{
		return charset;
	}

	public String getEncryptionKey()
	{
		return encryptionKey;
	}

	public String getIp()
	{
		return ip;
	}

	/**
	 * The line number read at first construction, or the value last given to setDeviceID.
	 */
	public String getMdn()
	{
		return tokenClientID;
	}

	public String getPort()
	{
		return port;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getRequestBizID()
	{
		return requestBizID;
	}

	public String getRequestSite()
	{
		return requestSite;
	}

	public String getRequestUserID()
	{
		return requestUserID;
	}

	/**
	 * Sets all three values getAnyRequest requires in one call.
	 */
	public void setAnyrequestParam(String site, String bizID, String userID)
	{
		this.requestSite = site;
		this.requestBizID = bizID;
		this.requestUserID = userID;

	}

	public void setApiKey(String apiKey)
	{
		this.apiKey = apiKey;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public void setDeviceID(String deviceID)
	{
		tokenClientID = deviceID;
	}

	public String setEncryptionKey()
	{
		return encryptionKey;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public void setRequestBizID(String bizID)
	{
		this.requestBizID = bizID;
	}

	public void setRequestSite(String site)
	{
		this.requestSite = site;
	}

	public void setRequestUserID(String userID)
	{
		this.requestUserID = userID;
	}
}
