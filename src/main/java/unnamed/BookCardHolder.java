/*
 * Binds a Series to a library card view and handles taps on the card and on its overflow button.
 * bind stores the series, loads its cover, and fills in the title, author, volume count, format
 * badge and opacity; onClick later reads that stored series, so bind must run first. Tapping the
 * card resumes reading the series. Tapping the menu button builds a QuickActionView of book
 * actions, measures it, and places it centered on the button, either above or below it, whichever
 * side has more room.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.valrito.android.text.LayoutUtils;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.view.QuickActionView;
import org.valrito.noorreader.view.ToggleMenuOverflow;

public final class BookCardHolder extends BaseViewHolder<Series> implements View.OnClickListener {

    /**
     * Optional. When set, bind passes the title and author spans through it before they are
     * displayed.
     */
    public ClickHandler textTransformer;
    /**
     * Read in bind to decide whether the author line is shown.
     */
    public Configuration.CardViewMode cardViewMode;
    public ImageView coverView;
    public ImageView docTypeView;
    public TextView authorView;
    public TextView docCountView;
    public TextView titleView;
    public ToggleMenuOverflow menuButton;
    public Series book;

    /**
     * Shared loader options: the no_cover drawable is shown while loading, for an empty URI and on
     * failure, and results are cached in memory and on disk.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.no_cover);
        builder.showImageOnLoading(R.drawable.no_cover);
        builder.showImageOnFail(R.drawable.no_cover);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        DEFAULT_OPTIONS = builder.build();
    }


    public BookCardHolder(View itemView, Configuration.CardViewMode cardViewMode) {
        super(itemView);
        this.cardViewMode = cardViewMode;
        titleView = itemView.findViewById(R.id.title);
        authorView = itemView.findViewById(R.id.author);
        coverView = itemView.findViewById(R.id.cover_image);
        docTypeView = itemView.findViewById(R.id.doc_type);

        // Cover, doc type and doc count views may be missing from a layout and are null-checked in
        // bind; menuButton is used unchecked below, so every card layout needs an R.id.menu view.
        docCountView = itemView.findViewById(R.id.doc_count);

        menuButton = itemView.findViewById(R.id.menu);
        // In right-to-left layouts the title and, if the layout has one, the author are
        // right-aligned.
        if (LayoutUtils.checkRtlLayout()) {
            titleView.setGravity(Gravity.RIGHT);
            if (authorView != null) {
                authorView.setGravity(Gravity.RIGHT);
            }
        }


        // One listener serves both the card and its menu button; onClick tells them apart by
        // comparing the clicked view.
        menuButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Tag stored on the item view, handed on to the MenuClickListener.
        final String logTag = (String) itemView.getTag(R.id.log_tag);
        if (view.equals(itemView)) {
            final Context context = view.getContext();
            // Uses the series saved by bind; the card click depends on bind having run.
            final String seriesKey = book.getSeriesId();
            new ContinueReadingHelper(seriesKey)
                    .resumeReading(context);
        } else if (view.equals(menuButton)) {
            Context context = itemView.getContext();
            MenuBuilder displayMenu = new MenuBuilder(context);
            MenuInflater mi = new MenuInflater(context);
            mi.inflate(R.menu.library_book_menu, displayMenu);
            QuickActionView qav = QuickActionView.create(context, 3,
                    QuickActionView.LayoutOrder.VERTICAL);
            // Only one of the two favorite items is kept: "remove" when the series is already on
            // the favorite shelf, "add" otherwise.
            if (LibraryDataProvider.getInstance().isSeriesOnShelf(
                    LibraryDataProvider.getInstance().getFavoriteShelf(), book)) {
                displayMenu.removeItem(R.id.add_to_favorite);
            } else {
                displayMenu.removeItem(R.id.remove_from_favorite);
            }
            qav.addItems(displayMenu);

            MenuClickListener listener = new MenuClickListener(this, logTag, context);
            MenuDismissListener dismisslistener = new MenuDismissListener(view);

            // Button bounds in screen coordinates: a rectangle of the button's size, offset by its
            // on-screen location.
            Rect buttonRect = new Rect();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            buttonRect.set(0, 0, view.getWidth(), view.getHeight());
            buttonRect.offset(location[0], location[1]);

            // The menu content is measured to learn its width before it is shown; without content
            // the width stays 0.
            int menuWidth = 0;
            View content = qav.getContentView();
            if (content != null) {
                ViewGroup.LayoutParams lpt = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                content.setLayoutParams(lpt);
                content.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                menuWidth = content.getMeasuredWidth();
            }

            // The content is measured again, this time to read its height; without content the
            // height stays 0.
            int menuHeight = 0;
            content = qav.getContentView();
            if (content != null) {
                ViewGroup.LayoutParams lpt = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                content.setLayoutParams(lpt);
                content.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                menuHeight = content.getMeasuredHeight();
            }

            int screenWidth = qav.windowManager.getDefaultDisplay().getWidth();
            int screenHeight = qav.windowManager.getDefaultDisplay().getHeight();

            int xPos = 0;

            boolean onTop;
            int spaceAbove;
            int spaceBelow;
            int yPos;
            // Centers the menu on the button. Example: centerX 300 and menuWidth 200 give 200. If
            // the result is negative, xPos stays 0 at the left edge.
            int i = buttonRect.centerX() - menuWidth / 2;
            if (i >= 0) {
                //QuickActionView is centered over the anchor, kept inside the screen.
                xPos = i;
                xPos = 0 + xPos;
                // Pulls the menu back inside the right edge. Example: xPos 200, width 200, screen
                // 360 overflow by 40, so xPos becomes 160.
                if (xPos + menuWidth - screenWidth > 0) {
                    xPos -= xPos + menuWidth - screenWidth;
                }
            }

            // Room above is the button's top edge; room below is the screen height minus the
            // button's bottom edge.
            spaceAbove = buttonRect.top;
            spaceBelow = screenHeight - buttonRect.bottom;

            //Determine whether the menu should be displayed above or below the anchor view.
            onTop = (spaceAbove > spaceBelow);

            //Determine the QuickActionView height.
            ViewGroup.LayoutParams layoutParams = qav.trackContainer.getLayoutParams();

            //If displaying the menu above the anchor view.
            if (onTop) {
                // The menu's bottom sits on the button's top. Example: spaceAbove 500 and
                // menuHeight 300 give yPos 200.
                yPos = spaceAbove - menuHeight;
                // If the menu is taller than the space above, it is pinned 15 pixels from the top
                // and its track container is shrunk to the space above minus the button height.
                if (yPos <= 0) {
                    yPos = 15;
                    layoutParams.height = spaceAbove - view.getHeight();
                }
            } else {        //If displaying the menu below the anchor view.
                // The menu starts right at the button's bottom edge.
                yPos = buttonRect.bottom;
                // If the menu is taller than the space below, its track container height is capped
                // to that space.
                if (spaceBelow - menuHeight < 0) {
                    layoutParams.height = spaceBelow;
                }
            }

            qav.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
            // The item listener and dismiss listener are attached after the popup is shown.
            qav.listener = listener;
            qav.setOnDismissListener(dismisslistener);
        }
    }

    @Override
    public final void bind(final Series series) {
        // A null series leaves the holder as it was, keeping any earlier binding.
        if (series == null) {
            return;
        }
        book = series;

        if (coverView != null) {
            // The image is loaded from the store cover URL; the library's cover URI goes to the
            // ImageLoadingTask listener.
            String coverParam = StoreService.getInstance().getBookCoverUrl(series.getSeriesId());
            String coverUri = LibraryDataProvider.getInstance().getCoverUri(series.getSeriesId());
            ImageLoadingTask loadingListener = new ImageLoadingTask(coverView, coverUri);
            ImageLoader.getInstance().displayImage(coverParam, new ImageViewAware(coverView),
                    DEFAULT_OPTIONS, loadingListener);
        }

        String title = series.getTitle();


        // Multi-volume series get a count suffix. Example: "Title" with 3 volumes becomes "Title -
        // 3 " followed by the volume string.
        if(series.getSerialCount() > 1 ) {
            title = title + " - "
                    + series.getSerialCount() + " " +  itemView.getContext().getString(R.string.volume);
        }
        // For PBK documents the badge view is shown if the layout has one; without it, "(pdf)" is
        // appended to the title instead.
        if (series.detectDocFormat() == DocFormat.PBK) {
            if(docTypeView != null){
                docTypeView.setVisibility(View.VISIBLE);
            }
            else{
                title = title + "(pdf)";
            }
        } else {
            if (docTypeView != null) {
                docTypeView.setVisibility(View.INVISIBLE);
            }
        }

        // The title is passed through the bidi wrapper before the optional transformation.
        Spanned spannedBookTitle = new SpannableStringBuilder(BidiClassifier.wrap(title));
        if (textTransformer != null)
            spannedBookTitle = textTransformer.transform(spannedBookTitle);

        ViewUtils.setTextOrHide(titleView, spannedBookTitle, View.INVISIBLE);

        Spanned spannedAuthor = new SpannableStringBuilder(BidiClassifier.wrap(series.getAuthor().getName()));
        if (textTransformer != null)
            spannedAuthor = textTransformer.transform(spannedAuthor);

        ViewUtils.setTextOrHide(authorView, spannedAuthor, View.INVISIBLE);

        // The author is shown in GRID and FULL modes, or in any mode when the store_author_visible
        // resource flag is true.
        boolean showAuthor =
                (cardViewMode == Configuration.CardViewMode.GRID
                || cardViewMode == Configuration.CardViewMode.FULL
                || itemView.getContext().getResources().getBoolean(R.bool.store_author_visible));

        // Overrides the author assignment above: when the author should not show, it is hidden
        // with GONE, so it takes no space.
        ViewUtils.setTextOrHide(authorView, showAuthor ? spannedAuthor : null, View.GONE);


        // The count badge always gets its text but is visible only for more than one volume;
        // otherwise it stays INVISIBLE and keeps its space.
        if(docCountView != null){
            docCountView.setText(BidiClassifier.wrap(series.getSerialCount() + " " +  itemView.getContext().getString(R.string.volume)));
            docCountView.setVisibility(series.getSerialCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        }


        // Cards are fully opaque when the series is owned or a subscription is active, and
        // half-transparent otherwise.
        if (series.getOwnership().isOwned() || Subscription.getInstance().isSubscribed()) {
            itemView.setAlpha(1.0f);
        } else {
            itemView.setAlpha(0.5f);
        }
    }

}
