/*
 * Stand-in for Google Play services' LocationServices (play-services-location), whose client works
 * through the Google Play services app. Its APIs read the platform LocationManager instead.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class LocationServices {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API",
			new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
				@Override
				public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener listener) {
					// Unlike Play services, building this API's client throws here; the
					// GoogleApiClient stub ignores added APIs, so it never builds one.
					throw new UnsupportedOperationException("The stand-in builds no Play services client");
				}
			}, new Api.ClientKey<Api.Client>());

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
