// Stand-in for the AMap SDK: the map's on-screen control settings (kept, not drawn).
package com.amap.api.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
