/*
 * Gson writes the four public fields under the keys named in their SerializedName annotations.
 * Renaming a Java field leaves the JSON unchanged, but editing an annotation changes what is sent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body asking which of the listed books the visitor may open.
 */
public final class BookAccessRequest {
    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    /**
     * A raw list, so Gson writes each element by its runtime type.
     */
    @SerializedName("BookIDList")
    public ArrayList bookIds;

    public BookAccessRequest(String visitorId, String clientId, String clientSecret, ArrayList bookIds) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // The list is stored as passed, not copied.
        this.bookIds = bookIds;
    }
}
