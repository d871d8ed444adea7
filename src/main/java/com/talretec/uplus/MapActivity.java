/*
 * Shows a map on which the user either picks a point to save as the family address or views one
 * fixed, titled spot. onCreate reads the intent's "from" extra. For UserDetailActivity or
 * TeacherList it puts the movable marker on any stored family coordinates. For
 * TeacherDetailActivity it adds a titled marker and hides the address label and save button. Every
 * camera move copies the map centre into familyLat/familyLng and keeps nowMarker on it, and each
 * finished move starts an async reverse geocode that fills desc and the label. save posts rid,
 * desc and those coordinates to the profile endpoint, and the handler's succ copies them into the
 * stored user and closes the screen.
 */
package com.talretec.uplus;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own location source, AMap location listener, camera listener and geocode listener,
 * so every callback reads and writes the same fields below.
 */
public class MapActivity extends BaseActivity implements LocationSource,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMapLocationListener, View.OnClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Profile endpoint that sendData posts the chosen address to.
	 */
	private static final String URL_USER_DETAIL = Constants.API_URL
			+ "/me/profile";
	private MapView mapView;
	private Button btn_location;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Marker marker;
	private TextView tv_map_address;
	private GeocodeSearch geocoderSearch;
	/**
	 * Address text from the last successful reverse geocode with the province prefix cut off; it
	 * stays empty until a geocode succeeds and is sent as addFamily.
	 */
	private String desc = "";
	/**
	 * locationLat/locationLng hold the latest device fix; btn_location recentres on them, so
	 * before any fix it recentres on 0,0.
	 */
	private double locationLng = 0L;
	private double locationLat = 0L;
	/**
	 * Seeded from the intent, then overwritten with the camera centre on every camera change;
	 * these are the values posted and later saved into the user.
	 */
	private double familyLng = 0L;
	private double familyLat = 0L;
	/**
	 * True once the map already has a point to show; while false, the first device fix moves the
	 * camera to the user's position.
	 */
	private boolean hasLatLon = false;
	private ProgressDialog mypDialog;
	private UplusHandler mHandler = null;
	private Button btn_back;
	private Button btn_saveTV;
	private String input_result = "";
	private double lng = 0;
	private double lat = 0;
	private String title = null;
	private String markInfo = null;
	/**
	 * Set only in the TeacherDetailActivity case with a non-zero lng; while set, every location
	 * fix pulls the camera back to it.
	 */
	private Marker showMarker = null;
	/**
	 * Movable marker that onCameraChange keeps at the camera centre.
	 */
	private Marker nowMarker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initActivityTitle("选择家庭地址");
		mapView = (MapView) findViewById(R.id.map_main);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		// initView and init must run before the extras are read, because the branches below use
		// aMap, tv_map_address and btn_saveTV.
		initView();
		init();
		initHandler();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& (bundle.getString("from").equals("UserDetailActivity") || bundle
						.getString("from").equals("TeacherList"))) {
			try {
				familyLat = bundle.getDouble("familyLat");
				familyLng = bundle.getDouble("familyLng");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "familyLat = " + familyLat + ";familyLng = " + familyLng);
			// A zero on either axis counts as no stored point; for example familyLat 0 with
			// familyLng 116 leaves hasLatLon false, so the first fix recentres the map.
			if (familyLat != 0 && familyLng != 0) {
				hasLatLon = true;
				nowMarker = aMap
						.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.position(new LatLng(familyLat, familyLng))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.icon_map_move))
								.perspective(true).draggable(true)// 设置Marker可拖动
								.period(50));
				if (nowMarker != null) {
					aMap.moveCamera(CameraUpdateFactory
							.changeLatLng(new LatLng(familyLat, familyLng)));// 设置中心点
				}
			} else {
				hasLatLon = false;
			}
		}
		// hasLatLon is set true even when lng is 0, so fixes never recentre here; with lng 0 no
		// marker is added and the label and save button stay visible.
		if (bundle != null
				&& (bundle.getString("from").equals("TeacherDetailActivity"))) {
			lng = bundle.getDouble("lng");
			lat = bundle.getDouble("lat");
			title = bundle.getString("title");
			markInfo = bundle.getString("markInfo");
			LogUtil.i(TAG, "lat=" + lat + ";lng=" + lng);
			hasLatLon = true;
			if (lng != 0) {
				showMarker = aMap
						.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.position(new LatLng(lat, lng))
								.title(title)
								.snippet(markInfo)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_huoli_class_pos))
								.perspective(true).draggable(true)// 设置Marker可拖动
								.period(50));
			}
			initActivityTitle(title);
			if (showMarker != null) {
				tv_map_address.setVisibility(View.GONE);
				btn_saveTV.setVisibility(View.GONE);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat,
						lng)));// 设置中心点
			}
		}
	}

	private void initHandler() {
		// Only succ and relogin act; the other outcomes are left empty.
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ(Message msg) {
				// Copies the current desc and coordinates into the stored user, turning each
				// double into text by concatenation (39.9 becomes "39.9"); these are the field
				// values at reply time.
				UserBean user = gapp.getUser_2();
				user.setAddFamily(desc);
				user.setFamilyLat(familyLat + "");
				user.setFamilyLng(familyLng + "");
				gapp.saveUser(user);
				Log.i(TAG, "address = " + gapp.getUser_2().getAddFamily());
				finish();
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {
			}
		};
	}

	private void init() {
		// The guard keeps getMap and setUpMap from running again once aMap is set.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory
				.fromResource(R.drawable.temp_point));
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icons(giflist).period(50));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.temp_location_marker));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// Registering this as the location source and then enabling the location layer makes the
		// map call activate, which starts the location requests.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setLogoPosition(1);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(1);
		aMap.setOnCameraChangeListener(this);
	}

	private void initView() {
		tv_map_address = (TextView) findViewById(R.id.tv_map_address);
		tv_map_address.setText("地址定位中......");
		btn_back = (Button) findViewById(R.id.backBtn);
		btn_saveTV = (Button) findViewById(R.id.saveTV);
		btn_back.setOnClickListener(this);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The location requests that activate started end with the screen.
		deactivate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Network provider, at most one update per 2000 ms and per 10 m; fixes arrive in
		// onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * The plain Location callbacks do nothing; fixes are handled by the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored once deactivate has cleared mListener.
		if (mListener != null && aLocation != null) {
			locationLat = aLocation.getLatitude();
			locationLng = aLocation.getLongitude();
			// In view mode each fix animates back to showMarker over 300 ms at the current zoom,
			// so a pan away lasts only until the next fix.
			if (showMarker != null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(showMarker.getPosition(), aMap
								.getCameraPosition().zoom);
				aMap.animateCamera(cameraUpdate, 300, null);// 缩放地图
			}
			// Only the first fix recentres on the device; setting hasLatLon stops later fixes from
			// moving the camera.
			if (!hasLatLon) {
				for(int i = 0; i < 1000 ; i++) {
					aMap.moveCamera(CameraUpdateFactory
							.changeLatLng(new LatLng(locationLat, locationLng)));
					LogUtil.i(TAG, "locationgLat = " + locationLat
							+ ", locationLng = " + locationLng);
				}
				hasLatLon = true;
			}
		}
	}

	/**
	 * Takes a View so it can act as a click handler; it only calls sendData.
	 */
	public void save(View view) {
		sendData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_location:
			// The camera move that follows also moves nowMarker and familyLat/familyLng here, so
			// this picks the device position as the address.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					locationLat, locationLng)));// 设置中心点
			break;
		default:
			break;
		}
	}

	private void sendData() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid",
				gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("addFamily", desc));
		// The chosen point (the camera centre) is sent once it is non-zero. rid falls back to an
		// empty string when it is null.
		if (familyLng != 0 && familyLat != 0) {
			params.add(new BasicNameValuePair("familyLng", familyLng + ""));
			params.add(new BasicNameValuePair("familyLat", familyLat + ""));
		}
		// The request runs on its own thread; its result comes back through mHandler, whose succ
		// saves the user and finishes.
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_USER_DETAIL, TAG,
				mHandler, params, 1);
		mThread.start();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Called while the camera moves; the centre becomes the candidate family point and the
		// marker follows it.
		familyLat = cameraPosition.target.latitude;
		familyLng = cameraPosition.target.longitude;
		if (cameraPosition.target != null) {
			if (nowMarker == null) {
				nowMarker = aMap
						.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.position(new LatLng(familyLat, familyLng))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.icon_map_move))
								.perspective(true).draggable(true)// 设置Marker可拖动
								.period(50));
			} else {
				nowMarker.setPosition(new LatLng(familyLat, familyLng));
			}
		}
		if (nowMarker != null) {
			aMap.moveCamera(CameraUpdateFactory
					.changeLatLng(new LatLng(familyLat, familyLng)));// 设置中心点
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Reverse-geocodes the final centre within a 20 m radius using AMap coordinates; the
		// answer arrives in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 fills the address; every other code shows a toast and leaves desc unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				desc = result.getRegeocodeAddress().getFormatAddress();
				// Cuts off everything up to the end of the province name; for example "Guangdong
				// Shenzhen Nanshan" with province "Guangdong" (index 0, length 9) becomes "
				// Shenzhen Nanshan".
				int i = desc.indexOf((result.getRegeocodeAddress()).getProvince());// 返回指定字符的索引。
				int j = (result.getRegeocodeAddress()).getProvince().length();
				desc = desc.substring(i + j);
				// The label shows the same text that sendData will post.
				tv_map_address.setText(desc);
			} else {
				ToastUtil.showShort(getApplicationContext(), "对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 27) {
			ToastUtil.showShort(getApplicationContext(), "搜索失败，请检查网络连接！");
		} else if (rCode == 32) {
			ToastUtil.showShort(getApplicationContext(), "key验证无效！");
		} else {
			ToastUtil.showShort(getApplicationContext(), "未知错误，请稍后重试！");
		}
	}
}
