// Stand-in (outside SDK): stands for AMap map SDK's BitmapDescriptor, an image for a marker (here: the drawable's id).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
