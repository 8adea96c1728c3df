/*
 * Forwards location updates from the platform location service into a web page by loading
 * JavaScript that calls the page's GPS position or error callbacks. Once requestUpdates has
 * registered this object as listener, onLocationChanged serializes each fix to JSON and posts it,
 * or posts a numeric error code instead. onActivityResult handles the return of request 1024 by
 * picking a provider, and stop() removes updates and drops every reference. The webView must be a
 * HybridWebView, because each post casts to it.
 */
package com.velraria.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.braratra.host.HybridActivity.HybridWebView;
import com.lansabex.sdk.core.util.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * This class handles requesting GPS location services.
 */
public class GpsTracker implements LocationListener {
    public WebView webView = null;
    public Context context = null;
    public LocationManager locationManager = null;
    public Boolean active = false;
    public boolean failed = false;

    /**
     * Feeds intervalForAccuracy; the default 3 yields a 100 meter minimum distance between
     * updates.
     */
    public int accuracyLevel = 3;

    public GpsTracker(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    public void stop() {

        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }

        this.locationManager = null;
        this.context = null;
        this.webView = null;
    }

    /**
     * Maps an accuracy level to the value requestUpdates passes as minimum distance in meters:
     * higher levels give finer spacing, 1 gives 1000 and 5 gives 10, and any other level,
     * including 0 or 6, gives 3.
     */
    private final int intervalForAccuracy(int accuracy) {
        switch (accuracy) {
            case 1:
                return 1000;
            case 2:
                return 500;
            case 3:
                return 100;
            case 4:
                return 50;
            case 5:
                return 10;
            default:
                return 3;
        }
    }

    /**
     * Produces an object with timestamp at the top level and a nested coords object holding
     * position, accuracy, bearing and speed; the two endObject calls close coords first, then the
     * outer object.
     */
    private final String locationToJson(Location location) throws JSONException {
        JSONStringer jsonStringer = new JSONStringer();
        jsonStringer.object();
        jsonStringer.key("timestamp").value(location.getTime());
        jsonStringer.key("coords");
        jsonStringer.object();
        jsonStringer.key("latitude").value(location.getLatitude());
        jsonStringer.key("longitude").value(location.getLongitude());
        jsonStringer.key("altitude").value(location.getAltitude());
        jsonStringer.key("accuracy").value(location.getAccuracy());
        jsonStringer.key("bearing").value(location.getBearing());
        jsonStringer.key("speed").value(location.getSpeed());
        jsonStringer.endObject();
        jsonStringer.endObject();
        return jsonStringer.toString();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Settings activity to enable location data
        if (requestCode == 1024) {
            // Only a cancelled result is handled; with both providers on, the best enabled
            // provider under no requirements is used, otherwise network is tried before GPS, and
            // if none qualifies or there is no location manager the error code is posted.
            if (resultCode == Activity.RESULT_CANCELED) { // user chose to abort it
                if (this.locationManager != null) {
                    if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
                        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setSpeedRequired(false);
                        criteria.setCostAllowed(true);

                        // get the best provider (GPS or Network)
                        String providerToUse = this.locationManager.getBestProvider(criteria, true);

                        if (providerToUse != null) {
                            this.requestUpdates(providerToUse);
                            return;
                        }

                    }

                    if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        this.requestUpdates(LocationManager.NETWORK_PROVIDER);
                        return;
                    }

                    if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        this.requestUpdates(LocationManager.GPS_PROVIDER);
                        return;
                    }
                }

                ((HybridWebView) this.webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + Logger.quote(Integer.toString(-10301)) + ")");
            }
        }
    }

    /**
     * Requires a non-null locationManager; asks for updates no more often than every 100 ms and
     * only after the movement set by accuracyLevel.
     */
    public void requestUpdates(String providerToUse) {
        this.locationManager.requestLocationUpdates(providerToUse, 100L, this.intervalForAccuracy(this.accuracyLevel), this);
    }


    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("onLocationChanged");
        String commandLine = null;

        // A null fix and a JSON failure set commandLine and are posted once at the end; a
        // successful fix is posted directly inside the try, so commandLine stays null and nothing
        // is posted twice.
        if (location == null) {
            Logger.debug("location changed to null");
            commandLine = "javascript:MDHDevice.GPS._setError("
                    + Logger.quote(Integer
                        .toString(-10301)) + ")";
        } else {
            Logger.debug("longitude:"+location.getLongitude() + ", latitude:" + location.getLatitude());

            try {
                String locString = locationToJson(location);
                Logger.debug(locString);
                ((HybridWebView) this.webView).postLoadUrl("javascript:MDHDevice.GPS._setPosition(" + locString + ")");
            } catch (JSONException e) {
                Logger.error(e);
                commandLine = "javascript:MDHDevice.GPS._setError("
                        + Logger.quote(Integer.toString(-10002))
                        + ")";
            }
        }

        if (commandLine != null) {
            ((HybridWebView) this.webView).postLoadUrl(commandLine);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug("onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug("onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.debug("onStatusChanged");
    }

}
