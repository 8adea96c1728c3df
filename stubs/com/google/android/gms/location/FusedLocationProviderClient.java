package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' FusedLocationProviderClient (served only as an AAR): answers
 * from the platform LocationManager, taking the newest fix that any provider holds.
 */
public class FusedLocationProviderClient {

	private final LocationManager locationManager;

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The priority picks no provider here and the cancellation token is not used: the newest fix is given. */
	public Task<Location> getCurrentLocation(int priority, Object cancellationToken) {
		return getLastLocation();
	}

	public Task<Location> getLastLocation() {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return new Task<Location>(null, e);
		}
		return new Task<Location>(best, null);
	}
}
