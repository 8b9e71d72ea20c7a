package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.valrito.noorreader.store.model.DocumentPageMarks;

/**
 * The visitor's page marks per volume, as of the server time given.
 */
public class BookMarkList {
    @SerializedName("DocumentPageMarkList")
    private List<DocumentPageMarks> pageMarks;
    @SerializedName("ServerTime")
    private String serverTime;

    public List<DocumentPageMarks> getPageMarks() {
        return pageMarks;
    }

    public String getServerTime() {
        return serverTime;
    }
}
