package unnamed;

import java8.util.function.Function;

/**
 * Maps a store series-subject pair to the library's SeriesSubject row.
 */
public final class IdMapper implements Function<BookSubjectList.SeriesSubjectId, SeriesSubject> {
    @Override
    public SeriesSubject apply(BookSubjectList.SeriesSubjectId id) {
        return new SeriesSubject(id.getSeriesId(), id.getSubjectId());
    }
}
