// 服务端替代品（stubs/server）的报名和订单接口：老师空闲时间、报名预览、下单、小班下单、续报、我的课程列表、
// 合并付款的金额、取消、试听取消、课程详情、课时记录、红包分享页。
package com.talretec.uplus.server;

import static com.talretec.uplus.server.UplusServer.find;
import static com.talretec.uplus.server.UplusServer.money;
import static com.talretec.uplus.server.UplusServer.ok;
import static com.talretec.uplus.server.UplusServer.rows;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Blob;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * 订单模型（seed 的 orders 表，下单时追加行；付款、退款接口（issue 11）也按这里的约定改它）：
 * <ul>
 * <li>ocdid 课程订单号（整数，新单取最大值+1），oid 订单编号 "U"+(10000+ocdid)，uid 用户。</li>
 * <li>type：0 一对一（老师 tid），1 小班（cid，tid 为小班老师），2 试听（免费，auditionType 0 老师/1 小班），3 其他正价课（同小班）。</li>
 * <li>payStatus：0 待付款，1 已付款，2 已取消，3 已过期。</li>
 * <li>lessonStatus（正价课）：0 未开课，1 上课中（5 也算上课中），2 已完成，3 退课中；
 * 试听：0 已申请，1 申请成功，2 已试听，3 和 4 已取消（4 时详情请用户看看其他老师）。</li>
 * <li>各 tab（/me/course/list 的 status）：0 全部；1 待付款 = payStatus 0；2 上课中 = 已付款、非试听、lessonStatus 不是 2；
 * 3 已完成 = 已付款、非试听、lessonStatus 2。已取消、已过期和试听只在"全部"里。</li>
 * <li>上课时间 lessonTimeCode：逗号分隔的"星期(1-7)+时段(1-3 上午/下午/晚上)"，如 "62,71"；lessonTime 是显示的文字
 * （种子行没有时按代码算，节次同 TimetableApi.period），课表、评价、课时记录都从它取钟点。首课日 firstLessonDays、下单日 crtDays
 * 相对载入时刻，首次上课是它起第一个上课的星期；
 * 新单另存 crtTime（yyyy-MM-dd HH:mm），旧行第一次用到时按 crtDays 补上。</li>
 * <li>价格（下单时存下，种子行第一次用到时按老师/小班和 rules 补上）：lessonPrice、servicePrice 每课时，
 * discount 每课时的活动优惠（只有一对一：rules.activity 里不超过课时数的最大门槛 ruleKey 对应的 ruleValue）。
 * 原价 totalFee =（lessonPrice+servicePrice）×totalLesson；优惠后 discountedFee =（lessonPrice−discount+servicePrice）×totalLesson。
 * 试听免费，都是 0。</li>
 * <li>续报：reorder 0 没续报过，1 本单是续报（reorderOf 为原单），2 已被续报（不能再续报）；取消续报单时原单回到 0。</li>
 * <li>课时：从首课日起按上课时间排课，共 totalLesson − refundLesson 次（refundLesson 退掉的课时，没有为 0）；
 * 已付款的单里今天之前的是已上的课（usedLesson），remainLesson = totalLesson − refundLesson − usedLesson，leaveLesson（请假）为 0。</li>
 * <li>付款和退款（issue 11）按此改订单：付清后 payStatus 1、lessonStatus 1，付款单 status 1；过了截止时间未付可设 payStatus 3；
 * 申请退课 lessonStatus 3；退款完成 lessonStatus 2，refundLesson 为退掉的课时数。</li>
 * <li>付款单（payments 表）：下单和 /pay/page 用 payReply 建或更新，{oid, uid, ocdids, totalFee（原价合计）,
 * discountFee（活动优惠合计）, deadLineTime, status 0 未付/1 已付}。只含一个课程订单时 oid 就是它的 oid，
 * 多个时为 "P"+序号。截止时间 = 最早的下单时间 + rules.payMinutes。</li>
 * <li>优惠券（tickets 表）：expireDays ≥ 0 且没有 usedOid 的可用；每次最多用 rules.ticketCount 张。余额是 users.balance。</li>
 * </ul>
 */
public class OrderApi {

	private static final String[] WEEK = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		UplusServer.on("GET", "/teacher/free/{tid}", OrderApi::teacherFree);
		UplusServer.on("POST", "/order/course", OrderApi::coursePreview);
		UplusServer.on("POST", "/order/pay", OrderApi::orderPay);
		UplusServer.on("POST", "/order/class", OrderApi::orderClass);
		UplusServer.on("POST", "/order/course/reorder", OrderApi::reorder);
		UplusServer.on("POST", "/me/course/list", OrderApi::courseList);
		UplusServer.on("POST", "/pay/calcfee", OrderApi::calcFee);
		UplusServer.on("POST", "/order/course/cancel/{ocdid}", OrderApi::cancel);
		UplusServer.on("POST", "/order/audition/cancel", OrderApi::cancelAudition);
		UplusServer.on("POST", "/order/course/detail/{ocdid}", OrderApi::detail);
		UplusServer.on("GET", "/me/lesson/list", OrderApi::lessonList);
		UplusServer.on("GET", "/share/{code}", OrderApi::sharePage);
	}

	// ------------------------------------------------------------------ 报名

	/** 老师的空闲时间：上课地点、三种上课方式的时间格（空闲且没被别的课占用的为可选）、课时数限制 */
	static Object teacherFree(Req r) {
		JSONObject t = teacher(r.var("tid"));
		JSONArray methods = t.getJSONArray("methods");
		JSONArray type = new JSONArray();
		for (String place : new String[] { "线下中心", "上门服务" }) {
			type.add(new JSONObject(true).fluentPut("text", place).fluentPut("value", methods.contains(place) ? "1" : "0"));
		}
		Set<String> open = openCodes(t);
		// 每周上课：周一到周日各三个时段
		JSONArray week = new JSONArray();
		for (int day = 1; day <= 7; day++) {
			JSONArray slots = new JSONArray();
			for (int slot = 1; slot <= 3; slot++) {
				slots.add(cell(open, "" + day + slot));
			}
			week.add(slots);
		}
		JSONArray lessonType = new JSONArray();
		lessonType.add(lessonType("每周上课", week));
		// 每天上课、周末上课：一个时段的格代表这些天的同一时段，都空闲才可选
		lessonType.add(lessonType("每天上课", cells(open, 1, 7)));
		lessonType.add(lessonType("周末上课", cells(open, 6, 7)));
		JSONObject rules = db("rules");
		return ok().fluentPut("free", new JSONObject(true).fluentPut("type", type).fluentPut("lessonType", lessonType)
				.fluentPut("minLesson", rules.get("minLesson")).fluentPut("defaultLesson", rules.get("defaultLesson"))
				.fluentPut("maxLesson", rules.get("maxLesson")).fluentPut("lessonsArray", rules.get("lessonsArray")));
	}

	static JSONObject cell(Set<String> open, String codes) {
		boolean free = Arrays.stream(codes.split(",")).allMatch(open::contains);
		return new JSONObject(true).fluentPut("status", free ? "1" : "0").fluentPut("value", codes);
	}

	/** 第 from 到 to 天的三个时段，每格的值是这些天该时段的代码 */
	static JSONArray cells(Set<String> open, int from, int to) {
		JSONArray slots = new JSONArray();
		for (int slot = 1; slot <= 3; slot++) {
			StringBuilder codes = new StringBuilder();
			for (int day = from; day <= to; day++) {
				codes.append(codes.length() == 0 ? "" : ",").append(day).append(slot);
			}
			slots.add(cell(open, codes.toString()));
		}
		return slots;
	}

	/** 有可选的格时这种方式才可用（status "1"） */
	static JSONObject lessonType(String text, JSONArray times) {
		boolean any = times.toString().contains("\"status\":\"1\"");
		return new JSONObject(true).fluentPut("text", text).fluentPut("show", "1").fluentPut("status", any ? "1" : "0")
				.fluentPut("times", times);
	}

	/** 老师可预约的时间：空闲时间去掉他小班的上课时间和他未结束的课程订单占用的时间 */
	static Set<String> openCodes(JSONObject t) {
		Set<String> open = new TreeSet<String>();
		for (Object c : t.getJSONArray("free")) {
			open.add(c.toString());
		}
		for (JSONObject c : rows("classes")) {
			if (c.getIntValue("tid") == t.getIntValue("tid")) {
				open.remove(classCode(c));
			}
		}
		for (JSONObject o : rows("orders")) {
			if (o.getIntValue("tid") == t.getIntValue("tid") && o.getIntValue("type") != 2 && live(o)) {
				open.removeAll(codes(o.getString("lessonTimeCode")));
			}
		}
		return open;
	}

	/** 待付款，或已付款还没上完 */
	static boolean live(JSONObject o) {
		int pay = o.getIntValue("payStatus");
		return pay == 0 || pay == 1 && o.getIntValue("lessonStatus") != 2;
	}

	/** POST method, lessonTimeCode, totalLesson, tid, sname, grade → 报名单预览 orderCourse、可选的上课时间 frees、activityList */
	static Object coursePreview(Req r) {
		JSONObject u = r.user();
		JSONObject t = teacher(r.get("tid"));
		int method = intParam(r, "method");
		if (method != 0 && method != 1 || !t.getJSONArray("methods").contains(method == 0 ? "线下中心" : "上门服务")) {
			throw new Fail(1, "老师不提供这种上课地点");
		}
		List<String> codes = codes(r.get("lessonTimeCode"));
		if (codes.isEmpty() || !openCodes(t).containsAll(codes)) {
			throw new Fail(1, "请重新选择上课时间");
		}
		int count = checkCount(r);
		JSONObject o = new JSONObject(true).fluentPut("type", 0).fluentPut("tid", t.get("tid")).fluentPut("cid", 0)
				.fluentPut("sname", subject(t, r.get("sname"))).fluentPut("grade", r.get("grade")).fluentPut("method", method)
				.fluentPut("lessonTimeCode", String.join(",", codes)).fluentPut("totalLesson", count).fluentPut("uid", u.get("uid"));
		price(o);
		List<String> times = timeOptions(codes);
		o.put("lessonTime", times.get(0));
		LocalDate first = firstDay(codes, LocalDate.now());
		o.put("firstLessonDays", ChronoUnit.DAYS.between(LocalDate.now(), first));
		JSONArray frees = new JSONArray();
		for (String time : times) {
			frees.add(new JSONObject(true).fluentPut("firstTime", first.toString()).fluentPut("lessonTime", time)
					.fluentPut("value", String.join(",", codes)));
		}
		return ok().fluentPut("orderCourse", courseView(o, r)).fluentPut("frees", frees).fluentPut("activityList", activityList(r));
	}

	/** 课时数在 rules 的 [minLesson, maxLesson] 内 */
	static int checkCount(Req r) {
		int count = intParam(r, "totalLesson");
		JSONObject rules = db("rules");
		if (count < rules.getIntValue("minLesson") || count > rules.getIntValue("maxLesson")) {
			throw new Fail(1, "购买课时必须在：" + rules.get("minLesson") + "到" + rules.get("maxLesson") + "之间");
		}
		return count;
	}

	/**
	 * POST tid, sname, grade, method, message, firstLesson, totalLesson, lessonTime, address, lessonTimeCode[, ocdid]
	 * → 新的待付款一对一课程订单和它的付款单（同 /pay/page 的回复）。带 ocdid 时是续报那一单：老师、地点、上课时间沿用原单，
	 * 从原单最后一次课之后开课。
	 */
	static Object orderPay(Req r) {
		JSONObject u = r.user();
		int count = checkCount(r);
		JSONObject o = new JSONObject(true);
		if (!r.get("ocdid").isEmpty()) {
			JSONObject old = renewable(u, intParam(r, "ocdid"));
			for (String k : new String[] { "tid", "sname", "grade", "method", "lessonTimeCode", "lessonTime" }) {
				o.put(k, old.get(k));
			}
			o.put("firstDay", firstDay(codes(old.getString("lessonTimeCode")), lastDay(old)));
			o.put("reorder", 1);
			o.put("reorderOf", old.get("ocdid"));
			old.put("reorder", 2);
		} else {
			JSONObject t = teacher(r.get("tid"));
			int method = intParam(r, "method");
			List<String> codes = codes(r.get("lessonTimeCode"));
			if (codes.isEmpty() || method != 0 && method != 1) {
				throw new Fail(1, "请重新选择上课时间");
			}
			List<String> times = timeOptions(codes);
			o.fluentPut("tid", t.get("tid")).fluentPut("sname", subject(t, r.get("sname"))).fluentPut("grade", r.get("grade"))
					.fluentPut("method", method).fluentPut("lessonTimeCode", String.join(",", codes))
					.fluentPut("lessonTime", times.contains(r.get("lessonTime")) ? r.get("lessonTime") : times.get(0))
					.fluentPut("firstDay", firstDay(codes, LocalDate.now())).fluentPut("reorder", 0);
		}
		o.fluentPut("type", 0).fluentPut("cid", 0).fluentPut("totalLesson", count).fluentPut("message", r.get("message"));
		JSONObject created = create(u, o);
		return payReply(u, Arrays.asList(created), r);
	}

	/** 新建待付款的课程订单：编号、下单时间、首课日（firstDay 换成 firstLessonDays）、价格 */
	static JSONObject create(JSONObject u, JSONObject o) {
		// 种子行先补上下单时间，新单总在它们之后
		int ocdid = 0;
		for (JSONObject row : rows("orders")) {
			ocdid = Math.max(prepare(row).getIntValue("ocdid"), ocdid);
		}
		ocdid++;
		LocalDate first = (LocalDate) o.remove("firstDay");
		JSONObject row = new JSONObject(true).fluentPut("ocdid", ocdid).fluentPut("oid", "U" + (10000 + ocdid))
				.fluentPut("uid", u.get("uid"));
		row.putAll(o);
		row.fluentPut("firstLessonDays", ChronoUnit.DAYS.between(LocalDate.now(), first)).fluentPut("payStatus", 0)
				.fluentPut("lessonStatus", 0).fluentPut("crtDays", 0).fluentPut("crtTime", LocalDateTime.now().format(MINUTE));
		price(row);
		rows("orders").add(row);
		return row;
	}

	/** POST cid, firstLesson, totalLesson, totalFee, message → 新的待付款小班订单和付款单；课时数、总价须与小班的一致，满员不能报 */
	static Object orderClass(Req r) {
		JSONObject u = r.user();
		JSONObject c = find("classes", "cid", r.get("cid"));
		if (c == null) {
			throw new Fail(1, "没有这个小班");
		}
		JSONObject preview = classPreview(c, r).getJSONObject("orderCourse");
		if (!preview.getString("totalLesson").equals(r.get("totalLesson"))
				|| !r.get("totalFee").matches("\\d+(\\.\\d*)?")
				|| Math.abs(preview.getDoubleValue("totalFee") - Double.parseDouble(r.get("totalFee"))) > 0.005) {
			throw new Fail(1, "小班信息已变化，请重新报名");
		}
		if (c.getIntValue("students") >= c.getIntValue("capacity")) {
			throw new Fail(1, "该小班名额已满");
		}
		c.put("students", c.getIntValue("students") + 1);
		JSONObject o = new JSONObject(true).fluentPut("type", 1).fluentPut("tid", c.get("tid")).fluentPut("cid", c.get("cid"))
				.fluentPut("sname", c.get("sname")).fluentPut("grade", u.get("userGrade")).fluentPut("method", 0)
				.fluentPut("lessonTimeCode", classCode(c)).fluentPut("lessonTime", c.get("time"))
				.fluentPut("firstDay", LocalDate.now().plusDays(c.getIntValue("firstLessonDays")))
				.fluentPut("totalLesson", c.get("totalLesson")).fluentPut("message", r.get("message")).fluentPut("reorder", 0);
		return payReply(u, Arrays.asList(create(u, o)), r);
	}

	/** 小班的报名单预览（小班详情 /course/detail 的 orderPreview 可用它）：{"orderCourse":{…}}，课时和总价固定，没有活动优惠 */
	static JSONObject classPreview(JSONObject c, Req r) {
		JSONObject o = new JSONObject(true).fluentPut("type", 1).fluentPut("tid", c.get("tid")).fluentPut("cid", c.get("cid"))
				.fluentPut("sname", c.get("sname")).fluentPut("method", 0).fluentPut("lessonTimeCode", classCode(c))
				.fluentPut("lessonTime", c.get("time")).fluentPut("firstLessonDays", c.get("firstLessonDays"))
				.fluentPut("totalLesson", c.get("totalLesson"));
		price(o);
		return new JSONObject(true).fluentPut("orderCourse", courseView(o, r));
	}

	/** POST ocdid → 续报的报名单：原单的 orderCourse（首课日为原单上完之后）、activityList 和课时数限制 */
	static Object reorder(Req r) {
		JSONObject old = renewable(r.user(), intParam(r, "ocdid"));
		JSONObject o = new JSONObject(true);
		o.putAll(old);
		LocalDate first = firstDay(codes(old.getString("lessonTimeCode")), lastDay(old));
		o.put("firstLessonDays", ChronoUnit.DAYS.between(LocalDate.now(), first));
		JSONObject rules = db("rules");
		o.put("totalLesson", rules.get("defaultLesson"));
		price(o);
		return ok().fluentPut("orderCourse", courseView(o, r)).fluentPut("activityList", activityList(r))
				.fluentPut("minLesson", rules.get("minLesson")).fluentPut("maxLesson", rules.get("maxLesson"))
				.fluentPut("defaultLesson", rules.get("defaultLesson"));
	}

	/** 自己的、上课中的一对一订单，还没被续报过 */
	static JSONObject renewable(JSONObject u, int ocdid) {
		JSONObject o = own(u, ocdid);
		int ls = o.getIntValue("lessonStatus");
		if (o.getIntValue("type") != 0 || o.getIntValue("payStatus") != 1 || ls != 1 && ls != 5 || o.getIntValue("reorder") == 2) {
			throw new Fail(1, "该课程不能续报");
		}
		return o;
	}

	static JSONArray activityList(Req r) {
		JSONObject a = db("rules").getJSONObject("activity");
		return new JSONArray().fluentAdd(new JSONObject(true).fluentPut("ruleKey", a.get("ruleKey"))
				.fluentPut("ruleValue", a.get("ruleValue")).fluentPut("image", r.base + "/img/" + a.get("image") + ".png"));
	}

	// ------------------------------------------------------------------ 付款单

	/**
	 * 一个或几个待付款课程订单的付款单（/order/pay、/order/class 的回复，也是 /pay/page 的回复）：
	 * order{oid,totalFee（原价合计）,deadLineTime}、payMap{userWallet,ticketCount,ticketList}、discountList[{name,fee}]（活动优惠）。
	 */
	static JSONObject payReply(JSONObject u, List<JSONObject> courses, Req r) {
		double total = 0, discount = 0;
		LocalDateTime crt = null;
		JSONArray ocdids = new JSONArray();
		for (JSONObject o : courses) {
			total += fee(o, false);
			discount += fee(o, false) - fee(o, true);
			LocalDateTime t = LocalDateTime.parse(o.getString("crtTime"), MINUTE);
			crt = crt == null || t.isBefore(crt) ? t : crt;
			ocdids.add(o.get("ocdid"));
		}
		List<JSONObject> payments = rows("payments");
		String oid = courses.size() == 1 ? courses.get(0).getString("oid") : null;
		if (oid == null) {
			int n = 0;
			for (JSONObject p : payments) {
				n += p.getString("oid").startsWith("P") ? 1 : 0;
			}
			oid = "P" + (10001 + n);
		}
		String deadline = crt.plusMinutes(db("rules").getIntValue("payMinutes")).format(SECOND);
		final String payOid = oid;
		payments.removeIf(p -> p.getString("oid").equals(payOid));
		payments.add(new JSONObject(true).fluentPut("oid", oid).fluentPut("uid", u.get("uid")).fluentPut("ocdids", ocdids)
				.fluentPut("totalFee", money(total)).fluentPut("discountFee", money(discount))
				.fluentPut("deadLineTime", deadline).fluentPut("status", 0));

		JSONArray discounts = new JSONArray();
		if (discount > 0) {
			discounts.add(new JSONObject(true).fluentPut("name", db("rules").getJSONObject("activity").get("name"))
					.fluentPut("fee", Double.valueOf(money(discount))));
		}
		return ok().fluentPut("order", new JSONObject(true).fluentPut("oid", oid).fluentPut("totalFee", money(total))
				.fluentPut("deadLineTime", deadline))
				.fluentPut("payMap", PayApi.payMap(u))
				.fluentPut("discountList", discounts);
	}

	/** POST ocdids（逗号分隔，都须是自己待付款的）→ totalFee 原价合计、discountedFee 活动优惠后合计 */
	static Object calcFee(Req r) {
		double total = 0, discounted = 0;
		for (JSONObject o : unpaid(r.user(), r.get("ocdids"))) {
			total += fee(o, false);
			discounted += fee(o, true);
		}
		return ok().fluentPut("totalFee", money(total)).fluentPut("discountedFee", money(discounted));
	}

	/** ocdids 所指的自己的待付款订单 */
	static List<JSONObject> unpaid(JSONObject u, String ocdids) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : ocdids.split(",")) {
			JSONObject o = own(u, id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0);
			if (o.getIntValue("payStatus") != 0) {
				throw new Fail(1, "订单" + o.get("oid") + "不是待付款状态");
			}
			list.add(o);
		}
		return list;
	}

	// ------------------------------------------------------------------ 我的课程

	/** POST status（tab：0 全部 1 待付款 2 上课中 3 已完成）, pageSize, pageIndex → orderCourse，新的在前 */
	static Object courseList(Req r) {
		JSONObject u = r.user();
		int tab = intParam(r, "status"), size = intParam(r, "pageSize"), page = intParam(r, "pageIndex");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : rows("orders")) {
			if (o.getIntValue("uid") == u.getIntValue("uid") && inTab(o, tab)) {
				mine.add(prepare(o));
			}
		}
		mine.sort((a, b) -> b.getString("crtTime").equals(a.getString("crtTime"))
				? b.getIntValue("ocdid") - a.getIntValue("ocdid") : b.getString("crtTime").compareTo(a.getString("crtTime")));
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) {
			list.add(courseView(mine.get(i), r));
		}
		return ok().fluentPut("orderCourse", list);
	}

	/** 订单属于哪个 tab，见类说明 */
	static boolean inTab(JSONObject o, int tab) {
		boolean paidCourse = o.getIntValue("payStatus") == 1 && o.getIntValue("type") != 2;
		switch (tab) {
		case 0:
			return true;
		case 1:
			return o.getIntValue("payStatus") == 0;
		case 2:
			return paidCourse && o.getIntValue("lessonStatus") != 2;
		case 3:
			return paidCourse && o.getIntValue("lessonStatus") == 2;
		default:
			throw new Fail(1, "没有这种状态");
		}
	}

	/** POST ocdid（路径里）→ 自己的待付款订单改为已取消；续报单取消后原单可以再续报，小班空出名额 */
	static Object cancel(Req r) {
		JSONObject o = own(r.user(), intParam(r.var("ocdid")));
		if (o.getIntValue("payStatus") != 0) {
			throw new Fail(1, "只能取消待付款的订单");
		}
		o.put("payStatus", 2);
		JSONObject old = find("orders", "ocdid", o.get("reorderOf"));
		if (old != null && old.getIntValue("reorder") == 2) {
			old.put("reorder", 0);
		}
		JSONObject c = o.getIntValue("type") == 1 ? find("classes", "cid", o.get("cid")) : null;
		if (c != null) {
			c.put("students", c.getIntValue("students") - 1);
		}
		return ok();
	}

	/** POST ocdid → 已申请或申请成功的试听改为已取消 */
	static Object cancelAudition(Req r) {
		JSONObject o = own(r.user(), intParam(r, "ocdid"));
		int ls = o.getIntValue("lessonStatus");
		if (o.getIntValue("type") != 2 || ls != 0 && ls != 1) {
			throw new Fail(1, "该试听不能取消");
		}
		o.put("lessonStatus", 3);
		return ok();
	}

	/** POST ocdid（路径里）→ orderCourse、已付款时的红包 shareMap、已上的课 lessonList（新的在前） */
	static Object detail(Req r) {
		JSONObject u = r.user();
		JSONObject o = own(u, intParam(r.var("ocdid")));
		JSONObject reply = ok().fluentPut("orderCourse", courseView(o, r));
		if (o.getIntValue("payStatus") == 1) {
			reply.put("shareMap", shareMap(u, r));
		}
		return reply.fluentPut("lessonList", records(o, r));
	}

	/** 红包分享：标题、描述、图片（rules.share），链接是带邀请码的分享页（付款成功页也可用） */
	static JSONObject shareMap(JSONObject u, Req r) {
		JSONObject s = db("rules").getJSONObject("share");
		return new JSONObject(true).fluentPut("title", s.get("title")).fluentPut("description", s.get("description"))
				.fluentPut("imageUrl", r.base + "/img/" + s.get("image") + ".png")
				.fluentPut("shareUrl", r.base + "/share/" + u.get("inviteCode"));
	}

	/** 分享出去的网页：邀请码和活动说明 */
	static Object sharePage(Req r) {
		JSONObject u = find("users", "inviteCode", r.var("code"));
		if (u == null) {
			throw new Fail(404, "没有这个页面");
		}
		JSONObject s = db("rules").getJSONObject("share");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s.get("title") + "</title></head><body><h3>"
				+ s.get("title") + "</h3><p>" + s.get("description") + "</p><p>邀请码：" + r.var("code") + "</p></body></html>";
		return new Blob("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** GET ocdid, uid, pageSize, pageIndex → 该订单的课时记录 lessonList，新的在前 */
	static Object lessonList(Req r) {
		JSONObject o = own(r.user(), intParam(r, "ocdid"));
		int size = intParam(r, "pageSize"), page = intParam(r, "pageIndex");
		JSONArray all = records(o, r), list = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
			list.add(all.get(i));
		}
		return ok().fluentPut("lessonList", list);
	}

	/** 已付款订单今天之前上过的课，新的在前；status 5 = 上了1节 */
	static JSONArray records(JSONObject o, Req r) {
		JSONArray list = new JSONArray();
		if (o.getIntValue("payStatus") != 1 || o.getIntValue("type") == 2) {
			return list;
		}
		JSONObject v = courseView(o, r);
		for (Map.Entry<LocalDate, String> l : lessons(o)) {
			if (l.getKey().isBefore(LocalDate.now())) {
				list.add(0, new JSONObject(true).fluentPut("teacherName", v.get("teacherName"))
						.fluentPut("teacherAvatar", v.get("teacherAvatar")).fluentPut("courseName", v.get("courseName"))
						.fluentPut("courseDate", l.getKey().toString()).fluentPut("courseTime", lessonTime(o, l.getValue()))
						.fluentPut("courseAddress", v.get("address")).fluentPut("status", 5));
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ 订单的显示

	/** OrderCourseBean 的字段 */
	static JSONObject courseView(JSONObject o, Req r) {
		prepare(o);
		JSONObject t = find("teachers", "tid", o.get("tid"));
		JSONObject c = o.getIntValue("cid") > 0 ? find("classes", "cid", o.get("cid")) : null;
		JSONObject u = find("users", "uid", o.get("uid"));
		int total = o.getIntValue("totalLesson");
		int used = 0;
		if (o.getIntValue("payStatus") == 1 && o.getIntValue("type") != 2) {
			for (Map.Entry<LocalDate, String> l : lessons(o)) {
				used += l.getKey().isBefore(LocalDate.now()) ? 1 : 0;
			}
		}
		String address = c != null ? c.getString("address")
				: o.getIntValue("method") == 1 && u != null ? u.getString("addFamily") : t.getString("address");
		return new JSONObject(true).fluentPut("ocdid", o.get("ocdid")).fluentPut("oid", o.get("oid"))
				.fluentPut("type", o.get("type")).fluentPut("payStatus", o.get("payStatus"))
				.fluentPut("lessonStatus", o.get("lessonStatus")).fluentPut("reorder", o.getIntValue("reorder"))
				.fluentPut("tid", o.get("tid")).fluentPut("cid", o.get("cid")).fluentPut("auditionType", o.getIntValue("auditionType"))
				.fluentPut("sname", o.get("sname")).fluentPut("grade", o.get("grade"))
				.fluentPut("teacherName", t.get("name")).fluentPut("teacherAvatar", r.base + "/img/" + t.get("avatar") + ".png")
				.fluentPut("courseName", c != null ? c.getString("className") : o.getString("sname") + (o.getIntValue("type") == 2 ? "试听" : "一对一"))
				.fluentPut("method", o.get("method")).fluentPut("address", address)
				.fluentPut("lessonTime", o.get("lessonTime")).fluentPut("lessionTimeCode", o.get("lessonTimeCode"))
				.fluentPut("lessonLength", total + "课时")
				.fluentPut("firstLesson", firstLesson(o).toString())
				.fluentPut("crtTime", o.get("crtTime")).fluentPut("message", o.get("message"))
				.fluentPut("lessonPrice", money(o.getDoubleValue("lessonPrice")))
				.fluentPut("servicePrice", money(o.getDoubleValue("servicePrice")))
				.fluentPut("totalFee", money(fee(o, false))).fluentPut("discountedFee", money(fee(o, true)))
				.fluentPut("totalLesson", total).fluentPut("usedLesson", used)
				.fluentPut("remainLesson", total - o.getIntValue("refundLesson") - used)
				.fluentPut("leaveLesson", 0);
	}

	/** 补上种子行缺的下单时间、上课时间文字和价格 */
	static JSONObject prepare(JSONObject o) {
		if (o.get("crtTime") == null) {
			o.put("crtTime", LocalDateTime.now().plusDays(o.getIntValue("crtDays")).format(MINUTE));
		}
		if (o.get("lessonTime") == null) {
			JSONObject c = o.getIntValue("cid") > 0 ? find("classes", "cid", o.get("cid")) : null;
			List<String> codes = codes(o.getString("lessonTimeCode"));
			o.put("lessonTime", c != null ? c.getString("time") : codes.isEmpty() ? ""
					: timeText(codes, code -> TimetableApi.period(o, code).getString("time")));
		}
		if (o.get("lessonPrice") == null) {
			price(o);
		}
		return o;
	}

	/** 存下每课时的价格、服务费和活动优惠（见类说明） */
	static void price(JSONObject o) {
		int type = o.getIntValue("type");
		JSONObject src = type == 0 ? find("teachers", "tid", o.get("tid")) : find("classes", "cid", o.get("cid"));
		boolean free = type == 2 || src == null;
		o.put("lessonPrice", free ? 0 : src.getDoubleValue("lessonPrice"));
		o.put("servicePrice", free ? 0 : src.getDoubleValue("servicePrice"));
		o.put("discount", type == 0 ? discountPerLesson(o.getIntValue("totalLesson")) : 0);
	}

	/** rules.activity：不超过 count 的最大门槛对应的每课时优惠 */
	static double discountPerLesson(int count) {
		JSONObject a = db("rules").getJSONObject("activity");
		String[] keys = a.getString("ruleKey").split(","), values = a.getString("ruleValue").split(",");
		double d = 0;
		for (int i = 0; i < keys.length; i++) {
			if (count >= Integer.parseInt(keys[i].trim())) {
				d = Double.parseDouble(values[i].trim());
			}
		}
		return d;
	}

	/** 总价：原价，或减去活动优惠后 */
	static double fee(JSONObject o, boolean discounted) {
		prepare(o);
		return (o.getDoubleValue("lessonPrice") + o.getDoubleValue("servicePrice") - (discounted ? o.getDoubleValue("discount") : 0))
				* o.getIntValue("totalLesson");
	}

	// ------------------------------------------------------------------ 上课时间

	/** 有效的上课时间代码（星期1-7 + 时段1-3），按星期、时段排序、去重 */
	static List<String> codes(String s) {
		return new ArrayList<String>(new TreeSet<String>(Arrays.asList(String.valueOf(s).split(",")))).stream()
				.filter(c -> c.matches("[1-7][1-3]")).collect(java.util.stream.Collectors.toList());
	}

	/** 代码的第 k 种具体时间文字：每个时段取 periods 里该时段的第 k 节（不够时取最后一节），同一节的星期合在一起，七天都有为"每天" */
	static List<String> timeOptions(List<String> codes) {
		int max = 1;
		for (String c : codes) {
			max = Math.max(max, periods(c.charAt(1) - '0').size());
		}
		List<String> options = new ArrayList<String>();
		for (int k = 0; k < max; k++) {
			int nth = k;
			String text = timeText(codes, c -> {
				List<JSONObject> ps = periods(c.charAt(1) - '0');
				return ps.get(Math.min(nth, ps.size() - 1)).getString("time");
			});
			if (!options.contains(text)) {
				options.add(text);
			}
		}
		return options;
	}

	/** 上课时间文字：每个代码的钟点 time(代码)，同一钟点的星期合在一起，七天都有为"每天" */
	static String timeText(List<String> codes, Function<String, String> time) {
		Map<String, List<String>> days = new LinkedHashMap<String, List<String>>();
		for (String c : codes) {
			days.computeIfAbsent(time.apply(c), x -> new ArrayList<String>()).add(WEEK[c.charAt(0) - '0']);
		}
		StringBuilder text = new StringBuilder();
		days.forEach((t, names) -> text.append(text.length() == 0 ? "" : "，")
				.append(names.size() == 7 ? "每天" : String.join("、", names)).append(' ').append(t));
		return text.toString();
	}

	static List<JSONObject> periods(int slot) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : rows("periods")) {
			if (p.getIntValue("slot") == slot) {
				list.add(p);
			}
		}
		return list;
	}

	/** 订单里代码 code 那天的钟点，如 "15:30-17:00"：上课时间文字里写着这个星期（"周六"、"每周六"）或"每天"的那段 */
	static String lessonTime(JSONObject o, String code) {
		for (String part : prepare(o).getString("lessonTime").split("，")) {
			int space = part.lastIndexOf(' ');
			String days = part.substring(0, Math.max(space, 0));
			if (days.contains(WEEK[code.charAt(0) - '0']) || days.equals("每天")) {
				return part.substring(space + 1);
			}
		}
		return periods(code.charAt(1) - '0').get(0).getString("time");
	}

	/** 钟点 time 落在代码 code 的时段的哪一节：开始不晚于它的最后一节（小班自己的钟点也有一节），没有时第一节 */
	static JSONObject period(String code, String time) {
		List<JSONObject> ps = periods(code.charAt(1) - '0');
		JSONObject p = ps.get(0);
		for (JSONObject q : ps) {
			p = q.getString("time").compareTo(time) <= 0 ? q : p;
		}
		return p;
	}

	/** 首次上课的日子：首课日起第一个上课的星期；没有上课时间（试听）时就是首课日 */
	static LocalDate firstLesson(JSONObject o) {
		LocalDate start = LocalDate.now().plusDays(o.getIntValue("firstLessonDays"));
		List<String> codes = codes(o.getString("lessonTimeCode"));
		return codes.isEmpty() ? start : firstDay(codes, start.minusDays(1));
	}

	/** after 之后（不含）第一个在上课星期里的日子 */
	static LocalDate firstDay(List<String> codes, LocalDate after) {
		LocalDate d = after.plusDays(1);
		while (!days(codes).contains(d.getDayOfWeek().getValue())) {
			d = d.plusDays(1);
		}
		return d;
	}

	static Set<Integer> days(List<String> codes) {
		Set<Integer> days = new TreeSet<Integer>();
		for (String c : codes) {
			days.add(c.charAt(0) - '0');
		}
		return days;
	}

	/** 订单的全部课（日期和代码），从首课日起逐日按上课时间排满 totalLesson 次 */
	static List<Map.Entry<LocalDate, String>> lessons(JSONObject o) {
		List<Map.Entry<LocalDate, String>> list = new ArrayList<Map.Entry<LocalDate, String>>();
		List<String> codes = codes(o.getString("lessonTimeCode"));
		int left = codes.isEmpty() ? 0 : o.getIntValue("totalLesson") - o.getIntValue("refundLesson");
		for (LocalDate d = LocalDate.now().plusDays(o.getIntValue("firstLessonDays")); left > 0; d = d.plusDays(1)) {
			for (String c : codes) {
				if (left > 0 && c.charAt(0) - '0' == d.getDayOfWeek().getValue()) {
					list.add(new AbstractMap.SimpleEntry<LocalDate, String>(d, c));
					left--;
				}
			}
		}
		return list;
	}

	/** 最后一次课的日子 */
	static LocalDate lastDay(JSONObject o) {
		List<Map.Entry<LocalDate, String>> list = lessons(o);
		return list.get(list.size() - 1).getKey();
	}

	/** 小班上课时间文字（如 "每周六 09:00-11:00"）的代码：星期 + 开始钟点所在时段 */
	static String classCode(JSONObject c) {
		String time = c.getString("time");
		int day = "一二三四五六日".indexOf(time.charAt(time.indexOf('周') + 1)) + 1;
		int hour = Integer.parseInt(time.replaceAll("^\\D*(\\d{1,2}):.*$", "$1"));
		return "" + day + (hour < 12 ? 1 : hour < 18 ? 2 : 3);
	}

	// ------------------------------------------------------------------ 小工具

	static JSONObject db(String key) {
		return UplusServer.db.getJSONObject(key);
	}

	static JSONObject teacher(String tid) {
		JSONObject t = find("teachers", "tid", tid);
		if (t == null) {
			throw new Fail(1, "没有这个老师");
		}
		return t;
	}

	/** 订单记的科目：老师教的 sname，不是老师教的（如列表筛选的"全部"）时记老师自己的（第一门）科目 */
	static String subject(JSONObject t, String sname) {
		return t.getJSONArray("subjects").contains(sname) ? sname : t.getJSONArray("subjects").getString(0);
	}

	/** 用户自己的订单 */
	static JSONObject own(JSONObject u, int ocdid) {
		JSONObject o = find("orders", "ocdid", ocdid);
		if (o == null || o.getIntValue("uid") != u.getIntValue("uid")) {
			throw new Fail(1, "没有这个订单");
		}
		return prepare(o);
	}

	static int intParam(Req r, String key) {
		return intParam(r.get(key));
	}

	static int intParam(String s) {
		if (s == null || !s.trim().matches("-?\\d+")) {
			throw new Fail(1, "参数错误");
		}
		return Integer.parseInt(s.trim());
	}
}
