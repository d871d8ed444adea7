// Stand-in (outside SDK): stands for AMap map SDK's UiSettings. The stand-in map draws no controls or logo,
// so these settings are only kept.
package com.amap.api.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled;
	private int logoPosition;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
