/*
 * Routes in-app links to screens. route parses the link and accepts only the scheme from the
 * app_scheme string resource or the literal "app", in any letter case. It then picks a target by
 * host: the store, the SD-card import dialog, a book's detail page or reader, the subscription
 * screen, or the system Wi-Fi settings. Reader targets get the link's query parameters as intent
 * extras through parseQueryBundle. open joins a scheme and a path and hands the result to route.
 */
package org.valrito.noorreader.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

import unnamed.CollectionUtils;
import unnamed.LoginChecker;

public final class DeepLinkRouter {

    /**
     * Read once when the class loads, so ReaderApp.appContext must already be set by then.
     */
    public static final String appScheme = ReaderApp.appContext.getString(R.string.app_scheme);

    public static String storeHost = "store";
    public static String browseSdCardHost = "browse_sd_card";
    public static String bookHost = "book";
    public static String subscribeHost = "subscribe";
    public static String checkSubscriptionHost = "checkSubscription";

    /**
     * Copies each query parameter into a Bundle. A name with one value becomes a String, a name
     * with several becomes an ArrayList of Strings, and a name with no values is skipped. For
     * "?doc_format=MBK&tag=a&tag=b" the bundle holds doc_format="MBK" and tag=["a","b"].
     */
    public static Bundle parseQueryBundle(String link) {
        Uri uri = Uri.parse(link);
        Set<String> names = uri.getQueryParameterNames();
        Bundle extraBundle = new Bundle();
        for (String name : names) {
            List<String> values = uri.getQueryParameters(name);
            if (values.size() == 1) {
                extraBundle.putString(name, values.get(0));
            } else if (values.size() > 1) {
                extraBundle.putStringArrayList(name, new ArrayList<>(values));
            }
        }
        return extraBundle;
    }

    public static void open(Context context, String scheme, String path) {
        route(context, scheme + ":" + path);
    }

    public static void route(Context context, String link) {
        try {
            Uri uri = Uri.parse(link);
            if (uri.getScheme().equalsIgnoreCase(appScheme) ||
                    uri.getScheme().equalsIgnoreCase("app")) {

                String host = uri.getHost();

                if (storeHost.equalsIgnoreCase(host)) {
                    StoreActivity.start(context);

                } else if (browseSdCardHost.equalsIgnoreCase(host)) {
                    StoreViewHelper.showImportDialog(context);

                } else if (bookHost.equalsIgnoreCase(host)) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (CollectionUtils.isEmpty(pathSegments))
                        return;

                    String bookId = pathSegments.get(0);
                    if (pathSegments.size() > 1) {
                        if (pathSegments.get(1).equalsIgnoreCase("text")) {
                            String formatStr = uri.getQueryParameter("doc_format");
                            switch (DocFormat.fromName(formatStr)) {
                                case MBK:
                                    // The book id from the path is used only for this check; the
                                    // reader receives just the query parameters as extras.
                                    if (!LoginChecker.canOpenBook(context, bookId, true))
                                        return;

                                    Intent intent;
                                    Configuration config = Configuration.getInstance();
                                    // The configured page view type chooses between the scrolling
                                    // and the paged reader. FLAG_ACTIVITY_CLEAR_TOP closes any
                                    // activities above an existing instance of the target in the
                                    // task.
                                    intent = new Intent(context, config.getPageViewType() ==
                                            Configuration.PageViewType.CONTINUOUS ?
                                            ScrollViewActivity.class : PageViewActivity.class)
                                            .putExtras(parseQueryBundle(link))
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                    break;

                                case PBK:
                                    if (!LoginChecker.canOpenBook(context, bookId, true))
                                        return;
                                    context.startActivity(new Intent(context, MuPDFActivity.class)
                                            .putExtras(parseQueryBundle(link))
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    break;

                                // PMBK opens the sample readers and, unlike MBK and PBK, skips the
                                // login check.
                                case PMBK:
                                    context.startActivity(new Intent(context, Configuration
                                            .getInstance().getPageViewType() == Configuration.PageViewType
                                            .CONTINUOUS ? SampleScrollViewActivity.class :
                                            SamplePageViewActivity.class)
                                            .putExtras(parseQueryBundle(link))
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    break;
                            }
                        }
                    } else {
                        StoreViewHelper.openBookDetailActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                context, bookId);
                    }
                } else if (subscribeHost.equalsIgnoreCase(host)) {
                    Subscription.getInstance().startSubscriptionActivity(context);
                } else if (checkSubscriptionHost.equalsIgnoreCase(host)) {
                    Intent intent;
                    // The checkSubscription host opens the system Wi-Fi settings screen.
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any exception ends here and the link is ignored, whether it comes from a link with
            // no scheme, where getScheme returns null, or from a failed activity start.
            e.getMessage();
        }
    }
}
