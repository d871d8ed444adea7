// Stand-in (outside SDK): stands for AMap location SDK's AMapLocationListener (old LocationManagerProxy API).
// Like the original it extends android.location.LocationListener, so callers also implement its four methods.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
