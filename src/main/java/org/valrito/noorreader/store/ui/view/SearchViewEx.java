/*
 * Extends the search view with a spinner that picks whether queries target book titles or authors,
 * plus a suggestions adapter tied to that choice. setupViews wires the spinner, the hint switching
 * on open and close, and the initial BOOK_TITLE type. setSearchType is the single path that
 * changes the type, keeping the spinner selection, the suggestions and any visible query in step.
 * Only submitted queries reach the app's StoreSearchListener.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.search.SearchType;
import androidx.core.content.ContextCompat;

import com.lapism.searchview.widget.SearchView;

import unnamed.StoreSearchListener;
import unnamed.SearchTypeAdapter;
import unnamed.StringChecks;
import unnamed.SuggestionAdapter;

public class SearchViewEx extends SearchView {
    /**
     * Starts null, so the first setSearchType call in setupViews always applies.
     */
    public SearchType searchType;
    public boolean    suggestionsEnabled;

    public CharSequence   collapsedHint;
    public CharSequence   expandedHint;
    public Spinner   domainSpinner;
    public View      divider;
    public SearchTypeAdapter<SearchType> typeAdapter;
    public ArrayAdapter<SearchType> domainAdapter;

    public SearchViewEx(Context context) {
        super(context);
        // Set before setupViews, because setupViews ends in setSearchType, which reads this flag
        // when building suggestions.
        suggestionsEnabled = true;
        setupViews();
    }

    public SearchViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        suggestionsEnabled = true;
        setupViews();
    }

    public final void setupViews() {
        domainSpinner = findViewById(R.id.spinner_search_domain);
        divider = findViewById(R.id.divider);
        findViewById(R.id.search_linearLayout);

          // Only title and author searches are offered in the spinner.
          List<SearchType> libList = Arrays.asList(SearchType.BOOK_TITLE, SearchType.BOOK_AUTHOR);

        typeAdapter = new SearchTypeAdapter<SearchType>(getContext(), libList);
        typeAdapter.setDropDownViewResource(R.layout.search_type_spinner_dorp_down_item);
        setDomainSpinnerAdapter(typeAdapter);
        setTextFont(Font.REGULAR.getTypeface());

        // When open, the box uses the expanded hint with the primary text color and hides the
        // spinner and divider; closing restores them with the collapsed hint.
        setOnOpenCloseListener(new OnOpenCloseListener() {

            @Override
            public void onOpen() {
                setHint(expandedHint);
                setHintColor(ContextCompat.getColor(getContext(), R.color.primary_text_color_light));
                domainSpinner.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            @Override
            public void onClose() {
                setHint(collapsedHint);
                setHintColor(ContextCompat.getColor(getContext(), R.color.hint_foreground_light));
                domainSpinner.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }

        });

        setSearchType(SearchType.BOOK_TITLE);
    }

    /**
     * Returns the spinner's current item, or null while no adapter has been set.
     */
    public SearchType getSearchDomain() {
        return domainAdapter != null ? domainAdapter.getItem(domainSpinner.getSelectedItemPosition()) : null;
    }

    /**
     * Each call builds a fresh adapter for the current type and filters it with an empty string;
     * disabling suggestions detaches the adapter.
     */
    public final void updateSuggestions() {
        if (suggestionsEnabled) {
            SuggestionAdapter adapter = new SuggestionAdapter(getContext());
            adapter.searchType = searchType;
            SuggestionAdapter.SuggestionFilter filter = new SuggestionAdapter.SuggestionFilter(adapter);
            filter.filter("");
            adapter.highlighter = new SuggestionAdapter.Highlighter() {
                @Override
                public void onFilter(CharSequence newFilter) {
                }

                @Override
                public CharSequence highlight(CharSequence title) {
                    return null;
                }
            };
            setAdapter(adapter);
        } else {
            setAdapter(null);
        }
    }

    /**
     * Calls with the current type do nothing. The spinner moves only when its selection differs,
     * and its listener then calls back here with the same type, which ends the loop. A visible
     * view that holds query text resubmits it, so results follow the new type.
     */
    public final void setSearchType(SearchType type) {
        if (searchType != type) {
            searchType = type;

            if (domainAdapter != null && type != null && !type.equals(domainSpinner.getSelectedItem())) {
                domainSpinner.setSelection(domainAdapter.getPosition(type));
            }

            updateSuggestions();
            boolean visible = getVisibility() == View.VISIBLE;

            if (visible && StringChecks.hasText(getQuery())) {
                setQuery(getQuery(), true);
            }
        }
    }

    /**
     * Every spinner selection is routed through setSearchType.
     */
    public void setDomainSpinnerAdapter(ArrayAdapter<SearchType> adapter) {
        domainAdapter = adapter;
        domainSpinner.setAdapter(adapter);
        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSearchType(adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Resolves the string resource and passes it to the string overload.
     */
    @Override
    public void setHint(int hintId) {
        setHint(getContext().getString(hintId));
    }

    // Hands the search bar's queries to the app's listener.
    public void setOnQueryTextListener(final StoreSearchListener listener) {
        // Text changes are ignored; only submitted queries are forwarded.
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public void onQueryTextChange(String newText) {
            }

            @Override
            public void onQueryTextSubmit(String query) {
                listener.onQueryTextSubmit(query);
            }
        });
    }

    /**
     * Rebuilds or removes suggestions only when the setting actually changes.
     */
    public void setSuggestionEnabled(boolean enable) {
        if (suggestionsEnabled != enable) {
            suggestionsEnabled = enable;
            updateSuggestions();
        }
    }
}
