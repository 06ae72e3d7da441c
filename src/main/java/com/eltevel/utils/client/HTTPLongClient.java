/*
 * Pooled HTTP client in which each instance owns a multi-threaded connection manager.
 * getUrlContent issues a GET or form POST and returns the body decoded in the given charset, or
 * null on any non-200 status. The static overload uses one shared default instance.
 */
package com.eltevel.utils.client;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 保持长连接的HTTP客户端：GET或表单POST，按指定字符集读取返回内容
 */
public class HTTPLongClient {
	private static final Logger logger = Logger.getLogger(HTTPLongClient.class);
	/**
	 * Milliseconds, applied to both the connect and read timeouts of the default client.
	 */
	private static final int DEFAULT_SO_TIMEOUT = 3000;
	private static final HTTPLongClient DEFAULT_CLIENT = newInstance(DEFAULT_SO_TIMEOUT);

	private final HttpClient httpClient;

	private HTTPLongClient(int soTimeout) {
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = manager.getParams();
		params.setConnectionTimeout(soTimeout);
		params.setSoTimeout(soTimeout);
		// Allows up to 50 concurrent connections to one host and 200 overall; further requests
		// wait for a free pooled connection.
		params.setDefaultMaxConnectionsPerHost(50);
		params.setMaxTotalConnections(200);
		httpClient = new HttpClient(manager);
	}

	public static HTTPLongClient newInstance(int soTimeout) {
		return new HTTPLongClient(soTimeout);
	}

	public static String getUrlContent(String url, boolean isGet, String charset) throws IOException {
		return DEFAULT_CLIENT.getUrlContent(url, isGet, null, charset);
	}

	public String getUrlContent(String url, boolean isGet, Map<String, Object> params, String charset)
			throws IOException {
		HttpMethod method;
		// GET ignores params; params and the request charset apply only to the POST body.
		if (isGet) {
			method = new GetMethod(url);
		} else {
			PostMethod post = new PostMethod(url);
			post.getParams().setContentCharset(charset);
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (entry.getValue() != null) {
						// Null values are dropped, and other values are sent in their
						// String.valueOf form.
						post.addParameter(entry.getKey(), String.valueOf(entry.getValue()));
					}
				}
			}
			method = post;
		}
		try {
			int status = httpClient.executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				logger.error("http status " + status + " for " + url);
				return null;
			}
			return IOUtils.toString(method.getResponseBodyAsStream(), charset);
		} finally {
			// Releasing in finally returns the connection to the pool even when reading throws;
			// without it the per-host limit would be used up.
			method.releaseConnection();
		}
	}
}
