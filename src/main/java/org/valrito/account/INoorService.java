package org.valrito.account;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

import unnamed.OAuthToken;
import unnamed.UserInfo;
import unnamed.ck0;
import unnamed.hh;
import unnamed.ic1;
import unnamed.ij0;
import unnamed.jj0;
import unnamed.m80;
import unnamed.o50;
import unnamed.qa0;
import unnamed.r21;
import unnamed.t90;
import unnamed.u90;
import unnamed.v20;
import unnamed.wj0;
import unnamed.xz0;

/**
 * Holds the shared Gson and the lazily built API client for the account server.
 */
public final class INoorService {

    public static final Gson gson;

    public static INoorService instance;
    public AuthApi api;

    public INoorService() {
        HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor();
        xz0.b clientBuilder = new xz0.b();
        clientBuilder.d.add(httpLogging);
        clientBuilder.n = new TokenRefreshInterceptor();
        xz0 okHttpClient = new xz0(clientBuilder);
        ic1.b retrofitBuilder = new ic1.b();
        retrofitBuilder.b("https://accounts.reader-app.example");
        retrofitBuilder.b = okHttpClient;
        retrofitBuilder.a(u90.c(gson));
        ic1 retrofit = retrofitBuilder.c();
        api = retrofit.b(AuthApi.class);
    }

    /**
     * Built on first call; synchronized so concurrent first callers share one instance.
     */
    public static synchronized AuthApi getApi() {
        if (instance == null) {
            instance = new INoorService();
        }
        return instance.api;
    }

    public interface AuthApi {
        /**
         * Sends the client credentials and a refresh token to the token endpoint.
         */
        @o50
        @r21("/core/connect/token")
        hh<OAuthToken> requestToken(
                @v20("client_id") String clientId,
                @v20("client_secret") String clientSecret,
                @v20("refresh_token") String refreshToken,
                @v20("grant_type") String grantType
        );

        @m80("/core/connect/userinfo")
        hh<UserInfo> getUserInfo(
                @qa0("Authorization") String bearerToken
        );
    }

    /**
     * Writes dates as "yyyy-MM-dd HH:mm:ss". Reading first replaces every 'T' with a space so
     * ISO-style values match, then retries with milliseconds. An unparsable value yields null.
     */
    public static class DateTypeAdapter implements ck0<Date>, ij0<Date> {
        @Override
        public wj0 b(Date src) {
            // A new SimpleDateFormat per call, since instances are not safe to share between
            // threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new wj0(dateFormat.format(src));
        }

        @Override
        public Date a(jj0 json, Type type) {
            Date date = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                date = dateFormat.parse(json.c().replaceAll("T", " "));
            } catch (ParseException ignored) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    date = dateFormat.parse(json.c().replaceAll("T", " "));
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
        t90 builder = new t90();
        // Date pattern and adapter for every Date field that passes through gson.
        builder.g = "yyyy-MM-dd HH:mm:ss";
        builder.b(new DateTypeAdapter(), Date.class);
        builder.k = true;
        gson = builder.a();
    }

}
