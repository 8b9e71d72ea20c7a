/*
 * Edits the four page margins held by the Configuration singleton rather than a persisted
 * preference value. The constructor fixes the slider range, converting the maximum from pixels to
 * density-independent units. onCreateDialogView builds four sliders inside a scroll view, each
 * seeded from the current margins. On confirmation, onDialogClosed converts each slider back to
 * pixels and writes it to Configuration. The slider fields are set only when the dialog view is
 * built, so closing relies on that having happened first.
 */
package org.valrito.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.FontApplier;
import unnamed.SliderView;
import unnamed.ViewUtils;

public class MultiSeekBarPreference extends DialogPreference {
	private int maxValue;
	private int minValue = 0;
	private float density = 1;
	private String dialogMessage;
	private String text;
	private LinearLayout marginsLayout;
	private Context context;
	private SliderView leftSlider;
	private SliderView topSlider;
	private SliderView rightSlider;
	private SliderView bottomSlider;
	private TextView messageView;
	private ScrollView scrollView;
	
	public MultiSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		density = context.getResources().getDisplayMetrics().density;
		// The resource maximum is divided by the screen density and truncated: a resource value of
		// 100 on a density of 1.5 gives 66.
		maxValue = (int) (context.getResources().getInteger(R.integer.preferences_margins_max_value)/density);
		// The minimum comes from the android:min attribute, defaults to 0, and is used as is,
		// without density conversion.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "min", 0);
	}
	
	@Override
	protected View onCreateDialogView() {
		this.scrollView = new ScrollView(context);
		// The scroll view keeps the four stacked sliders reachable when the dialog content is
		// taller than the screen.
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int paddingHorizontal = (int) context.getResources().getDimension(R.dimen.preferences_margins_padding_horizontal);
		int paddingVertical = (int) context.getResources().getDimension(R.dimen.preferences_margins_padding_vertical);
		this.marginsLayout = new LinearLayout(context);
		marginsLayout.setOrientation(LinearLayout.VERTICAL);
		marginsLayout.setPadding(paddingHorizontal,  paddingVertical, paddingHorizontal, paddingVertical);
		this.messageView = new TextView(context);
		ViewUtils.showText(messageView, dialogMessage, View.GONE);
		ViewUtils.applyTextStyle(messageView);
		// Each slider is seeded from the current Configuration margin and labelled with its string
		// resource followed by a colon separator.
		leftSlider = createMarginSlider(Configuration.getInstance().getMarginLeft(), R.string.margin_left_text);
		rightSlider = createMarginSlider(Configuration.getInstance().getMarginRight(), R.string.margin_right_text);
		topSlider = createMarginSlider(Configuration.getInstance().getMarginTop(), R.string.margin_top_text);
		bottomSlider = createMarginSlider(Configuration.getInstance().getMarginBottom(), R.string.margin_bottom_text);
		this.marginsLayout.addView(leftSlider);
		this.marginsLayout.addView(rightSlider);
		this.marginsLayout.addView(topSlider);
		this.marginsLayout.addView(bottomSlider);
		this.scrollView.addView(marginsLayout);
		return this.scrollView;
	}

	// Margins are stored in pixels and shown in density-independent units.
	private SliderView createMarginSlider(int value, int titleRes) {
		return new SliderView.Builder(context)
				.setIconsVisibility(View.GONE)
				.setRightIcon(8)
				.setTitle(context.getResources().getString(titleRes)+ " : ")
				.setText(text)
				.setValue(Math.round(value/density))
				.setMax(maxValue)
				.setMin(minValue)
				.build();		
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Each margin is converted back by multiplying by density and truncating, so a slider
			// value of 15 on a density of 1.5 stores 22.
			Configuration.getInstance().setMarginLeft((int) (leftSlider.getValue() * density));
			Configuration.getInstance().setMarginRight((int) (rightSlider.getValue() * density));
			Configuration.getInstance().setMarginTop((int) (topSlider.getValue() * density));
			Configuration.getInstance().setMarginBottom((int) (bottomSlider.getValue() * density));
		}
	
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		FontApplier.applyFont(getDialog().getWindow().getDecorView(),Configuration.getInstance().getFont());
	}
	
}
