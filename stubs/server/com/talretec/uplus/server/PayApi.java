// 服务端替代品（stubs/server）的钱：支付、支付结果、钱包余额与明细、充值、提现、优惠券、退课退款。
package com.talretec.uplus.server;

import static com.talretec.uplus.server.UplusServer.db;
import static com.talretec.uplus.server.UplusServer.find;
import static com.talretec.uplus.server.UplusServer.md5;
import static com.talretec.uplus.server.UplusServer.money;
import static com.talretec.uplus.server.UplusServer.ok;
import static com.talretec.uplus.server.UplusServer.rows;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 钱（金额回复一律为两位小数的文本）：
 * POST /pay/page               rid, ocdids → 这些待付款课程订单的付款单（OrderApi.payReply）；
 * POST /pay/param              rid, oid, payType, userWalletFee, ticketIds → 见 param()；
 * POST /pay/finished           rid, oid, resultStatus, result, memo → 支付宝付款后结算；
 * POST /pay/notify/wx          out_trade_no, result_code → 微信服务器的支付结果通知（微信替代品付款后发），结算；
 * POST /me/wallet              rid → userWallet.accountBalance（也可 GET，头 uid）；
 * POST /me/wallet/detail       rid, pageIndex, pageSize → list：余额的每一笔变动 {typeDesc, crtTime, amount（带符号）, balance（变动后）}，新的在前；
 * POST /me/recharge/page       rid, amount → 建充值单 order {oid, totalFee, deadLineTime}；
 * POST /me/recharge/param      rid, oid, payType（1 支付宝 3 微信）→ paramString；
 * POST /me/withdraw            rid, money → 扣余额，记明细和提现记录，回复提现账户 withdrawAccount；
 * POST /me/withdraw/history    rid, pageIndex, pageSize → withdrawHistory {crtTime, amount}，新的在前；
 * POST /me/ticket/list         rid, type（0 可用 1 已用或过期）, pageIndex, pageSize → list；
 * POST /order/course/remain    rid, ocdid → 0 和可退的报价 orderCourse，已申请过时 100 和 orderRefund；
 * POST /order/course/refund    rid, ocdid, refundReason, refundType → 退课申请（审核中），订单改为退课中。
 *
 * 付款单（表 payments，课程订单的由 OrderApi.payReply 建，见 OrderApi 的说明；充值单 kind "recharge"，oid "R"+序号）：
 * status 0 待付、1 已付。/pay/param 与 /me/recharge/param 把这次用的余额 walletFee、优惠券 ticketIds 和应付金额 due
 * 记在单上，渠道付款后结算（/pay/finished 或 /pay/notify/wx）才真正扣余额、用掉优惠券、把订单改为已付款；
 * 应付为 0 时 /pay/param 当场结算并回复 1000。过了 deadLineTime 的单回复 102（课程订单改为已过期）。
 * 退款（表 refunds）：可退 = 剩余课时 ×（课时单价 − 活动优惠），服务费不退；退到余额，审核通过前不动钱。
 */
public class PayApi {

	/** 给渠道参数签名用的密钥（替代品自己的，只在本服务里用） */
	private static final String SIGN_KEY = "uplus-stub-pay";
	private static final int STATUS_EXPIRED = 102;
	private static final int STATUS_PAID = 1000;
	private static final int STATUS_REFUNDING = 100;
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		UplusServer.on("POST", "/pay/page", r -> {
			JSONObject u = r.user();
			return OrderApi.payReply(u, OrderApi.unpaid(u, r.get("ocdids")), r);
		});
		UplusServer.on("POST", "/pay/param", PayApi::param);
		UplusServer.on("*", "/me/wallet", r -> ok().fluentPut("userWallet",
				new JSONObject().fluentPut("accountBalance", money(balance(r.user())))));
		UplusServer.on("POST", "/me/wallet/detail", r -> ok().fluentPut("list",
				page(r, mine("walletLog", r.user()), "uid")));
		UplusServer.on("POST", "/me/recharge/page", PayApi::rechargePage);
		UplusServer.on("POST", "/me/recharge/param", PayApi::rechargeParam);
		UplusServer.on("POST", "/pay/finished", PayApi::finished);
		UplusServer.on("POST", "/pay/notify/wx", PayApi::notifyWx);
		UplusServer.on("POST", "/me/withdraw", PayApi::withdraw);
		UplusServer.on("POST", "/me/withdraw/history", r -> ok().fluentPut("withdrawHistory",
				page(r, mine("withdrawals", r.user()), "uid", "account", "payType")));
		UplusServer.on("POST", "/me/ticket/list", PayApi::ticketList);
		UplusServer.on("POST", "/order/course/remain", PayApi::remain);
		UplusServer.on("POST", "/order/course/refund", PayApi::refund);
	}

	// ------------------------------------------------------------------ 钱包

	static double balance(JSONObject user) {
		return user.getDoubleValue("balance");
	}

	/** 余额加 amount（可负），记一笔明细 */
	static void changeBalance(JSONObject user, String typeDesc, double amount) {
		double after = round(balance(user) + amount);
		user.put("balance", after);
		rows("walletLog").add(new JSONObject(true).fluentPut("uid", user.get("uid")).fluentPut("typeDesc", typeDesc)
				.fluentPut("crtTime", now()).fluentPut("amount", (amount < 0 ? "-" : "+") + money(Math.abs(amount)))
				.fluentPut("balance", money(after)));
	}

	/** 表里属于该用户的行，新的（后加的）在前；种子行的 minutesAgo 第一次读到时换算成 crtTime */
	static List<JSONObject> mine(String table, JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.containsKey("minutesAgo")) {
				row.put("crtTime", time(System.currentTimeMillis() - row.getLongValue("minutesAgo") * 60000));
				row.remove("minutesAgo");
			}
			if (row.getIntValue("uid") == user.getIntValue("uid")) {
				list.add(0, row);
			}
		}
		return list;
	}

	/** 第 pageIndex 页（从1起，每页 pageSize 行），去掉内部字段 */
	static JSONArray page(Req r, List<JSONObject> list, String... hidden) {
		int size = number(r.get("pageSize"), 10), index = number(r.get("pageIndex"), 1);
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, (index - 1) * size); i < list.size() && i < index * size; i++) {
			JSONObject row = new JSONObject(true);
			row.putAll(list.get(i));
			for (String k : hidden) {
				row.remove(k);
			}
			page.add(row);
		}
		return page;
	}

	/** 客户端送来的金额（输入框原文，或 Java 打印的 double 如 "20.0"），不是正数时为业务失败 */
	static double amount(String text, String what) {
		double v;
		try {
			v = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Fail(1, what + "不正确");
		}
		if (!(v > 0) || Double.isInfinite(v)) {
			throw new Fail(1, what + "不正确");
		}
		return round(v);
	}

	static Object withdraw(Req r) {
		JSONObject u = r.user();
		double m = amount(r.get("money"), "提现金额");
		if (m > balance(u)) {
			throw new Fail(1, "提现金额不能大于余额");
		}
		changeBalance(u, "提现", -m);
		JSONObject account = u.getJSONObject("withdrawAccount");
		rows("withdrawals").add(new JSONObject(true).fluentPut("uid", u.get("uid")).fluentPut("crtTime", now())
				.fluentPut("amount", money(m)).fluentPut("account", account.get("account"))
				.fluentPut("payType", account.get("payType")));
		return ok().fluentPut("withdrawAccount", account);
	}

	// ------------------------------------------------------------------ 优惠券

	/** 券的状态：0 可用，1 已使用，2 已过期 */
	static int ticketStatus(JSONObject t) {
		return t.containsKey("usedOid") ? 1 : t.getIntValue("expireDays") < 0 ? 2 : 0;
	}

	/** DiscountTicketBean 的字段 */
	static JSONObject ticketView(JSONObject t) {
		int status = ticketStatus(t);
		return new JSONObject(true).fluentPut("ticketId", t.get("ticketId")).fluentPut("ticketName", t.get("ticketName"))
				.fluentPut("ticketFee", t.getDoubleValue("ticketFee")).fluentPut("ticketType", t.get("ticketType"))
				.fluentPut("reason", t.get("reason")).fluentPut("rule", t.get("rule"))
				.fluentPut("expireTime", LocalDate.now().plusDays(t.getIntValue("expireDays")).toString())
				.fluentPut("status", status).fluentPut("statusName", new String[] { "可使用", "已使用", "已过期" }[status]);
	}

	/** 用户的券：usable 为 true 时只要可用的（先到期的在前），否则只要已用和过期的（后到期的在前） */
	static JSONArray tickets(JSONObject user, boolean usable) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : rows("tickets")) {
			if (t.getIntValue("uid") == user.getIntValue("uid") && (ticketStatus(t) == 0) == usable) {
				list.add(t);
			}
		}
		Comparator<JSONObject> byExpiry = Comparator.comparingInt(t -> t.getIntValue("expireDays"));
		list.sort(usable ? byExpiry : byExpiry.reversed());
		JSONArray views = new JSONArray();
		for (JSONObject t : list) {
			views.add(ticketView(t));
		}
		return views;
	}

	static Object ticketList(Req r) {
		JSONArray all = tickets(r.user(), !"1".equals(r.get("type")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.size(); i++) {
			list.add(all.getJSONObject(i));
		}
		return ok().fluentPut("list", page(r, list));
	}

	/** 支付页的 payMap：余额、一次最多可用的（ticketType 0）券数、可用的券 */
	static JSONObject payMap(JSONObject user) {
		return new JSONObject(true).fluentPut("userWallet", balance(user))
				.fluentPut("ticketCount", db.getJSONObject("rules").getIntValue("ticketCount"))
				.fluentPut("ticketList", tickets(user, true));
	}

	// ------------------------------------------------------------------ 付款单

	static Object rechargePage(Req r) {
		JSONObject u = r.user();
		double a = amount(r.get("amount"), "充值金额");
		JSONObject p = newRecharge(u, a);
		return ok().fluentPut("order", new JSONObject(true).fluentPut("oid", p.get("oid")).fluentPut("totalFee", p.get("totalFee"))
				.fluentPut("deadLineTime", p.get("deadLineTime")));
	}

	/** 新的待付款充值单，rules.payMinutes 分钟内付 */
	static JSONObject newRecharge(JSONObject user, double amount) {
		int n = 0;
		for (JSONObject p : rows("payments")) {
			n += "recharge".equals(p.getString("kind")) ? 1 : 0;
		}
		JSONObject p = new JSONObject(true).fluentPut("oid", "R" + (20001 + n)).fluentPut("uid", user.get("uid"))
				.fluentPut("kind", "recharge").fluentPut("totalFee", money(amount))
				.fluentPut("deadLineTime", LocalDateTime.now().plusMinutes(db.getJSONObject("rules").getIntValue("payMinutes")).format(SECOND))
				.fluentPut("status", 0);
		rows("payments").add(p);
		return p;
	}

	/** 该用户的待付款单；没有或已付时业务失败 */
	static JSONObject openPayment(JSONObject user, String oid) {
		JSONObject p = find("payments", "oid", oid);
		if (p == null || p.getIntValue("uid") != user.getIntValue("uid")) {
			throw new Fail(1, "没有这个订单");
		}
		if (p.getIntValue("status") != 0) {
			throw new Fail(1, "订单已支付");
		}
		return p;
	}

	static boolean expired(JSONObject p) {
		return LocalDateTime.now().isAfter(LocalDateTime.parse(p.getString("deadLineTime"), SECOND));
	}

	/**
	 * 课程订单付款：应付 due = 原价 − 活动优惠 − 所选优惠券 − 用的余额（余额最多用到抵完为止，不为负）。
	 * 券须是自己的、可用的，ticketType 0 的不超过 rules.ticketCount 张；余额不能超过现有的。
	 * 回复都带红包 shareMap：due 为 0 时当场结算并回复 1000；已过期 102；否则 0 和渠道参数 paramString。
	 */
	static Object param(Req r) {
		JSONObject u = r.user();
		JSONObject p = openPayment(u, r.get("oid"));
		if ("recharge".equals(p.getString("kind"))) {
			throw new Fail(1, "不是课程订单");
		}
		List<JSONObject> courses = new ArrayList<JSONObject>();
		for (Object id : p.getJSONArray("ocdids")) {
			JSONObject o = OrderApi.own(u, ((Number) id).intValue());
			if (o.getIntValue("payStatus") != 0) {
				throw new Fail(1, "订单" + o.get("oid") + "不是待付款状态");
			}
			courses.add(o);
		}
		JSONObject shareMap = OrderApi.shareMap(u, r);
		if (expired(p)) {
			for (JSONObject o : courses) {
				o.put("payStatus", 3);
			}
			return UplusServer.reply(STATUS_EXPIRED).fluentPut("msg", "订单已过期").fluentPut("shareMap", shareMap);
		}
		double rest = p.getDoubleValue("totalFee") - p.getDoubleValue("discountFee");
		List<String> ids = new ArrayList<String>();
		int limited = 0;
		for (String id : r.get("ticketIds").split(",")) {
			if (id.trim().isEmpty() || ids.contains(id.trim())) {
				continue;
			}
			JSONObject t = find("tickets", "ticketId", id.trim());
			if (t == null || t.getIntValue("uid") != u.getIntValue("uid") || ticketStatus(t) != 0) {
				throw new Fail(1, "优惠券不可用");
			}
			limited += t.getIntValue("ticketType") == 0 ? 1 : 0;
			ids.add(id.trim());
			rest -= t.getDoubleValue("ticketFee");
		}
		if (limited > db.getJSONObject("rules").getIntValue("ticketCount")) {
			throw new Fail(1, "优惠券最多使用" + db.getJSONObject("rules").getIntValue("ticketCount") + "张");
		}
		double wallet = 0;
		try {
			wallet = round(Double.parseDouble(r.get("userWalletFee")));
		} catch (NumberFormatException e) {
			// 没用余额
		}
		if (wallet < 0 || wallet > balance(u)) {
			throw new Fail(1, "余额不足");
		}
		wallet = round(Math.min(wallet, Math.max(0, rest)));
		p.fluentPut("walletFee", wallet).fluentPut("ticketIds", ids).fluentPut("due", round(Math.max(0, rest - wallet)));
		if (p.getDoubleValue("due") <= 0) {
			settle(p);
			return UplusServer.reply(STATUS_PAID).fluentPut("shareMap", shareMap);
		}
		return ok().fluentPut("paramString", channelParam(p, r.get("payType"), "优加课程订单" + p.get("oid")))
				.fluentPut("shareMap", shareMap);
	}

	static Object rechargeParam(Req r) {
		JSONObject p = openPayment(r.user(), r.get("oid"));
		if (!"recharge".equals(p.getString("kind"))) {
			throw new Fail(1, "不是充值单");
		}
		if (expired(p)) {
			throw new Fail(STATUS_EXPIRED, "订单已过期");
		}
		p.put("due", p.getDoubleValue("totalFee"));
		return ok().fluentPut("paramString", channelParam(p, r.get("payType"), "优加账户充值"));
	}

	/**
	 * 渠道（1 支付宝 3 微信）要的参数，带本服务的签名：支付宝是订单串（out_trade_no 为单号、total_fee 为应付），
	 * 微信是 {partnerid, prepayid（"wx"+单号）, noncestr, timestamp, sign} 的 JSON。
	 */
	static String channelParam(JSONObject p, String payType, String subject) {
		String oid = p.getString("oid"), due = money(p.getDoubleValue("due"));
		p.put("payType", payType);
		if ("3".equals(payType)) {
			String nonce = md5(oid + System.nanoTime()).substring(0, 16), ts = String.valueOf(System.currentTimeMillis() / 1000);
			// The prepayid here is built from the order number inside this stub, with no call to
			// WeChat Pay; the real service only issues prepay ids in reply to its unified order
			// request.
			return new JSONObject(true).fluentPut("partnerid", "1900000109").fluentPut("prepayid", "wx" + oid)
					.fluentPut("noncestr", nonce).fluentPut("timestamp", ts).fluentPut("sign", sign(oid, due)).toJSONString();
		}
		if (!"1".equals(payType)) {
			throw new Fail(1, "不支持的支付方式");
		}
		return "out_trade_no=\"" + oid + "\"&subject=\"" + subject + "\"&total_fee=\"" + due + "\"&sign=\"" + sign(oid, due)
				+ "\"&sign_type=\"MD5\"";
	}

	static String sign(String oid, String due) {
		return md5(SIGN_KEY + "|" + oid + "|" + due);
	}

	/** 支付宝付款后客户端报来：resultStatus 9000 且 result 里是本服务为这张单签的订单串时结算 */
	static Object finished(Req r) {
		JSONObject u = r.user();
		JSONObject p = find("payments", "oid", r.get("oid"));
		if (p != null && p.getIntValue("uid") == u.getIntValue("uid") && p.getIntValue("status") == 1) {
			return ok();
		}
		p = openPayment(u, r.get("oid"));
		if (!p.containsKey("due")) {
			throw new Fail(1, "支付未完成");
		}
		String result = r.get("result");
		if (!"9000".equals(r.get("resultStatus")) || !"1".equals(p.getString("payType"))
				|| !result.contains("out_trade_no=\"" + p.getString("oid") + "\"")
				|| !result.contains("sign=\"" + sign(p.getString("oid"), money(p.getDoubleValue("due"))) + "\"")) {
			throw new Fail(1, "支付未完成");
		}
		settle(p);
		return ok();
	}

	/** 微信服务器的支付结果通知（由微信替代品发）：result_code SUCCESS 时结算那张单 */
	static Object notifyWx(Req r) {
		JSONObject p = find("payments", "oid", r.get("out_trade_no"));
		if (p == null || !"3".equals(p.getString("payType")) || !"SUCCESS".equals(r.get("result_code"))) {
			throw new Fail(1, "FAIL");
		}
		if (p.getIntValue("status") == 0) {
			settle(p);
		}
		return ok();
	}

	/** 结算：充值单加余额；课程单扣所用余额、用掉所选的券、订单改为已付款 */
	static void settle(JSONObject p) {
		JSONObject u = find("users", "uid", p.get("uid"));
		if ("recharge".equals(p.getString("kind"))) {
			changeBalance(u, "充值", p.getDoubleValue("totalFee"));
		} else {
			double wallet = p.getDoubleValue("walletFee");
			if (wallet > balance(u)) {
				throw new Fail(1, "余额不足");
			}
			for (Object id : p.getJSONArray("ticketIds")) {
				if (ticketStatus(find("tickets", "ticketId", id)) != 0) {
					throw new Fail(1, "优惠券不可用");
				}
			}
			if (wallet > 0) {
				changeBalance(u, "支付", -wallet);
			}
			for (Object id : p.getJSONArray("ticketIds")) {
				find("tickets", "ticketId", id).put("usedOid", p.get("oid"));
			}
			for (Object id : p.getJSONArray("ocdids")) {
				find("orders", "ocdid", id).put("payStatus", 1);
			}
		}
		p.put("status", 1);
	}

	// ------------------------------------------------------------------ 退课退款

	/** 该订单还没结束的退款申请（审核中或已退款），没有时 null */
	static JSONObject openRefund(JSONObject o) {
		JSONObject found = null;
		for (JSONObject f : rows("refunds")) {
			if (f.getIntValue("ocdid") == o.getIntValue("ocdid") && f.getIntValue("auditStatus") != 2) {
				found = f;
			}
		}
		return found;
	}

	/** OrderRefund 的字段 */
	static JSONObject refundView(JSONObject f) {
		return new JSONObject(true).fluentPut("orid", f.get("orid")).fluentPut("totalFee", f.get("totalFee"))
				.fluentPut("refundDate", f.get("refundDate")).fluentPut("finishTime", f.get("finishTime"))
				.fluentPut("auditStatus", f.get("auditStatus"));
	}

	/** 可以退课的订单：自己的、已付款的正价课，还没上完 */
	static JSONObject refundable(Req r) {
		JSONObject o = OrderApi.own(r.user(), OrderApi.intParam(r, "ocdid"));
		if (o.getIntValue("payStatus") != 1 || o.getIntValue("type") == 2 || o.getIntValue("lessonStatus") == 2) {
			throw new Fail(1, "该课程不能退课");
		}
		return o;
	}

	/** 报价：剩余课时 ×（课时单价 − 活动优惠），服务费不退；orderCourse 的 totalFee 是可退的钱 */
	static JSONObject quote(JSONObject o, Req r) {
		JSONObject v = OrderApi.courseView(o, r);
		int remain = v.getIntValue("remainLesson");
		double perLesson = o.getDoubleValue("lessonPrice") - o.getDoubleValue("discount");
		String fee = money(round(remain * perLesson));
		JSONArray selection = new JSONArray();
		for (Object t : db.getJSONObject("rules").getJSONArray("refundTypes")) {
			selection.add(new JSONObject(true).fluentPut("refundType", ((JSONObject) t).get("refundType"))
					.fluentPut("refundTypeName", ((JSONObject) t).get("refundTypeName")).fluentPut("descr", fee));
		}
		return v.fluentPut("totalFee", fee).fluentPut("refundSelection", selection).fluentPut("calcString", "剩余" + remain + "节 ×（课时单价"
				+ money(o.getDoubleValue("lessonPrice")) + "元 − 活动优惠" + money(o.getDoubleValue("discount")) + "元）= " + fee
				+ "元，服务费" + money(o.getDoubleValue("servicePrice")) + "元/课时不退");
	}

	static Object remain(Req r) {
		JSONObject o = refundable(r);
		JSONObject f = openRefund(o);
		if (f != null) {
			return UplusServer.reply(STATUS_REFUNDING).fluentPut("orderRefund", refundView(f));
		}
		return ok().fluentPut("orderCourse", quote(o, r));
	}

	/** 退课申请：按报价记一笔审核中（auditStatus 0）的退款，订单改为退课中（lessonStatus 3） */
	static Object refund(Req r) {
		JSONObject o = refundable(r);
		if (openRefund(o) != null) {
			throw new Fail(1, "已经申请过退课");
		}
		boolean known = false;
		for (Object t : db.getJSONObject("rules").getJSONArray("refundTypes")) {
			known |= ((JSONObject) t).getString("refundType").equals(r.get("refundType"));
		}
		if (!known) {
			throw new Fail(1, "请选择退款方式");
		}
		JSONObject f = new JSONObject(true).fluentPut("orid", "TK" + (10001 + rows("refunds").size())).fluentPut("uid", o.get("uid"))
				.fluentPut("ocdid", o.get("ocdid")).fluentPut("totalFee", quote(o, r).get("totalFee"))
				.fluentPut("refundType", Integer.valueOf(r.get("refundType"))).fluentPut("refundReason", r.get("refundReason"))
				.fluentPut("refundDate", now()).fluentPut("finishTime", null).fluentPut("auditStatus", 0);
		rows("refunds").add(f);
		o.put("lessonStatus", 3);
		return ok().fluentPut("orderRefund", refundView(f));
	}

	// ------------------------------------------------------------------ 小工具

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static int number(String text, int def) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}
}
