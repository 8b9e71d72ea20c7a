/*
 * Resolves its layout and the ids search_text, search_logo and search_suggestions by name in the
 * app's resources when the view is built. If the app lacks the layout or any of these ids, the
 * constructor fails, and this stub has no layout of its own to fall back on, unlike the library.
 * Opening and closing only switch visibility and focus, with no animation.
 */
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stand-in for the Lapism search view (com.lapism:searchview, not served): a bar of logo, text field
 * and suggestion list, inflated from the app's layout "search_view" (ids search_logo,
 * search_text, search_suggestions), as the library lets an app override its layout. Opening shows
 * the suggestions, typing filters them, the search key or a suggestion submits the query.
 */
public class SearchView extends FrameLayout {
    public interface OnQueryTextListener {
        void onQueryTextChange(String newText);

        void onQueryTextSubmit(String query);
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public interface OnLogoClickListener {
        void onLogoClick();
    }

    protected final EditText editText;
    protected final ImageView logo;
    protected final ListView suggestions;
    private ListAdapter adapter;
    private OnQueryTextListener queryListener;
    private OnOpenCloseListener openCloseListener;
    private OnLogoClickListener logoListener;
    private boolean clearOnClose;
    private boolean open;
    // Set when a menu item opened the view: closing hides it again.
    private boolean hideOnClose;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getResources().getIdentifier("search_view", "layout", context.getPackageName()), this);
        editText = findViewById(id("search_text"));
        logo = findViewById(id("search_logo"));
        suggestions = findViewById(id("search_suggestions"));
        suggestions.setVisibility(GONE);
        logo.setOnClickListener(v -> {
            if (logoListener != null) logoListener.onLogoClick();
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !open) open();
        });
        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH && event == null) return false;
            setQuery(editText.getText(), true);
            return true;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter instanceof Filterable) ((Filterable) adapter).getFilter().filter(s);
                if (queryListener != null) queryListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        suggestions.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                setQuery(String.valueOf(parent.getItemAtPosition(position)), true));
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setHint(int hintId) {
        editText.setHint(hintId);
    }

    public void setHintColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setTextFont(Typeface font) {
        editText.setTypeface(font);
    }

    public void setLogoIcon(Drawable icon) {
        logo.setImageDrawable(icon);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        suggestions.setAdapter(adapter);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        openCloseListener = listener;
    }

    public void setOnLogoClickListener(OnLogoClickListener listener) {
        logoListener = listener;
    }

    public void setClearOnClose(boolean clear) {
        clearOnClose = clear;
    }

    public CharSequence getQuery() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /** Shows the query; with submit, the listener gets it and the view closes. */
    public void setQuery(CharSequence query, boolean submit) {
        String text = query == null ? "" : query.toString();
        if (!text.equals(editText.getText().toString())) editText.setText(text);
        editText.setSelection(editText.length());
        if (submit && text.trim().length() > 0 && queryListener != null) {
            queryListener.onQueryTextSubmit(text);
            close();
        }
    }

    /** Leaves the view closed with the text it holds, without telling the listeners. */
    public void initialize() {
        open = false;
        suggestions.setVisibility(GONE);
        editText.clearFocus();
    }

    public void open() {
        open = true;
        setVisibility(VISIBLE);
        suggestions.setVisibility(adapter != null ? VISIBLE : GONE);
        editText.requestFocus();
        if (openCloseListener != null) openCloseListener.onOpen();
    }

    /** Opens the view standing for a menu item's action view; closing hides it again. */
    public void expand(MenuItem item) {
        hideOnClose = true;
        open();
    }

    public void collapse() {
        close();
    }

    public void close() {
        boolean wasOpen = open;
        initialize();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (clearOnClose) editText.setText("");
        if (hideOnClose) setVisibility(GONE);
        if (wasOpen && openCloseListener != null) openCloseListener.onClose();
    }
}
