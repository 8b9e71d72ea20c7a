/*
 * Builds the start section of a TextInputLayout: a horizontal row holding a checkable start icon
 * and a prefix text view. The constructor reads styled attributes for the icon drawable, tint,
 * size and scale type and for the prefix text and appearance, then adds both views.
 * updateVisibility keeps the views in step, hiding the whole row when neither the icon nor the
 * prefix shows and then asking the input layout to update its dummy drawables. updatePrefixPadding
 * copies padding from the layout's edit text and runs on every measure and whenever the icon is
 * shown or hidden.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import org.valrito.nbk.R;

@SuppressLint("ViewConstructor")
public final class StartIconContainer extends LinearLayout {
    public final TextInputLayout inputLayout;
    public final AppCompatTextView prefixView;
    public final CheckableImageButton startIconView;

    /**
     * Null whenever the attribute text is empty, which updateVisibility reads as no prefix; hidden
     * forces the prefix gone even when text is set.
     */
    public CharSequence prefixText;
    public boolean hidden;

    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;

    public ImageView.ScaleType startIconScaleType;
    /**
     * Starts at 0, so the constructor applies any differing size from the attributes.
     */
    public int startIconSize;
    public View.OnLongClickListener startIconLongClickListener;

    public StartIconContainer(TextInputLayout inputLayout, TintTypedArray attributes) {
        super(inputLayout.getContext());
        this.inputLayout = inputLayout;

        // Make sure this is gone so it doesn't affect layouts.
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.START));

        // Start icon view setup.
        startIconView = (CheckableImageButton)
                LayoutInflater.from(getContext())
                        .inflate(
                                R.layout.design_text_input_start_icon, this, false);

        TextInputIconHelper.applyRippleBackground(startIconView);

        // Prefix text view setup.
        prefixView = new AppCompatTextView(getContext());

        // In right-to-left layouts the icon's start margin is set to 0.
        if (ResourceHelper.isRtl(getContext())) {
            MarginLayoutUtils.setMarginStart(
                    (ViewGroup.MarginLayoutParams) startIconView.getLayoutParams(), 0);
        }

        // The long-click field is still null here, so these steps leave the icon with no click or
        // long-click listener and pass null to applyLongClickBehavior.
        View.OnLongClickListener savedStartIconOnLongClickListener = startIconLongClickListener;

        startIconView.setOnClickListener(null);
        TextInputIconHelper.applyLongClickBehavior(startIconView, savedStartIconOnLongClickListener);
        this.startIconLongClickListener = null;
        startIconView.setOnLongClickListener(null);
        TextInputIconHelper.applyLongClickBehavior(startIconView, null);

        // Each indexed attribute below is read only when present, except the checkable flag, size,
        // text appearance and prefix text, which fall back to defaults.
        if (attributes.hasValue(67)) {
            startIconTintList =
                    ResourceHelper.getColorStateList(getContext(), attributes, 67);
        }

        if (attributes.hasValue(68)) {
            startIconTintMode =
                    PorterDuffUtils.parseTintMode(
                            attributes.getInt(68, -1), null);
        }

        // Setting the drawable also shows the icon and applies the tint read just above, which is
        // why the tint is read first; content description and checkable state are only set when a
        // drawable attribute exists.
        if (attributes.hasValue(64)) {
            setStartIconDrawable(attributes.getDrawable(64));
            if (attributes.hasValue(63)) {
                CharSequence contentDescription = attributes.getText(63);
                if (startIconView.getContentDescription() != contentDescription) {
                    startIconView.setContentDescription(contentDescription);
                }
            }
            // Checkable defaults to true when the attribute is absent.
            startIconView.setCheckable(attributes.getBoolean(62, true));
        }

        // Falls back to the minimum touch target size from resources.
        int startIconSize =
                attributes.getDimensionPixelSize(
                        65,
                        getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }

        // The minimum width and height change only when the size differs from the stored one, so a
        // size of 0 leaves the button's own minimums.
        if (startIconSize != this.startIconSize) {
            this.startIconSize = startIconSize;

            startIconView.setMinimumWidth(startIconSize);
            startIconView.setMinimumHeight(startIconSize);
        }

        if (attributes.hasValue(66)) {
            startIconScaleType = TextInputIconHelper.toScaleType(attributes.getInt(66, -1));
            startIconView.setScaleType(startIconScaleType);
        }

        prefixView.setVisibility(GONE);
        prefixView.setId(R.id.textinput_prefix_text);

        prefixView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));

        // A polite live region makes accessibility services announce prefix text changes without
        // interrupting.
        ViewSupport.AccessibilityImpl.setAccessibilityLiveRegion(prefixView, View.ACCESSIBILITY_LIVE_REGION_POLITE);

        TextViewCompatUtils.setTextAppearance(
                prefixView, attributes.getResourceId(58, 0));

        if (attributes.hasValue(59)) {
            prefixView.setTextColor(attributes.getColorStateList(59));
        }

        // The view gets the raw text, while the field gets null for empty text so visibility
        // treats it as absent.
        CharSequence prefixText = attributes.getText(57);
        this.prefixText = !TextUtils.isEmpty(prefixText) ? prefixText : null;
        prefixView.setText(prefixText);

        // Runs before the views are added, so the row starts out hidden or shown to match the icon
        // and prefix.
        updateVisibility();

        // The icon is added first, so it sits at the start, before the prefix.
        addView(startIconView);
        addView(prefixView);
    }

    /**
     * A non-null drawable applies the tint, shows the icon and then applies the state-dependent
     * tint; null hides the icon and strips its click listener, long-click behavior and content
     * description.
     */
    public final void setStartIconDrawable(Drawable startIconDrawable) {
        // Update the drawable, and visibility of the CheckableImageButton.
        startIconView.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            TextInputIconHelper.applyIconTint(
                    inputLayout, startIconView, startIconTintList, startIconTintMode);
            setStartIconVisible(true);
            TextInputIconHelper.applyStatefulIconTint(inputLayout, startIconView, startIconTintList);
        } else {
            setStartIconVisible(false);
            // if the start icon is hidden, remove the click listener, long click behavior, & content
            // description
            CheckableImageButton startIconView = this.startIconView;
            View.OnLongClickListener startIconOnLongClickListener =
                    startIconLongClickListener;
            startIconView.setOnClickListener(null);
            TextInputIconHelper.applyLongClickBehavior(startIconView, startIconOnLongClickListener);
            startIconLongClickListener = null;
            startIconView.setOnLongClickListener(null);
            TextInputIconHelper.applyLongClickBehavior(startIconView, null);
            if (startIconView.getContentDescription() != null) {
                startIconView.setContentDescription(null);
            }
        }
    }

    public final void updatePrefixPadding() {
        // Returns early before an edit text exists, since every padding value comes from it.
        if (inputLayout.editText == null) {
            return;
        }

        // With the icon visible the prefix needs no start padding; otherwise it takes the edit
        // text's start padding so the prefix lines up where the text begins.
        int startPadding =
                startIconView.getVisibility() == View.VISIBLE
                        ? 0
                        : ViewSupport.PaddingImpl.getPaddingStart(inputLayout.editText);

        // Top and bottom follow the edit text's compound padding so the prefix sits at the same
        // height as the typed text; the end gap comes from a dimension resource.
        ViewSupport.PaddingImpl.setPaddingRelative(
                prefixView,
                startPadding,
                inputLayout.editText.getCompoundPaddingTop(),

                getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),

                inputLayout.editText.getCompoundPaddingBottom()
        );
    }

    /** Set visibility of the prefix view depending on whether a prefix text set. */
    public final void updateVisibility() {
        // For example, with prefix text set, hidden false and the icon gone, the prefix is VISIBLE
        // and so is the row; with no prefix text and the icon gone, the whole row is GONE.
        int prefixVisibility = (prefixText != null && !hidden) ? VISIBLE : GONE;
        boolean gone = startIconView.getVisibility() != VISIBLE && prefixVisibility == GONE;

        setVisibility(gone ? GONE : VISIBLE);
        prefixView.setVisibility(prefixVisibility);
        // Called on every update so the input layout can react to the new visibility.
        inputLayout.updateDummyDrawables();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after the parent measure on each pass, so the prefix padding tracks later changes
        // to the edit text's padding.
        updatePrefixPadding();
    }

    public final void setStartIconVisible(boolean visible) {
        // Does nothing when the state already matches; otherwise padding is recomputed before
        // visibility, since the start padding depends on the icon's new visibility.
        if ((startIconView.getVisibility() == VISIBLE) != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }
}
