/*
 * Gson fills pageMarks from the DocumentPageMarkList key. The getter returns null when the
 * response lacks that key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.valrito.noorreader.store.model.DocumentPageMarks;

/**
 * The visitor's page marks per volume.
 */
public class BookMarkList {
    @SerializedName("DocumentPageMarkList")
    private List<DocumentPageMarks> pageMarks;

    public List<DocumentPageMarks> getPageMarks() {
        return pageMarks;
    }
}
