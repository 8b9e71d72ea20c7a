package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.valrito.noorreader.library.model.Comment;

/**
 * The visitor's annotations (highlights and notes) of a book, as of the server time given.
 */
public class BookAnnotationList {
    @SerializedName("Annotations")
    private List<Comment> annotations;
    @SerializedName("ServerTime")
    private String serverTime;

    public List<Comment> getAnnotations() {
        return annotations;
    }

    public String getServerTime() {
        return serverTime;
    }
}
