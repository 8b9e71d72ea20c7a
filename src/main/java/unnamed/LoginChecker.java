package unnamed;

import android.content.Context;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.Subscription;

/**
 * Whether a book (by volume or series id) may be opened: one bought or owned opens; any other
 * needs a signed-in user with an active subscription. With prompt set, the user is asked to sign
 * in or subscribe when that is what is missing.
 */
public final class LoginChecker {

    public static boolean canOpenBook(Context context, String bookId, boolean prompt) {
        Series series = bookId == null ? null
                : LibraryDataProvider.getInstance().getSeries(DocumentIds.getSeriesId(bookId));
        if (series != null && series.getOwnership() != null && series.getOwnership().isOwned())
            return true;
        INoorAccount account = INoorAccount.getInstance();
        boolean signedIn = prompt ? account.ensureLoggedIn(context) : account.hasVisitorId();
        if (!signedIn)
            return false;
        Subscription subscription = Subscription.getInstance();
        return prompt ? subscription.checkAccess(context) : subscription.isSubscribed();
    }

    private LoginChecker() {
    }
}
