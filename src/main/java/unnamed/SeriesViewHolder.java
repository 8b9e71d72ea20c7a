/*
 * Binds a series (OwnerInfo) to a card. The constructor looks up the child views once and
 * registers the holder as the card's click listener. bind stores the series, requests its cover
 * through an encrypted image query, and fills the title and a localized book count. A click then
 * opens SeriesActivity for the stored series, so clicks do nothing until bind has run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class SeriesViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Shared by every holder: the placeholder cover shows while loading, images are scaled
     * exactly, and bitmaps fade in over 300 ms.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS;

    static {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.no_cover);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new FadeInBitmapDisplayer(300));
        DEFAULT_OPTIONS = builder.build();
    }

    public Context context;
    public ImageView coverImage;
    public TextView titleView;
    public TextView countView;
    /**
     * The image loader delivers the cover into this target, which wraps coverImage, instead of
     * into the ImageView directly.
     */
    public BookGridCoverTarget coverLoader;
    public OwnerInfo series;

    public SeriesViewHolder(CardView view) {
        super(view);
        context = view.getContext();
        coverImage = view.findViewById(R.id.cover_image);
        titleView = view.findViewById(R.id.title);
        countView = view.findViewById(R.id.book_count);

        coverLoader = new BookGridCoverTarget(coverImage);
        // In right-to-left layouts the title is aligned to the right edge and stays vertically
        // centred.
        if (LayoutUtils.checkRtlLayout()) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Only clicks on the card itself are handled, since the constructor registers this
        // listener on the card.
        if (v.equals(itemView)) {
            final Context context = v.getContext();
            final OwnerInfo master = series;
            // Before the first bind, series is null and a click does nothing.
            if (master != null) {
                // CLEAR_TOP reuses an existing SeriesActivity in the task and closes activities
                // above it. The extras carry the title, the COLLECTION category, the series id and
                // the subscription state.
                context
                        .startActivity(new Intent(context, SeriesActivity.class).putExtra("title",
                                master.getTitle()).putExtra("category",
                                SeriesActivity.SeriesMaster.COLLECTION).putExtra("master_id", master.getId())
                                .putExtra("in_subscription", StoreViewHelper.isInSubscription(context))
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    @Override
    public final void bind(Object item) {
        // A null item leaves the previous series and texts in place, so a recycled holder keeps
        // its earlier content.
        if (item != null) {
            series = (OwnerInfo) item;
            final StoreService service = StoreService.getInstance();
            final String ownerId = series.getId();
            final int size = service.thumbnailSize;
            // Width and Height both use the service's thumbnail size, so the requested cover is
            // square.
            final HashMap<String, String> params = new HashMap<>(6);
            params.put("OwnerID", ownerId);
            params.put("Width", String.valueOf(size));
            params.put("Height", String.valueOf(size));
            params.put("Type", ".jpg");
            // The parameter map is serialized to JSON, encrypted, and URL-encoded with '=' left
            // unescaped. The result is appended as the q parameter to the server-resolved image
            // endpoint.
            final String url = StoreService.serverUrl("https://content.reader.example/api/MobileBookReader/OwnerImage/10") + "?q="
                    + Uri.encode(CipherStore.getInstance().encryptString(AppGson.gson.toJson(params)), "=");
            ImageLoader.getInstance().displayImage(url, coverLoader, DEFAULT_OPTIONS, null);
            final String title = BidiClassifier.formatTitle(series.getTitle());
            ViewUtils.setTextOrHide(titleView, title, View.INVISIBLE);
            final int count = series.getCount();
            // Digits are localized for the configured language, then joined with a space to the
            // series string; a count of 12 gives "12" in that language's digits followed by the
            // label. Any failure is only printed, and countView keeps its old text.
            try {
                final String countText =
                        BidiClassifier
                                .localizeDigits(Integer.toString(count), Configuration.getInstance().getLanguage())
                                + " "
                                + context.getString(R.string.series);
                ViewUtils.setTextOrHide(countView, countText, View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void unbind() {

    }
}
