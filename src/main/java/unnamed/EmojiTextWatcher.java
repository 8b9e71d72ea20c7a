/*
 * Text watcher that runs emoji processing over newly inserted text in an EditText, using the
 * instance returned by androidx.emoji2.text.d.a(). When the load state from b() is 1, the inserted
 * range is processed at once. For states 0 and 3 it registers an EmojiRefreshCallback, whose b()
 * later calls refreshEmojis to process the whole text and restore the selection.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class EmojiTextWatcher implements TextWatcher {

    public EmojiRefreshCallback emojiCallback;

    public final EditText editText;

    /**
     * Only ever false here, so onTextChanged returns whenever the static field j of d is null.
     */
    public final boolean expectInitialized;

    public boolean enabled;

    public EmojiTextWatcher(final EditText editText) {
        this.editText = editText;

        this.expectInitialized = false;
        this.enabled = true;
    }

    public static void refreshEmojis(final EditText editText,
                                     final int emojiCompatState) {

        // Returns unless the state is 1 and the view exists and is attached; a null view arises,
        // for instance, when the callback's weak reference has been cleared.
        if (emojiCompatState != 1 || editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable editableText = editText.getEditableText();

        // The selection is read before f runs over the whole text so it can be put back
        // afterwards; Selection returns -1 for a missing end.
        final int selStart = Selection.getSelectionStart(editableText);
        final int selEnd = Selection.getSelectionEnd(editableText);

        final androidx.emoji2.text.d emojiCompat = androidx.emoji2.text.d.a();
        emojiCompat.f(
                0,
                (editableText == null) ? 0 : editableText.length(),
                editableText);

        if (selStart >= 0 && selEnd >= 0) {
            Selection.setSelection(editableText, selStart, selEnd);
            return;
        }

        // With one end missing, the caret is placed at the end that remains.
        if (selStart >= 0) {
            Selection.setSelection(editableText, selStart);
        } else if (selEnd >= 0) {
            Selection.setSelection(editableText, selEnd);
        }
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence,
                                    final int i,
                                    final int i2,
                                    final int i3) {

        /* Don't do anything when in edit mode. */
        if (editText.isInEditMode()) {
            return;
        }

        /* Do nothing if disabled, or if no instance exists and none is expected. */
        if (!enabled || (!this.expectInitialized && androidx.emoji2.text.d.j == null)) {
            return;
        }

        /* Skip when more text was removed than added, or the text cannot hold spans. */
        if (i2 > i3 || !(charSequence instanceof Spannable)) {
            return;
        }

        final androidx.emoji2.text.d emojiCompat = androidx.emoji2.text.d.a();
        final int loadState = emojiCompat.b();

        switch (loadState) {
            case /* LOAD_STATE_SUCCEEDED */1:
                // Per the TextWatcher contract, i is the start and i3 the inserted length, so only
                // [i, i + i3) is processed; for example, pasting 3 chars at 10 covers 10 to 13.
                emojiCompat.f(i, i + i3, (Spannable) charSequence);
                break;

            case /* LOAD_STATE_LOADING */0:
            case /* LOAD_STATE_DEFAULT */3:
                // One callback is created per watcher and reused for every later registration.
                if (this.emojiCallback == null) {
                    this.emojiCallback = new EmojiRefreshCallback(this.editText);
                }
                emojiCompat.g(this.emojiCallback);

            default:
        }

    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence,
                                        final int i,
                                        final int i2,
                                        final int i3) {
    }

    @Override
    public final void afterTextChanged(final Editable charSequence) {
    }

    public static final class EmojiRefreshCallback extends androidx.emoji2.text.d.e {

        /**
         * A weak reference lets the EditText be collected while the callback is still registered.
         */
        public final WeakReference<EditText> editTextRef;

        public EmojiRefreshCallback(final EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public final void b() {
            final EditText editText = this.editTextRef.get();

            EmojiTextWatcher.refreshEmojis(editText, /* LOAD_STATE_SUCCEEDED */1);
        }
    }

}
