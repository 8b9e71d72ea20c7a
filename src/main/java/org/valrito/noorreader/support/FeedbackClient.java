/*
 * Lazily built singleton that wraps FeedbackApi; its constructor sets up a Retrofit client with
 * 10-second connect, read and write timeouts and encrypts the client id once. Each ticket method
 * runs its call synchronously through unwrapResponse, so it blocks the calling thread; the UI code
 * runs these calls inside BackgroundTask subclasses. A call returns the parsed body on HTTP
 * success, a general error for status 500 and above, null for other error statuses, and a Result
 * built from the exception when the call throws. getSubjectList repeats this logic with
 * ApiListResult and its own codes.
 */
package org.valrito.noorreader.support;

import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.activity.FeedbackActivity;
import org.valrito.noorreader.store.StoreService;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ApiConstants;
import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.CipherStore;
import unnamed.Subject;
import unnamed.TicketActivity;

public final class FeedbackClient {
    /**
     * Set by the first getInstance call and reused for all later calls.
     */
    public static FeedbackClient instance;

    public FeedbackApi api;
    /**
     * Encrypted by CipherStore once at construction and sent with every request.
     */
    public String clientId;

    public FeedbackClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(10L, unit);
        clientBuilder.readTimeout(10L, unit);
        clientBuilder.writeTimeout(10L, unit);
        OkHttpClient httpClient = clientBuilder.build();

        Retrofit.Builder apiBuilder = new Retrofit.Builder();
        GsonConverterFactory converter = GsonConverterFactory.create(AppGson.gson);
        // The incident paths in FeedbackApi are relative to this base URL, and Retrofit requires a
        // base URL that ends in a slash.
        apiBuilder.baseUrl(StoreService.serverUrl("https://feedback.example/api/v1.0/incident/"));
        apiBuilder.client(httpClient);
        apiBuilder.addConverterFactory(converter);
        api = apiBuilder.build().create(FeedbackApi.class);

        clientId = CipherStore.getInstance().encryptString(ApiConstants.CLIENT_ID);
        String userName = INoorAccount.getInstance().userName;
    }

    /**
     * Executes the call on the current thread and maps the outcome. A 2xx body is returned as is
     * and may still report failure through isFailed. A status of 500 or more becomes generalError,
     * and any other status, such as 404, returns null. An exception such as a timeout becomes
     * Result.fromError with code -501. Callers must handle a null result.
     */
    public static ApiResult unwrapResponse(Call call) {
        try {
            Response response = call.execute();
            if(response.isSuccessful())
                return (ApiResult) response.body();
            else if(response.raw().code() >= 500)
                return FeedbackApi.Result.generalError();
            else
                return null;
        } catch(Exception ex){
            return FeedbackApi.Result.fromError(ex);
        }
    }

    /**
     * Synchronized so that two threads calling it first at the same moment do not build two
     * clients.
     */
    public synchronized static FeedbackClient getInstance() {
        if (instance == null)
            instance = new FeedbackClient();

        return instance;
    }

    /**
     * The older feedback form's message, sent as a support ticket: its type is the title, and the
     * device and app version follow the text. The result's data is true once the ticket is made;
     * a failed send keeps the ticket's status code (-500 when the server could not be reached).
     */
    public final ApiResult<Boolean> sendFeedback(FeedbackActivity.FeedbackMessage message) {
        TicketActivity ticket = new TicketActivity();
        ticket.setSubjectId("");
        ticket.setTitle(message.getType().toString());
        ticket.setDescription(message.getMessage() + "\n\n" + message.getDeviceModel() + " / Android "
                + message.getOsVersion() + " / " + message.getVersionCode());
        ApiResult<String> sent = createTicket(ticket);
        // The status code is copied from the send result, or is 0 when unwrapResponse returned
        // null for a non-5xx error status. data is true only for a non-null, non-failed result,
        // and only then is code set to 1.
        ApiResult<Boolean> result = new ApiResult<>(sent == null ? 0 : sent.getStatusCode());
        result.data = sent != null && !sent.isFailed();
        if (result.data)
            result.code = 1;
        return result;
    }

    /**
     * inoorId is filled with the logged-in account's user name, as in the other ticket calls.
     */
    public final ApiResult<String> createTicket(TicketActivity ticket) {
        return unwrapResponse(api.createIncident(clientId,
                INoorAccount.getInstance().userName,
                    ticket.getSubjectId(), ticket.getTitle(), ticket.getDescription()));
    }

    public final ApiListResult<Subject> getSubjectList() {
        Call<ApiListResult<Subject>> requestObject = api.getSubjectList(clientId);
        try {
            Response response = requestObject.execute();
            // Same branching as unwrapResponse, but the errors are built with
            // ApiListResult.ofError.
            if(response.isSuccessful())
                return (ApiListResult<Subject>) response.body();
            else if(response.raw().code() >= 500)
                return ApiListResult.ofError(0, 0,"خطایی رخ داده است");
            else
                return null;
        } catch (Exception ex) {
            ErrorType errorType = ErrorType.fromException(ex);
            int code;
            switch (errorType) {
                // An illegal URI maps to -2 here, not -502 as in Result.fromError; the other codes
                // match.
                case ILLEGAL_URI:
                    code = -2;
                    break;
                case IO_READ_WRITE_ERROR:
                    code = -503;
                    break;
                case TIME_OUT:
                    code = -501;
                    break;
                case UNKNOWN_HOST:
                    code = -500;
                    break;
                default:
                    code = 0;
                    break;
            }
            return ApiListResult.ofError(code, 0, errorType.getMessage());
        }
    }

    public final ApiResult getDetail(int page, int count, String ticketId) {
        // Pages are zero-based for callers and one-based on the service, so page 0 is requested as
        // pageNumber 1.
        return unwrapResponse(api.getDetail(clientId, INoorAccount.getInstance().userName, ticketId, page + 1, count));
    }

    public final ApiResult<String> createActivity(String ticketId, TicketActivity ticket) {
        return unwrapResponse(api.createActivity(clientId, INoorAccount.getInstance().userName, ticketId, ticket.getTitle(),
                ticket.getDescription()));
    }

    public final ApiResult<String> readTicket(String ticketId) {
        return unwrapResponse(api.readIncident(clientId, INoorAccount.getInstance().userName, ticketId));
    }

    /**
     * Takes the rating before the ticket id, the reverse of the parameter order in
     * FeedbackApi.closeIncident.
     */
    public final ApiResult closeTicket(float rating, String ticketId) {
        return unwrapResponse(api.closeIncident(clientId, INoorAccount.getInstance().userName, ticketId, rating));
    }
}
