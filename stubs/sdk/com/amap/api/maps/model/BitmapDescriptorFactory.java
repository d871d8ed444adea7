// Stand-in (outside SDK): stands for AMap map SDK's BitmapDescriptorFactory (only fromResource is called).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
