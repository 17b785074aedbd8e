// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends a request off the main thread
// (HttpURLConnection carrying RequestParams' entity: a multipart/form-data or url-encoded body
// built by httpmime/httpclient) and tells the RequestCallBack on the main thread: onStart, upload
// onLoading, then onSuccess with the body as a String (2xx) or onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The connect and read timeouts are fixed at 15 seconds here; xUtils' configTimeout and
     * configSoTimeout have no counterpart, so callers cannot change them.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * This returns nothing, where xUtils returns an HttpHandler the caller can cancel. A request
     * sent here cannot be stopped, so its callbacks are still posted after the screen that sent it
     * has closed.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        if (callBack != null) {
            main.post(new Runnable() {
                public void run() {
                    callBack.onStart();
                }
            });
        }
        POOL.execute(new Runnable() {
            public void run() {
                try {
                    final ResponseInfo<T> info = execute(method, url, params, callBack);
                    post(callBack, new Runnable() {
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    post(callBack, new Runnable() {
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                } catch (final Exception e) {
                    post(callBack, new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private void post(RequestCallBack<?> callBack, Runnable r) {
        if (callBack != null) {
            main.post(r);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                        final RequestCallBack<T> callBack) throws Exception {
        boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
        if (!hasBody && params != null && !params.getBodyParams().isEmpty()) {
            String query = URLEncodedUtils.format(params.getBodyParams(), Charset.forName("UTF-8"));
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            if (hasBody && params != null) {
                HttpEntity entity = params.getEntity();
                final long total = entity.getContentLength();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                if (total >= 0) {
                    conn.setFixedLengthStreamingMode(total);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
                OutputStream out = new CountingStream(conn.getOutputStream(), total, callBack);
                entity.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in, charsetOf(conn.getContentType()));
            if (code < 200 || code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage() + (body.isEmpty() ? "" : ": " + body));
            }
            return new ResponseInfo<T>(code, (T) body);
        } finally {
            conn.disconnect();
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException e) {
                    // unknown charset: UTF-8 below
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /** Counts the bytes written and tells the callback (on the main thread) about every 64 KB and at the end. */
    private class CountingStream extends FilterOutputStream {
        private final long total;
        private final RequestCallBack<?> callBack;
        private long written;
        private long reported;

        CountingStream(OutputStream out, long total, RequestCallBack<?> callBack) {
            super(out);
            this.total = total;
            this.callBack = callBack;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (reported != written) {
                report();
            }
        }

        private void count(long n) {
            written += n;
            if (written - reported >= 64 * 1024) {
                report();
            }
        }

        private void report() {
            reported = written;
            if (callBack == null) {
                return;
            }
            final long current = written;
            final long all = total >= 0 ? total : written;
            main.post(new Runnable() {
                public void run() {
                    callBack.onLoading(all, current, true);
                }
            });
        }
    }
}
