/*
 * Helpers the screen tests share: server brings up the in-process server replacement with fresh
 * data, login uses it to create a logged-in user in the app, and waitFor pumps the main looper
 * while request threads finish. login calls server itself, so a test that logs in needs no
 * separate reset.
 */
package com.talretec.uplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.util.MD5Util;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the server replacement, and waiting for request threads to answer on the main looper. */
public class TestUtil {

	/** Starts the server replacement (or finds it running) and resets its data. */
	public static void server() {
		UplusServer.start();
		// Reset after start, so each caller begins from the seed data whether or not the server
		// was already running.
		UplusServer.reset();
	}

	/** Logs a seed user in on the server and saves it in the app as LoginActivity does; returns the app. */
	public static GlobalApplication login(String loginName, String password) {
		server();
		// The password goes to the server as its MD5 with an empty rid; the rid and user in the
		// answer are combined into the saved user.
		JSONObject jo = JSON.parseObject(UplusServer.post("/login/in", "rid", "", "loginName", loginName,
				"password", MD5Util.md5(password)));
		UserBean user = jo.getObject("user", UserBean.class);
		user.setRid(jo.getString("rid"));
		user.setLoginName(loginName);
		user.setPassword(password);
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		gapp.saveUser(user);
		return gapp;
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled on every pass because request threads post their results to it;
			// the condition is checked only after those posts have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true on the
			// last pass still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Sleeping 50 ms between passes gives background threads time to answer without a
				// busy loop.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
