package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A dictionary look-up of one word.
 */
public final class RawRequest {
    @SerializedName("Word")
    public final String word;

    public RawRequest(String word) {
        this.word = word;
    }
}
