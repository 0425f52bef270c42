// Stand-in for the AMap SDK: makes CameraUpdates. See AMap.moveCamera for what they do.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Keeps the centre; the visible region becomes 360/2^zoom degrees wide and high. */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom, null, 0);
	}

	/** The visible region becomes the bounds, widened by padding pixels on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(Float.NaN, bounds, padding);
	}
}
