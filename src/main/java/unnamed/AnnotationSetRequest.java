package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body naming the visitor and the items it sends (annotations, or book ids to price).
 */
public final class AnnotationSetRequest {
    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    @SerializedName("Items")
    public ArrayList items;

    public AnnotationSetRequest(String visitorId, String clientId, String clientSecret, ArrayList items) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.items = items;
    }
}
