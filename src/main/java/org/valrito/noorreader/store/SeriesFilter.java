/*
 * Collects typed query parameters for listing store series. Each Filter constant carries the value
 * class it accepts and its parameter name. addFilter rejects values of other classes, so LANGUAGE
 * takes an Integer and CATEGORY a SeriesCategory. Adding the same key twice keeps only the later
 * value.
 */
package org.valrito.noorreader.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.aa;

public class SeriesFilter {
    public static enum SeriesCategory {
        ALL(R.string.store_page_all), NEW(R.string.store_page_new), TOP_FREE_DOWNLOAD(R.string.store_page_top_free_download), TOP_PAID(R.string.store_page_top_paid);
        private int titleResId;

        private SeriesCategory(int titleResId) {
            this.titleResId = titleResId;
        }

        /**
         * Resolves the string through the app context at call time, so it follows the current
         * resources.
         */
        public String getTitle() {
            return ReaderApp.getContext().getString(titleResId);
        }
    }

    public static enum Filter {
        @aa(a = "LanguageId")
        LANGUAGE(Integer.class, "LanguageId"),
        @aa(a = "SearchText")
        SEARCH_PHRASE(String.class, "SearchText"),
        @aa(a = "OwnerID")
        OWNER(Integer.class, "OwnerID"),
        @aa(a = "CreatorID")
        AUTHOR(Integer.class, "CreatorID"),
        @aa(a = "SubjectID")
        SUBJECT(Integer.class, "SubjectID"),
        @aa(a = "PackageID")
        PACKAGE(Integer.class, "PackageID"),
        @aa(a = "GroupBy")
        CATEGORY(
                SeriesCategory.class,
                "GroupBy"
        ),
        @aa(a= "OrderBy")
        ORDER(OrderBy.class, "OrderBy")
        ;


        /**
         * Returns the stored parameter name, such as CreatorID for AUTHOR, not the constant's own
         * name().
         */
        public String getParamName() {
            return name;
        }

        Class<?> type;
        String name;

        private Filter(Class<?> type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    Map<Filter, Object> filters = new HashMap<Filter, Object>();

    public SeriesFilter addFilter(Filter key, Object value) {
        // For example, addFilter(LANGUAGE, "5") throws because String is not assignable to
        // Integer. A null value fails at getClass before the check.
        if (!key.type.isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException("the value should be typ of " + key.type.getSimpleName());
        } else
            filters.put(key, value);
        return this;
    }

    public Map<Filter, Object> getFilters() {
        // A read-only view, so later addFilter calls show through it.
        return Collections.unmodifiableMap(filters);
    }

    public enum OrderBy { DEFAULT, TITLE, AUTHOR, DOWNLOAD, RATE, LATEST };
}
