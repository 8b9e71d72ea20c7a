/*
 * Drawable that forwards drawing, sizing, state, level, tint and filter calls to one wrapped
 * drawable, so that drawable can be presented through this object. It registers itself as the
 * wrapped drawable's callback, so invalidate and schedule requests coming from the wrapped
 * drawable are raised again through this drawable's own callback. Most getters return the wrapped
 * drawable's values directly, while tint, hotspot and auto-mirror calls go through DrawableCompat.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import androidx.core.graphics.drawable.DrawableCompat;

public class DelegatingDrawable extends Drawable implements Drawable.Callback {
    /**
     * The forwarding methods dereference this field, so it must be non-null before drawing or any
     * query.
     */
    public Drawable wrappedDrawable;

    public DelegatingDrawable(Drawable wrappedDrawable) {
        Drawable drawable = this.wrappedDrawable;
        if (drawable != null) {
            drawable.setCallback(null);
        }
        // Setting this object as callback routes the wrapped drawable's invalidate and scheduling
        // requests back through invalidateDrawable, scheduleDrawable and unscheduleDrawable below.
        this.wrappedDrawable = wrappedDrawable;
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(this);
        }
    }

    public final boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.wrappedDrawable);
    }

    public final void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.wrappedDrawable, mirrored);
    }

    public void draw(Canvas canvas) {
        this.wrappedDrawable.draw(canvas);
    }

    public final int getChangingConfigurations() {
        return this.wrappedDrawable.getChangingConfigurations();
    }

    public final Drawable getCurrent() {
        return this.wrappedDrawable.getCurrent();
    }

    public final int getIntrinsicHeight() {
        return this.wrappedDrawable.getIntrinsicHeight();
    }

    public final int getIntrinsicWidth() {
        return this.wrappedDrawable.getIntrinsicWidth();
    }

    public final int getMinimumHeight() {
        return this.wrappedDrawable.getMinimumHeight();
    }

    public final int getMinimumWidth() {
        return this.wrappedDrawable.getMinimumWidth();
    }

    public final int getOpacity() {
        return this.wrappedDrawable.getOpacity();
    }

    /**
     * Fills padding from the wrapped drawable and returns its answer on whether any padding
     * exists.
     */
    public final boolean getPadding(Rect padding) {
        return this.wrappedDrawable.getPadding(padding);
    }

    public final int[] getState() {
        return this.wrappedDrawable.getState();
    }

    public final Region getTransparentRegion() {
        return this.wrappedDrawable.getTransparentRegion();
    }

    /**
     * Ignores which drawable asked and invalidates this one, so whatever hosts the wrapper redraws
     * it.
     */
    public final void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public final boolean isStateful() {
        return this.wrappedDrawable.isStateful();
    }

    public final void jumpToCurrentState() {
        this.wrappedDrawable.jumpToCurrentState();
    }

    /**
     * Keeps the wrapped drawable's bounds equal to this drawable's bounds whenever they change.
     */
    public final void onBoundsChange(Rect bounds) {
        this.wrappedDrawable.setBounds(bounds);
    }

    /**
     * Returns the wrapped drawable's setLevel result, which reports whether its appearance
     * changed.
     */
    public final boolean onLevelChange(int level) {
        return this.wrappedDrawable.setLevel(level);
    }

    /**
     * Schedules the wrapped drawable's animation step on this drawable's own callback.
     */
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public final void setAlpha(int alpha) {
        this.wrappedDrawable.setAlpha(alpha);
    }

    public final void setChangingConfigurations(int configs) {
        this.wrappedDrawable.setChangingConfigurations(configs);
    }

    public final void setColorFilter(ColorFilter cf) {
        this.wrappedDrawable.setColorFilter(cf);
    }

    public final void setDither(boolean dither) {
        this.wrappedDrawable.setDither(dither);
    }

    public final void setFilterBitmap(boolean filter) {
        this.wrappedDrawable.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.wrappedDrawable, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.wrappedDrawable, left, top, right, bottom);
    }

    /**
     * Left overridable, like draw, setVisible and the hotspot setters, unlike the final forwarding
     * methods.
     */
    public boolean setState(int[] stateSet) {
        return this.wrappedDrawable.setState(stateSet);
    }

    public final void setTint(int tintColor) {
        DrawableCompat.setTint(this.wrappedDrawable, tintColor);
    }

    public final void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(this.wrappedDrawable, tint);
    }

    public final void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(this.wrappedDrawable, tintMode);
    }

    /**
     * Updates this drawable's own visibility first; when that reports a change the ||
     * short-circuits and the wrapped drawable's setVisible is not called, otherwise the wrapped
     * drawable's result is returned.
     */
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.wrappedDrawable.setVisible(visible, restart);
    }

    public final void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
