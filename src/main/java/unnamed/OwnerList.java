package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The owners that hold rights on a book.
 */
public class OwnerList {
    @SerializedName("Owners")
    private List<OwnerInfo> owners;

    public List<OwnerInfo> getOwners() {
        return owners;
    }
}
