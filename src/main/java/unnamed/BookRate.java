/*
 * Gson fills each field from its matching JSON key. A key the response lacks leaves the field at
 * 0, so a missing Average reads as 0.0 rather than failing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A book's rating: its average, the number of ratings per star and of comments.
 */
public class BookRate {
    @SerializedName("Average")
    private float average;
    @SerializedName("TotalCount")
    private int totalCount;
    @SerializedName("CommentCount")
    private int commentCount;
    /**
     * These are per-star counts. The class never derives totalCount from them; it keeps totalCount
     * as the server sent it.
     */
    @SerializedName("Level1Count")
    private int level1Count;
    @SerializedName("Level2Count")
    private int level2Count;
    @SerializedName("Level3Count")
    private int level3Count;
    @SerializedName("Level4Count")
    private int level4Count;
    @SerializedName("Level5Count")
    private int level5Count;

    public float getAverage() {
        return average;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLevel1Count() {
        return level1Count;
    }

    public int getLevel2Count() {
        return level2Count;
    }

    public int getLevel3Count() {
        return level3Count;
    }

    public int getLevel4Count() {
        return level4Count;
    }

    public int getLevel5Count() {
        return level5Count;
    }

    // Number of ratings given.
    public int getCount() {
        return totalCount;
    }
}
