// Stand-in (outside SDK): stands for AMap map SDK's CameraUpdate: a change of the camera (new centre and/or zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** 作用于当前镜头后得到的新镜头; 未指定的部分保持不变 */
	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target != null ? target : current.target,
				zoom != null ? zoom : current.zoom);
	}
}
