/*
 * Fetches a URL with a blocking GET and returns the body as UTF-8 text, using 10-second connect
 * and read timeouts. Any exception is logged together with the URL and turns into null, and an
 * opened connection is disconnected in finally.
 */
package com.obdera.jianshe.phone.shopping.net;

import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步GET请求，须在后台线程调用
 */
public class ShoppingHttp {
	/**
	 * 返回响应内容；出错或状态码不是200时返回null
	 */
	public String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.error("ShoppingHttp", url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
