/*
 * Drives the action mode shown while text is selected in the reading activity. onCreateActionMode
 * inflates the selection menu with the dictionary item hidden. onActionItemClicked copies, shares
 * or texts the selected text with the document's short title appended, and onDestroyActionMode
 * resets the activity's selection state. As ActionMode.Callback requires, a click that returns
 * true is treated as handled.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Context;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

public final class ReaderTextSelectionCallback implements ActionMode.Callback {
   public final ScrollViewActivity activity;

   public ReaderTextSelectionCallback(final ScrollViewActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
      final ScrollViewActivity activity = this.activity;
      final int itemId = item.getItemId();
      // The short title is fetched before the switch because the share and SMS texts both append
      // it.
      final String title = activity.document.getTitle(TitleType.SHORT);
      switch (itemId) {
         case R.id.dictionary:
            // Returns false, so unlike copy, share and SMS the click is not reported as handled.
            new DictionaryDialog(activity.getSelectedText()).show(activity.getSupportFragmentManager(), "");
            return false;
         case R.id.copy: {
            // This uses the android.text ClipboardManager, whose setText stores plain text.
            final ClipboardManager cm = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE));
            cm.setText(activity.getSelectedText());

            ToastHelper.getInstance().makeToastFromResource(
                  R.string.text_copied_message,
                  Toast.LENGTH_SHORT,
                  activity
            ).show();
            break;
         }
         case R.id.share: {
            final Page readingPage = activity.getFirstVisiblePage();
            // Share text is the selection, a newline, the title, U+060C (Arabic comma), the
            // localized page word and the first visible page number, e.g. selection, newline, then
            // "Title، Page 12".
            final String text = activity.getSelectedText() + "\n" + title + "\u060C " +
                  activity.getString(R.string.page) + " " + readingPage.getNumber();
            if (text == null) {
               throw new NullPointerException("Sharing text cannot be null");
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the receiving activity open as its own document in
            // recents.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            // If nothing handles the direct intent, a chooser is tried; if that also fails, the
            // error is only printed and the click still counts as handled.
            try {
               activity.startActivity(shareIntent);
            } catch (final ActivityNotFoundException e) {
               try {
                  activity.startActivity(Intent.createChooser(shareIntent, null));
               } catch (final ActivityNotFoundException e1) {
                  e1.printStackTrace();
               }
            }
            break;
         }
         case R.id.sms: {
            // The SMS text carries the selection and title only, without the page number used when
            // sharing.
            final String text = activity.getSelectedText() + "\n" +
                  title;

            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            if (text != null) {
               sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // Targets the default SMS app when one is set; otherwise any app handling ACTION_SEND
            // may receive the intent.
            final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            if (defaultSmsPackage != null) {
               sendIntent.setPackage(defaultSmsPackage);
            }

            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            try {
               activity.startActivity(sendIntent);
            } catch (final ActivityNotFoundException e) {
               try {
                  activity.startActivity(Intent.createChooser(sendIntent, null));
               } catch (final ActivityNotFoundException e1) {
                  e1.printStackTrace();
               }
            }
            break;
         }
         default:
            return false;
      }

      return true;
   }

   @Override
   public final void onDestroyActionMode(final ActionMode mode) {
      final ScrollViewActivity activity = this.activity;
      // Cleared so the activity sees that no selection mode is active.
      activity.actionMode = null;
      // Auto-scroll is toggled back only while the support action bar is hidden.
      if (!activity.getSupportActionBar().isShowing()) {
         activity.toggleAutoScroll();
      }

      // GONE, so the selection toolbar also stops taking layout space.
      activity.selectionToolbar.setVisibility(View.GONE);
      // The selected comment is tied to this selection and is dropped with it.
      activity.selectedComment = null;
      // With no focused view there is no window token to hide the keyboard from, so this step is
      // skipped.
      View view = activity.getCurrentFocus();
      if (view != null) {
         final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
   }

   @Override
   public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      mode.getMenuInflater().inflate(R.menu.text_selection_menu, menu);
      // The dictionary item is hidden each time the mode is created, so its case in
      // onActionItemClicked is only reachable if it is shown elsewhere.
      menu.findItem(R.id.dictionary).setVisible(false);
      return true;
   }

   @Override
   public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      // False tells the framework the menu was not changed, so no menu update follows.
      return false;
   }
}
