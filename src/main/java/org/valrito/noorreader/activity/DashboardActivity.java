/*
 * Dashboard activity. On creation it applies the saved locale, hides the title bar, may show a
 * once-a-day update prompt, builds the button grid, starts listening for preference changes and
 * prepares a three-step tutorial. Each grid button launches another activity. The options menu
 * offers language change, a manual update check, help, feedback and a tutorial restart. The layout
 * is rebuilt whenever the locale may have changed: on a configuration change, on a change_language
 * preference change and when the menu is created. Back asks for exit confirmation, and a
 * pending-confirmation flag shows an OK dialog on every resume.
 */
package org.valrito.noorreader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.util.DateTime;
import org.valrito.util.ApplicationUpdateService;

import unnamed.AppSettings;
import unnamed.ConfirmDialogListener;
import unnamed.DashboardTutorialCallback;
import unnamed.DialogButtons;
import unnamed.DialogResult;
import unnamed.DialogResultListener;
import unnamed.ExitDialogListener;
import unnamed.LanguageSelectListener;
import unnamed.MessageDialog;
import unnamed.Tutorial;
import unnamed.TutorialItem;
import unnamed.TutorialLayoutListener;
import org.valrito.util.ApplicationUpdateService.UpdateResult;
import unnamed.UpdateDialogListener;

public class DashboardActivity extends UpdateCheckerActivity implements
		DialogResultListener,
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	private Menu menu;
	private Tutorial tutorial;

	/**
	 * Static bridge to the private startTutorial, for outside classes that hold the activity.
	 */
	public static void startTutorial(DashboardActivity activity) {
		activity.startTutorial();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before any layout is inflated, so string resources resolve in the
		// chosen language.
		AppSettings.getInstance().applyLocale();
		
		// requestWindowFeature must run before setContentView, which initLayout calls further
		// down; calling it afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The update prompt needs a stored last-check date different from today, update checks
		// enabled and no pending confirmation. For example, with yesterday's date stored, the
		// dialog shows and today's date is saved, so a second launch today skips it.
		String currentDate = DateTime.getCurrentDate();
		ApplicationUpdateService updateUtil = ReaderApp.getUpdateService();

		// Check for update.
		if (!AppSettings.getInstance().getLastUpdateCheckDate().equals(currentDate) && AppSettings.getInstance().isUpdateCheckEnabled()
				&& !AppSettings.getInstance().hasPendingConfirmation()) {
			String positiveButtonText = getString(R.string.update_now);
			// The dialog offers Yes, Later and Ignore. The answer goes to UpdateDialogListener,
			// which gets this activity and the update service.
			MessageDialog messageDialog = new MessageDialog(this,
					DialogButtons.YES_LATER_IGNORE);
			messageDialog.setDialogListener(new UpdateDialogListener(this, updateUtil));
			messageDialog.setMessage(positiveButtonText);
			messageDialog.setDescription(AppSettings.getInstance().getUpdateMessage());
			messageDialog.show();

			// Saved right after show, whatever the user answers, which is what limits the prompt
			// to once per day.
			AppSettings.getInstance().setLastUpdateCheckDate(currentDate);
		}

		initLayout();

		// Register a listener to perform an action when preferences changed
		// (like language change).
		AppSettings.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

		// Runs after initLayout because it looks up the search view in the freshly inflated
		// layout.
		initTutorial();
	}

	/**
	 * Creates the tutorial only when none exists, so a second call keeps the current instance.
	 * Each call registers another global-layout listener on the current search view.
	 */
	private void initTutorial() {
		TutorialItem[] confs = { TutorialItem.DASHBOARD_SEARCH,
				TutorialItem.DASHBOARD_SDCARD, TutorialItem.DASHBOARD_STORE };
		if (tutorial == null) {
			tutorial = new Tutorial(confs, this);
		}

		View rootView = findViewById(R.id.search);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new TutorialLayoutListener(this, rootView));
	}

	/**
	 * The three views are looked up on every call because initLayout may have replaced the view
	 * hierarchy since the tutorial was built.
	 */
	private void startTutorial() {
		if (tutorial == null) {
			initTutorial();
		}

		View search = findViewById(R.id.search);
		View store = findViewById(R.id.store_btn);
		View sdcard = findViewById(R.id.sdcard_btn);
		tutorial.start(new DashboardTutorialCallback(this, search, sdcard, store));
	}

	/**
	 * initLayout calls setContentView, so every configuration change discards the old views,
	 * inflates new ones and re-registers the click listeners.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppSettings.getInstance().applyLocale();
		initLayout();
	}

	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the OK dialog reappears each time the activity returns while
		// the flag stays set.
		if (AppSettings.getInstance().hasPendingConfirmation()) {
			MessageDialog messageDialog = new MessageDialog(this,
					DialogButtons.OK);
			messageDialog.setMessage(getString(R.string.confirm) );
			messageDialog.setDialogListener(new ConfirmDialogListener(this));
			messageDialog.show();
		}
	}

	protected void onDestroy() {
		// Unregister sharedpreferencelistener
		AppSettings.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private void initLayout() {
		// Inflation replaces every earlier view, so the six click registrations below must be
		// repeated on each call; all of them route to onClick.
		setContentView(R.layout.dashboard_layout);
		findViewById(R.id.list_view_btn).setOnClickListener(this);
		findViewById(R.id.shelf_view_btn).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.store_btn).setOnClickListener(this);
		findViewById(R.id.info_btn).setOnClickListener(this);
		findViewById(R.id.sdcard_btn).setOnClickListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the change_language key rebuilds the layout; other keys are ignored.
		if (key.equals("change_language")) {
			initLayout();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reapplies the locale and rebuilds the layout before the menu is inflated, so menu titles
		// follow the current language. This also runs whenever the menu key rebuilds the menu.
		onConfigurationChanged(getResources().getConfiguration());
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		this.menu = menu;

		// Outside advanced mode, the language item is removed. The loop first confirms the item
		// exists and stops right after removing it.
		if (!AppSettings.getInstance().isAdvancedMode()) {
			for (int i = 0; i < this.menu.size(); i++) {
				if (this.menu.getItem(i).getItemId() == R.id.change_language_menu) {
					this.menu.removeItem(R.id.change_language_menu);
					break;
				}
			}
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		Intent intent;
		switch (menuItem.getItemId()) {
		case R.id.change_language_menu:
			showLanguageDialog();
			break;
		case R.id.update:
			ApplicationUpdateService updateUtil = ReaderApp
					.getUpdateService();
			// Only the four results tested below produce a message; any other result shows nothing
			// here.
			UpdateResult updateResult = updateUtil
					.checkForUpdate(DashboardActivity.this, false);
			MessageDialog messageDialog = new MessageDialog(this,
					DialogButtons.OK);
			if (updateResult == UpdateResult.NO_UPDATE_AVAILABLE) {
				messageDialog.setMessage(getString(R.string.update_not_available));
				messageDialog.show();
			} else if (updateResult == UpdateResult.ERROR) {
				messageDialog.setMessage(getString(R.string.update_check_error));
				messageDialog.show();
			} else if (updateResult == UpdateResult.CONNECTION_ERROR) {
				messageDialog.setMessage(getString(R.string.update_connection_error) );
				messageDialog.show();
			} else if (updateResult == UpdateResult.DOWNLOADING) {
				messageDialog.setMessage(getString(R.string.update_is_downloading) );
				messageDialog.show();
			}
			break;
		case R.id.help:
			// AboutActivity is opened with the help title and typeShow "help"; the info button
			// opens the same activity with "aboutNoor".
			intent = new Intent(DashboardActivity.this, AboutActivity.class);
			intent.putExtra("title", getString(R.string.help));
			intent.putExtra("typeShow", "help");
			startActivity(intent);
			break;
		case R.id.feedback:
			intent = new Intent(getApplicationContext(),
					FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.tutorial:
			// The static reset runs first. The old instance is then hidden, released and nulled,
			// so startTutorial builds a fresh one through initTutorial.
			Tutorial.reset();
			if (tutorial != null) {
				tutorial.hide();
				tutorial.release();
				tutorial = null;
			}
			startTutorial();
			break;
		default:
			// Unhandled items go to the superclass, and its result is returned.
			result = super.onOptionsItemSelected(menuItem);
			break;
		}
		return result;
	}

	private void showLanguageDialog() {
		// language_labels supplies the shown labels and changeLanguage the matching values, paired
		// by index. size follows the label array, so the value array must be at least as long.
		final String[] languagesLabels = getResources().getStringArray(
				R.array.language_labels);
		final String[] languages = getResources().getStringArray(
				R.array.changeLanguage);

		// Zero when either array is null, which leaves the dialog list empty.
		int size = (languagesLabels != null && languages != null) ? languagesLabels.length
				: 0;
		ArrayList<String> languagesLabelsList = new ArrayList<String>(size);
		final ArrayList<String> languagesList = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			languagesLabelsList.add(languagesLabels[i]);
			languagesList.add(languages[i]);
		}

		// Outside advanced mode, the Arabic label and the value at the same index are removed from
		// both lists together, keeping them aligned. For example, three entries with Arabic at
		// index 2 become two entries.
		if (!AppSettings.getInstance().isAdvancedMode()) {
			String label = getResources().getString(R.string.language_label_arabic);
			if (languagesLabelsList.contains(label)) {
				int index = languagesLabelsList.indexOf(label);
				if (index >= 0) {
					if (index < languagesLabelsList.size()) {
						languagesLabelsList.remove(index);
					}
					if (index < languagesList.size()) {
						languagesList.remove(index);
					}
				}
			}
		}

		final CharSequence[] LanguagesItems = languagesLabelsList
				.toArray(new CharSequence[languagesLabelsList.size()]);
		final CharSequence[] Languages = languagesList
				.toArray(new CharSequence[languagesList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DashboardActivity.this);

		builder.setTitle( getResources().getString( R.string.change_language_title ) );
		// The value array given to the listener has the same order as the labels shown, so a
		// label's position matches its value's.
		builder.setItems(LanguagesItems, new LanguageSelectListener(this, Languages));

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent searchIntent = new Intent(getApplicationContext(),
					SearchActivity.class);
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(searchIntent);
			break;
		// The list and shelf buttons both open LibraryViewActivity and differ only in the tab_name
		// extra. Every launch in this switch sets FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
		case R.id.shelf_view_btn:
			Intent shelfViewIntent = new Intent(getApplicationContext(),
					LibraryViewActivity.class);
			shelfViewIntent.putExtra("tab_name", "shelf");
			shelfViewIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(shelfViewIntent);
			break;
		case R.id.list_view_btn:
			Intent listViewIntent = new Intent(getApplicationContext(),
					LibraryViewActivity.class);
			listViewIntent.putExtra("tab_name", "list");
			listViewIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(listViewIntent);
			break;
		case R.id.info_btn:
			Intent intent = new Intent(DashboardActivity.this,
					AboutActivity.class);
			intent.putExtra("title", getString(R.string.about_center));
			intent.putExtra("typeShow", "aboutNoor");
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(intent);
			break;
		case R.id.sdcard_btn:
			Intent fileExplorerIntent = new Intent(DashboardActivity.this,
					FileExplorerActivity.class);
			fileExplorerIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(fileExplorerIntent);

			break;
		case R.id.store_btn:
			Intent storeActivityIntent = new Intent(getApplicationContext(),
					StoreActivity.class);
			storeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(storeActivityIntent);

			break;
		}
	}

	/**
	 * Back asks for exit confirmation and consumes the event. The menu key rebuilds
	 * the menu so the language item follows the current mode.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			return true;
		// A null menu means onCreateOptionsMenu has not run yet, so there is nothing to rebuild.
		case KeyEvent.KEYCODE_MENU: {
			if (menu != null) {
				menu.clear();
				this.onCreateOptionsMenu(menu);
			}
		}
			break;
		default:
			break;
		}
		// Every key except Back reaches the superclass, including the menu key after its rebuild.
		return super.onKeyDown(keyCode, msg);
	}


	/**
	 * Left empty: no result delivered here triggers any action.
	 */
	@Override
	public void onDialogAction(DialogResult messageDialog) {
		
	}

	private void confirmExit() {
		// ExitDialogListener receives this activity and handles the Yes or No answer.
		MessageDialog messageDialog = new MessageDialog(this, DialogButtons.YES_NO);
		messageDialog.setMessage(this.getString(R.string.exit_dialog_message));
		messageDialog.setDialogListener(new ExitDialogListener(this));
		messageDialog.show();
	}

}
