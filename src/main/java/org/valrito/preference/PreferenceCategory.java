/*
 * A platform preference category that renders its header with the preference_category layout and
 * the regular font.
 */
package org.valrito.preference;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.FontApplier;

public class PreferenceCategory extends android.preference.PreferenceCategory {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PreferenceCategory(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyLayout();
	}

	public PreferenceCategory(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyLayout();
	}

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLayout();
	}

	public PreferenceCategory(Context context) {
		super(context);
		applyLayout();
	}

	/**
	 * Every constructor calls this after super, so the category layout holds whichever constructor
	 * the inflater uses; the four-argument form is only available from Lollipop.
	 */
	private void applyLayout() {
		setLayoutResource(R.layout.preference_category);
	}

	/**
	 * The typeface is applied over the whole header view after the base class has bound the title.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View r = super.getView(convertView, parent);
		FontApplier.applyFont(r, Font.REGULAR.getTypeface());
		return r;
	}

}
