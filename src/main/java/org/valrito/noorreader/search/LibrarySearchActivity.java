package org.valrito.noorreader.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.l;
import androidx.fragment.app.o;

import org.valrito.noorreader.R;

import unnamed.BookTitleCallbackHolder;
import unnamed.ContentSearchListener;
import unnamed.FilterButtonClickListener;
import unnamed.LibrarySearchListener;
import unnamed.SearchController;

/**
 * Library-wide search that switches between author, title and content result fragments.
 */
public class LibrarySearchActivity extends SearchController {

	public String seriesId;
    public static final int INITIAL_VALUE = 0;
	@Override
	public void initViews() {
		this.filterButton = (ImageView) findViewById(R.id.filterIV);
		this.filterButton.setOnClickListener(new FilterButtonClickListener(this));
		super.initViews();
	}

	@Override
	public void readIntent(Intent intent) {
		super.readIntent(intent);
		// Null when the intent has no "series_id" extra. It is passed as-is to content searches.
		seriesId = intent.getStringExtra("series_id");
	}

	@Override
	public void searchAuthor(String query) {
		this.filterButton.setVisibility(View.GONE);
		// The current fragment is read before fragmentManager.P is called. A fragment of the same
		// type is reused with the new query; otherwise a new one is built with the query under
		// "search_query".
		l fragment = getCurrentFragment();
		this.fragmentManager.P("LibraryAuthorSearchFragment");
		if (fragment instanceof AuthorSearchFragment) {
			((AuthorSearchFragment) fragment).search(query);
		} else {
			setSearchType(SearchType.BOOK_AUTHOR);
			AuthorSearchFragment resultFragment = new AuthorSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString("search_query", query);
			resultFragment.e0(bundle);
			resultFragment.searchCallback = new LibrarySearchListener(this);
            o fragmentManager = this.fragmentManager;
			fragmentManager.getClass();
            androidx.fragment.app.a transaction = new androidx.fragment.app.a(fragmentManager);
            transaction.e(R.id.resultFragment, resultFragment, null, INITIAL_VALUE+1);
            transaction.c("LibraryAuthorSearchFragment");
            transaction.k();

		}
	}

	@Override
	public void searchTitle(String query) {
		this.filterButton.setVisibility(View.GONE);
		l fragment = this.getCurrentFragment();
		this.fragmentManager.P("LibraryBookTitleSearchFragment");
		if (fragment instanceof BookTitleSearchFragment) {
			((BookTitleSearchFragment) fragment).search(query);
		} else {
			this.setSearchType(SearchType.BOOK_TITLE);
			BookTitleSearchFragment resultFragment = new BookTitleSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString("search_query", query);
			resultFragment.e0(bundle);
			resultFragment.searchCallback = new BookTitleCallbackHolder(this);
			o fragmentManger = this.fragmentManager;
			fragmentManger.getClass();
			androidx.fragment.app.a transaction = new androidx.fragment.app.a(fragmentManger);
			transaction.e(R.id.resultFragment, resultFragment, null, INITIAL_VALUE + 1);
			transaction.c(resultFragment.query);
			transaction.k();

		}
	}

	@Override
	public void searchContent(String query) {
		l fragment = this.getCurrentFragment();
		this.fragmentManager.P("LibraryContentSearchFragment");
		if (fragment instanceof SearchResultFragment) {
			((SearchResultFragment) fragment).runSearch(query);
		} else {
			this.setSearchType(SearchType.BOOK_CONTENT);
			SearchResultFragment resultFragment = SearchResultFragment.newForBook(query, this.seriesId);
			resultFragment.listener = new ContentSearchListener(this);
			o fragmentManager = this.fragmentManager;
			fragmentManager.getClass();
			androidx.fragment.app.a transaction = new androidx.fragment.app.a(fragmentManager);
			transaction.e(R.id.resultFragment, resultFragment, null, INITIAL_VALUE + 1);
			transaction.c("LibraryContentSearchFragment");
			transaction.k();

		}

		// The filter button is shown only for content search; author and title searches hide it.
		this.filterButton.setVisibility(View.VISIBLE);
	}

	@Override
    public void onBackPressed() {
        boolean isResultConsumed = false;
        boolean isFacetConsumed = false;
        l fragment = this.getCurrentFragment();
        if (fragment instanceof SearchResultFragment) {
            SearchResultFragment resultFragment = (SearchResultFragment) fragment;
            SearchFilterView view = resultFragment.filterView;
            boolean openedSection = DrawerLayout.p(view);
            if (openedSection) {
                resultFragment.filterDrawer.c(8388613);
            }
            isResultConsumed = openedSection;
        }

        if (fragment instanceof SearchFacetFragment) {
            SearchFacetFragment resultFragment = (SearchFacetFragment) fragment;
            SearchFilterView view = resultFragment.filterView;
            boolean openedSection = DrawerLayout.p(view);
            if (openedSection) {
                resultFragment.filterDrawer.c(8388613);
            }
            isFacetConsumed = openedSection;
        }

        if (!isResultConsumed && !isFacetConsumed) {
			super.onBackPressed();
		}
	}
}
