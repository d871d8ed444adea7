// Stand-in (outside SDK): stands for AMap map SDK's LocationSource: what the app gives the map to supply
// the my-location layer. The map calls activate when the layer is enabled and deactivate when it is disabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
