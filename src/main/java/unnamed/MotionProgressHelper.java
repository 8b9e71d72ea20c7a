/*
 * ConstraintHelper for MotionLayout that reads two boolean flags from XML attributes and stores a
 * progress value. setProgress records the value and then, when the inherited b is positive, fills
 * the inherited array g through the parent layout's c for each entry of a; otherwise it walks the
 * parent's children. The four MotionLayout callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class MotionProgressHelper extends ConstraintHelper implements MotionLayout.h {

    public float progress = 0;
    public boolean isAnimated = false;
    public boolean isTouchable = false;
    public View[] views;

    public MotionProgressHelper(Context context) {
        super(context);
    }

    @Override
    public void l(AttributeSet attrs) {
        super.l(attrs);
        if (attrs != null) {
            // getIndex yields positions within AttrUtils.STYLEABLE: position 1 sets isAnimated,
            // position 0 sets isTouchable, and any other position is ignored; a flag keeps its
            // current value when its attribute is absent.
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrUtils.STYLEABLE);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == 1) {
                    isAnimated = a.getBoolean(attr, isAnimated);
                } else if (attr == 0) {
                    isTouchable = a.getBoolean(attr, isTouchable);
                }
            }
            // Returns the TypedArray to the framework, so it must not be read after this call.
            a.recycle();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        int count = b;
        if (b > 0) {
            ConstraintLayout cl = (ConstraintLayout) getParent();
            // g is reallocated only when missing or when its length differs from b, so repeated
            // calls reuse one array.
            if (g == null || g.length != b) {
                g = new View[b];
            }
            for (int i = 0; i < b; i++) {
                int id = a[i];
                g[i] = cl.c(id);
            }
            // views and g now refer to the same array, so the next call overwrites what views
            // holds.
            views = g;
            for (int i = 0; i < count; i++) {
                View view = views[i];
            }
        } else {
            // The parent is cast to ViewGroup, and this branch only visits its children.
            ViewGroup vg = (ViewGroup) getParent();
            for (int i = 0; i < vg.getChildCount(); i++) {
                View view = vg.getChildAt(i);
                if (view instanceof MotionProgressHelper) {
                }
            }
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }
}
