/*
 * A reader's highlight or annotation on one volume, stored by ORMLite in the Comment table and
 * read and written by Gson under the same field names. It holds a text range (section, story,
 * start and end page with offsets), the selected text, the user's note, a colour, timestamps and a
 * change status. Every content mutator sets status to ADD and refreshes modifiedTime, so any edit
 * marks the record as changed; clearStatus goes back to NONE without touching the time. New
 * records come from the volume constructor, which assigns a random UUID id; the no-argument
 * constructor leaves fields at their defaults for ORMLite and Gson to fill.
 */
package org.valrito.noorreader.library.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;
import org.valrito.noorreader.content.EventChange;
import org.valrito.util.DateTime;

import unnamed.StringChecks;

@DatabaseTable(tableName = "Comment")
public final class Comment extends BaseDaoEnabledEx<Comment, String> {
    /**
     * Highlight colours. Gson writes each constant by its SerializedName ("0" to "3"), while
     * ORMLite's ENUM_INTEGER column stores the ordinal, so reordering or inserting constants
     * changes what stored and synced values mean.
     */
    public enum Color {
        @SerializedName("0")
        YELLOW("#88f3e19f"),
        @SerializedName("1")
        GREEN("#88bfdc99"),
        @SerializedName("2")
        PINK("#88f9cdce"),
        @SerializedName("3")
        CYAN("#88bbebeb");

        /**
         * Packed colour int produced by android.graphics.Color.parseColor from the #AARRGGBB
         * string, so all four colours share the same alpha byte.
         */
        private int value;

        public static Color getDefaultColor() {
            return CYAN;
        }

        public int getValue() {
            return value;
        }

        Color(String rgba) {
            this.value = android.graphics.Color.parseColor(rgba);
        }
    }

    /**
     * Primary key; set only by the volume constructor or by loading, and the sole input to equals
     * and hashCode.
     */
    @DatabaseField(columnName = "ID", id = true)
    @SerializedName("ID")
    private String id;

    @DatabaseField(columnName = "VolumeID")
    @SerializedName("VolumeID")
    private String volumeId;

    @DatabaseField(columnName = "SectionNumber")
    @SerializedName("SectionNumber")
    private int sectionNo;

    @DatabaseField(columnName = "SectionTitle")
    @SerializedName("SectionTitle")
    private String sectionTitle;

    /**
     * Stored as the ordinal of Story, defaulting to MainText until update supplies a value.
     */
    @DatabaseField(columnName = "Story", dataType = DataType.ENUM_INTEGER)
    @SerializedName("Story")
    private Story story = Story.MainText;

    @DatabaseField(columnName = "StartPage")
    @SerializedName("StartPage")
    private String startPage;

    @DatabaseField(columnName = "StartOffset")
    @SerializedName("StartOffset")
    private int startOffset;

    @DatabaseField(columnName = "EndPage")
    @SerializedName("EndPage")
    private String endPage;

    @DatabaseField(columnName = "EndOffset")
    @SerializedName("EndOffset")
    private int endOffset;

    /**
     * Text on which user adds the comment
     */
    @DatabaseField(columnName = "Text")
    @SerializedName("Text")
    private String text;

    /**
     * Text that user writes as comment
     */
    @DatabaseField(columnName = "Comment")
    @SerializedName("Comment")
    private String comment;

    /**
     * Defaults to CYAN through getDefaultColor, the same fallback setColor uses for null.
     */
    @DatabaseField(columnName = "Color", dataType = DataType.ENUM_INTEGER)
    @SerializedName("Color")
    private Color color = Color.getDefaultColor();

    @DatabaseField(columnName = "CreateTime")
    @SerializedName("CreateTime")
    private Date createTime;

    @DatabaseField(columnName = "ModifiedTime")
    @SerializedName("ModifiedTime")
    private Date modifiedTime;

    /**
     * Change marker: ADD after creation or any edit, NONE after clearStatus, or whatever setStatus
     * is given.
     */
    @DatabaseField(columnName = "Status", dataType = DataType.ENUM_INTEGER)
    @SerializedName("Status")
    private EventChange status;

    public Comment() {
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so two instances with the same id but different text or colour
        // compare equal; hashCode hashes the same id to stay consistent.
        return o instanceof Comment && ((Comment) o).id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Unlike clearStatus, setting a status also counts as a modification and stamps modifiedTime.
     */
    public void setStatus(EventChange status) {
        this.status = status;
        this.modifiedTime = DateTime.now();
    }

    /**
     * Resets the marker without updating modifiedTime, so the last edit time is kept.
     */
    public void clearStatus() {
        this.status = EventChange.NONE;
    }

    /**
     * Moves the comment to a new range in one step; the endNo argument becomes endPage. Marks the
     * record ADD with a fresh modifiedTime, like the single-field setters.
     */
    public void update(int sectionNo, String sectionTitle, Story story, String startPage, int startOffset, String endNo, int endOffset) {
        this.sectionNo = sectionNo;
        this.sectionTitle = sectionTitle;
        this.story = story;
        this.startPage = startPage;
        this.startOffset = startOffset;
        this.endPage = endNo;
        this.endOffset = endOffset;

        status = EventChange.ADD;
        modifiedTime = DateTime.now();
    }

    public void setText(String text) {
        this.text = text;
        status = EventChange.ADD;
        this.modifiedTime = DateTime.now();
    }

    public void setComment(String comment) {
        this.comment = comment;
        status = EventChange.ADD;
        this.modifiedTime = DateTime.now();
    }

    public void setColor(Color color) {
        // A null argument stores CYAN, so color is never null after this call.
        this.color = (color == null) ? Color.getDefaultColor() : color;
        status = EventChange.ADD;
        this.modifiedTime = DateTime.now();
    }

    public String getVolumeId() {
        return volumeId;
    }

    public String getId() {
        return id;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getStartPage() {
        return startPage;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public String getEndPage() {
        return endPage;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public Color getColor() {
        return color;
    }

    public String getComment() {
        return comment;
    }

    public String getText() {
        return text;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public EventChange getStatus() {
        return status;
    }

    /**
     * Whether the user has written a comment text.
     *
     * @return true if the comment text is not blank.
     */
    public boolean hasComment() {
        // Blank is decided by StringChecks.isBlank, so a null note or one holding only what that
        // check treats as blank counts as no comment.
        return !StringChecks.isBlank(comment);
    }

    /**
     * Creates a new comment.
     *
     * @param volumeId volume this comment belongs to.
     */
    public Comment(String volumeId) {
        // createTime and modifiedTime start as the same Date, so a fresh comment reads as never
        // edited since creation.
        this.volumeId = volumeId;
        createTime = DateTime.now();
        modifiedTime = createTime;
        // A random UUID gives each new comment a unique key without consulting the database.
        id = UUID.randomUUID().toString();
        status = EventChange.ADD;
    }
}
