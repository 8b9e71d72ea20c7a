/*
 * Shows a document's table of contents, page marks and comments as three fragments stacked in one
 * container, switched by three buttons that show one fragment and hide the other two. onCreate
 * reads doc_id and item_no from the intent, opens the document for its short title and the TOC
 * node where that item starts, and preselects that node. The search box filters both the TOC and
 * the comments adapter and disables the page mark button while a query is active. A sync started
 * from the menu shows a progress bar that busEventListener hides and follows with reloads when a
 * SyncEvent arrives.
 */
package org.valrito.noorreader.library.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionExpandListener;
import unnamed.BookmarkFragment;
import unnamed.DocumentIds;
import unnamed.ActionExpandCallback;
import unnamed.NoorSyncAdapter;
import unnamed.PageMarkFragment;
import unnamed.StringChecks;
import unnamed.TocFragment;
import unnamed.ToastHelper;
import unnamed.UpdateMbkToc;
import unnamed.ViewUtils;

public class BookIndexActivity extends BaseDrawerActivity implements View.OnClickListener {

    public MenuItem searchMenuItem;
    public SearchView searchView;

    public Button indexButton, pageMarkButton, commentsButton;

    public TocFragment tocFragment;
    public BookmarkFragment pageMarkFragment;
    public PageMarkFragment commentsFragment;

    public SmoothProgressBar progressBar;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; MAIN thread mode delivers
     * events on the UI thread, so the handler can touch views directly.
     */
    public Object busEventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(NoorSyncAdapter.SyncEvent event) {
            progressBar.setVisibility(View.GONE);

            // reload the lists whose content was synced
            if ((event.flags & 4) > 0) {
                commentsFragment.reloadComments();
            }
            // The two bits are tested independently, so flags 6 (4 | 2) reloads both lists, while
            // flags 1 reloads neither but still hides the bar.
            if ((event.flags & 2) > 0) {
                pageMarkFragment.reloadComments();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is consumed only when the fragment is visible and finishActionMode reports true.
        // Otherwise the check passes to the next fragment, then to the activity.
        if (pageMarkFragment != null && pageMarkFragment.isVisible()) {
            if (pageMarkFragment.finishActionMode()) {
                return;
            }
        }

        if (commentsFragment != null && commentsFragment.isVisible()) {
            if (commentsFragment.finishActionMode()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The selected state follows the tapped button. Each branch shows that button's fragment,
     * hides the other two and commits.
     */
    @Override
    public void onClick(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (view.getId() == R.id.btnIndex) {
            indexButton.setSelected(true);
            pageMarkButton.setSelected(false);
            commentsButton.setSelected(false);

            fragmentTransaction.hide(commentsFragment);
            fragmentTransaction.show(tocFragment);
            fragmentTransaction.hide(pageMarkFragment);
            fragmentTransaction.commit();
        } else if (view.getId() == R.id.btnPageMark) {
            indexButton.setSelected(false);
            pageMarkButton.setSelected(true);
            commentsButton.setSelected(false);

            fragmentTransaction.hide(commentsFragment);
            fragmentTransaction.show(pageMarkFragment);
            fragmentTransaction.hide(tocFragment);
            fragmentTransaction.commit();
        } else if (view.getId() == R.id.btnComments) {
            indexButton.setSelected(false);
            pageMarkButton.setSelected(false);
            commentsButton.setSelected(true);

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.show(commentsFragment);
            fragmentTransaction.hide(tocFragment);
            fragmentTransaction.hide(pageMarkFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitle(R.string.table_of_content);
        enableParentActivity(true);

        progressBar = findViewById(R.id.loading_header);
        // The bar is shown immediately if a sync is already running, because only a later
        // SyncEvent hides it.
        progressBar.setVisibility(NoorSyncAdapter.isSyncing() ? View.VISIBLE : View.GONE);

        indexButton = findViewById(R.id.btnIndex);
        pageMarkButton = findViewById(R.id.btnPageMark);
        commentsButton = findViewById(R.id.btnComments);

        indexButton.setOnClickListener(this);
        pageMarkButton.setOnClickListener(this);
        commentsButton.setOnClickListener(this);
        indexButton.setSelected(true);

        final String docId = getIntent().getStringExtra("doc_id");
        final String docNo = getIntent().getStringExtra("item_no");

        TocNode currentTocNode = null;
        // If the document cannot be opened or docNo has no item, the exception is printed and the
        // screen still opens with no subtitle and no preselected TOC node.
        try {
            Document document = LibraryDataProvider.getInstance().openMbkDocument(docId);
            setSubtitle(document.getTitle(TitleType.SHORT));
            // The item's range start TOC node becomes the TocFragment's selected node.
            currentTocNode = document.getItemByNo(docNo).getRange().getStartToc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TocFragment toc = new TocFragment();
        // The TOC is loaded by series id, derived from the document id.
        toc.loadTask = new UpdateMbkToc(DocumentIds.getSeriesId(docId));
        toc.selectedNode = currentTocNode;
        tocFragment = toc;
        pageMarkFragment = new BookmarkFragment();
        commentsFragment = new PageMarkFragment();

        // One Bundle instance carrying doc_id is given to all three fragments.
        Bundle arguments = new Bundle();
        arguments.putString("doc_id", docId);
        tocFragment.setArguments(arguments);
        pageMarkFragment.setArguments(arguments);
        commentsFragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // All three fragments share R.id.contentFragment. Only tocFragment is left without a hide
        // call, matching indexButton being selected above.
        fragmentTransaction.replace(R.id.contentFragment, commentsFragment, null);
        fragmentTransaction.hide(commentsFragment);
        fragmentTransaction.add(R.id.contentFragment, pageMarkFragment, null);
        fragmentTransaction.add(R.id.contentFragment, tocFragment, null);
        fragmentTransaction.hide(pageMarkFragment);
        fragmentTransaction.commit();

        // Registration comes after all three fragments exist, because the handler dereferences
        // commentsFragment and pageMarkFragment.
        EventBus.getDefault().register(busEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregister is swallowed so it cannot disturb activity teardown.
            EventBus.getDefault().unregister(busEventListener);
        } catch (Exception e) {
        }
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
                // A non-empty submit applies the query to both lists and locks the page mark tab;
                // an empty submit clears both filters and unlocks it.
                if (!StringChecks.isEmpty(s)) {
                    tocFragment.filter(s);
                    PageMarkFragment f = commentsFragment;
                    // The comments list is filtered through its adapter's filter text, and
                    // notifyDataSetChanged makes the change visible.
                    f.adapter.setFilterText(s);
                    f.adapter.notifyDataSetChanged();
                    pageMarkButton.setEnabled(false);
                } else {
                    tocFragment.resetFilter();
                    PageMarkFragment f = commentsFragment;
                    f.adapter.setFilterText("");
                    f.adapter.notifyDataSetChanged();
                    pageMarkButton.setEnabled(true);
                }

                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every edit, including an empty string, which is passed to filter rather
                // than resetFilter; the button is enabled only when the text is empty.
                tocFragment.filter(s);
                PageMarkFragment f = commentsFragment;
                f.adapter.setFilterText(s);
                f.adapter.notifyDataSetChanged();

                if (StringChecks.isEmpty(s)) {
                    pageMarkButton.setEnabled(true);
                } else {
                    pageMarkButton.setEnabled(false);
                }

                return true;
            }
        });

        // Expand/collapse listener that toggles the filter and the page mark button
        searchMenuItem.setOnActionExpandListener(new ActionExpandListener(new ActionExpandCallback() {

            @Override
            public void start() {
                // Expanding the search view clears only the TOC filter and re-enables the page
                // mark button.
                tocFragment.resetFilter();
                pageMarkButton.setEnabled(true);
            }

            @Override
            public void stop() {
                pageMarkButton.setEnabled(false);
            }
        }));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;
        case R.id.action_sync:
            // ensureLoggedIn gates the sync. A sync already in progress is not requested twice,
            // and the bar shown here is hidden again by busEventListener when the SyncEvent
            // arrives.
            if (INoorAccount.getInstance().ensureLoggedIn(this)) {
                if (!NoorSyncAdapter.isSyncing()) {
                    progressBar.setVisibility(View.VISIBLE);
                    ToastHelper.getInstance().makeToastFromResource(R.string.sync_start, Toast.LENGTH_SHORT, this).show();
                    NoorSyncAdapter.requestSync(119, null);
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
