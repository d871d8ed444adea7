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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 钱（金额回复一律为两位小数的文本）：
 * POST /me/wallet              rid → userWallet.accountBalance（也可 GET，头 uid）；
 * POST /me/wallet/detail       rid, pageIndex, pageSize → list：余额的每一笔变动 {typeDesc, crtTime, amount（带符号）, balance（变动后）}，新的在前；
 * POST /me/recharge/page       rid, amount → 建充值单 order {oid, totalFee, deadLineTime}；
 * POST /me/recharge/param      rid, oid, payType（1 支付宝 3 微信）→ paramString；
 * POST /pay/param              rid, oid, payType, userWalletFee, ticketIds → 见 param()；
 * POST /pay/finished           rid, oid, resultStatus, result, memo → 支付宝付款后结算；
 * POST /pay/notify/wx          out_trade_no, result_code → 微信服务器的支付结果通知（测试代发），结算；
 * POST /me/withdraw            rid, money → 扣余额，记明细和提现记录，回复提现账户 withdrawAccount；
 * POST /me/withdraw/history    rid, pageIndex, pageSize → withdrawHistory {crtTime, amount}，新的在前；
 * POST /me/ticket/list         rid, type（0 可用 1 已用或过期）, pageIndex, pageSize → list。
 *
 * 付款单（表 payments）：kind "recharge" 充值或 "course" 课程订单；status 0 待付、1 已付。/pay/param 与 /me/recharge/param
 * 把这次用的余额、优惠券和应付金额 due 记在单上，渠道付款后结算（/pay/finished 或 /pay/notify/wx）才真正扣余额、用掉
 * 优惠券、改订单状态；应付为 0 时 /pay/param 当场结算并回复 1000。过了 deadLine 的单回复 102。
 */
public class PayApi {

	/** 给渠道参数签名用的密钥（替代品自己的，只在本服务里用） */
	private static final String SIGN_KEY = "uplus-stub-pay";
	private static final int STATUS_EXPIRED = 102;
	private static final int STATUS_PAID = 1000;

	static void register() {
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
				.fluentPut("status", status).fluentPut("statusName", new String[] { "未使用", "已使用", "已过期" }[status]);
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
		JSONObject p = newPayment(u, "R", "recharge", a);
		return ok().fluentPut("order", orderView(p));
	}

	/** 新的待付款单，deadLine 为 rules.payMinutes 分钟后 */
	static JSONObject newPayment(JSONObject user, String prefix, String kind, double totalFee) {
		JSONObject p = new JSONObject(true).fluentPut("oid", prefix + (20001 + rows("payments").size()))
				.fluentPut("uid", user.get("uid")).fluentPut("kind", kind).fluentPut("totalFee", round(totalFee))
				.fluentPut("deadLine", System.currentTimeMillis() + db.getJSONObject("rules").getLongValue("payMinutes") * 60000)
				.fluentPut("status", 0);
		rows("payments").add(p);
		return p;
	}

	/** OrderBean 的字段 */
	static JSONObject orderView(JSONObject p) {
		return new JSONObject(true).fluentPut("oid", p.get("oid")).fluentPut("totalFee", money(p.getDoubleValue("totalFee")))
				.fluentPut("deadLineTime", time(p.getLongValue("deadLine")));
	}

	/** 该用户的待付款单；没有时业务失败，过期时 102 */
	static JSONObject openPayment(JSONObject user, String oid) {
		JSONObject p = find("payments", "oid", oid);
		if (p == null || p.getIntValue("uid") != user.getIntValue("uid")) {
			throw new Fail(1, "没有这个订单");
		}
		if (p.getIntValue("status") != 0) {
			throw new Fail(1, "订单已支付");
		}
		if (System.currentTimeMillis() > p.getLongValue("deadLine")) {
			throw new Fail(STATUS_EXPIRED, "订单已过期");
		}
		return p;
	}

	static Object rechargeParam(Req r) {
		JSONObject p = openPayment(r.user(), r.get("oid"));
		if (!"recharge".equals(p.getString("kind"))) {
			throw new Fail(1, "不是充值单");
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
		String result = r.get("result");
		if (!"9000".equals(r.get("resultStatus")) || !"1".equals(p.getString("payType"))
				|| !result.contains("out_trade_no=\"" + p.getString("oid") + "\"")
				|| !result.contains("sign=\"" + sign(p.getString("oid"), money(p.getDoubleValue("due"))) + "\"")) {
			throw new Fail(1, "支付未完成");
		}
		settle(p);
		return ok();
	}

	/** 微信服务器的支付结果通知（替代品里由测试发）：result_code SUCCESS 时结算那张单 */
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

	/** 结算：充值单加余额；课程单扣所用余额、用掉所选的券、订单改为已支付 */
	static void settle(JSONObject p) {
		JSONObject u = find("users", "uid", p.get("uid"));
		if ("recharge".equals(p.getString("kind"))) {
			changeBalance(u, "充值", p.getDoubleValue("totalFee"));
		}
		p.put("status", 1);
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
