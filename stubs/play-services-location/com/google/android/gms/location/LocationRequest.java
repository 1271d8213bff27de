/*
 * Stand-in for Google Play services' LocationRequest: the settings the app gives.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long mInterval = 3600000L;
	private long mFastestInterval = 600000L;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * The priority is stored unchecked, unlike Play services, which rejects values it does not
	 * know.
	 */
	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public long getFastestInterval() {
		return mFastestInterval;
	}
}
