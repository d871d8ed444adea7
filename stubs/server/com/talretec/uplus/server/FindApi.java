// 服务端替代品（stubs/server）：找老师、找小班的接口——老师和小班列表（筛选、距离、排序、分页）、按名字搜索、
// 老师详情、小班详情、匹配因子、免费试听。数据是 seed.json 的 teachers、classes、schools、users、orders。
package com.talretec.uplus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列表的查询参数（MiniClassList、TeacherSearchActivity 发来的）：
 * city、zone 城市；grade 年级（按学段筛）；sname 科目（空或“全部”时取 parentSname，科目含其子科目）；name 名字（搜索）；
 * filter 如 "gender:男&&address:线下中心|老师家&&time:11,33"（time 为 日(1-7)+时段(1上午 2下午 3晚上)）；
 * order 如 "distance:离家5"（附近/离家/离校 + 2/5/10 公里或“不限”，按离该点的距离排序）；
 * lng、lat 设备位置（"0" 为没有定位）；pageIndex、pageSize 分页。
 * 没有距离排序时，有设备位置就按离它的距离排序，否则小班在前、老师在后按数据顺序。
 */
final class FindApi {

	/** 上课地点（PopQueryWin3 的三个地点），下标即授课方式的 value；"0" 线下中心即面授，小班都在线下上课 */
	static final List<String> PLACES = Arrays.asList("线下中心", "上门服务", "老师家");
	static final String DAYS = "一二三四五六日";
	static final String[] SLOTS = { "", "上午", "下午", "晚上" };
	/** 匹配因子的五组选项（MatchFactorActivity 的文字） */
	static final String[] FACTOR_KEYS = { "goal", "initiative", "score", "interaction", "character" };
	static final List<List<String>> FACTORS = Arrays.asList(Arrays.asList("提高成绩", "习惯管理"),
			Arrays.asList("调皮贪玩", "安静被动", "积极主动"), Arrays.asList("薄弱", "中等", "优秀"),
			Arrays.asList("风趣幽默", "知识为主"), Arrays.asList("平和安静", "外向风趣"));
	/** 试听订单的 type */
	static final int TYPE_AUDITION = 2;
	/** 已试听过该老师（FreeSubmitActivity 认得的状态） */
	static final int STATUS_AUDITIONED = 101;

	static void register() {
		UplusServer.on("GET", "/teacher/course/list", FindApi::courseList);
		UplusServer.on("GET", "/teacher/list/byname", FindApi::byName);
		UplusServer.on("GET", "/teacher/detail/{tid}", FindApi::teacherDetail);
		UplusServer.on("GET", "/course/detail/{cid}", FindApi::courseDetail);
		UplusServer.on("GET", "/user/matchfactor", FindApi::matchFactor);
		UplusServer.on("POST", "/order/audition", FindApi::audition);
	}

	// ------------------------------------------------------------------ 列表

	/** 一条结果：老师或小班，及离基点的公里数（没有基点时为 -1） */
	private static class Hit {
		final JSONObject row;
		final boolean isClass;
		final double km;

		Hit(JSONObject row, boolean isClass, double km) {
			this.row = row;
			this.isClass = isClass;
			this.km = km;
		}
	}

	private static class Query {
		String city, zone, stage, subject, name, gender;
		List<String> places, times;
		/** 距离的基点 {lat, lng}，没有时 null */
		double[] base;
		/** 距离上限（公里），0 不限 */
		double limitKm;
	}

	/** 老师和小班混合的列表：{"courses":[行…]}，老师 type 0，小班 type 1 */
	static Object courseList(Req r) {
		Query q = query(r);
		List<Hit> hits = select(q, true, true);
		JSONArray rows = new JSONArray();
		for (Hit h : page(r, hits)) {
			rows.add(view(r, h));
		}
		return UplusServer.ok().fluentPut("courses", rows);
	}

	/** 按名字搜索：第一页 courses 为全部匹配的小班、teachers 为第一页老师；以后的页只有 teachers */
	static Object byName(Req r) {
		Query q = query(r);
		q.name = r.get("name");
		if (q.name.isEmpty()) {
			throw new Fail(1, "关键字不能为空");
		}
		JSONArray teachers = new JSONArray();
		for (Hit h : page(r, select(q, false, true))) {
			teachers.add(view(r, h));
		}
		JSONObject out = UplusServer.ok();
		if (intParam(r, "pageIndex", 1) == 1) {
			JSONArray courses = new JSONArray();
			for (Hit h : select(q, true, false)) {
				courses.add(view(r, h));
			}
			out.put("courses", courses);
		}
		return out.fluentPut("teachers", teachers);
	}

	static Query query(Req r) {
		Query q = new Query();
		q.city = r.get("city");
		q.zone = r.get("zone");
		if (!r.get("grade").isEmpty()) {
			q.stage = UplusServer.stage(r.get("grade"));
			if (q.stage == null) {
				throw new Fail(1, "没有这个年级");
			}
		}
		String sname = r.get("sname");
		q.subject = sname.isEmpty() || sname.equals("全部") ? r.get("parentSname") : sname;

		for (String part : r.get("filter").split("&&")) {
			int i = part.indexOf(':');
			String value = i < 0 ? "" : part.substring(i + 1);
			if (value.isEmpty()) {
				continue;
			}
			switch (part.substring(0, i)) {
			case "gender":
				q.gender = value.equals("男女") ? null : value;
				break;
			case "address":
				q.places = Arrays.asList(value.split("\\|"));
				break;
			case "time":
				q.times = Arrays.asList(value.split(","));
				break;
			default:
				throw new Fail(1, "不认识的筛选条件：" + part);
			}
		}

		q.base = point(r.get("lat"), r.get("lng"));
		String order = r.get("order");
		if (order.startsWith("distance:")) {
			String o = order.substring("distance:".length());
			String kind = o.length() < 2 ? o : o.substring(0, 2);
			String limit = o.substring(kind.length());
			if (kind.equals("附近")) {
				if (q.base == null) {
					throw new Fail(1, "定位失败，请使用其他查询条件");
				}
			} else if (kind.equals("离家")) {
				JSONObject u = r.user();
				q.base = point(u.getString("familyLat"), u.getString("familyLng"));
				if (q.base == null) {
					throw new Fail(1, "请选择您的家庭位置");
				}
			} else if (kind.equals("离校")) {
				JSONObject u = r.user();
				JSONObject school = UplusServer.find("schools", "name", u.getString("userSchool"));
				if (school == null) {
					throw new Fail(1, "请选择您就读的学校");
				}
				q.base = new double[] { school.getDoubleValue("lat"), school.getDoubleValue("lng") };
			} else {
				throw new Fail(1, "不认识的排序：" + order);
			}
			q.limitKm = limit.isEmpty() || limit.equals("不限") ? 0 : Double.parseDouble(limit);
		} else if (!order.isEmpty()) {
			throw new Fail(1, "不认识的排序：" + order);
		}
		return q;
	}

	/** 符合查询的小班和/或老师（小班在前），有基点时按距离排序 */
	static List<Hit> select(Query q, boolean classes, boolean teachers) {
		List<Hit> hits = new ArrayList<Hit>();
		if (classes) {
			for (JSONObject c : UplusServer.rows("classes")) {
				JSONObject t = teacherOf(c);
				if (inPlace(q, c) && inStage(q, c) && subjectMatches(q.subject, Collections.singletonList(c.getString("sname")),
						c.getString("parentSname"))
						&& (q.gender == null || q.gender.equals(t.getString("gender")))
						&& (q.places == null || q.places.contains(PLACES.get(0)))
						&& (q.times == null || q.times.contains(timeCode(c.getString("time"))))
						&& (q.name == null || c.getString("className").contains(q.name) || t.getString("name").contains(q.name))) {
					hits.add(new Hit(c, true, km(q.base, c)));
				}
			}
		}
		if (teachers) {
			for (JSONObject t : UplusServer.rows("teachers")) {
				if (inPlace(q, t) && inStage(q, t) && subjectMatches(q.subject, t.getJSONArray("subjects"), null)
						&& (q.gender == null || q.gender.equals(t.getString("gender")))
						&& (q.places == null || !Collections.disjoint(q.places, t.getJSONArray("methods")))
						&& (q.times == null || !Collections.disjoint(q.times, t.getJSONArray("free")))
						&& (q.name == null || t.getString("name").contains(q.name))) {
					hits.add(new Hit(t, false, km(q.base, t)));
				}
			}
		}
		if (q.limitKm > 0) {
			hits.removeIf(h -> h.km > q.limitKm);
		}
		if (q.base != null) {
			hits.sort(Comparator.comparingDouble(h -> h.km));
		}
		return hits;
	}

	static boolean inPlace(Query q, JSONObject row) {
		return (q.city.isEmpty() || q.city.equals(row.getString("city"))) && (q.zone.isEmpty() || q.zone.equals(row.getString("city")));
	}

	static boolean inStage(Query q, JSONObject row) {
		return q.stage == null || row.getJSONArray("stages").contains(q.stage);
	}

	/** 科目相符：同名，或是该科目的子科目，或小班的父科目即该科目；subject 为空时都相符 */
	static boolean subjectMatches(String subject, Collection<?> rowSubjects, String rowParent) {
		if (subject.isEmpty() || subject.equals(rowParent)) {
			return true;
		}
		JSONObject s = UplusServer.find("subjects.culture", "sname", subject);
		if (s == null) {
			s = UplusServer.find("subjects.interest", "sname", subject);
		}
		for (Object name : rowSubjects) {
			if (subject.equals(name) || (s != null && s.getJSONArray("sub").contains(name))) {
				return true;
			}
		}
		return false;
	}

	/** 小班上课时间的时段代码，如 "每周六 09:00-11:00" → "61" */
	static String timeCode(String time) {
		int day = DAYS.indexOf(time.charAt(time.indexOf('周') + 1)) + 1;
		int hour = Integer.parseInt(time.substring(time.indexOf(' ') + 1, time.indexOf(':')));
		return day + "" + (hour < 12 ? 1 : hour < 18 ? 2 : 3);
	}

	/** 一行的样子（MiniClassBean2） */
	static JSONObject view(Req r, Hit h) {
		JSONObject t = h.isClass ? teacherOf(h.row) : h.row;
		JSONObject v = new JSONObject(true).fluentPut("type", h.isClass ? 1 : 0).fluentPut("tid", t.get("tid"));
		if (h.isClass) {
			JSONObject c = h.row;
			v.fluentPut("cid", c.getString("cid")).fluentPut("className", c.get("className")).fluentPut("time", c.get("time"))
					.fluentPut("full", c.getIntValue("students") >= c.getIntValue("capacity")).fluentPut("ctags", c.get("ctags"))
					.fluentPut("studentCount", c.getString("students")).fluentPut("price", UplusServer.money(c.getDoubleValue("lessonPrice")));
		} else {
			v.fluentPut("cid", "").fluentPut("className", String.join("、", t.getJSONArray("subjects").toJavaList(String.class)) + "一对一")
					.fluentPut("time", freeText(t.getJSONArray("free"))).fluentPut("full", false).fluentPut("ctags", t.get("tags"))
					.fluentPut("studentCount", t.getString("studentCount")).fluentPut("price", UplusServer.money(t.getDoubleValue("lessonPrice")));
		}
		return v.fluentPut("avatar", img(r, t.getString("avatar"))).fluentPut("teacherName", t.get("name")).fluentPut("level", t.get("level"))
				.fluentPut("remarkPer", remarkPer(t)).fluentPut("distance", h.km < 0 ? "" : distanceText(h.km));
	}

	/** 老师的空闲时段，如 "周一上午、周一晚上等10个时段" */
	static String freeText(JSONArray free) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < free.size() && i < 2; i++) {
			String code = free.getString(i);
			sb.append(i == 0 ? "" : "、").append('周').append(DAYS.charAt(code.charAt(0) - '1')).append(SLOTS[code.charAt(1) - '0']);
		}
		return free.size() > 2 ? sb + "等" + free.size() + "个时段" : sb.toString();
	}

	static String distanceText(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	/** 好评率：评分（5分制）的百分比 */
	static String remarkPer(JSONObject t) {
		return Math.round(t.getDoubleValue("score") * 20) + "%";
	}

	// ------------------------------------------------------------------ 详情

	/** 老师详情；有登录用户且填过匹配因子时 match 为相同因子的比例，否则 "" */
	static Object teacherDetail(Req r) {
		JSONObject t = UplusServer.find("teachers", "tid", r.var("tid"));
		if (t == null) {
			throw new Fail(1, "没有这位老师");
		}
		JSONArray methods = new JSONArray();
		for (Object m : t.getJSONArray("methods")) {
			methods.add(new JSONObject(true).fluentPut("name", m).fluentPut("value", String.valueOf(PLACES.indexOf(m))));
		}
		String video = t.getString("video");
		JSONObject v = new JSONObject(true).fluentPut("tid", t.get("tid")).fluentPut("teacherName", t.get("name"))
				.fluentPut("avatar", img(r, t.getString("avatar"))).fluentPut("level", t.get("level")).fluentPut("tags", t.get("tags"))
				.fluentPut("price", UplusServer.money(t.getDoubleValue("lessonPrice"))).fluentPut("studentCount", t.get("studentCount"))
				.fluentPut("teachCount", t.get("teachCount")).fluentPut("remarkPer", remarkPer(t)).fluentPut("intro", t.get("intro"))
				.fluentPut("agency", t.get("agency")).fluentPut("lng", t.get("lng")).fluentPut("lat", t.get("lat"))
				.fluentPut("methodList", methods)
				.fluentPut("teachResult", t.getString("teachResult").replace("src=\"/", "src=\"" + r.base + "/"))
				.fluentPut("video", video.isEmpty() ? "" : r.base + "/video/" + video + ".mp4").fluentPut("match", match(r, t));
		return UplusServer.ok().fluentPut("teacher", v);
	}

	static String match(Req r, JSONObject t) {
		JSONObject u;
		try {
			u = r.user();
		} catch (Fail notLoggedIn) {
			return "";
		}
		JSONObject mine = u.getJSONObject("factors");
		if (mine == null) {
			return "";
		}
		int same = 0;
		for (String k : FACTOR_KEYS) {
			if (mine.getString(k).equals(t.getJSONObject("factors").getString(k))) {
				same++;
			}
		}
		return same * 100 / FACTOR_KEYS.length + "%";
	}

	/** 小班详情；orderPreview 是报名单 OrderAdd 读的 jsonRet（OrderApi 的小班报名单预览，与 /order/class 核对的一致） */
	static Object courseDetail(Req r) {
		JSONObject c = UplusServer.find("classes", "cid", r.var("cid"));
		if (c == null) {
			throw new Fail(1, "没有这个小班");
		}
		JSONObject t = teacherOf(c);
		JSONObject preview = OrderApi.classPreview(c, r);
		JSONObject course = new JSONObject(true).fluentPut("cid", c.get("cid")).fluentPut("className", c.get("className"))
				.fluentPut("teacherName", t.get("name")).fluentPut("teacherLevel", t.get("level"))
				.fluentPut("teacherAvatar", img(r, t.getString("avatar"))).fluentPut("famous", t.getBooleanValue("famous"))
				.fluentPut("price", preview.getJSONObject("orderCourse").get("totalFee")).fluentPut("totalLesson", c.get("totalLesson"))
				.fluentPut("lessonTime", c.get("time")).fluentPut("address", c.get("address")).fluentPut("studentCount", c.get("students"))
				.fluentPut("maxStudent", c.get("capacity")).fluentPut("intro", c.get("intro"));
		return UplusServer.ok().fluentPut("course", course).fluentPut("orderPreview", preview);
	}

	// ------------------------------------------------------------------ 匹配因子、试听

	/** 保存用户的五个匹配因子（每组一个选项） */
	static Object matchFactor(Req r) {
		JSONObject u = r.user();
		JSONObject factors = new JSONObject(true);
		for (int i = 0; i < FACTOR_KEYS.length; i++) {
			String value = r.get(FACTOR_KEYS[i]);
			if (!FACTORS.get(i).contains(value)) {
				throw new Fail(1, "请填完全部选项");
			}
			factors.put(FACTOR_KEYS[i], value);
		}
		u.put("factors", factors);
		return UplusServer.ok();
	}

	/**
	 * 预约免费试听：POST rid、tid 或 cid、grade、sname、method（授课方式的 value）、message → 新的试听订单（科目见 OrderApi.subject）。
	 * 同一老师（或小班）只能试听一次（取消了的不算），再约回复 101。
	 */
	static Object audition(Req r) {
		JSONObject u = r.user();
		JSONObject c = r.get("cid").isEmpty() ? null : UplusServer.find("classes", "cid", r.get("cid"));
		JSONObject t = c != null ? teacherOf(c) : UplusServer.find("teachers", "tid", r.get("tid"));
		if (t == null || (c == null && !r.get("cid").isEmpty())) {
			throw new Fail(1, "没有这位老师或这个小班");
		}
		if (r.get("sname").isEmpty() || UplusServer.stage(r.get("grade")) == null) {
			throw new Fail(1, "请选择科目和年级");
		}
		String method = r.get("method");
		Collection<?> methods = c != null ? Collections.singletonList(PLACES.get(0)) : t.getJSONArray("methods");
		if (!method.matches("\\d") || Integer.parseInt(method) >= PLACES.size() || !methods.contains(PLACES.get(Integer.parseInt(method)))) {
			throw new Fail(1, "请选择上课方式");
		}
		int cid = c == null ? 0 : c.getIntValue("cid");
		for (JSONObject o : UplusServer.rows("orders")) {
			int ls = o.getIntValue("lessonStatus");
			if (o.getIntValue("uid") == u.getIntValue("uid") && o.getIntValue("type") == TYPE_AUDITION
					&& o.getIntValue("tid") == t.getIntValue("tid") && o.getIntValue("cid") == cid && ls != 3 && ls != 4) {
				throw new Fail(STATUS_AUDITIONED, "您已试听该老师的课程，不能再进行试听");
			}
		}
		// 试听免费，不用付款（同种子里的试听单）；时间由客服另约
		JSONObject order = OrderApi.create(u, new JSONObject(true).fluentPut("type", TYPE_AUDITION).fluentPut("tid", t.get("tid"))
				.fluentPut("cid", cid).fluentPut("sname", OrderApi.subject(t, r.get("sname"))).fluentPut("grade", r.get("grade"))
				.fluentPut("method", Integer.parseInt(method)).fluentPut("lessonTimeCode", "").fluentPut("firstDay", LocalDate.now())
				.fluentPut("totalLesson", 1).fluentPut("message", r.get("message")).fluentPut("auditionType", c == null ? 0 : 1));
		order.put("payStatus", 1);
		return UplusServer.ok().fluentPut("ocdid", order.get("ocdid"));
	}

	// ------------------------------------------------------------------ 小工具

	static JSONObject teacherOf(JSONObject c) {
		return UplusServer.find("teachers", "tid", c.get("tid"));
	}

	static String img(Req r, String name) {
		return name == null || name.isEmpty() ? "" : r.base + "/img/" + name + ".png";
	}

	/** 文字的经纬度 → {lat, lng}；空、非数字或 0 为没有 */
	static double[] point(String lat, String lng) {
		try {
			double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
			return la == 0 && lo == 0 ? null : new double[] { la, lo };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 基点到一行（带 lat、lng）的球面距离，公里；没有基点时 -1 */
	static double km(double[] base, JSONObject row) {
		if (base == null) {
			return -1;
		}
		double la1 = Math.toRadians(base[0]), la2 = Math.toRadians(row.getDoubleValue("lat"));
		double dLa = la2 - la1, dLo = Math.toRadians(row.getDoubleValue("lng") - base[1]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static int intParam(Req r, String key, int dflt) {
		return r.get(key).matches("\\d+") ? Integer.parseInt(r.get(key)) : dflt;
	}

	static <T> List<T> page(Req r, List<T> all) {
		int size = Math.max(1, intParam(r, "pageSize", 10));
		int from = Math.min(all.size(), (Math.max(1, intParam(r, "pageIndex", 1)) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}
}
