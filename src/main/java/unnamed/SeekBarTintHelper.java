/*
 * Adds tintable tick marks to a SeekBar. loadFromAttributes reads the thumb, the tick mark
 * drawable and an optional tint list and tint mode; the tint goes onto a mutated wrapper of the
 * tick drawable, and drawTickMarks paints one mark per step across the padded width. Both other
 * methods do nothing until a tick mark is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import org.valrito.nbk.R;

public final class SeekBarTintHelper extends SeekBarHelper {
    /**
     * tintList and tintMode are applied only when their matching has flag is true, and
     * loadFromAttributes sets that flag when the attribute is present.
     */
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = null;
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    public final SeekBar seekBar;
    public Drawable tickMark;

    public SeekBarTintHelper(SeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    /**
     * Does nothing without a tick mark or without any tint; mutate keeps the tint from reaching
     * other drawables that share the same state, and the wrapped result replaces tickMark.
     */
    public final void applyTickMarkTint() {
        Drawable drawable = this.tickMark;
        if (drawable != null && (this.hasTintList || this.hasTintMode)) {
            Drawable wrapped = DrawableTints.wrap(drawable.mutate());
            this.tickMark = wrapped;
            if (this.hasTintList) {
                DrawableTints.setTintList(wrapped, this.tintList);
            }
            if (this.hasTintMode) {
                DrawableTints.setTintMode(this.tickMark, this.tintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            int max = this.seekBar.getMax();
            // With max below 2 no marks are drawn. For width 220, padding 10 on each side and max
            // 4, spacing is 200 / 4 = 50, and five marks land at 0, 50, 100, 150 and 200 past the
            // left padding, on the vertical centre.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                int halfHeight = 1;
                // A negative intrinsic size gives a half size of 1, so the mark still gets 2 by 2
                // bounds centred on the origin.
                int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                this.tickMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                float width =
                        ((float) ((this.seekBar.getWidth() - this.seekBar.getPaddingLeft()) - this.seekBar.getPaddingRight()))
                                / ((float) max);
                // Restoring to this count undoes every translate made in the loop.
                int save = canvas.save();
                canvas.translate((float) this.seekBar.getPaddingLeft(), (float) (this.seekBar.getHeight() / 2));
                for (int tick = 0; tick <= max; tick++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // The defStyleAttr argument is ignored; both the base class and this method resolve
        // against R.attr.seekBarStyle.
        super.loadFromAttributes(attributeSet, R.attr.seekBarStyle);
        Context context = this.seekBar.getContext();
        int[] styleable = StyleableAttrs.SEEK_BAR;
        TintTypedArray attrs =
                TintTypedArray.obtainStyledAttributes(context, attributeSet, styleable, R.attr.seekBarStyle, 0);
        SeekBar bar = this.seekBar;
        ViewCompat.saveAttributeDataForStyleable(bar, bar.getContext(), styleable, attributeSet, attrs.typedArray, R.attr.seekBarStyle);
        Drawable thumb = attrs.getDrawableIfKnown(0);
        if (thumb != null) {
            this.seekBar.setThumb(thumb);
        }
        Drawable tickMarkDrawable = attrs.getDrawable(1);
        Drawable drawable = this.tickMark;
        if (drawable != null) {
            // The old tick mark is detached so it stops invalidating this bar.
            drawable.setCallback((Drawable.Callback) null);
        }
        this.tickMark = tickMarkDrawable;
        if (tickMarkDrawable != null) {
            tickMarkDrawable.setCallback(this.seekBar);
            DrawableTints.setLayoutDirection(tickMarkDrawable, ViewCompat.Api17Impl.getLayoutDirection(this.seekBar));
            if (tickMarkDrawable.isStateful()) {
                tickMarkDrawable.setState(this.seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }
        this.seekBar.invalidate();
        if (attrs.hasValue(3)) {
            this.tintMode = DrawableModes.parseTintMode(attrs.getInt(3, -1), this.tintMode);
            this.hasTintMode = true;
        }
        if (attrs.hasValue(2)) {
            this.tintList = attrs.getColorStateList(2);
            this.hasTintList = true;
        }
        attrs.recycle();
        // Runs again with the tint values just read; the earlier call during tick mark setup still
        // used the previous tint state.
        applyTickMarkTint();
    }
}
