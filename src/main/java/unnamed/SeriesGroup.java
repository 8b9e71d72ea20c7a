package unnamed;

/**
 * Ways to group the library's series: by main author or by tag.
 */
public enum SeriesGroup {
    AUTHOR, TAG
}
