package unnamed;

/**
 * A dashboard row of series. url names the list: its host a SeriesActivity.SeriesMaster, its last
 * path segment the key.
 */
public class CollectionBlock extends DashboardBlock {
    public String url;
}
