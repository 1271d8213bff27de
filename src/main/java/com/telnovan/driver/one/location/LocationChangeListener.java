/*
 * Declares one callback that receives a driver location as a LatLng.
 */
package com.telnovan.driver.one.location;

import com.google.android.gms.maps.model.LatLng;

public interface LocationChangeListener
{
	public void onChangeLocationDriver(LatLng pLocation);
}
