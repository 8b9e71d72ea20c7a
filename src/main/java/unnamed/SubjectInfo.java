package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A store subject, with the number of its books and of its child subjects.
 */
public class SubjectInfo {
    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("BookCount")
    private int bookCount;
    @SerializedName("ChildCount")
    private int childCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getChildCount() {
        return childCount;
    }
}
