package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The older login's encoding of the text it sends and stores (the sign-in fields, the account's
 * user data): Base64 of its UTF-8 bytes, on one line.
 */
public final class TextEncoder {

    private TextEncoder() {
    }

    /** Null stays null. */
    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
