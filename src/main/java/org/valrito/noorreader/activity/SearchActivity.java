/*
 * Runs the library search screen: a toolbar SearchView takes a query, search() checks through the
 * indexing status bar that the index is ready, and performSearch() rewrites the query and passes
 * it to the shared SearchManager, whose result adapter feeds the list. Search events reach
 * handleMessage through the Handler(this) given to SearchManager in onResume, which is removed
 * again in onPause. While indexing runs, an IndexManager listener resizes a sliding status panel
 * and shows or hides a "preparing" tooltip. Scrolling schedules a delayed popup that shows the
 * reader's position in the results. onCreate must run initToolbar before onCreateOptionsMenu and
 * onResume, because they use the views and manager it sets up.
 */
package org.valrito.noorreader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.noorreader.R;
import org.valrito.noorreader.search.IndexingStatusBar;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.ReaderActivity;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.view.SearchTipWindow;
import org.valrito.noorreader.view.SlidingUpPanel;
import org.valrito.noorreader.view.ToolTipWindow;

import unnamed.CommandListener;
import unnamed.HelpFiles;
import unnamed.DialogHelper;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.search.service.Indexer;
import unnamed.SearchManager;
import unnamed.StringChecks;
import unnamed.SuggestionsAdapter;
import unnamed.ViewUtils;

/**
 * As Handler.Callback it receives search events in handleMessage; as a scroll listener on the
 * result list it drives the position popup.
 */
public class SearchActivity extends ReaderActivity implements Handler.Callback, AbsListView.OnScrollListener {
    private SearchView searchView;
    private SearchManager searchManager;
    /**
     * Plain UI-thread handler created in initToolbar and used only for the delayed position
     * updates. It is separate from the Handler(this) given to SearchManager, so clearing it never
     * drops search events.
     */
    private Handler handler;
    private InputMethodManager inputMethodManager;
    private PopupWindow positionPopup;
    private ListView resultList;
    private FrameLayout progressFrame;
    private TextView positionText;
    private ToolTipWindow toolTip;
    /**
     * Tooltip shown while indexing is still preparing. It is created in onCreate and dismissed in
     * onPause and by the index listener's onEmpty.
     */
    private ToolTipWindow preparingTip;
    /**
     * Stays null until the first global layout after the toolbar menu holds the settings item.
     * Tooltips are anchored to it.
     */
    private View settingAnchor;
    private SearchTipWindow searchTip;
    private SlidingUpPanel slidingPanel;
    private IndexingStatusBar statusBar;

    private String initialPhrase;
    /**
     * Holds the initial phrase or the rewritten text of the last search. performSearch reuses it
     * when more results are asked for while the box is empty.
     */
    private String lastQuery;
    /**
     * True while the current search continues earlier results (the "more" row), false for a fresh
     * submit. performSearch and updatePosition read it.
     */
    private boolean submitted;
    /**
     * When set, the search is limited to this one document, the hint names the current book, and
     * Home simply finishes the activity.
     */
    private String documentId;

    /**
     * Hides the keyboard whenever the search field loses focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            hideKeyboard();

            // A row tagged "-1" requests more results for the same query
            if (view.getTag(R.attr.documentId).equals("-1")) {
                // Passing true lets performSearch fall back to lastQuery if the box has been
                // cleared.
                search(true);
            } else {
                // Opens the continuous scroll reader or the paged reader, depending on the
                // configured page view type.
                Intent intent = new Intent(getApplicationContext(),
                        Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class :
                        PageViewActivity.class);
                // The list position maps to a document and item through searchManager, which also
                // backs the list adapter, so both stay in step.
                String documentId = searchManager.getDocumentId(position);
                intent.putExtra("doc_id", documentId);
                intent.putExtra("item_no", searchManager.getItemNo(position));
                intent.putExtra("result_phrase", searchView.getQuery());
                // CLEAR_TOP closes any activities above an existing instance of the reader in the
                // task instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };

    /**
     * Reacts to indexing starting (onNonEmpty) and finishing (onEmpty). Both bodies touch views,
     * so they are posted to the UI thread.
     */
    private IndexManager.Listener indexListener = new IndexManager.Listener() {
        @Override
        public void onNonEmpty() {
            SearchActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // For a single-document search, indexing of other books is ignored once this
                    // document is indexed in any way: the screen is set up as if indexing were
                    // done.
                    if (!StringChecks.isEmpty(documentId)) {
                        Indexer.BookIndexStatus status = Indexer.getInstance()
                                .getStatus(documentId);
                        if (status != Indexer.BookIndexStatus.Not_Indexed) {
                            onEmpty();
                            return;
                        }
                    }

                    // Any exception while showing the tip (for example before the anchor exists)
                    // is swallowed, so the panel update below still runs.
                    try {
                        if (preparingTip != null && !preparingTip.isShowing()) {
                            preparingTip.showAt(settingAnchor);
                        }
                    } catch (Exception e) {
                    }

                    hideKeyboard();
                    // The panel peeks at the height of the status bar's main row. It is only
                    // collapsed when nothing has failed, so a panel showing failures keeps its
                    // state.
                    slidingPanel.setPanelHeight(statusBar.getMajorStatusHeight());
                    if (statusBar.getFailedCount() == 0) {
                        slidingPanel.collapsePanel();
                    }
                    slidingPanel.invalidate();
                    slidingPanel.requestLayout();

                }
            });
        }

        @Override
        public void onEmpty() {
            SearchActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (preparingTip != null && preparingTip.isShowing()) {
                            preparingTip.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // With no failures the panel is hidden (height 0). Otherwise it stays visible
                    // at the main row height.
                    if (statusBar.getFailedCount() == 0) {
                        slidingPanel.setPanelHeight(0);
                    } else {
                        slidingPanel.setPanelHeight(statusBar.getMajorStatusHeight());
                    }
                    slidingPanel.collapsePanel();
                    slidingPanel.invalidate();
                    slidingPanel.requestLayout();
                }
            });
        }
    };
    /**
     * Each slide step resets the peek height, so the panel keeps its visible strip while dragged.
     * The other callbacks do nothing.
     */
    private SlidingUpPanel.PanelSlideListener panelListener = new SlidingUpPanel.PanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            slidingPanel.setPanelHeight(statusBar.getMajorStatusHeight());
            slidingPanel.invalidate();
            slidingPanel.requestLayout();
        }

        @Override
        public void onPanelOpened(View panel) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are loaded before anything below reads the page view type or the search
        // history.
        Configuration.getInstance().loadSettings();

        setTitle(R.string.search);

        setContentView(R.layout.search_layout);
        setBackNavigationEnabled(true);

        // The phrase is put into the search view and submitted later, in onCreateOptionsMenu.
        if (getIntent().hasExtra("result_phrase")) {
            initialPhrase = getIntent().getStringExtra("result_phrase");
            lastQuery = initialPhrase;
        }

        if (getIntent().hasExtra("document_id")) {
            documentId = getIntent().getStringExtra("document_id");
        }

        // Sets searchManager and the views, so it must come before the clearResults check below
        // and before the menu is built.
        initToolbar();
        // Held per instance, so the index listener of this instance reaches its own tip.
        preparingTip = new ToolTipWindow(this).setMessage(
                getString(R.string.wait_for_search_preparing));

        // Lets a caller ask for the shared, previous results to be dropped before the screen shows
        // them.
        if (getIntent().getBooleanExtra("clear_last_result", false) && searchManager != null) {
            searchManager.clearResults();
        }

        // Checks on every layout until the settings action view exists. The listener is never
        // removed, but after the first match it does nothing.
        findViewById(R.id.search_result_list).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (settingAnchor == null) {
                            settingAnchor = findViewById(R.id.action_setting);
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        // Pending position updates are dropped and search events are detached, so no popup or
        // dialog appears while paused. onResume restores both hooks.
        handler.removeCallbacksAndMessages(null);
        searchManager.setHandler(null);
        if (preparingTip != null && preparingTip.isShowing()) {
            preparingTip.dismiss();
        }

        IndexManager.getInstance().unregisterListener(indexListener);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissPopup();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_search);
        IndexManager.getInstance().registerListener(indexListener);
        // Routes SearchManager messages to handleMessage for as long as the activity is in the
        // foreground.
        searchManager.setHandler(new Handler(this));
        if (resultList != null) {
            // Rebinds the visible rows, since the shared result adapter may have changed while the
            // activity was paused.
            resultList.invalidateViews();
        }
        if (statusBar != null) {
            statusBar.reloadViews();
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Opens the field straight away instead of showing only the search icon.
        searchView.setIconified(false);

        ViewUtils.setFont((TextView) searchView.findViewById(R.id.search_src_text));
        if (!StringChecks.isEmpty(documentId)) {
            searchView.setQueryHint(ViewUtils.buildHint(
                    getString(R.string.search_hint_current),
                    getResources().getColor(R.color.toolbar_textColor)));
        } else {
            searchView.setQueryHint(ViewUtils.buildHint(
                    getString(R.string.search_hint_all),
                    getResources().getColor(R.color.toolbar_textColor)));
        }
        ViewUtils.setSearchViewColor(searchView, Color.WHITE);

        searchView.setSuggestionsAdapter(new SuggestionsAdapter(this,
                Configuration.getInstance().getSearchHistory()));

        // With null nothing is added. This only trims the stored history to 100 and loads it into
        // the suggestions adapter.
        saveHistory(null);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) searchView
                        .getSuggestionsAdapter();

                // Submitting with true triggers onQueryTextSubmit, so picking a suggestion runs
                // the search at once.
                searchView.setQuery(suggestionsAdapter.getSuggestion(position), true);

                return true;
            }
        });

        searchView.setOnFocusChangeListener(focusListener);

        progressFrame.setVisibility(View.INVISIBLE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submits are ignored. A search with a blank query only happens through the
                // "more" row.
                if (query != null && !query.equals("")) {
                    search(false);
                    searchManager.getResultAdapter().notifyDataSetInvalidated();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing closes the operator tip window if it is open.
                if (searchTip != null)
                    searchTip.dismiss();

                // Narrows the suggestion list to the typed text and refreshes the drop-down once
                // filtering is done.
                searchView.getSuggestionsAdapter().getFilter()
                        .filter(newText, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                searchView.getSuggestionsAdapter().notifyDataSetChanged();
                            }
                        });
                return true;
            }
        });

        if (!StringChecks.isEmpty(initialPhrase)) {
            // A phrase passed in the intent is searched at once, because the submit flag is true.
            searchView.setQuery(initialPhrase, true);
        }

        MenuItemCompat.expandActionView(searchItem);

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search action closes the whole screen, since it has no
                        // other content to go back to.
                        finish();
                        return false;
                    }
                });

        return true;
    }

    /**
     * Builds the search tip window on first use and reuses it afterwards. It is bound to the query
     * field so it can work on the typed text, and its help command opens the help page at its
     * search section.
     */
    private void handleFirstRun() {
        if (searchTip == null) {
            searchTip = new SearchTipWindow(this);
            searchTip.setQueryEditText((EditText) searchView.findViewById(R.id.search_src_text));

            searchTip.setOperatorListener(new CommandListener() {
                @Override
                public void onCommand(int command) {
                    switch (command) {
                        case R.id.search_help_view:
                            startActivity(new Intent(SearchActivity.this,
                                    AboutActivity.class)
                                    .putExtra("title",
                                            SearchActivity.this
                                                    .getString(R.string.help))
                                    .putExtra("asset_file",
                                            HelpFiles.PAGE)
                                    .putExtra("html_bookmark", "page09"));
                            break;
                    }
                }
            });

        }
        // Shown at the settings anchor each time the settings item is pressed.
        searchTip.showAt(settingAnchor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // A single-document search was opened from a book, so Home returns to it by
                // finishing. Otherwise the base class handles Home.
                if (!StringChecks.isEmpty(documentId)) {
                    finish();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }
            case R.id.action_setting:
                handleFirstRun();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // When the search view is shown, finish() is called and super.onBackPressed() still runs
        // after it.
        if (searchView != null && searchView.isShown()) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Must run after setContentView, because it looks up the list, progress frame, status bar and
     * sliding panel in that layout.
     */
    public void initToolbar() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchManager = SearchManager.getInstance();
        handler = new Handler();

        progressFrame = findViewById(R.id.search_result_list_progress_frame);

        positionPopup = createPopup(R.layout.search_list_position);
        positionText = positionPopup.getContentView().findViewById(
                R.id.search_result_list_position);

        resultList = findViewById(R.id.search_result_list);

        ViewUtils.setFont(positionText);

        resultList.setAdapter(searchManager.getResultAdapter());

        resultList.setOnScrollListener(this);

        resultList.setOnItemClickListener(itemClickListener);

        statusBar = findViewById(R.id.indexing_statusbar);

        // The status bar is told which document this search is for, so its readiness can reflect
        // that one book.
        statusBar.setInitialDocumentId(documentId);

        slidingPanel = findViewById(R.id.activityRoot);
        slidingPanel.setShadowDrawable(getResources().getDrawable(
                R.drawable.above_shadow));
        slidingPanel.setAnchorPoint(0.5f);
        slidingPanel.setPanelSlideListener(panelListener);

        // Starts hidden when no indexing failures exist, the same rule the index listener applies
        // in onEmpty.
        if (statusBar.getFailedCount() == 0) {
            slidingPanel.setPanelHeight(0);
        } else {
            slidingPanel.setPanelHeight(statusBar.getMajorStatusHeight());
        }
    }

    /**
     * Returns one right-aligned tooltip, created on the first call and reused. search() uses it to
     * show the "not ready" message.
     */
    private ToolTipWindow checkAppUpdate() {
        if (toolTip == null) {
            toolTip = new ToolTipWindow(this, 2500);
            toolTip.setGravity(Gravity.RIGHT);
        }
        return toolTip;
    }

    /**
     * Wrap-content popup with no background, used for the small position label.
     */
    private PopupWindow createPopup(int layoutId) {
        PopupWindow popup = new PopupWindow(this);
        popup.setContentView(getLayoutInflater().inflate(layoutId, null));
        popup.setBackgroundDrawable(null);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        return popup;
    }

    private void hideKeyboard() {
        try {
            // The catch also covers calls made before onCreateOptionsMenu, when searchView is
            // still null.
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPopup() {
        if (positionPopup.isShowing()) {
            positionPopup.dismiss();
        }
    }

    // Shows a "position from count" popup beside the last visible row; the trailing
    // "more results" row is not counted while a first page of 50 results is shown.
    private void updatePosition(final boolean force) {
        // The 500 ms delay, together with onScroll clearing the handler first, means only the last
        // scroll in a burst shows the popup. Example: the first page holds 50 results plus the
        // "more" row, so getCount is 51. With row 50 last visible and submitted false, endPosition
        // becomes 49 and count becomes 50, and the label reads "50 from 50".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int endPosition = resultList.getLastVisiblePosition()
                            - ((!submitted
                            && resultList.getLastVisiblePosition() == 50 || force) ? 1
                            : 0);

                    int count = resultList.getCount()
                            - (!submitted && resultList.getCount() == 51 ? 1 : 0);

                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted.
                    View childAt = resultList
                            .getChildAt(endPosition
                                    - resultList
                                    .getFirstVisiblePosition());
                    int[] pos = new int[2];
                    childAt.getLocationOnScreen(pos);

                    // The popup is placed at the row's top and shown only if its bottom fits on
                    // the display. Otherwise the update is retried with force, which moves one row
                    // up and skips this check.
                    if (force
                            || pos[1]
                            + positionPopup.getContentView()
                            .getHeight() < getWindowManager()
                            .getDefaultDisplay().getHeight()) {
                        // While the keyboard is taking text, the popup is not shown, so it cannot
                        // cover the input.
                        if (!inputMethodManager.isAcceptingText()) {
                            positionText.setText(String.format("%d %s %d",
                                    ++endPosition, getString(R.string.from),
                                    count));
                            positionPopup.showAtLocation(resultList, Gravity.NO_GRAVITY, 0,
                                    pos[1]);
                        }
                    } else {
                        updatePosition(true);
                    }
                } catch (NullPointerException | WindowManager.BadTokenException e) {
                }
            }
        }, 500);
    }

    /**
     * Moves the query to the front of the history without duplicates. For example, [a, b] plus b
     * gives [b, a]. The list is then capped at 100 by dropping the oldest entries from the end,
     * saved, and pushed into the suggestions adapter.
     */
    private void saveHistory(String query) {
        List<String> history = Configuration.getInstance().getSearchHistory();

        if (query != null) {
            if (history.contains(query)) {
                history.remove(query);
            }
            history.add(0, query);
        }

        for (; history.size() > 100; ) {
            history.remove(history.size() - 1);
        }

        Configuration.getInstance().setSearchHistory(history);

        SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) searchView
                .getSuggestionsAdapter();
        suggestionsAdapter.setSuggestions(history);
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        suggestionsAdapter.notifyDataSetInvalidated();
    }

    private void search(boolean submitted) {
        // Stored before performSearch, which reads the field to decide how to handle a blank box.
        this.submitted = submitted;
        dismissPopup();
        hideKeyboard();
        // If the index is not ready, only a tooltip is shown and no search starts.
        if (statusBar.isIndexReady()) {
            performSearch();
        } else {
            checkAppUpdate().setMessage(
                    getString(R.string.search_is_not_ready)).showAt(settingAnchor);
        }
    }

    private void performSearch() {
        // The progress frame stays visible until handleMessage hides it, or until the blank-query
        // path below hides it.
        progressFrame.setVisibility(View.VISIBLE);

        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);

        searchTextView.dismissDropDown();

        CharSequence query = searchView.getQuery();
        if (query == null || query.toString().trim().equals("")) {
            // A blank fresh search, or a "more" request with no earlier query, shows the parser
            // error and stops here.
            if (!submitted || StringChecks.isEmpty(lastQuery)) {
                DialogHelper.showMessage(this, R.string.parser_error, android.R.string.ok, null);
                progressFrame.setVisibility(View.INVISIBLE);
                hideKeyboard();
                return;
            } else {
                query = lastQuery;
            }
        }

        // Shorthand operators become words. Example: "a & !b" becomes "a & NOTb" and then "a AND
        // NOTb".
        String processedQuery = query.toString().replace("!", "NOT").replace("&", "AND");
        lastQuery = processedQuery;

        String[] docidList = null;
        // A null documentId leaves the list null, which searches the whole library. Otherwise the
        // search is limited to that one document.
        if (documentId != null) {
            docidList = new String[1];
            docidList[0] = documentId;
        }

        // Only the MainText field of stories is searched.
        searchManager.startSearch(processedQuery, submitted,
                new String[]{Story.MainText.name()}, docidList);
        // History keeps the rewritten form, so choosing it again submits the operator words.
        saveHistory(processedQuery);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only when rows are visible: pending updates are cancelled, the popup is hidden, and a
        // new update is scheduled.
        if (visibleItemCount != 0) {
            handler.removeCallbacksAndMessages(null);
            dismissPopup();
            updatePosition(false);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Events are matched by the ordinal of SearchMessages.
        if (msg.what == SearchMessages.Error_IO.ordinal()) {
            DialogHelper.showMessage(this, R.string.io_error, android.R.string.ok, null).show();
        } else if (msg.what == SearchMessages.Error_Parser.ordinal()) {
            DialogHelper
                    .showMessage(this, R.string.parser_error, android.R.string.ok, null)
                    .show();
        } else if (msg.what == SearchMessages.Error_Inefficient_Query.ordinal()) {
            DialogHelper.showMessage(this, R.string.inefficient_query, android.R.string.ok, null).show();
        } else if (msg.what == SearchMessages.Error_Nothing_Indexed.ordinal()) {
            DialogHelper.showMessage(this, R.string.library_empty, android.R.string.ok, null).show();
        } else if (msg.what == SearchMessages.END.ordinal()) {
            if (resultList.getAdapter() != null
                    && resultList.getAdapter().getCount() > 0) {
                DialogHelper
                        .showMessage(this, R.string.search_finished, android.R.string.ok, null)
                        .show();
            } else {
                DialogHelper
                        .showMessage(this, R.string.search_no_result, android.R.string.ok, null)
                        .show();
            }
            resultList.invalidateViews();
        }

        // Every message, including ones not matched above, ends the progress display and hides the
        // keyboard.
        progressFrame.setVisibility(View.INVISIBLE);
        hideKeyboard();

        return true;
    }
}
