// 服务端替代品（stubs/server）：代替App的JSON接口服务，在本机 127.0.0.1:18086 上，数据来自 stubs/server/seed.json。
package com.talretec.uplus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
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
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * 服务端替代品：JDK的HttpServer + fastjson，监听 127.0.0.1:18086（Constants.API_URL）。状态全在内存里，由同一个数据文件 seed.json 初始化，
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
		on("POST", "/login/out", r -> {
			r.user();
			sessions.remove(r.get("rid"));
			return ok();
		});
		on("GET", "/city/list", UplusServer::cityList);
		on("GET", "/homepage", UplusServer::homepage);
		on("GET", "/version", UplusServer::version);
		on("GET", "/download/{file}", UplusServer::download);
		on("GET", "/img/{file}", UplusServer::image);
		on("GET", "/video/{file}", UplusServer::video);
		on("GET", "/ad/{id}", UplusServer::adPage);
		AccountApi.register();
		TimetableApi.register();
		OrderApi.register();
		ProfileApi.register();
		PayApi.register();
		FindApi.register();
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
		if (u == null || !AccountApi.passwordMd5(u).equalsIgnoreCase(r.get("password"))) {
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

	/** 开通的城市：hot 热门城市，pinyin 按首字母分组，courses 各省各年级的学校科目，prices 各年级课时价区间 */
	static Object cityList(Req r) {
		JSONArray hot = new JSONArray();
		Map<String, JSONArray> letters = new TreeMap<String, JSONArray>();
		for (JSONObject c : rows("cities")) {
			JSONObject city = new JSONObject(true).fluentPut("title", c.get("title")).fluentPut("province", c.get("province"));
			if (c.getBooleanValue("hot")) {
				hot.add(city);
			}
			letters.computeIfAbsent(c.getString("pinyin"), k -> new JSONArray()).add(city);
		}
		JSONArray pinyin = new JSONArray();
		letters.forEach((letter, cities) -> pinyin.add(new JSONObject().fluentPut(letter, cities)));

		JSONObject grades = db.getJSONObject("grades");
		JSONArray courses = new JSONArray();
		for (Map.Entry<String, Object> p : db.getJSONObject("provinceSubjects").entrySet()) {
			JSONObject stages = (JSONObject) p.getValue();
			JSONObject prov = new JSONObject(true).fluentPut("province", p.getKey());
			for (String stage : stages.keySet()) {
				JSONArray list = new JSONArray();
				for (Object grade : grades.getJSONArray(stage)) {
					for (Object sname : stages.getJSONArray(stage)) {
						list.add(new JSONObject(true).fluentPut("sname", sname).fluentPut("grade", grade).fluentPut("bigType", 1));
					}
				}
				prov.put(stage, list);
			}
			courses.add(prov);
		}

		JSONArray prices = new JSONArray();
		for (String stage : grades.keySet()) {
			DoubleSummaryStatistics st = rows("teachers").stream().filter(t -> t.getJSONArray("stages").contains(stage))
					.mapToDouble(t -> t.getDoubleValue("lessonPrice")).summaryStatistics();
			for (Object grade : grades.getJSONArray(stage)) {
				if (st.getCount() > 0) {
					prices.add(new JSONObject(true).fluentPut("grade", grade).fluentPut("minPrice", money(st.getMin()))
							.fluentPut("maxPrice", money(st.getMax())));
				}
			}
		}
		return ok().fluentPut("hot", hot).fluentPut("pinyin", pinyin).fluentPut("courses", courses).fluentPut("prices", prices);
	}

	/** 首页：city（=zone）、grade → 城市的轮播广告，所在省该学段的学校科目，该学段的兴趣科目 */
	static Object homepage(Req r) {
		JSONObject city = find("cities", "title", r.get("city"));
		if (city == null) {
			throw new Fail(1, "该城市暂未开通");
		}
		String grade = r.get("grade");
		String stage = stage(grade);
		if (stage == null) {
			throw new Fail(1, "没有这个年级");
		}
		JSONArray lunbos = new JSONArray();
		for (JSONObject ad : rows("ads")) {
			JSONArray cities = ad.getJSONArray("cities");
			if (cities.isEmpty() || cities.contains(city.get("title"))) {
				lunbos.add(new JSONObject(true).fluentPut("logo", r.base + "/img/" + ad.get("logo") + ".png")
						.fluentPut("url", r.base + "/ad/" + ad.get("id")).fluentPut("name", ad.get("name")));
			}
		}
		JSONArray culture = new JSONArray();
		JSONObject prov = db.getJSONObject("provinceSubjects").getJSONObject(city.getString("province"));
		JSONArray names = prov == null ? null : prov.getJSONArray(stage);
		for (Object sname : names == null ? new JSONArray() : names) {
			JSONObject s = find("subjects.culture", "sname", sname);
			// 学校科目不给图标地址，客户端按科目名用自带的图标
			culture.add(new JSONObject(true).fluentPut("sname", sname).fluentPut("icon", "").fluentPut("grade", grade)
					.fluentPut("sub", subs(s == null ? new JSONArray() : s.getJSONArray("sub"))));
		}
		JSONArray interest = new JSONArray();
		for (JSONObject s : rows("subjects.interest")) {
			if (s.getJSONArray("stages").contains(stage)) {
				interest.add(new JSONObject(true).fluentPut("sname", s.get("sname"))
						.fluentPut("icon", r.base + "/img/" + s.get("icon") + ".png").fluentPut("grade", grade)
						.fluentPut("sub", subs(s.getJSONArray("sub"))));
			}
		}
		return ok().fluentPut("lunbos", lunbos).fluentPut("culture", culture).fluentPut("interest", interest);
	}

	/** 子科目名 → [{"sname":..}] */
	static JSONArray subs(JSONArray names) {
		JSONArray list = new JSONArray();
		for (Object n : names) {
			list.add(new JSONObject().fluentPut("sname", n));
		}
		return list;
	}

	/** type（0 安卓）的最新版本（filter=newest）；url 指向本服务的下载文件 */
	static Object version(Req r) {
		String type = r.get("type").isEmpty() ? "0" : r.get("type");
		JSONObject newest = null;
		for (JSONObject v : rows("versions")) {
			if (v.getString("type").equals(type)
					&& (newest == null || compareVersions(v.getString("versionName"), newest.getString("versionName")) > 0)) {
				newest = v;
			}
		}
		if (newest == null) {
			throw new Fail(1, "没有可用的版本");
		}
		return ok().fluentPut("version", new JSONObject(true).fluentPut("versionName", newest.get("versionName"))
				.fluentPut("url", r.base + "/download/" + apkName(newest)).fluentPut("updateContent", newest.get("updateContent")));
	}

	/** 版本号按点分开逐段比较数字 */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static String apkName(JSONObject version) {
		return "uplus-" + version.getString("versionName") + ".apk";
	}

	/** 安装包：一个 zip，里面写着版本号和更新内容（替代品，不是真的安装包） */
	static Object download(Req r) throws IOException {
		for (JSONObject v : rows("versions")) {
			if (apkName(v).equals(r.var("file"))) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					zip.putNextEntry(new ZipEntry("version.txt"));
					zip.write((v.getString("versionName") + "\n" + v.getString("updateContent")).getBytes(StandardCharsets.UTF_8));
				}
				return new Blob("application/vnd.android.package-archive", bytes.toByteArray());
			}
		}
		throw new Fail(404, "没有这个文件");
	}

	/** 图片占位：按名字定颜色的纯色 PNG */
	static Object image(Req r) throws IOException {
		String name = r.var("file").replaceFirst("\\.png$", "");
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
				Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return new Blob("image/png", bytes.toByteArray());
	}

	/** 老师的视频（/teacher/detail 给的 video 地址）：每位有视频的老师都是 seed.json 旁的同一个占位视频 video.mp4 */
	static Object video(Req r) throws IOException {
		String file = r.var("file");
		if (!file.matches(".+\\.mp4") || find("teachers", "video", file.substring(0, file.length() - 4)) == null) {
			throw new Fail(404, "没有这个视频");
		}
		try (InputStream in = UplusServer.class.getResourceAsStream("/video.mp4")) {
			return new Blob("video/mp4", readAll(in));
		}
	}

	/** 广告的网页（轮播图点开的 url） */
	static Object adPage(Req r) {
		JSONObject ad = find("ads", "id", r.var("id"));
		if (ad == null) {
			throw new Fail(404, "没有这个页面");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ad.getString("name")
				+ "</title></head><body><h3>" + ad.getString("name") + "</h3><p>" + ad.getString("content") + "</p></body></html>";
		return new Blob("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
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
				code = f.status == 404 ? 404 : 200;
				out = reply(f.status).fluentPut("msg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				out = reply(500).fluentPut("msg", String.valueOf(e));
			}
			Blob b = out instanceof Blob ? (Blob) out
					: new Blob("application/json;charset=UTF-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect)
							.getBytes(StandardCharsets.UTF_8));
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

	/** 年级所属的学段（seed 的 grades 的键），没有时 null */
	static String stage(String grade) {
		for (Map.Entry<String, Object> e : db.getJSONObject("grades").entrySet()) {
			if (((JSONArray) e.getValue()).contains(grade)) {
				return e.getKey();
			}
		}
		return null;
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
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

	/** 数据里的一张表；table 可带点，如 "subjects.interest" */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<JSONObject> rows(String table) {
		JSONObject o = db;
		String[] path = table.split("\\.");
		for (int i = 0; i < path.length - 1; i++) {
			o = o.getJSONObject(path[i]);
		}
		return (List) o.getJSONArray(path[path.length - 1]);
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
