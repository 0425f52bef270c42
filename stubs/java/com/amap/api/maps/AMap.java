// Stand-in for the AMap SDK: the map behind a MapView. It keeps markers, listeners and a camera,
// with no tiles. Its own location is the last fix its LocationSource gave it. The camera is just the visible region, a LatLngBounds, that
// Projection stretches over the MapView.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	/** The camera starts centred on Beijing, 0.01 degrees wide and high. */
	private static final LatLng DEFAULT_CENTRE = new LatLng(39.9087, 116.3975);
	private static final double DEFAULT_SPAN = 0.01;
	/** newLatLngBounds never shows less than this many degrees either way. */
	private static final double MIN_SPAN = 0.005;

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	private LatLngBounds region = region(DEFAULT_CENTRE.latitude, DEFAULT_CENTRE.longitude,
			DEFAULT_SPAN, DEFAULT_SPAN);

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private OnMarkerDragListener markerDragListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap(View view) {
		this.view = view;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Called when the view resumes: a map with my-location enabled activates its source. */
	void activateLocation() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(location -> {
				myLocation = location;
				view.postInvalidate();
			});
		}
	}

	/** The last fix the location source gave, or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * zoomTo keeps the centre and makes the region 360/2^zoom degrees wide and equally many
	 * degrees high. newLatLngBounds makes the region the bounds (each span at least MIN_SPAN,
	 * about the same centre); when the view has a size, each span is then widened so that the
	 * bounds sit padding pixels inside every edge.
	 */
	public void moveCamera(CameraUpdate update) {
		double south = region.southwest.latitude;
		double north = region.northeast.latitude;
		double west = region.southwest.longitude;
		double east = region.northeast.longitude;
		if (update.bounds == null) {
			double span = 360 / Math.pow(2, update.zoom);
			region = region((south + north) / 2, (west + east) / 2, span, span);
		} else {
			LatLngBounds b = update.bounds;
			double latSpan = Math.max(b.northeast.latitude - b.southwest.latitude, MIN_SPAN);
			double lngSpan = Math.max(b.northeast.longitude - b.southwest.longitude, MIN_SPAN);
			int w = view.getWidth();
			int h = view.getHeight();
			int p = update.padding;
			if (p > 0 && w > 2 * p && h > 2 * p) {
				lngSpan = lngSpan * w / (w - 2 * p);
				latSpan = latSpan * h / (h - 2 * p);
			}
			region = region((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2, latSpan, lngSpan);
		}
		view.postInvalidate();
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		view.postInvalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, view);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	/** A projection of the camera as it is now. */
	public Projection getProjection() {
		return new Projection(region, view);
	}

	/** For tests: the markers now on the map, oldest first. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	private static LatLngBounds region(double centreLat, double centreLng, double latSpan,
			double lngSpan) {
		return new LatLngBounds.Builder()
				.include(new LatLng(centreLat - latSpan / 2, centreLng - lngSpan / 2))
				.include(new LatLng(centreLat + latSpan / 2, centreLng + lngSpan / 2)).build();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}
}
