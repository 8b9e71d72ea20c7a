/*
 * Opens the root-word page of an online dictionary for the word in a Retrofit response when the
 * view is clicked.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import retrofit2.Response;

public final class RootWordClickListener implements View.OnClickListener {
    public final WordInfoHolder host;
    public final Response wordInfo;

    @Override
    public final void onClick(View view) {
        // The root is the value of the first entry in the first group of the response body.
        String link = StringBuilderFactory.create("https://dictionary.example/fa/root/").append(((RawResponse) ((ApiResult) wordInfo.body()).getData()).getGroups().get(0).getEntries().get(0).getValue()).toString();
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse(link));
        // The view intent goes to whatever app handles the URI, started from the host owner's
        // activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.owner.requireActivity().startActivity(appIntent);
    }

    public RootWordClickListener(WordInfoHolder host, Response wordInfo) {
        this.host = host;
        this.wordInfo = wordInfo;
    }
}
