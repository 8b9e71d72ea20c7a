package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line of an order: the product bought.
 */
public class SeriesItem implements Serializable {
    @SerializedName("ProductID")
    private int id;

    public SeriesItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
