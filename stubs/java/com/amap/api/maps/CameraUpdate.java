// Stand-in for the AMap SDK: a camera move, made by CameraUpdateFactory and applied by
// AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	/** Set for a zoomTo move; NaN otherwise. */
	final float zoom;
	/** Set for a newLatLngBounds move; null otherwise. */
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
