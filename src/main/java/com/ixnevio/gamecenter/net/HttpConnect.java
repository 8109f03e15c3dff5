/*
 * Sends a POST without a body on a new thread and delivers the response text, or null on any
 * failure, to the CallBack on the main thread.
 */
package com.ixnevio.gamecenter.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 请求: 在工作线程发出, 结果在主线程交给 CallBack; 失败(地址为空, 网络错误, 非 2xx)时交给它 null
 */
public class HttpConnect {
	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public void post(final String url, final CallBack cb) {
		// Bound to the main Looper, so the callback runs on the main thread whichever thread calls
		// post.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = request(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						cb.callBack(result);
					}
				});
			}
		}).start();
	}

	private static String request(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			// Closing the output stream sends an empty body; parameters travel only in the URL
			// query.
			conn.getOutputStream().close();
			// Any status outside 200–299, e.g. 404 or 500, returns null.
			if (conn.getResponseCode() / 100 != 2) {
				System.out.println("HttpConnect " + url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			System.out.println("HttpConnect " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
