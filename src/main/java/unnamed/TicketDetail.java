package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a support ticket's messages, and whether the ticket has unread replies.
 */
public final class TicketDetail {
    @SerializedName("Activities")
    private List<TicketItem> items;
    @SerializedName("IsUnread")
    private boolean unread;

    public List<TicketItem> getItems() {
        return items;
    }

    public boolean isUnread() {
        return unread;
    }
}
