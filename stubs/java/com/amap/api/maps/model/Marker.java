// Stand-in for the AMap SDK: a marker placed on an AMap.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final View mapView;
	private final String title;
	private final String snippet;
	private final boolean draggable;
	private LatLng position;
	private Object object;

	/**
	 * Made by AMap.addMarker, which lives in another package; not for app code. The marker
	 * removes itself from owner on destroy and redraws mapView when it changes.
	 */
	public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
		this.owner = owner;
		this.mapView = mapView;
		this.title = options.title;
		this.snippet = options.snippet;
		this.position = options.position;
		this.draggable = options.draggable;
	}

	/** Whether the user may drag the marker (the map's drag listener hears about it). */
	public boolean isDraggable() {
		return draggable;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		mapView.postInvalidate();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Takes the marker off its map. */
	public void destroy() {
		owner.remove(this);
		mapView.postInvalidate();
	}
}
