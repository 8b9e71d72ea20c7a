/*
 * Shows a sample book as one continuously scrolling text view. onCreate wires the document view
 * and starts a DocumentLoadTask, and its callback installs the loaded PageTextAdapter, scrolls to
 * the position named by intent extras and sets up the bottom bar. onResume applies the reader
 * preferences, and the shared-preference listener applies later changes while the screen is open.
 * Some changes restart this activity with the current page written back into its intent. When the
 * single page view is selected, this screen finishes and the book reopens through
 * DocumentLauncher.
 */
package org.valrito.noorreader.sampleviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import java.io.File;

import org.valrito.appearancee.AnimatedImageView;
import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.DeepLinkRouter;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.ReaderSettingsDialog;
import org.valrito.noorreader.library.ui.view.LazyStickyTextView;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.ToolTipWindow;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AutoScrollTask;
import unnamed.BaseActivity;
import unnamed.BidiClassifier;
import unnamed.BottomBarClickListener;
import unnamed.DialogHelper;
import unnamed.DocumentLauncher;
import unnamed.DocumentLoadTask;
import unnamed.FootnoteDismissListener;
import unnamed.LoadCallback;
import unnamed.PageSeekBarListener;
import unnamed.PageTextAdapter;
import unnamed.ScrollToPageRunnable;
import unnamed.StringChecks;
import unnamed.StringPredicate;
import unnamed.ToastHelper;

public class SampleScrollViewActivity

        extends BaseActivity

        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on the first call to showPageTooltip and reused by later calls.
     */
    public ToolTipWindow toolTipWindow;
    /**
     * Null until loadCallback.onSuccess runs; getCurrentPage and the research event handler check
     * for that.
     */
    public PageTextAdapter documentModel;
    public LazyStickyTextView documentView;
    public ViewSwitcher pageBottomBarSwitcher;
    public BookViewBottomBar bottomBar;
    /**
     * Set to null in onStop, so later code that uses it must cope with a missing loader.
     */
    public DocumentLoadTask documentLoader;
    public Document document;
    /**
     * True only while the scrolling preference was on at the last updateAutoScrolling call.
     */
    public boolean autoScrolling = false;
    /**
     * A new AutoScrollTask is made on each onResume and posted to the document view. It is removed
     * on pause, on a footnote click and when the toolbar is shown.
     */
    public AutoScrollTask hideRunnable;
    /**
     * False from ACTION_DOWN until ACTION_UP; dispatchTouchEvent updates it before any child view
     * sees the event.
     */
    public boolean mTouchUp = true;

    /**
     * Chooses an action by URI scheme, ignoring case. The footnote scheme shows the full-version
     * message, image opens ImageActivity, and every other URL goes to DeepLinkRouter. accepts
     * returns true in each case, so each clicked link counts as handled.
     */
    public final StringPredicate urlClickListener = new StringPredicate() {

        @Override

        public boolean accepts(String url) {

            final Uri uri = Uri.parse(url);

            final String host = uri.getHost();

            final String scheme = uri.getScheme();

            if (scheme.equalsIgnoreCase("footnote")) {

                // Stops the pending auto scroll task while the dialog is up; closing the dialog
                // starts it again.
                documentView.removeCallbacks(hideRunnable);

                DialogHelper.showMessageDialog(

                        SampleScrollViewActivity.this,

                        getString(R.string.book_full_version_feature), null)

                        .setOnDismissListener(new FootnoteDismissListener(SampleScrollViewActivity.this));

            } else if (scheme.equalsIgnoreCase("image")) {

                StoreService store = StoreService.getInstance();

                // The image host is the file name inside the book's Image folder; a host of
                // "fig1.png" gives <bookDir>/Image/fig1.png. The book folder is looked up by the
                // document's series id.
                String imgPath = store.getBookDir(document.getSeriesInfo().getId()).getAbsolutePath()

                        + File.separator + "Image" + File.separator + host;

                Intent intent = new Intent(SampleScrollViewActivity.this, ImageActivity.class)

                        .putExtra("img_src", Uri.fromFile(new File(imgPath)).toString());

                startActivity(intent);

            } else {

                DeepLinkRouter.route(

                        SampleScrollViewActivity.this,

                        url);

            }

            return true;

        }

    };

    /**
     * A fling hides the bars but returns false, so the fling is reported as not consumed. A single
     * tap reports whatever toggleToolbar returned.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override

        public boolean onFling(MotionEvent e1, MotionEvent e2,

                               float velocityX, float velocityY) {

            hideToolbar();

            return false;

        }

        @Override

        public boolean onSingleTapUp(MotionEvent e) {

            return toggleToolbar();

        }

    };

    public final LoadCallback<PageTextAdapter> loadCallback = new LoadCallback<PageTextAdapter>() {

        @Override

        public void onSuccess(PageTextAdapter book) {

            try {

                // The model is stored before the view gets it, because code reached from here
                // reads documentModel.
                documentModel = book;

                book.storyFlags |= 2;

                document = book.document;

                getLoadingMaster().showContent();

                documentView.setVisibility(View.VISIBLE);

                documentView.setDocument(documentModel);

                Creator creator = document.getMainCreator();

                setTitles(

                        document.getTitle(TitleType.SHORT),

                        creator == null ? "" : creator.getName());

                // A non-empty item_no takes precedence over the section and page extras. The
                // offset extra may be an Integer or a String ("120" gives 120). A non-numeric
                // string throws here, and the outer catch then skips the remaining steps,
                // including setupBottomBar.
                String itemNo = getIntent().getStringExtra("item_no");

                int offset = 0;

                Object objOffset = getIntent().getExtras().get("offset");

                if (objOffset instanceof Integer) {

                    offset = (int) objOffset;

                } else if (objOffset instanceof String) {

                    offset = Integer.parseInt((String) objOffset);

                }

                if (!StringChecks.isEmpty(itemNo)) {

                    DocItem item = document.getItemByNo(itemNo);

                    try {

                        // If the item cannot be located, the exception is swallowed and no scroll
                        // is posted.
                        Pair<Page, Integer> location = documentModel.locateItem(item, offset);

                        scrollToPage(location.first, location.second);

                    } catch (Exception e) {

                    }

                } else {

                    // Without a section_no extra, -10 is passed to findPage. If no page matches
                    // the title, number and page number, the page at position 0 is used.
                    int sectionNo = getIntent().getIntExtra("section_no", -10);

                    String sectionTitle = getIntent().getStringExtra("section_title");

                    PageTextAdapter adapter = documentModel;

                    String pageNo = getIntent()

                            .getStringExtra("page_no");

                    Page page = adapter.pageIndex.findPage(

                            sectionTitle,

                            sectionNo,

                            pageNo);

                    if (page == null)

                        page = document.getPageByPosition(0);

                    scrollToPage(page, offset);

                }

                // The bottom bar is wired only after a scroll has been posted, so its listeners
                // see a loaded model.
                setupBottomBar(SampleScrollViewActivity.this);

                updateAutoScrolling();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        @Override

        public void onFailure(String message) {

            // Finishes with result code 1001 before showing the toast. The toast uses
            // the application context rather than this activity, which is already finishing.
            setResult(1001);

            finish();

            if (!StringChecks.isEmpty(message)) {

                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ReaderApp.appContext, message).show();

            }

        }

    };

    /**
     * A separate subscriber object, so EventBus only sees these two handlers. Both run on the main
     * thread.
     */
    public final Object eventSubscriber = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)

        public void onEvent(ReaderSettingsDialog.ResetEvent event) {

            final Configuration config = Configuration.getInstance();

            // The listener is removed before the text display category is cleared, so the cleared
            // keys never reach onSharedPreferenceChanged. After restart, the new activity
            // registers again in onCreate.
            config.preferences.unregisterOnSharedPreferenceChangeListener(SampleScrollViewActivity.this);

            config.clearCategory(ConfigKey.Category.TEXT_DISPLAY);

            if (config.getPageViewType() == Configuration.PageViewType.CONTINUOUS) {

                restart();

            } else {

                finishSinglePageView();

            }

        }

        @Subscribe(threadMode = ThreadMode.MAIN)

        public void onEvent(LibraryDataProvider.ResearchEvent event) {

            PageTextAdapter model = documentModel;

            if (model != null) {

                model.reloadComments();

            }

        }

    };

    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {

        // ACTION_MASK strips the pointer index bits, so multi-touch down and up actions are not
        // matched here.
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);

        if (action == MotionEvent.ACTION_DOWN) {

            mTouchUp = false;

        } else if (action == MotionEvent.ACTION_UP) {

            mTouchUp = true;

        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * Static helper taking the activity explicitly. It needs documentView already set, and it
     * assigns the activity's bottomBar field that toggleToolbar later checks.
     */
    public static void setupBottomBar(SampleScrollViewActivity activity) {

        activity.bottomBar = activity.findViewById(R.id.bottom_bar);

        if (!activity.documentView.isReady()) {

            activity.bottomBar.pageSlider.setRotation(0);

        }

        activity.bottomBar.setOnPageTrackListener(

                new PageSeekBarListener(activity));

        activity.bottomBar.setBuyFullVersionEnabled(true);

        activity.bottomBar.setOnClickListener(new BottomBarClickListener(activity));

    }

    /**
     * The tooltip text is the title of the table-of-contents node where the page's main text
     * starts. With a null page, a failed lookup or a missing node, the tooltip shows empty text.
     */
    public static void showPageTooltip(SampleScrollViewActivity activity, Page page) {

        String tooltipText = "";

        if (page != null) {

            TocNode nodeStart = null;

            try {

                nodeStart = page.getBreak(Story.MainText).getRange().getStartToc();

            } catch (Exception e) {

                e.printStackTrace();

            }

            if (nodeStart != null) {

                tooltipText = BidiClassifier.wrap(-1, nodeStart.getTitle());

            }

            // The bottom bar page number is updated only for a non-null page.
            activity.setBottomBarPage(page);

        }

        if (activity.toolTipWindow == null) {

            activity.toolTipWindow = new ToolTipWindow(activity, 0);

            activity.toolTipWindow.fixedHorizontal = true;

            activity.toolTipWindow.textViews.setLayoutParams(activity.toolTipWindow.contentLayoutParams);

            activity.toolTipWindow.ellipsizeSingleLine();

            activity.toolTipWindow.textView.setGravity(Gravity.CENTER);

            activity.toolTipWindow.subTextView.setGravity(Gravity.CENTER);

        }

        activity.toolTipWindow.textView.setText(BidiClassifier.wrap(-1, tooltipText));

        // Anchored to the page slider thumb so the tooltip sits above the current slider position.
        activity.toolTipWindow.showAtBar(activity.bottomBar, activity.bottomBar.getPageSliderThump());

    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Theme and locale are set before setContentView so the inflated layout uses them.
        setTheme(Configuration.getInstance().getThemeResId());

        ReaderApp.applyLocale(this);

        setContentView(R.layout.scroll_view_layout);

        addPaddingToToolBar();

        enableParentActivity(true);

        setTitle("");

        documentView = findViewById(R.id.document_view);

        documentView.setItemBackground(

                Configuration.getInstance().getPageBackground());

        AnimatedImageView animatedView = findViewById(R.id.animated_view);

        PageSwitcher switcher = findViewById(R.id.switcher);

        switcher.setViews(documentView, animatedView);

        documentView.setOnURLClickListener(urlClickListener);

        switcher.setViews(documentView, animatedView);

        documentView.setGestureListener(gestureListener);

        pageBottomBarSwitcher = findViewById(R.id.page_bottom_bar);

        pageBottomBarSwitcher.setVisibility(View.GONE);

        // The loader gets the doc_id extra and reports back through loadCallback.
        documentLoader = new DocumentLoadTask(

                this,

                getIntent().getStringExtra("doc_id"),

                loadCallback);

        // The document view stays invisible until onSuccess shows it.
        getLoadingMaster().showLoading(false);

        documentView.setVisibility(View.INVISIBLE);

        documentLoader.execute();

        setToolbarOverlay(true);

        // The action bar starts hidden; taps and the menu key show it through toggleToolbar.
        getSupportActionBar().hide();

        // Registered for the activity's lifetime. It is removed in onDestroy, and also by the
        // reset event before preferences are cleared.
        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);

        EventBus.getDefault().register(eventSubscriber);

    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.sample_book_reading_menu, menu);

        return true;

    }

    @Override

    public void onDestroy() {

        super.onDestroy();

        // Unregisters the pair registered in onCreate so the singleton configuration and EventBus
        // hold no reference to a destroyed activity.
        EventBus.getDefault().unregister(eventSubscriber);

        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);

        if (documentLoader != null) {

            documentLoader.cancel(true);

        }

    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key toggles the bars. The back key first hides a visible toolbar and otherwise
        // falls through to the default back handling.
        boolean handled = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:

                if ((handled = toggleToolbar())) return true;

                break;

            case KeyEvent.KEYCODE_BACK:

                if ((handled = getSupportActionBar().isShowing())) {

                    hideToolbar();

                    return true;

                }

                break;

        }

        return super.onKeyDown(keyCode, event) || handled;

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.action_settings:

                new ReaderSettingsDialog(this).showAtCorner();

                return true;

            case R.id.action_open_toc:

                // The table of contents opens at the start item of the first visible page.
                // NO_HISTORY keeps the index screen out of the back stack.
                int offset = documentView.getFirstVisiblePosition();

                String currentItemNo = documentModel.getPage(offset).getStartItem(Story.MainText).getItemNo();

                startActivity(

                        new Intent(

                                this,

                                SampleBookIndexActivity.class)

                                .setAction(Intent.ACTION_VIEW)

                                .putExtra("doc_id", document.getId())

                                .putExtra("item_no", currentItemNo)

                                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

                return true;

            case android.R.id.home:

                finish();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    @Override

    public void onPause() {

        super.onPause();

        // Stops auto scrolling and lets the screen sleep while this activity is not in the
        // foreground.
        documentView.removeCallbacks(hideRunnable);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Every display preference is applied again on each resume, so changes made while another
     * screen was open take effect here.
     */
    @Override

    public void onResume() {

        super.onResume();

        setScreenOrientation();

        if (Configuration.getInstance().isKeepScreenOn()) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        Configuration.FontFamily font = Configuration.getInstance().getFontFamily();

        documentView.setTypeface(font.getTypeface(this));

        documentView.setTextSize(font.getTextSize());

        documentView.setTextColor(Configuration.getInstance().getPrimaryTextColor());

        Configuration configuration = Configuration.getInstance();

        documentView.setHeaderTextColor(ContextCompat.getColor(configuration.context,

                configuration.getDisplayMode() == Configuration.DisplayMode.NIGHT

                        ? R.color.secondary_text_color_dark

                        : R.color.secondary_text_color_light));

        documentView.setItemPadding(

                Configuration.getInstance().getMarginLeft(),

                Configuration.getInstance().getMarginTop(),

                Configuration.getInstance().getMarginRight(),

                Configuration.getInstance().getMarginBottom());

        // The view receives the stored line spacing plus one, here and in the LINE_SPACING
        // handler.
        documentView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);

        // If the single page view was chosen while this screen was away, this screen leaves and
        // reopens the book there.
        finishSinglePageView();

        documentView.notifyDataChanged();

        // The old task was removed in onPause; a fresh one is posted only if scrolling is enabled.
        hideRunnable = new AutoScrollTask(this);

        updateAutoScrolling();

    }

    /**
     * Keys are compared ignoring case. Brightness keys and the scroll speed key are matched but
     * cause no change here. Display mode restarts the activity, and the page view type may close
     * it.
     */
    @Override

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (ConfigKey.TEXT_SIZE.getKey()

                .equalsIgnoreCase(key)) {

            documentView.setTextSize(

                    Configuration.getInstance().getFontFamily().getTextSize());

        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key)

                || ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key)

                || ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key)

                || ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {

            documentView.setItemPadding(

                    Configuration.getInstance().getMarginLeft(),

                    Configuration.getInstance().getMarginTop(),

                    Configuration.getInstance().getMarginRight(),

                    Configuration.getInstance().getMarginBottom());

        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey()

                .equalsIgnoreCase(key)

                || ConfigKey.DAY_BRIGHT.getKey()

                .equalsIgnoreCase(key)

                || ConfigKey.NIGHT_BRIGHT.getKey()

                .equalsIgnoreCase(key)) {

        } else if (ConfigKey.DISPLAY_MODE.getKey()

                .equalsIgnoreCase(key)) {

            restart();

        } else if (ConfigKey.SCREEN_ORIENTATION.getKey()

                .equalsIgnoreCase(key)) {

            setScreenOrientation();

        } else if (ConfigKey.KEEP_SCREEN_ON.getKey()

                .equalsIgnoreCase(key)) {

            if (Configuration.getInstance().isKeepScreenOn()) {

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            } else {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }

        } else if (ConfigKey.LINE_SPACING.getKey()

                .equalsIgnoreCase(key)) {

            documentView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);

        } else if (ConfigKey.REMOVE_HYPHENATION.getKey()

                .equalsIgnoreCase(key)) {

            // Cached layout is dropped before the list redraws, so rows are laid out again under
            // the new hyphenation setting.
            documentModel.resetCaches();

            documentView.getWrappedList().invalidateViews();

        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey()

                .equalsIgnoreCase(key)) {

            finishSinglePageView();

        } else if (ConfigKey.READING_FONT.getKey()

                .equalsIgnoreCase(key)) {

            Configuration.FontFamily font = Configuration.getInstance().getFontFamily();

            documentView.setTypeface(font.getTypeface(this));

            documentView.setTextSize(font.getTextSize());

            documentView.getWrappedList().invalidateViews();

        } else if (ConfigKey.SCROLLING.getKey()

                .equalsIgnoreCase(key)) {

            updateAutoScrolling();

        } else if (ConfigKey.SCROLL_SPEED.getKey()

                .equalsIgnoreCase(key)) {

        }

    }

    @Override

    public void onStop() {

        // A closing or recreated screen cancels its load here; onDestroy no longer sees it.
        if (documentLoader != null && (isFinishing() || isChangingConfigurations())) {

            documentLoader.cancel(true);

        }

        documentLoader = null;

        super.onStop();

    }

    /**
     * Removing the task before posting keeps at most one pending copy of this task queued. This
     * method runs after load, on resume, when the toolbar hides and when the scrolling preference
     * changes.
     */
    public synchronized void updateAutoScrolling() {

        if (Configuration.getInstance().isScrolling()) {

            documentView.removeCallbacks(hideRunnable);

            autoScrolling = true;

            documentView.post(hideRunnable);

        } else {

            autoScrolling = false;

            documentView.removeCallbacks(hideRunnable);

        }

    }

    /**
     * The page is taken from the first visible position of the document view; null before the
     * book has loaded.
     */
    public Page getCurrentPage() {
        if (documentModel == null)
            return null;

        // Only the position half of the pair is used; the pixel offset within the row is ignored
        // here.
        final Pair<Integer, Integer> posOff = documentView.getFirstPosition();

        return documentModel.getPage(posOff.first);

    }

    /**
     * Shows the given page number on the bottom bar.
     *
     * @param p page to show.
     */

    public void setBottomBarPage(Page p) {

        if (p != null) {

            try {

                bottomBar.setPageNo(p);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Writes the first visible page and its pixel offset into the current intent, then finishes
     * and starts the same intent. For example, section 3, page "45" and offset 120 become the
     * section_no, section_title, page_no and offset extras. item_no is removed so onSuccess takes
     * the section and page path. If the position cannot be read, only doc_id is updated.
     */
    public void restart() {

        Pair<Page, Integer> currentPosition;

        try {

            final Pair<Integer, Integer> posOff = documentView.getFirstPosition();

            currentPosition = new Pair<>(documentModel.getPage(posOff.first), posOff.second);

        } catch (Exception e) {

            currentPosition = new Pair(null, 0);

            e.printStackTrace();

        }

        Page first = currentPosition.first;

        Intent intent = getIntent();

        intent.putExtra("doc_id", document.getId());

        try {

            Section sec = first.getTopPart();

            intent.putExtra("section_no", sec.getSectionNo());

            intent.putExtra("section_title", sec.getTitle());

            intent.putExtra("page_no", first.getNumber());

            intent.putExtra("offset", currentPosition.second);

            intent.removeExtra("item_no");

        } catch (Exception e) {

            e.printStackTrace();

        }

        finish();

        startActivity(intent);

    }

    /**
     * Hiding the bars also restarts auto scrolling, which toggleToolbar stopped when it showed
     * them.
     */
    public void hideToolbar() {

        updateAutoScrolling();

        getSupportActionBar().hide();

        pageBottomBarSwitcher.setVisibility(View.GONE);

    }

    /**
     * If the single page view is selected, closes this activity and
     * opens the book at the current page in that view.
     */

    public void finishSinglePageView() {

        // Acts only when the single page view is selected. It calls get() on the loader before
        // reading the current page. The page is taken before finish so the position can be passed
        // on, and the document id falls back to the intent extra when the book has not loaded. The
        // launcher is marked as a sample and given a position only when a page is known.
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {

            try {

                documentLoader.get();

            } catch (Exception ignore) {

                ignore.printStackTrace();

            }

            Page p = getCurrentPage();

            finish();

            String docId = document != null

                    ? document.getId()

                    : getIntent().getStringExtra("doc_id");

            if (StringChecks.isNotEmpty(docId)) {

                DocumentLauncher launcher =

                        new DocumentLauncher(docId);

                launcher.sample = true;

                if (p != null)

                    launcher.setPosition(

                            p.getTopPart(),

                            p.getNumber());

                launcher.launch(this);

            }

        }

    }

    /**
     * Any orientation other than PORTRAIT or LANDSCAPE lets the system choose.
     */
    public void setScreenOrientation() {

        final Configuration.ScreenOrientation orientation = Configuration.getInstance().getScreenOrientation();

        switch (orientation) {

            case PORTRAIT:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                break;

            case LANDSCAPE:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;

            default:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;

        }

    }

    /**
     * Scrolls the document view to the given page and offset.
     *
     * @param newPosition uses as selected position.
     * @param offset      uses as selected offset.
     * @return true if the scroll was posted
     */
    public boolean scrollToPage(Page newPosition, int offset) {

        // Returns false when the page or the view is null. Posting defers the scroll until queued
        // view work has run, such as the setDocument call in onSuccess.
        boolean result = false;

        if ((newPosition != null)

                && (documentView != null)) {

            try {

                documentView.post(

                        // runs the scroll on the UI thread
                        new ScrollToPageRunnable(

                                this,

                                newPosition,

                                offset));

                result = true;

            } catch (Exception e) {

            }

        }

        return result;

    }

    /**
     * When the toolbar is showing, this hides it and returns false. Otherwise it stops auto
     * scrolling and shows both bars, but only once a current page exists, returning true only in
     * that case. The slider maximum is the page count minus one, so a 200-page book gives 199, and
     * the slider progress is the current page's position.
     */
    public boolean toggleToolbar() {

        boolean result = false;

        if (getSupportActionBar().isShowing()) {

            hideToolbar();

        } else {

            documentView.removeCallbacks(hideRunnable);

            Page p = getCurrentPage();

            if (p != null) {

                getSupportActionBar().show();

                pageBottomBarSwitcher.setVisibility(View.VISIBLE);

                pageBottomBarSwitcher.setDisplayedChild(0);

                if (bottomBar != null) {

                    bottomBar.setSliderProgress(

                            document.getPageCount() - 1,

                            getCurrentPage().getPosition());

                    bottomBar.setData(documentModel.pageIndex);

                    setBottomBarPage(p);

                }

                result = true;

            }

        }

        return result;

    }

}
