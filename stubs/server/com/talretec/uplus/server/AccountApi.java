// 服务端替代品（stubs/server）：账户的接口——短信验证码、注册、改密码、个人资料、意见反馈、系统消息。
package com.talretec.uplus.server;

import static com.talretec.uplus.server.UplusServer.db;
import static com.talretec.uplus.server.UplusServer.find;
import static com.talretec.uplus.server.UplusServer.ok;
import static com.talretec.uplus.server.UplusServer.rows;
import static com.talretec.uplus.server.UplusServer.sessions;
import static com.talretec.uplus.server.UplusServer.userView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 账户：
 * POST /mcode        phone, type, mode → 生成6位验证码"发"到该手机（存在数据的 sms 表里）；
 * POST /register     phone, vcode, password（MD5）, invitationCode → 建用户并登录，回复同 /login/in；
 * POST /me/password  rid, vcode（发到本人手机的）, password（MD5）→ 改密码；
 * GET  /me/profile   （头 uid）→ user：资料各字段；
 * POST /me/profile   rid, 送来的任一资料字段 → 改这些字段；
 * POST /feedback     rid（可空）, content, phone → 存进 feedback 表；
 * GET  /notice/list  uid, pageSize, pageIndex → 该用户的系统消息，新的在前；
 * GET/POST /test/db/{table} → 数据里的一张表（测试看短信、反馈用）。
 * 注册和改过的密码只有MD5，存为 passwordMd5（种子用户的 password 是明文）。
 */
public class AccountApi {

	/** POST /me/profile 可改的字段 */
	private static final String[] PROFILE_FIELDS = { "realName", "nickname", "gender", "userGrade", "userSchool",
			"userSchoolId", "schoolLng", "schoolLat", "userClass", "addFamily", "familyLng", "familyLat" };
	private static final Random random = new Random();

	static void register() {
		UplusServer.on("POST", "/mcode", AccountApi::mcode);
		UplusServer.on("POST", "/register", AccountApi::signUp);
		UplusServer.on("POST", "/me/password", AccountApi::password);
		UplusServer.on("GET", "/me/profile", r -> ok().fluentPut("user", userView(r.user(), r)));
		UplusServer.on("POST", "/me/profile", AccountApi::updateProfile);
		UplusServer.on("POST", "/feedback", AccountApi::feedback);
		UplusServer.on("GET", "/notice/list", AccountApi::noticeList);
		UplusServer.on("*", "/test/db/{table}", r -> ok().fluentPut("rows", table(r.var("table"))));
	}

	/** 用户密码的MD5，与客户端发来的比较 */
	static String passwordMd5(JSONObject u) {
		return u.containsKey("passwordMd5") ? u.getString("passwordMd5") : UplusServer.md5(u.getString("password"));
	}

	static Object mcode(Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		table("sms").add(new JSONObject(true).fluentPut("phone", phone).fluentPut("code", code)
				.fluentPut("type", r.get("type")).fluentPut("crtTime", now()));
		return ok();
	}

	/** 验证码须是最近发到该手机的那个；用过即作废 */
	static void useCode(String phone, String vcode) {
		JSONObject last = null;
		table("sms");
		for (JSONObject sms : rows("sms")) {
			if (sms.getString("phone").equals(phone)) {
				last = sms;
			}
		}
		if (last == null || !last.getString("code").equals(vcode)) {
			throw new Fail(1, "验证码错误");
		}
		rows("sms").removeIf(sms -> sms.getString("phone").equals(phone));
	}

	static Object signUp(Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号");
		}
		if (find("users", "loginName", phone) != null) {
			throw new Fail(1, "该手机号已注册");
		}
		JSONObject inviter = null;
		if (!r.get("invitationCode").isEmpty()) {
			inviter = find("users", "inviteCode", r.get("invitationCode"));
			if (inviter == null) {
				throw new Fail(1, "邀请码不存在");
			}
		}
		useCode(phone, r.get("vcode"));
		int uid = 0;
		for (JSONObject u : rows("users")) {
			uid = Math.max(uid, u.getIntValue("uid"));
		}
		uid++;
		JSONObject u = new JSONObject(true).fluentPut("uid", uid).fluentPut("loginName", phone)
				.fluentPut("passwordMd5", r.get("password").toLowerCase()).fluentPut("realName", "").fluentPut("nickname", "")
				.fluentPut("gender", -1).fluentPut("userGrade", "").fluentPut("userSchool", "").fluentPut("userSchoolId", 0)
				.fluentPut("userClass", "").fluentPut("city", "").fluentPut("addFamily", "").fluentPut("familyLat", "")
				.fluentPut("familyLng", "").fluentPut("avatar", "").fluentPut("balance", 0)
				.fluentPut("inviteCode", String.format("UP%04d", uid))
				.fluentPut("invitedBy", inviter == null ? 0 : inviter.getIntValue("uid"))
				.fluentPut("withdrawAccount", new JSONObject(true).fluentPut("account", "").fluentPut("payType", 0));
		rows("users").add(u);
		String rid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(rid, uid);
		return ok().fluentPut("rid", rid).fluentPut("uid", uid).fluentPut("user", userView(u, r).fluentPut("rid", rid));
	}

	static Object password(Req r) {
		JSONObject u = r.user();
		useCode(u.getString("loginName"), r.get("vcode"));
		u.remove("password");
		u.put("passwordMd5", r.get("password").toLowerCase());
		return ok();
	}

	static Object updateProfile(Req r) {
		JSONObject u = r.user();
		for (String k : PROFILE_FIELDS) {
			if (r.params.containsKey(k)) {
				String v = r.get(k);
				u.put(k, (k.equals("gender") || k.equals("userSchoolId")) && v.matches("-?\\d+") ? Integer.valueOf(v) : v);
			}
		}
		return ok().fluentPut("user", userView(u, r));
	}

	static Object feedback(Req r) {
		JSONObject u = r.get("rid").isEmpty() ? null : r.user();
		if (r.get("content").isEmpty()) {
			throw new Fail(1, "请输入您宝贵的建议");
		}
		JSONArray list = table("feedback");
		list.add(new JSONObject(true).fluentPut("fid", list.size() + 1).fluentPut("uid", u == null ? 0 : u.get("uid"))
				.fluentPut("content", r.params.get("content")).fluentPut("phone", r.get("phone")).fluentPut("crtTime", now()));
		return ok();
	}

	/** 种子里的 minutesAgo 是离现在的分钟数，转成 crtTime 文本 */
	static Object noticeList(Req r) {
		int uid = r.user().getIntValue("uid");
		int size = r.get("pageSize").matches("\\d+") ? Integer.parseInt(r.get("pageSize")) : 10;
		int index = r.get("pageIndex").matches("\\d+") ? Integer.parseInt(r.get("pageIndex")) : 1;
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject n : rows("notices")) {
			if (n.getIntValue("uid") == uid) {
				mine.add(n);
			}
		}
		mine.sort((a, b) -> a.getIntValue("minutesAgo") != b.getIntValue("minutesAgo")
				? Integer.compare(a.getIntValue("minutesAgo"), b.getIntValue("minutesAgo"))
				: Integer.compare(b.getIntValue("nid"), a.getIntValue("nid")));
		JSONArray notices = new JSONArray();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = (index - 1) * size; i >= 0 && i < mine.size() && i < index * size; i++) {
			JSONObject n = mine.get(i);
			notices.add(new JSONObject(true).fluentPut("title", n.get("title"))
					.fluentPut("crtTime", fmt.format(new Date(System.currentTimeMillis() - n.getLongValue("minutesAgo") * 60000)))
					.fluentPut("content", n.get("content")).fluentPut("bizType", n.getIntValue("bizType"))
					.fluentPut("bizId", n.get("bizId")));
		}
		return ok().fluentPut("notices", notices);
	}

	/** 数据里的一张表，没有时建一张空的 */
	static JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
