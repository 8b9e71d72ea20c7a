/*
 * Shows a title-less dialog with a book's cover and its bibliographic details. The constructor
 * looks up the latest document info for the series. onCreate inflates the layout, binds the views
 * and registers the dialog as its own show listener. onShow then starts an asynchronous cover load
 * and fills each text view from the series and document info. Each text field is filled inside its
 * own try block, so a missing author, publisher or document info leaves only that view unset.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;

public final class BookDetailDialog extends Dialog implements DialogInterface.OnShowListener {
    public Series bookItem;
    public ImageView coverImage;
    public Context context;
    public DocumentInfo documentInfo;
    public TextView titleView;
    public TextView authorView;
    public TextView publisherView;
    public TextView publishPlaceView;
    public TextView publishYearView;
    public TextView languageView;

    public BookDetailDialog(Context context, Series bookItem) {
        super(context);
        this.context = context;
        this.bookItem = bookItem;
        // Fetched once, when the dialog is built. If it is null, the publish place and year
        // setters in onShow throw, and those exceptions are caught.
        this.documentInfo = LibraryDataProvider.getInstance().getLatestDocumentInfo(this.bookItem);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.book_detail_layout);
        this.coverImage = this.findViewById(R.id.cover_image);
        this.titleView = this.findViewById(R.id.book_title);
        this.authorView = this.findViewById(R.id.book_author);
        this.publisherView = this.findViewById(R.id.book_publisher);
        this.publishPlaceView = this.findViewById(R.id.book_publish_place);
        this.publishYearView = this.findViewById(R.id.book_publish_year);
        this.languageView = this.findViewById(R.id.book_language);
        this.findViewById(R.id.done_detail_btn).setOnClickListener(new DoneButtonClickListener(this));
        // The text views are filled in onShow, after this method has bound them.
        this.setOnShowListener(this);
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The remote cover URL is what gets displayed. The local cover URI derived below goes only
        // to the callback.
        String coverUrl = StoreService.getInstance().getBookCoverUrl(this.bookItem.getSeriesId());
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        String coverUri = this.bookItem.getSeriesId();
        provider.getClass();
        coverUri = LibraryDataProvider.getCoverUri(coverUri);
        CoverImageCallback coverCallback = new CoverImageCallback(this.coverImage, coverUri);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.getClass();
        // The load runs asynchronously, and CoverImageCallback receives the target view and the
        // local URI.
        imageLoader.displayImage(coverUrl, new ImageViewAware(this.coverImage), null, coverCallback);
        this.titleView.setText(this.bookItem.getShortTitle());
        // For a multi-volume series, " - ", the localized count and the volume string are
        // appended. For example, a count of 3 gives "Title - 3" followed by that string.
        if (this.bookItem.getSerialCount() > 1) {
            try {
                TextView titleView = this.titleView;
                titleView.setText(titleView.getText() + " - " + BidiClassifier.localizeDigits(-1, Integer.toString(this.bookItem.getSerialCount())) + this.context.getString(R.string.volume));
            } catch (Exception e) {
            }
        }

        try {
            this.authorView.setText(this.bookItem.getAuthor().getName());
        } catch (Exception e) {
        }

        try {
            this.publisherView.setText(this.bookItem.getPublisher().getName());
        } catch (Exception e) {
        }

        try {
            this.publishPlaceView.setText(this.documentInfo.getPublishPlace());
        } catch (Exception e) {
        }

        try {
            // Edition and publish date are joined with " - ".
            this.publishYearView.setText(this.documentInfo.getEdition() + " - " + this.documentInfo.getPublishDate());
        } catch (Exception e) {
        }

        try {
            // Stays 0 for any language other than the three cases. getString(0) then throws
            // Resources.NotFoundException, which is caught, and the language view stays unchanged.
            int languageRes = 0;
            switch(this.bookItem.getLanguage()) {
                case ar:
                    languageRes = R.string.language_ar;
                    break;
                case fa:
                    languageRes = R.string.language_fa;
                    break;
                case en:
                    languageRes = R.string.language_en;
                    break;
                default:
                    break;
            }
            this.languageView.setText(this.context.getString(languageRes));
        } catch (Exception e) {
        }

    }
}
