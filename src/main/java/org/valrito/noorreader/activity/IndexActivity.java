/*
 * Shows a document's table of contents as a tree and lets the user search it. onCreate opens the
 * document named by the document_id extra, finishing with result 1001 if that fails, then styles
 * the tree's address bar and builds a FilteredTocAdapter from the tree's entries. A ViewSwitcher
 * shows child 1 while a query is active and child 0 otherwise. Searches run when the query is
 * submitted, or a second after typing stops through a Handler and searchRunnable. Tapping a result
 * opens the referenced item in the scrolling or paged reader.
 */
package org.valrito.noorreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderActivity;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.library.ui.view.TreeListView;

import org.valrito.nbk.domain.Document;
import unnamed.Direction;
import unnamed.LibraryDocument;
import unnamed.Series;
import unnamed.StringChecks;
import unnamed.FilteredTocAdapter;
import org.valrito.nbk.domain.TocNode;
import unnamed.ViewUtils;

public class IndexActivity extends ReaderActivity {
    private Document document;
    private TreeListView tocList;
    private FilteredTocAdapter tocAdapter;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private ViewSwitcher switcher;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.table_of_content);
        setContentView(R.layout.index_fragment_layout);
        switcher = findViewById(R.id.switcher);
        tocList = findViewById(R.id.toc_list);
        String documentId = getIntent().getStringExtra("document_id");

        try {
            // Any exception while opening finishes the activity with result code 1001. It returns
            // before the toolbar, the item and the handler are set up.
            document = LibraryService.getInstance().openDocument(documentId);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(1001);
            finish();
            return;
        }

        initToolbar();

        String itemId = getIntent().getStringExtra("item_id");
        // With an item_id extra, the tree opens at that item of this document.
        if (!StringChecks.isEmpty(itemId)) {
            tocList.openItem(documentId, itemId);
        }

        // Created on the main thread, so the posted searchRunnable runs there and can touch the
        // views.
        handler = new Handler();
    }

    private void initToolbar() {
        tocList.setAddressBarTypeface(Font.REGULAR.getTypeface());
        // Right-to-left layout, paired with the RTL drawables for the address bar's middle and
        // first items.
        tocList.setDirection(Direction.RTL);
        tocList.setAddressBarStyle(R.drawable.addressbar_bg, R.drawable.addressbar_middle_rtl_selector, R.drawable.addressbar_first_rtl_selector, R.drawable.addressbar_first_rtl_selector);
        tocList.setAddressBarItemTextSize(getResources().getDimensionPixelSize(R.dimen.book_index_titlebar_font_size));
        tocList.setAddressBarHeight(getResources().getDimensionPixelSize(R.dimen.file_explorer_header_height));

        Series seriesInfo = LibraryService.getInstance().findSeries(document.getSeriesInfo().getId());
        List<LibraryDocument> libraryBooks = LibraryService.getInstance().getDocumentsInSeries(seriesInfo.getSeriesId());
        List<Document> books = new ArrayList<Document>(libraryBooks.size());
        LibraryService libraryService = LibraryService.getInstance();
        for (int i = 0, libraryBooksSize = libraryBooks.size(); i < libraryBooksSize; i++) {
            try {
                books.add(libraryService.openDocument(libraryBooks.get(i).getId()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The adapter is built once, from a list taken from the tree's root at this point. Later
        // filtering works on that list.
        tocAdapter = new FilteredTocAdapter(this, tocList.getRoot().toList(false));
        ListView filteredTocList = findViewById(R.id.filtered_toc_list);
        filteredTocList.setAdapter(tocAdapter);
        filteredTocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each entry's reference is parsed as a URI whose doc_id and item_no query
                // parameters pick the document and item to open. A missing item_no is passed on as
                // an empty string.
                Uri tocEntry = Uri.parse(tocAdapter.getItem(position).getReference());
                // The reader class follows the configured page view type: CONTINUOUS opens
                // ScrollViewActivity, and any other value opens PageViewActivity.
                Intent intent = new Intent(IndexActivity.this, Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
                intent.putExtra("doc_id", tocEntry.getQueryParameter("doc_id"));
                intent.putExtra("item_no", tocEntry.getQueryParameter("item_no") != null ? tocEntry.getQueryParameter("item_no") : "");
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of that
                // reader in the task, instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index_view_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The hint text is built in the toolbar's text color.
        searchView.setQueryHint(ViewUtils.buildHint(getString(R.string.search_hint_toc), getResources().getColor(R.color.toolbar_textColor)));
        ViewUtils.setSearchViewColor(searchView, -1);
        ViewUtils.setFont((TextView) searchView.findViewById(R.id.search_src_text));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty submit cancels any pending debounced search and filters at once. An
                // empty one switches back to child 0 without filtering.
                if (!StringChecks.isEmpty(query)) {
                    handler.removeCallbacks(searchRunnable);
                    tocAdapter.filter(searchView.getQuery().toString());
                    switcher.setDisplayedChild(1);
                } else {
                    switcher.setDisplayedChild(0);
                }
                // Keeps the search box focused after the switch. Returning true marks the submit
                // as handled by this listener.
                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounce: filter only after typing pauses for a second
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 1000);
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search always returns to child 0, even if filtered results were
                // showing. The adapter's last filter is left as it was.
                switcher.setDisplayedChild(0);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes this activity. Every other item goes to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Runs one second after the last keystroke. It reads the query when it runs, not when it was
     * posted, so it filters by the latest text. An empty query switches back to child 0 instead.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String query = searchView.getQuery().toString();
            if (!StringChecks.isEmpty(query)) {
                tocAdapter.filter(query);
                switcher.setDisplayedChild(1);
            } else {
                switcher.setDisplayedChild(0);
            }
            searchView.requestFocus();
        }
    };
}
