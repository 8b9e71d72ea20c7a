package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mikepenz.materialdrawer.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.testing.Wait;

/** Sign-in: the authenticator's login page, the token, the account on the device, its refresh. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private LibraryActivity library;

    /**
     * The sign-in from the library drawer's header with no account yet: the device's account
     * manager opens the login page the authenticator gives; then the redirect its web view gets.
     */
    private AuthenticateActivity login(String user) throws Exception {
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Shadows.shadowOf(app).clearNextStartedActivities();
        library.getDrawer().getHeader().findViewById(R.id.material_drawer_account_header_current).performClick();
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), page.getComponent().getClassName());
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, page).setup().get();
        Wait.until(() -> Shadows.shadowOf(activity.webView).getLastLoadedUrl() != null);
        String redirect = "nooraccount://hamrahnoor.ir#code=unknown";
        if (user != null) {
            // the user submits the page's form; the stand-in answers with the redirect back to the app
            HttpURLConnection form = (HttpURLConnection) new URL(Shadows.shadowOf(activity.webView).getLastLoadedUrl()).openConnection();
            form.setInstanceFollowRedirects(false);
            form.setDoOutput(true);
            try (OutputStream out = form.getOutputStream()) {
                out.write(("username=" + user).getBytes());
            }
            redirect = form.getHeaderField("Location");
        }
        assertTrue(Shadows.shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, redirect));
        Wait.until(activity::isFinishing);
        return activity;
    }

    @Test
    public void signInAddsTheAccountAndTheAppTakesIt() throws Exception {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login("reader3")).getResultCode());
        Account account = new Account("reader3", "org.valrito.inoor");
        AccountManager manager = AccountManager.get(app);
        assertEquals("v-reader3", manager.getUserData(account, "visitorId"));
        assertNotEquals(null, manager.getUserData(account, "refreshToken_hamrahnoor.ir"));

        // the account manager hands the new account back to the drawer's sign-in, which makes it current
        Wait.until(() -> INoorAccount.getInstance().currentAccount != null);
        assertEquals(account, INoorAccount.getInstance().currentAccount);
        assertTrue(INoorAccount.getInstance().hasVisitorId());
        assertEquals("reader3", ((TextView) library.getDrawer().getHeader().findViewById(R.id.material_drawer_account_header_name)).getText().toString());
    }

    @Test
    public void aRejectedCodeAddsNoAccount() throws Exception {
        AuthenticateActivity activity = login(null);
        assertEquals(activity.getString(org.valrito.noorreader.R.string.message_login_unsuccessful),
                Shadows.shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, AccountManager.get(app).getAccountsByType("org.valrito.inoor").length);
        assertNull(INoorAccount.getInstance().currentAccount);
    }

    @Test
    public void aRefusedTokenIsRefreshed() throws Exception {
        login("reader4");
        INoorAccount noor = INoorAccount.getInstance();
        Account account = noor.selectAccount("reader4", false);
        noor.accountManager.setAuthToken(account, noor.authTokenType, "expired");
        noor.accountManager.setUserData(account, "userInfoHasChanged", "true");
        noor.refreshUserInfo();
        Wait.until(() -> noor.accountManager.getUserData(account, "userInfoHasChanged") == null);
        assertNull(noor.accountManager.getUserData(account, "userInfoHasChanged"));
        assertNotEquals("expired", noor.accountManager.peekAuthToken(account, noor.authTokenType));
    }

    @Test
    public void anAccountWithoutUserInfoIsSelectedAndLeftNoPendingAvatar() {
        INoorAccount noor = INoorAccount.getInstance();
        Account account = new Account("reader8", "org.valrito.inoor");
        noor.accountManager.addAccountExplicitly(account, null, null);
        assertEquals(account, noor.selectAccount("reader8", false));
        assertEquals("", noor.userName);
        noor.clearAvatar(account);
        assertTrue(!noor.pendingAvatarAccounts.containsKey(account));
    }
}
