/*
 * Shows a book as one continuous scrolling text and lets the reader move through it, highlight and
 * annotate passages, and step through search hits. A background LoadDocumentTask fetches the book
 * and builds the DocumentAdapter. On the main thread it binds the adapter to the text view, then
 * jumps to the position named in the intent extras: an item with a search phrase, an item with an
 * offset, or a section and page. Tap, fling, pinch and selection listeners share the
 * selectedComment field with the palette, the action-mode callbacks and the comment dialog. Reader
 * preferences are applied in onResume and again from onSharedPreferenceChanged. Whenever the
 * configured text view mode is page view, switchToPageView closes this activity and opens the
 * paged reader at the current page.
 */
package org.valrito.noorreader.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FilterQueryProvider;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.animation.AnimatedImageView;
import org.valrito.noorreader.animation.PageSwitcher;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.LoadingWithoutDrawerActivity;
import org.valrito.noorreader.library.Comment;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PaletteView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.search.SearchHighlightSpan;
import org.valrito.util.ApplicationWidgetProvider;
import org.valrito.widget.LazyStickyTextView;

import unnamed.BookActions;
import unnamed.BookItem;
import unnamed.Book;
import unnamed.CommandListener;
import unnamed.CommandListener2;
import unnamed.CommentDialog;
import unnamed.DialogFactory;
import unnamed.DocumentAdapter;
import unnamed.FieldType;
import unnamed.FlowTextView;
import unnamed.FootnoteDisplay;
import unnamed.GotoPageDialog;
import unnamed.HighlightSpans;
import unnamed.LayoutUtil;
import unnamed.Clock;
import unnamed.Page;
import unnamed.SearchManager;
import unnamed.SelectionActionHandler;
import unnamed.SeriesInfo;
import unnamed.StringUtils2;
import unnamed.SuggestionAdapter;
import unnamed.TextFormatter;
import unnamed.TextStyle;
import unnamed.TitleFormat;
import unnamed.TocEntry;

/**
 * Besides being the activity, it receives preference changes, search-manager messages through
 * handleMessage, search view query and suggestion events, and commands from the bottom bar and the
 * selection handler through the two command listener interfaces.
 */
public class ScrollViewActivity extends LoadingWithoutDrawerActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback, SearchView.OnQueryTextListener,
		SearchView.OnSuggestionListener, CommandListener, CommandListener2 {

	/**
	 * Child 1 is shown while stepping through search results and child 0 otherwise. The whole
	 * switcher is hidden and shown together with the action bar.
	 */
	ViewSwitcher bottomBarSwitcher;

	/**
	 * onDocumentLoaded acts only if the finishing task is still the one held here, so replacing or
	 * clearing this field discards the results of older tasks.
	 */
	private LoadDocumentTask loadTask;
	/**
	 * Set in onStop when a load was still running, so that onRestart can start a fresh one.
	 */
	private boolean reloadOnRestart;
	private ActionBar actionBar = null;
	/**
	 * Only one of the two action modes is used, depending on the API level check in
	 * startSelectionMode. A non-null value means a selection mode is open, and the destroy
	 * callbacks reset it to null.
	 */
	private ActionMode actionMode;
	private android.view.ActionMode frameworkActionMode;
	private ActionMode.Callback actionModeCallback;
	private android.view.ActionMode.Callback frameworkActionModeCallback;
	private DocumentAdapter documentAdapter;

	private MenuItem tocMenuItem;
	private MenuItem gotoPageMenuItem;
	private MenuItem bibliographyMenuItem;

	private SuggestionAdapter suggestionAdapter;
	private BookViewBottomBar bottomBar;
	private ToolTipWindow tooltip;

	private TextView findCurrentText;
	private int savedScreenTimeout;

	private Book book;
	private PaletteView paletteView;
	private LazyStickyTextView documentView;
	private int scrollState = 0;
	private SearchManager searchSession;
	/**
	 * Index into searchSession's results of the hit being shown, or -1 when none is selected. The
	 * previous and next buttons keep it between 0 and count - 1.
	 */
	private int searchIndex = -1;

	private HandlerPopupWindow popup;

	private boolean findingMore = false;

	private View gotoPageButton;

	private CommentDialog commentDialog;

	/**
	 * Highlight the palette and comment dialog act on. A tap on an existing highlight sets it, and
	 * the comment action sets it to a newly created highlight. hideToolbar, hidePalette and
	 * deleteComment clear it.
	 */
	private Comment selectedComment;

	/**
	 * Cleared after the first long-selection warning, so the warning appears at most once per
	 * activity instance.
	 */
	private boolean copyWarningEnabled = true;

	private List<Comment> comments = new ArrayList<Comment>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView so that the layout is inflated with it.
		// This is also why a night-mode change reopens the activity instead of restyling it.
		setTheme(Configuration.getInstance().getThemeId());
		Configuration.getInstance().apply();
		setContentView(R.layout.scroll_view_layout);

		paletteView = (PaletteView) findViewById(R.id.palette_view);
		paletteView.setOnColorChangeListener(new PaletteView.OnColorChangeListener() {

			@Override
			public void onDeleteHighlight() {
				deleteComment();
			}

			@Override
			public void onColorSelected(Comment.Color c) {
				applyCommentColor(c);
			}
		});

		enableLoadingView(true);

		documentView = (LazyStickyTextView) findViewById(R.id.document_view);
		documentView.setJustifyEnabled(LayoutUtil.isJustifySupported());
		AnimatedImageView animatedView = (AnimatedImageView) findViewById(R.id.animated_view);
		((PageSwitcher) findViewById(R.id.switcher)).setup(documentView, animatedView);

		documentView.setOnItemTrackListener(itemTrackListener);
		documentView.setOnURLClickListener(urlClickListener);
		documentView.addScaleGestureListener(scaleListener);
		documentView.addGestureListener(gestureListener);
		documentView.setOnSelectionChangeListener(selectionListener);
		documentView.setOnSelectionClickListener(selectionClickListener);

		bottomBarSwitcher = (ViewSwitcher) findViewById(R.id.page_bottom_bar);
		bottomBarSwitcher.setVisibility(View.GONE);

		// onPostExecute runs on the main thread only after onCreate returns, so the action bar and
		// search session set up below already exist when the result is handled.
		loadTask = new LoadDocumentTask();
		loadTask.execute();

		Configuration.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

		initActionModeCallbacks();
		setupActionBar();

		searchSession = new SearchManager(this);
		// Search events reach handleMessage through this handler on the main thread.
		searchSession.setHandler(new Handler(this));

		// The goto-page action view is looked up on each layout pass until the lookup succeeds.
		// showGotoPageDialog uses it as the anchor for its dialog.
		documentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (gotoPageButton == null) {
					gotoPageButton = findViewById(R.id.action_goto_page);
				}
			}
		});

		findCurrentText = (TextView) findViewById(R.id.txt_find_current);

		// Records the current system screen timeout so restoreScreenTimeout can put it back after
		// disableScreenTimeout overrides it in onResume.
		applyKeepScreenOn();

		setToolbarEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_dark);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Configuration.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);

		// Stops a load still running, so its result is not delivered to a destroyed activity.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every visual preference is applied again here, so settings changed in another activity
		// take effect when the user comes back.
		applyFullScreen();
		applyOrientationLock();
		disableScreenTimeout();
		applyBrightness();

		documentView.setTypeface(Configuration.getInstance().getTypeface(Configuration.UIItem.TEXT_VIEW_FA));
		documentView.setTextSize(Configuration.getInstance().getTextSize());
		documentView.setTextColor(Configuration.getInstance().getTextColor());
		documentView.setHeaderTextColor(Configuration.getInstance().getHeaderTextColor());
		documentView.setExtraPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance()
				.getMarginTop(), Configuration.getInstance().getMarginRight(), Configuration.getInstance()
				.getMarginBottom());

		documentView.setLineSpacing(0.f, 1f + Configuration.getInstance().getLineSpacing());

		// If page view was chosen elsewhere, this hands off to the paged reader. While loading is
		// still running it returns at once.
		switchToPageView();

		documentView.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save last read page
		try {
			if (book != null) {
				// Stores the time and the page at the top of the view. The exception guard keeps a
				// storage failure from stopping the pause and the timeout restore below.
				LibraryService.getInstance().updateReadProgress(book.getId(), Clock.now(), getCurrentPage());
			}
			ApplicationWidgetProvider.updateWidgets(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		restoreScreenTimeout();
	}

	@Override
	protected void onStop() {
		// A popup left open would stay attached to a window that is no longer visible.
		if (popup != null) {
			popup.dismiss();
		}
		// Clearing the reference makes onDocumentLoaded ignore any result that arrives after this
		// point. A load still running is started again in onRestart.
		reloadOnRestart = loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
		loadTask = null;

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (reloadOnRestart) {
			reloadOnRestart = false;
			loadTask = new LoadDocumentTask();
			loadTask.execute();
		}
	}

	/**
	 * Starts an action mode only when neither kind is open, so repeated selection changes reuse
	 * the open one.
	 */
	private void startSelectionMode() {
		if (actionMode == null && frameworkActionMode == null) {

			// This range must match the one in initActionModeCallbacks, which creates only the
			// callback for that branch. A mismatch would start a mode with a null callback.
			if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) {
				if (frameworkActionMode == null) {
					frameworkActionMode = startActionMode(frameworkActionModeCallback);
				}
			} else {
				if (actionMode == null)
					actionMode = startSupportActionMode(actionModeCallback);
			}

			onSelectionStarted();
		}
	}

	private void onSelectionStarted() {
	}

	/**
	 * doInBackground fills the activity's book and documentAdapter fields off the main thread.
	 * onPostExecute hands the outcome to onDocumentLoaded on the main thread, where views may be
	 * touched.
	 */
	class LoadDocumentTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Remembered from the background step so the main-thread step knows to position on a
		 * search hit.
		 */
		private boolean hasResultPhrase;

		private LoadDocumentTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String documentId = getIntent().getStringExtra("document_id");
				book = LibraryService.getInstance().getBook(documentId);
				// A book whose id differs from the requested one counts as a failed load. If
				// getBook throws, the catch below also reports failure.
				if (!book.getId().equals(documentId)) {
					return false;
				}
				HighlightSpans spans = new HighlightSpans(getApplicationContext());
				documentAdapter = new DocumentAdapter(book, spans);
				selectedComment = null;

				hasResultPhrase = getIntent().hasExtra("result_phrase");
				if (hasResultPhrase) {
					// When opened from a search, the results already held by the shared
					// SearchManager are given to the adapter so the hits are highlighted in the
					// text.
					documentAdapter.setSearchResults(SearchManager.getInstance().getResults(false));
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDocumentLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getLoadingView().show(true, false);
		}

		/**
		 * Places the document in the view and picks the starting position from the intent extras.
		 * On failure it closes the activity with a result code. The loading view is hidden in both
		 * outcomes.
		 */
		protected void onDocumentLoaded(Boolean result) {
			if (loadTask != this) {
				// Old loading task
				return;
			}
			if (isCancelled()) {
				return;
			}

			if (result) {
				try {
					// Load document
					documentView.setFlowTextDocument(documentAdapter);

					// Bind bottom bar
					bindBottomBar();

					// The menu may not have been created yet. onCreateOptionsMenu applies the same
					// volume-count rule when it is.
					if (gotoPageMenuItem != null) {
						gotoPageMenuItem.setVisible(book.getSeriesInfo().getVolumeCount() > 1);
					}

					String itemId = getIntent().getStringExtra("item_id");
					BookItem item = book.getItemByNo(itemId);

					// An item id has priority. Otherwise the position is found by section title
					// and page number.
					if (!StringUtils2.isEmpty(itemId)) {
						if (hasResultPhrase) {
							goToItemWithHighlight(itemId, getIntent().getStringExtra("result_phrase"));
						} else {
							// A missing offset_in_item extra yields -1, which selects the
							// span-based lookup below instead of a direct offset.
							int offset = getIntent().getIntExtra("offset_in_item", -1);
							if (offset >= 0) {
								goToItem(item, offset, 0);
							} else {
								// The start page's text carries one ItemSpan per item, in order
								// from the page's first item of that story. For example, a page
								// starting at serial 40 and a target item with serial 43 give pos
								// 3, and the jump goes to where span 3 starts. If there are fewer
								// spans, the offset falls back to 0. If the text is not Spannable,
								// no jump is made.
								Page page = item.getRange().getStartPage();
								CharSequence text = documentView.getItemText(page.getPosition());
								if (text instanceof Spannable) {
									Spannable sp = (Spannable) text;
									BookItem startItem = page.getStartItem(item.getStory());
									int pos = item.getSerialNo() - startItem.getSerialNo();
									HighlightSpans.ItemSpan[] spans = sp.getSpans(0, sp.length(),
											HighlightSpans.ItemSpan.class);
									if (pos < spans.length) {
										// Find position of text
										offset = sp
												.getSpanStart(spans[pos]);

									} else {
										offset = 0;
									}

									goToItem(item, offset, 0);
								}
							}
						}
					} else {
						String sectionTitle = getIntent().getStringExtra("section_title");
						String pageNo = getIntent().getStringExtra("page_no");

						// If no page matches, the view opens at the page in position 0, and
						// offset_in_page defaults to 0.
						Page page = documentAdapter.findPage(sectionTitle, pageNo);
						if (page == null) {
							page = book.getPageByPosition(0);
						}
						int offset = getIntent().getIntExtra("offset_in_page", 0);
						goToPage(page, offset);
					}

					// Runs after the queued jump, once this task counts as finished.
					documentView.post(new Runnable() {

						@Override
						public void run() {
							switchToPageView();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A failed load returns this result code to the caller and closes the activity.
				setResult(1001);
				finish();
			}

			getLoadingView().hide();
		}
	}

	/**
	 * Only the first element of the view's first position, the item index, is used. Each list item
	 * maps to a page through the adapter.
	 */
	@Override
	public Page getCurrentPage() {
		Pair<Integer, Integer> pageScroll = documentView.getFirstPosition();
		return documentAdapter.getPage(pageScroll.first);
	}

	/**
	 * Recolors the selected highlight, or creates a highlight from the current text selection when
	 * none is selected. It returns the highlight that was recolored or created, or null if
	 * creation failed. For a recolor, the view is redrawn only when the library reports that the
	 * update was stored.
	 */
	private Comment applyCommentColor(Comment.Color color) {
		if (selectedComment != null) { // Existing highlight updated
			selectedComment.setColor(color);

			if (LibraryService.getInstance().updateComment(selectedComment)) {
				documentView.refresh();
			}
			return selectedComment;
		} else {
			LazyStickyTextView.SelectionRange range = documentView.getSelectionRange();
			// Selection endpoints are list item indexes. Each one becomes its own page, so a
			// highlight can span several pages.
			Page start = documentAdapter.getPage(range.startItem);
			Page end = documentAdapter.getPage(range.endItem);
			int startOffset = range.startOffset;
			int endOffset = range.endOffset;
			if (!Configuration.getInstance().usesSourceOffsets()) {
				// Convert the selection offsets to offsets in the page's source text
				startOffset = TextFormatter.toSourceOffset(documentAdapter.getSourceText(start.getPosition()),
						range.startOffset);
				endOffset = TextFormatter.toSourceOffset(documentAdapter.getSourceText(end.getPosition()),
						range.endOffset);
			}
			// A new highlight starts with an empty note. The comment action adds the note later
			// through the comment dialog.
			Comment comment = documentAdapter.getCommentManager().addComment(start, startOffset, end, endOffset,
					documentView.getSelection().toString(), "", color);
			// After creation the text selection is cleared. The delete button is shown because the
			// palette now refers to a highlight.
			if (comment != null) {
				selectedComment = null;
				documentView.refresh();
				paletteView.setDeleteButtonVisible(true);
				documentView.clearSelection();
				return comment;

			}
		}
		return null;
	}

	/**
	 * Used for both dialog buttons. Only the positive button saves the trimmed note, and either
	 * button closes the dialog.
	 */
	private DialogInterface.OnClickListener commentDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dlg, int key) {
			if (key == DialogInterface.BUTTON_POSITIVE) {
				if (selectedComment != null) {
					selectedComment.setComment(commentDialog.getText().toString().trim());
					LibraryService.getInstance().updateComment(selectedComment);
				}
			}
			commentDialog.dismiss();
		}
	};

	/**
	 * Returns true only when a highlight was selected and the comment manager removed it. Only
	 * then are the action mode and palette closed and the toolbar toggled.
	 */
	private boolean deleteComment() {
		if (selectedComment != null) {
			if (documentAdapter.getCommentManager().removeComment(selectedComment)) {
				documentView.refresh();
				selectedComment = null;
				finishActionMode();
				toggleToolbar();
				return true;
			}
		}
		return false;
	}

	/**
	 * One dialog is created lazily and reused. It opens only with a selected highlight, pre-filled
	 * with that highlight's note.
	 */
	private void showCommentDialog() {
		if (commentDialog == null) {
			commentDialog = CommentDialog.create(getActivityContext(), "", commentDialogListener,
					commentDialogListener);
		}
		if (selectedComment != null) {
			commentDialog.setText(selectedComment.getComment());
			commentDialog.show();
		}
	}

	/**
	 * State 1 from the view dismisses any open popup. All other states are ignored.
	 */
	private LazyStickyTextView.ItemTrackListener itemTrackListener = new LazyStickyTextView.ItemTrackListener() {

		@Override
		public void onItemTrack(int state, int item) {
			switch (state) {
			case 1:
				if (popup != null) {
					popup.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Link hosts carry either an item number (footnote scheme) or an image file name (image
	 * scheme). Only a footnote link to a missing item returns false. Every other link, including
	 * other schemes, counts as handled.
	 */
	private FlowTextView.UrlClickListener urlClickListener = new FlowTextView.UrlClickListener() {

		@Override
		public boolean onUrlClick(String url, TextView view) {
			Uri uri = Uri.parse(url);

			String host = uri.getHost();
			String scheme = uri.getScheme();

			if (scheme.equalsIgnoreCase("footnote")) {
				BookItem item = book.getItemByNo(host);
				if (item == null)
					return false;
				// Only items whose story is a footnote story are shown. Otherwise the click is
				// consumed without any display.
				if (item.getRange().getStory().isFootnote()) {
					Spannable text = new HighlightSpans(ScrollViewActivity.this).format(item.getRange().getXml(),
							TextStyle.DEFAULT, null);
					FootnoteDisplay.show(ScrollViewActivity.this, text);
				}
			} else if (scheme.equalsIgnoreCase("image")) {
				Intent intent = new Intent(ScrollViewActivity.this, ImageActivity.class);
				// The image path is the books directory, then the series id, an Image folder and
				// the file name taken from the link host.
				intent.putExtra("img_src", Configuration.getInstance().getDirectory("books") + File.separator
						+ book.getSeriesInfo().getId() + File.separator + "Image" + File.separator + host);
				startActivity(intent);
			}
			return true;
		}
	};

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Maps the tap point to a list item and a character offset, then asks the comment manager
		// for a highlight covering that spot.
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			int offset = (Integer) documentView.getPositionAt(event.getX(), event.getY()).second;
			int item = documentView.getWrappedList().pointToPosition((int) event.getX(), (int) event.getY());
			selectedComment = documentAdapter.getCommentManager().findComment(documentAdapter.getPage(item), offset);

			// A tap on a highlight opens selection mode and the palette in that highlight's color.
			// The note dialog opens only if the highlight already has note text.
			if (selectedComment != null) {
				startSelectionMode();
				onSelectionStarted();

				paletteView.setDeleteButtonVisible(true);
				paletteView.setSelectedColor(selectedComment.getColor());
				if (StringUtils2.isNotEmpty(selectedComment.getComment())) {
					showCommentDialog();
				}
				return true;
			}

			// A tap elsewhere closes any selection mode and toggles the toolbar. The return value
			// is true only when the toolbar was shown.
			finishActionMode();

			return toggleToolbar();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Returning false lets the view still scroll with the fling.
			hideToolbar();
			return false;
		}
	};

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		// Each scale event changes the size by exactly one step, whatever the pinch magnitude. For
		// example, 18 becomes 19 when spreading and 17 when pinching, and a step past
		// MIN_TEXT_SIZE or MAX_TEXT_SIZE is dropped. Returning true consumes the factor, so the
		// next event is measured from this one. The view itself is not resized here:
		// onSharedPreferenceChanged does that when the TEXT_SIZE key changes.
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			int increment = 0;
			if (detector.getScaleFactor() > 1) {
				increment = 1;
			} else {
				increment = -1;
			}

			int fontSize = Configuration.getInstance().getTextSize();

			if ((increment + fontSize) >= Configuration.MIN_TEXT_SIZE
					&& (increment + fontSize) <= Configuration.MAX_TEXT_SIZE) {
				Configuration.getInstance().setTextSize(increment + fontSize);
			}
			return true;
		}
	};

	private FlowTextView.SelectionChangeListener selectionListener = new FlowTextView.SelectionChangeListener() {

		@Override
		public void onSelectionStart() {
		}

		@Override
		public void onSelectionUpdate() {
		}

		@Override
		public void onSelectionChanged() {
			// Any change to the selection makes sure the copy and comment action mode is open.
			startSelectionMode();

			String selectedText = documentView.getSelection().toString();

			// Show warning for copy text
			if (copyWarningEnabled && TextFormatter.getLength(selectedText) > 400) {
				String warningMessage = getApplicationContext().getResources()
						.getString(R.string.copy_limit_message, 400);
				warningMessage = TextFormatter.applyDirection(warningMessage, TextFormatter.RTL);
				DialogFactory.getInstance().createMessageDialog(getActivityContext(), warningMessage).show();
				copyWarningEnabled = false;
			}
		}

		@Override
		public void onSelectionCleared() {
			endSelection();
		}

		private void endSelection() {
			finishActionMode();
		}
	};

	private FlowTextView.SelectionClickListener selectionClickListener = new FlowTextView.SelectionClickListener() {

		@Override
		public boolean onSelectionClick(float x, float y) {
			startSelectionMode();
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back first hides a visible toolbar and only closes the reader when the toolbar is
		// already hidden.
		case KeyEvent.KEYCODE_BACK:
			if (actionBar.isShowing()) {
				hideToolbar();
			} else {
				finish();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// toggleToolbar returns true only when it showed the toolbar. Hiding it, or failing to
			// show it for lack of a current page, falls through to the default handling.
			if (toggleToolbar()) {
				break;
			}
			// falls through
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Restarts this activity at the current reading position by sending its own intent again, so
	 * other extras it arrived with are sent too. The current item and the second value of the
	 * pixel position go in as item_id and offset_in_item, which onDocumentLoaded reads on the
	 * direct-offset path.
	 */
	public void reopenWithPosition() {
		Pair<Integer, Integer> currentItemPositionPixel = getCurrentPositionPixel();

		Intent intent = getIntent();
		intent.putExtra("document_id", book.getId());
		try {
			intent.putExtra("item_id", documentAdapter.getPage(currentItemPositionPixel.first).getStartItem(
					FieldType.MainText).getItemNo());
			intent.putExtra("offset_in_item", currentItemPositionPixel.second);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the item lookup fails, the activity still reopens, using whatever position extras the
		// intent already held.
		finish();
		startActivity(intent);
	}

	/**
	 * Jumps to the item's start page at the first search highlight span on that page, or at offset
	 * 0 when there is none. It returns false only when no item has that number.
	 */
	public boolean goToItemWithHighlight(String itemNo, String phrase) {
		BookItem item = book.getItemByNo(itemNo);

		int offset = 0;

		if (item != null) {
			Page page = item.getRange().getStartPage();
			CharSequence text = documentAdapter.getPageText(page.getPosition());
			if (text instanceof Spannable) {
				Spannable sp = (Spannable) text;
				SearchHighlightSpan[] spans = sp.getSpans(0, text.length(), SearchHighlightSpan.class);
				if (spans != null && spans.length > 0) {
					offset = sp.getSpanStart(spans[0]);
				}
			}

			goToItem(item, offset, 1);
			return true;
		}
		return false;
	}

	/**
	 * Builds a message of the form page N from M, where M is the number of the last page, with the
	 * section title of the page's main-text break as the title. Right-to-left direction is applied
	 * only when a section is found.
	 */
	private void showPageTooltip(Page page) {
		// Display tooltip
		String msg = "";
		String sectionTitle = "";

		if (page != null) {
			Page lastPage = documentAdapter.getPage(book.getPageCount() - 1);
			msg += getResources().getString(R.string.page) + " " + page.getNumber() + " "
					+ getResources().getString(R.string.from) + " " + ((lastPage != null ? lastPage.getNumber() : ""));
			TocEntry section = page.getBreak(FieldType.MainText).getRange().getStartToc();

			if (section != null) {
				msg = TextFormatter.applyDirection(msg, TextFormatter.RTL);
				sectionTitle = TextFormatter.applyDirection(section.getTitle(), TextFormatter.RTL);
			}
		}

		// Created once with a 2500 ms auto-dismiss and reused. Each call only updates its text and
		// shows it at the slider thumb.
		if (tooltip == null) {
			tooltip = new ToolTipWindow(this, 2500L);
			tooltip.setAutoDismiss(true);
			tooltip.setShowArrow(true);
			tooltip.setGravity(Gravity.CENTER);
		}

		tooltip.setTitle(sectionTitle).setMessage(msg).show(bottomBar, bottomBar.getPageSliderThump());
	}

	/**
	 * Moves to the page's first main-text item. It returns false when the page or that item is
	 * missing.
	 */
	private boolean goToPage(Page page, int offset) {
		boolean result = false;

		if (page != null) {
			BookItem item = page.getStartItem(FieldType.MainText);

			if (item != null) {
				result = goToItem(item, offset, 0);
			}
		}

		return result;
	}

	/**
	 * The jump is posted to the view's queue, so it runs after pending layout. The result is true
	 * once it is queued, not once it has run. extraOffset is passed through unchanged: 0 from most
	 * callers and 1 from goToItemWithHighlight.
	 */
	private boolean goToItem(final BookItem item, final int offset, final int extraOffset) {
		boolean result = false;

		if (item != null && documentView != null) {
			try {
				documentView.post(new Runnable() {

					@Override
					public void run() {
						documentView.setSelectionAtOffset(item.getRange().getStartPage().getPosition(), offset, extraOffset);
					}
				});
				result = true;
			} catch (Exception e) {
				Log.e("ScrollViewActivity", "lazyTextView can't be set to correct position");
			}
		}

		return result;
	}

	private Pair<Integer, Integer> getCurrentPositionPixel() {
		// Returns (0, 0) when the view does not exist.
		return documentView != null ? documentView.getCurrentItemPositionPixel() : new Pair<Integer, Integer>(0, 0);

	}

	@SuppressWarnings("deprecation")
	private void applyKeepScreenOn() {
		try {
			// The system value is read only when keep-screen-on is enabled. Exceptions from the
			// settings provider are ignored, so a failed read leaves the previous value.
			if (Configuration.getInstance().isKeepScreenOn()) {
				savedScreenTimeout = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT);
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void disableScreenTimeout() {
		try {
			// Writes Integer.MAX_VALUE as the system screen-off timeout. restoreScreenTimeout uses
			// that value as its marker.
			if (Configuration.getInstance().isKeepScreenOn()) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT,
						Integer.MAX_VALUE);
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void restoreScreenTimeout() {
		try {
			// The saved value is restored only while the system timeout is still
			// Integer.MAX_VALUE, so a timeout changed in the meantime is left alone.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT) == Integer.MAX_VALUE) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
			}
		} catch (Exception e) {
		}
	}

	private void applyFullScreen() {
		if (Configuration.getInstance().isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void applyOrientationLock() {
		Configuration.OrientationLock lock = Configuration.getInstance().getOrientationLock();
		switch (lock) {
		case PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// Any lock value other than portrait or landscape lets the sensor decide.
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}

	private void applyBrightness() {
		int brightness = Configuration.getInstance().getBrightness();
		WindowManager.LayoutParams layout = getWindow().getAttributes();

		if (Configuration.getInstance().isBrightnessControlEnabled()) {
			// The stored brightness is divided by 100, so 60 becomes 0.6 of full window
			// brightness. With brightness control off, the override is removed and the system
			// level applies.
			float b = (float) brightness / 100;
			layout.screenBrightness = b;
			getWindow().setAttributes(layout);
		} else {
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(layout);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Handles one key per call. Keys are compared ignoring case, and the day and night
		// brightness keys matter only when that view mode is active.
		Configuration.ViewMode viewMode = Configuration.getInstance().getViewMode();
		if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
			documentView.setTextSize(Configuration.getInstance().getTextSize());
		} else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key)
				|| ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key)
				|| ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key)
				|| ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {
			documentView.setExtraPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance()
					.getMarginTop(), Configuration.getInstance().getMarginRight(), Configuration.getInstance()
					.getMarginBottom());
		} else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key)) {
			applyBrightness();
		} else if (ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key) && viewMode == Configuration.ViewMode.DAY) {
			applyBrightness();
		} else if (ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key) && viewMode == Configuration.ViewMode.NIGHT) {
			applyBrightness();
		} else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
			applyOrientationLock();
		} else if (ConfigKey.FULL_SCREEN.getKey().equalsIgnoreCase(key)) {
			applyFullScreen();
		} else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
			applyKeepScreenOn();
		} else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
			documentView.setLineSpacing(0.f, 1f + Configuration.getInstance().getLineSpacing());
		} else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
			// A hyphenation change needs the adapter's cached text rebuilt, so the cache is
			// dropped and the document reloaded.
			documentAdapter.clearCache();
			documentView.reloadDocument();
		} else if (ConfigKey.NIGHT_MODE.getKey().equalsIgnoreCase(key)) {
			// The theme is fixed in onCreate, so a night-mode change restarts the activity at the
			// current position.
			reopenWithPosition();
		}
	}

	private void switchToPageView() {
		// While the load task is still running this returns, and onDocumentLoaded calls it again
		// once the document is shown, so book and the current page exist before this activity
		// finishes and hands off to page view.
		if (Configuration.getInstance().getTextViewMode() == Configuration.TextViewMode.PAGE_VIEW) {
			// Switch to page view
			if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// Reads the page before finishing, because the paged reader is opened at that page's
			// top-level section title and page number.
			Page page = getCurrentPage();
			finish();
			new BookActions.PageViewLauncherBuilder(book.getId()).setPage(page.getTopmostSection().getTitle(),
					page.getNumber()).launch(this);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Searching is done by SearchActivity. The query is passed in as result_phrase together
		// with the book id.
		String documentId = book.getId();

		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("document_id", documentId);
		intent.putExtra("result_phrase", query);
		startActivity(intent);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * A result id of "-1" sets the finding-more state and replaces the suggestions with a single
	 * message row. Any other id, when results exist, gives them to the adapter for highlighting,
	 * jumps to the chosen hit and shows the search navigation bar. Returning false leaves default
	 * suggestion handling in place.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		int count = searchSession.getResultCount();
		String id = searchSession.getResultId(position);
		if (id.equals("-1")) {
			findingMore = true;
			String documentId = book.getId();
			String[] findParams = new String[] { documentId };

			showMessageRow(getApplicationContext().getResources().getString(R.string.finding_more));

		} else {
			findingMore = false;
			if (count > 0) {
				documentAdapter.setSearchResults(searchSession.getResults(false));
				searchIndex = position;
				updateSearchPosition(searchIndex);
				bottomBarSwitcher.setDisplayedChild(1);
			} else {
				searchIndex = -1;
				bottomBarSwitcher.setDisplayedChild(0);
			}

		}
		return false;
	}

	/**
	 * Lookups use the searchIndex field, which equals position at every call site. For example,
	 * index 2 of 7 jumps to the third hit and shows 3 of 7.
	 */
	private void updateSearchPosition(int position) {
		int count = searchSession.getResultCount();

		if (position >= 0 && position < count) {
			goToItemWithHighlight(searchSession.getResultId(searchIndex), null);

			findCurrentText.setText(String.format("%d %s %d", searchIndex + 1, getResources().getString(R.string.of), count));
		}
	}

	/**
	 * Replaces the suggestion query with one row whose id is -1 and whose text is the message.
	 */
	private void showMessageRow(final String message) {
		suggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				MatrixCursor c = new MatrixCursor(SuggestionAdapter.COLUMNS);
				c.addRow(new Object[] { -1, message });
				return c;
			}
		});
	}

	/**
	 * Called only after loading, because the slider handlers read documentAdapter. Slider progress
	 * is a page position, since showToolbar sets its range to 0 through page count - 1.
	 */
	private void bindBottomBar() {
		findViewById(R.id.btn_find_next).setOnClickListener(nextButtonListener);
		findViewById(R.id.btn_find_prev).setOnClickListener(prevButtonListener);

		bottomBar = (BookViewBottomBar) findViewById(R.id.bottom_bar);
		bottomBar.setCommandListener(this);
		bottomBar.setOnPageTrackListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the slider closes the tooltip and jumps to the first main-text item of
				// the chosen page.
				if (tooltip != null && tooltip.isShowing()) {
					tooltip.dismiss();
				}
				goToPage(documentAdapter.getPage(seekBar.getProgress()), 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Page currentPage = getCurrentPage();
				showPageTooltip(currentPage);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, the tooltip follows the slider only if it is already showing.
				if (tooltip != null && tooltip.isShowing()) {
					showPageTooltip(documentAdapter.getPage(progress));
				}
			}
		});
	}

	/**
	 * Returns true only when the toolbar was shown. Hiding it always returns false.
	 */
	public boolean toggleToolbar() {
		if (popup != null) {
			popup.dismiss();
		}

		if (actionBar.isShowing()) {
			hideToolbar();
		} else {
			return showToolbar();
		}

		return false;
	}

	private void hideToolbar() {
		bottomBarSwitcher.setVisibility(View.GONE);
		actionBar.hide();
		// Hiding the toolbar also drops the selected highlight, so later palette actions create a
		// new one.
		selectedComment = null;
	}

	private void hidePalette() {
		paletteView.setVisibility(View.GONE);
		selectedComment = null;
	}

	private boolean showToolbar() {
		// The toolbar shows only when the current page exists, and the slider is reset to the
		// current page each time.
		if (getCurrentPage() != null) {
			bottomBarSwitcher.setVisibility(View.VISIBLE);
			actionBar.show();
			bottomBar.setPageRange(0, book.getPageCount() - 1, getCurrentPage().getPosition());
			return true;
		}
		return false;
	}

	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("");

		// The action bar starts hidden. Taps and the menu key toggle it.
		actionBar.hide();
	}

	private View.OnClickListener prevButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (searchIndex > 0) {
				searchIndex--;
				updateSearchPosition(searchIndex);
			}
		}
	};

	private View.OnClickListener nextButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (searchIndex < searchSession.getResultCount() - 1) {
				searchIndex++;
				updateSearchPosition(searchIndex);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.page_view_menu, menu);
		// The bibliography entry is always hidden. Goto-page is shown only for a book whose series
		// has more than one volume, and onDocumentLoaded applies the same rule if the book was
		// still loading here.
		tocMenuItem = menu.findItem(R.id.action_open_toc);
		gotoPageMenuItem = menu.findItem(R.id.action_goto_page);
		bibliographyMenuItem = menu.findItem(R.id.action_bibliogrphy);
		bibliographyMenuItem.setVisible(false);

		if (book != null) {
			try {
				gotoPageMenuItem.setVisible(book.getSeriesInfo().getVolumeCount() > 1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Menu items are routed to onCommand, so the menu and the bottom bar share one command
		// path.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_open_toc:
			onCommand(R.id.action_open_toc);
			break;
		case R.id.action_search:
			onCommand(R.id.action_search);
			break;
		case R.id.action_goto_page:
			onCommand(R.id.action_goto_page);
			break;
		case R.id.action_bibliogrphy:
			onCommand(R.id.action_bibliogrphy);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onCommand(int commandId) {
		// Reads the book id before the switch, so every command assumes loading has finished.
		String documentId = book.getId();
		switch (commandId) {
		case R.id.display:
			// The display command always sets view mode REVERSE.
			Configuration.getInstance().setViewMode(Configuration.ViewMode.REVERSE);
			break;
		case R.id.setting:
			Intent intent = new Intent(this, BookSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.orientation:
			applyOrientationLock();
			break;
		case R.id.single_page:
			// Choosing single page stores page view and hands off at once. Choosing continuous
			// stores scroll view, so switchToPageView leaves this activity open.
			Configuration.getInstance().setTextViewMode(Configuration.TextViewMode.PAGE_VIEW);
			switchToPageView();
			break;
		case R.id.continuous:
			Configuration.getInstance().setTextViewMode(Configuration.TextViewMode.SCROLL_VIEW);
			switchToPageView();
			break;
		case R.id.action_open_toc:
			intent = new Intent(this, IndexPageMarkActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("document_id", book.getId());
			// The table of contents opens at the first main-text item of the first visible page.
			// NO_HISTORY keeps that activity off the back stack.
			Page page = documentAdapter.getPage(documentView.getFirstVisiblePosition());
			intent.putExtra("item_id", page.getStartItem(FieldType.MainText).getItemNo());
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;
		case R.id.action_search:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra("clear_last_result", true);
			intent.putExtra("document_id", documentId);
			intent.putExtra("result_phrase", "");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.action_goto_page:
			showGotoPageDialog(commandId);

			break;
		case R.id.action_bibliogrphy:
			intent = new Intent(this, BibliographyActivity.class);
			intent.putExtra("document_id", documentId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches fresh series info from the library. The dialog appears only when the series has more
	 * than one book, anchored to the goto-page view's on-screen bounds computed from its location
	 * and size.
	 */
	public void showGotoPageDialog(int cmd) {
		SeriesInfo seriesInfo = LibraryService.getInstance().getSeriesInfo(book.getSeriesInfo().getId());

		if (seriesInfo.getBookCount() > 1) {
			int[] locations = new int[2];
			gotoPageButton.getLocationOnScreen(locations);

			Rect anchorRect = new Rect(0, 0, gotoPageButton.getWidth(), gotoPageButton.getHeight());
			anchorRect.offset(locations[0], locations[1]);
			GotoPageDialog dlg = new GotoPageDialog(this, gotoPageButton);
			dlg.setSeriesInfo(seriesInfo).show(gotoPageButton, anchorRect);
		}
	}

	@TargetApi(11)
	private void initActionModeCallbacks() {
		// Only the callback for the API level's action-mode kind is created here, matching the
		// check in startSelectionMode.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) { // Honeycomb
			frameworkActionModeCallback = new android.view.ActionMode.Callback() {

				@TargetApi(11)
				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.text_selection_menu, menu);
					// The comment item starts hidden. Returning false from onPrepareActionMode
					// below leaves the menu as created here.
					menu.findItem(R.id.comment).setVisible(false);

					return true;
				}

				@Override
				public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
					if (item.getItemId() == R.id.comment) {
						// Commenting on plain text first turns the selection into a highlight in
						// the palette's current color, then opens the note dialog for it.
						if (selectedComment == null) {
							selectedComment = applyCommentColor(paletteView.getSelectedColor());
						}
						showCommentDialog();
						return true;

					}
					return new SelectionActionHandler(ScrollViewActivity.this).handle(item.getItemId());
				}

				@Override
				public void onDestroyActionMode(android.view.ActionMode mode) {
					// Clearing the reference lets startSelectionMode open a new mode later. The
					// palette is hidden and the selected highlight dropped along with it.
					frameworkActionMode = null;
					hidePalette();
				}
			};
		} else { // Support actionbar
			actionModeCallback = new ActionMode.Callback() {

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.text_selection_menu, menu);
					menu.findItem(R.id.comment).setVisible(false);
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					if (item.getItemId() == R.id.comment) {
						if (selectedComment == null) {
							selectedComment = applyCommentColor(paletteView.getSelectedColor());
						}
						showCommentDialog();
						return true;

					}

					return new SelectionActionHandler(ScrollViewActivity.this).handle(item.getItemId());
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					actionMode = null;
					hidePalette();
				}
			};
		}
	}

	/**
	 * The palette is hidden first. Finishing either mode runs its destroy callback, which clears
	 * the matching field.
	 */
	private void finishActionMode() {
		hidePalette();
		if (actionMode != null) {
			actionMode.finish();
		} else if (frameworkActionMode != null) {
			frameworkActionMode.finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the search END event is acted on, but every message is reported as handled.
		if (msg.what == SearchManager.SearchEvent.END.ordinal()) {
			showSearchResults();

		}
		return true;
	}

	private void showSearchResults() {
		findingMore = false;
		final int count = searchSession.getResultCount();
		// One suggestion row is made per result, with its index as id and empty text. count is
		// captured when the results arrive, not when the query runs.
		if (count > 0) {
			suggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {

				@Override
				public Cursor runQuery(CharSequence constraint) {
					MatrixCursor c = new MatrixCursor(SuggestionAdapter.COLUMNS);

					for (int i = 0; i < count; i++) {
						c.addRow(new Object[] { i, "" });
					}
					return c;
				}
			});
		} else {

			// With no results, the suggestions show a not-found row and the bottom bar returns to
			// its normal child.
			showMessageRow(getApplicationContext().getResources().getString(R.string.not_found));
			bottomBarSwitcher.setDisplayedChild(0);
			bottomBarSwitcher.invalidate();
		}
	}

	@Override
	public String getSelectedText() {
		// A selected highlight's stored text takes precedence over the live selection, and both
		// are cut to 400 characters.
		String phrase = selectedComment != null ? selectedComment.getText() : documentView.getSelection().toString();
		return TextFormatter.truncate(phrase, 400);
	}

	@Override
	public String getBookTitle() {
		return book.getTitle(TitleFormat.SHORT);
	}

	@Override
	public Context getActivityContext() {
		return this;
	}

	/**
	 * Popup window that can hold a handler with pending show and hide runnables.
	 */
	public class HandlerPopupWindow extends PopupWindow {

		private Handler handler;
		private Runnable showRunnable;
		private Runnable hideRunnable;

		@Override
		public void dismiss() {
			// Pending show and hide runnables are removed before dismissing, so a queued show
			// cannot reopen the popup afterwards.
			if (handler != null) {
				handler.removeCallbacks(showRunnable);
				handler.removeCallbacks(hideRunnable);
			}
			super.dismiss();
		}
	}
}
