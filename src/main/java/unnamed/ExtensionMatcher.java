package unnamed;

import java.io.File;

/**
 * Matches a file by the ending of its name.
 */
public class ExtensionMatcher {

    private final ExtensionSuffix suffix;
    private final MatchPolicy policy;

    public ExtensionMatcher(ExtensionSuffix suffix, MatchPolicy policy) {
        this.suffix = suffix;
        this.policy = policy;
    }

    public boolean matches(File file) {
        return policy == MatchPolicy.ANY && suffix.countIn(file.getName()) > 0;
    }
}
