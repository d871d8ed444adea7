// Stand-in (outside SDK): stands for AMap map SDK's MarkerOptions, the builder AMap.addMarker takes.
// icons + period describe a frame animation; the stand-in map only keeps them.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
	float anchorU = 0.5f;
	float anchorV = 1f;
	LatLng position;
	String title;
	String snippet;
	ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	int period = 20;
	boolean perspective;
	boolean draggable;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
