/*
 * Gson maps the store's reply to this class, using the JSON keys in the SerializedName
 * annotations. The reply lists subjects and, separately, series-to-subject pairs.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The store's subjects and which series belong to which subject.
 */
public final class BookSubjectList {
    @SerializedName("Subjects")
    private List<SubjectInfo> subjects;
    @SerializedName("SeriesSubjects")
    private List<SeriesSubjectId> ids;

    /**
     * Null when the reply had no Subjects key, because Gson leaves a missing field unset.
     */
    public List<SubjectInfo> getSubjects() {
        return subjects;
    }

    public List<SeriesSubjectId> getIds() {
        return ids;
    }

    /**
     * Links a series to a subject only by their ids; nothing here checks that the subject id
     * appears in the subject list.
     */
    public static final class SeriesSubjectId {
        @SerializedName("SeriesID")
        private String seriesId;
        @SerializedName("SubjectID")
        private String subjectId;

        public String getSeriesId() {
            return seriesId;
        }

        public String getSubjectId() {
            return subjectId;
        }
    }
}
