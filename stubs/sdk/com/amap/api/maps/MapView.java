// Stand-in (outside SDK): stands for AMap map SDK's MapView. A plain View that draws no tiles: a light grid that
// moves with the camera, the markers that have a position (draggable ones red, others blue), the open info window
// and the my-location dot. A finger drag pans the camera, a tap hits a marker or the open info window; the AMap
// from getMap() reports those to the app's listeners. Projection is Web Mercator, 256 dp tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final RectF infoRect = new RectF();
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
	}

	/**
	 * Empty here, as are onResume and onPause. The SDK's MapView needs onCreate before its map can
	 * show, but this view draws from its first layout without it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	private double[] project(LatLng p) {
		double size = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	private PointF toScreen(LatLng p) {
		double[] c = project(map.getCameraPosition().target);
		double[] q = project(p);
		return new PointF((float) (getWidth() / 2f + q[0] - c[0]), (float) (getHeight() / 2f + q[1] - c[1]));
	}

	private LatLng fromScreen(float x, float y) {
		double size = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
		double[] c = project(map.getCameraPosition().target);
		double wx = c[0] + x - getWidth() / 2f;
		double wy = c[1] + y - getHeight() / 2f;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(lat, wx / size * 360 - 180);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDE9DF);
		double[] c = project(map.getCameraPosition().target);
		float step = 64 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFD3CEC2);
		for (float x = (float) ((getWidth() / 2f - c[0]) % step + step) % step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = (float) ((getHeight() / 2f - c[1]) % step + step) % step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		if (map.myLocation != null) {
			PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF1565C0);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
		for (Marker m : map.markers) {
			if (m.getPosition() == null) {
				continue;
			}
			PointF p = toScreen(m.getPosition());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(m.isDraggable() ? 0xFFE53935 : 0xFF1E88E5);
			canvas.drawCircle(p.x, p.y, 10 * density, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 10 * density, paint);
		}
		infoRect.setEmpty();
		Marker info = map.infoWindowMarker;
		if (info != null && info.getPosition() != null) {
			PointF p = toScreen(info.getPosition());
			String text = info.getSnippet() == null ? info.getTitle() : info.getTitle() + "  " + info.getSnippet();
			float w = paint.measureText(text) + 16 * density;
			infoRect.set(p.x - w / 2, p.y - 48 * density, p.x + w / 2, p.y - 16 * density);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRect(infoRect, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(text, infoRect.left + 8 * density, infoRect.bottom - 11 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only a one-finger drag pans the camera here. There is no pinch or double-tap zoom, which
		// the SDK's map view handles by default.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(e.getX() - downX, e.getY() - downY) > 8 * density) {
				dragging = true;
			}
			if (dragging) {
				map.move(new CameraPosition(
						fromScreen(getWidth() / 2f + lastX - e.getX(), getHeight() / 2f + lastY - e.getY()),
						map.getCameraPosition().zoom));
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragFinished();
			} else if (!infoRect.isEmpty() && infoRect.contains(e.getX(), e.getY())) {
				map.clickInfoWindow();
			} else {
				Marker hit = null;
				for (int i = map.markers.size() - 1; i >= 0 && hit == null; i--) {
					Marker m = map.markers.get(i);
					if (m.getPosition() != null) {
						PointF p = toScreen(m.getPosition());
						if (Math.hypot(p.x - e.getX(), p.y - e.getY()) <= 16 * density) {
							hit = m;
						}
					}
				}
				if (hit != null) {
					map.clickMarker(hit);
				} else {
					// 点空白处关闭信息窗
					map.infoWindowMarker = null;
					invalidate();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
