package unnamed;

import java.util.Locale;

/**
 * File name endings (".mbk"), compared without regard to case.
 */
public class ExtensionSuffix {

    private final String[] suffixes;

    public ExtensionSuffix(String... suffixes) {
        this.suffixes = suffixes;
    }

    /** How many of the endings the name has. */
    public int countIn(String name) {
        int count = 0;
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : suffixes)
            if (lower.endsWith(suffix.toLowerCase(Locale.US)))
                count++;
        return count;
    }
}
