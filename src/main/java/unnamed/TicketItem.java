package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a support ticket: the user's or the support desk's.
 */
public final class TicketItem {
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("CreatedOn")
    private String createdOn;
    @SerializedName("IsUser")
    private boolean user;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public boolean isUser() {
        return user;
    }
}
