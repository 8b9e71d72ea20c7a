/*
 * Request body that Gson writes under the names in its SerializedName annotations: the visitor id,
 * the client id and secret, and the list of reading-log records.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body carrying the reading log of books read with a subscription.
 */
public final class SubscriptionLogRequest {
    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    @SerializedName("LogList")
    public ArrayList records;

    /**
     * Stores the caller's records list itself, not a copy.
     */
    public SubscriptionLogRequest(String visitorId, String clientId, String clientSecret, ArrayList records) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.records = records;
    }
}
