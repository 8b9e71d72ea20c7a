/*
 * Handles the server's reply to a version check made for an ApplicationUpdate owner, first
 * dismissing the owner's dialog if it has one. On success it stores the returned UpdateInfo as
 * JSON in the owner's preferences and passes it to ApplicationUpdate.checkForUpdate. On an HTTP
 * error it reads the error body as text and shows either the message field of its JSON or the raw
 * text. On a transport failure it falls back to the info given to the constructor when that info
 * is a forced update.
 */
package org.valrito.applicationupdate;

import android.app.Activity;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.valrito.noorreader.R;

public final class UpdateCallback implements Callback<UpdateClient.ApiResponse<UpdateInfo>> {

    public final ApplicationUpdate owner;
    public final Activity activity;
    public final boolean force;
    public final Market market;
    public final UpdateInfo info;

    public UpdateCallback(ApplicationUpdate client, Activity activity, boolean force, UpdateInfo info) {
        owner = client;
        this.activity = activity;
        this.force = force;
        // market is final and set only here, so every checkForUpdate call from this class passes a
        // null market.
        market = null;
        this.info = info;
    }

    // Reads the whole body as text, honouring the charset of its content type.
    private static String readBody(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        try {
            MediaType contentType = body.contentType();
            // UTF-8 is used when the content type names no charset or an unsupported one;
            // bomAwareCharset then lets a byte order mark at the body's start take precedence over
            // either choice.
            Charset charset = StandardCharsets.UTF_8;
            if (contentType != null) {
                try {
                    charset = contentType.charset(charset);
                } catch (IllegalArgumentException ignored) {
                    // keep the default charset
                }
            }
            return source.readString(Util.bomAwareCharset(source, charset));
        } finally {
            // The source is closed whether reading succeeds or throws.
            Util.closeQuietly(source);
        }
    }

    @Override
    public final void onResponse(Call<UpdateClient.ApiResponse<UpdateInfo>> call,
            Response<UpdateClient.ApiResponse<UpdateInfo>> response) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }

        // isSuccessful means a 2xx status, for which body() holds the ApiResponse parsed by the
        // Gson converter.
        if (response.isSuccessful()) {
            // The update info is stored as JSON under "latest_version", where checkUpdate reads it.
            owner.preferences.edit().putString("latest_version",
                    UpdateClient.getGson().toJson(response.body().getData())).commit();
            ApplicationUpdate.checkForUpdate(owner, activity, response.body().getData(), force, market);
        } else {
            String text;
            try {
                text = readBody(response.errorBody());
            } catch (IOException exe) {
                exe.printStackTrace();
                // If the error body cannot be read, nothing is shown to the user.
                return;
            }
            try {
                // The raw ApiResponse type suffices because only message is read. Any failure
                // here, such as a body that is not JSON or one that parses to null, falls back to
                // showing the text as it is.
                UpdateClient.ApiResponse object = UpdateClient.getGson()
                        .fromJson(text, UpdateClient.ApiResponse.class);
                owner.showMessage(activity, object.getMessage(), force);
            } catch (Exception ex) {
                owner.showMessage(activity, text, force);
            }
        }
    }

    @Override
    public final void onFailure(Call<UpdateClient.ApiResponse<UpdateInfo>> call, Throwable throwable) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }

        // A forced update given to the constructor is still passed to checkForUpdate when the
        // request fails. Other failures are silent, except an unknown host, which is reported as
        // no network.
        if (info != null && info.isForceUpdate()) {
            ApplicationUpdate.checkForUpdate(owner, activity, info, force, market);
        } else if (throwable instanceof UnknownHostException) {
            owner.showMessage(activity, activity.getString(R.string.message_network_unavailable), force);
        }
    }

}
