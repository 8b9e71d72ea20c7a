package unnamed;

import java.util.Date;
import java.util.List;

/**
 * Book ids whose changes since the timestamp are asked for.
 */
public final class BookIdsRequest {
    public final Date timestamp;
    public final List<String> ids;

    public BookIdsRequest(Date timestamp, List<String> ids) {
        this.timestamp = timestamp;
        this.ids = ids;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public List<String> getIds() {
        return ids;
    }
}
