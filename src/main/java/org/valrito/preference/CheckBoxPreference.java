/*
 * A platform check box preference that renders with the preference_material row layout and the
 * regular font.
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

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CheckBoxPreference(Context context, AttributeSet attrs,int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyLayout();
	}

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyLayout();
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLayout();
	}

	public CheckBoxPreference(Context context) {
		super(context);
		applyLayout();
	}

	/**
	 * Every constructor calls this after super, so whichever constructor the inflater picks, the
	 * row uses the same layout.
	 */
	private void applyLayout(){
		setLayoutResource(R.layout.preference_material);
	}

	/**
	 * The font is applied to the whole returned row after the base class binds the title, summary
	 * and check box, so recycled rows are restyled too.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View r = super.getView(convertView, parent);
		FontApplier.applyFont(r, Font.REGULAR.getTypeface());
		return r;
	}
}
