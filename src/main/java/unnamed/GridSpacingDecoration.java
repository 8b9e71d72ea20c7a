package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts the same space (in pixels) on the four sides of every item of a list. */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int left, top, right, bottom;

    public GridSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Each side is a dimension resource id; 0 means no space on that side. */
    public GridSpacingDecoration(Context context, int leftRes, int topRes, int rightRes, int bottomRes) {
        this(size(context, leftRes), size(context, topRes), size(context, rightRes), size(context, bottomRes));
    }

    static int size(Context context, int resId) {
        return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
