/*
 * Shows a document's table of contents in a fragment, with a toolbar search that filters its
 * entries. onCreate reads the "doc_id" and "item_no" extras, looks up the database path and
 * document through StoreService, and gives a DocumentLoadTask and a starting TocNode to a
 * TocFragment before committing it into the content container. The search listeners call that same
 * fragment instance, which onCreate assigns to bookIndexFragment.
 */
package org.valrito.noorreader.sampleviewer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;

import unnamed.BaseActivity;
import unnamed.ViewUtils;
import unnamed.DocumentLoadTask;
import unnamed.TocFragment;
import unnamed.StringChecks;

public class SampleBookIndexActivity extends BaseActivity {

    public TocFragment bookIndexFragment;
    public MenuItem searchMenuItem;
    public SearchView searchView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.table_of_content);

        setContentView(R.layout.activity_book_index);
        enableParentActivity(true);
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        String docId = getIntent().getStringExtra("doc_id");
        final String itemNo = getIntent().getStringExtra("item_no");

        bookIndexFragment = new TocFragment();
        // If any lookup throws, the exception is only printed and the fragment is still committed,
        // without a load task or selected node; a failure after setSubtitle leaves the subtitle
        // already set.
        try {
            String dbPath = StoreService.getInstance().getDbPath(docId);
            Document document = StoreService.getInstance().getDocument(docId);
            setSubtitle(document.getTitle(TitleType.SHORT));
            // The selected node is the table-of-contents entry where the requested item's range
            // starts.
            TocNode selectedNode = document.getItemByNo(itemNo).getRange().getStartToc();
            bookIndexFragment.loadTask = new DocumentLoadTask(dbPath);
            bookIndexFragment.selectedNode = selectedNode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The document id goes into the arguments even when the lookups above failed.
        Bundle args = new Bundle();
        args.putString("doc_id", docId);
        bookIndexFragment.setArguments(args);
        FragmentManager fr = getSupportFragmentManager();
        FragmentTransaction ft = fr.beginTransaction();
        // puts the fragment in the container, replacing any restored one
        ft.replace(R.id.contentFragment, bookIndexFragment, null);
        ft.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.index_view_menu, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ViewUtils.styleSearchView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                // A submitted empty query clears the filter rather than filtering, whereas
                // onQueryTextChange below passes every text, empty included, straight to filter.
                if (!StringChecks.isEmpty(query))
                    bookIndexFragment.filter(query);
                else
                    bookIndexFragment.resetFilter();
                // Focus is requested back on the search view after each submit.
                searchView.requestFocus();
                return true;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                bookIndexFragment.filter(query);
                return true;
            }
        });
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button finishes this activity, returning to the previous screen on the
        // back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
