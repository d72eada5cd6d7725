/*
 * Stand-in for the afinal HTTP client library: a small working HTTP client.
 * Written from its callers (MyApplication, HttpUtils, the activities and fragments).
 * Requests go through java.net.HttpURLConnection, so the JVM proxy setting
 * (http.proxyHost / http.proxyPort) routes them. Each request runs on a background
 * thread and its callback is posted to the main looper with the reply body as a String.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

    private static final int TIMEOUT_MS = 30000;

    /** Runs the requests of every instance; its threads do not keep the JVM alive. */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    /** Headers sent on every later request of this instance; a name added again replaces its value. */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    /** POSTs params to url: form-encoded UTF-8, or multipart/form-data when params hold a file. */
    public void post(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
        execute(url, params, callBack);
    }

    /** GETs url. */
    public void get(final String url, final AjaxCallBack<? extends Object> callBack) {
        execute(url, null, callBack);
    }

    private void execute(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
        final Map<String, String> sent;
        synchronized (headers) {
            sent = new LinkedHashMap<String, String>(headers);
        }
        // Only onSuccess or onFailure is ever called. afinal's own client also calls onStart
        // before sending and onLoading while reading, and this client never does.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        for (Map.Entry<String, String> h : sent.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                        if (params != null) {
                            writeBody(conn, params);
                        }
                        status = conn.getResponseCode();
                        boolean ok = status >= 200 && status < 300;
                        String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
                        if (ok) {
                            deliverSuccess(callBack, body);
                        } else {
                            String line = "HTTP " + status + " " + conn.getResponseMessage();
                            deliverFailure(callBack, new IOException(line), status,
                                    body.length() > 0 ? body : line);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    deliverFailure(callBack, e, status, e.toString());
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", params.getContentType());
        OutputStream out = conn.getOutputStream();
        try {
            params.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    private static void deliverSuccess(AjaxCallBack<? extends Object> callBack, final String body) {
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(body);
            }
        });
    }

    private static void deliverFailure(final AjaxCallBack<? extends Object> callBack, final Throwable t,
            final int errorNo, final String strMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
