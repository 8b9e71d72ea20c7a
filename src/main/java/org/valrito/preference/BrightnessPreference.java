/*
 * Edits one persisted integer brightness level through a dialog that holds an optional message and
 * a slider bounded by the Configuration brightness limits. The constructor captures the message
 * and slider caption from the XML attributes. onCreateDialogView builds the view afresh each time
 * the dialog opens and seeds the slider from the stored value. onDialogClosed reads that slider
 * back, so the slider field is only valid after the dialog view has been created.
 */
package org.valrito.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.FontApplier;
import unnamed.SliderView;
import unnamed.ViewUtils;

public class BrightnessPreference extends DialogPreference {
	private int minValue = 0;
	private String dialogMessage;
	private String text;
	private int defaultValue;
	private int maxValue;
	private LinearLayout layout;
	private Context context;
	private SliderView slider;
	private TextView messageView;
	
	public BrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// With no stored value, the slider starts at half of MAX_BRIGHTNESS, using integer
		// division; an odd maximum such as 9 would give 4.
		defaultValue = Configuration.MAX_BRIGHTNESS / 2;
		maxValue = Configuration.MAX_BRIGHTNESS;
		minValue = Configuration.MIN_BRIGHTNESS;
	} 
	
	@Override
	protected View onCreateDialogView() {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);
		messageView = new TextView(context);
		ViewUtils.showText(messageView, dialogMessage, View.GONE);
		ViewUtils.applyTextStyle(messageView);
		slider = createSlider(this.getPersistedInt(defaultValue), R.drawable.ic_popup_brightness_dark, R.drawable.ic_popup_brightness_light);
		layout.addView(messageView);
		layout.addView(slider);
		return layout;
	}

	private SliderView createSlider(int value, int leftIconRes, int rightIconRes) {
		return new SliderView.Builder(context)
				.setIconsVisibility(View.VISIBLE)
				.setRightIcon(0)
				.setLeftIcon(leftIconRes)
				.setRightIcon(rightIconRes)
				.setDescriptionVisibility(View.GONE)
				.setText(text)
				.setValue(value)
				.setMax(maxValue)
				.setMin(minValue)
				.build();
	}	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only a confirmed dialog saves. The value is persisted first and the listener is told
		// afterwards, and the listener's return value does not change what was stored.
		if (positiveResult) {
			persistInt(slider.getValue());
			callChangeListener(slider.getValue());
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		FontApplier.applyFont(getDialog().getWindow().getDecorView(),Configuration.getInstance().getFont());
	}

}
