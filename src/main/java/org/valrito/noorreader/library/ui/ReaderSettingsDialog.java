/*
 * Shows the reader's settings dialog and writes each change straight to the shared Configuration
 * instance as the user acts, not when the dialog closes. onCreate inflates the layout, fills three
 * spinners through EnumSpinnerAdapter and sets every control from the current configuration. It
 * sends button and check clicks to the single onClick switch, which stores the new value and then
 * calls the matching update method to redraw text, selection or enabled state. Seek bars write
 * back only on user drags, so code that moves them to match a stored value causes no second write.
 * The reset button closes the dialog and then posts a ResetEvent on the default EventBus.
 */
package org.valrito.noorreader.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Configuration.DisplayMode;
import org.valrito.noorreader.app.Configuration.FontFamily;
import org.valrito.noorreader.app.Configuration.PageViewType;
import org.valrito.noorreader.app.Configuration.ScreenOrientation;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.greenrobot.eventbus.EventBus;

import unnamed.ArrayIndexFinder;
import unnamed.FontApplier;
import unnamed.FontSpinnerListener;
import unnamed.OrientationSpinnerListener;
import unnamed.PageModeSpinnerListener;
import unnamed.StringHelper;

public final class ReaderSettingsDialog extends Dialog implements View.OnClickListener {

    /**
     * Declared before the initial* fields because their initializers read it, and Java runs field
     * initializers in textual order.
     */
    public Configuration configuration = Configuration.getInstance();

    /**
     * These values are copied when the dialog object is constructed, not when it is shown, so
     * later comparisons measure changes since construction.
     */
    public boolean initialHyphenation = configuration.isRemoveHyphenation();
    public Configuration.FontFamily initialFontFamily = configuration.getFontFamily();
    public int initialTextSize = configuration.getTextSize();
    public float initialLineSpacing = configuration.getLineSpacing();
    public float initialScrollSpeed = configuration.getScrollSpeed();
    public boolean initialScrolling = configuration.isScrolling();
    public Configuration.PageViewType initialPageViewType = configuration.getPageViewType();

    /**
     * Read only inside onCreate, which a Dialog runs when it is first shown, so it must be set
     * before show() or showAtCorner() is first called. When true, the theme, font, size, spacing
     * and diacritic rows are hidden.
     */
    public boolean hideExtraOptions;
    /**
     * Kept so onCreate can test which activity opened the dialog, which decides whether the scroll
     * speed controls appear.
     */
    public Context context;

    public ReaderSettingsDialog(Context context) {
        super(context, R.style.Theme_ebo_Setting_Dialog);
        configuration.getBrightness();
        this.context = context;
    }

    public View rootView;

    public Spinner pageModeSpinner;
    public Spinner orientationSpinner;
    public Spinner fontFamilySpinner;

    public TextView fontSizeText;
    public TextView lineSpaceText;

    public CheckedTextView diacriticCheck;

    public ImageView brightnessLowButton;
    public ImageView brightnessHighButton;
    public CheckedTextView brightnessAutoCheck;
    public SeekBar brightnessSeekBar;

    public CheckedTextView autoScrollCheck;
    public ImageView scrollSpeedLowButton;
    public ImageView scrollSpeedHighButton;
    public SeekBar scrollSpeedSeekBar;

    public Button dayButton, sepiaButton, nightButton;

    /**
     * Carries no data. It is posted on the EventBus when the reset button is pressed.
     */
    public static final class ResetEvent {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Inflated with no parent and then set as the whole content, so the dialog window supplies
        // the root's layout params.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.settings_window_layout, null);
        setContentView(rootView);

        pageModeSpinner = rootView.findViewById(R.id.spinner_page_display_mode);
        orientationSpinner = rootView.findViewById(R.id.spinner_screen_orient);
        fontFamilySpinner = rootView.findViewById(R.id.spinner_font_family);

        // Each spinner follows the same steps: set the listener, set an adapter over a fixed
        // array, then select the index of the current setting in that same array, so the selected
        // position lines up with the adapter's order.
        pageModeSpinner.setOnItemSelectedListener(new PageModeSpinnerListener(this));
        // Only these two page modes are offered, in this order, whatever else PageViewType
        // declares.
        PageViewType[] types = new PageViewType[] { PageViewType.SINGLE, PageViewType.CONTINUOUS };
        ArrayAdapter<PageViewType> pageModeAdapter = new EnumSpinnerAdapter<>(getContext(), types);
        pageModeAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        pageModeSpinner.setAdapter(pageModeAdapter);
        int typeIndex = ArrayIndexFinder.indexOf(configuration.getPageViewType(), types);
        pageModeSpinner.setSelection(typeIndex);

        orientationSpinner.setOnItemSelectedListener(new OrientationSpinnerListener(this));
        ScreenOrientation[] orientations =
                new ScreenOrientation[] { ScreenOrientation.AUTO, ScreenOrientation.PORTRAIT,
                        ScreenOrientation.LANDSCAPE };
        ArrayAdapter<ScreenOrientation> orientationAdapter =
                new EnumSpinnerAdapter<>(getContext(), orientations);
        orientationAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        orientationSpinner.setAdapter(orientationAdapter);
        int orientationIndex = ArrayIndexFinder.indexOf(configuration.getScreenOrientation(), orientations);
        orientationSpinner.setSelection(orientationIndex);

        fontFamilySpinner.setOnItemSelectedListener(new FontSpinnerListener(this));
        // Every font family is offered, in declaration order.
        FontFamily[] fontFamilies = FontFamily.values();
        ArrayAdapter<FontFamily> fontFamilyAdapter =
                new EnumSpinnerAdapter<>(getContext(), fontFamilies);
        fontFamilyAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        fontFamilySpinner.setAdapter(fontFamilyAdapter);
        int fontFamilyIndex = ArrayIndexFinder.indexOf(configuration.getFontFamily(), fontFamilies);
        fontFamilySpinner.setSelection(fontFamilyIndex);

        fontSizeText = rootView.findViewById(R.id.txt_font_size);
        lineSpaceText = rootView.findViewById(R.id.txt_line_space);
        // The text updates run only after their TextViews are found, since both write into those
        // fields.
        updateLineSpaceText();
        rootView.findViewById(R.id.btn_font_increase).setOnClickListener(this);
        rootView.findViewById(R.id.btn_font_decrease).setOnClickListener(this);
        updateFontSizeText();
        rootView.findViewById(R.id.btn_line_space_increase).setOnClickListener(this);
        rootView.findViewById(R.id.btn_line_space_decrease).setOnClickListener(this);

        brightnessSeekBar = rootView.findViewById(R.id.seekbar_brightness);
        // The seek bar runs from 0 to (maxBrightness - minBrightness), and progress is the
        // stored brightness minus minBrightness. For example, with a minimum of 20 and a maximum
        // of 100 the bar spans 0..80, and a progress of 30 stands for a brightness of 50.
        brightnessSeekBar.setMax(Configuration.maxBrightness - Configuration.minBrightness);
        // setMax comes first because a SeekBar clamps progress to its current max, which defaults
        // to 100; a range wider than that would otherwise cut off the starting value.
        brightnessSeekBar.setProgress(configuration.getBrightness() - Configuration.minBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is the fromUser flag. Calls to setProgress from code, such as the brightness
                // buttons, set it to false and are ignored, so only a drag writes to the
                // configuration.
                if (b) {
                    configuration.setBrightness(Configuration.minBrightness + seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        brightnessLowButton = rootView.findViewById(R.id.brightness_low);
        brightnessHighButton = rootView.findViewById(R.id.brightness_high);
        brightnessAutoCheck = rootView.findViewById(R.id.btn_brightness_auto);

        brightnessLowButton.setOnClickListener(this);
        brightnessHighButton.setOnClickListener(this);

        // The stored preference is the inverse of the check state.
        brightnessAutoCheck.setChecked(
                !configuration.preferences.getBoolean(ConfigKey.BRIGHTNESS_CTRL.getKey(), false));
        brightnessAutoCheck.setOnClickListener(this);
        // Must run after setChecked above, because it enables or disables the brightness controls
        // from the check state.
        updateBrightnessControls();

        // The scroll speed controls are set up only when the dialog was opened from one of these
        // two scroll activities.
        if (context instanceof ScrollViewActivity || context instanceof SampleScrollViewActivity) {

            scrollSpeedSeekBar = rootView.findViewById(R.id.seekbar_scroll_speed);
            scrollSpeedSeekBar.setMax(Configuration.maxScrollSpeed - Configuration.minScrollSpeed);
            scrollSpeedSeekBar.setProgress(configuration.getScrollSpeed() - Configuration.minScrollSpeed);
            scrollSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (b) {
                        // Progress is offset by minScrollSpeed in the same way as brightness: with
                        // a minimum of 10, a progress of 40 stores a speed of 50.
                        configuration.setScrollSpeed(
                                Configuration.minScrollSpeed + seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            scrollSpeedLowButton = rootView.findViewById(R.id.scroll_speed_low);
            scrollSpeedHighButton = rootView.findViewById(R.id.scroll_speed_high);
            autoScrollCheck = rootView.findViewById(R.id.btn_auto_scroll);

            scrollSpeedLowButton.setOnClickListener(this);
            scrollSpeedHighButton.setOnClickListener(this);

            updateScrollControls();
            autoScrollCheck.setChecked(configuration.isScrolling());
            autoScrollCheck.setOnClickListener(this);
        } else {
            // In this branch the scroll fields stay null and get no listeners, so
            // updateScrollControls must not be called here; the container is hidden so the unwired
            // controls are not shown.
            findViewById(R.id.scroll_speed_container).setVisibility(View.GONE);
        }

        diacriticCheck = rootView.findViewById(R.id.chk_diacritic);
        diacriticCheck.setChecked(configuration.isRemoveHyphenation());
        diacriticCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the check state as it reads at click time, under the REMOVE_HYPHENATION
                // key that isRemoveHyphenation above reads.
                configuration.putPreference(diacriticCheck.isChecked(),
                        ConfigKey.REMOVE_HYPHENATION.getKey());
            }
        });

        // A local final is used because the anonymous listener below reads it.
        final CheckedTextView preventSleepCheck =
                rootView.findViewById(R.id.chk_prevent_sleep);
        preventSleepCheck.setChecked(configuration.isKeepScreenOn());
        preventSleepCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuration.putPreference(preventSleepCheck.isChecked(), ConfigKey.KEEP_SCREEN_ON.getKey());
            }
        });

        dayButton = rootView.findViewById(R.id.btn_day);
        sepiaButton = rootView.findViewById(R.id.btn_sepia);
        nightButton = rootView.findViewById(R.id.btn_night);

        dayButton.setOnClickListener(ReaderSettingsDialog.this);
        sepiaButton.setOnClickListener(ReaderSettingsDialog.this);
        nightButton.setOnClickListener(ReaderSettingsDialog.this);
        // Marks the button for the current display mode once all three buttons have been found.
        updateDisplayModeButtons();

        rootView.findViewById(R.id.btn_reset).setOnClickListener(ReaderSettingsDialog.this);

        // Only visibility changes here; the hidden controls are still wired up and keep their
        // listeners.
        if (hideExtraOptions) {
            rootView.findViewById(R.id.separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.page_theme_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.font_family_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.font_size_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_space_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.chk_diacritic).setVisibility(View.GONE);
        }
    }

    /**
     * ArrayAdapter for the enum spinners that gives each row the regular app font at the normal
     * text size, both in the closed spinner and in its drop-down list.
     */
    public final class EnumSpinnerAdapter<E extends Enum<E>> extends ArrayAdapter<E> {

        public EnumSpinnerAdapter(Context context, E[] enumConstants) {
            super(context, android.R.layout.simple_spinner_item, enumConstants);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the constant's ordinal in its enum, not its position in the adapter.
            // For the page mode array, CONTINUOUS has position 1 but keeps its own ordinal as its
            // id.
            return getItem(position).ordinal();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View item = super.getDropDownView(position, convertView, parent);
            // The font is applied on every call because super may return a recycled convertView,
            // and each row shown must get the same typeface and size.
            FontApplier.applyFont(item, Font.REGULAR.getTypeface(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = super.getView(position, convertView, parent);
            FontApplier.applyFont(item, Font.REGULAR.getTypeface(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            return item;
        }
    }

    /**
     * Shows the text size as a percentage of the text_size_large dimension, in pixels. For
     * example, a text size of 48 with a large dimension of 40 px gives 120; the int cast drops any
     * fraction, so 119.9 shows as 119%.
     */
    public void updateFontSizeText() {
        float percent = 100 * configuration.getTextSize() /
                (float) configuration.context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_large);
        fontSizeText.setText(StringHelper.concat(new StringBuilder(), (int) percent, "%"));
    }

    /**
     * Shows line spacing as extra space on top of 100%. For example, a spacing of 0.2 gives (0.2 +
     * 1) × 100 = 120%, and a spacing of 0 shows 100%.
     */
    public void updateLineSpaceText() {
        float percent = (configuration.getLineSpacing() + 1.0f) * 100.0f;
        lineSpaceText.setText(StringHelper.concat(new StringBuilder(), (int) percent, "%"));
    }

    /**
     * Pins the window to the top-right corner with zero offset and sizes it to its content. The
     * attributes are set before show() so the first layout already uses them, and a touch outside
     * closes the dialog.
     */
    public void showAtCorner() {
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        getWindow().setAttributes(layoutParams);
        show();
    }

    /**
     * The brightness buttons and slider work only while auto brightness is off.
     */
    private void updateBrightnessControls() {
        // A checked auto box disables the buttons and the bar and tints both icons with the dim
        // color. SRC_ATOP paints the color only over the icon's own pixels.
        boolean autoBrightness = brightnessAutoCheck.isChecked();
        brightnessLowButton.setClickable(!autoBrightness);
        brightnessHighButton.setClickable(!autoBrightness);
        brightnessLowButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext,
                autoBrightness ? R.color.button_dim_color_light : R.color.accent_color),
                PorterDuff.Mode.SRC_ATOP);
        brightnessHighButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext,
                autoBrightness ? R.color.button_dim_color_light : R.color.accent_color),
                PorterDuff.Mode.SRC_ATOP);
        brightnessSeekBar.setEnabled(!autoBrightness);
    }

    public void updateScrollControls() {
        // Precondition: the scroll fields must have been found in onCreate. Unlike brightness, the
        // controls are enabled when the stored scrolling flag is on, and the flag is read from
        // configuration, not from the check.
        boolean scrolling = configuration.isScrolling();
        scrollSpeedLowButton.setClickable(scrolling);
        scrollSpeedHighButton.setClickable(scrolling);
        scrollSpeedLowButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext,
                scrolling ? R.color.accent_color : R.color.button_dim_color_light),
                PorterDuff.Mode.SRC_ATOP);
        scrollSpeedHighButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext,
                scrolling ? R.color.accent_color : R.color.button_dim_color_light),
                PorterDuff.Mode.SRC_ATOP);
        scrollSpeedSeekBar.setEnabled(scrolling);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reads the settings that changed while the dialog was open; the values are not used.
        if (configuration.isRemoveHyphenation() != initialHyphenation) {
            boolean checked = diacriticCheck.isChecked();
        }
        if (configuration.getFontFamily() != initialFontFamily) {
            FontFamily newFamily = configuration.getFontFamily();
        }
        if (configuration.getTextSize() != initialTextSize) {
            int newSize = configuration.getTextSize();
        }
        if (configuration.getLineSpacing() != initialLineSpacing) {
            float newSpace = configuration.getLineSpacing();
        }
        if (configuration.getPageViewType() != initialPageViewType) {
            PageViewType newType = configuration.getPageViewType();
        }
        if (configuration.isScrolling() != initialScrolling) {
            boolean newScroll = configuration.isScrolling();
        }
        if (configuration.getScrollSpeed() != initialScrollSpeed) {
            float newSpeed = configuration.getScrollSpeed();
        }
    }

    public void updateDisplayModeButtons() {
        // Clears all three buttons before selecting one, so exactly one is selected after each
        // call.
        dayButton.setSelected(false);
        sepiaButton.setSelected(false);
        nightButton.setSelected(false);
        DisplayMode mode = configuration.getDisplayMode();
        switch (mode) {
            case NIGHT:
                nightButton.setSelected(true);
                break;
            case OLD:
                sepiaButton.setSelected(true);
                break;
            case DAY:
            // DAY and any mode not listed above both select the day button.
            default:
                dayButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every case writes the configuration first and then refreshes the view that shows that
        // value, so the text and controls show what was stored.
        switch (v.getId()) {
            case R.id.btn_font_increase: {
                int size = configuration.getTextSize();
                // Text size moves in steps of 2 while it is below the maximum. For example, with a
                // maximum of 60, a size of 56 becomes 58; once the size reaches 60 or more, it is
                // set to 60.
                if (size < Configuration.maxBookTextSize) {
                    configuration.setConfigValue(ConfigKey.TEXT_SIZE, size + 2);
                } else {
                    configuration.setConfigValue(ConfigKey.TEXT_SIZE, Configuration.maxBookTextSize);
                }

                updateFontSizeText();
                break;
            }
            case R.id.btn_font_decrease: {
                int size = configuration.getTextSize();
                // Steps down by 2 while the size is above the minimum. For example, with a minimum
                // of 12, a size of 14 becomes 12, and further presses keep it at 12.
                if (size > Configuration.minBookTextSize) {
                    configuration.setConfigValue(ConfigKey.TEXT_SIZE, size - 2);
                } else {
                    configuration.setConfigValue(ConfigKey.TEXT_SIZE, Configuration.minBookTextSize);
                }
                updateFontSizeText();
                break;
            }
            // Line spacing grows in steps of 0.1 up to scaleFactor, which serves as the upper
            // bound here.
            case R.id.btn_line_space_increase: {
                float space = configuration.getLineSpacing();
                // For example, with scaleFactor 0.5, a spacing of 0.3 becomes about 0.4, while a
                // spacing already at or above 0.5 is set to 0.5.
                if (space < Configuration.scaleFactor) {
                    configuration.setLineSpacing(space + 0.1f);
                } else {
                    configuration.setLineSpacing(Configuration.scaleFactor);
                }
                updateLineSpaceText();
                break;
            }
            case R.id.btn_line_space_decrease: {
                float space = configuration.getLineSpacing();
                // Steps down by 0.1 while the spacing is above zero, and at or below zero sets it
                // to exactly 0.
                if (space > 0.0f) {
                    configuration.setLineSpacing(space - 0.1f);
                } else {
                    configuration.setLineSpacing(0.0f);
                }
                updateLineSpaceText();
                break;
            }
            // Brightness drops by 10 while the result stays above minBrightness, and otherwise is
            // clamped to the minimum. The bar is then moved to match the stored value.
            case R.id.brightness_low: {
                int brightness = configuration.getBrightness();
                // For example, with a minimum of 20, a brightness of 35 becomes 25, but 28 would
                // drop to 18, which is not above 20, so it is set to 20.
                if (brightness - 10 > Configuration.minBrightness) {
                    configuration.setBrightness(brightness - 10);
                } else {
                    configuration.setBrightness(Configuration.minBrightness);
                }

                // The bar is set from the stored value after the write. Because this change is not
                // from the user, the bar's listener does not write it a second time.
                brightnessSeekBar
                        .setProgress(configuration.getBrightness() - Configuration.minBrightness);
                break;
            }
            // Brightness rises by 10 while the result stays below maxBrightness, and otherwise is
            // clamped to the maximum.
            case R.id.brightness_high: {
                int brightness = configuration.getBrightness();
                // For example, with a maximum of 100, a brightness of 85 becomes 95, but 95 would
                // reach 105, so it is set to 100.
                if (brightness + 10 < Configuration.maxBrightness) {
                    configuration.setBrightness(brightness + 10);
                } else {
                    configuration.setBrightness(Configuration.maxBrightness);
                }

                brightnessSeekBar
                        .setProgress(configuration.getBrightness() - Configuration.minBrightness);
                break;
            }
            case R.id.scroll_speed_low: {
                int speed = configuration.getScrollSpeed();
                // Same clamping rule as brightness. For example, with a minimum of 10, a speed of
                // 25 becomes 15, while 18 is set to 10.
                if (speed - 10 > Configuration.minScrollSpeed) {
                    configuration.setScrollSpeed(speed - 10);
                } else {
                    configuration.setScrollSpeed(Configuration.minScrollSpeed);
                }

                scrollSpeedSeekBar
                        .setProgress(configuration.getScrollSpeed() - Configuration.minScrollSpeed);
                break;
            }
            case R.id.scroll_speed_high: {
                int speed = configuration.getScrollSpeed();
                // For example, with a maximum of 100, a speed of 80 becomes 90, while 95 is set to
                // 100.
                if (speed + 10 < Configuration.maxScrollSpeed) {
                    configuration.setScrollSpeed(speed + 10);
                } else {
                    configuration.setScrollSpeed(Configuration.maxScrollSpeed);
                }

                scrollSpeedSeekBar
                        .setProgress(configuration.getScrollSpeed() - Configuration.minScrollSpeed);
                break;
            }
            case R.id.btn_auto_scroll: {
                // The check state becomes the SCROLLING value, and updateScrollControls then
                // enables the speed controls from whatever isScrolling() reports after the write.
                configuration.setConfigValue(ConfigKey.SCROLLING, autoScrollCheck.isChecked());
                updateScrollControls();
                break;
            }
            case R.id.btn_brightness_auto: {
                // Writes the inverse of the check state, the same inversion that onCreate uses
                // when it reads BRIGHTNESS_CTRL to set the check.
                configuration
                        .putPreference(!brightnessAutoCheck.isChecked(), ConfigKey.BRIGHTNESS_CTRL.getKey());

                updateBrightnessControls();
                break;
            }
            case R.id.btn_day: {
                // The mode is stored as the enum constant's name, a string; the sepia button
                // stores OLD.
                configuration.setConfigValue(ConfigKey.DISPLAY_MODE, DisplayMode.DAY.name());
                updateDisplayModeButtons();
                break;
            }
            case R.id.btn_sepia: {
                configuration.setConfigValue(ConfigKey.DISPLAY_MODE, DisplayMode.OLD.name());
                updateDisplayModeButtons();
                break;
            }
            case R.id.btn_night: {
                configuration.setConfigValue(ConfigKey.DISPLAY_MODE, DisplayMode.NIGHT.name());
                updateDisplayModeButtons();
                break;
            }
            case R.id.btn_reset: {
                // The dialog is dismissed before the event is posted, so dismiss has finished by
                // the time a subscriber that is delivered on the same thread handles the reset.
                dismiss();
                EventBus.getDefault().post(new ResetEvent());
                break;
            }
            default:
                break;
        }
    }
}
