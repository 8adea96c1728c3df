/*
 * Reads two data files from an ISO-DEP NFC tag, using fixed command APDUs, and keeps their
 * contents in memory. It can return either value as a string or as a CODE_128 barcode bitmap.
 * readTagIsoDep must run first: it connects, sends the commands in order through tryT4tMethod and
 * getSelectedData, fills targetDataE105 and targetDataE107, and closes. getStringData and
 * getBitmapData only read those fields, choosing one by a selector that must match both a hash
 * code and its text.
 */
package kr.co.ixsaro.sfa.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.io.IOException;

public class TechIsoDep {
    private static final String TAG = "";
    private IsoDep isoDep;

    /**
     * Both fields are cleared at the start of each readTagIsoDep and filled only when the matching
     * file read fully succeeds, so they stay empty after a failed read.
     */
    private String targetDataE105;
    private String targetDataE107;

    /**
     * Command APDUs sent in the order select, select CC file, read CC file, then a select for each
     * data file.
     */
    private final byte[] selectMethod = {};

    private final byte[] selectCcFile = {};
    private final byte[] readCcFile = {};

    private final byte[] selectE105File = {};
    private final byte[] selectE107File = {};

    /**
     * Returns true only when the select and CC steps succeed. An IOException returns false, and
     * that path skips close.
     */
    public boolean readTagIsoDep(Tag tag){
        Log.d(TAG, "");
        
        targetDataE105 = "";
        targetDataE107 = "";
        
        isoDep = IsoDep.get(tag);
        try{
            isoDep.connect();
            if(tryMethod()){
                Log.d(TAG, "Read success");
                isoDep.close();
                return true;
            }else{
                Log.d(TAG, "Read fail");
                isoDep.close();
                return false;
            }
        }catch(IOException e){
            Log.d(TAG, e.getMessage());
            return false;
        }
    }
    
    /**
     * Draws the chosen value as CODE_128 at codeWidth by codeHeight. The pixel loop reads the
     * matrix at every bitmap coordinate, so the bitmap size is expected to fit within the encoded
     * matrix. An unmatched selector or any exception gives null.
     */
    public Bitmap getBitmapData(String code, int codeWidth, int codeHeight, int bitmapWidth, int bitmapHeight){
        try{
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bitMatrix;
            Bitmap img;
            // the selector must match both its hash code and its text
            int hashCode = code.hashCode();
            if (hashCode == 2104209 && code.equals("")) {
                    bitMatrix = writer.encode(targetDataE105, BarcodeFormat.CODE_128,codeWidth,codeHeight);
                    img = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // Each pixel is set to black where the matrix bit is set and white elsewhere.
                    for(int i = 0; i < bitmapWidth ; i++){
                        for(int j = 0; j < bitmapHeight ; j++){
                            img.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
                        }
                    }
                    return img;
            } else if (hashCode == 2104211 && code.equals("")) {
                    bitMatrix = writer.encode(targetDataE107, BarcodeFormat.CODE_128,codeWidth,codeHeight);
                    img = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    for(int i = 0; i < bitmapWidth ; i++){
                        for(int j = 0; j < bitmapHeight ; j++){
                            img.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
                        }
                    }
                    return img;
            }
            return null;
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
            return null;
        }
    }
    
    /**
     * An unmatched selector leaves value as "", which has length 0 and so falls to checkTarget's
     * default case and comes back as "".
     */
    public String getStringData(String code){
        String value = "";
        // the selector must match both its hash code and its text
        int hashCode = code.hashCode();
        if (hashCode == 2104209 && code.equals("")) {
                value = targetDataE105;
        } else if (hashCode == 2104211 && code.equals("")) {
                value = targetDataE107;
        }
        value = checkTarget(value);
        return value;
    }

    private boolean tryMethod() {
        return tryT4tMethod();
    }

    /**
     * Each step passes only if the last two response bytes are 0x90 0x00, the ISO 7816 success
     * status word; the first failing step logs its name and returns false.
     */
    private boolean tryT4tMethod() {
        try {
            printByteArray(selectMethod, "selectMethod");
            byte[] response = isoDep.transceive(selectMethod);
            printByteArray(response, "response");
            if (response[response.length - 2] == (byte)0x90 && response[response.length - 1] == 0x00) {
                printByteArray(selectCcFile, "selectCcFile");
                response = isoDep.transceive(selectCcFile);
                printByteArray(response, "response");
                if (response[response.length - 2] == (byte)0x90
                        && response[response.length - 1] == 0x00) {
                    printByteArray(readCcFile, "readCcFile");
                    response = isoDep.transceive(readCcFile);
                    printByteArray(response, "response");
                    if (response[response.length - 2] == (byte)0x90
                            && response[response.length - 1] == 0x00) {
                        // The two data-file reads only log on success; true is returned even if
                        // neither file could be read.
                        if(getSelectedData(selectE105File, "")){
                            Log.d(TAG, "E105 Data Read");
                        }
                        if(getSelectedData(selectE107File, "")){
                            Log.d(TAG, "E107 Data Read");
                        }
                        return true;
                    } else {
                        Log.d(TAG, "CC File Read Fail");
                        return false;
                    }
                } else {
                    Log.d(TAG, "CC File Select Fail");
                    return false;
                }
            } else {
                Log.d(TAG, "Select Method Fail");
                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Selects the file, reads its length, then reads its content. It stores the content in the
     * field chosen by target and returns false at the first step whose status word is not 0x90
     * 0x00.
     */
    private boolean getSelectedData(byte[] cmd, String target) {
        byte[] readPlen = {};
        byte[] readData = {};
        try {
            printByteArray(cmd, "selectFile");
            byte[] response = isoDep.transceive(cmd);
            printByteArray(response, "response");
            if (response[response.length - 2] == (byte)0x90
                    && response[response.length - 1] == 0x00) {
                printByteArray(readPlen, "readPlen");
                response = isoDep.transceive(readPlen);
                printByteArray(response, "response");
                if (response[response.length - 2] == (byte)0x90
                        && response[response.length - 1] == 0x00) {
                    // The byte just before the status word in the length response is copied into
                    // index 4 of the read command, its expected-length byte, so the final read
                    // asks for exactly that many bytes.
                    readData[4] = response[response.length - 3];
                    printByteArray(readData, "readData");
                    response = isoDep.transceive(readData);
                    printByteArray(response, "response");
                    if (response[response.length - 2] == (byte)0x90
                            && response[response.length - 1] == 0x00) {
                        String data = getNfcString(response);
                        Log.d(TAG, target + " : " + data);
                        if(target.equals("")){
                            targetDataE105 = data;
                        }else if(target.equals("")){
                            targetDataE107 = data;
                        }
                    } else {
                        Log.d(TAG, target + " File Read Fail");
                        return false;
                    }
                } else {
                    Log.d(TAG, target + " File Read Fail");
                    return false;
                }
            } else {
                Log.d(TAG, target + " File Select Fail");
                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Null input is skipped silently; otherwise each byte is formatted and the joined text is
     * logged with the given label.
     */
    private void printByteArray(byte[] value, String message) {
        StringBuilder sb = new StringBuilder();
        boolean status = (value == null) ? true : false;
        if (status)
            return;
        for (byte data : value) {
            sb.append(String.format("", data));
        }
        Log.d(TAG, "[" + message + "]Byte Data : " + sb);
    }

    /**
     * Stops two bytes short of the end so the status word is not part of the returned data; null
     * input returns null.
     */
    private String getNfcString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        boolean status = (data == null) ? true : false;
        if (status)
            return null;
        for (int i = 0; i < data.length - 2; i++) {
            sb.append(String.format("", data[i]));
        }
        Log.d(TAG, "NFC Data : " + sb);
        return sb.toString();
    }
    
    /**
     * Only lengths 11 and 15 produce a non-empty result. A length-11 value that matches neither
     * prefix check falls through to the case 15 branch and gets the "[IMEI]" label.
     */
    private String checkTarget(String target){
        String result = "";
        switch(target.length()){
             case 11: 
                if(target.startsWith("")){
                    result = "" + target;
                    break;
                }
                if(target.startsWith("")){
                    result = "" + target;
                    break;
                }
            case 15: 
                result = "[IMEI]\n" + target;
                break;
            default:
                break;
        }
        return result;
    }
}
