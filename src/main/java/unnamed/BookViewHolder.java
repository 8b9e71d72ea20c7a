/*
 * Shows one BookSeries as a store card. bind fills the title, author, cover, format and volume
 * markers, then registers an observer so that later changes to the series redraw download progress
 * and the possession label through refreshState. The observer queues refreshState with View.post,
 * so widget updates run on the UI thread, and it only does so while the card is attached. bind
 * calls unbind first, so a reused holder stops listening to the series it showed before. A click
 * opens BookDetailActivity with the series serialized as JSON, using a shared-element cover
 * transition on Lollipop and later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import androidx.core.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.valrito.android.text.LayoutUtils;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class BookViewHolder extends BaseViewHolder<BookSeries> implements View.OnClickListener {
    /**
     * Shared image options for covers: the no_cover drawable is shown while loading, for an empty
     * URL and on failure, and covers are cached both in memory and on disk.
     */
    public static final DisplayImageOptions COVER_OPTIONS;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.no_cover);
        builder.showImageForEmptyUri(R.drawable.no_cover);
        builder.showImageOnFail(R.drawable.no_cover);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        COVER_OPTIONS = builder.build();
    }

    /**
     * The series currently bound. It is null until the first bind with a non-null series, and
     * unbind leaves it set, so the observer check and clicks still see it.
     */
    public BookSeries item;

    /**
     * Optional transform applied to both the title and the author text in bind; when it is null
     * the texts are used as they are.
     */
    public ClickHandler clickHandler;
    public TextView titleView;
    public TextView authorView;
    public ImageView coverView;
    public TextView progressDetailView;
    public ProgressBar progressBar;
    public TextView possessionView;
    public ImageView newTagView;
    public ImageView docTypeView;
    public TextView docCountView;
    /**
     * Card layout mode. GRID and FULL always show the author; other modes show it only when the
     * store_author_visible resource is true.
     */
    public Configuration.CardViewMode viewMode;
    public Context context;
    /**
     * Read once in the constructor; refreshState uses this cached value to decide whether series
     * in the subscription skip the price or free label.
     */
    public Boolean subscribed;

    public BookContextObserver observer = new BookContextObserver() {

        @Override
        public final void onChange(BookContext bookContext, final Change change) {
            if (item != null) {
                // Detached cards get no update here; the next bind calls refreshState itself, so
                // its state is still drawn then.
                if (ViewCompat.isAttachedToWindow(itemView)) {
                    itemView.post(new Runnable() {
                        @Override
                        public final void run() {
                            refreshState(change);
                        }
                    });
                }
            }
        }
    };

    /**
     * Looks up every child view once. A view missing from the given layout stays null, and the
     * author, doc type, doc count and progress detail views are null-checked before use.
     */
    public BookViewHolder(View view, Configuration.CardViewMode mode) {
        super(view);
        this.viewMode = mode;
        this.context = view.getContext();
        this.titleView = view.findViewById(R.id.title);
        this.authorView = view.findViewById(R.id.author);
        this.coverView = view.findViewById(R.id.cover_image);
        try {
            this.progressDetailView = view.findViewById(R.id.progress_detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.progressBar = view.findViewById(R.id.download_progress);
        this.possessionView = view.findViewById(R.id.possession);
        this.newTagView = view.findViewById(R.id.new_tag_image);
        this.docTypeView = view.findViewById(R.id.doc_type);
        this.docCountView = view.findViewById(R.id.doc_count);
        if (LayoutUtils.checkRtlLayout()) {
            this.titleView.setGravity(Gravity.RIGHT);
            TextView textView = this.authorView;
            if (textView != null) {
                textView.setGravity(Gravity.RIGHT);
            }
        }
        // Sampled once per holder, so a later subscription change only affects the labels of
        // holders created after it.
        this.subscribed = StoreViewHelper.isInSubscription(view.getContext());
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        String str = (String) this.itemView.getTag(R.id.log_tag);
        // Only a click on the card root opens the details; clicks on other views are ignored.
        if (view.equals(this.itemView)) {
            Context context = view.getContext();
            if (this.item != null) {
                boolean isSub = StoreViewHelper.isInSubscription(context);
                // A non-Activity ContextWrapper is unwrapped one level, so the context can start
                // the activity and, further down, be cast to Activity for the transition.
                if (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // The series travels as a Gson JSON string. The subscription flag is re-read at
                // click time instead of coming from the cached field.
                Intent intent = new Intent(context, BookDetailActivity.class)
                    .putExtra("series",
                        AppGson.gson.toJson(this.item))
                    .putExtra("in_subscription", isSub);
                ImageView cover = view.findViewById(R.id.cover_image);
                // Without a cover view there is no shared element, so the activity starts with no
                // options.
                if (cover == null) {
                    context.startActivity(intent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The transition name is the series id, the same name passed in the Pair
                        // below, so the shared element is keyed by series id.
                        cover.setTransitionName(this.item.getId());
                    }
                    Activity activity = (Activity) context;
                    ActivityOptionsCompat options;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                Pair.create(cover,
                                    this.item.getId()));
                    } else {
                        options = ActivityOptionsCompat.makeBasic();
                    }
                    context.startActivity(intent, options.toBundle());
                }
            }
        }
    }

    /**
     * Removes the observer from the current series so a reused holder stops reacting to a series
     * it no longer shows.
     */
    @Override
    public final void unbind() {
        BookSeries bookSeries = this.item;
        if (bookSeries != null) {
            bookSeries.removeObserver(this.observer);
        }
    }

    /**
     * With null, only the unbind runs and nothing is redrawn.
     */
    @Override
    public final void bind(BookSeries bookSeries) {
        unbind();
        if (bookSeries != null) {
            this.item = bookSeries;
            if (this.coverView != null) {
                ImageLoader.getInstance().displayImage(StoreService.getInstance().getBookCoverUrl(this.item.getId()), this.coverView, COVER_OPTIONS);
            }
            // The title gets a volume suffix only for multi-volume series. For example, with 3
            // volumes it becomes the title, " - 3 " and the localized volume word; a single-volume
            // title gets the empty string instead.
            StringBuilder sb = new StringBuilder();
            sb.append(this.item.getTitle());
            String str = "";
            // volume info
            String withPDFInfo = sb.append(
                    this.item.getVolumeCount() > 1 ? new StringBuilder(" - ")
                    .append(this.item.getVolumeCount())
                    .append(" ").append(this.context.getString(R.string.volume))
                    .toString() : str).toString();

            // PBK documents show the doc type icon. Every other format sets it INVISIBLE, so the
            // icon's space stays reserved.
            DocFormat format = bookSeries.getFormat();
            if (format == DocFormat.PBK) {
                if (this.docTypeView != null) {
                    this.docTypeView.setVisibility(View.VISIBLE);
                } else {
                    // without the doc type icon the format is marked in the title
                    withPDFInfo = withPDFInfo + "(pdf)";
                }
            } else if (this.docTypeView != null) {
                this.docTypeView.setVisibility(View.INVISIBLE);
            }
            // BidiClassifier wraps the title before the click handler runs, so the handler
            // receives the wrapped text.
            CharSequence titleText = BidiClassifier.wrap(withPDFInfo);
            ClickHandler titleHandler = this.clickHandler;
            if (titleHandler != null) {
                titleText = titleHandler.apply(titleText);
            }
            CharSequence authorText;
            // A series without an author yields the empty string, which still passes through the
            // click handler.
            if (this.item.getAuthor() != null) {
                authorText = BidiClassifier.wrap(-1,
                    this.item.getAuthor().getTitle());
            } else {
                authorText = str;
            }
            ClickHandler authorHandler = this.clickHandler;
            if (authorHandler != null) {
                authorText = authorHandler.apply(authorText);
            }
            ViewUtils.setTextOrHide(this.titleView, titleText, View.INVISIBLE);
            // When the author is not to be shown, null is passed in place of the text, together
            // with View.GONE rather than the INVISIBLE used for the title.
            boolean showAuthor = this.viewMode == Configuration.CardViewMode.GRID || this.viewMode == Configuration.CardViewMode.FULL
                || this.context.getResources().getBoolean(R.bool.store_author_visible);
            ViewUtils.setTextOrHide(this.authorView, (showAuthor ? authorText : null), View.GONE);
            if (this.newTagView != null) {
                this.newTagView.setVisibility(this.item.isNew() ? View.VISIBLE : View.INVISIBLE);
            }

            // The count text is always set but is visible only for more than one volume. With 1
            // volume it is INVISIBLE and keeps its space.
            if (this.docCountView != null) {
                this.docCountView.setText(BidiClassifier.wrap(this.item.getVolumeCount() + " " + context.getString(R.string.volume)));
                this.docCountView.setVisibility(this.item.getVolumeCount() > 1 ? View.VISIBLE : View.INVISIBLE);
            }
            // The observer is added only after the static fields are drawn. refreshState then
            // draws the current download and possession state once, so the card is complete before
            // any change arrives.
            this.item.addObserver(this.observer);
            refreshState(BookContextObserver.Change.STATE_CHANGE);
        }
    }

    /**
     * Redraws the download progress and the possession label from the bound series; it does
     * nothing when no series is bound.
     */
    public final void refreshState(BookContextObserver.Change change) {
        CharSequence possessionText = "";
        if (this.item != null) {
            DownloadProgress progress = this.item.getDownloadProgress();
            // There are three progress cases. A download that is running at 0 percent shows an
            // indeterminate bar with no percent text. An inactive download hides both the bar and
            // the text. Otherwise the bar and the text show the percent.
            if (progress.progress == 0 && this.item.isDownloading()) {
                this.progressBar.setIndeterminate(true);
                this.progressBar.setVisibility(View.VISIBLE);
                if (this.progressDetailView != null) {
                    this.progressDetailView.setVisibility(View.INVISIBLE);
                }
            } else if (!progress.active) {
                View progressView = this.progressBar;
                if (progressView != null) {
                    progressView.setVisibility(View.INVISIBLE);
                }
                if (this.progressDetailView != null) {
                    this.progressDetailView.setVisibility(View.INVISIBLE);
                }
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setIndeterminate(false);
                if (this.progressDetailView != null) {
                    this.progressDetailView.setVisibility(View.VISIBLE);
                }
                this.progressBar.setProgress(progress.getPercent());
                // The text is the percent number followed by the localized percent string, with
                // its digits converted for the configured language; for example 42 becomes 42
                // followed by that string.
                String percent = this.context.getString(R.string.percent);
                ViewUtils.setTextOrHide(this.progressDetailView,
                    "" + BidiClassifier.localizeDigits(Integer.toString(progress.getPercent()) + percent, Configuration.getInstance().getLanguage()),
                    View.INVISIBLE);
            }
            // Received comes first. Otherwise, unless the holder is subscribed and the series is
            // in the subscription, a paid and unpurchased series shows its price in the accent
            // color, a purchased one shows the purchased text, and a free or zero-priced one shows
            // free, both in the primary color. A subscribed, in-subscription series that is not
            // received keeps the empty text.
            if (this.item.isReceived()) {
                possessionText = this.context.getString(R.string.received);
            } else if (!this.subscribed || !this.item.isInSubscription()) {
                int color = R.color.primary_color;
                if (!this.item.isFree() && this.item.getPrice() != 0) {
                    if (this.item.isPurchased()) {
                        possessionText = this.context.getString(R.string.book_is_purchased);
                    } else {
                        possessionText = this.item.getPriceText();
                        color = R.color.accent_color;
                    }
                } else {
                    possessionText = this.context.getString(R.string.free);
                }
                // The color is set each time this branch runs, because a reused holder may still
                // carry the accent color of a previous series.
                this.possessionView.setTextColor(ContextCompat.getColor(this.context, color));
            }
            ViewUtils.setTextOrHide(this.possessionView, possessionText, View.INVISIBLE);
        }
    }
}
