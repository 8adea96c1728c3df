/*
 * Tracks battery charge and charging state by registering a receiver for the battery-changed
 * broadcast as soon as the object is constructed. Each broadcast recomputes a percentage and a
 * charging flag into fields that the getters read, and until the first broadcast arrives the level
 * reads 70. stop() unregisters the receiver and drops the context, so start() must not run after
 * it.
 */
package com.velraria.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lansabex.sdk.core.util.Logger;

public class BatteryMonitor {
    private Context context = null;
    /**
     * Starting value returned before any broadcast has been handled; a later -1 means the
     * broadcast lacked a usable level or scale.
     */
    private int batteryLevel = 70;
    private int charging = 0;
    private BroadcastReceiver receiver = null;

    public BatteryMonitor(Context ctx) {
        this.context = ctx;
        this.start();
    }


    public void stop() {
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
        this.context = null;

    }

    public void start() {
        // Create Broadcast Receiver
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                // determine if we are charging
                setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING);

                // Set batteryLevel to battery level
                int batteryLevel = -1;

                // Scales the raw level to 0..100 with integer division, e.g. level 45 of scale 50
                // gives 90; a missing level or a zero scale leaves -1.
                if (level >= 0 && scale > 0) {
                    batteryLevel = (level * 100) / scale;
                }
                setBatteryLevel(batteryLevel);
                Logger.debug("Battery Level Remaining: " + batteryLevel + "%, " + status);
            }
        };


        // Register the battery receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isCharging() {
        return charging == 1;
    }

    private int setCharging(boolean isCharging) {
        return charging = isCharging ? 1 : 0;
    }

    private int setBatteryLevel(int level) {
        return batteryLevel = level;
    }

}
