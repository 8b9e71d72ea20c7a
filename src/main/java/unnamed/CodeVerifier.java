/*
 * Rejects code verifiers that are outside 43 to 128 characters or that contain characters other
 * than letters, digits, '-', '.', '_' and '~'.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Validation of PKCE code verifiers.
 */
public final class CodeVerifier {
    public static final Pattern VERIFIER_PATTERN =
            Pattern.compile("^[0-9a-zA-Z\\-\\.\\_\\~]{43,128}$");

    private static final int MIN_VERIFIER_LENGTH = 43;
    private static final int MAX_VERIFIER_LENGTH = 128;

    /**
     * Validate the code verifier.
     *
     * @param codeVerifier the code verifier string
     */
    public static void validateCodeVerifier(String codeVerifier) {
        // The length checks come first so that each one gives its own message. The pattern also
        // limits length, but it would report "illegal characters" for a string that is only too
        // short. A null verifier throws NullPointerException at length(). For example, a
        // 42-character string fails here, while a 43-character string containing a space passes
        // both length checks and fails only the pattern.
        EmptyState.checkArgument("codeVerifier length is shorter than allowed by the PKCE specification",
                MIN_VERIFIER_LENGTH <= codeVerifier.length());
        EmptyState.checkArgument("codeVerifier length is longer than allowed by the PKCE specification",
                codeVerifier.length() <= MAX_VERIFIER_LENGTH);
        EmptyState.checkArgument("codeVerifier string contains illegal characters",
                VERIFIER_PATTERN.matcher(codeVerifier).matches());
    }

}
