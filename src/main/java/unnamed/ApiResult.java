package unnamed;

import com.google.gson.annotations.SerializedName;

import org.valrito.account.INoorAccount;

/**
 * A server reply holding one value. Status 1 is success; 0 is a failure the server reports, -2 an
 * ended visitor session, and -500..-503 the transport errors StoreService maps.
 */
public class ApiResult<T> implements ApiResponse<T> {
    @SerializedName("Status")
    public int code;
    @SerializedName("Message")
    public String message;
    @SerializedName("Details")
    public String details;
    @SerializedName("Data")
    public T data;

    public ApiResult() {
    }

    public ApiResult(int code) {
        this.code = code;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    public boolean isFailed() {
        return code != 1;
    }

    @Override
    public boolean hasError() {
        return isFailed();
    }

    public void markFailed() {
        code = 0;
    }

    // The server no longer knows the visitor id, so the signed-in session is ended here too.
    public void clearSession() {
        INoorAccount.getInstance().clearVisitorSession();
    }
}
