// 服务端替代品（stubs/server）的课表、评价、未读数接口：/me/course/table、/comment/list、/comment/{cid}、/notice/unread。
package com.talretec.uplus.server;

import static com.talretec.uplus.server.UplusServer.find;
import static com.talretec.uplus.server.UplusServer.ok;
import static com.talretec.uplus.server.UplusServer.rows;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 我的课表、我的评价、角标数。
 *
 * 课表由订单算出：已支付（payStatus 1）且有上课时间（lessonTimeCode，如 "62,71" = 周六第2时段、周日第1时段）的订单，
 * 它的每一次课（OrderApi.lessons），钟点取订单的上课时间文字（OrderApi.lessonTime），格子是这钟点所在的节次。
 * 种子订单没有上课时间文字时，每个代码取该时段的第一节，同一用户首课更早的已付订单已占了这个时间代码时依次取该时段的
 * 下一节，免得两门课排进同一格（period）。
 * 评价在 seed 的 comments 里：status "0" 待评价、"1" 已评价、"2" 时间已过；ratio 未评分时为 "0"。
 */
public class TimetableApi {

	private static final String[] WEEK = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	static void register() {
		UplusServer.on("GET", "/me/course/table", TimetableApi::courseTable);
		UplusServer.on("GET", "/comment/list", TimetableApi::commentList);
		UplusServer.on("POST", "/comment/{cid}", TimetableApi::commentSubmit);
		UplusServer.on("GET", "/notice/unread", TimetableApi::unread);
	}

	/**
	 * uid, first（yyyy-MM-dd 的周一）, weekCount → 该窗口里的课。客户端把 first 所在周画在中间：
	 * 窗口从 first 往前 weekCount/2 周开始，共 weekCount 周（weekCount 5 即 first-14天 起的35天）。
	 */
	static Object courseTable(Req r) {
		JSONObject u = r.user();
		int weeks;
		LocalDate from;
		try {
			weeks = Integer.parseInt(r.get("weekCount"));
			from = LocalDate.parse(r.get("first")).minusWeeks(weeks / 2);
		} catch (NumberFormatException | DateTimeParseException e) {
			throw new Fail(1, "参数错误");
		}
		LocalDate to = from.plusWeeks(weeks);
		JSONArray table = new JSONArray();
		for (JSONObject lesson : lessons(u.getIntValue("uid"))) {
			LocalDate day = LocalDate.parse(lesson.getString("day"));
			if (!day.isBefore(from) && day.isBefore(to)) {
				table.add(lesson);
			}
		}
		return ok().fluentPut("courseTable", table);
	}

	/** 用户的全部课，按日期、节次排序 */
	static List<JSONObject> lessons(int uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : rows("orders")) {
			String[] codes = codes(o);
			if (o.getIntValue("uid") != uid || o.getIntValue("payStatus") != 1 || codes.length == 0) {
				continue;
			}
			JSONObject teacher = find("teachers", "tid", o.get("tid"));
			JSONObject clazz = o.getIntValue("cid") > 0 ? find("classes", "cid", o.get("cid")) : null;
			String sname = o.getString("sname");
			String courseName = clazz != null ? clazz.getString("className") : sname + "一对一";
			String address = clazz != null ? clazz.getString("address")
					: o.getIntValue("method") == 1 ? find("users", "uid", uid).getString("addFamily") : teacher.getString("address");
			for (Map.Entry<LocalDate, String> l : OrderApi.lessons(o)) {
				String time = OrderApi.lessonTime(o, l.getValue());
				list.add(new JSONObject(true).fluentPut("day", l.getKey().toString())
						.fluentPut("lessonTimeId", OrderApi.period(l.getValue(), time).get("id"))
						.fluentPut("lessonTime", time).fluentPut("sname", sname)
						.fluentPut("shortSname", sname.substring(0, 1)).fluentPut("courseName", courseName)
						.fluentPut("address", address).fluentPut("teacherName", teacher.get("name")));
			}
		}
		list.sort(Comparator.comparing((JSONObject l) -> l.getString("day")).thenComparing(l -> l.getIntValue("lessonTimeId")));
		return list;
	}

	/** 订单的上课时间代码，只认 星期1-7 + 时段1-3，按星期排序 */
	static String[] codes(JSONObject order) {
		return Arrays.stream(String.valueOf(order.get("lessonTimeCode")).split(",")).filter(c -> c.matches("[1-7][1-3]"))
				.sorted().toArray(String[]::new);
	}

	/** 订单 order 的时间代码 code 排在哪一节：该时段（1 上午、2 下午、3 晚上）的第 k 节，k = 同用户首课更早的已付订单里用了 code 的个数 */
	static JSONObject period(JSONObject order, String code) {
		int k = 0;
		for (JSONObject o : rows("orders")) {
			int d = Integer.compare(o.getIntValue("firstLessonDays"), order.getIntValue("firstLessonDays"));
			if (o.getIntValue("uid") == order.getIntValue("uid") && o.getIntValue("payStatus") == 1
					&& (d < 0 || d == 0 && o.getIntValue("ocdid") < order.getIntValue("ocdid")) && Arrays.asList(codes(o)).contains(code)) {
				k++;
			}
		}
		List<JSONObject> slot = new ArrayList<JSONObject>();
		for (JSONObject p : rows("periods")) {
			if (p.getIntValue("slot") == code.charAt(1) - '0') {
				slot.add(p);
			}
		}
		return slot.get(k % slot.size());
	}

	/** uid, pageIndex, pageSize → 用户的评价，待评价在前，同状态新的在前 */
	static Object commentList(Req r) {
		int uid = r.user().getIntValue("uid");
		int page, size;
		try {
			page = Integer.parseInt(r.get("pageIndex"));
			size = Integer.parseInt(r.get("pageSize"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "参数错误");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : rows("comments")) {
			if (c.getIntValue("uid") == uid) {
				mine.add(c);
			}
		}
		mine.sort(Comparator.comparing((JSONObject c) -> c.getString("status")).thenComparing(c -> -c.getIntValue("cid")));
		JSONArray comments = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) {
			comments.add(commentView(mine.get(i), r));
		}
		return ok().fluentPut("comments", comments);
	}

	/** RemarkBean 的字段：老师、课程、问题（rules.questions）和已有的评价 */
	static JSONObject commentView(JSONObject c, Req r) {
		JSONObject o = find("orders", "ocdid", c.get("ocdid"));
		JSONObject teacher = find("teachers", "tid", o.get("tid"));
		JSONObject clazz = o.getIntValue("cid") > 0 ? find("classes", "cid", o.get("cid")) : null;
		StringBuilder time = new StringBuilder();
		for (String code : codes(o)) {
			time.append(time.length() == 0 ? "" : "，").append(WEEK[code.charAt(0) - '0']).append(' ')
					.append(OrderApi.lessonTime(o, code));
		}
		JSONObject q = find("rules.questions", "qid", c.get("qid"));
		return new JSONObject(true).fluentPut("cid", c.get("cid")).fluentPut("status", c.get("status"))
				.fluentPut("tname", teacher.get("name")).fluentPut("tavatar", r.base + "/img/" + teacher.get("avatar") + ".png")
				.fluentPut("courseNum", c.get("courseNum"))
				.fluentPut("userCourse", new JSONObject(true)
						.fluentPut("courseName", clazz != null ? clazz.getString("className") : o.getString("sname") + "一对一")
						.fluentPut("courseTime", time.toString()))
				.fluentPut("qid", c.get("qid")).fluentPut("question", q == null ? "" : q.get("question"))
				.fluentPut("answers", q == null ? "" : q.get("answers")).fluentPut("answer", c.get("answer"))
				.fluentPut("impression", c.get("impression")).fluentPut("ratio", c.get("ratio"));
	}

	/** rid, qid, answer, impression, ratio → 保存评价，状态变为已评价 */
	static Object commentSubmit(Req r) {
		int uid = r.user().getIntValue("uid");
		JSONObject c = find("comments", "cid", r.var("cid"));
		if (c == null || c.getIntValue("uid") != uid) {
			throw new Fail(1, "没有这条评价");
		}
		if (c.getString("status").equals("2")) {
			throw new Fail(1, "时间已过，不能编辑");
		}
		float ratio;
		try {
			ratio = Float.parseFloat(r.get("ratio"));
		} catch (NumberFormatException e) {
			ratio = 0;
		}
		if (ratio < 1 || ratio > 5) {
			throw new Fail(1, "请评分");
		}
		JSONObject q = find("rules.questions", "qid", c.get("qid"));
		if (q != null && !Arrays.asList(q.getString("answers").split(",")).contains(r.get("answer"))) {
			throw new Fail(1, "请填写家长印象");
		}
		if (ratio < 5 && r.get("impression").isEmpty()) {
			throw new Fail(1, "请选择哪一项不满意");
		}
		c.put("status", "1");
		c.put("ratio", r.get("ratio"));
		c.put("answer", q == null ? "" : r.get("answer"));
		c.put("impression", ratio < 5 ? r.get("impression") : "");
		return ok();
	}

	/**
	 * last（上次的时间，毫秒）→ 自 last 以来的新消息数，待付款、上课中的订单数，待评价数；last 回复为现在，客户端存下下次带来。
	 */
	static Object unread(Req r) {
		int uid = r.user().getIntValue("uid");
		long last;
		try {
			last = Long.parseLong(r.get("last"));
		} catch (NumberFormatException e) {
			last = 0;
		}
		long now = System.currentTimeMillis();
		int notices = 0, waiting = 0, inClass = 0, comments = 0;
		for (JSONObject n : rows("notices")) {
			if (n.getIntValue("uid") == uid && noticeTime(n, now) > last) {
				notices++;
			}
		}
		for (JSONObject o : rows("orders")) {
			if (o.getIntValue("uid") == uid && o.getIntValue("type") != 2) {
				int lessonStatus = o.getIntValue("lessonStatus");
				if (o.getIntValue("payStatus") == 0) {
					waiting++;
				} else if (o.getIntValue("payStatus") == 1 && (lessonStatus == 1 || lessonStatus == 5)) {
					inClass++;
				}
			}
		}
		for (JSONObject c : rows("comments")) {
			if (c.getIntValue("uid") == uid && c.getString("status").equals("0")) {
				comments++;
			}
		}
		return ok().fluentPut("cnt", new JSONObject(true).fluentPut("noticeCnt", notices).fluentPut("orderInclassCnt", inClass)
				.fluentPut("orderWaitingCnt", waiting).fluentPut("commentCnt", comments).fluentPut("uid", uid).fluentPut("last", now));
	}

	/** 消息的时间（毫秒）：seed 的 minutesAgo 在第一次读到时换算成 time 记下 */
	static long noticeTime(JSONObject n, long now) {
		if (!n.containsKey("time")) {
			n.put("time", now - n.getLongValue("minutesAgo") * 60000);
		}
		return n.getLongValue("time");
	}
}
