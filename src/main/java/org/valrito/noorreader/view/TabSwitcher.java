/*
 * Builds a two-button tab bar from the tab_switcher_layout resource and tracks which one of the
 * two tabs is selected. A click on either button goes through setSelectedTab, which is also the
 * public way to change the selection. That method redraws the divider and bottom-line drawables on
 * both buttons and then reports the change to the single registered listener.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.valrito.noorreader.R;

import unnamed.ViewUtils;

public class TabSwitcher extends LinearLayout {

	public enum Tabs {
		BUTTON1, BUTTON2
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(Tabs tab);
	}

	/**
	 * Loaded once in initViews and shared by both buttons; setSelectedTab moves them to whichever
	 * button is selected.
	 */
	Drawable bottomLine;
	Drawable dividerLine;

	private Button btn1;
	private Button btn2;
	private Tabs selectedTab;
	private OnTabSelectedListener pageChangeListener;

	/**
	 * Maps a click to a tab by the view's id, so the layout's buttons must use R.id.button1 and
	 * R.id.button2; a click from any other view is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button1)
				setSelectedTab(Tabs.BUTTON1);
			else if (v.getId() == R.id.button2)
				setSelectedTab(Tabs.BUTTON2);

		}

	};

	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.tab_switcher_layout, this);
		btn1 = findViewById(R.id.button1);
		btn2 = findViewById(R.id.button2);
		
		btn1.setOnClickListener(clickListener);
		btn2.setOnClickListener(clickListener);

		bottomLine = getResources().getDrawable(R.drawable.bottom_line);
		dividerLine = getResources().getDrawable(R.drawable.divider_line);

		ViewUtils.setFont(btn1);
		ViewUtils.setFont(btn2);
		
		// Set directly, without drawables and without notifying a listener, so a first
		// setSelectedTab(BUTTON2) call does nothing at all.
		selectedTab = Tabs.BUTTON2;
	}

	public void setTabText(Tabs t, CharSequence text) {
		switch (t) {
		case BUTTON1:
			btn1.setText(text);
			break;
		case BUTTON2:
			btn2.setText(text);
			break;
		}

	}

	public void setSelectedTab(Tabs t) {
		// Reselecting the current tab leaves the drawables unchanged and sends no callback.
		if (selectedTab != t) {
			switch (t) {
			case BUTTON1:
				selectedTab = Tabs.BUTTON1;
				// The divider sits on the side facing the other button (end of button 1, start of
				// button 2), and the bottom line goes under the selected one.
				btn1.setCompoundDrawablesWithIntrinsicBounds(null, null,
						dividerLine, bottomLine);
				btn2.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
				break;
			case BUTTON2:
				selectedTab = Tabs.BUTTON2;
				btn1.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
				btn2.setCompoundDrawablesWithIntrinsicBounds(dividerLine, null,
						null, bottomLine);
				break;
			}
			// Called only after the drawables are updated, so the listener sees the new state.
			if (pageChangeListener != null)
				pageChangeListener.onTabSelected(t);
		}
	}

	public Tabs getSelectedTab() {
		return selectedTab;
	}

	public void setOnPageChangeListener(OnTabSelectedListener listener) {
		this.pageChangeListener = listener;
	}

}
