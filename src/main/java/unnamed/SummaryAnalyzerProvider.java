package unnamed;

/** Gives the index analyzer to summary highlighting of text fields. */
public final class SummaryAnalyzerProvider extends AnalyzerProvider {
}
