// Stand-in for the AMap SDK: converts between screen pixels and LatLngs. The camera's visible
// region is stretched linearly over the MapView: left edge = west, right edge = east, top edge =
// north, bottom edge = south.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class Projection {
	private final LatLngBounds region;
	private final View view;

	Projection(LatLngBounds region, View view) {
		this.region = region;
		this.view = view;
	}

	/** point is in screen coordinates, as View.getLocationOnScreen gives them. */
	public LatLng fromScreenLocation(Point point) {
		int[] origin = new int[2];
		view.getLocationOnScreen(origin);
		double fx = (point.x - origin[0]) / (double) width();
		double fy = (point.y - origin[1]) / (double) height();
		double west = region.southwest.longitude;
		double north = region.northeast.latitude;
		return new LatLng(north - fy * (north - region.southwest.latitude),
				west + fx * (region.northeast.longitude - west));
	}

	/** The inverse of fromScreenLocation, rounded to whole pixels. */
	public Point toScreenLocation(LatLng latLng) {
		int[] origin = new int[2];
		view.getLocationOnScreen(origin);
		Point p = toViewPoint(latLng);
		p.offset(origin[0], origin[1]);
		return p;
	}

	/** The point in the MapView's own coordinates. */
	Point toViewPoint(LatLng latLng) {
		double west = region.southwest.longitude;
		double north = region.northeast.latitude;
		double fx = (latLng.longitude - west) / (region.northeast.longitude - west);
		double fy = (north - latLng.latitude) / (north - region.southwest.latitude);
		return new Point((int) Math.round(fx * width()), (int) Math.round(fy * height()));
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : 1;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : 1;
	}
}
