/*
 * A list preference whose dialog gets the regular font applied to its whole window once the base
 * class has shown it; choosing and storing the value stay with ListPreference.
 */
package org.valrito.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import org.valrito.noorreader.app.Font;

import unnamed.FontApplier;

public class RadioListPreference extends ListPreference {

	public RadioListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		FontApplier.applyFont(getDialog().getWindow().getDecorView(),Font.REGULAR.getTypeface());
	}
}
