package unnamed;

import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookStateType;

/**
 * The download of one volume as the older store screens see it: the book service's context of the
 * volume's document.
 */
public class BookDownload {

    private final BookContext context;

    public BookDownload(BookContext context) {
        this.context = context;
    }

    public BookContext getContext() {
        return context;
    }

    /** The title the download shows; a null title leaves the one it has. */
    public BookDownload withTitle(String title) {
        if (title != null)
            context.title = title;
        return this;
    }

    /** Its document is in the library. */
    public boolean isDownloaded() {
        return context.existsInDb();
    }

    public boolean isDownloading() {
        return context.isDownloading();
    }

    /** Queued, not yet started. */
    public boolean isWaiting() {
        return context.isPending(BookStateType.DOWNLOAD);
    }

    public boolean hasFlag(DownloadFlag flag) {
        return flag == DownloadFlag.DOWNLOAD && context.state != null
                && context.state.getType() == BookStateType.DOWNLOAD;
    }

    public void start() {
        context.startDownload(context.getDocFormat());
    }
}
