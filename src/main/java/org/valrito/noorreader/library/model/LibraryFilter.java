/*
 * A typed set of library query criteria: each Filter constant names the class its value must have,
 * setFilter rejects values of any other class, and getFilter reads them back by key. Only one
 * value is kept per key. clone copies every entry into a new instance through setFilter.
 */
package org.valrito.noorreader.library.model;

import java.util.HashMap;

public final class LibraryFilter {
    public enum OrderBy {
        TITLE,
        AUTHOR,
        READ_DATE,
        IMPORT_DATE,
        RATE
    }

    public enum Filter {
        SEARCH_PHRASE_SUBJECT(String.class),
        SEARCH_PHRASE_AUTHOR(String.class),
        OWNER(String.class),
        AUTHOR(String.class),
        SUBJECT(String.class),
        SHELF(Integer.class),
        ORDER_BY(OrderBy.class);

        public Class<?> type;

        Filter(Class<?> valueType) {
            this.type = valueType;
        }
    }

    public HashMap<Filter, Object> filters = new HashMap<>();

    public void setFilter(Filter f, Object value) {
        // For example SHELF with Integer 3 is accepted, while SHELF with the string "3" throws;
        // ORDER_BY accepts only OrderBy values.
        if (!f.type.isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException("the value should be typ of " + f.type.getSimpleName());
        }
        filters.put(f, value);
    }

    public Object getFilter(Filter f) {
        try {
            return filters.get(f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object clone() {
        // Shallow copy: the map is new but the value objects are shared, and each entry passes the
        // type check again.
        LibraryFilter filter = new LibraryFilter();
        for (Filter key : filters.keySet()) {
            filter.setFilter(key, getFilter(key));
        }
        return filter;
    }

}
