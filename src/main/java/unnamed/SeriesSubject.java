package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row that links a series id to a subject id. The database generates Id on insert.
 */
@DatabaseTable(tableName = "SeriesSubject")
public final class SeriesSubject {
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "SeriesId")
    private String seriesId;
    @DatabaseField(columnName = "SubjectId")
    private String subjectId;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public SeriesSubject() {
    }

    public SeriesSubject(String seriesId, String subjectId) {
        this.seriesId = seriesId;
        this.subjectId = subjectId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSubjectId() {
        return subjectId;
    }
}
