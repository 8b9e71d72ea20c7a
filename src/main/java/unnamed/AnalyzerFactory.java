package unnamed;

/** Gives the index analyzer to exact snippet highlighting. */
public final class AnalyzerFactory {
    public final AnalyzerSource provider = new AnalyzerSource();
}
