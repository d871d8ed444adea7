// Stand-in (outside SDK): stands for AMap location SDK's LocationProviderProxy (old LocationManagerProxy API).
// Only the provider name the app passes to requestLocationData.
package com.amap.api.location;

public class LocationProviderProxy {
	/** 网络定位 */
	public static final String AMapNetwork = "lbs";
}
