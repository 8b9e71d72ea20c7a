/*
 * Defers applying a loaded Typeface: the constructor captures the target and typeface, and run
 * hands the typeface to the target's apply method whenever the runnable is executed.
 */
package unnamed;

import android.graphics.Typeface;
import com.google.android.material.resources.CancelableFontCallback;

public final class TypefaceApplier implements Runnable {
   public final CancelableFontCallback.ApplyFont target;
   public final Typeface typeface;

   public TypefaceApplier(final CancelableFontCallback.ApplyFont target, final Typeface typeface) {
      this.target = target;
      this.typeface = typeface;
   }

   @Override
   public final void run() {
      this.target.apply(this.typeface);
   }
}
