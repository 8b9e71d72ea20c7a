/*
 * Runs a screen whose buttons switch among an index fragment, a page-mark fragment and a comments
 * fragment placed in one container. onCreate wires the buttons, passes the launch intent's
 * document and item ids to every fragment and adds the first two fragments on a fresh start.
 * onClick restyles the tapped button and shows or hides fragments with a transaction. The toolbar
 * search view forwards text to the SearchListener given through setSearchListener, so one must be
 * registered before any query text or collapse event arrives, because the callbacks call it
 * directly.
 */
package org.valrito.noorreader.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderActivity;

import org.valrito.noorreader.store.ui.CommentsFragment;
import unnamed.IndexFragment;
import unnamed.PageMarkFragment;
import unnamed.StringChecks;
import unnamed.ViewUtils;

public class IndexPageMarkActivity extends ReaderActivity implements View.OnClickListener {

    Button indexButton;
    Button pageMarkButton;
    /**
     *  Comment button
     */
    Button commentsButton;
    String documentId;
    String itemId;
    IndexFragment indexFragment;
    PageMarkFragment pageMarkFragment;
    CommentsFragment commentsFragment;
    private MenuItem searchItem;
    private SearchView searchView;
    private SearchListener searchListener;
    private MarkListener markListener;

    public interface MarkListener {

    }

    public interface SearchListener {
        void filter(String searchKey);
        void clearSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.table_of_content);
        setContentView(R.layout.index_page_mark_layout);
        indexButton = findViewById(R.id.btnIndex);
        pageMarkButton = findViewById(R.id.btnPageMark);
        commentsButton = findViewById(R.id.btnComments);
        // The comments button starts hidden, so its click branch runs only if something later
        // makes the button visible.
        commentsButton.setVisibility(View.GONE);
        indexButton.setOnClickListener(this);
        pageMarkButton.setOnClickListener(this);
        commentsButton.setOnClickListener(this);
        ViewUtils.setFont(indexButton);
        ViewUtils.setFont(pageMarkButton);
        ViewUtils.setFont(commentsButton);
        // Intent extras "document_id" and "item_id" are passed on under the keys "doc_id" and
        // "item_id"; either is null when the extra is absent.
        documentId = getIntent().getStringExtra("document_id");
        itemId = getIntent().getStringExtra("item_id");
        indexFragment = new IndexFragment();
        pageMarkFragment = new PageMarkFragment();
        commentsFragment = new CommentsFragment();
        // This single Bundle instance is handed to all three fragments.
        Bundle args = new Bundle();
        args.putString("doc_id", documentId);
        args.putString("item_id", itemId);
        indexFragment.setArguments(args);
        pageMarkFragment.setArguments(args);
        commentsFragment.setArguments(args);
        // On a fresh start both fragments go into the same container, with the index fragment
        // added second; the comments fragment is not added here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, pageMarkFragment, "page_mark").add(R.id.contentFragment, indexFragment, "index").commit();
        } else {
            // After recreation the fragment manager has already restored the earlier fragments, so
            // the instances created above are replaced by the restored ones looked up by tag;
            // commentsFragment keeps its new instance.
            indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentByTag("index");
            pageMarkFragment = (PageMarkFragment) getSupportFragmentManager().findFragmentByTag("page_mark");
        }
    }

    @Override
    public void onClick(View view) {
        // The indicator drawable goes at the bottom of the chosen button; the separator goes on
        // the left for index and on the right for the other two.
        Drawable indicator = getResources().getDrawable(R.drawable.bottom_line_tab);
        Drawable separator = getResources().getDrawable(R.drawable.divider_line);
        // The index and page-mark branches commit this transaction; the comments branch builds and
        // commits its own.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(view.getId() == R.id.btnIndex) {
            pageMarkButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            commentsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            indexButton.setCompoundDrawablesWithIntrinsicBounds(separator, null, null, indicator);
            // Only these two fragments are toggled here; the comments fragment's visibility is
            // left as it was.
            transaction.show(indexFragment).hide(pageMarkFragment).commit();
        }
        else if(view.getId() == R.id.btnPageMark) {
            indexButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            commentsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            pageMarkButton.setCompoundDrawablesWithIntrinsicBounds(null, null, separator, indicator);
            transaction.show(pageMarkFragment).hide(indexFragment).commit();
        }
        else if(view.getId() == R.id.btnComments) {
            indexButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            pageMarkButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            commentsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, separator, indicator);
            getSupportFragmentManager().beginTransaction().show(commentsFragment).hide(indexFragment).hide(pageMarkFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home (up) item closes this screen; every other item is passed to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index_view_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(ViewUtils.buildHint(getString(R.string.search), getResources().getColor(R.color.toolbar_textColor)));
        ViewUtils.setSearchViewColor(searchView, Color.WHITE);
        ViewUtils.setFont((TextView) searchView.findViewById(R.id.search_src_text));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty submit filters and disables the page-mark button; an empty submit
                // clears the search and enables the button again.
                if (!StringChecks.isEmpty(query))
                {
                    searchListener.filter(query);
                    pageMarkButton.setEnabled(false);
                }
                else
                {
                    searchListener.clearSearch();
                    pageMarkButton.setEnabled(true);
                }
                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is forwarded, including an empty string; the page-mark button
                // is enabled only while the text is empty, for example disabled after typing "a"
                // and enabled again after deleting it.
                searchListener.filter(newText);
                if (StringChecks.isEmpty(newText))
                    pageMarkButton.setEnabled(true);
                else
                    pageMarkButton.setEnabled(false);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the search item disables page marks before any text is typed;
                // collapsing clears the search and enables them again.
                pageMarkButton.setEnabled(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchListener.clearSearch();
                pageMarkButton.setEnabled(true);
                return true;
            }
        });

        return true;
    }

    public void setSearchListener(SearchListener listener)
    {
        this.searchListener = listener;
    }

    public void setMarkListener(MarkListener listener)
    {
        this.markListener = listener;
    }
}
