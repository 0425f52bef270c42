// Stand-in for the AMap location SDK: the names of its location providers.
package com.amap.api.location;

public final class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
