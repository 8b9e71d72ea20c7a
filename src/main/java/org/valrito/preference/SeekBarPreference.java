/*
 * Edits one persisted integer through a dialog that holds an optional message and a slider whose
 * default, maximum and minimum come from the XML attributes. The view is rebuilt from the stored
 * value every time the dialog opens. onDialogClosed reads the slider created there, so it relies
 * on onCreateDialogView having run.
 */
package org.valrito.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.app.Configuration;

import unnamed.FontApplier;
import unnamed.SliderView;
import unnamed.ViewUtils;

public class SeekBarPreference extends DialogPreference {
	private int defaultValue;
	private int maxValue;
	private int minValue = 0;
	private String dialogMessage;
	private String text;
	private LinearLayout layout;
	private SliderView slider;
	private Context context;
	private TextView messageView;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// Missing attributes fall back to a default of 0 and a range of 0 to 100; each is read as
		// a plain integer from the android namespace.
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "min", 0);
	}
	
	@Override
	protected View onCreateDialogView() {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);
		messageView = new TextView(context);
		ViewUtils.showText(messageView, dialogMessage, View.GONE);
		ViewUtils.applyTextStyle(messageView);
		// getPersistedInt returns the stored value, or the attribute default when nothing has been
		// saved yet or persistence is off.
		slider = createSlider(this.getPersistedInt(defaultValue));
		layout.addView(messageView);
		layout.addView(slider);
		return layout;
	}

	private SliderView createSlider(int value) {
		return new SliderView.Builder(context)
				.setIconsVisibility(View.GONE)
				.setRightIcon(8)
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
		// Only a confirmed dialog stores the slider value, and only if the listener accepts
		// it.
		if (positiveResult) {
			int value = slider.getValue();
			if (callChangeListener(value)) {
				persistInt(value);
			}
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// The dialog only exists after super.showDialog, so the configured font is applied to its
		// window afterwards.
		FontApplier.applyFont(getDialog().getWindow().getDecorView(),Configuration.getInstance().getFont());
	}

}
