/*
 * Gathers device details at construction: a device identifier with a fixed suffix appended, and
 * app-specific external storage paths. fileDir becomes the file subfolder of the external files
 * directory, falling back to that directory itself when the subfolder is missing and cannot be
 * created.
 */
package com.velraria.bridge;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.File;

public class DeviceStorage {
    public WebView webView = null;
    public Context context = null;
    public final String downloadFolder = "download";
    public final String fileFolder = "file";
    public final String audioFolder = "audio";

    public String fileDir = "";
    public String externalDir = "";
    public String deviceId = "";
    public DeviceStorage(Context context, WebView webView) {

        this.webView = webView;
        this.context = context;

        // "phone" is the string value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");

        deviceId = telephonyManager.getDeviceId() + " : STAMP";
        File externalStorage = this.context.getExternalFilesDir(null);
        // When external storage is unavailable both paths stay empty strings.
        if (externalStorage != null) {
            externalDir = externalStorage.getPath();
            fileDir = externalDir + "/" + fileFolder;

            File destination = new File(fileDir);
            if (!destination.exists() && !destination.mkdirs()) {
                fileDir = externalStorage.getPath();
            }
        }
    }

    public void release(){
        this.webView = null;
        this.context = null;
    }
}
