/*
 * A TOC-only variant of the book index screen: it reuses activity_book_index with the tab row
 * hidden and places a single TocFragment in the content container. The subtitle comes straight
 * from the intent's subtitle extra instead of opening the document, and no TOC node is
 * preselected. The search box filters only the TOC: typing filters on every change, and an empty
 * submit resets the filter.
 */
package org.valrito.noorreader.library.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;

import unnamed.ToolbarActivity;
import unnamed.DocumentIds;
import unnamed.StringChecks;
import unnamed.TocFragment;
import unnamed.UpdateMbkToc;
import unnamed.ViewUtils;

public class BookSimpleIndexActivity extends ToolbarActivity {
    public MenuItem searchMenuItem;
    public SearchView searchView;

    public TocFragment tocFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.table_of_content);
        setContentView(R.layout.activity_book_index);
        enableParentActivity(true);
        // The shared layout includes the tab row, which this screen does not need, so it is
        // hidden.
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        String docId = getIntent().getStringExtra("doc_id");
        DocFormat format = (DocFormat) getIntent().getSerializableExtra("doc_format");

        // A missing doc_format extra falls back to MBK.
        if (format == null)
            format = DocFormat.MBK;

        String subTitle = getIntent().getStringExtra("subtitle");
        setSubtitle(subTitle);

        TocFragment toc = new TocFragment();
        // The TOC is loaded by the series id derived from doc_id.
        toc.loadTask = new UpdateMbkToc(DocumentIds.getSeriesId(docId));
        // Nothing is selected because this screen never resolves a current position in the
        // document.
        toc.selectedNode = null;
        tocFragment = toc;

        Bundle arguments = new Bundle();
        arguments.putString("doc_id", docId);
        tocFragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        fragmentTransaction.replace(R.id.contentFragment, tocFragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index_view_menu, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ViewUtils.styleSearchView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submit clears the filter; a non-empty one applies it.
                if (!StringChecks.isEmpty(s)) {
                    tocFragment.filter(s);
                } else {
                    tocFragment.resetFilter();
                }

                // Focus is requested back so the search view stays active after a submit.
                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each text change, including one to empty, goes to filter rather than
                // resetFilter.
                tocFragment.filter(s);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
