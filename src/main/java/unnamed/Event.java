/*
 * Data holder for one event as read from JSON by Gson: its id, title, description, start and end
 * dates, price, greeting, server time and person id. The public getters expose six of these
 * fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Each field is bound to the key named in its SerializedName annotation. Only getters are
 * exposed, and price, description and inoorPersonId have none.
 */
public final class Event {
    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("StartDate")
    private Date startDate;
    @SerializedName("EndDate")
    private Date endDate;
    /**
     * A key missing from the JSON leaves its field at the Java default: 0 for id and price, null
     * for the rest.
     */
    @SerializedName("Price")
    private int price;
    @SerializedName("Greeting")
    private String greeting;
    /**
     * Timestamp is a Date subclass that also holds nanoseconds.
     */
    @SerializedName("ServerDateTime")
    private Timestamp serverDateTime;
    @SerializedName("InoorPersonId")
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
