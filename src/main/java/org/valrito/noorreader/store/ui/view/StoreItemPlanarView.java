/*
 * Shows one store book series as a detail card: cover, title, author, publisher, page count, price
 * or ownership, a shelf with one view per volume, and read, buy and second-buy buttons. bindItem
 * fills every view from the series, rebuilds the shelf and attaches bookObserver and the shelf's
 * observer. refreshState then sets the download progress and, on a full state change, gives each
 * button a label and a view id. clickListener acts on a view's current id, so the id that
 * refreshState writes decides what a button does. item is the shared state read by the views, both
 * observers and the EventBus handlers, and onCreateView must run before bindItem because bindItem
 * writes into the views it inflates.
 */
package org.valrito.noorreader.store.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.artifex.mupdfdemo.SampleMuPDFActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;

import org.valrito.android.text.LayoutUtils;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.valrito.noorreader.util.ButtonStyle;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;

import unnamed.BidiClassifier;
import unnamed.BookSeries;
import unnamed.BookShelfClickListener;
import unnamed.ContextChangeRunnable;
import unnamed.ContinueReadingHelper;
import unnamed.DeleteVolumeListener;
import unnamed.DeleteVolumeRequest;
import unnamed.DialogHelper;
import unnamed.DocumentIds;
import unnamed.DownloadProgress;
import unnamed.OwnerInfo;
import unnamed.PurchaseDialogListener;
import unnamed.StringBuilderFactory;
import unnamed.ViewUtils;

public class StoreItemPlanarView extends Fragment {

  /**
   * Shared by every instance. The no_cover drawable is shown for an empty URI, while loading and
   * on failure, and covers are cached both in memory and on disk.
   */
  public static final DisplayImageOptions coverOptions;

  static {
    DisplayImageOptions.Builder imgOptBuilder = new DisplayImageOptions.Builder();
    imgOptBuilder.showImageForEmptyUri(R.drawable.no_cover);
    imgOptBuilder.showImageOnLoading(R.drawable.no_cover);
    imgOptBuilder.showImageOnFail(R.drawable.no_cover);
    imgOptBuilder.cacheInMemory(true);
    imgOptBuilder.cacheOnDisk(true);
    coverOptions = imgOptBuilder.build();
  }

  /**
   * When true and the series is not received, the price text is blank. The not-downloading sample
   * state then offers subscribe or read-with-subscription instead of download or buy. The field is
   * boxed, so conditions unbox it.
   */
  public Boolean hidePrice = false;

  public ViewGroup rootView;
  public ImageView coverImage;
  public TextView titleView;
  public TextView authorView;
  public TextView publisherView;
  public TextView pageCountView;
  public TextView possessionView;
  public ImageView newTagImage;
  public ImageView docTypeImage;
  public BookShelfView bookShelf;
  public View shelfDivider;
  public Button readButton;
  public Button buyButton;
  public Button secondBuyButton;
  public TextView progressDetail;
  public ProgressBar downloadProgress;

  /**
   * Null until bindItem receives a non-null series. The click handlers and EventBus handlers use
   * it without a null check.
   */
  public BookSeries item;

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    // The view is not attached to container here, and it stays GONE until bindItem binds a series.
    rootView = (ViewGroup) inflater.inflate(R.layout.store_planar_item_layout, container, false);
    rootView.setVisibility(View.GONE);

    coverImage = rootView.findViewById(R.id.cover_image);
    titleView = rootView.findViewById(R.id.title);

    authorView = rootView.findViewById(R.id.author);
    // Author and publisher share the buttons' listener, which tells them apart by their fixed ids
    // R.id.author and R.id.publisher.
    authorView.setOnClickListener(clickListener);

    publisherView = rootView.findViewById(R.id.publisher);
    pageCountView = rootView.findViewById(R.id.page_count);
    publisherView.setOnClickListener(clickListener);

    possessionView = rootView.findViewById(R.id.possession);
    newTagImage = rootView.findViewById(R.id.new_tag_image);
    docTypeImage = rootView.findViewById(R.id.doc_type);
    bookShelf = rootView.findViewById(R.id.book_shelf);
    shelfDivider = rootView.findViewById(R.id.shelf_divider);

    readButton = rootView.findViewById(R.id.btn_read);
    buyButton = rootView.findViewById(R.id.btn_buy);
    secondBuyButton = rootView.findViewById(R.id.btn_second_buy);
    // refreshState changes these buttons' ids as the state changes, so this one listener serves
    // every role they take, such as read, sample, buy, cancel or subscribe.
    readButton.setOnClickListener(clickListener);
    buyButton.setOnClickListener(clickListener);
    secondBuyButton.setOnClickListener(clickListener);

    progressDetail = rootView.findViewById(R.id.progress_detail);
    downloadProgress = rootView.findViewById(R.id.download_progress);

    // In a right-to-left layout the text views are right-aligned.
    if (LayoutUtils.checkRtlLayout()) {
      titleView.setGravity(Gravity.RIGHT);
      authorView.setGravity(Gravity.RIGHT);
      publisherView.setGravity(Gravity.RIGHT);
      possessionView.setGravity(Gravity.RIGHT);
    }

    // Unregistered in onDestroyView(). The handlers read item, so they expect bindItem to have run
    // first.
    EventBus.getDefault().register(eventListener);
    return rootView;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(eventListener);
  }

  /**
   * Re-attaches bookObserver, which onStop() removes, and rebuilds the buttons with a full state
   * change.
   */
  @Override
  public final void onStart() {
    super.onStart();
    // Before bindItem, item is null, and the refreshState call below returns at once.
    if (item != null) {
      item.addObserver(bookObserver);
    }
    refreshState(BookContextObserver.Change.STATE_CHANGE);
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Only bookObserver is detached here. The shelf's contextObserver stays attached until
    // bindItem replaces the series.
    if (item != null) {
      item.removeObserver(bookObserver);
    }
  }

  /**
   * A null series is ignored, and the current binding stays. rootView and the other views must
   * already exist, so onCreateView has to run first.
   */
  public final void bindItem(BookSeries item) {

    if (item == null) {
      return;
    }

    // Both observers leave the old series before the new one is stored, so a rebind does not let
    // the previous series keep updating this card or its shelf.
    if (this.item != null) {
      this.item.removeObserver(bookShelf.contextObserver);
      this.item.removeObserver(bookObserver);
    }

    rootView.setVisibility(View.VISIBLE);
    this.item = item;

    String itemId = item.getId();
    // Transition names exist only from Lollipop on. Naming the cover after the series id gives
    // shared-element transitions a key to match.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      coverImage.setTransitionName(itemId);
    }
    String coverUrl = StoreService.getInstance().getBookCoverUrl(itemId);
    try {
      ImageLoader.getInstance().displayImage(coverUrl, coverImage, coverOptions);
    } catch (Exception e) {
      // Cover loading failures are ignored.
    }

    String title = item.getTitle();
    // For example, a series with 3 volumes gets " - 3 " plus the volume string appended to its
    // title. A single volume gets no suffix.
    String titleSuffix = item.getVolumeCount() > 1 ?
        StringBuilderFactory.create(" - ").append(item.getVolumeCount()).append(" ")
            .append(getContext().getString(R.string.volume)).toString() :
        "";
    title += titleSuffix;
    // For PBK series the doc-type icon is shown when the layout has one. Otherwise "(pdf)" is
    // added to the title text instead.
    if (item.getFormat() == DocFormat.PBK) {
      if (docTypeImage != null) {
        docTypeImage.setVisibility(View.VISIBLE);
      } else {
        title = StringBuilderFactory.appendSuffix(title, "(pdf)");

      }
    } else {
      if (docTypeImage != null) {
        docTypeImage.setVisibility(View.INVISIBLE);
      }
    }
    title = BidiClassifier.wrap(-1, title);
    String authorName = "";
    if (item.getAuthor() != null) {
      authorName = BidiClassifier.wrap(-1, item.getAuthor().getTitle());
    }
    String publisherName = "";
    if (item.getPublisher() != null) {
      publisherName =
          BidiClassifier.wrap(-1, getContext().getString(R.string.publisher) + " " + item.getPublisher().getTitle());
    }
    ViewUtils.setTextOrHide(titleView, title, View.INVISIBLE);
    ViewUtils.setTextOrHide(authorView, authorName, View.INVISIBLE);
    ViewUtils.setTextOrHide(publisherView, publisherName, View.INVISIBLE);

    // Only single-volume series whose sample has a positive page count set this text. Otherwise
    // the text is cleared.
    if (item.getVolumeCount() == 1 && item.getSampleVolume() != null
        && item.getSampleVolume().getPageCount() > 0) {
      String pageCountStr = BidiClassifier.wrap(-1, String.valueOf(item.getSampleVolume().getPageCount()));
      pageCountView.setText(pageCountStr + " " + getContext().getString(R.string.page));
    } else {
      pageCountView.setText("");
    }

    // This has to come after item is assigned, because updatePrice reads this.item.
    updatePrice();

    if (newTagImage != null) {
      newTagImage.setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
    }

    // Fill the shelf with one view per volume of the series.
    bookShelf.bookSource = item;
    // The shelf is emptied, with its count at zero and its views and map cleared, so volumes from
    // a previously bound series do not remain.
    bookShelf.itemCount = 0;
    bookShelf.container.removeAllViews();
    // bookSource was just set to the non-null item, so this branch always runs here.
    if (bookShelf.bookSource != null) {
      if (bookShelf.viewsByKey == null) {
        bookShelf.viewsByKey = new LinkedHashMap<>();
      }
      bookShelf.viewsByKey.clear();
      for (BookSeries.BookVolume volume : bookShelf.bookSource.getVolumes()) {
        BookContext bookContext = ReaderApp.getBookService().getBookContext(volume.getBookId());
        // Each volume's context gets its own sub-series before its click listener and updateBookView
        // use it.
        bookContext.bookSeries = bookShelf.bookSource.getVolumeSeries(volume.getBookId());
        ViewGroup volumeView = (ViewGroup) LayoutInflater.from(bookShelf.context)
            .inflate(R.layout.item_shelf_to_shelf, bookShelf.container, false);
        // The tag links the volume view to the series id and that volume's book id.
        volumeView.setTag(new BookSeries.ViewTag(item.getId(), volume.getBookId()));
        int volumeNumber = DocumentIds.getVolumeNumber(volume.getBookId());
        TextView volumeNumberView = volumeView.findViewById(R.id.volume_number);
        volumeNumberView.setTypeface(Font.REGULAR.getTypeface());
        volumeNumberView.setText(bookShelf.context.getString(R.string.volume) + " "
            + BidiClassifier.wrap(-1, String.valueOf(volumeNumber)));
        volumeView.setOnClickListener(new BookShelfClickListener(bookShelf, bookContext, volume));
        bookShelf.container.addView(volumeView, bookShelf.itemCount);
        // The map is keyed by volume number in insertion order. Two volumes with the same number
        // would leave one map entry, although both views stay in the container.
        bookShelf.viewsByKey.put(volumeNumber, volumeView);
        bookShelf.updateBookView(bookContext);
        bookShelf.itemCount++;
      }
    }
    item.addObserver(bookShelf.contextObserver);
    // The shelf and its divider show only for a series with more than one volume.
    bookShelf.setVisibility(item.getVolumeCount() > 1 ? View.VISIBLE : View.GONE);
    shelfDivider.setVisibility(item.getVolumeCount() > 1 ? View.VISIBLE : View.GONE);

    item.addObserver(bookObserver);

    // Every action view is reset before refreshState, and refreshState makes visible only the
    // views that the current state needs.
    readButton.setVisibility(View.GONE);
    buyButton.setVisibility(View.GONE);
    secondBuyButton.setVisibility(View.GONE);
    downloadProgress.setVisibility(View.INVISIBLE);
    if (progressDetail != null) {
      progressDetail.setVisibility(View.INVISIBLE);
    }

    refreshState(BookContextObserver.Change.STATE_CHANGE);
  }

  /**
   * Precedence runs received first, then hidePrice, then free or a price of 0, then purchased,
   * then the price text. For example, a purchased item priced 0 shows "free". The color is set
   * only in the last three cases: primary by default and accent for a price still to pay.
   */
  public final void updatePrice() {
    CharSequence priceStr;
    if (item.isReceived()) {
      priceStr = getContext().getString(R.string.received);
    } else if (hidePrice) {
      priceStr = "";
    } else {
      int color = R.color.primary_color;
      if (item.isFree() || item.getPrice() == 0) {
        priceStr = getContext().getString(R.string.free);
      } else if (item.isPurchased()) {
        priceStr = getContext().getString(R.string.book_is_purchased);
      } else {
        priceStr = item.getPriceText();
        color = R.color.accent_color;
      }
      possessionView.setTextColor(ContextCompat.getColor(getContext(), color));
    }
    ViewUtils.setTextOrHide(possessionView, priceStr, View.GONE);
  }

  /**
   * The progress views are updated on every change, but buttons are rebuilt only for STATE_CHANGE.
   * An unbound card is left unchanged.
   */
  public final void refreshState(BookContextObserver.Change change) {
    if (item == null) {
      return;
    }

    DownloadProgress p = item.getDownloadProgress();
    // Spinning progress is used while a download runs but has reported 0. An inactive download
    // hides both the bar and the detail text, and otherwise the bar and the text show the
    // percentage.
    boolean indeterminate = p.progress == 0 && item.isDownloading();
    if (indeterminate) {
      downloadProgress.setIndeterminate(true);
      downloadProgress.setVisibility(View.VISIBLE);
      if (progressDetail != null) {
        progressDetail.setVisibility(View.INVISIBLE);
      }
    } else if (!p.active) {
      if (downloadProgress != null) {
        downloadProgress.setIndeterminate(false);
        downloadProgress.setVisibility(View.INVISIBLE);
      }
      if (progressDetail != null) {
        progressDetail.setVisibility(View.INVISIBLE);
      }
    } else {
      downloadProgress.setVisibility(View.VISIBLE);
      downloadProgress.setIndeterminate(false);
      downloadProgress.setProgress(p.getPercent());
      if (progressDetail != null) {
        progressDetail.setVisibility(View.VISIBLE);
        String percent = getContext().getString(R.string.percent);
        String progressText = p.getPercent() + percent;
        ViewUtils.setTextOrHide(progressDetail,
            StringBuilderFactory.create("").append(BidiClassifier.applyBidiWithLanguage(progressText, Configuration.getInstance().getLanguage())).toString(),
            View.INVISIBLE);
      }
    }

    // Changes other than a state change, such as progress updates, stop here and leave the buttons
    // as they are.
    if (change != BookContextObserver.Change.STATE_CHANGE) return;

    boolean canDownload = item.isDownloadable();
    // For example, a received series that is not downloadable but is in the subscription reads
    // only when the user is subscribed. Otherwise it falls to the sample branch.
    boolean read = item.isReceived() && (canDownload || item.isInSubscription() && Subscription.getInstance().isSubscribed());

    int downloadCount = 0;
    // A volume counts when its context is downloading or has a pending download. A volume whose
    // context lookup throws is skipped.
    for (BookSeries.BookVolume volume : item.getVolumes()) {
      try {
        BookContext bookContext = ReaderApp.getBookService().getBookContext(volume.getBookId());
        if (bookContext.isDownloading() || bookContext.isPending(BookStateType.DOWNLOAD)) {
          downloadCount++;
        }
      } catch (Exception ex) {
      }
    }

    boolean isDownloadingAtLeastAVolume = downloadCount > 0;
    boolean isSubscribe = Subscription.getInstance().isSubscribed();

    // Owned and readable. Read is the primary action, and the buy button becomes download-all, or
    // cancel while any volume is downloading. Hidden series show no buy button.
    if (read) {
      readButton.setId(R.id.read);
      readButton.setText(R.string.read);
      readButton.setVisibility(View.VISIBLE);
      ButtonStyle.PRIMARY.setStyle(readButton);
      ButtonStyle.NORMAL.setStyle(buyButton);

      if (item.isHidden()) {
        buyButton.setVisibility(View.GONE);
        secondBuyButton.setVisibility(View.GONE);
      } else {
        buyButton.setVisibility(View.VISIBLE);
        secondBuyButton.setVisibility(View.GONE);
        if (isDownloadingAtLeastAVolume) {
          buyButton.setText(R.string.cancel);
          buyButton.setId(R.id.cancel);
          ButtonStyle.NORMAL.setStyle(buyButton);
        } else {
          buyButton.setText(R.string.download_all);
          buyButton.setId(R.id.download_all);
        }
      }
    } else {
      // Not readable yet. The read button opens the sample, and the buy button's role depends on
      // downloads, hidePrice, downloadability and subscription.
      readButton.setId(R.id.read_sample);
      readButton.setText(R.string.read_sample);
      readButton.setVisibility(View.VISIBLE);
      buyButton.setVisibility(View.VISIBLE);
      if (isDownloadingAtLeastAVolume) {
        buyButton.setText(R.string.cancel);
        buyButton.setId(R.id.cancel);
        ButtonStyle.NORMAL.setStyle(buyButton);
        secondBuyButton.setVisibility(View.GONE);
      } else {

        // hidePrice takes precedence over canDownload, so a hidden-price series never offers
        // download or buy here.
        if (hidePrice) {
          if (isSubscribe) {
            buyButton.setText(R.string.read_with_subscription);
            buyButton.setId(R.id.read_with_subscription);
          } else {
            buyButton.setText(R.string.subscribe);
            buyButton.setId(R.id.subscribe);
          }
        } else if (canDownload) {
          buyButton.setText(R.string.download);
          buyButton.setId(R.id.download);
          secondBuyButton.setVisibility(View.GONE);
        } else {
          buyButton.setText(R.string.buy);
          buyButton.setId(R.id.buy);
          // The second button appears only beside buy, for a series that is in the subscription.
          // It offers reading if the user is subscribed and subscribing if not.
          if (item.isInSubscription()) {
            if (isSubscribe) {
              secondBuyButton.setText(R.string.read_with_subscription);
              secondBuyButton.setId(R.id.read_with_subscription);
            } else {
              secondBuyButton.setText(R.string.subscribe);
              secondBuyButton.setId(R.id.subscribe);
            }
            secondBuyButton.setVisibility(View.VISIBLE);
          }
        }
        ButtonStyle.PRIMARY.setStyle(buyButton);
      }
    }
  }

  /**
   * If the series reports more volumes than getVolumes holds, the user must confirm first. For
   * example, 5 reported and 3 listed warns about 2. The dialog cannot be cancelled, so yes or no
   * always reaches PurchaseDialogListener. getContext() must be an Activity for the direct
   * purchase.
   */
  public static void startPurchase(StoreItemPlanarView v, boolean withSubscription) {
    // Nothing happens for an unbound view.
    if (v.item != null) {
      if (v.item.getVolumeCount() > v.item.getVolumes().length) {
        String partialPurchaseWarning = v.getContext().getString(R.string.doc_count_less_that_available,
            String.valueOf(v.item.getVolumeCount() - v.item.getVolumes().length));
        Context context = v.getContext();
        PurchaseDialogListener purchaseDialogListener = new PurchaseDialogListener(v, withSubscription);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(partialPurchaseWarning);
        builder.setPositiveButton(R.string.yes, purchaseDialogListener);
        builder.setNegativeButton(R.string.no, purchaseDialogListener);
        builder.setCancelable(false);
        DialogHelper.configureBuilder(builder, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        DialogHelper.applyDefaults(alertDialog);
      } else {
        v.item.purchase((Activity) v.getContext(), withSubscription);
      }
    }
  }

  /**
   * Acts on the clicked view's current id. For the three buttons that id comes from the last
   * STATE_CHANGE in refreshState.
   */
  public final View.OnClickListener clickListener = v -> {
    switch (v.getId()) {
      case R.id.read:
        // Resumes reading for the whole series id, not for a single volume.
        new ContinueReadingHelper(item.getId())
            .resumeReading(getContext());
        break;
      case R.id.read_sample: {
        Context c = getContext();
        BookSeries series = item;
        BookSeries.BookVolume sample = series.getSampleVolume();
        // Without a sample volume the click does nothing. Formats other than the four listed below
        // also start nothing.
        if (sample == null) {
          break;
        }
        switch (sample.getFormat()) {
          case MBK:
          case PMBK:
            // The user's continuous page-view setting selects the scrolling sample viewer. Any
            // other setting selects the paged viewer.
            c.startActivity(new Intent(c, Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ?
                SampleScrollViewActivity.class : SamplePageViewActivity.class)
                .putExtra("doc_id", sample.getBookId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            break;
          case PBK:
          case PPBK:
            c.startActivity(new Intent(c, SampleMuPDFActivity.class)
                .putExtra("doc_id", sample.getBookId())
                .putExtra("doc_title", series.getTitle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            break;
        }
        break;
      }
      case R.id.author:
        StoreViewHelper.openSeriesActivity(getContext(), item.getAuthor());
        break;
      case R.id.publisher: {
        Context context = getContext();
        OwnerInfo publisher = item.getPublisher();
        if (publisher == null) {
          break;
        }
        // Opens the series list filtered to this publisher, passing whether the store is in
        // subscription mode.
        context.startActivity(new Intent(context, SeriesActivity.class)
            .putExtra("title", publisher.getTitle())
            .putExtra("category", SeriesActivity.SeriesMaster.PUBLISHER)
            .putExtra("master_id", publisher.getId())
            .putExtra("in_subscription",
                StoreViewHelper.isInSubscription(context)));
        break;
      }
      case R.id.buy:
      case R.id.read_with_subscription:
        // Buy purchases without the subscription, and read-with-subscription purchases through it.
        startPurchase(this, v.getId() == R.id.read_with_subscription);
        break;
      case R.id.cancel: {
        BookSeries series = item;
        BookSeries.BookVolume[] temp = series.getVolumes();
        for (BookSeries.BookVolume volume : temp) {
          try {
            BookContext bc = ReaderApp.getBookService().getBookContext(volume.getBookId());
            // Each context is given its volume's sub-series before its state is used, as in
            // bindItem. Only volumes that are downloading right now are cancelled.
            bc.bookSeries = series.getVolumeSeries(volume.getBookId());
            if (bc.isDownloading()) {
              bc.state.cancel();
            }
          } catch (Exception ex) {
          }
        }
        break;
      }

      case R.id.download:
      case R.id.download_all:
        // A received series that is in the subscription but not downloadable is obtained through
        // the subscription. Every other case uses a plain purchase.
        if (item.isReceived() &&
            item.isInSubscription() &&
            !item.isDownloadable()) {
          startPurchase(StoreItemPlanarView.this, true);
        } else {
          startPurchase(StoreItemPlanarView.this, false);
        }
        break;

      case R.id.delete:
        DeleteVolumeRequest request = new DeleteVolumeRequest(item.getId());
        Context context = getContext();
        DeleteVolumeListener listener = new DeleteVolumeListener(request, context);
        // One DeleteVolumeListener serves as both dialog callbacks for the request built from the
        // series id.
        DialogHelper.showConfirmDialog(context, "",
            context.getString(R.string.delete_volume_message), listener, listener);
        break;
      case R.id.subscribe:
        Subscription subscription = Subscription.getInstance();
        subscription.startSubscriptionActivity(getContext());
        break;
    }
  };

  /**
   * Registered in onCreateView and unregistered in onDestroyView. Every handler runs on the main
   * thread.
   */
  public final Object eventListener = new Object() {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SalesResult result) {
      // A successful payment whose products include this series marks it purchased, refreshes the
      // price text and then calls purchase without the subscription.
      if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL &&
          result.containsId(item.getProductId())) {
        item.markPurchased();
        updatePrice();
        item.purchase((Activity) getContext(), false);
      }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Subscription.StatusChangedEvent ev) {
      refreshState(BookContextObserver.Change.STATE_CHANGE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreService.WishlistChange ev) {
      // Only the wishlist flag is updated, and no view is redrawn.
      if (ev.book.equals(item)) {
        item.setInWishlist(ev.change == EventChange.ADD);
      }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LibraryDataProvider.SeriesChangeEvent ev) {
      // Only changes to the series shown here trigger a full button rebuild.
      if (ev.series.getSeriesId().equals(item.getId())) {
        refreshState(BookContextObserver.Change.STATE_CHANGE);
      }
    }
  };

  public final BookContextObserver bookObserver = new BookContextObserver() {
    @Override
    public final void onChange(final BookContext bookContext, final Change change) {
      // Notifications are dropped when no series is bound or the context is disposed. The rest
      // reach the card through a runnable posted to the activity's UI thread.
      if (item == null) return;
      if (bookContext.isDisposed()) return;
      getActivity().runOnUiThread(new ContextChangeRunnable(StoreItemPlanarView.this, change, bookContext));
    }
  };
}
