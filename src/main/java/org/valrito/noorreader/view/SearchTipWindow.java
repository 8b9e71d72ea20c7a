/*
 * Pop-up that lists search operators next to an anchor and inserts a tapped operator into the
 * query field. showAt finds the anchor on screen, shifts the content sideways unless
 * positionLocked is set, and picks a vertical offset that also records a VerticalGravity. That
 * gravity decides whether the up arrow shows. The window then either updates in place or opens as
 * a drop-down. The window is its own dismiss listener, so a caller's listener is stored and called
 * from onDismiss. setQueryEditText must be called before any tip is tapped.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.CommandListener;

public class SearchTipWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    protected WindowManager windowManager;

    private Handler handler;
    /**
     * When non-null, replaces the arrow type that would otherwise be derived from verticalGravity.
     */
    private ArrowType arrowTypeOverride;
    /**
     * Measured once in the constructor and used to center the arrow on the anchor.
     */
    private int arrowWidth;

    private EditText queryEditText;
    private OnDismissListener dismissListener;

    private Context context;

    private CommandListener operatorListener;
    private ViewGroup mainLayout;
    private LinearLayout.LayoutParams wrapLayoutParams;
    private ImageView arrowUp;
    private ListView listView;
    private TipAdapter tipAdapter;
    private ImageView helpButton;

    /**
     * When true, showAt keeps the current left margin instead of recomputing it.
     */
    private boolean positionLocked;
    /**
     * Written by computeVerticalOffset and read by resolveArrowType, so showAt must compute the
     * offset before it positions the arrow.
     */
    private VerticalGravity verticalGravity;

    /**
     * Dismisses inside a try-catch; onDismiss removes it from the handler so it cannot run after
     * the window is closed.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public enum ArrowType {
        ARROW_UP, ARROW_DOWN, NONE
    }

    public SearchTipWindow(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        LayoutInflater li = LayoutInflater.from(context);
        setContentView(li.inflate(R.layout.search_tip_layout, null));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout = getContentView().findViewById(R.id.main_layout);
        listView = getContentView().findViewById(R.id.list_view);
        // The adapter is built after context is assigned, because its tip descriptions are read
        // from context.
        tipAdapter = new TipAdapter();
        listView.setAdapter(tipAdapter);
        helpButton = getContentView().findViewById(R.id.search_help_view);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operatorListener != null) {
                    // Passes the help view's id as the command, then closes the window.
                    operatorListener.onCommand(v.getId());
                }
                dismiss();
            }
        });
        arrowUp = getContentView().findViewById(R.id.arrow_up);
        arrowUp.setVisibility(View.INVISIBLE);
        arrowUp.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowWidth = arrowUp.getMeasuredWidth();
        setAnimationStyle(R.style.animation_window_fade);
        handler = new Handler();
        setWidth(wrapLayoutParams.width);
        setHeight(wrapLayoutParams.height);
        setTouchable(true);
        // Being focusable and touchable outside lets a tap outside the window close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Registers the window itself with the real PopupWindow, because the override below only
        // stores the caller's listener.
        super.setOnDismissListener(this);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void setQueryEditText(EditText queryEditText) {
        this.queryEditText = queryEditText;
    }

    @Override
    public void onDismiss() {
        // Removes any pending auto-dismiss before the caller is notified.
        handler.removeCallbacks(dismissRunnable);
        if (dismissListener != null) dismissListener.onDismiss();
    }

    /**
     * Hook for subclasses, called at the end of each showAt.
     */
    protected void onPositionUpdated() {
    }

    public void showAt(View anchor) {
        int[] ret = new int[2];
        anchor.getLocationOnScreen(ret);
        // Screen rectangle of the anchor, excluding its top and bottom padding.
        Rect anchorRect = new Rect(
                ret[0],
                ret[1] + anchor.getPaddingTop(),
                ret[0] + anchor.getWidth(),
                ret[1] + anchor.getHeight() - anchor.getPaddingBottom()
        );
        if (!positionLocked)
            setContentLeftMargin(computeHorizontalOffset(anchorRect));
        int yOffset = computeVerticalOffset(anchorRect);
        positionArrow(anchorRect.centerX());
        // Reuses an open window by moving it; otherwise it is opened below the anchor, with
        // yOffset applied.
        if (isShowing()) {
            super.update(anchor, 0, yOffset, wrapLayoutParams.width, wrapLayoutParams.height);
        } else {
            showAsDropDown(anchor, 0, yOffset);
        }
        onPositionUpdated();
    }

    /**
     * Example with window width 1080 and content width 400: an anchor centered at 540 fits both
     * halves, giving 340. Centered at 100, the left half does not fit and only the last branch
     * holds, giving the anchor's left edge. A negative result is clamped to 0, and 0 is returned
     * if no branch applies.
     */
    private int computeHorizontalOffset(Rect anchorRect) {
        int offset = 0;
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        mainLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.requestLayout();
        mainLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = mainLayout.getMeasuredWidth();
        int halfWidth = width / 2;
        int rightHalf = windowWidth - anchorRect.centerX();
        int leftHalf = anchorRect.centerX();
        int leftSpace = anchorRect.centerX();
        int rightSpace = windowWidth - anchorRect.centerX();
        if (halfWidth <= leftSpace && halfWidth <= rightSpace){
            offset = anchorRect.centerX() - halfWidth;
        } else if (leftHalf < width && rightHalf < width) {
            offset = (windowWidth - width) / 2;
        } else if (leftHalf > width)  {
            offset = anchorRect.right - width;
        } else if (rightHalf > width) {
            offset = anchorRect.left;
        }
        if (offset < 0) offset = 0;
        return offset;
    }

    /**
     * The offset is relative to the drop-down position below the anchor. Above is preferred, then
     * below with 0, then centered on the anchor, then the pop-up top at mid-screen. Example:
     * anchor height 100 and pop-up 300 placed above gives -400. If no branch applies, the offset
     * is 0 and verticalGravity keeps its previous value.
     */
    private int computeVerticalOffset(Rect anchorRect) {
        int offset = 0;
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        getContentView().measure(wrapLayoutParams.width, wrapLayoutParams.height);
        getContentView().requestLayout();
        int popHeight = getContentView().getMeasuredHeight();
        int popHalfHeight = popHeight / 2;
        int topSpace = anchorRect.top;
        int botSpace = screenHeight - anchorRect.bottom;
        int topHalf = anchorRect.centerY();
        int botHalf = screenHeight - anchorRect.centerY();
        if (topSpace > popHeight) {
            verticalGravity = VerticalGravity.ANCHOR_TOP;
            offset = -(anchorRect.height() + popHeight);
        } else if (botSpace > popHeight) {
            verticalGravity = VerticalGravity.ANCHOR_BOTTOM;
        } else if (popHalfHeight <= topHalf && popHalfHeight <= botHalf) {
            verticalGravity = VerticalGravity.ANCHOR_CENTER;
            offset = -(anchorRect.height() + popHeight) / 2;
        } else if (topHalf < popHeight && botHalf < popHeight) {
            verticalGravity = VerticalGravity.SCREEN_CENTER;
            offset = -anchorRect.bottom + (screenHeight / 2);
        }
        return offset;
    }

    /**
     * Content above the anchor maps to ARROW_DOWN, and content below maps to ARROW_UP. Both
     * centered placements map to NONE.
     */
    private ArrowType resolveArrowType() {
        ArrowType type;
        if (arrowTypeOverride != null) {
            type = arrowTypeOverride;
        } else {
            type = ArrowType.NONE;
            if (verticalGravity != null) {
                switch (verticalGravity) {
                    case ANCHOR_TOP:
                        type = ArrowType.ARROW_DOWN;
                        break;
                    case ANCHOR_BOTTOM:
                        type = ArrowType.ARROW_UP;
                        break;
                    case ANCHOR_CENTER:
                    case SCREEN_CENTER:
                        type = ArrowType.NONE;
                        break;
                }
            }
        }
        return type;
    }

    private void setContentLeftMargin(int offset) {
        // The content's left gravity and margin set its horizontal place inside the window.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        params.gravity = Gravity.LEFT;
        params.leftMargin = offset;
        mainLayout.setLayoutParams(params);
    }

    private void positionArrow(int centerX) {
        int offset = 0;
        ImageView arrow = null;
        // Only the up arrow exists in this layout, so ARROW_DOWN and NONE both hide it.
        switch (resolveArrowType()) {
            case ARROW_UP:
                arrowUp.setVisibility(View.VISIBLE);
                offset = arrowWidth;
                arrow = arrowUp;
                break;
            default:
                arrowUp.setVisibility(View.INVISIBLE);
        }
        if (arrow != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            params.gravity = Gravity.LEFT;
            // Centers the arrow on the anchor's x. Example: center 540 and arrow width 40 give
            // 520.
            params.leftMargin = centerX - (offset / 2);
            arrow.setLayoutParams(params);
        }
    }

    public void setOperatorListener(CommandListener operatorListener) {
        this.operatorListener = operatorListener;
    }

    public enum VerticalGravity {
        ANCHOR_CENTER, ANCHOR_TOP, ANCHOR_BOTTOM, SCREEN_CENTER
    }

    /**
     * One operator symbol paired with its localized description.
     */
    static class SearchTip {
        String mark, description;

        SearchTip(String mark, String description) {
            this.mark = mark;
            this.description = description;
        }
    }

    class TipAdapter extends BaseAdapter {
        /**
         * Fixed order of operators; row position i maps to tips[i].
         */
        SearchTip[] tips = new SearchTip[]{
                new SearchTip("*", context.getString(R.string.search_operator_multiple_character_wildcard)),
                new SearchTip("?", context.getString(R.string.search_operator_single_character_wildcard)),
                new SearchTip("~", context.getString(R.string.search_operator_fuzzy_search)),
                new SearchTip("+", context.getString(R.string.search_operator_required_operator)),
                new SearchTip("&", context.getString(R.string.search_operator_AND_operator)),
                new SearchTip("!", context.getString(R.string.search_operator_NOT_operator))
        };

        @Override
        public int getCount() {
            return tips.length;
        }

        public SearchTip getTip(int i) {
            return tips[i];
        }

        @Override
        public Object getItem(int i) {
            return getTip(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is its position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.search_tip_item_layout, parent, false);
                // Only newly inflated rows get a listener. It reads the tip index from the view
                // id, which getView resets on every reuse.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = v.getId();
                        // Negative selection values are clamped to 0. min and max handle a
                        // reversed selection: 5 to 2 replaces characters 2 to 5, and an equal
                        // start and end inserts at the cursor.
                        int start = Math.max(queryEditText.getSelectionStart(), 0);
                        int end = Math.max(queryEditText.getSelectionEnd(), 0);
                        String mark = getTip(position).mark;
                        queryEditText.getText().replace(Math.min(start, end), Math.max(start, end), mark, 0, mark.length());
                        dismiss();
                    }
                });
            }
            // Keeps the row id equal to its current position for the shared click listener.
            convertView.setId(i);
            TextView markTv = convertView.findViewById(R.id.mark_view);
            markTv.setTypeface(Font.REGULAR.getTypeface());
            markTv.setText(getTip(i).mark);
            TextView tipTv = convertView.findViewById(R.id.tip_view);
            tipTv.setTypeface(Font.REGULAR.getTypeface());
            tipTv.setText(getTip(i).description);
            return convertView;
        }
    }

}
