/*
 * Synchronous HTTP POST helpers for FAQ submission. post sends a URL-encoded form, and upload
 * wraps one file in a single-part multipart body. Both go through send, which opens the
 * connection, writes the body and reads the reply as UTF-8. Failures are turned into sentinel
 * strings instead of exceptions, so callers compare the returned text.
 */
package com.obdera.jianshe.phone.faq.api;

import com.obdera.frame.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 提交答疑用的同步HTTP请求，在SubmitService的工作线程中调用
 */
public class FaqHttpClient {
	/**
	 * 表单POST，返回应答内容；网络错误返回"-10101"
	 */
	public static String post(String url, Map<String, String> form) {
		try {
			// buildUrl is called with an empty base, and substring(1) removes the first character
			// it returns, leaving only the name=value pairs as the request body.
			return send(url, null, "application/x-www-form-urlencoded",
					StringUtil.buildUrl("", form).substring(1).getBytes("UTF-8"));
		} catch (IOException e) {
			// Any IOException, including a non-200 status thrown by send, ends here and gives
			// "-10101".
			return "-10101";
		}
	}

	/**
	 * Images and voice files use the same multipart path; the two names differ only for callers.
	 */
	public static String uploadImage(String url, Map<String, String> headers, String path) {
		return upload(url, headers, path);
	}

	public static String uploadVoice(String url, Map<String, String> headers, String path) {
		return upload(url, headers, path);
	}

	/**
	 * multipart上传一个文件，失败返回""
	 */
	private static String upload(String url, Map<String, String> headers, String path) {
		try {
			// The boundary is made from the current time in milliseconds, for example
			// "faq1700000000000", and is repeated in the Content-Type header below.
			String boundary = "faq" + System.currentTimeMillis();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The part is always named "file", and the file name sent is the last segment of path.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			// The whole file is buffered in memory before sending. copy closes the FileInputStream
			// once it reaches the end.
			copy(new FileInputStream(path), out);
			// The closing delimiter is the boundary followed by "--", which ends the multipart
			// body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return send(url, headers, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		} catch (IOException e) {
			// Read or network failures, and a non-200 reply, all give "".
			return "";
		}
	}

	private static String send(String url, Map<String, String> headers, String type, byte[] body)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s to read. A timeout surfaces as an IOException to the callers
		// above.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// Extra headers are applied after Content-Type, so a header named Content-Type in
				// the map would replace it.
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		// Only 200 counts as success. Other statuses, including other 2xx codes, throw with the
		// code in the message.
		if (conn.getResponseCode() != 200) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(conn.getInputStream(), out);
		return out.toString("UTF-8");
	}

	/**
	 * Copies until read returns 0 or -1, then closes only the input. The caller still owns and
	 * closes out.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
