/*
 * Classifies device tilt into four screen orientations from sensor readings and logs each change.
 * The constructor fetches the sensor manager, while the classification lives in a single static
 * listener, so its last-orientation state is shared across all instances and is kept after
 * release().
 */
package com.velraria.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.lansabex.sdk.core.util.Logger;

public class OrientationTracker {
    public WebView webView = null;
    public Context context = null;

    private SensorManager sensorManager = null;
    public Sensor sensor = null;

    enum ScreenOrientation {TOP, BOTTOM, LEFT, RIGHT;}

    private static SensorEventListener listener = new SensorEventListener() {

        private ScreenOrientation orientation = null;
        private ScreenOrientation lastOrientation = null;

        private float rawX;
        private float rawY;
        private float rawZ;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            rawX = event.values[0];
            rawY = event.values[1];
            rawZ = event.values[2];

            // Y ranges are tested before Z, so Y=-90 with Z=60 gives TOP; Y between -135 and -45
            // gives TOP, between 45 and 135 BOTTOM, otherwise Z above 45 is RIGHT and below -45
            // LEFT, and readings in none of these keep the previous orientation.
            if (rawY < -45 && rawY > -135) {
                orientation = ScreenOrientation.TOP;
            } else if (rawY > 45 && rawY < 135) {
                orientation = ScreenOrientation.BOTTOM;
            } else if (rawZ > 45) {
                orientation = ScreenOrientation.RIGHT;
            } else if (rawZ < -45) {
                orientation = ScreenOrientation.LEFT;
            }

            // orientation changed
            if (null != orientation && !orientation.equals(lastOrientation)) {

                switch (orientation) {
                    case TOP:
                        Logger.debug("TOP");
                        break;
                    case BOTTOM:
                        Logger.debug("BOTTOM");
                        break;
                    case LEFT:
                        Logger.debug("LEFT");
                        break;
                    case RIGHT:
                        Logger.debug("RIGHT");
                        break;
                    default:
                }
                lastOrientation = orientation;
            }
        }
    };

    public OrientationTracker(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void release() {

        this.context = null;
        this.webView = null;
    }
}
