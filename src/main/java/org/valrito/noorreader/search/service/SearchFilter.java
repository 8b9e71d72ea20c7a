/*
 * Defines the filters that narrow a search to parts of the library. Each Filter pairs a Category
 * with an id, a display title and a count. SUBJECT is the one inclusive category; the others are
 * exclusive. ALL_BOOKS is the default that stands for the whole library.
 */
package org.valrito.noorreader.search.service;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;

public final class SearchFilter {

    public enum Category {
        All(Aggregation.EXCLUSIVE), FAVORITES(Aggregation.EXCLUSIVE),
        BOOK(Aggregation.EXCLUSIVE), SUBJECT(Aggregation.INCLUSIVE);

        public Aggregation aggregation;

        Category(Aggregation aggregation) {
            this.aggregation = aggregation;
        }

        public Aggregation getAggregation() {
            return aggregation;
        }

        public boolean isExclusive() {
            return aggregation == Aggregation.EXCLUSIVE;
        }
    }

    public enum Aggregation {INCLUSIVE, EXCLUSIVE}

    public static final class Filter {

        public Category category;
        public String id, title;
        public int count;

        public Filter(Category category, String id, String title, int count) {
            this.category = category;
            this.id = id;
            this.title = title;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Filter)) return false;

             Filter filter = (Filter) o;
             // Count plays no part in equality; hashCode uses the same three fields.
             return filter.category == category && filter.id.equals(id)
                     && filter.title.equals(title);
        }

        @Override
        public int hashCode() {
            int result = category != null ? category.hashCode() : 0;
            result = 31 * result + (id != null ? id.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // The title is what list widgets display for a filter.
            return title;
        }

    }


    /**
     * Built once when SearchFilter is first loaded, so its title and series count are fixed at
     * that time; its id is "-1".
     */
    public static Filter ALL_BOOKS = new Filter(Category.All, "-1",
            ReaderApp.appContext.getString(R.string.all_books),
            LibraryDataProvider.getInstance().countSeries());

}
