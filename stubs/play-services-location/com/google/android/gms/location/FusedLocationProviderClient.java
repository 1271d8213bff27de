/*
 * Stand-in for Google Play services' FusedLocationProviderClient: the last fix comes from the
 * platform LocationManager, as a completed Task of the real play-services-tasks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

	private final Context mContext;

	FusedLocationProviderClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public Task<Location> getLastLocation() {
		return Tasks.forResult(FusedLocationProviderApi.getLastLocation(mContext));
	}
}
