/*
 * Search bar that inflates the findbar_top layout into itself. Once inflated, it routes clicks on
 * the hidden settings view, the text field and the search button to one CommandListener as view
 * ids. setInstantSearch picks how a search is triggered: on every text change, or only on an
 * editor action from the keyboard. Either way the listener gets the text field's id, and it can
 * read the query through getSearchString.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.CommandListener;
import unnamed.ViewUtils;

public class FindBar extends RelativeLayout {

    private AutoCompleteTextView searchEdit;
    private String searchString;
    private CommandListener commandListener;

    /**
     * Shared by all three clickable views. The listener tells them apart by the id passed on.
     * Clicks made before a listener is set are dropped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commandListener != null) {
                commandListener.onCommand(v.getId());
            }
        }
    };

    public FindBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.findbar_top, this);
    }

    /**
     * Needs onFinishInflate to have run first, because searchEdit is assigned there and would be
     * null before. Each call with true adds one more watcher to the field.
     */
    public void setInstantSearch(boolean instant) {
        if (instant) {
            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setSearchString(searchEdit.getText().toString());
                    if (commandListener != null) {
                        commandListener.onCommand(searchEdit.getId());
                    }
                    searchEdit.requestFocus();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // Only Done, Go and Next are consumed, returning true. Any other action
                    // returns false and is left to the default handling.
                    if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {

                        setSearchString(searchEdit.getText().toString());

                        if (commandListener != null) {
                            commandListener.onCommand(searchEdit.getId());
                        }
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View setting = findViewById(R.id.search_setting);
        setting.setOnClickListener(clickListener);

        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(clickListener);

        findViewById(R.id.search_button).setOnClickListener(clickListener);

        // The settings view keeps its click listener but is hidden. GONE also removes it from the
        // layout, so it takes no space.
        setting.setVisibility(View.GONE);

        ViewUtils.setFont(searchEdit);
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    private void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchString() {

        // Reads the live field text rather than the value stored by setSearchString. Returns ""
        // when the field is not yet inflated or has no text.
        return searchEdit != null && searchEdit.getText() != null ? searchEdit.getText().toString() : "";
    }
}
