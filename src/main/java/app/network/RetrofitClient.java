/*
 * Provides one lazily built Retrofit client plus helpers that turn objects or JSON into request
 * bodies. On the first call, getRetrofit builds an OkHttp client with fixed timeouts. That client
 * has an interceptor that rewrites every request URL through AppConfig.resolve before sending, and
 * callbacks are posted to the main thread. The body helpers serialize with Gson or the JSON
 * object's toString and label the result multipart/form-data. The other static methods forward to
 * these under other names.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import app.util.AppConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    public static MediaType wildcardMediaType = MediaType.parse("placeholder/*");
    private static MediaType formDataMediaType = MediaType.parse("multipart/form-data");
    private static Gson gson;
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        // Built once, so later calls return the same client, interceptor and converters.
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    // The server setting (AppConfig) applies to every call, also when it changes later.
                    .addInterceptor(new ServerInterceptor())
                    .build();

            // Scalars is added before Gson, and Retrofit uses the first converter that accepts a
            // type. String and primitive bodies and results therefore travel as plain text, and
            // all other types go through Gson.
            retrofit = new Retrofit.Builder()
                    .client(client)
                    // Replies on the main thread, Retrofit's own default on Android, here on any host.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://api.example/")
                    .build();
        }
        return retrofit;
    }

    public static RequestBody gsonBody(Object value) {
        if (gson == null) {
            gson = new Gson();
        }
        // The body is Gson's JSON text, labelled multipart/form-data rather than application/json.
        return RequestBody.create(formDataMediaType, gson.toJson(value));
    }

    public static RequestBody jsonElementBody(JsonObject json) {
        return RequestBody.create(formDataMediaType, json.toString());
    }

    public static RequestBody jsonObjectBody(JSONObject json) {
        return RequestBody.create(formDataMediaType, json.toString());
    }

    public static Retrofit getClient() {
        return getRetrofit();
    }

    public static RequestBody toJson(Object value) {
        return gsonBody(value);
    }

    public static RequestBody requestBody(Object value) {
        return gsonBody(value);
    }

    public static RequestBody gsonObjectBody(JsonObject json) {
        return jsonElementBody(json);
    }

    public static RequestBody createRequestBody(JSONObject json) {
        return jsonObjectBody(json);
    }

    public static RequestBody toRequestBody(JSONObject json) {
        return jsonObjectBody(json);
    }

    /** Sends each call to the server AppConfig names, keeping its path and query. */
    static final class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String target = AppConfig.resolve(url);
            if (!url.equals(target)) {
                // newBuilder keeps the method, headers and body, so only the URL changes.
                request = request.newBuilder().url(target).build();
            }
            return chain.proceed(request);
        }
    }
}
