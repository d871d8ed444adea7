// Stand-in (outside SDK): stands for AMap map SDK's MyLocationStyle, how the map draws the my-location dot and circle.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor = 0xFF3377FF;
	int radiusFillColor = 0x403377FF;
	float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
