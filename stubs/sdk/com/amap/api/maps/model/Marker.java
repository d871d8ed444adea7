// Stand-in (outside SDK): stands for AMap map SDK's Marker, a point the map keeps and draws.
// A marker added without a position is kept but not drawn.
package com.amap.api.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private final Runnable onChange;

	/** 由地图创建 (AMap.addMarker); onChange 让地图重画 */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
		onChange.run();
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public boolean isDraggable() {
		return options.draggable;
	}
}
