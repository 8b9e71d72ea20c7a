/*
 * Reader screen that shows a downloaded sample of a book as a PDF. On first creation a background
 * loader downloads the sample archive, unpacks it into the book's directory and returns the PDF
 * path. loadDocument then opens that path with MuPDFCore, unlocking it with a password derived
 * from the document id or, failing that, one the user types, and createUI builds the page view,
 * bottom bar and search. After a configuration change the core is passed to the new instance
 * instead of being reopened. Between onStart and onStop a chain of background tasks waits for
 * alerts from the core and shows each one as a dialog.
 */
package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.utils.NbkArchive;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.library.ui.BookSimpleIndexActivity;
import org.valrito.noorreader.library.ui.ReaderSettingsDialog;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import unnamed.BaseActivity;
import unnamed.CipherStore;
import unnamed.DocumentIds;
import unnamed.FileDownloader;
import unnamed.StorageDirs;
import unnamed.StringChecks;
import unnamed.ToastHelper;
import unnamed.ViewUtils;

/**
 * The activity also listens for reader preference changes. It registers itself at the end of
 * createUI and unregisters in onDestroy and before a settings reset.
 */
public class SampleMuPDFActivity
extends BaseActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Request codes that onActivityResult switches on. For OUTLINE_REQUEST the result code itself
   * carries the chosen page index.
   */
  private static final int OUTLINE_REQUEST = 0;
  private static final int PRINT_REQUEST = 1;
  private static final int PROOF_REQUEST = 3;
  /**
   * The open document. It is null until loadDocument succeeds, after
   * onRetainCustomNonConfigurationInstance hands it on, and after onDestroy, so most callbacks
   * check it first.
   */
  private MuPDFCore core;
  private MenuItem tocMenuItem;
  private String docTitle;
  private String documentId;
  /**
   * Package-visible so HideBottomBarRunnable can hide it. Its visibility doubles as the
   * shown/hidden state of both bars: the key, tap and menu handlers read it, and
   * onSaveInstanceState saves it as "ButtonsHidden".
   */
  BookViewBottomBar mBottomBar;
  private EditText mPasswordView;
  private MuPDFReaderView mDocView;
  private SearchTask mSearchTask;
  private AlertDialog.Builder mAlertBuilder;
  /**
   * Decides how page hits are handled in onHit and whether onPrepareOptionsMenu may hide the bars.
   * It goes back to Main after a proof request returns.
   */
  private TopBarMode mTopBarMode = TopBarMode.Main;
  /**
   * The current alert waiter. createAlertWaiter cancels it and replaces it, so only the newest
   * waiter is referenced.
   */
  private AsyncTask<Void, Void, MuPDFAlert> mAlertTask;
  private AlertDialog mAlertDialog;
  private final Handler mHandler = new Handler();
  /**
   * True between createAlertWaiter and destroyAlertWaiter. The background task and the dialog
   * listeners check it, so nothing is sent back to the core once alerts were stopped.
   */
  private boolean mAlertsActive = false;
  private String mProofFile;
  private android.os.AsyncTask<Void, Void, String> mDocumentLoader;
  /**
   * Reading direction passed to the page view and adapter. With horizontal scrolling it also
   * reverses the page slider; see progressToIndex.
   */
  private boolean isRightToLeft = true;
  private SearchView searchView;
  /**
   * EventBus subscriber, registered at the end of createUI and unregistered in onDestroy.
   */
  private Object mEventHandler = new Object() {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReaderSettingsDialog.ResetEvent event) {
      // Stop listening first, so any preference writes made while the category is cleared are not
      // handled by onSharedPreferenceChanged, where a PAGE_VIEW_TYPE change would start a second
      // restart.
      Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(
          SampleMuPDFActivity.this);
      Configuration.getInstance().clearCategory(ConfigKey.Category.TEXT_DISPLAY);
      restart();
    }
  };

  private void checkLtr() {
  }

  /**
   * Builds the reading UI once core is set. It is called from the loader's success path, from the
   * password dialog, or directly when a retained core exists. With no core it only shows an error
   * dialog, and either dismissing or cancelling that dialog finishes the activity.
   */
  private void createUI(Bundle savedInstanceState) {
    if (core == null) {
      AlertDialog alert = mAlertBuilder.create();
      alert.setTitle(R.string.cannot_open_document);
      alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          });
      alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(
            DialogInterface dialog) {
          finish();
        }
      }
          );
      alert.show();
      return;
    }

    setContentView(R.layout.pdf_view_layout);

    addPaddingToToolBar();

    final FrameLayout pdfContainer = findViewById(R.id.pdf_container);

    // prepareBottomBar must run before initPages and before the page view is created, because the
    // view's callbacks use mBottomBar.
    prepareBottomBar();

    mBottomBar.initPages(core.countPages());

    // This anonymous page view ties page movement and taps to the bottom bar and the top bar mode.
    mDocView =
        new MuPDFReaderView(this, isRightToLeft) {
          @Override
          public void onDocMotion() {
            // Scrolling hides the bars on every page but the last, where onMoveToChild shows them
            // instead.
            if (mDocView.getDisplayedViewIndex() < core.countPages() - 1) {
              hideButtons();
            }
          }

          @Override
          public void onHit(Hit item) {
            // In Annot mode an annotation hit shows the bar and switches to Delete. A hit in
            // Delete mode returns to Annot and then, by falling through, deselects like any other
            // mode.
            switch (mTopBarMode) {
              case Annot:
                if (item == Hit.Annotation) {
                  showBottomBar();
                  mTopBarMode = TopBarMode.Delete;
                }
                break;
              case Delete:
                mTopBarMode = TopBarMode.Annot;
                // fall through
              default:
                // Deselect any annotation the page view may have selected.
                MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
                if (pageView != null) {
                  pageView.deselectAnnotation();
                }
                break;
            }
          }

          @Override
          public void onMoveToChild(int i) {
            if (core == null) {
              return;
            }

            // The slider range is pages - 1, so its progress values line up with 0-based page
            // indexes.
            int lastPage = core.countPages() - 1;
            mBottomBar.pageSlider.setMax(lastPage);
            // In right-to-left horizontal mode the seek bar runs backwards
            mBottomBar.pageSlider.setProgress(progressToIndex(i));
            super.onMoveToChild(i);

            // Reaching the last page, for example index 9 of a 10-page document, brings the bars
            // back.
            if (i == core.countPages() - 1) {
              showBottomBar();
            }
          }

          @Override
          public void onTapMainDocArea() {
            // A tap shows hidden bars. Visible bars are hidden only in Main mode, so other modes
            // keep them on screen.
            if (mBottomBar.getVisibility() == View.INVISIBLE) {
              showBottomBar();
            } else if (mTopBarMode == TopBarMode.Main) {
              hideButtons();
            }
          }
        };
    // The SINGLE page view type means a single-page adapter with horizontal scrolling; any other
    // type scrolls vertically. These are decided only here, which is why a PAGE_VIEW_TYPE change
    // restarts the activity.
    mDocView.setAdapter(new MuPDFPageAdapter(this, core,
        Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE,
        isRightToLeft));
    mDocView.setHorizontalScrolling(
        Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE);
    // Returning true marks long presses as handled, so no further long-click handling runs for
    // them.
    mDocView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id) {
        return true;
      }
    });

    mSearchTask =
        new SearchTask(this, core) {
          @Override
          public void onTextFound(SearchTaskResult result) {
            SearchTaskResult.set(result);
            // Ask the ReaderView to move to the resulting page
            mDocView.setDisplayedViewIndex(result.pageNumber);
            // Make the ReaderView act on the change to SearchTaskResult
            mDocView.resetupChildren();
          }
        };

    setTitle(docTitle);

    // The "page_no" extra is a 1-based string, so "5" opens index 4. A non-numeric value throws
    // and leaves page 0, as does an extra of another type, for which getStringExtra returns null.
    int currentPageIndex = 0;
    try {
      if (getIntent().hasExtra("page_no")) {
        currentPageIndex =
            Integer.valueOf(getIntent().getStringExtra("page_no")) - 1;
      }
    } catch (Exception e) {
      // invalid page number: start at the first page
    }

    mDocView.setDisplayedViewIndex(currentPageIndex);

    // The bars start visible unless onSaveInstanceState recorded them as hidden.
    if (savedInstanceState == null ||
        !savedInstanceState.getBoolean("ButtonsHidden", false)) {
      showBottomBar();
    }

    // Zoom pages that are narrower than the window, in width-to-height ratio, so that they nearly
    // fill its width.
    final Rect scrollerBounds = new Rect();
    mDocView.getWindowVisibleDisplayFrame(scrollerBounds);

    PointF pageSize = core.getPageSize(getCurrentIndex());

    float documentRatio = pageSize.x / pageSize.y;
    float scrollerRatio = (float) scrollerBounds.width() / (float) scrollerBounds.height();
    // Example: a 600x800 page (ratio 0.75) in a 1920x1080 frame (about 1.78) gets a scale of 1.78
    // / 0.75 * 0.95, about 2.25. In a 1080x1920 frame (0.5625) the page is relatively wider than
    // the frame, so no scale is set.
    if (documentRatio < scrollerRatio) {
      float scale = scrollerRatio / documentRatio * 0.95f;
      mDocView.setScale(scale);
    }

    pdfContainer.addView(mDocView);

    // Proof documents override the start page with the int extra "startingPage", which defaults to
    // 0.
    if (isProofing()) {
      int pageNumber = getIntent().getIntExtra("startingPage", 0);
      mDocView.setDisplayedViewIndex(pageNumber);
    }

    // These listeners are registered only when the UI was actually built; onDestroy unregisters
    // both.
    Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);

    EventBus.getDefault().register(mEventHandler);
  }

  /**
   * Parses an XML string into a DOM, refusing DOCTYPE declarations where the parser supports that
   * feature and parsing without the restriction where it does not. Returns null if parsing fails.
   */
  private Document getDom(String s) {
    Document dom = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser
    }
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(s));
      dom = db.parse(is);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dom;
  }

  /**
   * Returns the displayed page index, or 0 before the page view exists, so restart still works if
   * createUI never ran.
   */
  private int getCurrentIndex() {
    return mDocView != null ? mDocView.getDisplayedViewIndex() : 0;
  }

  // The flip is its own inverse, so it maps a page index to its progress as well.
  private int progressToIndex(int progress) {
    // Mirrors the value only for right-to-left horizontal scrolling: with 10 pages, progress 0 is
    // index 9 and progress 9 is index 0. In vertical mode values pass through unchanged.
    if (core != null && isRightToLeft && mDocView != null && mDocView.isHorizontalScrolling()) {
      return core.countPages() - 1 - progress;
    }
    return progress;
  }

  /**
   * Hides the action bar and the bottom bar together. Does nothing if the bar does not exist yet
   * or is already hidden.
   */
  private void hideButtons() {
    if (mBottomBar != null && mBottomBar.getVisibility() == View.VISIBLE) {
      getSupportActionBar().hide();
      mBottomBar.setVisibility(View.INVISIBLE);
      toggleFullScreen(true);
    }

  }

  /**
   * Switches the page view to selection mode and marks the current selection on the displayed page
   * as a highlight.
   */
  private void highlight() {
    mDocView.setLinksEnabled(true);
    mDocView.setMode(MuPDFReaderView.Mode.Selecting);
    ((MuPDFView) mDocView.getDisplayedView()).markupSelection(Annotation.Type.HIGHLIGHT);
  }

  /**
   * Proof documents are recognised by the core's file format string "GPROOF".
   */
  private boolean isProofing() {
    return core.fileFormat().equals("GPROOF");
  }

  /**
   * Opens filePath into core and returns true only when the document is open and, if protected,
   * unlocked. An opening error shows a dialog that finishes the activity. A wrong derived password
   * hands over to requestPassword and returns false, so createUI is then called from that dialog
   * instead.
   */
  private boolean loadDocument(String filePath, Bundle savedInstanceState) {
    try {
      core = MuPDFCore.openDocument(this, filePath, getIntent().getType(), savedInstanceState);
    } catch (Exception e) {
      e.printStackTrace();
      AlertDialog alert = mAlertBuilder.create();
      alert.setTitle(String.format(getString(R.string.cannot_open_document_Reason), e.toString()));
      alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          });
      alert.show();

      return false;
    }

    // Clear any search hit left over in the shared result from an earlier document.
    SearchTaskResult.set(null);
    if (core != null && core.needsPassword()) {
      // The password is derived from the document id, so the user is prompted only when it does
      // not unlock the file.
      String password = CipherStore.getInstance().codec.derivePdfPassword(documentId);

      if (!core.authenticatePassword(password)) {
        requestPassword(savedInstanceState);
        return false;
      }
    }

    return true;
  }

  /**
   * Hands the outline to the index screen through OutlineActivityData rather than the intent. When
   * the outline is null, the holder keeps whatever items it had. The index screen receives the
   * 0-based displayed index as an int "page_no".
   */
  private void openIndex() {
    OutlineItem[] outline = core.getOutline();

    if (outline != null) {
      OutlineActivityData.get().items = outline;
    }
    startActivity(new Intent(this, BookSimpleIndexActivity.class)
        .putExtra("doc_id", documentId)
        .putExtra("doc_format", DocFormat.PBK)
        .putExtra("page_no", mDocView.getDisplayedViewIndex())
        .putExtra("subtitle", docTitle)
        .setAction(Intent.ACTION_VIEW)
        );
  }

  /**
   * Reads the last 64 KiB of the file as UTF-8 and cuts out the last XMP packet, from the final
   * "<x:xmpmeta" through "</x:xmpmeta>", then prints it. Any error, including a missing tag that
   * makes substring throw, is only printed.
   */
  private void parseOriginalMetaData(Uri uri) {
    try {
      FileInputStream fis = new FileInputStream(uri.getPath());
      int chunkSize = 64 * 1024;
      byte[] buffer = new byte[chunkSize];
      String xmlMetaData = "";

      // Skip to the final chunk: for a 200,000-byte file this skips 134,464 bytes.
      fis.skip(new File(uri.getPath()).length() - chunkSize);
      String lastBuffer = "";
      int xmpEndIndex = -1;

      if (fis.read(buffer) != -1) {
        lastBuffer = new String(buffer, Charset.forName("utf-8"));
        xmpEndIndex = lastBuffer.lastIndexOf("</x:xmpmeta>");
      }

      fis.close();

      int xmpMetaStartIndex = lastBuffer.lastIndexOf("<x:xmpmeta");
      // 12 is the length of "</x:xmpmeta>", so the closing tag is included in the slice.
      xmlMetaData = lastBuffer.substring(xmpMetaStartIndex, xmpEndIndex + 12);

      System.out.printf("xmlMetaData: %s\r\n", xmlMetaData);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Finds the bottom bar and wires up its slider and buy button. The bar starts hidden, and
   * showBottomBar reveals it.
   */
  private void prepareBottomBar() {
    mBottomBar = findViewById(R.id.bottom_bar);
    checkLtr();
    mBottomBar.setVisibility(View.INVISIBLE);
    mBottomBar.setOnPageTrackListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePageNumView(progressToIndex(progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int index = progressToIndex(seekBar.getProgress());
        mDocView.setDisplayedViewIndex(index);
        updatePageNumView(index);

        AnalyticsUtil.BookNavigationOrigin.PAGE_SEEK_BAR.name();
      }
    });
    mBottomBar.setBuyFullVersionEnabled(true);
    mBottomBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          // The buy button opens the store page for the series id derived from this sample's
          // document id, with FLAG_ACTIVITY_CLEAR_TOP.
          case R.id.fullBuyBtn:
            StoreViewHelper.openBookDetailActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                SampleMuPDFActivity.this,
                DocumentIds.getSeriesId(
                    SampleMuPDFActivity.this.documentId));
            break;
        }
      }
    });
  }

  /**
   * Asks for the password in a dialog. OK builds the UI on success or shows the dialog again on a
   * wrong password; Cancel finishes. Each call creates a new EditText and replaces mPasswordView
   * with it.
   */
  private void requestPassword(final Bundle savedInstanceState) {
    AnalyticsUtil.Error.BOOK_OPEN.name();

    mPasswordView = new EditText(this);
    mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    mPasswordView.setTransformationMethod(new PasswordTransformationMethod());

    AlertDialog alert = mAlertBuilder.create();
    alert.setTitle(R.string.enter_password);
    alert.setView(mPasswordView);
    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (core.authenticatePassword(mPasswordView.getText().toString())) {
              createUI(savedInstanceState);
            } else {
              requestPassword(savedInstanceState);
            }
          }
        });
    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
    alert.show();
  }

  /**
   * Writes the current page back into the intent as a 1-based string, so index 4 becomes "5", and
   * a later createUI on this intent resumes there. It is skipped when there is no document id or
   * page view.
   */
  private void savePage() {
    if (documentId != null && mDocView != null) {
      int currentIndex = mDocView.getDisplayedViewIndex();
      getIntent().putExtra("page_no", String.valueOf(currentIndex + 1));
    }
  }

  /**
   * Searches from the displayed page, passing the page of the previous hit, or -1 when there is
   * none. If the task asks to restart from the first page, the view jumps to page 0 and the search
   * runs again from there.
   */
  private void search(String content, int direction) {
    int displayPage = mDocView.getDisplayedViewIndex();
    SearchTaskResult r = SearchTaskResult.get();
    int searchPage = r != null ? r.pageNumber : -1;

    mSearchTask.setSearchListener(new SearchTask.ISearch() {
      @Override
      public void onSearchFromFirst() {
        mDocView.setDisplayedViewIndex(0);
        // The shared result is read again here because this runs later, when the task calls back.
        SearchTaskResult r = SearchTaskResult.get();
        int searchPage = r != null ? r.pageNumber : -1;
        mSearchTask.go(content, direction, 0, searchPage);
      }
    });
    mSearchTask.go(content, direction, displayPage, searchPage);
  }

  /**
   * Applies the stored orientation. Any value other than PORTRAIT or LANDSCAPE leaves the
   * orientation unspecified.
   */
  private void setScreenOrientation() {
    Configuration.ScreenOrientation screenOrientation = Configuration
        .getInstance().getScreenOrientation();
    switch (screenOrientation) {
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
   * Only adds the keep-screen-on flag. onPause clears it, and onResume calls this again.
   */
  private void setScreenTimeout() {
    if (Configuration.getInstance().isKeepScreenOn()) {
      setScreenTimeoutUnlimited();
    }
  }

  private void setScreenTimeoutUnlimited() {
    getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Shows the action bar and bottom bar, refreshing the page label first. Ignored before a
   * document is open or when the bar is already visible.
   */
  private void showBottomBar() {
    if (core == null || mBottomBar == null) {
      return;
    }

    if (mBottomBar.getVisibility() == View.INVISIBLE) {
      updatePageNumView(this.mDocView.getDisplayedViewIndex());
      getSupportActionBar().show();
      mBottomBar.setVisibility(View.VISIBLE);
      toggleFullScreen(false);
    }
  }

  private void showInfo() {
    SafeAnimatorInflater safe =
        new SafeAnimatorInflater(this, R.animator.info, mBottomBar);
  }

  private void showSettingsWindow() {
    ReaderSettingsDialog settingsDialog = new ReaderSettingsDialog(this);
    settingsDialog.hideExtraOptions = true;
    settingsDialog.show();
  }

  /**
   * Shows index + 1, so the label is 1-based. Ignored when no document is open.
   */
  private void updatePageNumView(int index) {
    if (core == null) {
      return;
    }

    mBottomBar.setPageNo(index + 1);
  }

  /**
   * For an outline request, the result code is taken as a page index and ignored when negative.
   * After a proof request, the proof file is ended once and cleared, and the top bar mode returns
   * to Main.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case OUTLINE_REQUEST:
        if (resultCode >= 0) {
          mDocView.setDisplayedViewIndex(resultCode);
        }
        break;
      case PRINT_REQUEST:
        if (resultCode == RESULT_CANCELED) {
          showInfo();
        }
        break;
      case PROOF_REQUEST:
        if (mProofFile != null) {
          core.endProof(mProofFile);
          mProofFile = null;
        }
        mTopBarMode = TopBarMode.Main;
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Unsaved changes bring up a prompt before leaving: Yes saves and then finishes, No finishes
    // without saving. Both buttons share one listener that checks which button was pressed.
    if (core != null && core.hasChanges()) {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          if (which == AlertDialog.BUTTON_POSITIVE) {
            core.save();
          }

          finish();
        }
      };
      AlertDialog alert = mAlertBuilder.create();
      alert.setTitle("MuPDF");
      alert.setMessage(getString(R.string.document_has_changes_save_them_));
      alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), listener);
      alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), listener);
      alert.show();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Reads the document id and title from the intent, then either reuses a core retained across a
   * configuration change or starts the sample loader while a loading view is shown.
   */
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    documentId = getIntent().getStringExtra("doc_id");
    docTitle = getIntent().getStringExtra("doc_title");
    setTheme(Configuration.getInstance().getThemeResId());
    enableParentActivity(true);
    getSupportActionBar().hide();
    setTitle("");
    setToolbarOverlay(true);

    ReaderApp.applyLocale(this);

    mAlertBuilder = new AlertDialog.Builder(this);

    // After a configuration change the previous instance's core is returned here, so the sample is
    // not downloaded and opened again.
    core = (MuPDFCore) getLastCustomNonConfigurationInstance();

    if (core == null) {
      getLoadingMaster().showLoading(false);
      mDocumentLoader = new SampleDocumentLoader(documentId, new FutureCallback<String>() {
        @Override
        public void onFailure(Throwable error) {
          // On failure the activity finishes, and a toast appears only when there is a message.
          // errorMessage stays null when the download failed without reporting anything.
          getLoadingMaster().showContent();
          SampleMuPDFActivity.this.finish();
          if (StringChecks.isNotEmpty(error.getMessage())) {
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ReaderApp.appContext, error.getMessage()).show();
          }

        }

        @Override
        public void onSuccess(String fileName) {
          // createUI runs only if the document opened and was unlocked; otherwise a dialog from
          // loadDocument takes over.
          if (loadDocument(fileName, savedInstanceState)) {
            createUI(savedInstanceState);
          }

          getLoadingMaster().showContent();
          // The menu may not exist yet; in that case tocMenuItem is null and the item keeps its
          // inflated visibility.
          if (core != null && tocMenuItem != null) {
            tocMenuItem.setVisible(core.hasOutline());
          }
        }
      }).execute();
    } else {
      createUI(savedInstanceState);
    }
  }

  /**
   * Keeps the table-of-contents item for the loader's success callback, sets up a search view that
   * is expanded from the start, and hides three items this screen leaves out.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater()
        .inflate(R.menu.pdf_book_reading_menu, menu);
    tocMenuItem = menu.findItem(R.id.action_open_toc);
    MenuItem actionSearchItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) actionSearchItem.getActionView();
    searchView.setIconifiedByDefault(false);
    searchView.setQueryHint(getString(R.string.hint_search_full_text));
    ViewUtils.styleSearchView(searchView);

    try {
      View magIcon = searchView.findViewById(
          R.id.search_mag_icon);
      // Zero-size layout params hide the magnifier icon while it stays in the layout.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
      magIcon.setLayoutParams(params);
    } catch (Exception e) {
      e.printStackTrace();
    }

    searchView.requestFocus();

    // Each hide has its own try block: a missing item makes findItem return null, and the
    // resulting exception is printed without skipping the remaining items.
    try {
      MenuItem item = menu.findItem(R.id.action_biblio);
      item.setVisible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      MenuItem item = menu.findItem(R.id.action_about_author);
      item.setVisible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      MenuItem item = menu.findItem(R.id.action_volumes);
      item.setVisible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Releases page bitmaps, closes the core, cancels pending tasks and drops the listeners. After
   * onRetainCustomNonConfigurationInstance core is already null here, so a document handed to the
   * next instance is not closed.
   */
  public void onDestroy() {
    if (mDocView != null) {
      mDocView.applyToChildren(new ReaderView.ViewMapper() {
        @Override
        public void applyToView(View view) {
          ((MuPDFView) view).releaseBitmaps();
        }
      });
    }

    if (core != null) {
      core.onDestroy();
    }

    if (mAlertTask != null) {
      mAlertTask.cancel(true);
      mAlertTask = null;
    }

    if (mDocumentLoader != null) {
      // cancel(false) does not interrupt a download that is already running; the loader's
      // onPostExecute also returns early once it has been cancelled.
      mDocumentLoader.cancel(false);
      mDocumentLoader = null;
    }

    core = null;
    super.onDestroy();
    EventBus.getDefault().unregister(mEventHandler);
    Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * The Menu key toggles the bars. Both Menu and Back are consumed here, so the default key
   * handling never sees them.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        if (mBottomBar != null) {
          if (mBottomBar.getVisibility() == View.INVISIBLE) {
            showBottomBar();
          } else {
            hideButtons();
          }
        }
        return true;
      // The first Back hides visible bars; Back with the bars hidden is handled by onBackPressed.
      case KeyEvent.KEYCODE_BACK:
        if (mBottomBar != null && mBottomBar.getVisibility() == View.VISIBLE) {
          hideButtons();
        } else {
          onBackPressed();
        }
        return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * The search item only installs the query listener; a search starts when a query is submitted.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_open_toc:
        openIndex();
        return true;
      case R.id.action_search:
        showSearchArea();
        return true;
      case R.id.action_settings:
        showSettingsWindow();
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Stops any running search, stores the current page in the intent and drops keep-screen-on while
   * the activity is not in front.
   */
  public void onPause() {
    super.onPause();

    if (mSearchTask != null) {
      mSearchTask.stop();
    }

    savePage();

    resetScreenTimeout();
  }

  private void resetScreenTimeout() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Preparing the menu toggles the bars: visible bars are hidden unless in Search mode, and in
   * every other case they are shown.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (mBottomBar != null) {
      if (mBottomBar.getVisibility() == View.VISIBLE &&
          mTopBarMode != TopBarMode.Search) {
        hideButtons();
      } else {
        showBottomBar();
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  public void onResume() {
    super.onResume();
    setScreenOrientation();
    setScreenTimeout();
  }

  /**
   * Hands the core to the recreated activity and nulls the field, so this instance's onDestroy
   * does not close it.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    MuPDFCore mycore = core;
    core = null;
    return mycore;
  }

  /**
   * "ButtonsHidden" is read back by createUI; "SearchMode" is written here but not read anywhere
   * in this class.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (mBottomBar != null && mBottomBar.getVisibility() == View.INVISIBLE) {
      outState.putBoolean("ButtonsHidden", true);
    }

    if (mTopBarMode == TopBarMode.Search) {
      outState.putBoolean("SearchMode", true);
    }
  }

  /**
   * Keep-screen-on and orientation changes are applied immediately. A page view type change
   * restarts the activity, because the adapter and scroll direction are fixed in createUI. Keys
   * are compared ignoring case, and the brightness keys are matched first so they reach no other
   * branch.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(s)
        || ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(s)
        || ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(s)) {
      // brightness changes need no action here
    } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(s)) {
      if (Configuration.getInstance().isKeepScreenOn()) {
        setScreenTimeoutUnlimited();
      } else {
        resetScreenTimeout();
      }
    } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(s)) {
      setScreenOrientation();
    } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(s)) {
      restart();
    }
  }

  /**
   * Alert delivery and a waiter are started only when a document is already open; onStop undoes
   * both.
   */
  public void onStart() {
    saveScreenTimeout();

    if (core != null) {
      core.startAlerts();
      createAlertWaiter();
    }
    super.onStart();
  }

  private void saveScreenTimeout() {
  }

  private void toggleFullScreen(boolean makeFullScreen) {
  }

  public void onStop() {
    if (core != null) {
      destroyAlertWaiter();
      core.stopAlerts();
    }

    super.onStop();
  }

  /**
   * Top bar states. Only Main, Search, Annot and Delete are tested in this class.
   */
  public enum TopBarMode {
    Main, Search, Annot, Delete, More, Accept;
  }

  /**
   * Restarts the activity at the current page.
   */
  public void restart() {
    // Reuses the launch intent with the current page written as a 1-based string, then finishes
    // and starts it again, so createUI runs with fresh settings.
    Intent intent = getIntent();
    intent.putExtra("doc_id", documentId);
    intent.putExtra("page_no", String.valueOf(getCurrentIndex() + 1));
    finish();
    startActivity(intent);
  }

  /**
   * Each submitted query searches with direction 1 from the displayed page. Returning false for
   * text changes leaves them to the SearchView's default handling.
   */
  private void showSearchArea() {
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        search(query, 1);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });
  }

  /**
   * Cancels any earlier waiter and any open alert dialog first. ThreadPerTaskExecutor gives each
   * waiter a thread of its own.
   */
  public void createAlertWaiter() {
    mAlertsActive = true;
    // Starts a task that waits for an alert from the core and shows it as a dialog;
    // the user's reply is sent back via replyToAlert and a new waiter is created.
    if (mAlertTask != null) {
      mAlertTask.cancel(true);
      mAlertTask = null;
    }

    if (mAlertDialog != null) {
      mAlertDialog.cancel();
      mAlertDialog = null;
    }

    mAlertTask = new PDFAlertTask().executeOnExecutor(new ThreadPerTaskExecutor());
  }

  /**
   * The flag is cleared before the dialog is cancelled, so the dialog's cancel listener sends no
   * reply and starts no new waiter.
   */
  public void destroyAlertWaiter() {
    mAlertsActive = false;

    if (mAlertDialog != null) {
      mAlertDialog.cancel();
      mAlertDialog = null;
    }

    if (mAlertTask != null) {
      mAlertTask.cancel(true);
      mAlertTask = null;
    }
  }

  /**
   * One wait-and-show cycle: waits in the background for the core's next alert, then shows it as a
   * dialog whose answer goes back through replyToAlert.
   */
  public class PDFAlertTask extends AsyncTask<Void, Void, MuPDFAlert> {
    private PDFAlertTask() {
    }

    public MuPDFAlert doInBackground(Void... arg0) {
      // Returns null without waiting once alerts have been stopped, and onPostExecute then shows
      // nothing.
      if (!mAlertsActive) {
        return null;
      }

      return core.waitForAlert();
    }

    public void onPostExecute(final MuPDFAlert result) {
      if (result == null) {
        return;
      }

      // Maps dialog button slots to answers: index 0 is the positive button, 1 the negative, 2 the
      // neutral. Slots without a button stay None.
      final MuPDFAlert.ButtonPressed pressed[] = new MuPDFAlert.ButtonPressed[3];
      for (int i = 0; i < 3; i++) {
        pressed[i] = MuPDFAlert.ButtonPressed.None;
      }

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          mAlertDialog = null;

          if (mAlertsActive) {
            int index = 0;

            // BUTTON1, BUTTON2 and BUTTON3 are the positive, negative and neutral buttons, so the
            // neutral Cancel of a YesNoCancel alert gives index 2 and the answer Cancel.
            switch (which) {
              case AlertDialog.BUTTON1:
                index = 0;
                break;
              case AlertDialog.BUTTON2:
                index = 1;
                break;
              case AlertDialog.BUTTON3:
                index = 2;
                break;
            }

            result.buttonPressed = pressed[index];
            // Send the user's response to the core, so that it can
            // continue processing.
            core.replyToAlert(result);
            // Create another alert-waiter to pick up the next alert.
            createAlertWaiter();
          }
        }
      };

      mAlertDialog = mAlertBuilder.create();
      mAlertDialog.setTitle(result.title);
      mAlertDialog.setMessage(result.message);
      switch (result.iconType) {
        case Error:
          break;
        case Warning:
          break;
        case Question:
          break;
        case Status:
          break;
      }

      // OkCancel adds Cancel and falls through to add the Ok button. YesNoCancel adds a neutral
      // Cancel and falls through to add Yes and No.
      switch (result.buttonGroupType) {
        case OkCancel:
          mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), listener);
          pressed[1] = MuPDFAlert.ButtonPressed.Cancel;
        case Ok:
          mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss), listener);
          pressed[0] = MuPDFAlert.ButtonPressed.Ok;
          break;
        case YesNoCancel:
          mAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), listener);
          pressed[2] = MuPDFAlert.ButtonPressed.Cancel;
        case YesNo:
          mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), listener);
          pressed[0] = MuPDFAlert.ButtonPressed.Yes;
          mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), listener);
          pressed[1] = MuPDFAlert.ButtonPressed.No;
          break;
      }

      // Cancelling the dialog answers None and starts the next waiter, but only while alerts are
      // active.
      mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          mAlertDialog = null;

          if (mAlertsActive) {
            result.buttonPressed = MuPDFAlert.ButtonPressed.None;
            core.replyToAlert(result);
            createAlertWaiter();
          }
        }
      });

      mAlertDialog.show();
    }
  }

  /**
   * Starts a new thread for every task, so each alert waiter runs on its own thread.
   */
  public class ThreadPerTaskExecutor implements Executor {
    public void execute(Runnable r) {
      new Thread(r).start();
    }
  }

  /**
   * Downloads the sample archive for a document id and extracts it into the book's directory. It
   * then reports the PDF path, or a failure carrying the last recorded error message, to the
   * callback on the UI thread.
   */
  public class SampleDocumentLoader extends android.os.AsyncTask<Void, Void, String> {
    private String documentId;
    private FutureCallback<String> futureCallback;
    /**
     * Set by the download listener or by the catch block; stays null when neither reports
     * anything.
     */
    private String errorMessage;

    private FileDownloader.DownloadListener mDownloadListener =
        new FileDownloader.DownloadListenerAdapter() {

      @Override
      public void onFailure(String message, Throwable t) {
        // Keep the listener's failure as a message for onPostExecute to pass on.
        errorMessage = ErrorType.fromException(t).getMessage();
      }
    };

    public SampleDocumentLoader(String documentId, FutureCallback<String> futureCallback) {
      this.documentId = documentId;
      this.futureCallback = futureCallback;
    }

    @Override
    public String doInBackground(Void... voids) {
      String url;

      try {
        DocFormat docFormat = DocFormat.PPBK;
        url = StoreService.getInstance().getBookFileUrl(documentId, docFormat);
        // The archive is saved as the samples directory plus documentId and the PPBK extension.
        // The PDF is then expected at documentId.pdf inside the book directory, which is keyed by
        // the series id.
        String filePath =
            StorageDirs.getDirectory(Configuration.samplesPath).getAbsolutePath() + File.separator
                + documentId + "." + docFormat.getExtension();
        File loadedFile = new File(filePath);
        FileDownloader fd = new FileDownloader(url, filePath);
        fd.overwrite = true;
        fd.listener = mDownloadListener;
        fd.run();
        // A failed download falls through to return null, leaving errorMessage as the listener set
        // it.
        if (!fd.failed) {
          String bookId = DocumentIds.getSeriesId(documentId);
          File bookDirectory = StoreService.getInstance().getBookDir(bookId);
          NbkArchive archive = new NbkArchive(SampleMuPDFActivity.this, loadedFile.getAbsolutePath());
          archive.extractAll(bookDirectory.getAbsolutePath());
          return bookDirectory + File.separator + documentId + ".pdf";
        }
      } catch (Exception e) {
        errorMessage = ErrorType.fromException(e).getMessage();
      }
      return null;
    }

    @Override
    public void onPostExecute(String fileName) {
      // A loader cancelled in onDestroy reports nothing.
      if (isCancelled()) {
        return;
      }
      // A null path means failure, and the callback then gets an exception whose message may be
      // null.
      if (futureCallback != null)
        if (fileName != null) {
          futureCallback.onSuccess(fileName);
        } else {
          futureCallback.onFailure(new Exception(errorMessage));
        }
    }
  }
}
