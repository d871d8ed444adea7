// 服务端替代品（stubs/server）：个人资料的接口——上传头像并在资料的头像地址上供图，按城市和年级列出学校。
package com.talretec.uplus.server;

import static com.talretec.uplus.server.UplusServer.db;
import static com.talretec.uplus.server.UplusServer.ok;
import static com.talretec.uplus.server.UplusServer.rows;
import static com.talretec.uplus.server.UplusServer.stage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer.Blob;
import com.talretec.uplus.server.UplusServer.Fail;
import com.talretec.uplus.server.UplusServer.Req;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * 个人资料：
 * POST /me/avatar  rid, avatar（图片的base64）→ 存成PNG，用户的 avatar 改为 "avatar/uid-序号"，
 *                  资料里的头像地址即 /img/avatar/uid-序号.png（每次上传地址都变）；
 * GET  /img/avatar/{file} → 存下的头像；
 * GET  /school/list zone, grade → 该城市该年级学段的学校 schoolList [{name, sid, lng, lat}]。
 * 上传的头像存在数据（db 的 avatarImages：名字 → PNG的base64）里，重置时随种子数据一起清掉。
 */
public class ProfileApi {

	static void register() {
		UplusServer.on("POST", "/me/avatar", ProfileApi::avatar);
		UplusServer.on("GET", "/img/avatar/{file}", ProfileApi::avatarImage);
		UplusServer.on("GET", "/school/list", ProfileApi::schoolList);
	}

	static Object avatar(Req r) throws IOException {
		JSONObject u = r.user();
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.get("avatar"))));
		} catch (IllegalArgumentException e) {
			img = null;
		}
		if (img == null) {
			throw new Fail(1, "图片格式不对");
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		JSONObject images = db.getJSONObject("avatarImages");
		if (images == null) {
			images = new JSONObject();
			db.put("avatarImages", images);
		}
		String name = "avatar/" + u.get("uid") + "-" + (images.size() + 1);
		images.put(name, Base64.getEncoder().encodeToString(png.toByteArray()));
		u.put("avatar", name);
		return ok();
	}

	static Object avatarImage(Req r) {
		JSONObject images = db.getJSONObject("avatarImages");
		String data = images == null ? null : images.getString("avatar/" + r.var("file").replaceFirst("\\.png$", ""));
		if (data == null) {
			throw new Fail(404, "没有这个图片");
		}
		return new Blob("image/png", Base64.getDecoder().decode(data));
	}

	static Object schoolList(Req r) {
		String stage = stage(r.get("grade"));
		JSONArray list = new JSONArray();
		for (JSONObject s : rows("schools")) {
			if (s.getString("zone").equals(r.get("zone")) && s.getString("stage").equals(stage)) {
				list.add(new JSONObject(true).fluentPut("name", s.get("name")).fluentPut("sid", s.get("sid"))
						.fluentPut("lng", s.get("lng")).fluentPut("lat", s.get("lat")));
			}
		}
		return ok().fluentPut("schoolList", list);
	}
}
