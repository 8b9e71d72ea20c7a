/*
 * Robolectric tests of the library search screen for content, title and author queries. Before
 * each test the library gets two books, and two volumes get indexed texts. One of those volumes
 * holds two texts and the other one, and three of those texts contain "fox". Each test starts the
 * screen through start, which keeps the controller in a static field so that @After can tear it
 * down. Content searches run on the SearchManager and SearchEngine threads, so awaitSearch joins
 * them between main-looper idles. Results are read back as "title: text" lines built from the list
 * adapters, and kept queries are read from the newest entry of Configuration's search history.
 */
package org.valrito.noorreader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookIndexTask;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryFragment;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.StoreSearchActivity;
import org.valrito.testing.LibraryRows;
import org.valrito.testing.Services;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.SearchEngine;
import unnamed.SearchEntry;
import unnamed.SearchManager;
import unnamed.Series;
import unnamed.SeriesSubject;
import unnamed.Subject;

/**
 * Library search: by content in the library index, by title and by author in the library rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySearchActivityTest {

    @Before
    public void library() throws Exception {
        // Arguments are id, title, a number and author; the index rows below use volume ids formed
        // as the series id, an underscore and a volume number.
        LibraryRows.add("1001", "گلستان", "11", "سعدی شیرازی");
        LibraryRows.add("1006", "پیامبر", "14", "جبران خلیل جبران");
        // Holds two texts for one volume, so a "fox" query gives two hits in this book and one in
        // the next.
        LibraryRows.index("1001_001", "The quick brown fox jumps", "A fox and a dog");
        LibraryRows.index("1006_001", "Another fox story", "Nothing here");
    }

    private static ActivityController<LibrarySearchActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static LibrarySearchActivity start(Intent intent) {
        // setClass replaces any component on the given intent, so callers pass only the extras.
        controller = Robolectric.buildActivity(LibrarySearchActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), LibrarySearchActivity.class));
        return controller.setup().get();
    }

    private static LibrarySearchActivity start(String query, SearchType type) {
        // The query and the search type travel as the extras the activity reads at startup.
        return start(new Intent().putExtra("search_query", query).putExtra("SearchType", type));
    }

    /** Runs the main looper until the search threads have handed their results over. */
    private static void awaitSearch() throws InterruptedException {
        // The first idle lets the activity start its search on the main looper.
        ShadowLooper.idleMainLooper();
        // SearchEngine.instance may still be null when no content search has run, so a null thread
        // is put in the array and skipped.
        for (Thread thread : new Thread[] {SearchManager.getInstance().searchThread,
                SearchEngine.instance == null ? null : SearchEngine.instance.searchThread}) {
            if (thread != null) {
                // A bounded join: after 5 seconds the test goes on, and a later assertion fails
                // instead of the test hanging.
                thread.join(5000);
            }
        }
        // The second idle delivers the results the threads posted back to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated with a null convertView, so every adapter position is read even
            // when it is not laid out on screen. Each row must have text1 and text2.
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(": ")
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void contentSearchListsHitsAndKeepsTheQueryInHistory() throws Exception {
        LibrarySearchActivity activity = start("fox", SearchType.BOOK_CONTENT);
        awaitSearch();

        SearchResultFragment fragment = (SearchResultFragment) activity.getCurrentFragment();
        // Three hits: the one in volume 1006_001 is listed first, followed by both texts of
        // 1001_001.
        assertEquals("پیامبر: Another fox story\nگلستان: The quick brown fox jumps\nگلستان: A fox and a dog\n",
                rows(fragment.resultList));
        assertEquals(View.VISIBLE, activity.filterButton.getVisibility());
        // A query that found hits is saved in the content-type history.
        assertEquals("fox", lastQuery(SearchType.BOOK_CONTENT));
    }

    @Test
    public void theReadersSearchLooksInItsBookOnly() throws Exception {
        // An empty query with a series id is how the reader opens the search for its own book.
        LibrarySearchActivity activity = start(new Intent().putExtra("search_query", "")
                .putExtra("series_id", "1001").putExtra("clear_last_result", true));
        // No result fragment exists until a query is submitted.
        assertNull(activity.getCurrentFragment());
        // Passing true submits the query, which starts the search.
        activity.searchView.setQuery("fox", true);
        awaitSearch();
        SearchResultFragment results = (SearchResultFragment) activity.getCurrentFragment();
        // Only the two hits of series 1001 come back, although volume 1006_001 also contains
        // "fox".
        assertEquals("گلستان: The quick brown fox jumps\nگلستان: A fox and a dog\n", rows(results.resultList));
        // The filter is preset to the title of the reader's book.
        assertEquals("[گلستان]", results.filterView.getFilters().toString());
    }

    @Test
    public void facetsNarrowToABookAndFiltersToASubject() throws Exception {
        // Only series 1001 gets subject h, so filtering by History later keeps that book's hits
        // and drops the other's.
        LibraryDataProvider.getInstance().replaceSubjects(List.of(new Subject("h", "History")),
                List.of(new SeriesSubject("1001", "h")));
        LibrarySearchActivity activity = start("fox", SearchType.BOOK_CONTENT);
        awaitSearch();
        SearchResultFragment results = (SearchResultFragment) activity.getCurrentFragment();

        results.facetCheckBox.performClick();
        awaitSearch();
        SearchFacetFragment facets = (SearchFacetFragment) activity.getCurrentFragment();
        // One facet row per book with its hit count: 2 for series 1001 and 1 for series 1006.
        assertEquals("گلستان: 2\nپیامبر: 1\n", rows(facets.resultList));
        // Position 1 is the row of series 1006.
        facets.resultList.performItemClick(null, 1, 1);
        awaitSearch();
        // Choosing a facet returns to the same results fragment instead of creating a new one.
        assertSame(results, activity.getCurrentFragment());
        assertEquals("پیامبر: Another fox story\n", rows(results.resultList));
        // While the results are narrowed to a book, the facet box is hidden and the filter icon
        // switches to its filled form.
        assertEquals(View.INVISIBLE, results.facetCheckBox.getVisibility());
        assertEquals(R.drawable.ic_action_filter_filled,
                Shadows.shadowOf(activity.filterButton.getDrawable()).getCreatedFromResId());

        activity.filterButton.performClick();
        // Lets the drawer's open animation finish before its state is checked.
        Views.settle(activity);
        assertTrue(results.filterDrawer.isDrawerOpen(results.filterView));
        SearchFilterView filters = results.filterView;
        assertEquals("[پیامبر]", filters.getFilters().toString());
        // Position 3 in the filter list is the History subject, which replaces the book filter, as
        // the next assertion confirms.
        filters.listView.getAdapter().getView(3, null, filters.listView).performClick();
        assertEquals("[History]", filters.getFilters().toString());
        // Applying the filter closes the drawer and runs the search again under the subject
        // filter.
        filters.findViewById(R.id.btn_apply_filter).performClick();
        awaitSearch();
        Views.settle(activity);
        assertFalse(results.filterDrawer.isDrawerOpen(results.filterView));
        assertEquals("گلستان: The quick brown fox jumps\nگلستان: A fox and a dog\n", rows(results.resultList));
    }

    private static String lastQuery(SearchType type) {
        List<SearchEntry> history = Configuration.getInstance().getSearchHistory(type);
        // Returns null for an empty history, so tests can assert that a query was not kept.
        return history.isEmpty() ? null : history.get(0).getQuery();
    }

    private static String titles(LibraryFragment fragment) {
        StringBuilder s = new StringBuilder();
        for (Series series : fragment.adapter.items) {
            // Each title is followed by ';', so one book gives a single title and a trailing
            // separator.
            s.append(series.getTitle()).append(';');
        }
        return s.toString();
    }

    @Test
    public void authorAndTitleSearchListLibraryBooksAndOfferTheStoresMore() throws Exception {
        LibrarySearchActivity activity = start("سعدی", SearchType.BOOK_AUTHOR);
        AuthorSearchFragment authors = (AuthorSearchFragment) activity.getCurrentFragment();
        // No awaitSearch here: the snackbar appears once the store's count has arrived, and that
        // count is the signal to wait for.
        assertTrue(Wait.until(() -> authors.snackbar != null));
        assertEquals("گلستان;", titles(authors));
        assertEquals(View.GONE, activity.filterButton.getVisibility());
        assertEquals("سعدی", lastQuery(SearchType.BOOK_AUTHOR));
        // The snackbar reports that the store found 2 books for the same author query.
        assertEquals(activity.getString(R.string.value_found_from_shop, "2"),
                ((TextView) authors.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Its action opens the store search with the unchanged query.
        authors.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreSearchActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("سعدی", store.getStringExtra("SearchQuery"));

        // Another type searches the query again; a title no book has leaves the history alone.
        activity.typeSpinner.setSelection(SearchType.BOOK_TITLE.ordinal());
        // The idle lets the spinner's selection reach its listener, which swaps in the title
        // fragment and runs the query again.
        ShadowLooper.idleMainLooper();
        BookTitleSearchFragment books = (BookTitleSearchFragment) activity.getCurrentFragment();
        // The author query matches no title, so the wait ends when the count is zero and the
        // adapter has stopped loading.
        assertTrue(Wait.until(() -> books.resultsAdapter.getTotalCount() == 0 && !books.adapter.loading));
        // A title search without results adds nothing to the title history.
        assertNull(lastQuery(SearchType.BOOK_TITLE));
        activity.searchView.setQuery("پیامبر", true);
        ShadowLooper.idleMainLooper();
        // A new query reuses the title fragment already shown.
        assertSame(books, activity.getCurrentFragment());
        assertTrue(Wait.until(() -> titles(books).equals("پیامبر;")));
        assertEquals("پیامبر", lastQuery(SearchType.BOOK_TITLE));
    }

    @Test
    public void noHitsAnEmptyIndexOrLibraryAndBackWithTheFilterOpen() throws Exception {
        LibrarySearchActivity activity = start("zebra", SearchType.BOOK_CONTENT);
        awaitSearch();
        SearchResultFragment results = (SearchResultFragment) activity.getCurrentFragment();
        // "zebra" appears in no indexed text, so the list is empty and a toast says so.
        assertEquals(0, results.resultList.getAdapter().getCount());
        assertEquals(activity.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        // A query without hits is not kept in the content history either.
        assertNull(lastQuery(SearchType.BOOK_CONTENT));

        // The index removed (as a re-index does): the dialog offers the store.
        ReaderApp.clearSearchIndex();
        // With the index gone, the search does not list results; it shows the library-empty dialog
        // instead.
        activity.search("fox");
        awaitSearch();
        assertEquals(activity.getString(R.string.library_empty), Views.dialogMessage());
        // The dialog's positive button opens the store.
        Views.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(StoreActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // No book in the library: no search starts and the last query stays.
        LibraryDataProvider.getInstance().clearSeries();
        // With no series in the library, runSearch starts nothing: the fragment's query stays
        // "fox" and the dialog remains open.
        results.runSearch("dog");
        assertEquals("fox", results.query);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Opens the filter drawer so that the first back press has something to close.
        activity.filterButton.performClick();
        Views.settle(activity);
        // The first back press closes the open drawer instead of finishing the screen.
        activity.onBackPressed();
        Views.settle(activity);
        assertFalse(results.filterDrawer.isDrawerOpen(results.filterView));
        assertFalse(activity.isFinishing());
        // With the drawer closed, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theIndexingBarShowsWhileBooksWaitAndTheSearchRunsAgainAfter() throws Exception {
        Services.bookService();   // as the start leaves it: the bar names the running book through it
        LibrarySearchActivity activity = start("fox", SearchType.BOOK_CONTENT);
        awaitSearch();
        SearchResultFragment results = (SearchResultFragment) activity.getCurrentFragment();
        // With nothing being indexed, the indexing panel stays hidden.
        assertEquals(PanelState.HIDDEN, results.slidingPanel.getPanelState());

        // Another book's indexing holds the queue while a new book waits: the task of a book
        // indexed already completes at once, and its listener keeps the worker.
        Semaphore running = new Semaphore(0);
        IndexManager manager = IndexManager.getInstance();
        BookIndexTask holding = new BookIndexTask("1001_001");
        holding.listener = new BookIndexTask.IndexListener() {
            public void onStart(String bookId) {
            }

            public void onProgress(String bookId, int progress) {
            }

            public void onComplete(String bookId) {
                running.acquireUninterruptibly();
            }

            public void onError(Exception e, String bookId) {
            }

            public void onCancel(String bookId) {
            }
        };
        // Submitted straight to the queue at priority 0, so the worker is held before the new book
        // is enqueued.
        manager.queue.submit(holding, 0);
        LibraryRows.add("1004", "الشفاء", "13", "ابن سینا");
        // The new book waits at the highest int priority behind the held worker.
        manager.enqueue(Integer.MAX_VALUE, "1004_001");
        Views.settle(activity);
        // A waiting book brings the panel up collapsed.
        assertEquals(PanelState.COLLAPSED, results.slidingPanel.getPanelState());
        // Pausing and resuming makes the bar redraw its status text.
        controller.pause().resume();
        assertTrue(results.indexingBar.majorStatusText.getText().toString()
                .contains(activity.getString(R.string.message_indexing) + " 1 "));
        assertTrue(results.indexingBar.majorStatusText.getText().toString().contains("\nگلستان"));

        // The new volume's text is indexed before the worker is released, so the search that runs
        // again can find it.
        LibraryRows.index("1004_001", "A fox in the east");
        // Unblocks onComplete; the queue empties and the panel hides.
        running.release();
        // panelHidden is polled because it is set from the indexing callbacks.
        assertTrue(Wait.until(() -> results.panelHidden));
        awaitSearch();
        Views.settle(activity);
        assertEquals(PanelState.HIDDEN, results.slidingPanel.getPanelState());
        // The search that ran again now lists the new book's hit.
        assertTrue(rows(results.resultList).contains("الشفاء: A fox in the east\n"));
    }

    @Test
    public void aHitOpensTheReaderThereAndTheFindBarStepsThroughTheHits() throws Exception {
        LibrarySearchActivity activity = start("fox", SearchType.BOOK_CONTENT);
        awaitSearch();
        SearchResultFragment results = (SearchResultFragment) activity.getCurrentFragment();
        // Position 1 is the first hit of volume 1001_001, which is why the reader gets that id and
        // index 1.
        results.resultList.performItemClick(null, 1, 1);
        Intent reader = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001_001", reader.getStringExtra("doc_id"));
        assertEquals(1, reader.getIntExtra("search_result_index", -1));

        // The reader's find bar over the same result, at the opened hit.
        FindBar bar = new FindBar(activity, null);
        List<Integer> steps = new ArrayList<>();
        bar.navigateListener = new FindBar.OnNavigateListener() {
            public void onNavigate(int matchIndex) {
                steps.add(matchIndex);
            }

            public void onClose() {
                steps.add(-1);
            }
        };
        SearchManager manager = SearchManager.getInstance();
        // Three hits with current index 1 read as "2/3", because the count is shown one-based.
        bar.setSearchResult(manager.result.hits.size(), 1, manager.query);
        assertTrue(bar.queryDescription.getText().toString().endsWith(" \"fox\""));
        assertTrue(bar.indexCount.getText().toString().contains("2/3"));
        // Next moves to index 2 ("3/3") and disables itself at the last hit.
        bar.nextButton.performClick();
        assertTrue(bar.indexCount.getText().toString().contains("3/3"));
        assertFalse(bar.nextButton.isEnabled());
        // Two prev presses reach index 1 and then 0, and prev is disabled at the first hit.
        bar.prevButton.performClick();
        bar.prevButton.performClick();
        assertFalse(bar.prevButton.isEnabled());
        bar.findViewById(R.id.btn_close).performClick();
        // The listener received each step's index, then -1 when the bar was closed.
        assertEquals(List.of(2, 1, 0, -1), steps);
    }
}
