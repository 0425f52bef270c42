// Stand-in for the AMap location SDK: a location fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** A copy of a fix from Android's own LocationManager. */
	public AMapLocation(Location location) {
		super(location);
	}
}
