// Stand-in (outside SDK): stands for AMap location SDK's LocationManagerProxy (old API, the device's location service).
// requestLocationData reports ONE fix, asynchronously (posted to the main looper, as a device would call back),
// unless removeUpdates/destroy for that listener comes first. The fix comes from system properties:
//   uplus.lat       latitude            (default 30.6302, 桐乡)
//   uplus.lng       longitude           (default 120.5650)
//   uplus.province  province of the fix (default 浙江省)
//   uplus.city      city of the fix     (default 嘉兴市)
//   uplus.district  district of the fix (default 桐乡市)
// Both destroy() and destory() exist, since the app calls both spellings.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** true: 混合定位含GPS; false: 纯网络定位 (这里两者给出同一个位置) */
	public void setGpsEnable(boolean enable) {
	}

	/**
	 * minTime and minDistance are ignored and one fix is sent. The SDK keeps reporting at that
	 * interval until removeUpdates.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.remove(listener)) {
					listener.onLocationChanged(currentFix(provider));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	public void destory() {
		destroy();
	}

	private AMapLocation currentFix(String provider) {
		AMapLocation loc = new AMapLocation(provider);
		loc.setLatitude(Double.parseDouble(System.getProperty("uplus.lat", "30.6302")));
		loc.setLongitude(Double.parseDouble(System.getProperty("uplus.lng", "120.5650")));
		loc.setTime(System.currentTimeMillis());
		loc.province = System.getProperty("uplus.province", "浙江省");
		loc.city = System.getProperty("uplus.city", "嘉兴市");
		loc.district = System.getProperty("uplus.district", "桐乡市");
		return loc;
	}
}
