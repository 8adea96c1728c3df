/*
 * Combines accelerometer and magnetometer readings into a compass heading in degrees and sends it
 * to the page as JSON through a JavaScript call. Each sensor event stores its three values. Once
 * both kinds of sensor have a reading since the last report, the rotation matrix and azimuth are
 * computed, the heading is reported and both stored readings are cleared. Events are ignored while
 * state is STATE_IDLE, the constructor's value, and failures while building the report are sent to
 * the page as error codes.
 */
package com.velraria.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.lansabex.sdk.core.util.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class CompassProvider implements SensorEventListener {
    public static int STATE_STOPPED = 3;
    /**
     * Has no initializer, so it is 0, the value onSensorChanged treats as not running.
     */
    public static int STATE_IDLE;

    public static int STATE_ACCEL_READY = 1;
    public static int STATE_HEADING_READY = 2;

    public WebView webView;
    public Context context;

    private SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * Allocated on the first reading and set back to null after each report, so a new heading
     * waits for a fresh sample from both sensors.
     */
    public float[] magnetValues;
    public float[] accelValues;

    public int state;

    public float timeoutMs;
    public long timestamp;

    public float heading;

    // Create a compass listener
    public CompassProvider(Context context, WebView webView) {
        super();
        
        this.accelerometer = null;
        this.magnetometer = null;

        this.magnetValues = null;
        this.accelValues = null;
        this.webView = null;
        this.context = null;

        this.webView = webView;
        this.context = context;

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.timeoutMs = 30000;

        this.timestamp = 0;
        setState(STATE_IDLE);
    }

    private final void setState(int newState) {
        state = newState;
    }

    public void release() {
        context = null;
        webView = null;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.debug("accuracy is " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (state == STATE_IDLE) { // If not running, then just stop
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD: {

                if (this.magnetValues == null) {
                    this.magnetValues = new float[3];
                }
                for (int i = 0; i < 3; i++) {
                    this.magnetValues[i] = event.values[i];
                }
                break;
            }

            case Sensor.TYPE_ACCELEROMETER: {
                if (this.accelValues == null) {
                    this.accelValues = new float[3];
                }
                for (int i = 0; i < 3; i++) {
                    this.accelValues[i] = event.values[i];
                }
                break;
            }

            default: {
                return;
            }

        }

        // The 16-element array receives the rotation as a 4 x 4 matrix. getRotationMatrix returns
        // false, and no heading is sent, when the readings cannot give a rotation, for example in
        // free fall.
        float[] R = new float[16];
        float[] orientation = new float[3];

        if ((this.accelValues != null) && (this.magnetValues != null) && (SensorManager.getRotationMatrix(R, null, this.accelValues, this.magnetValues))) {
            SensorManager.getOrientation(R, orientation);
            float azimut = orientation[0]; // orientation contains: azimut,
                                            // pitch and roll

            this.timestamp = System.currentTimeMillis();
            this.heading = 57.29578F * azimut; // radians to degrees
            // Azimuth lies between -π and π radians, so negative headings are shifted into 0 to
            // 360: -1.0 rad gives -57.3 and then 302.7 degrees.
            if (this.heading < 0) {
                this.heading += 360;
            }
            setState(STATE_HEADING_READY);

            Logger.debug("heading is " + azimut);

            JSONStringer jsonObject;
            try {
                jsonObject = new JSONStringer();
                jsonObject.object();
                // Magnetic and true heading get the same value with no declination correction, and
                // the accuracy is sent as 0.
                jsonObject.key("magneticHeading").value(this.heading);
                jsonObject.key("trueHeading").value(this.heading);
                jsonObject.key("headingAccuracy").value(0);
                jsonObject.endObject();
                Logger.debug("JSON string is " + jsonObject.toString());

                ((HybridActivity.HybridWebView) this.webView).postLoadUrl("javascript:MDHDevice.Compass._setHeading(" + jsonObject.toString() + ")");
                // The readings are cleared only after a successful post, so a failed report keeps
                // them for the next event.
                this.magnetValues = null;
                this.accelValues = null;

            } catch (JSONException e) {
                Logger.logError(e);
                ((HybridActivity.HybridWebView) this.webView).postLoadUrl("javascript:MDHDevice.Compass._setError(" + Integer.toString(-10002) + ")");
            } catch (Exception e) {
                ((HybridActivity.HybridWebView) this.webView).postLoadUrl("javascript:MDHDevice.Compass._setError(" + Integer.toString(-10099) + ")");
            }
        }
    }
}
