package unnamed;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;

/**
 * A series as the store lists it: the product on sale, its volumes and the user's standing with
 * it. Download state comes from the book service's context of each volume.
 */
public class BookSeries extends BookProduct implements Cloneable {
    @SerializedName("Author")
    private OwnerInfo author;
    @SerializedName("Publisher")
    private OwnerInfo publisher;
    @SerializedName("Format")
    private DocFormat format;
    @SerializedName("VolumeCount")
    private int volumeCount;
    @SerializedName("Volumes")
    private BookVolume[] volumes;
    @SerializedName("IsFree")
    private boolean free;
    @SerializedName("IsReceived")
    private boolean received;
    @SerializedName("IsNew")
    private boolean isNew;
    @SerializedName("IsHidden")
    private boolean hidden;
    @SerializedName("InWishlist")
    private boolean inWishlist;
    private transient boolean selected;

    public OwnerInfo getAuthor() {
        return author;
    }

    public OwnerInfo getPublisher() {
        return publisher;
    }

    public DocFormat getFormat() {
        return format;
    }

    // The volumes the store lists; the series may hold more (see getVolumeCount).
    public BookVolume[] getVolumes() {
        return volumes == null ? new BookVolume[0] : volumes;
    }

    public int getVolumeCount() {
        return volumeCount;
    }

    // The volume whose sample is offered: the first one.
    public BookVolume getSampleVolume() {
        return getVolumes().length > 0 ? getVolumes()[0] : null;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isReceived() {
        return received;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isInWishlist() {
        return inWishlist;
    }

    public void setInWishlist(boolean inWishlist) {
        this.inWishlist = inWishlist;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPriceText() {
        return formatPrice(getPrice());
    }

    // Free, priced at zero or bought: the volumes may be downloaded without paying.
    public boolean isDownloadable() {
        return isFree() || getPrice() == 0 || isPurchased();
    }

    public boolean isDownloading() {
        for (BookVolume volume : getVolumes()) {
            if (ReaderApp.getBookService().getBookContext(volume.getBookId()).isDownloading()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDownloaded() {
        for (BookVolume volume : getVolumes()) {
            if (!ReaderApp.getBookService().getBookContext(volume.getBookId()).existsInDb()) {
                return false;
            }
        }
        return getVolumes().length > 0;
    }

    // Sums the percent of every volume being downloaded; max grows by 100 per such volume.
    public DownloadProgress getDownloadProgress() {
        DownloadProgress progress = new DownloadProgress();
        for (BookVolume volume : getVolumes()) {
            BookContext context = ReaderApp.getBookService().getBookContext(volume.getBookId());
            if (context.isDownloading()) {
                progress.active = true;
                progress.max += 100;
                progress.progress += DownloadManager.getInstance().getProgress(context.getFileUrl(volume.getFormat()));
            }
        }
        return progress;
    }

    public void addObserver(BookContextObserver observer) {
        for (BookVolume volume : getVolumes()) {
            ReaderApp.getBookService().getBookContext(volume.getBookId()).addObserver(observer);
        }
    }

    public void removeObserver(BookContextObserver observer) {
        for (BookVolume volume : getVolumes()) {
            ReaderApp.getBookService().getBookContext(volume.getBookId()).removeObserver(observer);
        }
    }

    // This series narrowed to one of its volumes.
    public BookSeries getVolumeSeries(String bookId) {
        try {
            BookSeries series = (BookSeries) clone();
            series.volumeCount = 1;
            for (BookVolume volume : getVolumes()) {
                if (volume.getBookId().equals(bookId)) {
                    series.volumes = new BookVolume[]{volume};
                }
            }
            return series;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Downloads the volumes not yet in the library when they may be had (free or bought, or with a
     * subscription that checkAccess lets through); otherwise, without subscription, opens the
     * payment screen for the series' product.
     */
    public void purchase(Activity activity, boolean withSubscription) {
        if (isDownloadable() || withSubscription && Subscription.getInstance().checkAccess(activity)) {
            for (BookVolume volume : getVolumes()) {
                BookContext context = ReaderApp.getBookService().getBookContext(volume.getBookId());
                context.bookSeries = getVolumeSeries(volume.getBookId());
                if (!context.isDownloading() && !context.existsInDb()) {
                    context.startDownload(volume.getFormat());
                }
            }
        } else if (!withSubscription && INoorAccount.getInstance().ensureLoggedIn(activity)) {
            ArrayList<SeriesItem> orders = new ArrayList<>();
            orders.add(new SeriesItem(getProductId()));
            PaymentActivity.start(activity, orders, 0, getTitle());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookSeries && getId() != null && getId().equals(((BookSeries) o).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }

    public static final class BookVolume {
        @SerializedName("ID")
        private String bookId;
        @SerializedName("PageCount")
        private int pageCount;
        @SerializedName("Format")
        private DocFormat format;

        public String getBookId() {
            return bookId;
        }

        public int getPageCount() {
            return pageCount;
        }

        public DocFormat getFormat() {
            return format;
        }
    }

    /**
     * Tag of a volume's card view: the series id and the volume's document id.
     */
    public static final class ViewTag {
        private final String id;
        private final String documentId;

        public ViewTag(String id, String documentId) {
            this.id = id;
            this.documentId = documentId;
        }

        public String getId() {
            return id;
        }

        public String getDocumentId() {
            return documentId;
        }
    }
}
