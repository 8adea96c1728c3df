package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.velraria.bridge.AccelerometerListener;
import com.velraria.bridge.BridgeHolder;
import com.velraria.bridge.CameraProvider;
import com.velraria.bridge.CompassProvider;
import com.velraria.bridge.GpsTracker;
import com.velraria.bridge.NetworkInfo2;
import com.velraria.bridge.OrientationTracker;

/**
 * Groups the device helpers of one WebView. Each helper is built in the constructor and released
 * in destroy.
 */
public class DeviceAgent
{
  public WebView webView = null;
  public Context context = null;
  public String targetName = "";
  public String eventName = "";
  public GpsTracker deviceInfoHelper = null;
  public AccelerometerListener connectivityHelper = null;
  public BridgeHolder sensorHelper = null;
  public CameraProvider cameraHelper = null;
  public CompassProvider locationHelper = null;
  public NetworkInfo2 shareHelper = null;
  public OrientationTracker storageHelper = null;
  
  public DeviceAgent(Context context, WebView webView, Handler handler)
  {
    this.webView = webView;
    this.context = context;
    this.deviceInfoHelper = new GpsTracker(this.context, this.webView);
    this.connectivityHelper = new AccelerometerListener(this.context, this.webView);
    this.sensorHelper = new BridgeHolder(this.context, this.webView);
    this.cameraHelper = new CameraProvider(this.context, this.webView);
    this.locationHelper = new CompassProvider(this.context, this.webView);
    this.shareHelper = new NetworkInfo2(this.context, this.webView);
    this.storageHelper = new OrientationTracker(this.context, this.webView);
  }
  
  /**
   * Must be called at most once, since each helper field is cleared right after its release or
   * stop.
   */
  public void destroy()
  {
    this.webView = null;
    this.context = null;
    this.deviceInfoHelper.stop();
    this.deviceInfoHelper = null;
    this.connectivityHelper.release();
    this.connectivityHelper = null;
    this.sensorHelper.release();
    this.sensorHelper = null;
    this.cameraHelper.release();
    this.cameraHelper = null;
    this.locationHelper.release();
    this.locationHelper = null;
    this.shareHelper.release();
    this.shareHelper = null;
    this.storageHelper.release();
    this.storageHelper = null;
  }
  
  // request codes 512..767 belong to the camera, 1024 to the location helper
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The camera gets a code rebased to 0..255; for example, 515 becomes 3.
    if ((requestCode >= 512) && (requestCode <= 767)) {
      this.cameraHelper.onActivityResult(requestCode - 512, resultCode, data);
    }
    // Any code other than 1024 ends here, including camera codes already handled.
    while (requestCode != 1024) {
      return;
    }
    // Request code 1024 goes to deviceInfoHelper unchanged.
    this.deviceInfoHelper.onActivityResult(1024, resultCode, data);
  }
}
