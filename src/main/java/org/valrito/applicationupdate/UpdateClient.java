package org.valrito.applicationupdate;

import com.google.gson.Gson;

import unnamed.hh;
import unnamed.hl1;
import unnamed.ic1;
import unnamed.m80;
import unnamed.t90;
import unnamed.u90;
import unnamed.w71;
import unnamed.xz0;

public final class UpdateClient {

    public static UpdateService service;
    public static Gson gson;

    /**
     * Created lazily and shared by all callers. Date fields are written and parsed with the
     * pattern "yyyy-MM-dd HH:mm:ss".
     */
    public static Gson getGson() {
        if (gson == null) {
            t90 builder = new t90();
            builder.g = "yyyy-MM-dd HH:mm:ss";
            gson = builder.a();
        }
        return gson;
    }

    /**
     * synchronized, so concurrent first calls build only one service.
     */
    public static synchronized UpdateService getService() {
        if (service == null) {
            xz0.b clientBuilder = new xz0.b();
            xz0 okHttpClient = new xz0(clientBuilder);
            u90 factory = u90.c(getGson());
            ic1.b retrofitBuilder = new ic1.b();
            // Endpoint paths are relative to this base, so "version" resolves to
            // .../api/v1/version.
            retrofitBuilder.b("https://appsapi.example/api/v1/");
            retrofitBuilder.b = okHttpClient;
            retrofitBuilder.a(factory);
            service = retrofitBuilder.c().b(UpdateService.class);
        }
        return service;
    }


    public interface UpdateService {

        @m80("version")
        hh<ApiResponse<UpdateInfo>> checkVersion(@w71("appId") String appId, @w71("sdkVersion") int version);

    }

    /**
     * The common envelope of API replies. Each field is accepted under a capitalised or lower-case
     * key, such as "Data" or "data".
     */
    public static final class ApiResponse<T> {

        @hl1(value = "Data", alternate = "data")
        private T data;

        @hl1(value = "Message", alternate = "message")
        private String message;

        public T getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }

    }

}
