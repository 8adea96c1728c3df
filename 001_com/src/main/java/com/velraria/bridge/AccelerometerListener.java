/*
 * Receives accelerometer readings and forwards each one to the page as a JavaScript call carrying
 * the X, Y and Z values. Readings are dropped while state is STATE_IDLE, which is the value the
 * constructor sets, so code outside this class must change the public state field before any
 * update reaches the page. The first accepted reading moves the state to STATE_ACTIVE, and release
 * drops the context and view references.
 */
package com.velraria.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;

public class AccelerometerListener implements SensorEventListener {
    public static int STATE_STOPPED = 3;
    /**
     * Has no initializer, so it is 0, the value onSensorChanged treats as not running.
     */
    public static int STATE_IDLE;

    public static int STATE_STARTING = 1;
    public static int STATE_ACTIVE = 2;

    public WebView webView;
    public Context context;

    private SensorManager sensorManager;
    public Sensor sensor;

    public int state;

    public float timeoutMs;
    public long timestamp;

    public float accelX; // acceleration along the X axis
    public float accelY; // acceleration along the Y axis
    public float accelZ; // acceleration along the Z axis

    // Create an accelerometer listener
    public AccelerometerListener(Context context, WebView webView) {
        super();
        this.webView = null;
        this.context = null;
        this.sensor = null;

        this.webView = webView;
        this.context = context;

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.timeoutMs = 30000;


        this.accelX = 0;
        this.accelY = 0;
        this.accelZ = 0;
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
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only accelerometer events count; any other sensor type delivered to this listener is
        // ignored.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        if (state == STATE_IDLE) { // If not running, then just stop
            return;
        }

        this.timestamp = System.currentTimeMillis();
        this.accelX = event.values[0];
        this.accelY = event.values[1];
        this.accelZ = event.values[2];

        // Each accepted reading is posted at once, with the three floats joined in Java's default
        // float formatting, for example (0.12, 9.8, -0.3).
        setState(STATE_ACTIVE);

        ((HybridActivity.HybridWebView) webView).postLoadUrl("javascript:MDHDevice.Accelerator._onUpdate(" + this.accelX + ", " + this.accelY + ", " + this.accelZ + ")");
    }
}
