package org.valrito.applicationupdate;

import android.app.Activity;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.valrito.noorreader.R;

import unnamed.bc1;
import unnamed.c22;
import unnamed.cs0;
import unnamed.mh;
import unnamed.nf;
import unnamed.zb1;

/**
 * Handles the version-check reply. On success it caches the reply and passes the update to
 * checkForUpdate. Otherwise it shows the server's message.
 */
public final class UpdateCallback implements mh<UpdateClient.ApiResponse<UpdateInfo>> {

    public final ApplicationUpdate owner;
    public final Activity activity;
    public final boolean mandatory;
    public final Market market;
    public final UpdateInfo info;

    public UpdateCallback(ApplicationUpdate client, Activity activity, boolean mandatory, UpdateInfo info) {
        owner = client;
        this.activity = activity;
        this.mandatory = mandatory;
        // market is always null here, so checkForUpdate always receives null from this callback.
        market = null;
        this.info = info;
    }

    // Reads the whole body as text, honouring the charset of its content type.
    private static String readBody(bc1 body) throws IOException {
        nf source = body.f();
        try {
            cs0 contentType = body.e();
            // This default is kept when the content type names no charset or names one that
            // Charset.forName rejects. Both IllegalCharsetNameException and
            // UnsupportedCharsetException are IllegalArgumentExceptions.
            Charset charset = c22.i;
            if (contentType != null) {
                try {
                    String charsetName = contentType.c;
                    if (charsetName != null) {
                        charset = Charset.forName(charsetName);
                    }
                } catch (IllegalArgumentException ignored) {
                    // keep the default charset
                }
            }
            return source.o(c22.b(source, charset));
        } finally {
            // The source is closed even when reading fails.
            c22.e(source);
        }
    }

    @Override
    public final void a(zb1<UpdateClient.ApiResponse<UpdateInfo>> response) {
        // The progress dialog is dismissed whatever the outcome.
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }

        if (response.b()) {
            // The whole reply, not just its data, is stored as JSON under "latest_version".
            owner.preferences.edit().putString("latest_version",
                    UpdateClient.getGson().g(response.b)).commit();
            ApplicationUpdate.checkForUpdate(owner, activity, response.b.getData(), mandatory, market);
        } else {
            // The error body is first read as an ApiResponse so its message can be shown. If that
            // fails, the raw body text is shown instead.
            try {
                UpdateClient.ApiResponse object = (UpdateClient.ApiResponse) UpdateClient.getGson()
                        .b(UpdateClient.ApiResponse.class, readBody(response.c));
                owner.showMessage(activity, object.getMessage(), mandatory);
            } catch (Exception ex) {
                try {
                    owner.showMessage(activity, readBody(response.c), mandatory);
                } catch (IOException exe) {
                    exe.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void b(Throwable throwable) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }

        // When a forced update is already known, a failed request still runs checkForUpdate on it.
        // Otherwise only an unknown host is reported, and other failures show nothing.
        if (info != null && info.isForceUpdate()) {
            ApplicationUpdate.checkForUpdate(owner, activity, info, mandatory, market);
        } else if (throwable instanceof UnknownHostException) {
            owner.showMessage(activity, activity.getString(R.string.message_network_unavailable), mandatory);
        }
    }

}
