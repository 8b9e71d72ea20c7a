package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.testing.Wait;

import unnamed.AuthenticatorBinder;

/** Sign-in: the authenticator's login page, the token, the account on the device, its refresh. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The login page the authenticator opens (as the system starts it), then the redirect its web view gets. */
    private AuthenticateActivity login(String user) throws Exception {
        INoorAccount noor = INoorAccount.getInstance();
        Bundle options = new Bundle();
        options.putString("clientId", noor.clientId);
        options.putString("clientSecret", noor.clientSecret);
        options.putString("scope", noor.scope);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, new AuthenticatorBinder(app)
                .addAccount(null, "org.valrito.inoor", noor.authTokenType, null, options).getParcelable(AccountManager.KEY_INTENT)).setup().get();
        Wait.until(() -> Shadows.shadowOf(activity.webView).getLastLoadedUrl() != null);
        String redirect = "nooraccount://hamrahnoor.ir#code=unknown";
        if (user != null) {
            // the user submits the page's form; the stand-in answers with the redirect back to the app
            HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(activity.webView).getLastLoadedUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            page.setDoOutput(true);
            try (OutputStream out = page.getOutputStream()) {
                out.write(("username=" + user).getBytes());
            }
            redirect = page.getHeaderField("Location");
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

        // the drawer's sign-in offers the device's accounts; picking one makes it current
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        View header = library.getDrawer().getHeader();
        header.findViewById(R.id.material_drawer_account_header_current).performClick();
        ViewGroup accounts = ShadowDialog.getLatestDialog().findViewById(org.valrito.noorreader.R.id.accounts_layout);
        assertEquals(1, accounts.getChildCount());
        accounts.getChildAt(0).performClick();
        Wait.until(() -> INoorAccount.getInstance().currentAccount != null);
        assertEquals(account, INoorAccount.getInstance().currentAccount);
        assertTrue(INoorAccount.getInstance().hasVisitorId());
        assertEquals("reader3", ((TextView) header.findViewById(R.id.material_drawer_account_header_name)).getText().toString());
    }

    @Test
    public void aRejectedCodeAddsNoAccount() throws Exception {
        AuthenticateActivity activity = login(null);
        assertEquals(activity.getString(org.valrito.noorreader.R.string.message_login_unsuccessful),
                Shadows.shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, AccountManager.get(app).getAccountsByType("org.valrito.inoor").length);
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
}
