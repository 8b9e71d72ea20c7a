/*
 * Gson fills the fields from a reply, while the two factories build error results locally; the
 * DataSource methods expose status as the error code, and any status other than 1 counts as an
 * error.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A server reply holding one page of a list; count is the total the query matches. Status codes
 * are those of ApiResult.
 */
public class ApiListResult<T> implements DataSource<T> {
    @SerializedName("Status")
    public int status;
    @SerializedName("Message")
    public String message;
    @SerializedName("Details")
    public String details;
    @SerializedName("Count")
    public int count;
    @SerializedName("Data")
    public List<T> data;

    /**
     * Leaves data null, so getData on an error result returns null.
     */
    public static <T> ApiListResult<T> ofError(int status, int count, String message) {
        ApiListResult<T> result = new ApiListResult<>();
        result.status = status;
        result.count = count;
        result.message = message;
        return result;
    }

    /**
     * Takes its arguments in a different order from ofError and always sets count to 0.
     */
    public static <T> ApiListResult<T> error(String message, int status, String details) {
        ApiListResult<T> result = ofError(status, 0, message);
        result.details = details;
        return result;
    }

    @Override
    public List<T> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getErrorCode() {
        return status;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public boolean hasError() {
        return status != 1;
    }
}
