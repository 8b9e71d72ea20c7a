/*
 * Subclass of the platform progress dialog that restyles its built-in alert layout once the dialog
 * is created. The public constructor maps a style code to theme resources, and onCreate then runs
 * applyStyles against the alert theme. applyStyles follows chains of theme attributes to find text
 * sizes, colours and divider drawables, and looks up the platform's views by id name. It then
 * applies those values, the typeface and bidi-wrapped text, shows or hides the progress widgets,
 * and reorders the buttons with dividers between them. setTypeface and setProgressVisibility take
 * effect only if called before the dialog is first created, because applyStyles runs only from
 * onCreate.
 */
package org.valrito.noorreader.dialog;

import android.graphics.Color;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BidiClassifier;

public class ProgressDialog extends android.app.ProgressDialog {

    /**
     * Each constant carries the id name of a view in the platform alert layout, which findSubView
     * resolves in the "android" package at run time.
     */
    enum SubView {
        TITLE("alertTitle"),
        TITLE_DIVIDER("titleDivider"),
        MESSAGE("message"),
        PROGRESS("progress"),
        PROGRESS_PERCENT("progress_percent"),
        PROGRESS_NUMBER("progress_number"),
        BUTTON_PANEL("buttonPanel"),
        BUTTON_POSITIVE("button1"),
        BUTTON_NEUTRAL("button2"),
        BUTTON_NEGATIVE("button3");

        private String value;

        SubView(String value) {
            this.value = value;
        }

    }

    /**
     * Passes the resolved alert theme to the private constructor, then stores both theme ids;
     * applyStyles reads alertDialogStyle. For example, THEME_HOLO_DARK gives
     * R.style.eBo_Theme_Dialog_Alert. Progress starts hidden and the dialog cannot be cancelled.
     */
    public ProgressDialog(Context context, int style) {
        this(context,
                resolveAlertTheme(context, style),
                -1);

        dialogStyle = resolveDialogTheme(context, style);
        alertDialogStyle = resolveAlertTheme(context, style);

        progressVisibility = View.GONE;
        setCancelable(false);
    }

    private ProgressDialog(Context context, int themeResId, int theme) {
        // Wrapping the context in the chosen theme makes both the inflated layout and
        // getContext().getTheme() resolve attributes from that theme.
        super(new ContextThemeWrapper(context, themeResId), themeResId);
    }

    /**
     * The two holo codes map to app styles. Any other value below 0x01000000 cannot be a full
     * resource id, whose top byte holds the package, so it is taken from the current theme's
     * alertDialogTheme attribute. Larger values pass through unchanged as a theme id; 0 takes the
     * attribute route.
     */
    static int resolveAlertTheme(Context context, int themeType) {
        int themeResId = themeType;
        if (themeType == THEME_HOLO_DARK) {
            themeResId = R.style.eBo_Theme_Dialog_Alert;
        } else if (themeType == THEME_HOLO_LIGHT) {
            themeResId = R.style.eBo_Theme_Dialog_Alert_Light;
        } else if (themeType < 0x01000000) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        return themeResId;
    }

    /**
     * Same mapping as resolveAlertTheme, but it yields plain dialog styles and falls back to the
     * dialogTheme attribute.
     */
    static int resolveDialogTheme(Context context, int themeType) {
        int themeResId = themeType;
        if (themeType == THEME_HOLO_DARK) {
            themeResId = R.style.eBo_Theme_Dialog;
        } else if (themeType == THEME_HOLO_LIGHT) {
            themeResId = R.style.eBo_Theme_Dialog_Light;
        } else if (themeType < 0x01000000) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        return themeResId;
    }

    /**
     * Theme resource whose attributes applyStyles reads.
     */
    private int alertDialogStyle;
    private int dialogStyle;
    /**
     * Holds one of View.VISIBLE, INVISIBLE or GONE. Only VISIBLE makes applyStyles show any
     * progress widget.
     */
    private int progressVisibility;

    /**
     * Applied by applyStyles to the title, message, progress counters and every button found.
     */
    private Typeface typeface;

    /**
     * Returns this so calls can be chained.
     */
    public ProgressDialog setTypeface(Typeface typeface) {

        this.typeface = typeface;

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        applyStyles(alertDialogStyle);
    }

    public ProgressDialog setProgressVisibility(int progressVisibility) {
        // Any value other than the three visibility constants becomes GONE; for example, 42 is
        // stored as GONE.
        switch (progressVisibility) {
            case View.INVISIBLE:
            case View.VISIBLE:
            case View.GONE:
                this.progressVisibility = progressVisibility;
                break;
            default:
                this.progressVisibility = View.GONE;
        }

        return this;
    }

    /**
     * Every value is reached through a chain of styles. The theme gives a style id, that style's
     * attributes give the next id, and so on. Each TypedArray is recycled right after its value is
     * read. Fallbacks are a divider thickness of 1 px, a text size of 16 px and black text.
     */
    private void applyStyles(int dialogStyleId) {
        //Button Bar
        TypedArray buttonBarStyles = getContext().getTheme().obtainStyledAttributes(
                dialogStyleId,
                new int[]{R.attr.buttonBarStyle}
        );
        // Button bar style from the theme; its dividerStyle is read next and gives the divider
        // between the message area and the buttons.
        int barStyleResId = buttonBarStyles.getResourceId(0, 0);
        buttonBarStyles.recycle();

        TypedArray dividerStyles = getContext().getTheme().obtainStyledAttributes(
                barStyleResId,
                new int[]{R.attr.dividerStyle}
        );
        int dividerStyleResId = dividerStyles.getResourceId(0, 0);
        dividerStyles.recycle();

        TypedArray buttonDividerStyles = getContext().getTheme().obtainStyledAttributes(
                dividerStyleResId,
                new int[]{R.attr.background, R.attr.thickness}
        );
        // The background is read as a resource id rather than a colour value, because DividerView
        // passes it to setBackgroundResource.
        int buttonDividerColor = buttonDividerStyles.getResourceId(0, 0);
        int buttonDividerHeight = buttonDividerStyles.getDimensionPixelSize(1, 1);
        buttonDividerStyles.recycle();

        //Message
        TypedArray messageViewStyles = getContext().getTheme().obtainStyledAttributes(
                dialogStyleId,
                new int[]{R.attr.windowMessageStyle}
        );
        int messageViewStyleResId = messageViewStyles.getResourceId(0, 0);
        messageViewStyles.recycle();

        TypedArray messageViewAppearance = getContext().getTheme().obtainStyledAttributes(
                messageViewStyleResId,
                new int[]{android.R.attr.textAppearance}
        );
        int messageAppearance = messageViewAppearance.getResourceId(0, 0);
        messageViewAppearance.recycle();

        TypedArray messageViewAppearanceStyles = getContext().getTheme().obtainStyledAttributes(
                messageAppearance,
                new int[]{android.R.attr.textSize, android.R.attr.textColor}
        );
        // The default 16 is in pixels: getDimensionPixelSize returns px, and the size is later set
        // with COMPLEX_UNIT_PX.
        int messageTextSize = messageViewAppearanceStyles.getDimensionPixelSize(0, 16);
        int messageTextColor = messageViewAppearanceStyles.getColor(1, Color.BLACK);
        messageViewAppearanceStyles.recycle();

        //Title
        TypedArray titleStyles = getContext().getTheme().obtainStyledAttributes(
                dialogStyleId,
                new int[]{android.R.attr.windowTitleStyle}
        );
        // The title follows two chains like the message: windowTitleStyle to dividerStyle to
        // background and thickness, and windowTitleStyle to textAppearance to size and colour.
        int titleStyleResId = titleStyles.getResourceId(0, 0);
        titleStyles.recycle();

        TypedArray titleDividerStyles = getContext().getTheme().obtainStyledAttributes(
                titleStyleResId,
                new int[]{R.attr.dividerStyle}
        );
        int dividerResId = titleDividerStyles.getResourceId(0, 0);
        titleDividerStyles.recycle();

        TypedArray titleDividerStyleAttrs = getContext().getTheme().obtainStyledAttributes(
                dividerResId,
                new int[]{R.attr.background, R.attr.thickness}
        );
        int titleDividerBackgroundResId = titleDividerStyleAttrs.getResourceId(0, 0);
        int titleDividerHeight = titleDividerStyleAttrs.getDimensionPixelSize(1, 1);
        titleDividerStyleAttrs.recycle();

        TypedArray titleViewAppearance = getContext().getTheme().obtainStyledAttributes(
                titleStyleResId,
                new int[]{android.R.attr.textAppearance}
        );
        int titleViewAppearanceResId = titleViewAppearance.getResourceId(0, 0);
        titleViewAppearance.recycle();

        TypedArray titleViewAppearanceStyles = getContext().getTheme().obtainStyledAttributes(
                titleViewAppearanceResId,
                new int[]{android.R.attr.textSize, android.R.attr.textColor}
        );
        int titleTextSize = titleViewAppearanceStyles.getDimensionPixelSize(0, 16);
        int titleTextColor = titleViewAppearanceStyles.getColor(1, Color.BLACK);
        titleViewAppearanceStyles.recycle();

        // The platform layout may lack any of these ids, so every view found by name is checked
        // for null before use.
        TextView titleView = (TextView) findSubView(SubView.TITLE);
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            titleView.setTextColor(titleTextColor);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setTypeface(typeface);
        }

        View titleDivider = findSubView(SubView.TITLE_DIVIDER);
        if (titleDivider != null) {
            titleDivider.setBackgroundResource(titleDividerBackgroundResId);
            // The divider's thickness is applied by changing its existing layout params object in
            // place.
            ViewGroup.LayoutParams params = titleDivider.getLayoutParams();
            params.height = titleDividerHeight;
        }

        TextView messageView = (TextView) findSubView(SubView.MESSAGE);
        if (messageView != null) {
            messageView.setGravity(Gravity.RIGHT);
            messageView.setTypeface(typeface);
            messageView.setTextColor(messageTextColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
            // The cast requires the message text to be a plain String. It is wrapped in the
            // language's direction, with its digits localized.
            messageView.setText(BidiClassifier.applyBidiWithLanguage(((String) messageView.getText()), Configuration.getInstance().getLanguage()));
        }

        ProgressBar progressBar = (ProgressBar) findSubView(SubView.PROGRESS);
        TextView progressNumber = (TextView) findSubView(SubView.PROGRESS_NUMBER);
        TextView progressPercent = (TextView) findSubView(SubView.PROGRESS_PERCENT);

        // With VISIBLE and a determinate bar, the bar, number and percent are all shown. With
        // VISIBLE and an indeterminate bar, only the bar is shown. With INVISIBLE or GONE, all
        // three are hidden.
        if (progressVisibility == View.VISIBLE) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

            if (!isIndeterminate()) {
                if (progressNumber != null) progressNumber.setVisibility(View.VISIBLE);

                if (progressPercent != null) progressPercent.setVisibility(View.VISIBLE);
            } else {
                if (progressNumber != null) progressNumber.setVisibility(View.GONE);
                if (progressPercent != null) progressPercent.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (progressNumber != null) progressNumber.setVisibility(View.GONE);
            if (progressPercent != null) progressPercent.setVisibility(View.GONE);
        }


        // Only a visible, determinate bar gets its counters restyled. The text wrapped here is
        // whatever the counters hold when onCreate runs.
        if (progressVisibility == View.VISIBLE) {
            if (!isIndeterminate()) {

                if (progressNumber != null) {
                    progressNumber.setTypeface(typeface);
                    progressNumber.setText(BidiClassifier.applyBidiWithLanguage(((String) progressNumber.getText()), Configuration.getInstance().getLanguage()));

                    // Move the progress number to the right side, below the progress bar
                    ViewGroup.LayoutParams params = progressNumber.getLayoutParams();
                    // Only RelativeLayout params can carry alignment rules; under any other parent
                    // the number keeps its place. The new params copy the size and all four
                    // margins but none of the old rules, so the number ends up right-aligned
                    // directly below the bar.
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
                        newLayoutParams.topMargin = relativeLayoutParams.topMargin;
                        newLayoutParams.bottomMargin = relativeLayoutParams.bottomMargin;
                        newLayoutParams.leftMargin = relativeLayoutParams.leftMargin;
                        newLayoutParams.rightMargin = relativeLayoutParams.rightMargin;

                        newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        newLayoutParams.addRule(RelativeLayout.BELOW, (findSubView(SubView.PROGRESS)).getId());

                        progressNumber.setLayoutParams(newLayoutParams);
                    }
                }

                if (progressPercent != null) {
                    if (!isIndeterminate()) {
                        progressPercent.setTypeface(typeface);
                        progressPercent.setText(BidiClassifier.applyBidiWithLanguage(((String) progressPercent.getText()), Configuration.getInstance().getLanguage()));
                    }
                }
            }
        }

        // Each button's visibility is recorded before any view is moved, because the divider
        // choice below depends on it.
        View buttonPanel = findSubView(SubView.BUTTON_PANEL);
        if (buttonPanel != null) {
            boolean positiveVisible = false;
            Button positiveButton = getButton(BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveVisible = positiveButton.getVisibility() == View.VISIBLE;
                positiveButton.setTypeface(typeface);
            }

            boolean negativeVisible = false;
            Button negativeButton = getButton(BUTTON_NEGATIVE);

            if (negativeButton != null) {
                negativeVisible = negativeButton.getVisibility() == View.VISIBLE;
                negativeButton.setTypeface(typeface);
            }

            boolean neutralVisible = false;
            Button neutralButton = getButton(BUTTON_NEUTRAL);

            if (neutralButton != null) {
                neutralVisible = neutralButton.getVisibility() == View.VISIBLE;
                neutralButton.setTypeface(typeface);
            }

            // The first child is captured before the horizontal divider is inserted at index 0,
            // which shifts that row to index 1.
            LinearLayout contentLayout = ((LinearLayout) buttonPanel);

            LinearLayout contentPanel = (LinearLayout) contentLayout.getChildAt(0);
            // Clears the left, top and right padding and keeps only the bottom padding.
            contentPanel.setPadding(0, 0, 0, contentPanel.getPaddingBottom());

            contentLayout.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.HORIZONTAL), 0);

            // Reorder the buttons, then put vertical dividers between the visible ones
            contentPanel.removeView(negativeButton);
            // Trace for a row ordered positive, neutral, negative. Moving negative after positive
            // gives positive, negative, neutral. Moving positive after neutral then gives
            // negative, neutral, positive.
            contentPanel.addView(negativeButton, contentPanel.indexOfChild(positiveButton) + 1);

            contentPanel.removeView(positiveButton);
            contentPanel.addView(positiveButton, contentPanel.indexOfChild(neutralButton) + 1);

            // With all three buttons visible, one divider goes at the neutral button's index, just
            // before it. A second goes at its new index plus one, just after it. For example,
            // negative, neutral, positive becomes negative, divider, neutral, divider, positive.
            if (positiveVisible && negativeVisible && neutralVisible) {
                contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(neutralButton));
                contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(neutralButton) + 1);
            } else if (positiveVisible && negativeVisible) {
                if (contentPanel.indexOfChild(positiveButton) < contentPanel.indexOfChild(negativeButton)) {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(positiveButton) + 1);
                } else {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(negativeButton) + 1);
                }
            } else if (positiveVisible && neutralVisible) {
                if (contentPanel.indexOfChild(positiveButton) < contentPanel.indexOfChild(neutralButton)) {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(positiveButton) + 1);
                } else {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(neutralButton) + 1);
                }
            } else if (negativeVisible && neutralVisible) {
                if (contentPanel.indexOfChild(negativeButton) < contentPanel.indexOfChild(neutralButton)) {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(negativeButton) + 1);
                } else {
                    contentPanel.addView(new DividerView(getContext(), buttonDividerColor, buttonDividerHeight, Orientation.VERTICAL), contentPanel.indexOfChild(neutralButton) + 1);
                }
            }
        }
    }

    // Looks up a view of the platform dialog layout by its id name
    private View findSubView(SubView subView) {
        return findViewById(getContext().getResources().getIdentifier(subView.value,
                "id",
                "android"));
    }

    /**
     * The given height is the line's thickness. It becomes the width for a vertical divider and
     * the height for a horizontal one, and the other dimension fills the parent.
     */
    class DividerView extends View {
        public DividerView(Context context, int backgroundResId, int height, Orientation orientation) {
            super(context);

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    orientation == Orientation.VERTICAL ?
                            height :
                            ViewGroup.MarginLayoutParams.FILL_PARENT,
                    orientation == Orientation.VERTICAL ?
                            ViewGroup.MarginLayoutParams.FILL_PARENT :
                            height);

            setLayoutParams(layoutParams);

            setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Selects which axis DividerView spans.
     */
    enum Orientation {
        VERTICAL,
        HORIZONTAL
    }
}
