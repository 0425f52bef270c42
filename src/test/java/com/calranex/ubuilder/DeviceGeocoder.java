package com.calranex.ubuilder;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for map tests: every Geocoder the app makes answers with the address a
 * test has set, as a device with a network would; with none set it answers nothing.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Static, so every Geocoder instance answers with the same list. An empty list means no
	 * address is found.
	 */
	static List<Address> answer = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// The coordinates and maxResults are ignored.
		return answer;
	}
}
