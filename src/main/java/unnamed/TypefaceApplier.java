package unnamed;

import android.graphics.Typeface;

/**
 * Holds a target and a typeface so that applying it can be deferred until run.
 */
public final class TypefaceApplier implements Runnable {
   public final TypefaceTarget target;
   public final Typeface typeface;

   public TypefaceApplier(final TypefaceTarget target, final Typeface typeface) {
      this.target = target;
      this.typeface = typeface;
   }

   @Override
   public final void run() {
      this.target.apply(this.typeface);
   }
}
