/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which connects through the
 * Google Play services app that Robolectric's device has not got. Only the members the app calls.
 * Connecting always succeeds: the location APIs behind it read the platform LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private ConnectionCallbacks mConnectionCallbacks;
	private boolean mConnected;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		mContext = context.getApplicationContext();
		mConnectionCallbacks = callbacks;
	}

	public Context getContext() {
		return mContext;
	}

	/** Connects on the main looper and then tells the connection callbacks, as the real client does. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnected = true;
				if (mConnectionCallbacks != null) {
					mConnectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Disconnects; the connection callbacks are told nothing more. */
	public void disconnect() {
		mConnected = false;
		mConnectionCallbacks = null;
	}

	public static final class Builder {
		private final Context mContext;
		private ConnectionCallbacks mConnectionCallbacks;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mConnectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mConnectionCallbacks);
		}
	}
}
