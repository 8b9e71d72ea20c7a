/*
 * Builds the Retrofit client for the account server and the shared Gson used across the account
 * code. The static block creates gson with DateTypeAdapter before any instance exists. getApi
 * builds one INoorService on first use and returns its AuthApi proxy; that instance's OkHttp
 * client logs through an HttpLoggingInterceptor and passes 401 responses to
 * TokenRefreshInterceptor. AuthApi posts form-encoded token requests and reads user info with a
 * caller-supplied Authorization header.
 */
package org.valrito.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import org.valrito.noorreader.store.StoreService;

import unnamed.OAuthToken;
import unnamed.UserInfo;

public final class INoorService {

    /**
     * Used by INoorAccount for account lists, user info and avatars; built in the static block
     * below.
     */
    public static final Gson gson;

    public static INoorService instance;
    public AuthApi api;

    public INoorService() {
        // HttpLoggingInterceptor starts at level NONE, so it logs nothing unless its level is
        // raised.
        HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(httpLogging);
        // OkHttp calls this authenticator when a response is 401, letting it retry with new
        // credentials or give up.
        clientBuilder.authenticator(new TokenRefreshInterceptor());
        OkHttpClient okHttpClient = clientBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(StoreService.serverUrl("https://accounts.reader-app.example"));
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit = retrofitBuilder.build();
        api = retrofit.create(AuthApi.class);
    }

    /**
     * The first caller builds the client, and later callers share the same AuthApi.
     */
    public static synchronized AuthApi getApi() {
        if (instance == null) {
            instance = new INoorService();
        }
        return instance.api;
    }

    public interface AuthApi {
        /**
         * Paths start with "/", so Retrofit resolves them against the host root and drops any path
         * in the base URL.
         */
        @FormUrlEncoded
        @POST("/core/connect/token")
        Call<OAuthToken> requestToken(
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret,
                @Field("refresh_token") String refreshToken,
                @Field("grant_type") String grantType
        );

        /**
         * Sends a user name and password (the older login screen's sign-in) to the token endpoint.
         */
        @FormUrlEncoded
        @POST("/core/connect/token")
        Call<OAuthToken> requestPasswordToken(
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret,
                @Field("username") String userName,
                @Field("password") String password,
                @Field("scope") String scope,
                @Field("grant_type") String grantType
        );

        /**
         * The header value is sent exactly as given, so callers pass the complete value, as
         * refreshUserInfo does with AuthorizationHeader.create.
         */
        @GET("/core/connect/userinfo")
        Call<UserInfo> getUserInfo(
                @Header("Authorization") String bearerToken
        );
    }

    /**
     * Converts dates in both directions. Each call builds its own SimpleDateFormat, so no
     * formatter that is not thread-safe is shared across calls.
     */
    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Written in the device's default time zone, since the pattern has no zone field.
            return new JsonPrimitive(dateFormat.format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            Date date = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                date = dateFormat.parse(json.getAsString().replaceAll("T", " "));
            } catch (ParseException ignored) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    date = dateFormat.parse(json.getAsString().replaceAll("T", " "));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return date;
        }

        private DateTypeAdapter() {
        }
    }

    static {
        GsonBuilder builder = new GsonBuilder();
        // The DateTypeAdapter registered next is consulted before the adapters that setDateFormat
        // adds, so it handles java.util.Date.
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        // NaN and infinite doubles are written as they are instead of making Gson throw.
        builder.serializeSpecialFloatingPointValues();
        gson = builder.create();
    }

}
