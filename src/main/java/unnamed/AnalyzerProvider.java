package unnamed;

/** Gives the index analyzer to highlighting. */
public class AnalyzerProvider {
    public final AnalyzerSource analyzerSource = new AnalyzerSource();
}
