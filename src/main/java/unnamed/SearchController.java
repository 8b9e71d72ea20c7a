/*
 * Drives the library search screen. onCreate reads the query and type from the intent, sets up the
 * search box and type spinner, and searches at once when a query came in. Submitting the box or
 * picking a different type calls search, which stores the query and passes it to the subclass's
 * author, title or content search. Subclasses may keep a history list through addToHistory.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.search.SearchType;

/**
 * Base of the library search screen: a search box and a search-type picker in the toolbar, and
 * the results of the chosen type in R.id.resultFragment. The query and type come from the
 * intent's "search_query" and "SearchType" extras.
 */
public abstract class SearchController extends AppCompatActivity {
    /**
     * With 31 entries after an insert, the loop in addToHistory removes the last one.
     */
    public static final int MAX_HISTORY = 30;
    public FragmentManager fragmentManager;
    public ImageView filterButton;
    public SearchView searchView;
    public Spinner typeSpinner;
    /**
     * Content search is used when the intent names no type.
     */
    public SearchType searchType = SearchType.BOOK_CONTENT;
    public String query;
    public final QueryState state = new QueryState();

    /**
     * Set while a change of the search box's query is to be skipped; a query picked in the search
     * history clears it.
     */
    public static final class QueryState {
        public boolean ignoreQueryChange;
    }

    public abstract void searchAuthor(String query);

    public abstract void searchTitle(String query);

    public abstract void searchContent(String query);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_search_layout);
        fragmentManager = getSupportFragmentManager();
        // The intent must be read before initViews, which fills the box from query and selects the
        // spinner item from searchType.
        readIntent(getIntent());
        initViews();
        if (StringChecks.isNotEmpty(query)) {
            search(query);
        }
    }

    public void readIntent(Intent intent) {
        query = intent.getStringExtra("search_query");
        SearchType type = (SearchType) intent.getSerializableExtra("SearchType");
        if (type != null) {
            searchType = type;
        }
    }

    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        searchView = findViewById(R.id.search_view);
        // Keeps the box expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        // False sets the text without submitting it; the first search runs from onCreate instead.
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Returning false leaves typing to the view's own handling; only a submit starts a
                // search.
                return false;
            }
        });
        typeSpinner = findViewById(R.id.spinner_search_type);
        // The spinner lists SearchType.values() in order, so a position equals an ordinal.
        // setSelection(ordinal) and values()[position] rely on that.
        typeSpinner.setAdapter(new ArrayAdapter<SearchType>(this, android.R.layout.simple_spinner_dropdown_item, SearchType.values()));
        typeSpinner.setSelection(searchType.ordinal());
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new type searches the current query again.
                SearchType type = SearchType.values()[position];
                // A selection of the type already set, such as the one made at start-up, is
                // skipped, so no repeat search runs.
                if (type != searchType) {
                    searchType = type;
                    if (StringChecks.isNotEmpty(query)) {
                        search(query);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void search(String text) {
        query = text;
        // BOOK_AUTHOR and BOOK_TITLE have their own searches; every other type goes to
        // searchContent.
        switch (searchType) {
            case BOOK_AUTHOR:
                searchAuthor(text);
                break;
            case BOOK_TITLE:
                searchTitle(text);
                break;
            default:
                searchContent(text);
        }
    }

    /**
     * searchType is set before the spinner, so the selection listener sees no change and does not
     * search again.
     */
    public void setSearchType(SearchType type) {
        searchType = type;
        typeSpinner.setSelection(type.ordinal());
    }

    /**
     * Returns whichever fragment the result container holds now, or null before any is added.
     */
    public Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.resultFragment);
    }

    /**
     * Puts the query first in history, once; the oldest entries past MAX_HISTORY are dropped.
     */
    public void addToHistory(String text, List<SearchEntry> history) {
        if (StringChecks.isNotEmpty(text)) {
            SearchEntry entry = new SearchEntry(text);
            // An entry equal to the new one is dropped before the insert at index 0. For example,
            // adding "a" to [b, a] gives [a, b].
            history.remove(entry);
            history.add(0, entry);
            // New entries go in at index 0, so trimming from the end drops the oldest ones.
            while (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
        }
    }

    /**
     * Back leaves the screen instead of showing it without results.
     */
    @Override
    public void onBackPressed() {
        // At one or zero back-stack entries the activity finishes. From two upward, the default
        // handling pops the top entry.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
