package com.talretec.uplus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 服务端替代品：代替App的JSON接口服务（不是原服务的代码）。JDK的HttpServer + fastjson，
 * 监听 127.0.0.1:18086（Constants.API_URL）。状态全在内存里，由同一个数据文件 seed.json 初始化，
 * 每个回复都由状态和请求算出。
 *
 * 约定：回复 {"status":0,...} 成功，1 业务失败（带"msg"），其余为客户端认得的数字；
 * POST 用表单字段 rid 表示会话（/login/in 发放），GET 用头或参数 uid 表示用户；
 * 需要用户却没有有效会话时回复 401（UplusHandler.STATUS_RELOGIN，转到 relogin）。
 *
 * 测试：start() 可重复调用；Robolectric 可能在另一个类加载器里再次加载本类，那时端口已被占用，
 * 就当作服务已在运行，reset() 通过 HTTP 让正在运行的那一份恢复种子数据。
 * 单独运行：main()。
 */
public class UplusServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18086;
	/** 与 UplusHandler.STATUS_RELOGIN 相同：未登录或会话已失效 */
	public static final int STATUS_RELOGIN = 401;

	private static HttpServer server;
	/** 数据：seed.json 的内容，随请求而变 */
	static JSONObject db;
	/** 会话：rid → uid */
	static final Map<String, Integer> sessions = new HashMap<String, Integer>();

	private static final List<Route> routes = new ArrayList<Route>();

	static {
		on("POST", "/test/reset", r -> {
			load();
			return ok();
		});
		on("POST", "/login/in", UplusServer::login);
	}

	// ------------------------------------------------------------------ 启动、重置

	/**
	 * 启动服务（同一份类已启动则什么也不做）。端口已被占用时视为服务已在运行（本JVM的另一个类加载器，
	 * 或单独启动的服务），返回 false。
	 */
	public static synchronized boolean start() {
		if (server != null) {
			return true;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
			load();
			s.createContext("/", UplusServer::handle);
			s.start();
			server = s;
			return true;
		} catch (BindException e) {
			return false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 恢复种子数据、清空会话；服务不在本类里运行时经 HTTP 让运行的那一份重置 */
	public static synchronized void reset() {
		if (server != null) {
			load();
		} else {
			post("/test/reset");
		}
	}

	/** 向运行中的服务发一个 POST 表单（键、值交替），返回回复文本 */
	public static String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(readAll(in), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		if (start()) {
			System.out.println("UplusServer listening on http://" + HOST + ":" + PORT);
		} else {
			System.err.println("port " + PORT + " is already in use");
			System.exit(1);
		}
	}

	static synchronized void load() {
		try (InputStream in = UplusServer.class.getResourceAsStream("/seed.json")) {
			db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
			sessions.clear();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ------------------------------------------------------------------ 接口

	/** POST loginName, password（明文密码的MD5）, rid（可空）→ rid, uid, user */
	static Object login(Req r) {
		JSONObject u = find("users", "loginName", r.get("loginName"));
		if (u == null || !md5(u.getString("password")).equalsIgnoreCase(r.get("password"))) {
			throw new Fail(1, "用户名或密码错误");
		}
		int uid = u.getIntValue("uid");
		String rid = r.get("rid");
		// 带来的会话仍属于该用户就沿用（自动登录时的并发请求仍有效），否则发新的
		if (rid.isEmpty() || !Integer.valueOf(uid).equals(sessions.get(rid))) {
			rid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(rid, uid);
		}
		return ok().fluentPut("rid", rid).fluentPut("uid", uid).fluentPut("user", userView(u, r).fluentPut("rid", rid));
	}

	/** UserBean 的字段（不含密码） */
	static JSONObject userView(JSONObject u, Req r) {
		JSONObject v = new JSONObject(true);
		for (String k : new String[] { "uid", "loginName", "realName", "nickname", "gender", "userGrade", "userSchool",
				"userClass", "addFamily", "familyLat", "familyLng" }) {
			v.put(k, u.get(k));
		}
		String avatar = u.getString("avatar");
		v.put("avatar", avatar == null || avatar.isEmpty() ? "" : r.base + "/img/" + avatar + ".png");
		return v;
	}

	// ------------------------------------------------------------------ 框架

	interface Handler {
		Object on(Req r) throws Exception;
	}

	/** 业务失败或 401：回复 {"status":status,"msg":msg} */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** 非 JSON 的回复（图片、网页、下载文件） */
	static class Blob {
		final String type;
		final byte[] data;

		Blob(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private static class Route {
		final String method;
		final String[] parts;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.parts = path.split("/");
			this.handler = handler;
		}

		/** 匹配时返回路径变量（{name} 段），否则 null */
		Map<String, String> match(String method, String[] path) {
			if (!(this.method.equals("*") || this.method.equals(method)) || path.length != parts.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<String, String>();
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith("{")) {
					vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
				} else if (!parts[i].equals(path[i])) {
					return null;
				}
			}
			return vars;
		}
	}

	/** 登记接口；method 为 "GET"、"POST" 或 "*"，路径段 {name} 匹配任意值 */
	static void on(String method, String path, Handler handler) {
		routes.add(new Route(method, path, handler));
	}

	/** 一次请求：查询串和表单合并为参数 */
	static class Req {
		final String method;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> vars;
		/** 本服务的地址，用来拼图片、下载等的 URL */
		final String base;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			String host = headers.get("host");
			base = "http://" + (host == null ? HOST + ":" + PORT : host);
			parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			String type = headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				Charset cs = StandardCharsets.UTF_8;
				int i = type.indexOf("charset=");
				if (i >= 0) {
					cs = Charset.forName(type.substring(i + 8).trim());
				}
				parse(new String(readAll(ex.getRequestBody()), cs), cs);
			}
		}

		private void parse(String s, Charset cs) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				params.put(URLDecoder.decode(k, cs), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs));
			}
		}

		/** 参数值，没有时为 "" */
		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		String var(String key) {
			return vars.get(key);
		}

		/**
		 * 发请求的用户：有 rid 参数按会话找（POST 都带 rid），否则按参数或头 uid 找（GET）。
		 * 找不到时以 401 结束请求。
		 */
		JSONObject user() {
			Integer uid = null;
			String rid = get("rid");
			if (!rid.isEmpty()) {
				uid = sessions.get(rid);
			} else if (!method.equals("POST")) {
				String u = get("uid").isEmpty() ? headers.get("uid") : get("uid");
				uid = u == null || !u.matches("\\d+") ? null : Integer.valueOf(u);
			}
			JSONObject user = uid == null ? null : find("users", "uid", uid);
			if (user == null) {
				throw new Fail(STATUS_RELOGIN, "未登录或账户过期,请登录");
			}
			return user;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Object out;
			int code = 200;
			try {
				Req r = new Req(ex);
				out = null;
				String[] path = r.path.split("/");
				for (Route route : routes) {
					r.vars = route.match(r.method, path);
					if (r.vars != null) {
						synchronized (UplusServer.class) {
							out = route.handler.on(r);
						}
						break;
					}
				}
				if (out == null) {
					code = 404;
					out = reply(404).fluentPut("msg", "没有这个接口：" + r.method + " " + r.path);
				}
			} catch (Fail f) {
				out = reply(f.status).fluentPut("msg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				out = reply(500).fluentPut("msg", String.valueOf(e));
			}
			Blob b = out instanceof Blob ? (Blob) out
					: new Blob("application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", b.type);
			ex.sendResponseHeaders(code, b.data.length == 0 ? -1 : b.data.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b.data);
			}
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ 小工具

	static JSONObject reply(int status) {
		return new JSONObject(true).fluentPut("status", status);
	}

	static JSONObject ok() {
		return reply(0);
	}

	/** 表 table 里 key 的值（按文本比较）等于 value 的第一行 */
	static JSONObject find(String table, String key, Object value) {
		for (JSONObject row : rows(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<JSONObject> rows(String table) {
		return (List) db.getJSONArray(table);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
