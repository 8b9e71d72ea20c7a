/*
 * Edits one persisted font size through a dialog that holds an optional message and a slider
 * bounded by the Configuration font size limits, with a preview showing sample text. The dialog
 * view and slider are created afresh on every opening from the stored value. onDialogClosed reads
 * that slider back, so closing depends on onCreateDialogView having run.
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

public class FontSizePreference extends DialogPreference {
	private int defaultValue;
	private int maxValue;
	private int minValue = 0;
	private String dialogMessage;
	private String text;
	private LinearLayout layout;
	private Context context;
	private SliderView slider;
	private TextView messageView;
	
	
	public FontSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		
		// Without a stored value, the slider starts at half of MAX_FONT_SIZE rather than at the
		// midpoint of the range: with a minimum of 10 and a maximum of 40 it would start at 20,
		// not 25.
		defaultValue = Configuration.MAX_FONT_SIZE / 2;
		maxValue = Configuration.MAX_FONT_SIZE;
		minValue = Configuration.MIN_FONT_SIZE;
	}
	
	@Override
	protected View onCreateDialogView() {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);
		messageView = new TextView(context);
		ViewUtils.showText(messageView, dialogMessage, View.GONE);
		ViewUtils.applyTextStyle(messageView);
		// This string is passed to the slider as its preview text, so the user sees the chosen
		// size before confirming.
		final String sampleText = context.getString(R.string.sample_text_size);
		slider = createSlider(this.getPersistedInt(defaultValue), sampleText, R.drawable.ic_action_font_small, R.drawable.ic_action_font_large);
		layout.addView(messageView);
		layout.addView(slider);
		return layout;
	}

	private SliderView createSlider(int value,String sampleText, int leftIconRes, int rightIconRes) {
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
				.setPreviewAlignment(0)
				.setPreviewEnabled(true)
				.setPreviewText(sampleText)
				.build();
	}	

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			persistInt(slider.getValue());
			callChangeListener(slider.getValue());
		}	
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// The dialog only exists once super.showDialog has run, so the font from Configuration is
		// applied to its whole window afterwards.
		FontApplier.applyFont(getDialog().getWindow().getDecorView(),Configuration.getInstance().getFont());
	}
}
