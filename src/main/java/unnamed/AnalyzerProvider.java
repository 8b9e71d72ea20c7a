package unnamed;

/** Gives the index analyzer to field highlighting. */
public class AnalyzerProvider {
    public final AnalyzerSource analyzerSource = new AnalyzerSource();
}
