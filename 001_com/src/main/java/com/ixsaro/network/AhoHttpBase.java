/*
 * Sends POST requests through HttpURLConnection and returns the response body as bytes, optionally
 * gzip-compressing and AES-encrypting the request body and undoing both on the response.
 * getAuthToken does a plain handshake request that asks the server for an RSA modulus, stores it
 * in static fields and builds the public key from it. Later encrypted calls to request RSA-encrypt
 * the caller's AES key with that key and send it in headers, so the handshake must run first.
 * Response headers and the server-issued session are kept per instance, and the session is echoed
 * back inside the AnyWay-Header JSON of later requests.
 */
package com.ixsaro.network;

import android.util.Log;

import com.ixsaro.security.AhoCryptographyAES;
import com.ixsaro.security.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AhoHttpBase {

    /**
     * Chunk size, in bytes, used when copying the response stream into memory.
     */
    private static int MAX_BUFF = 4096;

    /**
     * Connect timeout in milliseconds; the read timeout below is also in milliseconds.
     */
    private static int timeoutRequest = 70000;
    private static int timeoutResponse = 100000;

    /**
     * Value sent in the AnyPublicKey header to ask the server for its RSA key.
     */
    private static final String RSA_REQ = "REQ";
    /**
     * Base64 RSA modulus, static and so shared by every instance; set by getAuthToken and reset by
     * clearAuthInfo.
     */
    private static String _RSAKey = null;
    private static String _Token = null;
    private String _session = null;
    /**
     * Headers of the latest response plus a synthetic "responseCode" entry; request sets it to
     * null at its start.
     */
    private Map<String, List<String>> res_headerFields = null;
    private static final int keySize = 512;
    /**
     * Built by getPublicKey and read by encryptRSAtoBase64; clearAuthInfo does not reset it, so a
     * key built earlier stays in use until getPublicKey runs again.
     */
    static PublicKey pubKey = null;


    protected static void clearAuthInfo() {

        _RSAKey = null;
        _Token = null;

    }

    /**
     * 信息加密
     *
     * @param content
     * @param CHARSET
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private String encryptRSAtoBase64(String content, String CHARSET)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {


        // Uses PKCS#1 v1.5 padding, so the content must be at least 11 bytes shorter than the
        // modulus; a 16-character ASCII AES key is 16 bytes. If pubKey is null, init throws, and
        // the error is printed and rethrown.
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            byte plaintext1[] = cipher.doFinal(content.getBytes(CHARSET));

            String base64out = Base64.encodeBytes(plaintext1);
            return base64out;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 生成随机码
     *
     * @param length
     * @return
     */
    public static String generateRandomString(int length) {
        String string = "";

        // nextInt(25) returns 0 to 24, so each character lies between 'a' and 'y'; for example 3
        // gives 'd'. A length of zero or less returns "".
        Random rand = new SecureRandom();
        for (int cnt = 0; cnt < length; cnt++) {
            char nextChar = (char) ('a' + rand.nextInt(25));
            string += nextChar;
        }
        return string;
    }


    /**
     * 获取公钥
     */

    private PublicKey getPublicKey() {

        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            // Modulus and exponent are read as unsigned (signum 1), so a leading byte with its
            // high bit set does not turn the value negative. Any failure is only printed, and the
            // method returns the previous pubKey, which may be null.
            byte[] modulus = Base64.decode(_RSAKey);
            byte[] publicExponent = Base64.decode("AQAB");
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec((new BigInteger(1, modulus)), (new BigInteger(1, publicExponent)));

            pubKey = keyFactory.generatePublic(pubKeySpec);


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }


        return pubKey;
    }


    /**
     * Pads the string on the right with spaces to the given width.
     */
    public static String padRight(String s, int n) {
        // Builds a format such as "%1$-5s", which left-justifies: padRight("ab", 5) gives "ab"
        // followed by three spaces, and a string already longer than n comes back unchanged.
        return String.format("%1$-" + n + "s", s);
    }

    protected InputStream GetDecodedStream(InputStream iStream, boolean isGzipCompress,
                                           boolean isAESEncrypt, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        // Decrypts first and then gunzips. This mirrors request, which gzips the body and then
        // encrypts it, so the steps cannot be swapped.
        InputStream insA;
        if (isAESEncrypt)
            insA = AhoCryptographyAES.decryptAES(iStream, key);
        else
            insA = iStream;

        if (isGzipCompress)
            return new GZIPInputStream(insA);
        else
            return insA;
    }

    protected void InitSettings() {
        // Clears the previous response headers, so getHeaderFields returns null if a request fails
        // before any headers are read.
        res_headerFields = null;
    }

    /**
     * Handshake. It sends one space with neither gzip nor AES, so the key argument is never used.
     * It then takes the first value of the AnyPublicKey response header, matched ignoring case. If
     * that header is missing, _RSAKey keeps whatever value it already had.
     */
    public void getAuthToken(String url, String orgnization) throws Exception {

        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("AnyPublicKey", RSA_REQ);

        try {
            request(url, (" ".getBytes("utf-8")), false, false, "AES_KEY_16_CHARS", requestMap, orgnization);
            Iterator<String> it = res_headerFields.keySet().iterator();
            while (it.hasNext()) {
                String key = "";
                key = it.next();
                System.out.println(key + "=" + res_headerFields.get(key) + ";");
                if ("AnyPublicKey".equalsIgnoreCase(key)) {
                    _RSAKey = res_headerFields.get(key).toArray()[0].toString();
                }
            }


            if (_RSAKey != null) {

                PublicKey puk = getPublicKey();
                // If getPublicKey returned null, toString throws a NullPointerException, which the
                // catch below prints and rethrows.
                System.out.println("getPublicKey()==>" + puk.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public Map<String, List<String>> getHeaderFields() {
        return res_headerFields;
    }

    protected String getSession() {
        return _session;
    }

    public String get_RSAKey() {
        return _RSAKey;
    }

    /**
     * Order of work: configure the connection, set headers, write the encoded body, check the
     * status, capture the session and headers, then read and decode the body. The result is null
     * when the server reports a content length of exactly 0.
     */
    public byte[] request(String urlstring, byte[] content, boolean isGzipCompress,
                          boolean isAESEncrypt, String key, Map<String, String> requestMap, String orgnization) throws Exception {

        InitSettings();
        byte[] returnValue = null;
        InputStream respns = null;
        CipherOutputStream cos = null;
        GZIPOutputStream gzipout = null;
        BufferedOutputStream bufos = null;
        OutputStream os1 = null;
        JSONObject jbHeader = new JSONObject();
        HttpURLConnection conn = null;


        try {
            URL url = new URL(urlstring);


            // The prefix check is case-sensitive; only a lowercase "https" takes the
            // HttpsURLConnection cast.
            if (urlstring.startsWith("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestMethod("POST");

            conn.setConnectTimeout(timeoutRequest);
            conn.setReadTimeout(timeoutResponse);


            conn.setUseCaches(false);
            conn.setAllowUserInteraction(true);
            conn.setDoInput(true);

            // Output is enabled only for a non-empty body.
            if (content != null && content.length > 0) {
                conn.setDoOutput(true);
            }

            String rt_Token = "";
            if (isGzipCompress) {
                rt_Token += "gzip";
            }
            if (isAESEncrypt) {
                rt_Token += "rsa,aes";
            }

            if (requestMap != null) {
                Iterator<String> iter = requestMap.keySet().iterator();
                while (iter.hasNext()) {
                    String mapKey = iter.next();
                    String mapValue = requestMap.get(mapKey);

                    // A caller's AnyWay-Header value must be a JSON object. It is extended with
                    // the gzip and AES flags, the stored RSA key, the organization and the current
                    // session. Every other entry is copied as a header unchanged.
                    if ("AnyWay-Header".equals(mapKey)) {
                        jbHeader = new JSONObject(mapValue);
                        if (isGzipCompress)
                            jbHeader.put("gzip", "Y");
                        if (isAESEncrypt) {
                            jbHeader.put("rsa", "Y");
                            jbHeader.put("aes", "Y");
                        }
                        jbHeader.put("AnyPublicKey", _RSAKey);
                        jbHeader.put("AnyApiKey", orgnization);
                        jbHeader.put("AnySession", getSession());

                        conn.setRequestProperty(mapKey, jbHeader.toString());
                    } else {
                        conn.setRequestProperty(mapKey, mapValue);
                    }

                }
            }

            if (content != null) {
                // The AES key travels RSA-encrypted, both inside the AnyWay-Header JSON and as its
                // own AnyAesKey header. Without an AnyWay-Header entry, jbHeader is still empty
                // here, so the header sent holds only AnyAesKey.
                if (isAESEncrypt) {

                    String j = key;

                    String enkey = encryptRSAtoBase64(j, "utf-8");
                    System.out.println(enkey);

                    jbHeader.put("AnyAesKey", enkey);
                    // Headers must be set before getOutputStream, because opening the output
                    // commits the request headers.
                    conn.setRequestProperty("AnyWay-Header", jbHeader.toString());
                    conn.setRequestProperty("AnyAesKey", enkey);

                    os1 = conn.getOutputStream();
                    bufos = new BufferedOutputStream(os1);
                    if (isGzipCompress) {
                        // Gzip wraps the cipher stream, so data is compressed before it is
                        // encrypted. Closing the outer stream is what writes the gzip trailer and
                        // the final padded cipher block.
                        cos = AhoCryptographyAES.encryptAES(bufos, j);
                        gzipout = new GZIPOutputStream(cos);
                        gzipout.write(content);
                        gzipout.flush();
                        gzipout.close();
                    } else {
                        cos = AhoCryptographyAES.encryptAES(bufos, j);
                        cos.write(content);
                        cos.flush();
                        cos.close();
                    }

                } else {
                    os1 = conn.getOutputStream();
                    bufos = new BufferedOutputStream(os1);
                    if (isGzipCompress) {
                        gzipout = new GZIPOutputStream(bufos);
                        gzipout.write(content);

                        gzipout.flush();
                        gzipout.close();
                    } else {
                        bufos.write(content);
                        bufos.flush();
                        bufos.close();
                    }

                }
            }

            // getResponseCode sends the request if it has not gone yet. Any status other than 200,
            // including other 2xx codes, is turned into an exception.
            if (conn.getResponseCode() != 200) {
                throw new Exception("Connection fail. ResponseMessage : " + conn.getResponseMessage() + " ResponseCode : " + conn.getResponseCode());
            }



            /*
             * 取得 Session
             */
            if (conn.getHeaderFields().containsKey("AnySession")) {
                Log.d("session", "AnySession header received");
                // The session is stored only when the header is present; otherwise the earlier
                // session is kept.
                this.setSession(conn.getHeaderField("AnySession"));
            }

            Map<String, List<String>> headerFields = conn.getHeaderFields();
            Iterator<String> iter = headerFields.keySet().iterator();

            if (res_headerFields == null) {
                res_headerFields = new HashMap<String, List<String>>();
            }

            while (iter.hasNext()) {
                String mapKey = iter.next();
                res_headerFields.put(mapKey, headerFields.get(mapKey));
            }


            // Because any status other than 200 has already thrown, this synthetic entry always
            // holds "200".
            List<String> stat = new ArrayList<String>();
            stat.add(String.valueOf(conn.getResponseCode()));
            res_headerFields.put("responseCode", stat);

            respns = conn.getInputStream();

            // getContentLength returns -1 when the length is unknown, so only an explicit 0 skips
            // reading the body.
            int r = conn.getContentLength();
            System.out.println(r);

            if (respns != null && r != 0) {
                if (isAESEncrypt) {
                    // Passes isGzipCompress along as well, so an encrypted response is also
                    // gunzipped when compression was requested.
                    InputStream is = GetDecodedStream(respns, isGzipCompress, isAESEncrypt, key);
                    respns = is;

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    byte buffer[] = new byte[MAX_BUFF];
                    int read;

                    // read returns -1 at end of stream; with a 4096-byte buffer it never returns 0
                    // before then, so the loop ends only at end of data.
                    while ((read = is.read(buffer)) > 0) {
                        bos.write(buffer, 0, read);
                    }

                    returnValue = bos.toByteArray();
                    bos.close();

                } else {

                    if (isGzipCompress) {

                        InputStream is = GetDecodedStream(respns, isGzipCompress, isAESEncrypt, key);
                        respns = is;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                        byte buffer[] = new byte[MAX_BUFF];
                        int read;

                        while ((read = is.read(buffer)) > 0) {
                            bos.write(buffer, 0, read);
                        }

                        returnValue = bos.toByteArray();
                        bos.close();

                    } else {
                        // Neither gzip nor AES: the raw bytes are copied as they arrive.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte buffer[] = new byte[MAX_BUFF];
                        int read;

                        while ((read = respns.read(buffer)) > 0) {
                            bos.write(buffer, 0, read);
                        }

                        returnValue = bos.toByteArray();
                        bos.close();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrows a plain Exception that carries only the message, so the original exception
            // type and cause are lost; the stack trace is printed first.
            throw new Exception(ex.getMessage());

        } finally {
            // Each close runs in its own try, so one failing close does not stop the later ones or
            // the disconnect.
            try {
                if (respns != null)
                    respns.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (cos != null)
                    cos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (gzipout != null)
                    gzipout.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (bufos != null)
                    bufos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (os1 != null)
                    os1.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }


        }

        return returnValue;

    }

    /**
     * Also called by request when an AnySession header arrives; the stored value goes into the
     * AnyWay-Header JSON of later requests.
     */
    public void setSession(String session) {
        _session = session;
    }

}
