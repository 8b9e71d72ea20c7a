package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.testing.Fresh;
import org.valrito.testing.TestServer;

import unnamed.AuthenticatorBinder;

/** Sign-in: the authenticator's login page, the token and the account on the device. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        TestServer.start();
        app = Fresh.app();
    }

    /** The login page the authenticator opens, as the system starts it. */
    private AuthenticateActivity loginPage() throws Exception {
        INoorAccount noor = INoorAccount.getInstance();
        Bundle options = new Bundle();
        options.putString("clientId", noor.clientId);
        options.putString("clientSecret", noor.clientSecret);
        options.putString("scope", noor.scope);
        Intent intent = new AuthenticatorBinder(app).addAccount(null, "org.valrito.inoor", noor.authTokenType, null, options)
                .getParcelable(AccountManager.KEY_INTENT);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        Fresh.await(() -> Shadows.shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** The user submits the page's form; the stand-in answers with the redirect back to the app. */
    private static String submit(String page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The web view hands the page's redirect back to the app to its client, which exchanges the code. */
    private static AuthenticateActivity redirect(AuthenticateActivity activity, String url) throws Exception {
        assertTrue(Shadows.shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url));
        Fresh.await(activity::isFinishing);
        return activity;
    }

    private AuthenticateActivity signIn(String user) throws Exception {
        AuthenticateActivity activity = loginPage();
        return redirect(activity, submit(Shadows.shadowOf(activity.webView).getLastLoadedUrl(), "username=" + user));
    }

    @Test
    public void signInAddsTheAccountAndTheAppTakesIt() throws Exception {
        AuthenticateActivity activity = signIn("reader3");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Account account = new Account("reader3", "org.valrito.inoor");
        AccountManager manager = AccountManager.get(app);
        assertFalse(manager.getUserData(account, "visitorId").isEmpty());
        assertFalse(manager.getUserData(account, "refreshToken_hamrahnoor.ir").isEmpty());

        // the drawer's sign-in offers the device's accounts; picking one makes it current
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        View header = library.getDrawer().getHeader();
        header.findViewById(R.id.material_drawer_account_header_current).performClick();
        ViewGroup accounts = ShadowDialog.getLatestDialog().findViewById(org.valrito.noorreader.R.id.accounts_layout);
        assertEquals(1, accounts.getChildCount());
        accounts.getChildAt(0).performClick();
        Fresh.await(() -> INoorAccount.getInstance().currentAccount != null);
        assertEquals(account, INoorAccount.getInstance().currentAccount);
        assertTrue(INoorAccount.getInstance().hasVisitorId());
        assertEquals("reader3", ((TextView) header.findViewById(R.id.material_drawer_account_header_name)).getText().toString());
    }

    @Test
    public void aRejectedCodeAddsNoAccount() throws Exception {
        AuthenticateActivity activity = redirect(loginPage(), "nooraccount://hamrahnoor.ir#code=unknown");
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(activity.getString(org.valrito.noorreader.R.string.message_login_unsuccessful),
                result.getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, AccountManager.get(app).getAccountsByType("org.valrito.inoor").length);
    }

    @Test
    public void aRefusedTokenIsRefreshed() throws Exception {
        signIn("reader4");
        INoorAccount noor = INoorAccount.getInstance();
        Account account = noor.selectAccount("reader4", false);
        noor.accountManager.setAuthToken(account, noor.authTokenType, "expired");
        noor.accountManager.setUserData(account, "userInfoHasChanged", "true");
        noor.refreshUserInfo();
        Fresh.await(() -> noor.accountManager.getUserData(account, "userInfoHasChanged") == null);
        assertNull(noor.accountManager.getUserData(account, "userInfoHasChanged"));
        assertNotEquals("expired", noor.accountManager.peekAuthToken(account, noor.authTokenType));
    }
}
