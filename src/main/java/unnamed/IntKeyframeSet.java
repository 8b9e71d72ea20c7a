/*
 * Computes an int animation value for a fraction from a list of int keyframes. getIntValue has a
 * cached path for exactly two keyframes, extrapolates from the first or last pair when the
 * fraction is outside (0, 1), and otherwise scans for the segment holding the fraction. Each path
 * uses the evaluator when one is set, else linear interpolation truncated to int. copy deep-copies
 * the keyframes, and clone and getValue delegate to copy and getIntValue.
 */
package unnamed;

import android.animation.TimeInterpolator;

import java.util.ArrayList;

public final class IntKeyframeSet extends KeyframeSet {
   /**
    * Stays true until the first two-keyframe call caches start, end and delta; later changes to
    * those two keyframe values are not picked up.
    */
   public boolean needsInit = true;
   public int startValue;
   public int endValue;
   /**
    * End minus start, e.g. keyframes 10 and 30 give 20.
    */
   public int deltaValue;

   @Override
   public final IntKeyframeSet copy() {
      final ArrayList<Keyframe> mKeyframes = this.keyframes;
      final Keyframe.IntKeyframe[] newKeyframes = new Keyframe.IntKeyframe[mKeyframes.size()];

      // Each keyframe is copied, so the new set shares no Keyframe objects with this one.
      for (int i = 0, size = newKeyframes.length; i < size; ++i) {
         newKeyframes[i] = (Keyframe.IntKeyframe) mKeyframes.get(i).copy();
      }

      return new IntKeyframeSet(newKeyframes);
   }

   public final int getIntValue(float fraction) {
      // Fast path for exactly two keyframes
      if (this.count == 2) {
         float t;
         if (this.needsInit) {
            this.needsInit = false;
            this.startValue = ((Keyframe.IntKeyframe) this.keyframes.get(0)).value;
            this.endValue = ((Keyframe.IntKeyframe) this.keyframes.get(1)).value;
            this.deltaValue = this.endValue - this.startValue;
         }

         if (this.interpolator != null) {
            t = this.interpolator.getInterpolation(fraction);
         } else {
            t = fraction;
         }

         if (this.evaluator == null) {
            // Example: start 10, delta 20, t 0.25 gives 10 + (int)5.0 = 15; the cast truncates
            // toward zero, so t 0.33 gives 10 + (int)6.6 = 16.
            return this.startValue + (int)((float)this.deltaValue * t);
         } else {
            return ((Number) this.evaluator.apply(t, this.startValue, this.endValue)).intValue();
         }
      } else {
         // At or below 0 the first two keyframes are used, and the set-wide fraction is passed
         // through the next keyframe's interpolator before scaling. Example: keyframes 0.0 to 0
         // and 0.5 to 100, fraction -0.1 gives intervalFraction -0.2 and value -20.
         if (fraction <= 0.0F) {
            final Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(0);
            final Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(1);
            final int prevValue = prevKeyframe.value;
            final int nextValue = nextKeyframe.value;
            final float prevFraction = prevKeyframe.fraction;
            final float nextFraction = nextKeyframe.fraction;
            final TimeInterpolator keyframeInterpolator = nextKeyframe.interpolator;
            float interpolated;
            if (keyframeInterpolator != null) {
               interpolated = keyframeInterpolator.getInterpolation(fraction);
            } else {
               interpolated = fraction;
            }

            final float intervalFraction = (interpolated - prevFraction) / (nextFraction - prevFraction);
            final TriFunction evaluator = this.evaluator;
            return evaluator == null ? prevValue + (int)((float)(nextValue - prevValue) * intervalFraction) : ((Number) evaluator.apply(intervalFraction, prevValue, nextValue)).intValue();
         } else if (fraction >= 1.0F) {
            final Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(this.count - 2);
            final Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(this.count - 1);
            final int prevValue = prevKeyframe.value;
            final int nextValue = nextKeyframe.value;
            final float prevFraction = prevKeyframe.fraction;
            final float nextFraction = nextKeyframe.fraction;
            final TimeInterpolator keyframeInterpolator = nextKeyframe.interpolator;
            float interpolated;
            if (keyframeInterpolator != null) {
               interpolated = keyframeInterpolator.getInterpolation(fraction);
            } else {
               interpolated = fraction;
            }

            final float intervalFraction = (interpolated - prevFraction) / (nextFraction - prevFraction);
            final TriFunction evaluator = this.evaluator;
            return evaluator == null ? prevValue + (int)((float)(nextValue - prevValue) * intervalFraction) : ((Number) evaluator.apply(intervalFraction, prevValue, nextValue)).intValue();
         } else {
            Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(0);

            // Finds the first keyframe whose fraction exceeds the input, maps the input linearly
            // into that segment, then applies the next keyframe's interpolator. Example: keyframes
            // 0.0 to 0, 0.5 to 100 and 1.0 to 200 at 0.75: segment fraction (0.75 - 0.5) / 0.5 =
            // 0.5, value 100 + 50 = 150.
            for (int i = 1; i < this.count; ++i) {
               final Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(i);
               if (fraction < nextKeyframe.fraction) {
                  final TimeInterpolator keyframeInterpolator = nextKeyframe.interpolator;
                  final float prevFraction = prevKeyframe.fraction;
                  final float linearFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction);
                  float interpolated;
                  if (keyframeInterpolator != null) {
                     interpolated = keyframeInterpolator.getInterpolation(linearFraction);
                  } else {
                     interpolated = linearFraction;
                  }

                  final float intervalFraction = interpolated;
                  final int prevValue = prevKeyframe.value;
                  final int nextValue = nextKeyframe.value;
                  final TriFunction evaluator = this.evaluator;
                  return evaluator == null ? prevValue + (int)((float)(nextValue - prevValue) * intervalFraction) : ((Number) evaluator.apply(intervalFraction, prevValue, nextValue)).intValue();
               }

               prevKeyframe = nextKeyframe;
            }

            // Reached only when no keyframe fraction exceeds the input, as when the last keyframe
            // sits below 1; the last value is returned unchanged.
            return ((Number) this.keyframes.get(this.count - 1).getValue()).intValue();
         }
      }
   }

   @Override
   public final Object getValue(float fraction) {
      // The int result is autoboxed to Integer for the generic value API.
      return IntKeyframeSet.this.getIntValue(fraction);
   }

   @Override
   public final Object clone() {
      return this.copy();
   }

   public IntKeyframeSet(final Keyframe.IntKeyframe... keyframes) {
      super(keyframes);
   }
}
