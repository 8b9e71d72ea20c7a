/*
 * Wraps the reader's content and sales web services behind one lazily created singleton. The
 * constructor builds two Retrofit clients over a shared OkHttp client with a five-second read
 * timeout. Each public method assembles a parameter map or request object, runs the call
 * synchronously, and turns the outcome into an ApiResult or ApiListResult through toResult or
 * toDataResult. Nearly every request carries the encrypted client id and secret plus a visitor id,
 * which getVisitorId takes from the system account or else from a guest token that
 * ensureGuestToken fetches and stores in preferences. Some resources are exposed as URLs whose
 * parameters travel as an encrypted JSON query value, and wishlist edits also update the stored
 * wishlist count and post a WishlistChange on the default EventBus.
 */
package org.valrito.noorreader.store;

import android.os.Build;
import android.accounts.Account;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.Maps;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.greenrobot.eventbus.EventBus;
import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.applicationupdate.UpdateClient;
import org.valrito.util.ApplicationUpdateService;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.model.MyBooksListType;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.model.WishingListType;

import unnamed.AnnotationSetRequest;
import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.BookAccessRequest;
import unnamed.BookAddRequest;
import unnamed.BookIdsRequest;
import unnamed.BookSeries;
import unnamed.CipherStore;
import unnamed.ClientCredentials;
import unnamed.DictionaryDecoderFactory;
import unnamed.DocumentIds;
import unnamed.OrderRequest;
import unnamed.RawRequest;
import unnamed.RawResponse;
import unnamed.SeriesIdsRequest;
import unnamed.StorageDirs;
import unnamed.StringBuilderFactory;
import unnamed.StringConcat;
import unnamed.StringChecks;
import unnamed.SubscriptionLogRequest;

/**
 * Every network method here blocks on Call.execute, so callers must run them off the UI thread,
 * where Android refuses network access.
 */
public final class StoreService {

    /**
     * Holds the client id after CipherStore encryption, computed once in the constructor and sent
     * as ClientId in every request built here.
     */
    public String clientId;
    /**
     * Holds the encrypted client secret, set alongside clientId and sent as ClientSecret with it.
     */
    public String clientSecret;
    /**
     * Holds the cover width in pixels, read from the grid cover dimension resource and sent as
     * Width in cover image URLs.
     */
    public int coverWidth;
    public int coverHeight;
    /**
     * Set equal to coverWidth in the constructor and never changed afterwards.
     */
    public int thumbnailSize;
    /**
     * Filled on the first getInstance call; all callers then share this one object and its cover
     * URL cache.
     */
    public static StoreService instance;
    /**
     * Is the Retrofit proxy for the content service, used for catalogue, library, comment,
     * wishlist and volume calls.
     */
    public StoreApi contentApi;
    /**
     * Is the Retrofit proxy for the sales service, used for credit packages, products, user credit
     * and orders.
     */
    public CreditApi salesApi;


    /**
     * Caches cover image URLs keyed by book id, filled by getBookCoverUrl so each URL is built and
     * encrypted only once per book.
     */
    public HashMap<String, String> coverUrls;

    public StoreService() {
        super();

        // Both Retrofit instances share this client, so the five-second read timeout applies to
        // every store and sales call.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
        OkHttpClient httpClient = clientBuilder.build();

        Retrofit.Builder contentBuilder = new Retrofit.Builder();
        // The app-wide Gson instance both converts responses and, in buildUrl and getBookCoverUrl,
        // serializes parameters, so both sides see the same field names.
        GsonConverterFactory converterFactory = GsonConverterFactory.create(AppGson.gson);
        // The base goes through serverUrl, so setting the system property redirects this service
        // without changing the path.
        contentBuilder.baseUrl(serverUrl("https://content.store.example/api/MobileBookReader/"));
        contentBuilder.client(httpClient);
        contentBuilder.addConverterFactory(converterFactory);
        contentApi = contentBuilder.build().create(StoreApi.class);

        Retrofit.Builder salesBuilder = new Retrofit.Builder();
        salesBuilder.baseUrl(serverUrl("https://sales.store.example/api/SalesAPI/"));
        salesBuilder.client(httpClient);
        salesBuilder.addConverterFactory(converterFactory);
        salesApi = salesBuilder.build().create(CreditApi.class);

        // Needs ReaderApp.appContext to be set before the first getInstance call, since resources
        // are read here.
        Resources res = ReaderApp.appContext.getResources();
        coverWidth = res.getDimensionPixelSize(R.dimen.book_grid_cover_image_width);
        coverHeight = res.getDimensionPixelSize(R.dimen.book_grid_cover_image_height);
        thumbnailSize = coverWidth;
        coverUrls = new HashMap<>(500);

        // Encrypting at construction means every request reuses the same ciphertext rather than
        // re-encrypting per call.
        clientId = CipherStore.getInstance().encryptString(ClientCredentials.CLIENT_ID);
        clientSecret = CipherStore.getInstance().encryptString(ClientCredentials.CLIENT_SECRET);
    }

    // Points a server URL at the scheme and host of the "noorreader.server" system property
    // (e.g. http://127.0.0.1:8080) when it is set; the path stays.
    public static String serverUrl(String url) {
        // The regex matches a lowercase scheme, "://" and everything up to the next slash, so only
        // that prefix is swapped. An empty property counts as unset and leaves the URL unchanged.
        String server = System.getProperty("noorreader.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /**
     * The method is synchronized, so two threads calling first at the same time still create only
     * one instance, and with it one set of HTTP clients.
     */
    public static synchronized StoreService getInstance() {
        if (instance == null) {
            instance = new StoreService();
        }
        return instance;
    }

    // Runs the call; an unsuccessful response gives an empty result, an exception an error result.
    public static ApiResult toResult(Call call) {
        // A successful response returns its body cast to ApiResult, so an empty successful body
        // comes back as null. Non-2xx responses fall through to a fresh ApiResult built with 0.
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                return (ApiResult) response.body();
            }
        } catch (Exception e) {
            return errorResult(e);
        }
        return new ApiResult<>(0);
    }

    /**
     * Maps the exception's ErrorType to a negative code: TIME_OUT gives -501, UNKNOWN_HOST -500,
     * IO_READ_WRITE_ERROR -503, ILLEGAL_URI -502, anything else 0. The message comes from the
     * error type, so a timeout gives code -501 with the TIME_OUT message.
     */
    public static ApiResult errorResult(Exception e) {
        ErrorType errorType = ErrorType.fromException(e);
        int errorCode;
        if (errorType == ErrorType.TIME_OUT) {
            errorCode = -501;
        } else if (errorType == ErrorType.UNKNOWN_HOST) {
            errorCode = -500;
        } else if (errorType == ErrorType.IO_READ_WRITE_ERROR) {
            errorCode = -503;
        } else if (errorType == ErrorType.ILLEGAL_URI) {
            errorCode = -502;
        } else {
            errorCode = 0;
        }
        ApiResult result = new ApiResult<>();
        result.code = errorCode;
        result.message = errorType.getMessage();
        return result;
    }

    /**
     * Unlike toResult, an unsuccessful HTTP response here yields null, so callers of the list
     * methods must check for null. Exceptions map to the same codes as errorResult, except
     * ILLEGAL_URI, which gives -2, and they are wrapped by ApiListResult.ofError with 0 as its
     * second argument.
     */
    public static ApiListResult toDataResult(Call call) {
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                return (ApiListResult) response.body();
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorType errorType = ErrorType.fromException(e);
            int errorCode = 0;
            if (errorType == ErrorType.TIME_OUT) {
                errorCode = -501;
            } else if (errorType == ErrorType.UNKNOWN_HOST) {
                errorCode = -500;
            } else if (errorType == ErrorType.IO_READ_WRITE_ERROR) {
                errorCode = -503;
            } else if (errorType == ErrorType.ILLEGAL_URI) {
                errorCode = -2;
            }
            return ApiListResult.ofError(errorCode, 0, errorType.getMessage());
        }
    }

    // Fetches and stores a guest token when no account is signed in and none is stored yet.
    public static void ensureGuestToken() {
        // Returns at once when the account already has a visitor id, so no guest request is made
        // then. Otherwise the network is used only while no guest token is stored. Any failure is
        // printed and swallowed, leaving the token absent so the next call tries again.
        if (INoorAccount.getInstance().hasVisitorId()) {
            return;
        }
        SharedPreferences preferences = Configuration.getInstance().preferences;
        ConfigKey key = ConfigKey.AUTH_TOKEN_GUEST;
        if (preferences.getString(key.getKey(), null) == null) {
            try {
                // The guest id is the data of the getAccountStatus result. A failed status call
                // with non-string data throws here and lands in the catch block.
                String visitorId = (String) StoreService.getInstance().getAccountStatus().getData();
                Configuration configuration = Configuration.getInstance();
                configuration.setConfigValue(key, visitorId);
                TextUtils.isEmpty(visitorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /** The download page of the last update the update server offered (requestUpdate). */
    private String updatePage;

    /**
     * Asks the update server about this app's version, for the older update service: the result's
     * data is an unnamed.UpdateInfo, with an update when the server's version is newer. The server
     * takes no check type; CHECK_UPDATE and the test types ask the same.
     */
    public ApiResult requestUpdate(ApplicationUpdateService.UpdateCheckType checkType) {
        // Any exception, including a failed network call, is turned into a coded error by
        // errorResult.
        try {
            Response<UpdateClient.ApiResponse<org.valrito.applicationupdate.UpdateInfo>> response = UpdateClient
                    .getService().checkVersion(ReaderApp.appContext.getPackageName(), Build.VERSION.SDK_INT).execute();
            ApiResult<unnamed.UpdateInfo> result = new ApiResult<>();
            // A failed HTTP call or a missing body or data gives a result carrying only the HTTP
            // message, with code left at its default.
            if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                result.message = response.message();
                return result;
            }
            org.valrito.applicationupdate.UpdateInfo info = response.body().getData();
            unnamed.UpdateInfo.UpdateItem update = null;
            // Only a strictly greater server version code creates an UpdateItem. For example,
            // server 42 against installed 42 leaves update null, yet the result still gets code 1
            // and UpdateInfo data.
            if (info.getVersionCode() > ReaderApp.getVersionCode()) {
                update = new unnamed.UpdateInfo.UpdateItem(info.getUrl(), info.isForceUpdate());
                // Remembers the page for getStoreUrl, which is why that method returns null until
                // a newer version has been seen.
                updatePage = info.getDownloadPage();
            }
            result.data = new unnamed.UpdateInfo(info, update);
            result.code = 1;
            return result;
        } catch (Exception e) {
            return errorResult(e);
        }
    }

    /**
     * Whether the store answers: the result's data is true when it answered the account status
     * question, false when it could not be reached.
     */
    public ApiResult getConnectionStatus() {
        // Runs a full getAccountStatus request, so checking connectivity also sends the device
        // registration to the store.
        ApiResult<Boolean> result = new ApiResult<>();
        result.data = !getAccountStatus().hasError();
        // Code is always 1 here; only the Boolean data tells reachability, which is false on any
        // error, including server-side ones.
        result.code = 1;
        return result;
    }

    /** Where the store offers the app: the download page of the last update found. */
    public String getStoreUrl() {
        // Returns null until requestUpdate has found a newer version in this process.
        return updatePage;
    }

    /** The address to download an update from, on this machine's server when one is set. */
    public String getDownloadUrl(String url) {
        // With no server property set, this returns the given URL unchanged.
        return serverUrl(url);
    }

    /**
     * Registers this device through addGuestDevice with the current account's user name, device id
     * and installed version code as a string.
     */
    public ApiResult getAccountStatus() {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("InoorPersonID", INoorAccount.getInstance().userName);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("DeviceID", Configuration.getInstance().getDeviceId2());
        params.put("VersionCode", Integer.toString(ReaderApp.getVersionCode()));
        ApiResult apiResult = toResult(contentApi.addGuestDevice(params));
        // A -2 error whose data is empty makes the result run clearSession; a -2 that carries data
        // is returned untouched.
        if (apiResult.getErrorCode() == -2 && StringChecks.isEmpty((CharSequence) apiResult.getData())) {
            apiResult.clearSession();
        }
        return apiResult;
    }


    /**
     * Does the same as getAccountStatus but calls addDevice with the given user name instead of
     * the current account's.
     */
    public ApiResult checkAccount(String userName) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("DeviceID", Configuration.getInstance().getDeviceId2());
        params.put("InoorPersonID", userName);
        params.put("VersionCode", Integer.toString(ReaderApp.getVersionCode()));
        ApiResult apiResult = toResult(contentApi.addDevice(params));
        if (apiResult.getErrorCode() == -2 && StringChecks.isEmpty((CharSequence) apiResult.getData())) {
            apiResult.clearSession();
        }
        return apiResult;
    }

    // Returns the account's visitor id, read from the system account if not cached,
    // or the stored guest token when there is none and mayUseGuest is set.
    public static String getVisitorId(boolean mayUseGuest) {
        // Reads the visitor id from the AccountManager user data only when the cached one is
        // empty, then stores it on the account object so later calls skip the lookup.
        INoorAccount account = INoorAccount.getInstance();
        if (TextUtils.isEmpty(account.visitorId)) {
            Account systemAccount = account.currentAccount;
            if (systemAccount != null) {
                account.visitorId = account.accountManager.getUserData(systemAccount, "visitorId");
            }
        }
        String token = account.visitorId;
        // With mayUseGuest false a signed-out user gets an empty or null id back, which is what
        // the request-object methods such as checkBooksAccess send. With true the stored guest
        // token is used instead and may itself be null.
        if (TextUtils.isEmpty(token) && mayUseGuest)
            return Configuration.getInstance().preferences.getString(ConfigKey.AUTH_TOKEN_GUEST.getKey(), null);
        else
            return token;
    }




    /**
     * Sends the visitor id, falling back to the guest token, together with credentials and device
     * id to the signIn endpoint.
     */
    public ApiResult signIn() {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("DeviceID", Configuration.getInstance().getDeviceId2());
        return toResult(contentApi.signIn(params));
    }


    public ApiListResult getProductsList() {
        // Runs first so a guest token exists in preferences before the sales request is made.
        ensureGuestToken();

        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        return toDataResult(salesApi.getCreditPackageList(params));
    }

    public ApiListResult getSubscriptionProducts() {
        ensureGuestToken();

        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        // Asks only for active products of type 5, sent together with the credentials.
        params.put("ProductType", 5);
        params.put("IsActive", true);
        return toDataResult(salesApi.getProductListByType(params));
    }


    /**
     * Asks the sales service for the credit of the current account's user name.
     */
    public ApiResult getPersonInfo() {
        ensureGuestToken();

        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("InoorPersonID", INoorAccount.getInstance().userName);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        return toResult(salesApi.getUserCredit(params));
    }


    /**
     * Sends no paging parameters, so the server decides how much of the library to return.
     */
    public ApiListResult getUserLibrary() {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        return toDataResult(contentApi.getBookListByUser(params));
    }


    /**
     * Queries subscription state for this visitor and device.
     */
    public ApiResult checkSubscription() {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("DeviceID", Configuration.getInstance().getDeviceId2());
        ApiResult result = toResult(contentApi.checkSubscription(params));

        // A -2 error is replaced by a success result with code 1 and data TRUE, so callers see
        // that case as subscribed.
        if (result.getErrorCode() == -2) {
            result = new ApiResult<>();
            result.code = 1;
            result.data = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Copies each filter entry into params under its param name. A null filter adds nothing, and a
     * value that throws on lookup is printed and put as null.
     */
    public static void addFilters(SeriesFilter filter, RequestParams params) {

        if (filter != null) {
            String key;
            Object value;
            for (SeriesFilter.Filter f : filter.filterValues.keySet()) {
                key = f.getParamName();
                try {
                    value = filter.filterValues.get(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    value = null;
                }

                // Since putParam overwrites, a filter whose param name matches an earlier key such
                // as PageSize replaces that value.
                params.putParam(value, key);
            }
        }

    }

    /**
     * Asks for a one-item page starting at 1 and reads only the total count. It returns 0 on an
     * HTTP failure or any exception, so 0 cannot be told apart from an error.
     */
    public int countBooks(SeriesFilter filter, SeriesFilter.Type searchArea) {
        ensureGuestToken();
        RequestParams params = new RequestParams();
        params.addDefaultParams();
        String startNumber = StringBuilderFactory.create("").append(1).toString();
        params.putParam(startNumber, "StartNumber");
        params.putParam("1", "PageSize");

        // A null search area still puts the SearchArea key, with a null value.
        Integer area = searchArea != null ? searchArea.getValue() : null;
        params.putParam(area, "SearchArea");
        addFilters(filter, params);
        int totalBooks = 0;
        try {
            Response response = contentApi.getBookListAllInOne(params.values).execute();
            if (response.isSuccessful()) {
                totalBooks = ((ApiListResult) response.body()).getCount();
            }
        } catch (Exception ignored) {

        }
        return totalBooks;
    }

    /**
     * Joins the series ids with commas, so [3, 7] is sent as "3,7" together with the request
     * timestamp.
     */
    public ApiResult getSeriesByIds(SeriesIdsRequest request) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("Timestamp", request.getTimestamp());
        params.put("SeriesIdList", TextUtils.join(",", request.getIds()));
        return toResult(contentApi.getSeriesStatus(params));
    }

    /**
     * The startNumber is zero-based and sent one-based, so 0 becomes "1". The id must not be null
     * because it is unboxed, and values of zero or below leave ParentId out.
     */
    public ApiListResult getChildBooks(Integer id, int startNumber, int pageSize, SeriesFilter filter, boolean inSubscription) {
        ensureGuestToken();

        RequestParams params = new RequestParams();
        params.addDefaultParams();
        String startIndex = StringBuilderFactory.create("").append(startNumber + 1).toString();
        params.putParam(startIndex, "StartNumber");
        params.putParam("" + pageSize, "PageSize");
        if (id.intValue() > 0) {
            params.putParam(id, "ParentId");
        }
        if (inSubscription) {
            params.putParam(SeriesFilter.UsageType.IN_SUBSCRIPTION.name(), "UsageType");
        }

        addFilters(filter, params);

        return toDataResult(contentApi.getBookListByOther(params.values));
    }

    /**
     * Converts the zero-based start to one-based and sends the group's enum name; unlike the
     * RequestParams methods it does not call ensureGuestToken first.
     */
    public ApiListResult getMyBooks(MyBooksListType group, int startNumber, int pageSize) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("Group", group.name());
        params.put("StartNumber", "" + (startNumber + 1));
        params.put("PageSize", "" + pageSize);
        ApiListResult result = toDataResult(contentApi.getBookListByUser(params));

        return result;
    }


    /**
     * Default parameters with the 1-based start number and page size the list endpoints read.
     */
    public RequestParams pageParams(int startNumber, int pageSize, boolean inSubscription) {
        // ensureGuestToken runs before addDefaultParams so getVisitorId(true) can already find the
        // guest token; swapping them would send a null visitor id for a first-time guest.
        ensureGuestToken();
        RequestParams params = new RequestParams();
        params.addDefaultParams();
        // Converts to one-based numbering, so startNumber 20 with pageSize 10 is sent as
        // StartNumber "21" and PageSize "10".
        params.putParam("" + (startNumber + 1), "StartNumber");
        params.putParam("" + pageSize, "PageSize");
        if (inSubscription) {
            params.putParam(SeriesFilter.UsageType.IN_SUBSCRIPTION.name(), "UsageType");
        }
        return params;
    }

    /**
     * A null parentId leaves ParentId out of the subject request.
     */
    public ApiListResult getSubjectList(Integer parentId, int startNumber, int pageSize, boolean inSubscription) {
        RequestParams params = pageParams(startNumber, pageSize, inSubscription);
        if (parentId != null) {
            params.putParam(parentId, "ParentId");
        }
        return toDataResult(contentApi.getSubjectInfoList(params.values));
    }

    public ApiListResult getCreatorList(String query, int startNumber, int pageSize, boolean inSubscription) {
        RequestParams params = pageParams(startNumber, pageSize, inSubscription);
        // A null or empty query leaves SearchText out, so the unfiltered creator list is
        // requested.
        if (!StringChecks.isEmpty(query)) {
            params.putParam(query, "SearchText");
        }
        return toDataResult(contentApi.getCreatorInfoList(params.values));
    }

    /**
     * Sends only the shared paging parameters.
     */
    public ApiListResult getOwnerList(int startNumber, int pageSize, boolean inSubscription) {
        return toDataResult(contentApi.getOwnerInfoList(pageParams(startNumber, pageSize, inSubscription).values));
    }

    public ApiListResult getPackageList(int startNumber, int pageSize, boolean inSubscription) {
        return toDataResult(contentApi.getPackageInfoList(pageParams(startNumber, pageSize, inSubscription).values));
    }

    /**
     * Wishlist pages are never restricted to subscription use; the group's enum name goes in as
     * Group.
     */
    public ApiListResult getWishList(WishingListType group, int startNumber, int pageSize) {
        RequestParams params = pageParams(startNumber, pageSize, false);
        params.putParam(group.name(), "Group");
        return toDataResult(contentApi.getBookListByUserWishing(params.values));
    }

    /**
     * Uses the default visitor and credential parameters plus the book id.
     */
    public ApiResult getBookRate(String bookId) {
        RequestParams params = new RequestParams();
        params.addDefaultParams();
        params.putParam(bookId, "BookId");
        return toResult(contentApi.getBookRate(params.values));
    }

    /**
     * Copies the ids into a new ArrayList for the request body and sends only the account's own
     * visitor id, without guest fallback.
     */
    public ApiResult getBookPricesList(List bookIds) {
        ensureGuestToken();

        String visitorToken = getVisitorId(false);
        ArrayList result = new ArrayList<>(bookIds);
        AnnotationSetRequest request = new AnnotationSetRequest(visitorToken, clientId, clientSecret, result);
        return toResult(contentApi.getBookPrices(request));
    }


    /**
     * Turns the zero-based page number into a one-based pageNumber string.
     */
    public ApiListResult getComments(int pageNumber, int pageSize, String bookId) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookId", bookId);
        params.put("pageNumber", (pageNumber + 1) + "");
        params.put("PageSize", pageSize + "");
        ApiListResult result = toDataResult(contentApi.getCommentList(params));

        return result;
    }


    /**
     * Builds its parameter map by hand and does not call ensureGuestToken, so a first-time guest
     * may send a null visitor id.
     */
    public ApiListResult getBookList(int startNumber, int pageSize, boolean inSubscription) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("StartNumber", (startNumber + 1) + "");
        params.put("PageSize", pageSize + "");
        if (inSubscription) {
            params.put("UsageType", SeriesFilter.UsageType.IN_SUBSCRIPTION.name());
        }
        return toDataResult(contentApi.getBookListAllInOne(params));
    }

    /**
     * SearchArea is fixed to the BOOK type's value. Filters are added last, so they can override
     * any key set above.
     */
    public ApiListResult searchFilteredBooks(int startNumber, int pageSize, SeriesFilter filter, boolean inSubscription) {
        ensureGuestToken();
        RequestParams params = new RequestParams();
        params.addDefaultParams();
        String startIndex = StringBuilderFactory.create("").append(startNumber + 1).toString();
        params.putParam(startIndex, "StartNumber");
        params.putParam("" + pageSize, "PageSize");
        Integer area = SeriesFilter.Type.BOOK.getValue();
        params.putParam(area, "SearchArea");
        if (inSubscription) {
            params.putParam(SeriesFilter.UsageType.IN_SUBSCRIPTION.name(), "UsageType");
        }
        addFilters(filter, params);

        return toDataResult(contentApi.getBookListAllInOne(params.values));
    }

    /**
     * SearchText is sent only when the text is non-empty; otherwise all books are paged.
     */
    public ApiListResult searchBooksByText(String filterText, int startNumber, int pageSize, boolean inSubscription) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("StartNumber", (startNumber + 1) + "");
        params.put("PageSize", pageSize + "");

        if (StringChecks.isNotEmpty(filterText)) {
            params.put("SearchText", filterText);
        }

        if (inSubscription) {
            params.put("UsageType", SeriesFilter.UsageType.IN_SUBSCRIPTION.name());
        }

        return toDataResult(contentApi.getBookListAllInOne(params));
    }

    /**
     * Lists the volumes of one book through getBookListByOther, keyed by BookID.
     */
    public ApiListResult getBookVolumes(String bookId, int startNumber, int pageSize,
                                        boolean inSubscription) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("StartNumber", (startNumber + 1) + "");
        params.put("PageSize", pageSize + "");
        params.put("BookID", bookId);
        if (inSubscription) {
            params.put("UsageType", SeriesFilter.UsageType.IN_SUBSCRIPTION.name());
        }
        return toDataResult(contentApi.getBookListByOther(params));
    }

    /**
     * Builds an OrderRequest for the current user name with an empty second field and the product
     * ids, posted to setOrderCredit.
     */
    public ApiResult getPriceList(List productIds) {

        OrderRequest request = new OrderRequest(INoorAccount.getInstance().userName,
                "", new ArrayList<>(productIds), clientId, clientSecret);
        ApiResult result = toResult(salesApi.setOrderCredit(request));


        return result;
    }

    /**
     * Does the same as getPriceList but with "7" as the second OrderRequest field and the
     * setOrderForRegister endpoint.
     */
    public ApiResult getPriceListByType(List bookIds) {

        OrderRequest request = new OrderRequest(INoorAccount.getInstance().userName,
                "7", new ArrayList<>(bookIds), clientId, clientSecret);
        ApiResult result = toResult(salesApi.setOrderForRegister(request));


        return result;
    }

    /**
     * Sends the same request shape as getPriceList to setOrderWithDetails.
     */
    public ApiResult getBooksPrice(List bookIds) {

        OrderRequest request = new OrderRequest(INoorAccount.getInstance().userName,
                "", new ArrayList<>(bookIds), clientId, clientSecret);
        ApiResult result = toResult(salesApi.setOrderWithDetails(request));


        return result;
    }

    /**
     * Sends the request's timestamp with the comma-joined book ids so the server can report their
     * status.
     */
    public ApiResult getBooksStatus(BookIdsRequest request) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("Timestamp", request.getTimestamp());
        params.put("BookIDList", TextUtils.join(",", request.getIds()));
        ApiResult result = toResult(contentApi.getBooksStatus(params));


        return result;
    }

    /**
     * Series ids are comma-joined into SeriesIdList.
     */
    public ApiListResult fetchSalesInfos(ArrayList seriesIds) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("SeriesIdList", TextUtils.join(",", seriesIds));
        return toDataResult(contentApi.getBookSalesInfo(params));
    }

    /**
     * The ids travel comma-joined in BookIDStringList, while BookIDList is always sent empty.
     */
    public ApiListResult getBooksByIds(List request) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookIDStringList", TextUtils.join(",", request));
        params.put("BookIDList", "");
        ApiListResult result = toDataResult(contentApi.getBooksByIds(params));

        return result;
    }


    /**
     * The key is lowercased, so the server receives "orderid" with the id as a decimal string.
     */
    public ApiResult getOrder(int orderId) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("InoorPersonID", INoorAccount.getInstance().userName);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("OrderID".toLowerCase(), Integer.toString(orderId));
        ApiResult apiResult = toResult(salesApi.getOrderStatusByOrderId(params));
        return apiResult;
    }


    /**
     * The Timestamp object is placed directly in the map, so its wire form is whatever the
     * Retrofit call's parameter handling produces.
     */
    public ApiResult getVolumeChanges(ArrayList volumeIds, Timestamp timestamp) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("ClientTimestamp", timestamp);
        params.put("VolumeIDList", TextUtils.join(",", volumeIds));
        return toResult(contentApi.getVolumeChanges(params));
    }

    /**
     * Fetches one package by id with the usual visitor and credential parameters.
     */
    public ApiResult getPackage(String packageId) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("PackageID", packageId);
        return toResult(contentApi.getPackageInfo(params));
    }

    /**
     * Pages through the user's orders, one-based like the other lists.
     */
    public ApiListResult getOrders(int startNumber, int pageSize) {

        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("StartNumber", (startNumber + 1) + "");
        params.put("PageSize", pageSize + "");
        return toDataResult(contentApi.getOrders(params));
    }

    /**
     * Sends the comment id and the rate value unchanged as RateTypeId.
     */
    public ApiResult rateComment(Comment comment, int rate) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("CommentId", comment.getCommentId());
        params.put("RateTypeId", rate);
        return toResult(contentApi.setCommentRate(params));
    }

    /**
     * Logs the given volume ids to the subscription log with the account's own visitor id only.
     */
    public ApiResult getBookStates(ArrayList volumeIdList) {
        ensureGuestToken();
        SubscriptionLogRequest request = new SubscriptionLogRequest(getVisitorId(false), clientId, clientSecret, volumeIdList);
        return toResult(contentApi.setSubscriptionLog(request));
    }

    // Appends the encrypted JSON of the parameters as the "q" query value.
    public static String buildUrl(String url, RequestParams params) {
        // Parameters are serialized with the app Gson, encrypted, and URI-encoded with '=' left
        // unescaped, then appended as the single q value. Nothing is fetched; the URL is only
        // built.
        return StringConcat.concat(serverUrl(url), "?q=").append(Uri.encode(CipherStore.getInstance().encryptString(AppGson.gson.toJson(params.values)), "=")).toString();
    }

    /**
     * Synchronized, together with getDocument and getDbPath, so concurrent callers do not race
     * while creating the same directory. The folder is created under the configured storage root
     * on first use.
     */
    public synchronized File getBookDir(String folderName) {
        File root = StorageDirs.getDirectory(Configuration.storagePath);
        File dir = new File(root.getAbsolutePath() + File.separator + folderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens the book's database file at getDbPath through Documents.createDocument, passing the
     * shared dictionary decoder factory.
     */
    public synchronized Document getDocument(String bookId) {
        String path = getDbPath(bookId);
        return Documents.createDocument(ReaderApp.appContext, path, DictionaryDecoderFactory.getInstance());
    }

    public synchronized String getDbPath(String bookId) {
        // The path takes the form storage root, then the book's series id folder, then the book id
        // with ".db". For example, a book in series S gets S/<bookId>.db, and the series folder is
        // created as a side effect.
        return getBookDir(DocumentIds.getSeriesId(bookId)).getAbsolutePath() + File.separator + bookId + ".db";
    }

    /**
     * Returns the call without executing it, asking for one related book, so the caller chooses
     * whether to execute or enqueue it.
     */
    public Call getBookDetailsCall(String bookId) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookID", bookId);
        params.put("RelatedBookCount", 1);
        return contentApi.getBookInfo(params);
    }

    // Builds the cover image URL once per book and caches it.
    public String getBookCoverUrl(String bookId) {
        // An empty cached string counts as a miss and is rebuilt. Unlike buildUrl, these
        // parameters carry no visitor id or credentials, only book id, size and type.
        String url = coverUrls.get(bookId);
        if (StringChecks.isEmpty(url)) {
            HashMap params = new HashMap<>(6);
            params.put("BookID", bookId);
            params.put("Width", String.valueOf(coverWidth));
            params.put("Height", String.valueOf(coverHeight));
            params.put("Type", ".jpg");
            url = StringConcat.concat(serverUrl("https://content.store.example/api/MobileBookReader/BookImage/10"), "?q=")
                    .append(Uri.encode(CipherStore.getInstance().encryptString(AppGson.gson.toJson(params)), "=")).toString();
            coverUrls.put(bookId, url);
        }
        return url;
    }

    /**
     * Asks for five related books, against one in getBookDetailsCall and none in getBookInfo.
     */
    public ApiResult getBookDetail(String bookId, boolean inSubscription) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookID", bookId);
        params.put("RelatedBookCount", 5);
        if (inSubscription) {
            params.put("UsageType", SeriesFilter.UsageType.IN_SUBSCRIPTION.name());
        }
        return toResult(contentApi.getBookInfo(params));
    }

    /**
     * Returns the server's total count for the download-ordered list, not the size of the
     * twelve-item page, and 0 on failure or exception.
     */
    public int countMostDownloaded() {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("StartNumber", "1");
        params.put("OrderDirection", "asc");
        params.put("OrderBy", "download");
        params.put("StartNumber", "1");
        params.put("PageSize", "12");
        int count = 0;
        try {
            Response response = contentApi.getBookListAllInOne(params).execute();
            if (response.isSuccessful()) {
                count = ((ApiListResult) response.body()).getCount();
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Posts to a full URL rather than a path under the base, still through serverUrl, and returns
     * the call unexecuted.
     */
    public Call<ApiResult<RawResponse>> searchDictionary(RawRequest query) {
        return contentApi.postToUrl(serverUrl("https://library.example/api/sideService/searchInDictionary"), query);
    }

    /**
     * Unlike the paged getComments, sends no page parameters and uses the per-user comment
     * endpoint.
     */
    public ApiListResult<Comment> getComments(String bookId) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookId", bookId);
        return toDataResult(contentApi.getCommentListForUser(params));
    }

    /**
     * Local state changes only when the server reports no error and returns TRUE as data.
     */
    public ApiResult removeFromWishlist(BookSeries book) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookID", book.getId());
        ApiResult result = toResult(contentApi.removeBookWishingByUser(params));
        if (!result.hasError() && (Boolean) result.getData()) {
            book.setInWishlist(false);
            Configuration configuration = Configuration.getInstance();
            // Decrements the stored count and floors it at 0, so a count already at 0 stays 0. The
            // book and change are then posted for listeners.
            int count = Configuration.getInstance().getWishlistCount() - 1;
            configuration.setConfigValue(ConfigKey.WISHLIST_COUNT, Math.max(0, count));
            EventBus.getDefault().post(new WishlistChange(book, EventChange.REMOVE));
        }
        return result;
    }

    /**
     * Sends the book id, message, rating and the installed version code as AppVersion.
     */
    public ApiResult submitComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookId", comment.getBookId());
        params.put("Message", comment.getMessage());
        params.put("BookRate", comment.getBookRate());
        params.put("AppVersion", ReaderApp.getVersionCode());
        return toResult(contentApi.insertComment(params));
    }

    /**
     * Posts a BookAccessRequest built from the account's own visitor id and a copy of the ids.
     */
    public ApiResult checkBooksAccess(List bookIds) {
        ensureGuestToken();
        String visitorToken = getVisitorId(false);
        ArrayList ids = new ArrayList<>(bookIds);
        BookAccessRequest request = new BookAccessRequest(visitorToken, clientId, clientSecret, ids);
        return toResult(contentApi.checkBooksAccess(request));
    }

    /**
     * Mirrors removeFromWishlist: on a TRUE result it flags the book, adds one to the stored count
     * and posts an ADD change.
     */
    public ApiResult addToWishlist(BookSeries book) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookID", book.getId());
        ApiResult result = toResult(contentApi.addBookWishingByUser(params));
        if (!result.hasError() && (Boolean) result.getData()) {
            book.setInWishlist(true);
            Configuration configuration = Configuration.getInstance();
            int count = Configuration.getInstance().getWishlistCount() + 1;
            configuration.setConfigValue(ConfigKey.WISHLIST_COUNT, Math.max(0, count));
            EventBus.getDefault().post(new WishlistChange(book, EventChange.ADD));
        }
        return result;
    }

    /**
     * Posts a BookAddRequest with the account's own visitor id to addBookByUser.
     */
    public ApiResult getBookMetadata(ArrayList bookIds) {
        ensureGuestToken();
        BookAddRequest request = new BookAddRequest(getVisitorId(false), clientId, clientSecret, bookIds);
        return toResult(contentApi.addBookByUser(request));
    }

    /**
     * Sends the comment id as Id together with the book, rating and message to replace an existing
     * comment.
     */
    public ApiResult updateComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("Id", comment.getCommentId());
        params.put("BookId", comment.getBookId());
        params.put("BookRate", comment.getBookRate());
        params.put("Message", comment.getMessage());
        return toResult(contentApi.updateComment(params));
    }

    /**
     * Reports the comment through setCommentViolation, identified only by its id.
     */
    public ApiResult reportComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("CommentId", comment.getCommentId());
        return toResult(contentApi.setCommentViolation(params));
    }

    /**
     * Needs both the comment id and its book id.
     */
    public ApiResult deleteComment(Comment comment) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("Id", comment.getCommentId());
        params.put("BookId", comment.getBookId());
        return toResult(contentApi.deleteComment(params));
    }

    /**
     * Builds a download URL for one volume in the given format, with SchemaVersion "1.0", without
     * contacting the server.
     */
    public String getBookFileUrl(String volumeId, DocFormat format) {
        RequestParams params = new RequestParams();
        params.addDefaultParams();
        params.values.put("BookVolumeID", volumeId);
        params.values.put("SchemaVersion", "1.0");
        params.values.put("FileType", format.name());
        return buildUrl("https://content.store.example/api/MobileBookReader/BookMbk/10", params);
    }

    /**
     * Requests book info with no RelatedBookCount parameter.
     */
    public ApiResult getBookInfo(String bookId) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("BookID", bookId);
        return toResult(contentApi.getBookInfo(params));
    }

    public ApiResult<String> getLatestAppVersion(boolean inSubscription) {
        try {
            // Calls the dashboard endpoint with 52, plus the subscription usage type or an empty
            // string.
            Response response = contentApi.getDashboard(52, inSubscription ? SeriesFilter.UsageType.IN_SUBSCRIPTION.name() : "").execute();
            if (response.isSuccessful()) {
                return (ApiResult) response.body();
            }
            ApiResult error = null;
            try {
                // On an HTTP error it tries to read the error body as an ApiResult so the server's
                // own code and message can be reused. A body that fails to parse leaves error
                // null.
                error = AppGson.gson.fromJson(response.errorBody().charStream(), ApiResult.class);
            } catch (Exception ignored) {
            }
            ApiResult result = new ApiResult<>();
            // Falls back to code 0 and the HTTP status message when the error body gave nothing.
            result.code = error != null ? error.getErrorCode() : 0;
            result.message = error != null && error.message != null ? error.message : response.message();
            return result;
        } catch (Exception e) {
            return errorResult(e);
        }
    }

    /**
     * Sends the same parameters to the same getVolumeChanges endpoint as getVolumeChanges.
     */
    public ApiResult getVolumeUpdates(ArrayList volumeIds, Timestamp timestamp) {
        HashMap params = Maps.newHashMapWithExpectedSize(6);
        params.put("VisitorId", getVisitorId(true));
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("ClientTimestamp", timestamp);
        params.put("VolumeIDList", TextUtils.join(",", volumeIds));
        return toResult(contentApi.getVolumeChanges(params));
    }

    /**
     * Is an inner class because putCredentials reads the enclosing service's clientId and
     * clientSecret. The values map is what the list calls send and what buildUrl encrypts.
     */
    public final class RequestParams {
        /**
         * Later puts with the same key replace earlier ones, so the order of calls decides which
         * value is sent.
         */
        public HashMap<String, Object> values = new HashMap<>(6);

        public final void putCredentials() {
            values.put("ClientId", clientId);
            values.put("ClientSecret", clientSecret);
        }

        public final void addDefaultParams() {
            // Uses guest fallback, so a guest token stored by ensureGuestToken is sent when no
            // account id exists.
            values.put("VisitorId", StoreService.getVisitorId(true));
            putCredentials();
        }

        /**
         * Takes the value first and the key second; a null value is still stored under the key.
         */
        public final void putParam(Object value, String key) {
            values.put(key, value);
        }
    }

    /**
     * Carries the book and whether it was added or removed; it is posted by addToWishlist and
     * removeFromWishlist.
     */
    public static final class WishlistChange {
        public BookSeries book;
        public EventChange change;

        public WishlistChange(BookSeries book, EventChange change) {
            this.book = book;
            this.change = change;
        }

        public EventChange getChange() {
            return change;
        }

        /**
         * The series id, a number.
         */
        public int getItemId() {
            // Parses the book's id as an int, so a non-numeric id throws NumberFormatException.
            return Integer.parseInt(book.getId());
        }
    }

    /**
     * Has a single constant, WISHLIST_UPDATE.
     */
    public enum StoreEvent {
        WISHLIST_UPDATE
    }

    /**
     * Each language holds its store code, a title string resource and a bidi value: -1 for FA and
     * AR, 1 for EN, 0 for UNKNOWN.
     */
    public enum StoreLanguage {
        FA(1, R.string.language_fa, -1),
        AR(2, R.string.language_ar, -1),
        EN(3, R.string.language_en, 1),
        UNKNOWN(-1, 0, 0);

        private int value;
        private int titleResId;
        private int bidi;

        StoreLanguage(int value, int titleResId, int bidi) {
            this.value = value;
            this.titleResId = titleResId;
            this.bidi = bidi;
        }

        public static StoreLanguage fromValue(String s) {
            try {
                // Null or non-numeric input throws here and is caught, giving UNKNOWN. For
                // example, "2" matches AR, while "9" matches nothing and also gives UNKNOWN.
                int parseInt = Integer.parseInt(s);
                for (StoreLanguage language : values()) {
                    if (language.getValue() == parseInt) {
                        return language;
                    }
                }
            } catch (Exception e) {}
            return UNKNOWN;
        }

        public String getTitle() {
            // Resolves the title through the application context, so it follows the app's current
            // locale.
            return ReaderApp.appContext.getString(titleResId);
        }

        public int getBidi() {
            return bidi;
        }

        public int getValue() {
            return value;
        }
    }
}
