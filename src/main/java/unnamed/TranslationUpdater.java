/*
 * Animation updater that sets a view's horizontal translation to the animator's current value. It
 * also holds three static helpers: one appends an int and a string and returns the builder's full
 * text, one registers the concatenation with a provider, and one adds four ints.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class TranslationUpdater implements ViewAnimations.Updater {

    public static String appendIntAndString(StringBuilder diff, int curMajor, String br) {
        diff.append(curMajor);
        diff.append(br);
        return diff.toString();
    }
    public static void addAlgorithmEntry(StringBuilder sb, String key, String value, ConfigurableProvider configurableProvider, String str) {
        sb.append(key);
        sb.append(value);
        // The registered value is the builder's entire content, including anything it held before
        // this call.
        configurableProvider.addAlgorithm(str, sb.toString());
    }

    public static int sumInts(int i, int j, int i4, int i5) {
        return i + j + i4 + i5;
    }

    @Override
    public void update(ValueAnimator animator, View view) {
        // The animated value must be a Float, as from a float animator; an Integer value throws
        // ClassCastException.
        view.setTranslationX((float) animator.getAnimatedValue());
    }    
}
