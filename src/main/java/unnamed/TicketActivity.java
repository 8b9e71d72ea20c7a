/*
 * A ticket message that Gson fills from the JSON fields named in its annotations and that Android
 * can pass between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order: title, description, createdOn, the user flag, then subjectId, because a parcel
 * is read back by position. The flag is sent as one byte, 1 for true.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a support ticket: the first one opens the ticket under a subject, later ones are
 * replies from the user or the support desk.
 */
public class TicketActivity implements Parcelable {
    @SerializedName("Title") private String title;
    @SerializedName("Description") private String description;
    @SerializedName("CreatedOn") private String createdOn;
    @SerializedName("IsUser") private boolean user;
    @SerializedName("SubjectId") private String subjectId;

    /**
     * Gson can build the object through this constructor, and a new message can be built here and
     * then filled through its setters.
     */
    public TicketActivity() {
    }

    public TicketActivity(Parcel in) {
        title = in.readString();
        description = in.readString();
        createdOn = in.readString();
        // Any nonzero byte reads as true.
        user = in.readByte() != 0;
        subjectId = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild these objects from a parcel, one at a time or as arrays.
     */
    public static final Creator<TicketActivity> CREATOR = new Creator<TicketActivity>() {
        public TicketActivity createFromParcel(Parcel in) {
            return new TicketActivity(in);
        }

        public TicketActivity[] newArray(int size) {
            return new TicketActivity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /** True for the user's own messages, false for the support desk's answers. */
    public boolean isUser() {
        return user;
    }

    /**
     * Nothing here holds a file descriptor, so 0 is returned.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(createdOn);
        dest.writeByte((byte) (user ? 1 : 0));
        dest.writeString(subjectId);
    }
}
