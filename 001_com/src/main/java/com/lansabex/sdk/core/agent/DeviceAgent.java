/*
 * Gives the page sensor, camera and location calls, each handed to one of seven bridge helpers
 * built from the same context and WebView. The accelerometer and compass helpers act as sensor
 * listeners: a start call sets the helper's state and registers it with the SensorManager, and a
 * stop call unregisters it and sets the stopped state. GPS prefers the GPS provider, then the
 * network provider, and otherwise opens the location settings. The browser agent forwards activity
 * results here, and the request code routes each one to the camera or the location helper. destroy
 * nulls every helper, so it must be the last call.
 */
package com.lansabex.sdk.core.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velraria.bridge.AccelerometerListener;
import com.velraria.bridge.BridgeHolder;
import com.velraria.bridge.CameraProvider;
import com.velraria.bridge.CompassProvider;
import com.velraria.bridge.GpsTracker;
import com.velraria.bridge.NetworkInfo2;
import com.velraria.bridge.OrientationTracker;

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
  public NetworkInfo2 networkInfo = null;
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
    this.networkInfo = new NetworkInfo2(this.context, this.webView);
    this.storageHelper = new OrientationTracker(this.context, this.webView);
  }
  
  /** Starts the accelerometer readings to MDHDevice.Accelerator._onUpdate. */
  @JavascriptInterface
  public void startAccelerometer(String callbackId, String option)
  {
    this.connectivityHelper.state = AccelerometerListener.STATE_STARTING;
    listen(this.connectivityHelper, Sensor.TYPE_ACCELEROMETER);
  }

  @JavascriptInterface
  public void stopAccelerometer(String callbackId, String option)
  {
    stopListening(this.connectivityHelper);
    this.connectivityHelper.state = AccelerometerListener.STATE_STOPPED;
  }

  /** Starts the compass headings to MDHDevice.Compass._setHeading. */
  @JavascriptInterface
  public void startCompass(String callbackId, String option)
  {
    this.locationHelper.state = CompassProvider.STATE_ACCEL_READY;
    // One listener is registered for both sensor types, so its callbacks receive accelerometer and
    // magnetic-field events together.
    listen(this.locationHelper, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
  }

  @JavascriptInterface
  public void stopCompass(String callbackId, String option)
  {
    stopListening(this.locationHelper);
    this.locationHelper.state = CompassProvider.STATE_STOPPED;
  }

  /** Takes or picks a picture for the page (CameraProvider.getPicture); it answers callbackId. */
  @JavascriptInterface
  public void getPicture(String callbackId, String option)
  {
    this.cameraHelper.getPicture(callbackId, option);
  }

  /**
   * Each type gets its default sensor at the SENSOR_DELAY_UI rate. On a device without that
   * sensor, getDefaultSensor gives null and registerListener returns false, so that type is
   * skipped without notice.
   */
  private void listen(SensorEventListener listener, int... sensorTypes)
  {
    SensorManager sensors = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    for (int type : sensorTypes) {
      sensors.registerListener(listener, sensors.getDefaultSensor(type), SensorManager.SENSOR_DELAY_UI);
    }
  }

  /**
   * unregisterListener with only the listener removes it from every sensor, so one call undoes
   * both compass registrations.
   */
  private void stopListening(SensorEventListener listener)
  {
    ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
  }

  /**
   * Starts the positions to MDHDevice.GPS._setPosition; with no provider on, the location settings
   * open and their return (request 1024) picks one or answers the error.
   */
  @JavascriptInterface
  public void startGps(String callbackId, String option)
  {
    // Stored on the helper so that stopGps removes updates from the same manager that startGps
    // used.
    LocationManager locations = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    this.deviceInfoHelper.locationManager = locations;
    // Worked case: GPS off and network on means positions come from the network provider. With
    // both off, the settings screen opens under request 1024 and no updates start here.
    if (locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      this.deviceInfoHelper.requestUpdates(LocationManager.GPS_PROVIDER);
    } else if (locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      this.deviceInfoHelper.requestUpdates(LocationManager.NETWORK_PROVIDER);
    } else {
      ((Activity) this.context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1024);
    }
  }

  @JavascriptInterface
  public void stopGps(String callbackId, String option)
  {
    // Before any startGps the manager is null and this does nothing; the helper itself is passed
    // as the listener to remove.
    if (this.deviceInfoHelper.locationManager != null) {
      this.deviceInfoHelper.locationManager.removeUpdates(this.deviceInfoHelper);
    }
  }

  /**
   * The context and WebView are nulled before the helpers are released.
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
    this.networkInfo.release();
    this.networkInfo = null;
    this.storageHelper.release();
    this.storageHelper = null;
  }
  
  // request codes 512..767 belong to the camera, 1024 to the location helper
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Camera codes are shifted down by 512, so the range 512..767 reaches the camera as 0..255;
    // for example, 515 arrives as 3.
    if ((requestCode >= 512) && (requestCode <= 767)) {
      this.cameraHelper.onActivityResult(requestCode - 512, resultCode, data);
    }
    // Returns at once for any code but 1024, so a camera code never reaches the location helper.
    while (requestCode != 1024) {
      return;
    }
    this.deviceInfoHelper.onActivityResult(1024, resultCode, data);
  }
}
