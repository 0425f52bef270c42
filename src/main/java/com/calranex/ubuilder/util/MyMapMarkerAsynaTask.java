/*
 * Looks up an address for a point off the UI thread and then adds a marker to the map, with the
 * address as its snippet and the scene attached. addressName is built in doInBackground and read
 * in onPostExecute. There is no server save and no progress dialog, and the Geocoder used is the
 * one from the constructor.
 */
package com.calranex.ubuilder.util;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calranex.ubuilder.obj.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyMapMarkerAsynaTask extends AsyncTask<Geocoder, Integer, String> {
	private MarkerOptions markerOptions;
	private Geocoder coder;
	private LatLng point;
	private AMap aMap;
	private Scene scene;

	private Marker marker;
	/**
	 * Starts empty, so the marker gets an empty snippet when no address is found or the lookup
	 * fails.
	 */
	private String addressName = "";

	public MyMapMarkerAsynaTask(MarkerOptions markerOptions, Geocoder coder,
			LatLng point, AMap aMap, Scene scene) {
		this.markerOptions = markerOptions;
		this.coder = coder;
		this.point = point;
		this.aMap = aMap;
		this.scene = scene;

	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "onPreExecute");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(String result) {

		// Always runs, because doInBackground catches the IOException itself.
		markerOptions.snippet(addressName);
		marker = aMap.addMarker(markerOptions);
		marker.setObject(scene);

	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected String doInBackground(Geocoder... arg0) {
		List<Address> address = new ArrayList<Address>();
		try {
			// Asks for up to two results but uses only the first.
			address = coder.getFromLocation(point.latitude, point.longitude, 2);
			// 找不到地址时标记仍然显示，只是没有地址名
			if (address != null && address.size() > 0) {
				Address address1 = address.get(0);
				if (address1.getAdminArea() != null) {
					// The parts are joined with no separator, and each is skipped when null.
					addressName += address1.getAdminArea();
				}
				if (address1.getSubLocality() != null) {
					addressName += address1.getSubLocality();
				}
				if (address1.getFeatureName() != null) {
					addressName += address1.getFeatureName();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null because the address text travels through the addressName field.
		return null;
	}

}
