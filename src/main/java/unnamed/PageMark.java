/*
 * Holds one page mark of a volume as an ORMLite row in the PageMark table and as a Gson object
 * with the same field names, so the stored row and the synced form share one shape. The
 * status-taking constructors and every later setStatus set the modified time to now. The
 * seven-argument constructor then overwrites that time with the one it is given.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.valrito.noorreader.content.EventChange;
import org.valrito.util.DateTime;

/**
 * A page mark of a volume, stored in the "PageMark" table and synced under the same names.
 * Removing one keeps the row with Status REMOVE until the sync has sent it.
 */
@DatabaseTable(tableName = "PageMark")
public final class PageMark {
    /**
     * The database generates this value on insert, and it is 0 until then. Unlike the other
     * fields, it has no SerializedName.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "VolumeID", index = true)
    @SerializedName("VolumeID")
    private String volumeId;

    @DatabaseField(columnName = "SectionNumber")
    @SerializedName("SectionNumber")
    private int sectionNo;

    @DatabaseField(columnName = "SectionTitle")
    @SerializedName("SectionTitle")
    private String sectionTitle;

    @DatabaseField(columnName = "PageNumber")
    @SerializedName("PageNumber")
    private String pageNumber;

    @DatabaseField(columnName = "Summary")
    @SerializedName("Summary")
    private String summary;

    /**
     * The enum is stored as its integer value (ENUM_INTEGER), not as its name.
     */
    @DatabaseField(columnName = "Status", dataType = DataType.ENUM_INTEGER)
    @SerializedName("Status")
    private EventChange status;

    @DatabaseField(columnName = "ModifiedTime")
    @SerializedName("ModifiedTime")
    private Date modifiedTime;

    /**
     * ORMLite and Gson use this no-argument constructor and then fill the fields by reflection.
     */
    public PageMark() {
    }

    public PageMark(String volumeId, int sectionNo, String sectionTitle, String pageNumber, String summary, EventChange status) {
        this.volumeId = volumeId;
        this.sectionNo = sectionNo;
        this.sectionTitle = sectionTitle;
        this.pageNumber = pageNumber;
        this.summary = summary;
        // This goes through setStatus, so modifiedTime is stamped with the current time here.
        setStatus(status);
    }

    /**
     * The older form, which gives the modified time itself.
     */
    public PageMark(String volumeId, int sectionNo, String sectionTitle, String pageNumber, String summary,
                    Date modifiedTime, EventChange status) {
        this(volumeId, sectionNo, sectionTitle, pageNumber, summary, status);
        // This runs after the chained constructor, so the given time replaces the stamp that
        // setStatus made. A null here leaves modifiedTime null.
        this.modifiedTime = modifiedTime;
    }

    /**
     * Unlike setStatus, this changes only the time and leaves the status as it is.
     */
    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Stamps the modified time, so the sync sends the change.
     */
    public void setStatus(EventChange status) {
        this.status = status;
        this.modifiedTime = DateTime.now();
    }

    public int getId() {
        return id;
    }

    public EventChange getStatus() {
        return status;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getSummary() {
        return summary;
    }
}
