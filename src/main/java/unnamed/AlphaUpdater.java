/*
 * Animation updater that copies a ValueAnimator's current value into a view's alpha, plus two
 * static string and provider helpers.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class AlphaUpdater implements ViewAnimations.Updater {

    @Override
    public void update(ValueAnimator valueAnimator, View target) {
        // The animator must produce Float values; any other value type fails this cast.
        target.setAlpha((Float) valueAnimator.getAnimatedValue());
    }
    public static String concatStrings(String a, String b, String c) {
        return a+b+c;
    }

    /**
     * Registers the algorithm with the provider, then returns a new builder seeded with
     * restOfString for the caller to keep appending to.
     */
    public static StringBuilder registerAlgorithm(ConfigurableProvider algorithm, String algorithmString, ASN1ObjectIdentifier oid, String className, String restOfString) {
        algorithm.addAlgorithm(algorithmString, oid, className);
        return new StringBuilder().append(restOfString);
    }
}
