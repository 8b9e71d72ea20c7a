package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.valrito.noorreader.library.model.Comment;

/**
 * The visitor's annotations (highlights and notes) of a book.
 */
public class BookAnnotationList {
    @SerializedName("Annotations")
    private List<Comment> annotations;

    public List<Comment> getAnnotations() {
        return annotations;
    }
}
