/*
 * Shows a table-of-contents path as a horizontal bar inside this RelativeLayout. The bar has a
 * HorizontalScrollView holding a LinearLayout of TextView items, plus a separate "..." root view
 * pinned to one edge. setPath clears and rebuilds all of it from (title, level) pairs, reversing
 * them in RTL, and each item's click walks the TreeListView cursor up to that level. onLayout caps
 * item widths, sizes and aligns the scroll view, and shifts it past the root view. The styling
 * fields are read only when items are created, so set them before calling setPath.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TreeListView;
import org.valrito.noorreader.util.AnalyticsUtil;

/**
 * Horizontal bar that shows a table-of-contents path as clickable items.
 */
public final class BreadcrumbLayout extends RelativeLayout {

    /**
     * Pixel height given to every item's layout params; setHeight maps 0 to WRAP_CONTENT.
     */
    public int itemHeight;

    public float itemTextSize;

    /**
     * Background drawable resource id for path items; createItemView falls back to a cyan color if
     * it cannot be loaded.
     */
    public int itemBackground;

    /**
     * Root view background in LTR, where the root sits at the left edge.
     */
    public int itemBackgroundFirst;

    /**
     * Root view background in RTL, where the root sits at the right edge.
     */
    public int itemBackgroundLast;

    public Typeface typeface;

    public LinearLayout pathContainer;

    public TocView treePathListener;

    /**
     * Pairs from the last setPath in display order, so reversed in RTL; click handlers compare
     * against the level of entry 0.
     */
    public ArrayList<Pair<String, Integer>> items;

    public HorizontalScrollView scrollView;

    public Direction direction;

    public View getRootNav() {
        return rootNavView;
    }

    /**
     * Besides storing the value, this replaces this view's own layout params with LinearLayout
     * params of full width and that height.
     */
    public void setHeight(int itemHeight) {

        if (itemHeight == 0) {
            this.itemHeight = LayoutParams.WRAP_CONTENT;
        } else {
            this.itemHeight = itemHeight;
        }

        this.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                this.itemHeight
        ));

    }

    public BreadcrumbLayout(Context context) {
        this(context, null);
    }

    public TextView rootNavView;

    public BreadcrumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.scrollView = new HorizontalScrollView(context);

        // itemHeight is still 0 here because no setter can have run yet; onLayout replaces these
        // sizes in the cases it handles.
        RelativeLayout.LayoutParams svl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                itemHeight
        );

        scrollView.setLayoutParams(svl);

        pathContainer = new LinearLayout(context);

        pathContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        scrollView.addView(pathContainer);

        this.direction = Direction.RTL;

        items = new ArrayList<>();

        this.scrollView.setHorizontalScrollBarEnabled(false);

        this.addView(scrollView);

    }

    private Drawable getDefaultItemBackground() {
        return new ColorDrawable(Color.CYAN);
    }

    /**
     * Builds one item and loads its background by resource id. When negativeMarginPadding is set,
     * the item is pulled over its neighbour by the background's padding on the adjoining side, so
     * the backgrounds overlap instead of leaving that padding as a gap. Text size is in pixels.
     */
    public final TextView createItemView(int id, boolean negativeMarginPadding, Direction direction, float textsize, int height, Typeface font, String text) {
        TextView itemView = new TextView(getContext());

        itemView.setGravity(Gravity.CENTER);

        itemView.setMinWidth((int) ViewUtils.dpToPx(getContext(), 36));

        Drawable background = getDefaultItemBackground();

        // Resources.getDrawable throws for an id it cannot find, such as 0 when no background
        // setter ran, so the cyan default stays.
        try {
            background = getResources().getDrawable(id);
        } catch (Exception e) {
            // use fallback
        }

        itemView.setBackgroundDrawable(background);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height
        );

        if (negativeMarginPadding) {

            Rect rect = new Rect();

            background.getPadding(rect);

            // Example: a background with 12px right padding in LTR gives leftMargin -12; in RTL
            // the left padding becomes a negative right margin.
            if (direction.equals(Direction.LTR)) {
                lp.leftMargin = -rect.right;
            } else if (direction.equals(Direction.RTL)) {
                lp.rightMargin = -rect.left;
            }

        }

        itemView.setLayoutParams(lp);
        itemView.setText(text);
        if (font != null) {
            itemView.setTypeface(font);
        }
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        itemView.setTextColor(getResources().getColorStateList(R.color.addressbar_text));

        // getWidth() is 0 before this bar is first laid out; onLayout resets every item's max
        // width to the full inner width on the next changed layout.
        itemView.setMaxWidth(getWidth() * 3 / 4);
        itemView.setSingleLine(true);
        itemView.setEllipsize(TextUtils.TruncateAt.END);

        return itemView;

    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Work is done only when bounds changed, so resizing items and the scroll view does not
        // repeat on every pass.
        if (!changed) {
            return;
        }

        for (int i = 0; i < pathContainer.getChildCount(); i++) {
            TextView itemTextView = (TextView) pathContainer.getChildAt(i);
            itemTextView.setMaxWidth(getWidth() - (getPaddingLeft() + getPaddingRight()));
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        // Example: width 400 with paddings 8 and 8 gives 384 inner. A 300px path wraps and hugs
        // the right edge in RTL or the left in LTR. A path of 400px or more fills the width, and
        // one between 384 and 399 keeps its previous params.
        if (pathContainer.getWidth() < getWidth() - (getPaddingLeft() + getPaddingRight())) {

            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;

            lp.alignWithParent = true;
            lp.addRule(direction.equals(Direction.RTL) ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);

        } else if (pathContainer.getWidth() >= getWidth()) {

            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;

        }

        // Shifts the scroll view past the root view minus the root background's adjoining padding;
        // e.g. a 60px root with 10px padding gives a 50px margin, so the two overlap by 10px.
        if (rootNavView != null) {

            Rect rect = new Rect();

            rootNavView.getBackground().getPadding(rect);

            if (direction.equals(Direction.LTR)) {

                lp.leftMargin = rootNavView.getMeasuredWidth() - rect.right;
            } else {
                lp.rightMargin = rootNavView.getMeasuredWidth() - rect.left;
            }

        }

        scrollView.setLayoutParams(lp);

        // The params changed during layout, so the re-layout is posted to run after this pass
        // instead of being requested inside it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.requestLayout();
            }
        });

    }

    public void setItemBackground(int itemBackground) {
        this.itemBackground = itemBackground;
    }

    public void setItemBackgroundFirst(int itemBackgroundFirst) {
        this.itemBackgroundFirst = itemBackgroundFirst;
    }

    public void setItemBackgroundLast(int itemBackgroundLast) {
        this.itemBackgroundLast = itemBackgroundLast;
    }

    public void setItemHorizontalPadding(int value) {
    }

    public void setItemTextSize(float textSize) {
        this.itemTextSize = textSize;
    }

    public void setTypeface(Typeface font) {
        this.typeface = font;
    }

    public void setTreePathViewAdapter(TocView treePathListener) {
        this.treePathListener = treePathListener;
    }

    /**
     * Old items and the old root view are removed first. A new "..." root then goes on the
     * direction's edge, and path items are added with click handlers and animations.
     */
    public void setPath(List<Pair<String, Integer>> paths) {

        items.clear();
        pathContainer.removeAllViews();
        removeView(rootNavView);

        List<Pair<String, Integer>> dataSet = paths;

        if (direction.equals(Direction.RTL)) {
            // When in RTL mode we need to reverse the order of items
            dataSet = new ArrayList<>(paths.size());
            // Example: [A, B, C] becomes [C, B, A].
            for (int i = paths.size() - 1; i >= 0; i--) {
                dataSet.add(paths.get(i));
            }
        }

        items.addAll(dataSet);

        int rootBackground = direction.equals(Direction.RTL) ? itemBackgroundLast : itemBackgroundFirst;

        rootNavView = createItemView(rootBackground, true, direction, itemTextSize, itemHeight, typeface, "...");
        rootNavView.setTextColor(Color.WHITE);
        rootNavView.setId(android.R.id.button1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        if (direction.equals(Direction.LTR)) {
            lp.addRule(ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(ALIGN_PARENT_RIGHT);
        }

        addView(rootNavView, lp);

        rootNavView.setOnClickListener(new RootNavClickListener(this));

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> leaves = new ArrayList<>(items.size());

        // Covers indexes 0 to size-2, so the last entry of items gets no view; that entry is the
        // first path entry in RTL and the last in LTR. With 4 entries, views are made for 0, 1 and
        // 2.
        for (int i = 0; i < items.size() - 1; i++) {

            Pair<String, Integer> pair = items.get(i);
            // firstEdge marks the item at the root view's end, which gets no negative margin.
            // lastEdge marks the far-end item, which is selected below. In LTR with 4 entries,
            // index 0 is firstEdge and index 2 is lastEdge; RTL swaps them.
            boolean firstEdge = (i == 0 && direction.equals(Direction.LTR)) || (i == items.size() - 2 && direction.equals(Direction.RTL));
            boolean lastEdge = (i == 0 && direction.equals(Direction.RTL)) || (i == items.size() - 2 && direction.equals(Direction.LTR));

            final TextView itemTextView = createItemView(
                    itemBackground,
                    !firstEdge,
                    direction,
                    itemTextSize,
                    itemHeight,
                    typeface,
                    pair.first
            );

            itemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing happens when no listener is set or the clicked level equals that of
                    // items entry 0. Otherwise the listener is cast to TreeListView and
                    // prepareNavigation runs before the cursor is read. The current node then
                    // climbs depth - level parents, e.g. depth 5 and level 2 gives 3 steps,
                    // stopping early at a null parent.
                    if (treePathListener != null && !items.get(0).second.equals(pair.second)) {
                        int level = pair.second;
                        TreeListView treeListView = (TreeListView) treePathListener;
                        treeListView.prepareNavigation();
                        TocCursor cursor = treeListView.cursor;
                        TocNode node = cursor.currentNode;
                        // climb from the current node up to the clicked level
                        for (int steps = cursor.depth - level; steps > 0 && node != null; steps--) {
                            node = cursor.getParent(node);
                        }
                        treeListView.showNode(node);
                    }

                    AnalyticsUtil.TocNavigationOrigin.PATH_BUTTON.name();

                }
            });

            // The shrink starts right away on its own; only the grow animations go into the set.
            ViewAnimator shrink = new ViewAnimator(itemTextView);
            shrink.setScale(1f, 0.8f);
            shrink.setStartDelay(0);
            shrink.start();

            ViewAnimator grow = new ViewAnimator(itemTextView);
            grow.setScale(0.8f, 1.0f);
            grow.setStartDelay(30);

            // Prepending in RTL undoes the earlier reversal, so in both directions the grow
            // animations play in the original path order.
            if (direction.equals(Direction.RTL)) {
                leaves.add(0, grow);
            } else {
                leaves.add(grow);
            }

            pathContainer.addView(itemTextView);

            // Selecting the far-end item lets selector-based drawables and text colors show their
            // selected state.
            if (lastEdge) {
                itemTextView.setSelected(true);
            }

        }

        // Each animation plays after the one before it.
        animatorSet.playSequentially(leaves);

        animatorSet.start();

        // Layout is requested first, once the new children are in. A later loop turn then scrolls
        // to the end holding the selected item: left in RTL, right in LTR.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(direction.equals(Direction.RTL) ? FOCUS_LEFT : FOCUS_RIGHT);
                    }
                });
            }
        });

    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

}
