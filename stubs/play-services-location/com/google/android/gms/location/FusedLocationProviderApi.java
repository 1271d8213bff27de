/*
 * Stand-in for Google Play services' FusedLocationProviderApi: the newest fix of the platform
 * LocationManager's enabled providers, and updates from them.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, whose FusedLocationProviderApi is an interface that fuses its sources,
 * this stub is a class that simply picks the newest last fix among the LocationManager's enabled
 * providers.
 */
public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	static Location getLastLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return newest;
	}

	public Location getLastLocation(GoogleApiClient client) {
		return getLastLocation(client.getContext());
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			for (String provider : locationManager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue; // it only repeats the other providers' fixes
				}
				// Only the request's fastest interval is used, as the platform's minimum time,
				// with zero minimum distance; its interval and priority are ignored, whereas Play
				// services honours both.
				locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
						platformListener, Looper.getMainLooper());
			}
			mListeners.put(listener, platformListener);
		} catch (SecurityException e) {
			// Without a location permission no updates come, as with the real API.
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(platformListener);
		}
	}
}
