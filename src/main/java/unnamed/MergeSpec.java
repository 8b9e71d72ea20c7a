package unnamed;

/**
 * A merge of indexes: the index at destination takes in every source index, and is force-merged
 * down to maxSegments after each batchSize of them and at the end.
 */
public final class MergeSpec {
    public final String destination;
    public final String[] sources;
    public int batchSize = 10;
    public int maxSegments = 1;

    public MergeSpec(String destination, String... sources) {
        this.destination = destination;
        this.sources = sources;
    }
}
