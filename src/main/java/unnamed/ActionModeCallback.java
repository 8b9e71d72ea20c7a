/*
 * Drives the text-selection action mode for either the book-info screen or the paged reader.
 * Exactly one of the two host fields is set, depending on which constructor was used, and host()
 * and selection() pick that one so the menu handling is shared. onCreateActionMode inflates the
 * selection menu, onActionItemClicked copies the selection or sends it as plain text, and
 * onDestroyActionMode clears the host's actionMode field.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.BiblioActivity;
import org.valrito.noorreader.library.ui.PageViewActivity;

public final class ActionModeCallback implements ActionMode.Callback {

    /**
     * Null when this callback was built for the reader; the reader field is null in the other
     * case.
     */
    public final BiblioActivity activity;
    /** The paged reader, when this serves it instead of the book-info screen. */
    public final PageViewActivity reader;

    public ActionModeCallback(final BiblioActivity activity) {
        this.activity = activity;
        this.reader = null;
    }

    public ActionModeCallback(final PageViewActivity reader) {
        this.activity = null;
        this.reader = reader;
    }

    /**
     * Relies on exactly one host field being non-null, which both constructors guarantee.
     */
    private AppCompatActivity host() {
        return activity != null ? activity : reader;
    }

    /**
     * The book-info path converts the document view's selection with toString(); the reader path
     * returns getSelectedText() as is, so the result may be null there.
     */
    private String selection() {
        return activity != null ? activity.documentView.getSelection().toString() : reader.getSelectedText();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        final AppCompatActivity activity = host();
        // Each sharing branch reads the current selection at click time.
        switch (item.getItemId()) {
            case R.id.copy: {
                final String selectedText = selection();
                // Uses the older android.text ClipboardManager, whose setText stores the plain
                // string.
                final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(selectedText);
                final Toast toast = ToastHelper.getInstance().makeToastFromResource(R.string.text_copied_message, Toast.LENGTH_SHORT, activity);
                toast.show();
                break;
            }
            case R.id.share: {
                final String text = selection();
                if (null == text) {
                    throw new NullPointerException("Sharing text cannot be null");
                }
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // Opens the receiving activity as its own document task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // If no activity takes the intent directly, it retries through a chooser; if that
                // also fails, the stack trace is printed and the click is still reported as
                // handled.
                try {
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException exception) {
                    try {
                        activity.startActivity(Intent.createChooser(intent, null));
                    } catch (final ActivityNotFoundException internalException) {
                        internalException.printStackTrace();
                    }
                }
                break;
            }
            case R.id.sms: {
                final String text = selection();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Unlike share, a null selection is allowed here and only leaves EXTRA_TEXT unset.
                if (null != text) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                // With no default SMS app this is null, and the intent stays open to any app that
                // handles ACTION_SEND.
                final String pack = Telephony.Sms.getDefaultSmsPackage(activity);
                if (pack != null) {
                    intent.setPackage(pack);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException exception) {
                    try {
                        activity.startActivity(Intent.createChooser(intent, null));
                    } catch (final ActivityNotFoundException internalException) {
                        internalException.printStackTrace();
                    }
                }
                break;
            }
            default:
                // Unknown items return false so the click is not consumed.
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.text_selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed after creation.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Reads the field, not the local in onActionItemClicked, to decide which host gets its
        // actionMode reset.
        if (activity != null)
            activity.actionMode = null;
        else
            reader.actionMode = null;
    }

}
