package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.util.HashMap;

/**
 * Collects character styles keyed by their class, so adding a second style of the same class
 * replaces the first. It throws if Android asks it to draw itself.
 */
public final class StyleManager extends CharacterStyle {

    public HashMap<Class, CharacterStyle> styles = new HashMap<Class, CharacterStyle>();

    public final void addStyle(CharacterStyle style) {
        styles.put(style.getClass(), style);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        throw new IllegalStateException("use this style only through StyleManager!");
    }
}
