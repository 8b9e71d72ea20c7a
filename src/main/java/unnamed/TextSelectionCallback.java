/*
 * Handles the text-selection action mode of AuthorActivity. The menu offers copy, share and SMS.
 * Copy puts the document view's selection on the clipboard and shows a toast. Share and SMS send
 * the selection as plain text through ACTION_SEND. When the activity cannot be found, both retry
 * through a chooser. When the mode ends, the activity's actionMode reference is cleared.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import android.content.Context;

import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.AuthorActivity;

public final class TextSelectionCallback implements ActionMode.Callback {
    public final AuthorActivity activity;

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        AuthorActivity authorActivity = this.activity;
        // Items other than copy, share and SMS return false so other handlers can process them.
        // Those three always return true, even if no activity could be started.
        int itemId = item.getItemId();
        boolean handled = false;
        if (itemId != R.id.copy) {
            authorActivity.getClass();
            Intent intent;
            if (itemId != R.id.share) {
                if (itemId != R.id.sms) {
                    return handled;
                }

                // SMS branch. It builds the same plain-text send intent as the share branch, but
                // aims it at the default SMS app.
                String smsText = authorActivity.documentView.getSelection().toString();
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (smsText != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, smsText);
                }

                // This is null when no default SMS app is set, and the intent then stays open to
                // any ACTION_SEND handler.
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(authorActivity);
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }

                // Opens the target in its own document task instead of stacking it on this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                try {
                    authorActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Falls back to a chooser if no activity resolves the direct intent. If that
                    // also fails, the stack trace is printed and the click still counts as
                    // handled.
                    try {
                        authorActivity.startActivity(Intent.createChooser(intent, null));
                    } catch (ActivityNotFoundException chooserError) {
                        chooserError.printStackTrace();
                    }
                }
            } else {
                String shareText = authorActivity.documentView.getSelection().toString();
                if (shareText == null) {
                    // Unlike the SMS branch, share refuses a null text instead of sending without
                    // an extra.
                    throw new NullPointerException("Sharing text cannot be null");
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                try {
                    authorActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        authorActivity.startActivity(Intent.createChooser(intent, null));
                    } catch (ActivityNotFoundException chooserError) {
                        chooserError.printStackTrace();
                    }
                }
            }
        } else {
            ((ClipboardManager)authorActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(authorActivity.documentView.getSelection().toString());
            // The copy on the line above uses the text ClipboardManager. This short toast confirms
            // it.
            ToastHelper.getInstance().makeToastFromResource(R.string.text_copied_message, Toast.LENGTH_SHORT, authorActivity).show();
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference tells AuthorActivity that no selection action mode is active.
        this.activity.actionMode = null;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the inflated menu.
        mode.getMenuInflater().inflate(R.menu.text_selection_menu, menu);
        return true;
    }

    public TextSelectionCallback(AuthorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False signals that the menu was not changed after creation.
        return false;
    }
}
