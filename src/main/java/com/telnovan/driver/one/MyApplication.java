/*
 * Starts Firebase, the screen-off receiver and a fused-location client when the process starts,
 * then sends the driver's position to the server while a session is active. The screens share
 * state through the public static fields: each screen sets the current activity, context and
 * foreground flag as it resumes, and location holds the latest fix. Updates start through
 * startLocationUpdates and stop through stopLocationUpdates. Because the client connects
 * asynchronously, mLocationUpdatesStarted records the request, and onConnected starts updates once
 * the connection is up. Every fix that arrives in onLocationChanged is posted in the background by
 * AsyncTaskDriverTracking.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Application class. It holds the state the screens share, starts Firebase and the location
 * client, and once a driver has signed in reports each new position to the server.
 */
public class MyApplication extends Application implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Screens such as ProfileActivity set these two in onResume, so they refer to the screen
	 * resumed last; nothing here clears them.
	 */
	public static Activity currentActivity;
	public static Context currentContext;
	/**
	 * ProfileActivity sets this true in onResume and false in onPause.
	 */
	public static boolean isAppinForground;
	public static boolean isNotificationListLoading;
	/**
	 * Last known position, written by startLocationUpdates and onLocationChanged; it stays null
	 * until the first fix arrives.
	 */
	public static Location location;
	public static GoogleApiClient mGoogleApiClient;

	// Two minutes, as the screens ask for.
	private static final long UPDATE_INTERVAL = 2 * 60 * 1000;
	private LocationRequest mLocationRequest;
	/**
	 * Records that the session wants updates even while the client is not connected yet, so
	 * onConnected knows whether to start them.
	 */
	private boolean mLocationUpdatesStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseApp.initializeApp(this);
		try {
			// The version name goes into AppConstants.BUILD_VERSION; if the package lookup fails,
			// the stack trace is printed and the field keeps its previous value.
			AppConstants.BUILD_VERSION = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Screen off is only sent to receivers registered in code.
		registerReceiver(new ScreenReceiver(), new IntentFilter(
				Intent.ACTION_SCREEN_OFF));

		// With interval and fastest interval both 120000 ms, updates come no more often than every
		// two minutes, even when other apps ask the fused provider for more.
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
				.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(UPDATE_INTERVAL);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// connect() returns at once; the outcome arrives later in onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}

	/**
	 * Called after sign-in. Updates start now if the client is connected, else once it connects.
	 */
	public void startLocationUpdates() {
		// The flag is set before the connection check, so a call made before the client connects
		// is still honoured by onConnected.
		mLocationUpdatesStarted = true;
		if (mGoogleApiClient.isConnected()) {
			// getLastLocation can return null when no fix is cached; location then stays null
			// until onLocationChanged runs.
			location = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}
	}

	/**
	 * Called when the session ends.
	 */
	public void stopLocationUpdates() {
		// Clearing the flag stops a later onConnected from restarting updates after sign-out.
		mLocationUpdatesStarted = false;
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// After any connect or reconnect, updates resume only while a session still wants them.
		if (mLocationUpdatesStarted) {
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		// Each fix starts its own task. The driver and session IDs are read from preferences at
		// the moment of the fix.
		location = pLocation;
		new AsyncTaskDriverTracking(PreferenceUtils.getDriverID(this),
				PreferenceUtils.getSessionID(this),
				String.valueOf(pLocation.getLatitude()),
				String.valueOf(pLocation.getLongitude())).execute();
	}

	// Async task for sending the driver's position to the server
	class AsyncTaskDriverTracking extends AsyncTask<Void, Void, Void> {
		private String mDriverId;
		private String mSessionId;
		private String mLatitude;
		private String mLongitude;

		AsyncTaskDriverTracking(String driverId, String sessionId,
				String latitude, String longitude) {
			mDriverId = driverId;
			mSessionId = sessionId;
			mLatitude = latitude;
			mLongitude = longitude;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The four fields are DriverID, SessionId, latitude and longitude, with the
				// coordinates as decimal text. The server's answer is not read, and an exception
				// is only printed.
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("DriverID", mDriverId));
				nameValuePairs.add(new BasicNameValuePair("SessionId", mSessionId));
				nameValuePairs.add(new BasicNameValuePair("latitude", mLatitude));
				nameValuePairs.add(new BasicNameValuePair("longitude", mLongitude));
				WebRequest.driverTracking(nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
