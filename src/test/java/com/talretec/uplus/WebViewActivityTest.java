/*
 * Opens WebViewActivity with an intent that carries "url" and "title" extras. It then checks
 * through Robolectric's shadow of the page's WebView what was loaded. An address under
 * Constants.API_URL is loaded with the application's header map, any other address with no extra
 * headers, and text that is not an address as HTML data. The tests also check the title fallback,
 * and that the back key first steps back through the page history and only then finishes the
 * activity.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so the page load has already
	 * been issued when this returns.
	 */
	private static WebViewActivity open(String url, String title) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", title);
		return Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
	}

	private static ShadowWebView web(WebViewActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView));
	}

	private static void pressBack(WebViewActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void apiPageGetsTheApiHeadersOtherSitesNone() {
		WebViewActivity activity = open(Constants.API_URL + "/ad/1", "秋季一对一报名开启");
		assertEquals(Constants.API_URL + "/ad/1", web(activity).getLastLoadedUrl());
		Map<String, String> headers = web(activity).getLastAdditionalHttpHeaders();
		assertEquals(((GlobalApplication) activity.getApplication()).getHeaderMap(), headers);
		assertTrue(headers.containsKey("uid"));
		assertEquals("秋季一对一报名开启", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());

		// With a null title the activity falls back to the fixed caption asserted below.
		activity = open("https://example.com/rule", null);
		assertEquals("https://example.com/rule", web(activity).getLastLoadedUrl());
		headers = web(activity).getLastAdditionalHttpHeaders();
		// A load without extra headers may be recorded as either null or an empty map, so both are
		// accepted.
		assertTrue(headers == null || headers.isEmpty());
		assertEquals("活动详情", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
	}

	@Test
	public void textThatIsNoUrlIsShownAsHtml() {
		WebViewActivity activity = open("<p>首单立减<b>20</b>元</p>", "优惠");
		ShadowWebView.LoadData data = web(activity).getLastLoadData();
		assertEquals("<p>首单立减<b>20</b>元</p>", data.data);
		assertEquals("text/html; charset=UTF-8", data.mimeType);
		assertNull(web(activity).getLastLoadedUrl());
	}

	@Test
	public void backKeyWalksThePageHistoryThenLeaves() {
		String first = Constants.API_URL + "/ad/1";
		String second = Constants.API_URL + "/ad/2";
		WebViewActivity activity = open(first, null);
		ShadowWebView web = web(activity);
		// 页面里点了一个链接
		web.pushEntryToHistory(first);
		web.pushEntryToHistory(second);

		// Two history entries allow one step back. The first press calls goBack and lands on the
		// first page. The second press, with nothing behind it, finishes the activity without
		// another goBack.
		pressBack(activity);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(first, ((WebView) activity.findViewById(R.id.webView)).getUrl());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}
}
