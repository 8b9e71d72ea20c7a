/*
 * Search input bar that clears and focuses its text field and opens the keyboard when shown, and
 * hides itself and the keyboard on hide. After inflation, the close and settings views share a
 * SearchBarClickListener, the settings view appears only in advanced mode, and the field gets the
 * app typeface. setInstantSearch chooses whether a query fires on every text change or on the
 * keyboard's editor action. Static accessors give outside classes the private text field, the
 * stored query and the command listener.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.SearchBarClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchTextWatcher;

public class SearchBar extends RelativeLayout {
	private CommandListener commandListener;
	private EditText searchText;
	/**
	 * Last query stored through the static setter. It is null until first set and reset to an
	 * empty string by hide.
	 */
	private String searchString;
	/**
	 * Obtained in show, so hide dismisses the keyboard only after show has run at least once.
	 */
	private InputMethodManager inputMethodManager;
	private OnClickListener clickListener = new SearchBarClickListener(this);

	public static EditText getSearchText(SearchBar bar) {
		return bar.searchText;
	}

	/**
	 * Static bridge to the private setter, so outside classes can record the current query.
	 */
	public static void setSearchString(SearchBar bar, String searchString) {
		bar.setSearchString(searchString);
	}

	public static CommandListener getCommandListener(SearchBar bar) {
		return bar.commandListener;
	}

	public SearchBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called after inflation. true adds a text watcher, and each call adds another one;
	 * false sets the editor action listener, which replaces any previous one.
	 */
	public void setInstantSearch(boolean isInstant) {
		if(isInstant) {
			searchText.addTextChangedListener(new SearchTextWatcher(this));
		} else {
			searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
		}
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		searchText = findViewById(R.id.search_text_view);
		findViewById(R.id.search_close).setOnClickListener(clickListener);
		View view = findViewById(R.id.search_setting);
		view.setOnClickListener(clickListener);
		findViewById(R.id.search_setting).setOnClickListener(clickListener);
		// Outside advanced mode, the settings view is GONE and takes no space.
		view.setVisibility(AppSettings.getInstance().isAdvancedMode() ? View.VISIBLE : View.GONE);
		setDefaultTypeface(searchText);
	}

	/**
	 * Same typeface step as in the other bars: a NullPointerException is logged, not thrown.
	 */
	private void setDefaultTypeface(TextView textView) {
		try {
			textView.setTypeface(AppSettings.getInstance().getTypeface());
		} catch (NullPointerException e) {
			Log.e(this.getClass().getSimpleName(), this.getClass().getSimpleName() + " layout couldn't be able to set typeface of current textview.");
		}
	}
	
	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}
	
	private void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	public String getSearchString() {
		return searchString;
	}
	
	/**
	 * The hint is set before show clears the text, so it is visible in the empty field.
	 */
	public void showWithHint(String hint) {
		searchText.setHint(hint);
		show();
	}
	
	public void show() {
		try {
			// Each opening starts from an empty query. An attached text watcher is also notified
			// of this change.
			searchText.setText("");
			setVisibility(VISIBLE);
			searchText.setFocusable(true);
			// The field gets focus before the keyboard is requested, so typed input lands in it.
			searchText.requestFocus();
			inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so a keyboard that is already open gets
			// closed by this call.
			if(inputMethodManager != null)
				inputMethodManager.toggleSoftInput(0,0);
		} catch (Exception e) {
			// Any exception, for example a null searchText before inflation, is logged and the bar
			// may be left partly shown.
			Log.e("SearchBar", "SearchBar can't be shown his bar.");
		}
	}
	
	public void hide() {
		// INVISIBLE keeps the bar's layout space, unlike GONE. The stored query is reset here,
		// while the field text is cleared only by the next show.
		setVisibility(INVISIBLE);
		setSearchString("");
		if(inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
}
