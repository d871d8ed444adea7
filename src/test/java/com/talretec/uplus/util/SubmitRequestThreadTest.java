/*
 * Starts SubmitRequestThread against the server that TestUtil.server() provides and records which
 * UplusHandler callback receives its Message, with its what value. Each request clears the record,
 * starts the thread and polls until a call arrives. Only the first recorded callback is returned.
 */
package com.talretec.uplus.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;

import com.talretec.uplus.Constants;
import com.talretec.uplus.TestUtil;
import com.talretec.uplus.UplusHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmitRequestThreadTest {
	private Activity activity;
	private final List<String> calls = new ArrayList<String>();
	private UplusHandler handler;

	@Before
	public void setUp() {
		TestUtil.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new UplusHandler(activity, null) {
			public void succ(Message msg) { calls.add("succ " + msg.what); }
			public void succ2(Message msg) { calls.add("succ2 " + msg.what); }
			public void succ3(Message msg) { calls.add("succ3 " + msg.what); }
			public void succ_pn(Message msg) { calls.add("succ_pn " + msg.what); }
			public void relogin(Message msg) { calls.add("relogin " + msg.what); }
			public void otherBis(Message msg) { calls.add("otherBis " + msg.what); }
		};
	}

	/**
	 * keyValues are read in pairs, name then value, so "rid", "" becomes one pair with an empty
	 * value.
	 */
	private String request(String url, int pageThreadId, String... keyValues) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		calls.clear();
		new SubmitRequestThread(activity, 1, url, "test", handler, params, pageThreadId).start();
		TestUtil.waitFor(() -> !calls.isEmpty());
		return calls.get(0);
	}

	@Test
	public void eachStatusReachesItsCallback() {
		String login = Constants.API_URL + "/login/in";
		String md5 = MD5Util.md5("123456");
		assertEquals("succ 0", request(login, 1, "rid", "", "loginName", "13800000001", "password", md5));
		// The same successful login with page thread id 2 goes to succ2 with what 988 instead of
		// succ with 0, so the id selects the callback.
		assertEquals("succ2 988", request(login, 2, "rid", "", "loginName", "13800000001", "password", md5));
		assertEquals("otherBis 1", request(login, 1, "rid", "", "loginName", "13800000001", "password", "x"));
		assertEquals("relogin 401", request(Constants.API_URL + "/login/out", 1, "rid", "ended"));
		// Nothing listens on port 1 of localhost, so the connection fails and the thread reports
		// otherBis with -4.
		assertEquals("otherBis -4", request("http://127.0.0.1:1/login/in", 1));
	}
}
