package unnamed;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Each field is bound to the key named in its hl1 annotation. Only getters are exposed, and price,
 * description and inoorPersonId have none.
 */
public final class Event {
    @hl1("Id")
    private int id;
    @hl1("Title")
    private String title;
    @hl1("Description")
    private String description;
    @hl1("StartDate")
    private Date startDate;
    @hl1("EndDate")
    private Date endDate;
    @hl1("Price")
    private int price;
    @hl1("Greeting")
    private String greeting;
    @hl1("ServerDateTime")
    private Timestamp serverDateTime;
    @hl1("InoorPersonId")
    private String inoorPersonId;

    public final int getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final Date getStartDate() {
        return startDate;
    }

    public final Date getEndDate() {
        return endDate;
    }

    public final Timestamp getServerDateTime() {
        return serverDateTime;
    }

    public final String getGreeting() {
        return greeting;
    }
}
