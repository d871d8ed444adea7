/*
 * Parses server JSON strings with fastjson into teaching-time beans, a map of supported address
 * types, and lesson-count limits. The three static methods share no state and can be called in any
 * order. The two parsers return null for null or empty input and for any parse failure, while
 * getBuyLessonLimit returns 0 in those cases.
 */
package com.talretec.uplus.util;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.TeachTimeBean;
import com.talretec.uplus.model.TeachTime_DayBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *和json字符串转换
 *
 */
public class Json2BeanUtil {
	
	
	@SuppressLint("UseSparseArrays")
	public static List<TeachTimeBean> getTeachTimeList(String jsonStr) {
		// Null or empty input gives null rather than an empty list, so callers must handle both
		// null and an empty result.
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		
		List<TeachTimeBean> timeList = null;
		try {
			timeList = new ArrayList<TeachTimeBean>();
			JSONObject jo = JSONObject.parseObject(jsonStr);
			// Without a "lessonType" key the method returns an empty list, not null.
			if (jo.containsKey("lessonType")) {
				JSONArray ttJSONArr = jo.getJSONArray("lessonType");
				if (ttJSONArr != null && ttJSONArr.size() > 0) {
					for (int p = 0; p < ttJSONArr.size(); p ++) {	//TeachTimeBean
						JSONObject o = ttJSONArr.getJSONObject(p);
						TeachTimeBean tt = new TeachTimeBean();
						// The text "每周上课" gives type 1, "每天上课" gives 2, and any other text,
						// including null, gives 3. If the key is absent, the type keeps whatever
						// TeachTimeBean starts with.
						if (o.containsKey("text")) {
							if (o.getString("text") != null && o.getString("text").equals("每周上课")) {
								tt.setTeachType(1);
							} else if ("每天上课".equals(o.getString("text"))) {
								tt.setTeachType(2);
							} else {
								tt.setTeachType(3);
							}
						}
						// Here and for "status", only the exact string "1" gives true. An absent
						// key leaves the bean's own value untouched.
						if (o.containsKey("show")) {
							if (o.getString("show") != null && o.getString("show").equals("1")) {
								tt.setShow(true);
							} else {
								tt.setShow(false);
							}
						}
						if (o.containsKey("status")) {
							if (o.getString("status") != null && o.getString("status").equals("1")) {
								tt.setSupport(true);
							} else {
								tt.setSupport(false);
							}
						}
						// The shape depends on the type. Type 1 reads "times" as an array of
						// arrays and builds one map per inner array; other types read a flat array
						// into a single map.
						List<Map<Integer, TeachTime_DayBean>> everyDayList = new ArrayList<Map<Integer,TeachTime_DayBean>>();
						//-------------每周上课或每天上课------------
						if (tt.getTeachType() == 1) {
							if (o.containsKey("times")) {
								JSONArray dayTimesJSONArr = o.getJSONArray("times");
								if (dayTimesJSONArr != null && dayTimesJSONArr.size() > 0) {
									for (int q = 0; q < dayTimesJSONArr.size(); q ++) {
										JSONArray singleDayArr = dayTimesJSONArr.getJSONArray(q);
										Map<Integer, TeachTime_DayBean> oneDayTimeMap = new HashMap<Integer, TeachTime_DayBean>();
										
										// A null or empty inner array still adds an empty map, so
										// the list keeps one entry per day position.
										if (singleDayArr != null && singleDayArr.size() > 0) {
											for (int r = 0; r < singleDayArr.size(); r ++) {
												JSONObject dayJSON = singleDayArr.getJSONObject(r);
												TeachTime_DayBean d = new TeachTime_DayBean(
														dayJSON.getString("status") != null && dayJSON.getString("status").equals("1"),
														dayJSON.getString("value"));
												// Map keys are 1-based positions. For example, three
												// slots in a day are stored under keys 1, 2 and 3.
												oneDayTimeMap.put(Integer.valueOf(r + 1), d);
											}
										}
										everyDayList.add(oneDayTimeMap);
									}
								}
							}
						} else {
							// This branch covers types 2 and 3, and also a bean whose "text" key
							// was absent.
							if (o.containsKey("times")) {
								JSONArray dayTimesJSONArr = o.getJSONArray("times");
								// An empty "times" array leaves everyDayList empty here, whereas
								// type 1 adds a map for every day entry.
								if (dayTimesJSONArr != null && dayTimesJSONArr.size() > 0) {
									Map<Integer, TeachTime_DayBean> oneDayTimeMap = new HashMap<Integer, TeachTime_DayBean>();
									for (int q = 0; q < dayTimesJSONArr.size(); q ++) {
										JSONObject dayJSON = dayTimesJSONArr.getJSONObject(q);
										TeachTime_DayBean d = new TeachTime_DayBean(
												dayJSON.getString("status") != null && dayJSON.getString("status").equals("1"),
												dayJSON.getString("value"));
										oneDayTimeMap.put(Integer.valueOf(q + 1), d);
									}
									everyDayList.add(oneDayTimeMap);
								}
							}
						}
						tt.setTimeList(everyDayList);
						timeList.add(tt);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure at any point discards the beans already built and returns null.
			return null;
		}
		return timeList;
	}
	
	
	
	public static Map<String, Boolean> getSupportAddrs(String jsonStr) {
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		Map<String, Boolean> map = null;
		try {
			JSONObject jo = JSONObject.parseObject(jsonStr);
			// Duplicate "text" values overwrite earlier entries, and a missing "text" becomes a
			// null key.
			map = new HashMap<String, Boolean>();
			if (jo.containsKey("type")) {
				JSONArray jArr = jo.getJSONArray("type");
				if (jArr != null && jArr.size() > 0) {
					for (int i = 0; i < jArr.size(); i ++) {
						JSONObject tmp = jArr.getJSONObject(i);
						map.put(tmp.getString("text"), 
								tmp.getString("value") != null && tmp.getString("value").equals("1") ? true : false);
					}
				}
			}
			LogUtil.i("TeacherFreeTime", "map data:" + map.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return map;
	}
	
	
	/**
	 * A minOrMax of 0 reads "minLesson", 1 reads "defaultLesson", and any other value reads
	 * "maxLesson". A missing key, empty input or parse error yields 0.
	 */
	public static int getBuyLessonLimit(String jsonStr, int minOrMax) {
		if (jsonStr == null || jsonStr.equals("")) {
			return 0;
		}
		int res = 0;
		try {
			JSONObject jo = JSONObject.parseObject(jsonStr);
			if (minOrMax == 0) {
				if (jo.containsKey("minLesson")) {
					// A key that is present but null fails when unboxed; the failure is caught
					// below, so res stays 0.
					res = jo.getInteger("minLesson");
				}
			} else if (minOrMax == 1) {
				if (jo.containsKey("defaultLesson")) {
					res = jo.getInteger("defaultLesson");
				}	
			} else {
				if (jo.containsKey("maxLesson")) {
					res = jo.getInteger("maxLesson");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
