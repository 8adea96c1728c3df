/*
 * Sends HTTP POST requests, optionally gzip-compressing and AES-encrypting the body, and returns
 * the decoded response bytes. getAuthToken posts a one-space body that asks the server for its RSA
 * key. It stores the modulus from the AnyPublicKey response header and builds a public key from
 * it. Later encrypted requests wrap their AES key with that RSA key and send it in the AnyAesKey
 * header. The key string, public key and cipher are static, so every instance shares them until
 * clearSession resets them; response headers are kept per instance and reset at the start of each
 * request.
 */
package com.ixsaro.network;

import android.util.Log;

import com.ixsaro.security.AhoCryptographyAES;
import com.ixsaro.security.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AhoHttpClientBase {


	/**
	 * Static session state shared by all instances: the Base64 modulus received from the server,
	 * the key built from it, and a cipher bound lazily to that key.
	 */
	static String _RSAKey				= null;
	static PublicKey pubKey				= null;
	static Cipher cipher				= null;

	private static final String ANYWAY_HEADER_AnyPublicKey		= "AnyPublicKey";
	private static final String ANYWAY_HEADER_AnyApiKey			= "AnyApiKey";
	private static final String ANYWAY_HEADER_Anyway_Encoding	= "Anyway-Encoding";	
	private static final String ANYWAY_HEADER_AnyAesKey			= "AnyAesKey";
	private static final String RSA_REQ							= "REQ"; 
	/**
	 * Chunk size in bytes for copying the decoded response body.
	 */
	private static int MAX_BUFF									= 4096;

	/**
	 * Connection timeout and socket read timeout, both in milliseconds.
	 */
	private static int timeoutRequest							= 15000; 
	private static int timeoutResponse							= 30000; 

	/**
	 * Headers of the latest response; null until a request gets status 200.
	 */
	private Header[] res_headerFields							= null;

	/**
	 * Nulling the cipher as well matters: otherwise encryptRSAtoBase64 would keep using a cipher
	 * bound to the old key.
	 */
	public static void clearSession()
	{
		_RSAKey		= null;
		pubKey		= null;
		cipher		= null;
	}

	private String encryptRSAtoBase64(String encryptContents, String encodingType)
	{
		String resString		= null;

		// The result stays null if any of the caught exceptions is thrown; the caller still adds
		// it as the AnyAesKey header.
		try
		{
			// The cipher is bound to pubKey only once, so a pubKey rebuilt later is not picked up
			// unless clearSession has nulled the cipher first.
			if(cipher == null)
			{
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			}

			byte[] plainKey = encryptContents.getBytes(encodingType);
			// With PKCS#1 padding the input must be at most the key size in bytes minus 11; longer
			// input raises IllegalBlockSizeException, which yields null.
			byte[] encrypted = cipher.doFinal(plainKey);
			resString = Base64.encodeBytes(encrypted);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return resString;

	}

	private PublicKey getPublicKey()
	{
		try {

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			// The modulus comes from the server header; the exponent is a fixed Base64 string.
			byte[] mOctets = Base64.decode(_RSAKey);
			byte[] eOctets = Base64.decode("AQAB");

			// Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte with
			// its high bit set does not give a negative modulus.
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
					new BigInteger(1, mOctets),
					new BigInteger(1, eOctets));

			pubKey = keyFactory.generatePublic(pubKeySpec);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}

		// If an exception is caught, pubKey is left as it was and that earlier value is returned.
		return pubKey;

	}

	/**
	 * Undoes the request encoding in reverse: a request body is compressed and then encrypted, so
	 * the response is decrypted first and then gunzipped. With both flags false, the input stream
	 * is returned unchanged.
	 */
	protected InputStream GetDecodedStream(InputStream is, boolean	bGzip, boolean	bEncrypt, String aesKey) throws IOException,
	InvalidAlgorithmParameterException, InvalidKeyException,
	NoSuchAlgorithmException, NoSuchPaddingException {

		InputStream is_ret = is;

		// 1. Decrypt
		if (bEncrypt) {

			is_ret = AhoCryptographyAES.decryptAES( is,
					aesKey);
		}

		// 2. Decompress
		if (bGzip)
			is_ret = new GZIPInputStream(is_ret);

		return is_ret;

	}

	protected void InitSettings() {
		res_headerFields = null;
	}

	public void getAuthToken(String _url, String _ApiKey) throws Exception{

		// request always adds an AnyPublicKey header with the current _RSAKey first. addHeader
		// does not replace, so this entry adds a second AnyPublicKey header with the value REQ.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put(AhoHttpClientBase.ANYWAY_HEADER_AnyPublicKey, RSA_REQ);

		if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
			Log.d("AhoHttp", AhoHttpClientBase.ANYWAY_HEADER_AnyPublicKey + ":" + RSA_REQ);
		}

		try{

			// Both flags are false, so the key argument is neither used for encryption nor for
			// decoding.
			this.request(	_url,
					" ".getBytes("utf-8"),
					false,
					false,
					"placeholderkey16",
					extraHeaders,
					_ApiKey);

			// extract header fields
			Header[] headers = this.getHeaderFields();

			// headers is non-null here because request returns normally only after a 200 response
			// has set it. Matching is case-insensitive, and if several AnyPublicKey headers arrive
			// the last one wins.
			for (int i = 0; i < headers.length; i++) 
			{
				if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
					Log.d("AhoHttp", headers[i].getName() + "=" + headers[i].getValue() + ";");
				}

				String headerField = headers[i].getName();
				if(ANYWAY_HEADER_AnyPublicKey.equalsIgnoreCase(headerField))
					_RSAKey = headers[i].getValue().toString();

			}

			// With no AnyPublicKey in the response, _RSAKey keeps any earlier value and pubKey is
			// not rebuilt.
			if( _RSAKey != null)
			{

				if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
					Log.d("AhoHttp", ANYWAY_HEADER_AnyPublicKey+"_RES" + ":" + _RSAKey);
				}


				// build the RSA public key from the received modulus
				pubKey = getPublicKey();

			}
		}	catch(Exception e){
			e.printStackTrace();
			// Rewraps every failure with the same message, so callers handle one Exception type.
			throw new Exception(e.getMessage(), e);
		}

	}

	public Header[] getHeaderFields()
	{
		return res_headerFields;
	}

	public String get_RSAKey() {
		return _RSAKey;
	}

	protected byte[] request(String _url, byte[] _data
			, boolean bGzip, boolean	bEncrypt
			, String aesKeyB64
			, Map<String, String> extraHeaders
			, String		_ApiKey
	) throws Exception {

		// Clearing the headers first means a failed request leaves getHeaderFields null rather
		// than showing the previous response.
		InitSettings();

		byte[] res_data		= null;

		String anywayEncoding	= "";

		InputStream is_speed_test = null;

		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos_baos = null;
		CipherOutputStream bos_enc = null;
		GZIPOutputStream bos_gzip = null;

		try {

			// The flags are concatenated without a separator: both give "gziprsa,aes", and neither
			// gives an empty value.
			if(bGzip)
			{
				anywayEncoding += "gzip";
			}

			if(bEncrypt)
			{
				anywayEncoding += "rsa,aes";
			}


			// Each call creates a new client, so no connection is reused between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost method  = new HttpPost(_url);

			if( _url.contains( "https://" ) )
			{

				if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
					Log.d("https", _url);
				}

				URL url = new URL(_url);
				int port = url.getPort();
				// no explicit port in the URL
				if (port == -1)
					port = url.getDefaultPort();

				httpClient.getConnectionManager ().getSchemeRegistry ().register (new Scheme ("https", SSLSocketFactory.getSocketFactory (), port));

			}

			// set Timeout
			HttpParams httpparam = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpparam, timeoutRequest);
			HttpConnectionParams.setSoTimeout(httpparam, timeoutResponse);

			// useragent string
			HttpProtocolParams.setUserAgent(httpparam, "anyway");

			// Anyway-Encoding
			method.addHeader(ANYWAY_HEADER_Anyway_Encoding, anywayEncoding);

			// AnyPublicKey
			method.addHeader(ANYWAY_HEADER_AnyPublicKey, _RSAKey);

			// AnyApiKey
			method.addHeader(ANYWAY_HEADER_AnyApiKey, _ApiKey);

			if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
				Log.d("AhoHttp", ANYWAY_HEADER_Anyway_Encoding + ":" + anywayEncoding);
				Log.d("AhoHttp", ANYWAY_HEADER_AnyPublicKey + ":" + _RSAKey);
				Log.d("AhoHttp", ANYWAY_HEADER_AnyApiKey + ":" + _ApiKey);

			}

			// These are added after the standard headers, so a key that is already present is sent
			// twice rather than replaced.
			if(extraHeaders != null) 
			{	    	   
				for (String key : extraHeaders.keySet()) 
				{
					method.addHeader(key, extraHeaders.get(key) );
				}
			}

			if (_data != null) {

				if (bEncrypt) {

					// The Base64 AES key string itself is RSA-encrypted as UTF-8 text for the
					// header, and the same string keys the AES body encryption.
					String aesKeyB64_inner = encryptRSAtoBase64(aesKeyB64, "utf-8");

					if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
						Log.d("AhoHttp", ANYWAY_HEADER_AnyAesKey + ":" + aesKeyB64_inner);
					}

					method.addHeader(ANYWAY_HEADER_AnyAesKey, aesKeyB64_inner);

					baos = new ByteArrayOutputStream();
					bos_baos = new BufferedOutputStream(baos);

					// Gzip wraps the cipher stream, so data is compressed and then encrypted.
					// Closing the outermost stream pushes the gzip trailer and the final cipher
					// block into baos, and it must happen before toByteArray or those bytes would
					// be missing.
					if (bGzip) {
						bos_enc = AhoCryptographyAES.encryptAES(bos_baos, aesKeyB64.toString());
						bos_gzip = new GZIPOutputStream(bos_enc);

						bos_gzip.write(_data);
						bos_gzip.flush();
						bos_gzip.close();

						method.setEntity(new ByteArrayEntity(baos.toByteArray()));
					} else {
						bos_enc = AhoCryptographyAES.encryptAES(bos_baos, aesKeyB64.toString());

						bos_enc.write(_data);
						bos_enc.flush();
						bos_enc.close();

						method.setEntity(new ByteArrayEntity(baos.toByteArray()));
					}

				}
				else {
					baos = new ByteArrayOutputStream();
					bos_baos = new BufferedOutputStream(baos);

					if (bGzip) {
						// Compress
						bos_gzip = new GZIPOutputStream(bos_baos);

						bos_gzip.write(_data);
						bos_gzip.flush();
						bos_gzip.close();

						method.setEntity(new ByteArrayEntity(baos.toByteArray()));
					} else {
						// Closing flushes the buffered bytes into baos before it is read.
						bos_baos.write(_data);
						bos_baos.flush();
						bos_baos.close();

						method.setEntity(new ByteArrayEntity(baos.toByteArray()));
					}
				}

			}


			HttpResponse response = httpClient.execute(method);

			// Any status other than 200 throws, other 2xx codes included, and the response headers
			// are then not stored.
			if (response.getStatusLine().getStatusCode() != 200) {
				StatusLine sl = response.getStatusLine();
				throw new Exception("Connection fail. ResponseMessage : "+ sl.getReasonPhrase() + " ResponseCode : "+ sl.getStatusCode());
			}

			// extract header fields
			res_headerFields = response.getAllHeaders();

			HttpEntity resEntity = response.getEntity();
			is_speed_test = resEntity.getContent();

			long dataLength = resEntity.getContentLength();

			if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
				Log.d("AhoHttp", "getContentLength:" + dataLength);
			}

			// A body is read only when a stream exists and its length is not 0; an unknown length
			// (-1) is still read, so a 0 length makes request return null.
			if (is_speed_test != null && dataLength != 0) {

				// With file logging enabled, the still-encoded body is saved to a file, logged as
				// text, and then reopened so the decoding below still gets the whole body.
				if (Log.isLoggable("AhoHttp_file", Log.DEBUG)) 
				{

					String TEMP_INFO_PATH	= "/mnt/sdcard/response.log";

					saveFile(TEMP_INFO_PATH, is_speed_test);

					is_speed_test.close();

					is_speed_test = new FileInputStream(TEMP_INFO_PATH);

					StringBuffer contents = new StringBuffer();
					byte[] readBuf = new byte[4096];
					int nLen_out= 0;

					while(true)
					{
						nLen_out = is_speed_test.read(readBuf);
						if(nLen_out == -1)
							break;
						contents.append(new String(readBuf, 0, nLen_out));
					}

					String temp = contents.toString();

					Log.d("AhoHttp_file", "contents:"+contents.toString());

					is_speed_test.close();

					is_speed_test = new FileInputStream(TEMP_INFO_PATH);
				}


				// If setting up decoding fails, whatever is left of the raw stream is read and
				// logged before the error is rethrown.
				try {

					is_speed_test = GetDecodedStream(is_speed_test, bGzip, bEncrypt, aesKeyB64.toString());

				} catch (Exception e) {
					e.printStackTrace();

					StringBuffer contents = new StringBuffer();
					byte[] readBuf = null;
					readBuf = new byte[4096];
					int nLen_out= 0;
					while(true)
					{
						nLen_out = is_speed_test.read(readBuf);
						if(nLen_out == -1)
							break;
						contents.append(new String(readBuf, 0, nLen_out));
					}

					String temp = contents.toString();

					if (Log.isLoggable("AhoHttp", Log.DEBUG)) {
						Log.d("AhoHttp", "contents:"+contents.toString());
					}

					throw new Exception(e.getMessage(), e);
				}

				baos = new ByteArrayOutputStream();

				byte[] readBuf = null;

				readBuf = new byte[MAX_BUFF];

				// Copies until read returns 0 or -1.
				while (true) {
					int nLen = is_speed_test.read(readBuf);

					if (nLen <= 0)
						break;

					baos.write(readBuf, 0, nLen);
				}

				res_data = baos.toByteArray();
				baos.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		} finally {

			// Clean up i/o connections
			try {
				if (is_speed_test != null)
					is_speed_test.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (bos_enc != null) 
					bos_enc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (bos_gzip != null) 
					bos_gzip.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (bos_baos != null) 
					bos_baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (baos != null) 
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res_data;

	}

	/**
	 * Copies the stream to path, overwriting the file. It leaves the input stream open for the
	 * caller, which request closes right after. It returns true even when the file could not be
	 * opened or the copy failed.
	 */
	public boolean saveFile(String path, InputStream fis) {
		int read=0;
		byte[] buffer = new byte[4*1024];
		FileOutputStream output = null;
		try{
			output = new FileOutputStream(path);
			while((read=fis.read(buffer))!=-1){
				output.write(buffer,0,read);
			}
		}catch (FileNotFoundException fe) {
			fe.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally { 
			if(output!=null) 
				try{
					output.close();
				} catch(IOException e1){
					e1.printStackTrace();
				}
		}

		return true;
	}

}
