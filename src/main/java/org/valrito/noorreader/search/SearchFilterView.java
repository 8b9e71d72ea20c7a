/*
 * A checklist of search filters in a list with sticky headers. The rows are, in order: all books,
 * favorites with its shelf count, any BOOK filters carried over from a given list, then one row
 * per subject with its count. Checked state lives in a SparseBooleanArray keyed by row position,
 * so it only fits the current items; loadFilters replaces both and leaves every row unchecked.
 * setFilters then re-checks rows by equality. The apply button sends getFilters() to the
 * OnFilterListener.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.SearchFilter;
import org.valrito.noorreader.search.service.SearchFilter.Filter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.CollectionUtils;
import unnamed.SearchFilterClickListener;
import unnamed.Shelf;
import unnamed.ShelfSeries;
import unnamed.SubjectCount;

/**
 * Items are grouped by book or subject.
 *
 * <pre class="prettyprint">
 * default filters: [All books, favorites]
 * any book: category = BOOK
 * any subject: category = SUBJECT
 * </pre>
 */
public class SearchFilterView extends LinearLayout {

    /**
     * Raw list of SearchFilter.Filter; its order is the row order and the key space of
     * checkedPositions.
     */
    public ArrayList items;
    public FilterAdapter filterAdapter;
    public OnFilterListener filterListener;
    public StickyListHeadersListView listView;
    public static final int INITIAL_VALUE = 0;
    /**
     * Row position mapped to checked; a missing key means unchecked.
     */
    public SparseBooleanArray checkedPositions;

	public View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fires only for the apply button, and only when a listener is set.
			if (v.getId() == R.id.btn_apply_filter && SearchFilterView.this.filterListener != null) {
				SearchFilterView.this.filterListener.onFilterApplied(SearchFilterView.this.getFilters());
			}
		}
	};

	public SearchFilterView(Context context) {
        super(context);
        init();
	}

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.search_filter_layout, this);
        listView = findViewById(R.id.sticky_filter);
        // Starts with no carried-over books: just the two defaults and the subjects.
        loadFilters(null);
        findViewById(R.id.btn_apply_filter).setOnClickListener(applyClickListener);
    }

    /**
     * From the given list only BOOK filters are kept, so books chosen earlier still get rows.
     * Example: [all books, book A, subject S] gives all books, favorites, book A, then every
     * subject. S appears only as its freshly loaded subject row. Nothing is checked afterwards.
     */
    public void loadFilters(List<SearchFilter.Filter> checked) {
        SearchFilter.Filter allBooks = SearchFilter.ALL_BOOKS;

        ArrayList list = new ArrayList();
        list.add(allBooks);

        SearchFilter.Category category = SearchFilter.Category.FAVORITES;
        String favoritesId = "-2";
        String favoriteBooks = ReaderApp.appContext.getString(R.string.favorite_books);
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        int count = 0;

        // Counts the ShelfSeries rows on the favorite shelf. On SQLException the count stays 0,
        // and getView then disables the favorites row.
        try {
            Shelf favorite = library.getFavoriteShelf();
            count = (int) library.databaseHelper.getDao(ShelfSeries.class).queryBuilder().where().eq("ShelfId", favorite.getId()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        list.add(new SearchFilter.Filter(category, favoritesId, favoriteBooks, count));

        if (!CollectionUtils.isEmpty(checked)) {
            Iterator iterator = checked.iterator();

            while(true) {
                SearchFilter.Filter filter;
                // The inner loop skips every non-BOOK filter. When the checked list runs out, the
                // subjects are appended and the method returns from inside the loop.
                do {
                    if (!iterator.hasNext()) {
                        iterator = LibraryDataProvider.getInstance().getSubjectCounts().iterator();

                        while(iterator.hasNext()) {
                            SubjectCount subject = (SubjectCount)iterator.next();
                            list.add(new SearchFilter.Filter(SearchFilter.Category.SUBJECT, subject.id, subject.title, subject.count));
                        }

                        // Same setup as the empty-list branch: new items, no checked rows, and a
                        // fresh adapter on the list.
                        this.items = list;
                        int size = this.items.size();
                        this.checkedPositions = new SparseBooleanArray(size);
                        this.filterAdapter = new FilterAdapter();
                        this.listView.setAdapter(this.filterAdapter);
                        return;
                    }

                    filter = (SearchFilter.Filter)iterator.next();
                } while(filter.category != SearchFilter.Category.BOOK);

                list.add(filter);
            }
        } else {
            Iterator<SubjectCount> iterator = LibraryDataProvider.getInstance().getSubjectCounts().iterator();

            while (iterator.hasNext()) {
                SubjectCount subject = iterator.next();
                list.add(new SearchFilter.Filter(SearchFilter.Category.SUBJECT, subject.id, subject.title, subject.count));
            }

            this.items = list;
            int size = this.items.size();
            this.checkedPositions = new SparseBooleanArray(size);
            this.filterAdapter = new FilterAdapter();
            this.listView.setAdapter(this.filterAdapter);
        }

    }

    public List<SearchFilter.Filter> getFilters() {
        ArrayList dest = new ArrayList();

        // SparseBooleanArray keys are sorted, so filters come out in row order. Example: {0: true,
        // 3: false, 5: true} returns items 0 and 5.
        for(int i = 0; i < this.checkedPositions.size(); ++i) {
            int key = this.checkedPositions.keyAt(i);
            if (this.checkedPositions.get(key, false)) {
                dest.add((SearchFilter.Filter)this.items.get(key));
            }
        }

        return dest;
    }

    /**
     * Matching uses contains, so Filter equality decides which rows get checked. A null or empty
     * list leaves everything unchecked.
     */
    public void setFilters(List<SearchFilter.Filter> filters) {
        // Starts from all rows unchecked, then checks each row whose item the given list contains.
        this.checkedPositions.clear();
        this.filterAdapter.notifyDataSetChanged();
        if (!CollectionUtils.isEmpty(filters)) {
            for(int i = 0; i < this.filterAdapter.getCount(); ++i) {
                Filter item = this.filterAdapter.getItem(i);
                if (filters.contains(item)) {
                    this.checkedPositions.put(i, true);
                }
            }
        }

        this.filterAdapter.notifyDataSetChanged();
    }

    public void setOnFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public interface OnFilterListener {
        void onFilterApplied(List<SearchFilter.Filter> filters);
    }

	public final class FilterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		/**
		 * The adapter reads items and checkedPositions from the enclosing view on every call; it
		 * keeps no copy.
		 */
		public final SearchFilterView searchView = SearchFilterView.this;

		@Override
		public int getCount() {
			ArrayList items = SearchFilterView.this.items;
			return items == null ? SearchFilterView.INITIAL_VALUE : items.size();
		}

		@Override
		public Filter getItem(int position) {
			return (Filter) SearchFilterView.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(SearchFilterView.this.getContext());
                convertView = layoutInflater.inflate(R.layout.search_filter_item_layout, parent, false);
            }
            Filter item = getItem(position);
            CheckedTextViewEx textView = (CheckedTextViewEx) convertView;
            textView.clickToggles = false;
            textView.setText(item.title);
            textView.setChecked(SearchFilterView.this.checkedPositions.get(position, false));
            // BOOK rows are always enabled; any other row needs a count above 0. A subject with
            // count 0 is shown but disabled.
            textView.setEnabled(item.category == SearchFilter.Category.BOOK || item.count > SearchFilterView.INITIAL_VALUE);
            // A new click listener is made on every bind, so it always carries the row's current
            // position.
            textView.setOnClickListener(new SearchFilterClickListener(this, textView, position));
            return textView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(SearchFilterView.this.getContext());
                convertView = layoutInflater.inflate(R.layout.search_filter_category_item_layout, parent, false);
            }
            TextView textView = (TextView) convertView;
            // All, FAVORITES and BOOK share the book header; SUBJECT has its own.
            switch (getItem(position).category) {
                case All:
                case FAVORITES:
                case BOOK:
                    textView.setText(R.string.search_filter_book);
                    break;
                case SUBJECT:
                    textView.setText(R.string.search_filter_subject);
                    break;
            }

            return textView;
        }

        @Override
        public long getHeaderId(int position) {
            // The ids match the header text: 0 for the book group, 1 for subjects. Rows are built
            // books first, so each id forms one contiguous group.
            switch (getItem(position).category) {
                case All:
                case FAVORITES:
                case BOOK:
                    return 0;
                case SUBJECT:
                    return 1;
            }
            return 0;
        }

    }


}
