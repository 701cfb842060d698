package app.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    public static MediaType wildcardMediaType = MediaType.c("placeholder/*");
    private static MediaType formDataMediaType = MediaType.c("multipart/form-data");
    private static Gson gson;
    private static Retrofit retrofit = null;

    /**
     * Built on the first call and reused afterwards, so the client settings and base URL apply to
     * every service created from it.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .b(60L, TimeUnit.SECONDS)
                    .c(20L, TimeUnit.SECONDS)
                    .d(20L, TimeUnit.SECONDS)
                    .build();

            // Retrofit tries converters in the order they were added, so String and primitive
            // bodies go to the scalars converter before Gson sees them.
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://api.example/")
                    .build();
        }
        return retrofit;
    }

    /**
     * All three body helpers send text labelled multipart/form-data. The Gson instance is created
     * once, on first use.
     */
    public static RequestBody gsonBody(Object value) {
        if (gson == null) {
            gson = new Gson();
        }
        return RequestBody.create(formDataMediaType, gson.toJson(value));
    }

    public static RequestBody jsonElementBody(JsonObject json) {
        return RequestBody.create(formDataMediaType, json.toString());
    }

    public static RequestBody jsonObjectBody(JSONObject json) {
        return RequestBody.create(formDataMediaType, json.toString());
    }
}
