/*
 * Builds the account server's register and forgot-password page links; both getters hand a page
 * constant to accountPage, which fills one path and query from the address StoreService.serverUrl
 * gives, the shared account's client id and a fixed language.
 */
package unnamed;

import android.net.Uri;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.store.StoreService;

/**
 * Pages of the account server that the older screens open in the browser, built as
 * INoorAccount.openProfilePage builds its pages.
 */
public final class ServerLinks {

    private ServerLinks() {
    }

    public static String getSignUpUrl() {
        return accountPage(INoorAccount.InoorPage.Register);
    }

    public static String getForgotPasswordUrl() {
        return accountPage(INoorAccount.InoorPage.ForgotPassword);
    }

    private static String accountPage(INoorAccount.InoorPage page) {
        // The actiontype value is the enum constant's name, so renaming Register or ForgotPassword
        // changes the link sent.
        return Uri.parse(StoreService.serverUrl("https://accounts.reader-app.example"))
                .buildUpon()
                .path("account/actionbyclient")
                .appendQueryParameter("actiontype", page.name())
                .appendQueryParameter("ClientId", INoorAccount.getInstance().clientId)
                .appendQueryParameter("language", "fa")
                .build().toString();
    }
}
