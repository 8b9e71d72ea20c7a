/*
 * The outgoing counterpart of the page-mark list. Gson writes the marks under the same
 * DocumentPageMarkList key, beside the visitor and client fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body carrying the visitor's page marks per volume.
 */
public final class BookMarkSetRequest {
    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    /**
     * A raw list, so its elements are written by their runtime type.
     */
    @SerializedName("DocumentPageMarkList")
    public ArrayList pageMarks;

    public BookMarkSetRequest(String visitorId, String clientId, String clientSecret, ArrayList pageMarks) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.pageMarks = pageMarks;
    }
}
