// Stand-in (outside SDK): stands for AMap map SDK's AMap, the controller of a MapView. It keeps the camera and the
// markers, has its MapView redrawn, and calls the listeners the app registers:
//  - OnCameraChangeListener: onCameraChange whenever the camera really moves (moveCamera, animateCamera, or a finger
//    dragging the view), onCameraChangeFinish when the move is over (at once for moveCamera/animateCamera, on finger
//    up for a drag). A move to where the camera already is reports nothing.
//  - OnMarkerClickListener: a tap on a drawn marker; if it returns false the marker's info window (title/snippet) opens.
//  - OnInfoWindowClickListener: a tap on the open info window.
//  - LocationSource: activate(listener) on setMyLocationEnabled(true), deactivate() when disabled or the view is
//    destroyed; locations fed to that listener are drawn as the my-location dot.
// A fresh map looks at Beijing, zoom 10. getMapScreenMarkers() lists the markers added.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			view.invalidate();
		}
	};
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.invalidate();
		}
	};
	private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);
	final List<Marker> markers = new ArrayList<Marker>();
	Marker infoWindowMarker;
	Location myLocation;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private int myLocationType;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, redraw);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** 地图上的全部标记 */
	public List<Marker> getMapScreenMarkers() {
		// Copies every marker added, wherever it lies. The SDK's getMapScreenMarkers returns only
		// the markers within the current screen.
		return new ArrayList<Marker>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		if (move(update.applyTo(camera)) && cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/**
	 * durationMs is ignored: the camera jumps at once and then onFinish runs. The SDK animates
	 * over durationMs and calls onCancel if the animation is interrupted.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/** 移动镜头; 真的移动了才通知 onCameraChange 并返回 true */
	boolean move(CameraPosition to) {
		if (to.zoom == camera.zoom && to.target.latitude == camera.target.latitude
				&& to.target.longitude == camera.target.longitude) {
			return false;
		}
		camera = to;
		view.invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(to);
		}
		return true;
	}

	/** 手指拖动结束 */
	void dragFinished() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			infoWindowMarker = marker.getTitle() != null ? marker : null;
			view.invalidate();
		}
	}

	void clickInfoWindow() {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
			myLocation = null;
			view.invalidate();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
