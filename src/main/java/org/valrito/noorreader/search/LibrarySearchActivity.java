/*
 * A library search screen that routes author, title and content queries into result fragments
 * inside R.id.resultFragment. Each search method reads the current fragment, pops the back stack
 * down to the entry named for that kind of search, then either reruns the query on a fragment of
 * the matching type or adds a new fragment under that back-stack name. The filter button is hidden
 * for author and title searches and shown after content searches. Back first closes an open filter
 * drawer in a result or facet fragment, and only otherwise falls through to the default behaviour.
 */
package org.valrito.noorreader.search;

import androidx.core.view.GravityCompat;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.valrito.noorreader.R;

import unnamed.BookTitleCallbackHolder;
import unnamed.ContentSearchListener;
import unnamed.FilterButtonClickListener;
import unnamed.LibrarySearchListener;
import unnamed.SearchController;

public class LibrarySearchActivity extends SearchController {

	/**
	 * Taken from the "series_id" extra and passed to new content-search fragments; it is null when
	 * the extra is absent.
	 */
	public String seriesId;
    public static final int INITIAL_VALUE = 0;
	@Override
	public void initViews() {
		// The button is assigned and wired before the superclass's initViews runs.
		this.filterButton = findViewById(R.id.filterIV);
		this.filterButton.setOnClickListener(new FilterButtonClickListener(this));
		super.initViews();
	}

	@Override
	public void readIntent(Intent intent) {
		super.readIntent(intent);
		seriesId = intent.getStringExtra("series_id");
	}

	@Override
	public void searchAuthor(String query) {
		this.filterButton.setVisibility(View.GONE);
		// The current fragment is read before the back stack is popped. A fragment of the same
		// type is reused with the new query; otherwise a new one is built with the query under
		// "search_query".
		Fragment fragment = getCurrentFragment();
		// popBackStack with flag 0 removes the entries above the named one and keeps that entry; a
		// name that is not on the stack pops nothing. The pop is queued, like the transaction
		// committed below.
		this.fragmentManager.popBackStack("LibraryAuthorSearchFragment", 0);
		if (fragment instanceof AuthorSearchFragment) {
			((AuthorSearchFragment) fragment).search(query);
		} else {
			setSearchType(SearchType.BOOK_AUTHOR);
			AuthorSearchFragment resultFragment = new AuthorSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString("search_query", query);
			resultFragment.setArguments(bundle);
			// The callback is set on the fragment instance, not through the arguments bundle.
			resultFragment.searchCallback = new LibrarySearchListener(this);
            FragmentManager fragmentManager = this.fragmentManager;
			fragmentManager.getClass();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.resultFragment, resultFragment, null);
            // The entry name matches the one popped at the start, so a later author search returns
            // to this entry.
            transaction.addToBackStack("LibraryAuthorSearchFragment");
            transaction.commit();

		}
	}

	@Override
	public void searchTitle(String query) {
		this.filterButton.setVisibility(View.GONE);
		Fragment fragment = this.getCurrentFragment();
		this.fragmentManager.popBackStack("LibraryBookTitleSearchFragment", 0);
		if (fragment instanceof BookTitleSearchFragment) {
			((BookTitleSearchFragment) fragment).search(query);
		} else {
			this.setSearchType(SearchType.BOOK_TITLE);
			BookTitleSearchFragment resultFragment = new BookTitleSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString("search_query", query);
			resultFragment.setArguments(bundle);
			resultFragment.searchCallback = new BookTitleCallbackHolder(this);
			FragmentManager fragmentManager = this.fragmentManager;
			fragmentManager.getClass();
			androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.resultFragment, resultFragment, null);
			transaction.addToBackStack("LibraryBookTitleSearchFragment");
			transaction.commit();

		}
	}

	@Override
	public void searchContent(String query) {
		Fragment fragment = this.getCurrentFragment();
		this.fragmentManager.popBackStack("LibraryContentSearchFragment", 0);
		if (fragment instanceof SearchResultFragment) {
			((SearchResultFragment) fragment).runSearch(query);
		} else {
			this.setSearchType(SearchType.BOOK_CONTENT);
			SearchResultFragment resultFragment = SearchResultFragment.newForBook(query, this.seriesId);
			resultFragment.listener = new ContentSearchListener(this);
			FragmentManager fragmentManager = this.fragmentManager;
			fragmentManager.getClass();
			androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.resultFragment, resultFragment, null);
			transaction.addToBackStack("LibraryContentSearchFragment");
			transaction.commit();

		}

		this.filterButton.setVisibility(View.VISIBLE);
	}

	@Override
    public void onBackPressed() {
        // Each flag is true only when that fragment's filter drawer was open; closing the drawer
        // consumes the press.
        boolean isResultConsumed = false;
        boolean isFacetConsumed = false;
        Fragment fragment = this.getCurrentFragment();
        if (fragment instanceof SearchResultFragment) {
            SearchResultFragment resultFragment = (SearchResultFragment) fragment;
            SearchFilterView view = resultFragment.filterView;
            boolean openedSection = resultFragment.filterDrawer.isDrawerOpen(view);
            if (openedSection) {
                // The drawer is found by its filter view but closed by the END edge gravity.
                resultFragment.filterDrawer.closeDrawer(GravityCompat.END);
            }
            isResultConsumed = openedSection;
        }

        if (fragment instanceof SearchFacetFragment) {
            SearchFacetFragment facetFragment = (SearchFacetFragment) fragment;
            SearchFilterView view = facetFragment.filterView;
            boolean openedSection = facetFragment.filterDrawer.isDrawerOpen(view);
            if (openedSection) {
                facetFragment.filterDrawer.closeDrawer(GravityCompat.END);
            }
            isFacetConsumed = openedSection;
        }

        // Only when no drawer was closed does the press reach the default back handling.
        if (!isResultConsumed && !isFacetConsumed) {
			super.onBackPressed();
		}
	}
}
