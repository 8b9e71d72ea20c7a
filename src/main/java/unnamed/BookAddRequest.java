/*
 * Has the same shape as the access request, but the list goes out under the BookList key. Gson
 * takes every JSON name from the annotation, not from the field name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body reporting the books the visitor added to the library.
 */
public final class BookAddRequest {
    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    /**
     * A raw list: each record is written by its runtime type.
     */
    @SerializedName("BookList")
    public ArrayList records;

    public BookAddRequest(String visitorId, String clientId, String clientSecret, ArrayList records) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.records = records;
    }
}
