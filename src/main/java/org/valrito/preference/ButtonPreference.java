/*
 * Shows a preference row whose widget area holds a button labelled with the preference title, and
 * wires in a click handler supplied through setClickListener. getView rebuilds or reuses the
 * button each time the list binds the row, so a listener set later takes effect at the next bind.
 */
package org.valrito.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.FontApplier;

public class ButtonPreference extends android.preference.PreferenceCategory {
	private Context context;
	private View.OnClickListener clickListener;
	
	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View row = super.getView(convertView, parent);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button btn = null;
		ViewGroup frame = (ViewGroup) row
				.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			try {
				// An existing Button in the frame is reused only when a widget layout is declared
				// and the frame's first child is a Button. Otherwise the frame is emptied and a
				// fresh button is inflated, and the catch path repeats that same rebuild.
				if (getWidgetLayoutResource() == 0
						|| frame.getChildCount() <= 0
						|| !(frame.getChildAt(0) instanceof Button)) {
					frame.setVisibility(View.VISIBLE);
					frame.removeAllViews();
					btn = (Button) inflater.inflate(
							R.layout.preference_button, null);
					frame.addView(btn);
				} else {
					btn = (Button) frame.getChildAt(0);
				}
			} catch (Exception e) {
				frame.setVisibility(View.VISIBLE);
				frame.removeAllViews();
				btn = (Button) inflater.inflate(R.layout.preference_button,
						null);
				frame.addView(btn);
			}
		}

		if (btn != null) {
			String text = (String) this.getTitle();
			if(text!=null && text.trim().length()!=0) {
				btn.setText(text);
			}
			if(clickListener!=null) {
				btn.setOnClickListener(clickListener);
			}
		}
		FontApplier.applyFont(row,Font.REGULAR.getTypeface());
		return row;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
