/*
 * Background loader that searches external storage roots and extra directories for files accepted
 * by NameFilter, opens each as a BookArchive and groups the opened ones by series id. A tome id
 * already seen in a series is skipped. The finished map replaces the static archives map under the
 * class lock, and the static sales cache is dropped in the same block, so getBookInfo returns null
 * until the cache is filled again. Category decides which explorer page a series or sales record
 * belongs to.
 */
package org.valrito.noorreader.nbkfileexplorer.loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;

import unnamed.BookArchive;
import unnamed.BookSalesInfo;
import androidx.loader.content.AsyncTaskLoader;
import unnamed.NameFilter;
import unnamed.SeriesMap;
import unnamed.StorageDirs;
import unnamed.StringChecks;

public final class NBKFileScanner extends AsyncTaskLoader
{
    /**
     * Series id to list of archives from the last completed scan; replaced whole, never modified
     * in place.
     */
    public static SeriesMap<String, BookArchive> archives = new SeriesMap<>();

    /**
     * Document id to BookSalesInfo; read through getBookInfo, and set to null after every scan and
     * account change.
     */
    public static HashMap salesInfos;

    public NBKFileScanner(Context context)
    {
        super(context);
    }

    @Override
    public final Object loadInBackground()
    {
        // The scan fills its own map, which replaces the shared one only once complete.
        SeriesMap<String, BookArchive> found = new SeriesMap<>();

        // find main directories
        ArrayList<String> directoryList = new ArrayList<>();
        // Each source root has its own try, so a failing lookup does not stop the others; blank
        // and repeated paths are skipped.
        try
        {
            String mainDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (StringChecks.hasText(mainDir) && !directoryList.contains(mainDir))
                directoryList.add(mainDir);
        }
        catch (Exception ignored)
        {
        }
        try
        {
            String dir = System.getenv("EXTERNAL_STORAGE");
            if (StringChecks.hasText(dir) && !directoryList.contains(dir))
                directoryList.add(dir);
        }
        catch (Exception ignored)
        {
        }
        try
        {
            String dir = System.getenv("SECONDARY_STORAGE");
            if (StringChecks.hasText(dir) && !directoryList.contains(dir))
                directoryList.add(dir);
        }
        catch (Exception ignored)
        {
        }

        // load file list
        ArrayList<File> fileList = new ArrayList<>();
        for (String s : directoryList)
        {
            File dir = new File(s);
            // Missing roots are skipped; TrueFileFilter as the directory filter makes listFiles
            // recurse into all subdirectories.
            if (dir.exists())
                fileList.addAll(FileUtils
                        .listFiles(dir, new NameFilter(IOCase.INSENSITIVE), TrueFileFilter.INSTANCE));
        }
        for (File dir : StorageDirs.getDirectories())
        {
            if (dir.exists()) fileList.addAll(FileUtils
                    .listFiles(dir, new NameFilter(IOCase.INSENSITIVE), TrueFileFilter.INSTANCE));
        }

        // group books by series, skipping tomes already found
        AbstractMap foundTomes = new SeriesMap<>();
        for (File file : fileList)
        {
            try
            {
                BookArchive item = new BookArchive(getContext(), file);
                // Only archives that open are grouped; the others are dropped silently.
                if (item.open())
                {
                    String lastTome = item.archive.getDocumentInfo().getId();
                    String seriesId = item.archive.getDocumentInfo().getSeriesInfo().getId();
                    // E.g. if series "S" already holds tome "T1", a later file with id "T1" is
                    // skipped, so the first file listed wins.
                    if (foundTomes.get(seriesId) != null)
                    {
                        if (((List) foundTomes.get(seriesId)).contains(lastTome))
                            continue;
                    }

                    List books = foundTomes
                            .containsKey(seriesId) ? (List) foundTomes.get(seriesId) : new ArrayList<>();
                    books.add(lastTome);
                    foundTomes.put(seriesId, books);
                    AbstractMap results = found;
                    List series;
                    if (results.containsKey(seriesId))
                        series = (List) results.get(seriesId);
                    else
                    {
                        series = new ArrayList<>();
                    }

                    series.add(item);
                    results.put(seriesId, series);
                }
            }
            catch (NBKVerificationFailException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Replaces shared state under the class monitor, the same lock the static synchronized
        // getBookInfo uses. clear() on a null cache throws inside the try, and finally nulls the
        // cache in every case.
        synchronized (NBKFileScanner.class)
        {
            archives = found;
            try
            {
                salesInfos.clear();
            }
            catch (Exception ignored)
            {
            }
            finally
            {
                salesInfos = null;
            }
        }

        // Returns the new shared map, which the next scan replaces rather than clears.
        return found;
    }

    /**
     * Static synchronized, so it holds the same class lock under which the loader and the activity
     * swap the cache.
     */
    public static synchronized BookSalesInfo getBookInfo(String documentId)
    {
        HashMap cache = salesInfos;
        return cache != null ? (BookSalesInfo) cache.get(documentId) : null;
    }

    public static final class ImportEvent
    {
        public BookArchive book;
        public EventChange event;

        public ImportEvent(BookArchive book, EventChange event)
        {
            this.book = book;
            this.event = event;
        }
    }

    public enum Category
    {
        READY_TO_IMPORT,
        TO_BUY,
        SUBSCRIBABLE;

        public String getTitle()
        {
            switch (this)
            {
                case TO_BUY:
                    return ReaderApp.appContext
                            .getString(R.string.books_ready_to_buy);
                case SUBSCRIBABLE:
                    return ReaderApp.appContext.getString(R.string.read_with_subscription);
                case READY_TO_IMPORT:
                // READY_TO_IMPORT and any unlisted value share the download title.
                default:
                    return ReaderApp.appContext
                            .getString(R.string.books_ready_to_download);
            }
        }

        public boolean matchCategory(SeriesInfo seriesInfo)
        {
            // True only for READY_TO_IMPORT with a non-null, free series.
            return !(seriesInfo == null || !seriesInfo.isFree() || this != READY_TO_IMPORT);
        }

        public boolean matchCategory(BookSalesInfo bookSales)
        {
            // Without sales data a book counts only as TO_BUY. A book that is both available and
            // subscribable matches READY_TO_IMPORT and SUBSCRIBABLE at once.
            if (bookSales == null)
                return this == TO_BUY;
            return (this == READY_TO_IMPORT && bookSales.isAvailable())
                    || (this == TO_BUY && !bookSales.isAvailable())
                    || (this == SUBSCRIBABLE && bookSales.isSubscribable());
        }
    }
}
