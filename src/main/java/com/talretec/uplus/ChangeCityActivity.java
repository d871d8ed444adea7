/*
 * Lets the user pick a city, either from a grid of hot cities, an alphabetical pinyin list with a
 * letter side bar and search box, or the city found by a one-shot network location fix. City
 * config is read from SharedPreferences when it was fetched within the last 24 hours; otherwise it
 * is requested from the server, and the handler caches the hot, pinyin, course and price data
 * before building the lists. Every pick sets the grade on the city, stores the city as JSON under
 * "city_sp", posts message 988 with the city name as a tag set, and closes the screen. On first
 * boot the screen opens MainActivity on close and cannot be left without a pick.
 */
package com.talretec.uplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.adapter.GridViewAdp;
import com.talretec.uplus.adapter.SortCityAdapter;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.Subject;
import com.talretec.uplus.sqlite.DaoSQL;
import com.talretec.uplus.util.CharacterParser;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.JPushUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.PinyinComparator;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.ClearEditText;
import com.talretec.uplus.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChangeCityActivity extends BaseActivity implements SectionIndexer,
		AMapLocationListener {

	/**
	 * Hot cities shown in the grid; filled from the "hot_sp" cache or the server reply, and
	 * searched first when the located city is tapped.
	 */
	private List<City> _openList;
	private ListView pinyinCityLV;// 拼音
	private SideBar sideBar;
	private TextView dialog;
	private SortCityAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Full city list behind the pinyin ListView; the side bar, the search filter and the section
	 * methods all index into it.
	 */
	private List<City> pinyinCityList;
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类
	private TextView tvNofriends;
	/**
	 * Written on every scroll but not read elsewhere here.
	 */
	private int lastFirstVisibleItem = -1;
	private GridView openCityGV;// 已开通
	private GridViewAdp openGvAdp = null;
	private String URL_GET_CITY_CONFIG = Constants.API_URL + "/city/list";
	private UplusHandler mHandler = null;
	private String gpsCity = null;
	private String gpsDistrict = null;
	private SharedPreferences sp = null;
	private LinearLayout gpsLL = null;
	private TextView gpsCityBtn = null;
	/**
	 * Epoch millis of the last successful config save; zero means never fetched, which forces a
	 * server request.
	 */
	private Long lastGetConfTime = 0l;
	/**
	 * When true, picking a city restarts MainActivity and the back button refuses to leave.
	 */
	private boolean firstBoot = false;
	/**
	 * Grade copied onto whichever City the user picks before it is saved.
	 */
	private String grade = null;
	private LocationManagerProxy mLocationManagerProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		initViews();
		initActivityTitle("城市选择");
		initGaodeLoc();
		initHandler();
		sp = getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
		lastGetConfTime = sp.getLong("lastGetConfTime", 0l);
		// Cache is used only when a fetch time exists and is at most 86400000 ms (24 hours) old; a
		// save made 10 hours ago is reused, one made 25 hours ago triggers getCityConfig.
		if (lastGetConfTime != 0l && System.currentTimeMillis() - lastGetConfTime <= 86400000l) {
			LogUtil.i(TAG, "get city from pref");
			String hot_sp = sp.getString("hot_sp", null);
			if (hot_sp != null) {
				try {
					// A parse failure is only printed, leaving the grid empty for this visit.
					_openList = JSONArray.parseArray(hot_sp, City.class);
					if (_openList != null && _openList.size() > 0) {
						initOpenCity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String pinyin_sp = sp.getString("pinyin_sp", null);
			if (pinyin_sp != null) {
				// Without a cached pinyin string the list stays unset, and filterData and
				// initPinyinLV return early.
				pinyinCityList = CommTools.getPinYinCityFromJs(pinyin_sp);
				initPinyinLV();
			}
		} else {
			getCityConfig();
		}
		setLis();
		
		// Read after setLis because the click listeners only read firstBoot and grade when tapped,
		// not when attached.
		firstBoot = getIntent().getBooleanExtra("firstBoot", false);
		grade = getIntent().getStringExtra("grade");
		// Grade falls back first to the currently chosen city's grade, then to "初一" when neither
		// the intent nor that city supplies one.
		if (grade == null || grade.equals("")) {
			if (gapp.getChooseCity() != null && gapp.getChooseCity().getGrade() != null) {
				grade = gapp.getChooseCity().getGrade();
			} else {
				grade = "初一";
			}
		}
		LogUtil.i(TAG, "grade=" + grade);
		
	}
	
	private void setLis() {
		gpsLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is whatever onLocationChanged last wrote; empty means no usable fix yet.
				String gpsCityName = gpsCityBtn.getText().toString();
				if (gpsCityName != null && !gpsCityName.equals("")) {
					boolean isOpen = false;
					if (_openList != null && _openList.size() > 0) {
						for (City c : _openList) {
							// Match is a substring test of the full title against the located
							// name, so "北京" matches a title such as "北京市"; the first match wins.
							if (c.getTitle().contains(gpsCityName)) {
								c.setGrade(grade);
								gapp.setChooseCity(c);
								isOpen = true;
								break;
							}
						}
					}
					// The pinyin list is searched only when the hot list gave no match.
					if (!isOpen && pinyinCityList != null && pinyinCityList.size() > 0) {
						for (City c : pinyinCityList) {
							if (c.getTitle().contains(gpsCityName)) {
								c.setGrade(grade);
								gapp.setChooseCity(c);
								isOpen = true;
								break;
							}
						}
					}
					if (isOpen) {
						// Saved with commit, which writes synchronously, so the choice is on disk
						// before the screen finishes.
						SharedPreferences.Editor editor = sp.edit();
						String jsonCity = JSONObject.toJSONString(gapp.getChooseCity());
						LogUtil.i(TAG, "city json obj=" + jsonCity);
						editor.putString("city_sp", jsonCity);
						editor.commit();
						
						String city_name = gapp.getChooseCity().getTitle();
						Set<String> tagSet = new LinkedHashSet<String>();
						tagSet.add(city_name);
						mHandler.sendMessage(mHandler.obtainMessage(988, tagSet));
						
						// CLEAR_TOP clears any activities above an existing MainActivity so the
						// user lands on a fresh main screen.
						if (firstBoot) {
							Intent i = new Intent();
							i.setClass(ChangeCityActivity.this, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						} else {
							finish();
						}
					} else {
						ToastUtil.showLong(ChangeCityActivity.this, "亲，当前城市未开通，请选择已开通地市！");
					}
				} else {
					ToastUtil.showShort(ChangeCityActivity.this, "城市定位失败，请选择已开通城市");
				}
				
			}
		});
		
	}

	private void initGaodeLoc() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// GPS is switched off, so only the network provider is asked, with a 2000 ms interval and
		// 15 m minimum distance.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, 2000, 15, this);
	}

	/**
	 * Rebuilt on each call, so a server reply replaces an adapter built earlier from the cache.
	 */
	private void initOpenCity() {
		openGvAdp = new GridViewAdp(_openList, this);
		openCityGV.setAdapter(openGvAdp);
		openCityGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same save, tag and close sequence as the GPS row and the pinyin list.
				City cc = (City) openCityGV.getItemAtPosition(position);
				cc.setGrade(grade);
				gapp.setChooseCity(cc);
				
				SharedPreferences.Editor editor = sp.edit();
				String jsonCity = JSONObject.toJSONString(cc);
				LogUtil.i(TAG, "city json obj=" + jsonCity);
				editor.putString("city_sp", jsonCity);
				editor.commit();
				
				String city_name = gapp.getChooseCity().getTitle();
				Set<String> tagSet = new LinkedHashSet<String>();
				tagSet.add(city_name);
				mHandler.sendMessage(mHandler.obtainMessage(988, tagSet));
				
				if (firstBoot) {
					Intent i = new Intent();
					i.setClass(ChangeCityActivity.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					finish();
				}
				
			}
		});

	}

	private void initViews() {
		tvNofriends = (TextView) findViewById(R.id.no_cityTV);
		characterParser = CharacterParser.getInstance();
		openCityGV = (GridView) findViewById(R.id.gridview);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this TextView while it is pressed.
		sideBar.setTextView(dialog);
		gpsLL = (LinearLayout) findViewById(R.id.gpsLL);
		gpsCityBtn = (TextView) findViewById(R.id.gpsCityBtn);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Adapter is null until the pinyin list loads, so touches before then are
						// ignored.
						if (adapter != null) {
							// The letter's char code is the section number; a letter with no city
							// returns -1 and leaves the list where it is.
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								pinyinCityLV.setSelection(position);
							}
						}

					}
				});

		pinyinCityLV = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every keystroke, including when the field is cleared.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		pinyinComparator = new PinyinComparator();

	}

	private void initPinyinLV() {
		// An empty or missing list leaves the ListView without an adapter.
		if (pinyinCityList == null || pinyinCityList.size() == 0)
			return;

		adapter = new SortCityAdapter(this, pinyinCityList);
		pinyinCityLV.setAdapter(adapter);
		pinyinCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item comes from the ListView, so after filtering it is the city shown at that
				// row, not the one at that index in pinyinCityList.
				City cc = (City) pinyinCityLV.getItemAtPosition(position);
				cc.setGrade(grade);
				gapp.setChooseCity(cc);
				
				SharedPreferences.Editor editor = sp.edit();
				String jsonCity = JSONObject.toJSONString(cc);
				LogUtil.i(TAG, "city json obj=" + jsonCity);
				editor.putString("city_sp", jsonCity);
				editor.commit();
				
				String city_name = gapp.getChooseCity().getTitle();
				Set<String> tagSet = new LinkedHashSet<String>();
				tagSet.add(city_name);
				mHandler.sendMessage(mHandler.obtainMessage(988, tagSet));
				
				if (firstBoot) {
					Intent i = new Intent();
					i.setClass(ChangeCityActivity.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					finish();
				}
			}
		});

		pinyinCityLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int section = getSectionForPosition(firstVisibleItem);
				// On the last row the next section is taken to be the current one, which keeps
				// firstVisibleItem + 1 inside the list.
				int nextSection = firstVisibleItem + 1 < pinyinCityList.size() ? getSectionForPosition(firstVisibleItem + 1) : section;
				int position = getPositionForSection(nextSection);
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		if (pinyinCityList == null || pinyinCityList.size() == 0)
			return;
		List<City> filterDateList = new ArrayList<City>();

		if (TextUtils.isEmpty(filterStr)) {
			// Empty input restores the full list and hides the no-result label.
			filterDateList = pinyinCityList;
			tvNofriends.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			// Input is upper-cased before matching; a city is kept when its first-pinyin string
			// occurs inside the input, or when its title starts with the input.
			String s = filterStr.toUpperCase();
			for (City c : pinyinCityList) {
				String pinyin1 = c.getFirstPinyin();
				String name = c.getTitle();
				if (s.indexOf(pinyin1) != -1 || name.startsWith(s.toString())) {
					filterDateList.add(c);
				}
			}

		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		if (adapter != null) {
			adapter.updateListView(filterDateList);

			// The no-result label is shown only when nothing matches.
			if (filterDateList.size() == 0) {
				tvNofriends.setVisibility(View.VISIBLE);
			} else tvNofriends.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied; sections are plain char codes instead.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section of a row is the char code of the first letter of its pinyin, e.g. a city
		// whose pinyin starts with "B" gives 66.
		return pinyinCityList.get(position).getFirstPinyin().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan returning the first row whose first letter matches, so the list must be
		// grouped by letter for this to land on the group start; -1 when no row matches.
		for (int i = 0; i < pinyinCityList.size(); i++) {
			char firstChar = pinyinCityList.get(i).getFirstPinyin().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	/** ========================高德定位=================================== */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates are removed at once, so only the first callback is used; later fixes are never
		// requested.
		mLocationManagerProxy.removeUpdates(this);
        // An error code of zero is treated as success; anything else only logs and leaves the GPS
        // row empty.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            // 获取位置信息
        	gapp.setLastLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
		    gpsCity = amapLocation.getCity();
		    if (gpsCity == null || gpsCity.equals("")) {
		    	// Province stands in when the city field is empty.
		    	gpsCity = amapLocation.getProvince();
		    }
		    if (gpsCity != null && gpsCity.length() > 2) {
		    	// Names longer than two characters lose "市" and "县", e.g. "杭州市" becomes "杭州"; a
		    	// two-character name keeps its suffix so it does not shrink to one character.
		    	gpsCity = gpsCity.replace("市", "").replace("县", "");
		    }
		    gpsCityBtn.setText(gpsCity);
		    gpsDistrict = amapLocation.getDistrict();
		    // A district naming a county-level city or county replaces the city text on the
		    // button, trimmed by the same two-character rule.
		    if (gpsDistrict != null && (gpsDistrict.contains("市") || gpsDistrict.contains("县"))) {
		    	if (gpsDistrict.length() > 2) {
		    		gpsCityBtn.setText(gpsDistrict.replace("市", "").replace("县", ""));
		    	} else {
		    		gpsCityBtn.setText(gpsDistrict);
		    	}
		    }
		    LogUtil.i(TAG, "city=" + amapLocation.getCity() + ";district=" + amapLocation.getDistrict());
		} else {
			LogUtil.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location is started only in onCreate, so it is released only when the screen is destroyed.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}
	
	private void initHandler() {
		// Handler callbacks run the cache updates and tag registration; which callback fires for a
		// message is decided by UplusHandler.
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ(Message msg) {

				if (msg.obj != null) {
					try {
						// Each of hot, pinyin and prices follows one rule: save when nothing is
						// cached, overwrite when the cached JSON differs, otherwise leave it.
						JSONObject jo = JSONObject.parseObject(msg.obj.toString());
						String hot_sp = sp.getString("hot_sp", null);
						SharedPreferences.Editor edit = sp.edit();
						if (jo.containsKey("hot")) {
							if (hot_sp == null || hot_sp.equals("")) {
								try {
									edit.putString("hot_sp", jo.getJSONArray("hot").toString());
									edit.commit();
									LogUtil.i(TAG, "hot city save pref succ");
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONArray hots = JSONArray.parseArray(hot_sp);
									JSONArray webHots = jo.getJSONArray("hot");
									// The stored hot list is replaced whenever the server list
									// differs from it.
									if (hots != null && webHots != null && !webHots.equals(hots)) {
										edit.putString("hot_sp", jo.getJSONArray("hot").toString());
										edit.commit();
										LogUtil.i(TAG, "hot city update loc pref succ");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							try {
								// The UI is rebuilt from the server data whether or not the cache
								// changed.
								_openList = JSONArray.parseArray(jo.getJSONArray("hot").toString(), City.class);
								if (_openList != null  && _openList.size() > 0) {
									initOpenCity();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (jo.containsKey("pinyin")) {
							String pinyin_sp = sp.getString("pinyin_sp", null);
							if (pinyin_sp == null || pinyin_sp.equals("")) {
								try {
									edit.putString("pinyin_sp", jo.getJSONArray("pinyin").toString());
									edit.commit();
									LogUtil.i(TAG, "pinyin city save pref succ");
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONArray pinyins = JSONArray.parseArray(pinyin_sp);
									JSONArray webPinyins = jo.getJSONArray("pinyin");
									// Same rule as the hot list: the cached pinyin list is
									// overwritten whenever the server list differs.
									if (pinyins != null && webPinyins != null && !webPinyins.equals(pinyins)) {
										edit.putString("pinyin_sp", jo.getJSONArray("pinyin").toString());
										edit.commit();
										LogUtil.i(TAG, "pinyin city update loc pref succ");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Pinyin entries are converted with the same helper used for the
							// cached string, so both paths give the same City list.
							pinyinCityList = CommTools.getPinYinCityFromJs(jo.getJSONArray("pinyin").toString());
							initPinyinLV();
						}
						
						// Courses are not cached in preferences; they are flattened into one
						// Subject list and written to the database.
						if (jo.containsKey("courses")) {
							List<Subject> subjects = new ArrayList<Subject>();
							try {
								JSONArray jArray = jo.getJSONArray("courses");
								if (jArray != null && jArray.size() > 0) {
									for (int i = 0; i < jArray.size(); i++) {
										JSONObject subProvJson = jArray.getJSONObject(i);
										// Province defaults to an empty string when absent and is
										// stamped on every subject of that entry.
										String province = "";
										if (subProvJson.containsKey("province")) {
											province = subProvJson.getString("province");
										}
										if (subProvJson.containsKey("primary")) {
											// Each level parses in its own try, so a bad "junior"
											// array does not drop "primary" or "senior" subjects.
											try {
												List<Subject> primarylist = JSONArray.parseArray(subProvJson.getJSONArray("primary").toString(),Subject.class);
												if (primarylist != null && primarylist.size() > 0) {
													for (Subject s : primarylist) {
														s.setProvince(province);
													}
													subjects.addAll(primarylist);
													LogUtil.i(TAG,"小学科目解析，add list succ");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (subProvJson.containsKey("junior")) {
											try {
												List<Subject> midlist = JSONArray.parseArray(subProvJson.getJSONArray("junior").toString(),Subject.class);
												if (midlist != null && midlist.size() > 0) {
													for (Subject s : midlist) {
														s.setProvince(province);
													}
													subjects.addAll(midlist);
													LogUtil.i(TAG, "中学科目解析，add list succ");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (subProvJson.containsKey("senior")) {
											try {
												List<Subject> seniorlist = JSONArray.parseArray(subProvJson.getJSONArray("senior").toString(),Subject.class);
												if (seniorlist != null && seniorlist.size() > 0) {
													for (Subject s : seniorlist) {
														s.setProvince(province);
													}
													subjects.addAll(seniorlist);
													LogUtil.i(TAG, "高学科目解析，add list succ");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								// Database "config.db" is opened with version 2 and closed right
								// after the insert; a failure only prints the stack trace.
								DaoSQL dao = new DaoSQL(ChangeCityActivity.this, "config.db", 2);
								dao.insertWebSubject(subjects);
								dao.closeDataBase();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						String price_sp = sp.getString("price_sp", null);
						if (jo.containsKey("prices")) {
							if (price_sp == null || price_sp.equals("")) {
								try {
									edit.putString("price_sp", jo.getJSONArray("prices").toString());
									edit.commit();
									LogUtil.i(TAG, "price json array save pref succ");
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONArray prices = JSONArray.parseArray(price_sp);
									JSONArray webPrices = jo.getJSONArray("prices");
									if (prices != null && webPrices != null
											&& !webPrices.equals(prices)) {
										edit.putString("price_sp", jo.getJSONArray("prices").toString());
										edit.commit();
										LogUtil.i(TAG, "web subject update loc pref succ");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						// Stamped whenever the reply parses as a JSON object, even if it holds
						// none of the known keys, which makes the next 24 hours use the cache.
						edit.putLong("lastGetConfTime", System.currentTimeMillis());
						edit.commit();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Logged for every success, passing msg.arg2 and the current time minus msg.arg2
				// along with the path without the API base.
				new WriteLog2Queue(ChangeCityActivity.this, gapp.getUid(), URL_GET_CITY_CONFIG.replace(Constants.API_URL, ""), msg.arg2, (new Date().getTime()) - msg.arg2).write();
			}

			@Override
			public void succ2(Message msg) {
				// A null alias is passed with the tag set carried in msg.obj; mTagsCallback
				// reports the outcome.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {

			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {
				// Only a message with what equal to 1 shows the load-failure toast.
				if (msg.what == 1) {
					ToastUtil.showShort(ChangeCityActivity.this, "城市加载失败");
				}
			}
		};
	}
	
	/** ========================服务器请求=================================== */
	private void getCityConfig() {
		// Shows the loading dialog before starting the request thread; the reply arrives through
		// mHandler.
		SubmitRequestThread thread2 = new SubmitRequestThread(
				this,
				2,
				URL_GET_CITY_CONFIG,
				TAG,
				mHandler,
				null,
				1);
		thread2.showDig(dig, "加载中...");
		thread2.start();
	}

	/** ============================极光推送=============================== */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				// Code 0 is success and is only logged.
				String logs = "Set tag success";
				Log.i(TAG, logs);
				break;
			// Code 6002 is a timeout: when the device is online the same tag set is posted again
			// as message 988 after 60000 ms; offline it only logs and does not retry.
			case 6002:
				logs = "Failed to set tags due to timeout.Try again after 60s.";
				Log.i(TAG, logs);
				if (JPushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							988, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			// Any other code is logged as an error with no retry.
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/** ============================页面跳转=============================== */
	@Override
	public void back(View view) {
		// On first boot there is no earlier screen to return to, so back only shows a toast until
		// a city is chosen.
		if (firstBoot) {
			ToastUtil.showLong(this, "亲，您还没选择要进入的城市");
		} else {
			finish();
		}
	}
}
