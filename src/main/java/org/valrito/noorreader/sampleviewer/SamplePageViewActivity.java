/*
 * Shows a sample of a document one page at a time, with a page-mark toggle, a table-of-contents
 * link and a bottom bar. onCreate wires the views and listeners, then starts a DocumentLoadTask.
 * The task's loadCallback installs the PageTextAdapter and Document, picks the start page from
 * intent extras, and builds the bottom bar. After that, pageTrackListener refreshes the page
 * number, the mark icon and the bar on every page change. Reader settings arrive as preference
 * changes and EventBus events; some are applied in place, while others restart this activity or
 * relaunch the document in continuous mode. document and pageProvider stay null until the load
 * succeeds, so most handlers rely on that load having finished.
 */
package org.valrito.noorreader.sampleviewer;

import android.widget.Toast;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import android.widget.ImageView;
import android.widget.TextView;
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
import org.valrito.noorreader.library.ui.view.PageView;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.util.Language;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseActivity;
import unnamed.BidiClassifier;
import unnamed.BottomBarClickListener;
import unnamed.BottomBarPageTrackListener;
import unnamed.DialogHelper;
import unnamed.DocumentLauncher;
import unnamed.DocumentLoadTask;
import unnamed.LoadCallback;
import unnamed.PageTextAdapter;
import unnamed.PageTrackListener;
import unnamed.ScrollRunnable;
import unnamed.StringChecks;
import unnamed.StringPredicate;
import unnamed.ToastHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SamplePageViewActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int defaultOffset = 0;
    /**
     * Holds the id of the page mark on the current page, or -1 when there is none.
     * pageTrackListener sets it on each page change and pageMarkListener flips it between a real
     * id and -1.
     */
    public int bookmarkId = -1;
    public PageView pageView;
    public PageTextAdapter pageProvider;
    public Document document;
    public TextView titleView;
    public TextView pageNoView;
    public ImageView pageMarkView;
    public ToolTipWindow toolTipWindow;
    public ViewSwitcher viewSwitcher;
    public BookViewBottomBar bottomBar;
    public DocumentLoadTask loadTask;

    /**
     * The page view calls this with the position of the newly shown page, so the page number, mark
     * state and bottom bar follow every turn.
     */
    public PageTrackListener pageTrackListener = new PageTrackListener() {
        @Override
        public void onPageChanged(int pagePos) {
            Page page = document.getPageByPosition(pagePos);
            String number = pageProvider.getPage(pagePos).getNumber();
            Language language = document.getLanguage();
            // Persian and Arabic documents get the page number passed through BidiClassifier.wrap
            // before it is shown; other languages show it as returned.
            if (language == Language.fa || language == Language.ar) {
                number = BidiClassifier.wrap(-1, number);
            }
            pageNoView.setText(number);
            Section topPart = page.getTopPart();
            // The mark is looked up by document id, section number, section title and page number,
            // which are the same four keys addPageMark stores. A result of zero or more counts as
            // marked.
            bookmarkId = LibraryDataProvider.getInstance().getPageMarkId(document.getId(), topPart.getSectionNo(), topPart.getTitle(), page.getNumber());
            // SRC_ATOP tints only the icon's drawn pixels: the accent colour when the page is
            // marked, the dim colour otherwise.
            pageMarkView.setColorFilter(ContextCompat.getColor(
                    SamplePageViewActivity.this,
                    bookmarkId >= 0 ? R.color.accent_color : R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
            updateBottomBar(page);
        }
    };

    /**
     * A single handler serves both the mark icon and the title view, and tells them apart by view
     * id.
     */
    public View.OnClickListener pageMarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_mark_view:
                    // With no mark on the page, a click adds one, storing a summary of the page's
                    // main text as its preview. With a mark, a click removes it and resets
                    // bookmarkId to -1; either way the icon is re-tinted at once.
                    if (bookmarkId == -1) {
                        Section topPart = getCurrentPage().getTopPart();
                        String preview = BidiClassifier.summarize(document.getPageByPosition(pageView.getCurrentPagePos())
                                .getRange(Story.MainText).getPlainText());
                        bookmarkId = LibraryDataProvider.getInstance()
                                .addPageMark(document.getId()
                                        , topPart.getSectionNo()
                                        , topPart.getTitle()
                                        , getCurrentPage().getNumber()
                                        , preview);
                        ((ImageView) v).setColorFilter(ContextCompat.getColor(
                                SamplePageViewActivity.this,
                                R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        LibraryDataProvider.getInstance().removePageMark(bookmarkId, true);
                        bookmarkId = -1;
                        ((ImageView) v).setColorFilter(ContextCompat.getColor(
                                SamplePageViewActivity.this,
                                R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
                    }
                    break;
                case R.id.title:
                    openIndex();
                    break;
            }
        }
    };

    /**
     * Handles links tapped in the page view and returns true for every link, whichever branch ran.
     */
    public StringPredicate urlListener = new StringPredicate() {
        private static final String SRC_SCHEME = "image";

        @Override
        public boolean accepts(String value) {
            Uri uri = Uri.parse(value);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            // Footnote links only show a message about the full version; the footnote itself is
            // not opened in the sample.
            if (scheme.equalsIgnoreCase("footnote")) {
                DialogHelper.showMessageDialog(SamplePageViewActivity.this, getString(R.string.book_full_version_feature), null);
            } else if (SRC_SCHEME.equalsIgnoreCase(scheme)) {
                String imagePath = StoreService.getInstance().getBookDir(document.getSeriesInfo().getId()).getAbsolutePath() +
                        File.separator + "Image" + File.separator + host;
                Intent intent = new Intent(
                        SamplePageViewActivity.this,
                        ImageActivity.class)
                        .putExtra("img_src", Uri.fromFile(new File(imagePath)).toString());
                SamplePageViewActivity.this.startActivity(intent);
            } else {
                // Any other scheme is passed whole to DeepLinkRouter.
                DeepLinkRouter.route(SamplePageViewActivity.this, value);
            }
            return true;
        }
    };

    /**
     * A single tap on the page shows or hides the action bar and bottom bar.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return toggleActionBar();
        }
    };

    /**
     * Returns true only when the bars were just shown. Hiding returns false, and so does a tap
     * before the document has loaded, because getCurrentPage is null then and nothing is shown.
     */
    public boolean toggleActionBar() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
            viewSwitcher.setVisibility(View.GONE);
            return false;
        } else {
            Page page = getCurrentPage();
            if (page != null) {
                getSupportActionBar().show();
                viewSwitcher.setVisibility(View.VISIBLE);
                // Child 0 of the switcher is shown each time the bars appear, so a view switched
                // in earlier is not kept.
                viewSwitcher.setDisplayedChild(0);
                updateBottomBar(page);
                return true;
            }
        }
        return false;
    }

    /**
     * Receives reader events on the main thread. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ReaderSettingsDialog.ResetEvent event) {
            // The preference listener is removed before the category is cleared, so any preference
            // edits made while clearing don't reach onSharedPreferenceChanged while this activity
            // is being replaced.
            Configuration.getInstance().preferences
                    .unregisterOnSharedPreferenceChangeListener(SamplePageViewActivity.this);
            Configuration.getInstance().clearCategory(ConfigKey.Category.TEXT_DISPLAY);
            // In single-page mode the activity restarts to pick up the default settings. Otherwise
            // switchToContinuous relaunches the document, but only when the type is CONTINUOUS.
            if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {
                restart();
            } else {
                switchToContinuous();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ResearchEvent event) {
            // The event can arrive before loading finishes, hence the null check.
            if (pageProvider != null) {
                pageProvider.reloadComments();
            }
        }
    };

    /**
     * Receives the outcome of the load started in onCreate.
     */
    public LoadCallback loadCallback = new LoadCallback() {

        @Override
        public void onSuccess(Object data) {
            PageTextAdapter pageTextAdapter = (PageTextAdapter) data;
            try {
                pageProvider = pageTextAdapter;
                pageProvider.storyFlags |= 2;
                document = pageTextAdapter.document;
                // The page view was made INVISIBLE while loading, so it is shown here together
                // with the content.
                getLoadingMaster().showContent();
                pageView.setVisibility(View.VISIBLE);
                // Change Document
                pageView.setDocument(pageProvider);

                Creator mainCreator = document.getMainCreator();
                setTitles(
                        document.getTitle(TitleType.SHORT),
                        mainCreator != null ? mainCreator.getName() : "");

                titleView.setText(BidiClassifier.wrap(-1
                        , document.getTitle(TitleType.SHORT)));

                // The start position comes from intent extras, and an item number wins over
                // section and page. The offset extra may be an Integer, as restart writes it, or a
                // String; for example "120" is parsed to 120. A string that is not a number throws
                // into the outer catch, so the rest of this setup is skipped.
                String itemNo = getIntent().getStringExtra("item_no");
                int offset = 0;
                Object offsetObj = getIntent().getExtras().get("offset");
                if (offsetObj instanceof Integer) {
                    offset = (Integer) offsetObj;
                } else if (offsetObj instanceof String) {
                    offset = Integer.parseInt((String) offsetObj);
                }

                if (!StringChecks.isEmpty(itemNo)) {
                    DocItem docItem = document.getItemByNo(itemNo);
                    // If the item can't be located, the exception is ignored and the view stays on
                    // whatever page it showed first.
                    try {
                        Pair<Page, Integer> result = pageProvider.locateItem(docItem, offset);
                        scrollToPage(result.first, result.second);
                    } catch (final Exception ignored) {
                    }
                } else {
                    // These are the extras restart writes. A missing section number defaults to
                    // -10, and when no page matches, the first page is used.
                    final int sectionNo = getIntent().getIntExtra("section_no", -10);
                    final String sectionTitle = getIntent().getStringExtra("section_title");
                    Page page = pageProvider.pageIndex.findPage(sectionTitle, sectionNo,
                            getIntent().getStringExtra("page_no"));

                    if (page == null) {
                        page = document.getPageByPosition(0);
                    }
                    scrollToPage(page, offset);
                }
                // The bottom bar is built only here, because updateBottomBar needs document and
                // pageProvider to be set.
                setupBottomBar(SamplePageViewActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            // The activity is finished with result code 1001. The toast uses the application
            // context because the activity is already finishing.
            SamplePageViewActivity.this.setResult(1001);
            SamplePageViewActivity.this.finish();
            if (!StringChecks.isEmpty(message)) {
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ReaderApp.appContext, message)
                        .show();
            }
        }
    };

    /**
     * Static helper that binds the bottom bar for the given activity. When the page view is not
     * ready yet, it sets the slider rotation to 0 and picks the background for the display mode:
     * DAY, NIGHT, or sepia for any other mode.
     */
    public static void setupBottomBar(SamplePageViewActivity activity) {
        activity.bottomBar = activity.findViewById(R.id.bottom_bar);

        if (!activity.pageView.isReady()) {
            activity.bottomBar.pageSlider.setRotation(0);
            Configuration.DisplayMode displayMode = Configuration.getInstance().getDisplayMode();
            activity.findViewById(R.id.main_layout).setBackgroundResource(displayMode == Configuration.DisplayMode.DAY
                    ? R.drawable.page_view_ltr_bg
                    : displayMode == Configuration.DisplayMode.NIGHT
                    ? R.drawable.page_view_ltr_bg_night
                    : R.drawable.page_view_ltr_bg_sepia);
        }

        // This runs before the listeners are attached, so the slider and page number are already
        // current when the user first touches the bar.
        activity.updateBottomBar(activity.getCurrentPage());
        activity.bottomBar.setOnPageTrackListener(new BottomBarPageTrackListener(activity));
        activity.bottomBar.setBuyFullVersionEnabled(true);
        activity.bottomBar.setOnClickListener(new BottomBarClickListener(activity));
    }

    /**
     * Shows a tooltip above the slider thumb holding the title of the table-of-contents node where
     * the page's main text starts. If there is no page, no node, or an error, the title stays
     * empty.
     */
    public static void showToolTip(SamplePageViewActivity activity, Page page) {
        String title = "";
        if (page != null) {
            TocNode tocNode = null;
            try {
                tocNode = page.getBreak(Story.MainText).getRange().getStartToc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tocNode != null) {
                title = BidiClassifier.wrap(-1, tocNode.getTitle());
            }
            activity.updatePageNo(page);
        }

        // The tooltip window is created once, on first use, and reused on later calls.
        if (activity.toolTipWindow == null) {
            activity.toolTipWindow = new ToolTipWindow(activity, 0);
            activity.toolTipWindow.fixedHorizontal = true;
            activity.toolTipWindow.textViews.setLayoutParams(activity.toolTipWindow.contentLayoutParams);
            activity.toolTipWindow.ellipsizeSingleLine();
            activity.toolTipWindow.textView.setGravity(Gravity.CENTER);
            activity.toolTipWindow.subTextView.setGravity(Gravity.CENTER);
        }

        activity.toolTipWindow.textView.setText(BidiClassifier.wrap(-1, title));
        activity.toolTipWindow.showAtBar(activity.bottomBar, activity.bottomBar.getPageSliderThump());
    }

    /**
     * Exceptions from the bottom bar are logged rather than thrown, and a null page is ignored.
     */
    public void updatePageNo(Page page) {
        if (page != null) {
            try {
                bottomBar.setPageNo(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the configured view type is CONTINUOUS. It waits on loadTask.get() so that
     * document and the current page exist, then finishes this activity and launches the continuous
     * sample reader at the same section and page. It is called from onResume as well, so a sample
     * opened while that setting is on hands over straight away.
     */
    public void switchToContinuous() {
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) {
            try {
                loadTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Page currentPage = getCurrentPage();
            finish();

            // When the document never loaded, the id comes from the intent instead. With an empty
            // id the activity just finishes and nothing is launched.
            String id = document != null ? document.getId() : getIntent().getStringExtra("doc_id");
            if (StringChecks.isNotEmpty(id)) {
                DocumentLauncher launcher = new DocumentLauncher(id);
                launcher.sample = true;
                launcher.continuous = true;
                if (currentPage != null) {
                    launcher.setPosition(currentPage.getTopPart(), currentPage.getNumber());
                }
                launcher.launch(this);
            }
        }
    }

    /**
     * Shows the page by its position, then posts the scroll so it runs after the view has handled
     * the page change. Any exception, including a null page, makes it return false.
     */
    public boolean scrollToPage(Page page, int offset) {
        try {
            pageView.showPage(page.getPosition());
            if (offset != 0) {
                pageView.post(new ScrollRunnable(pageView, offset, 0));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * bottomBar stays null until setupBottomBar runs, so page changes before then skip this. The
     * slider's maximum is the page count minus one and its progress is the current position: with
     * 40 pages at position 9 it is set to 39 and 9.
     */
    public void updateBottomBar(Page page) {
        if (bottomBar != null) {
            bottomBar.setSliderProgress(document.getPageCount() - 1, getCurrentPage().getPosition());
            bottomBar.setData(pageProvider.pageIndex);
            updatePageNo(page);
        }
    }

    /**
     * Returns null until the load callback has set pageProvider.
     */
    public Page getCurrentPage() {
        return pageProvider != null
                ? pageProvider.getPage(pageView.getCurrentPagePos())
                : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and locale are applied before setContentView so that the inflated layout uses
        // them.
        setTheme(Configuration.getInstance().getThemeResId());
        ReaderApp.applyLocale(this);
        setContentView(R.layout.page_view_layout);

        addPaddingToToolBar();
        enableParentActivity(true);

        setTitle("");

        pageView = findViewById(R.id.document_view);
        titleView = findViewById(R.id.title);
        pageMarkView = findViewById(R.id.page_mark_view);
        titleView.setOnClickListener(pageMarkListener);
        pageMarkView.setOnClickListener(pageMarkListener);
        pageNoView = findViewById(R.id.page_no);

        AnimatedImageView animatedView = findViewById(R.id.animated_view);

        PageSwitcher pageSwitcher = findViewById(R.id.page_switcher);

        pageView.setOnPageTrackListener(pageTrackListener);
        pageView.setOnURLClickListener(urlListener);

        viewSwitcher = findViewById(R.id.page_bottom_bar);
        // The bottom bar is hidden at first and appears only through toggleActionBar.
        viewSwitcher.setVisibility(View.GONE);

        pageSwitcher.setViews(pageView, animatedView);

        pageView.setGestureListener(gestureListener);

        // The page view stays INVISIBLE and the loading state is shown until loadCallback succeeds
        // or fails.
        loadTask = new DocumentLoadTask(
                this
                , getIntent().getStringExtra("doc_id")
                , loadCallback);
        getLoadingMaster().showLoading(false);
        pageView.setVisibility(View.INVISIBLE);
        loadTask.execute();

        setToolbarOverlay(true);
        // Both bars start hidden; a tap or the menu key brings them up.
        getSupportActionBar().hide();
        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations at the end of onCreate. Cancelling the task stops a load
        // that is still running once the activity is gone.
        EventBus.getDefault().unregister(eventSubscriber);
        Configuration.getInstance().preferences
                .unregisterOnSharedPreferenceChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first hides visible bars and consumes the key; only a second back reaches
                // the default handling.
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                    viewSwitcher.setVisibility(View.GONE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // When the toggle hides the bars it returns false, so the key also goes to the
                // superclass.
                result = toggleActionBar();
                break;
        }
        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_open_toc:
                openIndex();
                return true;
            case R.id.action_settings:
                ReaderSettingsDialog dialog = new ReaderSettingsDialog(this);
                dialog.showAtCorner();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep-screen-on is cleared on pause and added back in onResume when configured, so it
        // applies only while the activity is in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenOrientation();
        if (Configuration.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Typography and margins are read from Configuration again on every resume. Line spacing
        // is passed as the stored value plus one, so a stored 0 becomes 1.
        Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
        pageView.setTypeface(font.getTypeface(this));
        pageView.setTextSize(font.getTextSize());
        pageView.setTextColor(Configuration.getInstance().getPrimaryTextColor());
        pageView.setPadding(
                Configuration.getInstance().getMarginLeft(),
                Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(),
                Configuration.getInstance().getMarginBottom());
        pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);

        // Hands off to the continuous reader if that view type is configured.
        switchToContinuous();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sample_book_reading_menu, menu);
        return true;
    }

    /**
     * Keys are compared case-insensitively. Brightness keys are deliberately ignored, a
     * display-mode change restarts the activity, and a page-view-type change may relaunch in
     * continuous mode.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            pageView.setTextSize(Configuration.getInstance().getFontFamily().getTextSize());
        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key)
                || ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key)
                || ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key)
                || ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {
            pageView.setPadding(
                    Configuration.getInstance().getMarginLeft(),
                    Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(),
                    Configuration.getInstance().getMarginBottom());
        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key)
                || ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key)
                || ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key)) {
            // brightness changes need no action here
        } else if (ConfigKey.DISPLAY_MODE.getKey().equalsIgnoreCase(key)) {
            restart();
        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
            setScreenOrientation();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            if (Configuration.getInstance().isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
            // Removing hyphenation changes how text is laid out, so the adapter's caches are
            // dropped before the text is reloaded.
            pageProvider.resetCaches();
            pageView.reloadText();
        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(key)) {
            switchToContinuous();
        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(key)) {
            Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
            pageView.setTypeface(font.getTypeface(this));
            pageView.setTextSize(font.getTextSize());
            // A font change sets both the typeface and the font's own text size, then reloads the
            // text so pages are laid out again.
            pageView.reloadText();
        }
    }

    /**
     * Opens the sample index for the loaded document, passing the number of the first main-text
     * item on the current page so the index can point at it. NO_HISTORY keeps the index activity
     * out of the back stack once it is left.
     */
    public void openIndex() {
        Intent intent = new Intent(SamplePageViewActivity.this, SampleBookIndexActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("doc_id", document.getId())
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Page positionPage = pageProvider.getPage(pageView.getCurrentPagePos());
        if (positionPage != null) {
            DocItem startItem = positionPage.getStartItem(Story.MainText);
            if (startItem != null) {
                intent.putExtra("item_no", startItem.getItemNo());
            }
        }
        startActivity(intent);
    }

    /**
     * Relaunches this activity at the current reading position so that settings needing a fresh
     * layout take effect.
     */
    public void restart() {
        Pair<Page, Integer> pos;
        try {
            // The first visible position becomes the offset extra, which loadCallback later passes
            // to scrollToPage.
            int offset = pageView.getFirstPosition();
            pos = new Pair<>(getCurrentPage(), offset);
        } catch (Exception e) {
            e.printStackTrace();
            pos = new Pair<>(null, 0);
        }

        Page startPage = pos.first;
        Intent intent = getIntent();
        intent.putExtra("doc_id", document.getId());
        try {
            // If no current page was found, getTopPart throws here: none of the position extras
            // are written and any item_no extra is kept.
            Section topPart = startPage.getTopPart();
            intent.putExtra("section_no", topPart.getSectionNo());
            intent.putExtra("section_title", topPart.getTitle());
            intent.putExtra("page_no", startPage.getNumber());
            intent.putExtra("offset", pos.second);
            intent.removeExtra("item_no");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity is finished before the replacement is started. The reused intent keeps its
        // other extras, apart from the item number once the current page is known.
        finish();
        startActivity(intent);
    }

    public void setScreenOrientation() {
        // PORTRAIT and LANDSCAPE are locked; any other setting requests an unspecified
        // orientation.
        switch (Configuration.getInstance().getScreenOrientation()) {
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
}
