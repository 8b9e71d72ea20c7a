/*
 * Turns the user's answer in an SSL-error dialog into a WebView decision. The positive button lets
 * the load proceed, the negative one cancels it, and any other button leaves the handler
 * untouched.
 */
package org.valrito.account;

import android.webkit.SslErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class SslDialogCallback implements MaterialDialog.SingleButtonCallback {

    public final SslErrorHandler handler;

    public SslDialogCallback(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (which) {
            case POSITIVE:
                handler.proceed();
                break;
            case NEGATIVE:
                handler.cancel();
                break;
        }
    }
}
