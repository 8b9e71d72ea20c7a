package unnamed;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A store entity that owns series: an author, publisher, collection or owner, with its series count.
 */
public class OwnerInfo implements Serializable {
    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Count")
    private int count;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
