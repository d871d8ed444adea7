/*
 * post and get build an Apache HttpClient request, with a form body or with parameters encoded
 * onto the URL, and hand it to execute. execute adds the headers, runs the request on the client
 * chosen by getClient, and returns the body text only for status 200, otherwise null. getClient
 * takes a client from GlobalApplication's pool when possible and otherwise builds one with
 * getNewHttpClient. Network and protocol exceptions are not caught here and reach the caller.
 */
package com.talretec.uplus.util;

import android.content.Context;

import com.talretec.uplus.GlobalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求工具：post提交表单，get带url参数，返回响应内容；失败时返回null
 */
@SuppressWarnings("deprecation")
public class HttpUtil {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10 * 1000;	//连接超时（ms）
	private static final int SO_TIMEOUT = 20 * 1000;		//读取超时（ms）

	/**
	 * 新建一个可多线程共用的httpClient
	 */
	public static HttpClient getNewHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		// The pooling manager lets one client serve concurrent requests, with at most 10
		// connections in total and 5 per route.
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		cm.setMaxTotal(10);
		cm.setDefaultMaxPerRoute(5);
		return new DefaultHttpClient(cm, params);
	}

	public static String post(String url, List<? extends NameValuePair> params, List<BasicHeaderElement> headers, Context context) throws Exception {
		// This overload passes pageThreadId 0, which selects the first pool slot.
		return post(url, params, headers, context, 0);
	}

	/**
	 * post请求，参数以表单提交
	 * @param pageThreadId 界面线程类型，用来选择连接池中的httpClient
	 */
	public static String post(String url, List<? extends NameValuePair> params, List<BasicHeaderElement> headers, Context context, int pageThreadId) throws Exception {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			// Null params send a POST with no body; otherwise the pairs are sent as a UTF-8
			// url-encoded form.
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		}
		return execute(post, headers, context, pageThreadId);
	}

	public static String get(String url, Map<String, String> params, List<BasicHeaderElement> headers, Context context) throws Exception {
		return get(url, params, headers, context, 0);
	}

	/**
	 * get请求，参数经url编码后拼在地址后面
	 */
	public static String get(String url, Map<String, String> params, List<BasicHeaderElement> headers, Context context, int pageThreadId) throws Exception {
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// The separator is & when the URL already has a query. Example: "path?a=1" with {b: "x
			// y"} becomes "path?a=1&b=x+y". The map's iteration order decides the parameter order.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, CHARSET);
		}
		return execute(new HttpGet(url), headers, context, pageThreadId);
	}

	private static String execute(HttpRequestBase request, List<BasicHeaderElement> headers, Context context, int pageThreadId) throws Exception {
		if (headers != null) {
			for (BasicHeaderElement el : headers) {
				request.addHeader(el.getName(), el.getValue());
			}
		}
		HttpResponse response = getClient(context, pageThreadId).execute(request);
		// The body is read before the status check, so the entity is consumed whatever the status,
		// which lets the pooled connection be reused.
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), CHARSET);
		// Any status other than 200, including other 2xx codes, is logged with the URI and returns
		// null.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			LogUtil.e("HttpUtil", request.getURI() + " -> " + response.getStatusLine());
			return null;
		}
		return body;
	}

	//优先使用GlobalApplication中创建的httpClient
	private static HttpClient getClient(Context context, int pageThreadId) {
		if (context != null && context.getApplicationContext() instanceof GlobalApplication) {
			HttpClient[] pool = ((GlobalApplication) context.getApplicationContext()).getHttpConnPool();
			// The slot is the absolute thread ID modulo the pool size: 7 with 3 clients gives slot
			// 1. A null pool, an empty pool or an empty slot falls through to a new client.
			if (pool != null && pool.length > 0 && pool[Math.abs(pageThreadId) % pool.length] != null) {
				return pool[Math.abs(pageThreadId) % pool.length];
			}
		}
		// The fallback builds a new client and connection manager on every such call, and nothing
		// keeps them for reuse.
		return getNewHttpClient(context);
	}
}
