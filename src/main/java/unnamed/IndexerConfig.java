package unnamed;

/** How the index is written: its analyzer. */
public final class IndexerConfig {
    public final AnalyzerSource analyzerFactory = new AnalyzerSource();
}
