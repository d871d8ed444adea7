// Stand-in (outside SDK): stands for AMap search SDK's RegeocodeQuery: the point to reverse-geocode, a search
// radius in metres and the coordinate type ("autonavi" or "gps").
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;
	final String latLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
