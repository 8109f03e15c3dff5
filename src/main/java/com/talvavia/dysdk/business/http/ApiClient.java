/*
 * Sends a form-encoded POST on a shared background pool and turns the body into the requested
 * response type through its read method. That object then goes to the main thread for the
 * callback. The response is created first, so network, HTTP status and parse failures all end in
 * the same object, marked through fail. The caller never blocks.
 */
package com.talvavia.dysdk.business.http;

import android.os.Handler;
import android.os.Looper;

import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.common.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 表单 POST 请求: 在后台线程发出, 应答读成 T 后在主线程交给回调. 网络或解析失败得到 isSuccess() 为 false 的 T.
 */
public final class ApiClient {
    /**
     * Milliseconds, used for both the connect and the read timeout, so one stalled step fails
     * after 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The cached pool grows for concurrent requests and reuses idle threads; daemon threads do not
     * keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "sdk-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ApiClient() {
    }

    public static <T extends BaseResponse> void post(final String url, final Map<String, String> params,
                                                     final Class<T> type, final ResultCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Created outside the try, so a type without a public no-arg constructor throws
                // here on the worker thread and no callback is posted.
                final T result = newResponse(type);
                try {
                    result.read(request(url, params));
                } catch (IOException e) {
                    // Timeouts, connection errors and non-200 statuses thrown by request land
                    // here.
                    LogHelper.e("ApiClient", url + " " + e);
                    result.fail("网络连接失败 (" + e.getClass().getSimpleName() + ")");
                } catch (Exception e) {
                    // Anything else, such as invalid JSON thrown by read, is reported as a parse
                    // error.
                    LogHelper.e("ApiClient", url + " " + e);
                    result.fail("数据解析错误");
                }
                if (callback != null) {
                    // The result is delivered on the main looper whatever thread called post; with
                    // a null callback the request still runs but nothing is posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    private static <T> T newResponse(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type + " needs a public no-arg constructor", e);
        }
    }

    /**
     * Joins entries as key=value pairs with '&', each side URL-encoded in UTF-8, in the map's
     * iteration order; for example a="x y", b="1&2" gives "a=x+y&b=1%262".
     */
    private static byte[] request(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            // Only 200 counts; any other status is thrown as IOException, so the caller reports it
            // as a network failure without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toByteArray();
        } finally {
            // Runs on success and on every thrown exception, releasing the connection.
            connection.disconnect();
        }
    }
}
