package unnamed;

/**
 * Made with every query; the query asks nothing of it.
 */
public final class ReplaceGen {
}
