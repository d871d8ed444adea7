package com.talretec.uplus;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 内置WebView浏览器
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private TextView titleTV;
	private GlobalApplication gApplication = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gApplication = (GlobalApplication) getApplication();
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);

		titleTV = (TextView) findViewById(R.id.titleTV);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				WebViewActivity.this.setProgress(progress * 100);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT)
						.show();
			}

		});
		webView.getSettings().setJavaScriptEnabled(true);
		String url = this.getIntent().getStringExtra("url");

		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			// Limiting the header map to the API host keeps those headers off other sites'
			// requests.
			if (isApiHost(url)) {
				webView.loadUrl(url == null ? "http://www.baidu.com" : url,
						gApplication.getHeaderMap());
			} else {
				webView.loadUrl(url);
			}
		} else {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// Strings that are not http(s) URLs are treated as HTML markup, not as addresses.
			webView.loadData(url, "text/html; charset=UTF-8", null);
		}
		titleTV.setText(this.getIntent().getStringExtra("title") == null ? "活动详情"
				: this.getIntent().getStringExtra("title"));

	}

	private static boolean isApiHost(String url) {
		String apiHost = Uri.parse(Constants.API_URL).getHost();
		String host = Uri.parse(url).getHost();
		// Hosts compare case-insensitively; a URL without a host, or an API_URL without one, gives
		// false.
		return apiHost != null && apiHost.equalsIgnoreCase(host);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the previous page while one exists; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
