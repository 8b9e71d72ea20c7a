/*
 * Scans the root of external storage for files matching the ".mbk" name pattern, sorted by name.
 * Each file is parsed into a LibraryItem, and only items whose info is valid are kept. The result
 * goes into one static list shared by every loader instance, and that list is returned as the load
 * result. getBooks exposes the latest scan. getBooksBySeries groups that scan by series id for one
 * free or priced category. getBooks returns null until a loader has been constructed.
 */
package org.valrito.noorreader.content;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AsyncLoader;
import unnamed.BookSeriesInfo;
import unnamed.FileComparators;
import unnamed.FileFilters;
import unnamed.FileUtils;
import unnamed.LibraryItem;
import unnamed.ListLoaderResult;
import unnamed.LoaderResult;
import unnamed.MultiMap;
import unnamed.ParseException;
import unnamed.RegexFileFilter;

public class NBKFileBaseLoader extends AsyncLoader<LibraryItem> {

    /**
     * Category comes from the series' free flag; a null series gives a null category, which
     * getBooksBySeries never matches.
     */
    public static enum Category {
        FREE, PRICED;

        public static Category getCategory(BookSeriesInfo item) {
            if (item == null)
                return null;
            return item.isFree() ? FREE : PRICED;
        }
    }

    /**
     * The shared list is created only when absent, so a new instance keeps an earlier scan. The
     * limit is set through super because the override throws.
     */
    public NBKFileBaseLoader(Context context) {
        super(context);
        if (books == null)
            books = new ArrayList<LibraryItem>();
        super.setLimit(Integer.MAX_VALUE);
    }

    /**
     * Throws, so the limit stays at Integer.MAX_VALUE and each load returns the whole scan.
     */
    @Override
    public void setLimit(int limit) {
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * Offset and limit are ignored; every call rescans storage and wraps the full list.
     */
    @Override
    protected LoaderResult<LibraryItem> loadData(int offset, int limit) {
        loadBooksFromStorage();
        return new ListLoaderResult<LibraryItem>(books);
    }

    private void loadBooksFromStorage() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        Collection<File> files = FileUtils.listFiles(new File(rootPath),
                new RegexFileFilter(".*\\.mbk",
                        FileFilters.FILES), FileComparators.NAME);
        // A fresh list is filled on each rescan so repeated loads do not duplicate books.
        List<LibraryItem> loaded = new ArrayList<LibraryItem>();
        // A parse failure or any other exception is logged and only that file is skipped.
        for (File file : files) {
            LibraryItem book;
            try {
                book = new LibraryItem(file);
                if (book.getInfo().isValid()) {
                    loaded.add(book);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The new list replaces the old one in a single assignment, so readers of the volatile
        // field see either the old or the new scan, never a half-filled one.
        books = loaded;
    }

    private static volatile List<LibraryItem> books;

    public static List<LibraryItem> getBooks() {
        return books;
    }

    /**
     * Item ids already added are recorded per series, so a duplicate is skipped: two files with
     * item id 7 in series S add only the first. A book whose info chain throws is skipped.
     */
    public synchronized static MultiMap<String, LibraryItem> getBooksBySeries(
            Category category) {
        MultiMap<String, String> series = new MultiMap<String, String>();
        List<LibraryItem> books = getBooks();
        MultiMap<String, LibraryItem> result = new MultiMap<String, LibraryItem>();
        for (int i = 0; i < books.size(); i++) {
            try {
                LibraryItem book = books.get(i);
                String itemId = book.getInfo().getBookItem().getId();
                String seriesId = book.getInfo()
                        .getBookItem().getSeriesInfo().getId();
                Category itemCategory = Category.getCategory(book.getInfo()
                        .getBookItem().getSeriesInfo());
                if (itemCategory == category && itemCategory != null
                        && (series.get(seriesId) == null || !series.get(seriesId).contains(itemId))) {
                    series.add(seriesId, itemId);
                    result.add(seriesId, book);
                }
            } catch (Exception ex) {
                continue;
            }
        }
        return result;
    }
}
