package unnamed;

import android.text.Spannable;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader's text styles by tag name (any case); a StyleManager registers several styles under
 * one name.
 */
public final class SpanStyleRegistry {
    private static final SpanStyleRegistry instance = new SpanStyleRegistry();
    public final ArrayList<CharacterStyle> styles = new ArrayList<>();
    public final HashMap<String, Integer> names = new HashMap<>();

    public static SpanStyleRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String name, CharacterStyle style) {
        names.put(name.toLowerCase(), styles.size());
        styles.add(style);
    }

    /**
     * Sets a copy of each style named so on the range; false when the name has no style.
     */
    public synchronized boolean applySpan(Spannable text, String name, int start, int end, int flags) {
        Integer index = names.get(name.toLowerCase());
        if (index == null)
            return false;
        CharacterStyle style = styles.get(index);
        if (style instanceof StyleManager) {
            for (CharacterStyle part : ((StyleManager) style).styles.values())
                text.setSpan(CharacterStyle.wrap(part), start, end, flags);
        } else {
            text.setSpan(CharacterStyle.wrap(style), start, end, flags);
        }
        return true;
    }
}
