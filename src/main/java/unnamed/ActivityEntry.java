/*
 * The full constructor stamps the entry with DateTime.now and routes ownership through
 * setOwnership, which is where the subscription id is decided; the empty constructor lets ORMLite
 * build an entry from a row.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.util.DateTime;

/**
 * One entry of the activity log ("ActivityLog" table): what happened to which book (Params),
 * when, and under which ownership. A book read without owning it is read through the
 * subscription, whose id the entry keeps.
 */
@DatabaseTable(tableName = "ActivityLog")
public final class ActivityEntry {
    /**
     * Set by the database on insert; stays 0 on an entry not yet saved.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "Activity", canBeNull = false)
    private Activity activity;
    @DatabaseField(columnName = "Params")
    private String params;
    @DatabaseField(columnName = "Date")
    private Date date;
    @DatabaseField(columnName = "Ownership")
    private Ownership ownership;
    /**
     * Stays 0 unless setOwnership finds unowned reading under an active subscription.
     */
    @DatabaseField(columnName = "SubscriptionId")
    private int subscriptionId;

    public ActivityEntry() {
    }

    public ActivityEntry(Activity activity, String params, Ownership ownership) {
        this.activity = activity;
        this.params = params;
        this.date = DateTime.now();
        setOwnership(ownership);
    }

    public void setOwnership(Ownership ownership) {
        this.ownership = ownership;
        Subscription subscription = Subscription.getInstance();
        // activity must already be set here, which is why the constructor assigns it first; a
        // later call for an owned book leaves any earlier id in place.
        if (activity == Activity.Reading && (ownership == null || !ownership.isOwned())
                && subscription.isSubscribed() && subscription.subscriptionInfo != null) {
            subscriptionId = subscription.subscriptionInfo.getId();
        }
    }

    public String getParams() {
        return params;
    }

    public Date getDate() {
        return date;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }
}
