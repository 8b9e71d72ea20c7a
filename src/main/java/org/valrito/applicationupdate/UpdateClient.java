/*
 * Lazily builds and caches a shared Gson that formats dates as "yyyy-MM-dd HH:mm:ss", and a
 * Retrofit UpdateService over OkHttp that converts responses with that same Gson. checkVersion
 * issues a GET to "version" and yields an ApiResponse envelope with a data payload and a message.
 */
package org.valrito.applicationupdate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import org.valrito.noorreader.store.StoreService;

public final class UpdateClient {

    public static UpdateService service;
    public static Gson gson;

    /**
     * The same instance encodes UpdateInfo for intents and preferences and stored UserAction
     * records, so its date format also governs the saved action times.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Synchronized, so concurrent first calls build only one service instance.
     */
    public static synchronized UpdateService getService() {
        if (service == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = clientBuilder.build();
            GsonConverterFactory factory = GsonConverterFactory.create(getGson());
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The base URL is passed through StoreService.serverUrl before Retrofit uses it.
            retrofitBuilder.baseUrl(StoreService.serverUrl("https://appsapi.example/api/v1/"));
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.addConverterFactory(factory);
            service = retrofitBuilder.build().create(UpdateService.class);
        }
        return service;
    }


    public interface UpdateService {

        /**
         * For example, appId "x" with version 21 requests version?appId=x&sdkVersion=21 relative
         * to the base URL.
         */
        @GET("version")
        Call<ApiResponse<UpdateInfo>> checkVersion(@Query("appId") String appId, @Query("sdkVersion") int version);

    }

    public static final class ApiResponse<T> {

        /**
         * Gson reads either "Data" or "data" but writes "Data"; "Message" below works the same
         * way.
         */
        @SerializedName(value = "Data", alternate = "data")
        private T data;

        @SerializedName(value = "Message", alternate = "message")
        private String message;

        public T getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }

    }

}
