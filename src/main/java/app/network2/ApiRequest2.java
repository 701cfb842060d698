package app.network2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.util.AppConfig;
import app.util.AppLogger;
import listener.ResponseListener;

/**
 * One server request: created and started in one go. The request runs off the main thread; its
 * reply body is handed to the listener on the main thread together with the request code, so one
 * listener tells its requests apart by the code. A body with an HTTP error status is handed on
 * too; when no reply comes at all (no connection, timeout) the listener gets null.
 *
 * "POST" sends the JSON object as the request body (Content-Type application/json); "GET" sends
 * no body. The URL goes through AppConfig.resolve, so the server setting applies.
 */
public class ApiRequest2 {

    static final int CONNECT_TIMEOUT_MS = 60000;
    static final int READ_TIMEOUT_MS = 60000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ApiRequest-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    protected final Context context;
    protected final String url;
    protected final int requestCode;
    protected final ResponseListener listener;
    protected final String method;
    private final JSONObject body;

    public ApiRequest2(Context context, String url, JSONObject body, int requestCode,
                       ResponseListener listener, String method) {
        this.context = context;
        this.url = url;
        this.body = body;
        this.requestCode = requestCode;
        this.listener = listener;
        this.method = method == null ? (body == null ? "GET" : "POST") : method.toUpperCase();
        start();
    }

    /** For subclasses that send another kind of body: they call start() themselves. */
    protected ApiRequest2(Context context, String url, int requestCode, ResponseListener listener,
                          String method, boolean startLater) {
        this.context = context;
        this.url = url;
        this.body = null;
        this.requestCode = requestCode;
        this.listener = listener;
        this.method = method;
    }

    protected final void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String response = execute();
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse2(response, requestCode);
                        }
                    }
                });
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Content type of the request body, or null when none is sent. */
    protected String contentType() {
        return "application/json; charset=utf-8";
    }

    /** The request body, or null when none is sent. */
    protected byte[] requestBody() throws IOException {
        if ("GET".equals(method) || body == null) {
            return null;
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The URL as Android's HTTP stack sends it: characters a URL may not hold as they are (spaces,
     * quotes, braces, non-ASCII ...) are percent-encoded, as in a search typed into a GET query.
     */
    static String canonical(String url) {
        StringBuilder out = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>{}|\\^`".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    /** Runs the request on the calling thread; the reply body, or null when none came. */
    String execute() {
        String target = canonical(AppConfig.resolve(url));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            byte[] payload = requestBody();
            if (payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType());
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String response = in == null ? null : readAll(in);
            AppLogger.log("ApiRequest2", requestCode + " " + method + " " + target + " -> " + status);
            return response;
        } catch (IOException | RuntimeException e) {
            AppLogger.logException("ApiRequest2", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
