/*
 * KeyListener that lets the delete keys remove a whole emoji through the emoji2 helper before
 * falling back to a wrapped listener. Every other key event and query is passed straight to that
 * listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class EmojiDeleteKeyListener implements KeyListener {
    public final KeyListener delegate;

    public final EmojiHelper emojiHelper;

    public EmojiDeleteKeyListener(KeyListener listener) {
        EmojiHelper helper = new EmojiHelper();
        delegate = listener;
        emojiHelper = helper;
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode,
            KeyEvent event) {
        boolean consumed;
        // backspace and forward delete first try to remove a whole emoji
        if (keyCode == KeyEvent.KEYCODE_DEL ? androidx.emoji2.text.f.a(text, event, false)
                : keyCode == KeyEvent.KEYCODE_FORWARD_DEL && androidx.emoji2.text.f.a(text, event, true)) {
            // The delegate never sees a press handled here, so the one-shot meta key states it
            // would have cleared are adjusted here instead.
            MetaKeyKeyListener.adjustMetaAfterKeypress(text);
            consumed = true;
        } else {
            consumed = false;
        }
        // The delegate gets the event only when the emoji step did not handle it, for example any
        // key other than the two delete keys.
        return consumed || delegate.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode,
            KeyEvent event) {
        return delegate.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        delegate.clearMetaKeyState(view, content, states);
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }


    public static final class EmojiHelper {
    }
}
