/*
 * Collects the search and listing parameters for a series query. Each Filter constant carries the
 * Java type its value must have and the request parameter name it is sent under. putFilterValue
 * rejects any value whose type does not match. The nested enums list the values allowed for
 * ordering, category, usage type and result type.
 */
package org.valrito.noorreader.store.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public final class SeriesFilter
{
    /**
     * Keyed by Filter, so putting the same filter again replaces the earlier value.
     */
    public HashMap<Filter, Object> filterValues = new HashMap<>();

    /**
     * Checks the type with isAssignableFrom on the value's runtime class. For example, OWNER with
     * Integer 5 is stored, while OWNER with "5" throws "the value should be type of Integer". A
     * null value throws a NullPointerException at getClass.
     */
    public final void putFilterValue(Filter filter, Object value)
    {
        if (filter.type.isAssignableFrom(value.getClass()))
        {
            filterValues.put(filter, value);
        }
        else
        {
            throw new IllegalArgumentException(
                    new StringBuilder().append("the value should be type of ")
                            .append(filter.type.getSimpleName()).toString());
        }
    }


    public static enum Filter
    {
        @SerializedName("SearchText")
        SEARCH_PHRASE(String.class, "SearchText"),
        @SerializedName("OwnerID")
        OWNER(Integer.class, "OwnerID"),
        @SerializedName("CreatorID")
        AUTHOR(Integer.class, "CreatorID"),
        @SerializedName("PublisherID")
        PUBLISHER(Integer.class, "PublisherID"),
        @SerializedName("TagID")
        TAG(Integer.class, "TagID"),
        @SerializedName("PackageID")
        PACKAGE(Integer.class, "PackageID"),
        @SerializedName("GroupBy")
        CATEGORY(SeriesCategory.class, "GroupBy"),
        @SerializedName("UsageType")
        USAGE_TYPE(String.class, "UsageType"),
        @SerializedName("Languages")
        LANGUAGES(String.class, "Languages"),
        @SerializedName("Subjects")
        SUBJECTS(String.class, "Subjects"),
        @SerializedName("OrderBy")
        ORDER(OrderBy.class, "OrderBy");

        /**
         * This is the class every value put for this filter must be assignable to.
         */
        public Class<?> type;
        public String name;

        /**
         * For each constant, the name passed here matches its SerializedName, so the JSON key and
         * the parameter name are the same.
         */
        private Filter(Class<?> type, String name)
        {
            this.type = type;
            this.name = name;
        }

        public String getParamName()
        {
            return this.name;
        }
    }

    public static enum OrderBy
    {
        DEFAULT, TITLE, AUTHOR, DOWNLOAD, RATE, LATEST
    }

    public static enum SeriesCategory
    {
        ALL(R.string.store_page_all),
        NEW(R.string.store_page_new),
        TOP_DOWNLOAD(R.string.store_page_top_download),
        TOP_FREE_DOWNLOAD(R.string.store_page_top_free_download),
        TOP_PAID(R.string.store_page_top_paid);

        private int titleResId;

        SeriesCategory(int titleResId)
        {
            this.titleResId = titleResId;
        }

        /**
         * Resolved on every call through the application context, so the title follows the current
         * locale resources.
         */
        public String getTitle()
        {
            return ReaderApp.appContext.getString(this.titleResId);
        }
    }

    public enum Type
    {
        /**
         * These numeric codes are fixed by hand and do not follow ordinal order; BOTH is 1, not 0.
         */
        BOTH(1), BOOK(2), AUTHOR(3);
        private int value;
        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UsageType
    {
        FREE, FOR_SALE, IN_SUBSCRIPTION
    }
}
