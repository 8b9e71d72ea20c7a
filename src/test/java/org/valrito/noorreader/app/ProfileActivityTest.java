/*
 * Tests ProfileActivity with an account signed in through the Accounts helper. It covers the name
 * and mail, the subscription panel for free and paid plans, the edit-profile page, logout, and
 * closing when no account is selected. The screen fills its subscription views after a fetch that
 * runs in the background, so each test first waits until a subscription text is non-empty. The
 * last test checks that WebViewActivity ignores a result it is not waiting for.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.valrito.account.INoorAccount;
import org.valrito.account.WebViewActivity;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.testing.Accounts;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.Event;

/** The profile: the user, the subscription, the profile pages and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's text by its ID; a view of another type would throw ClassCastException.
     */
    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserEditsTheProfileAndLogsOut() throws Exception {
        Account account = Accounts.signIn("reader5");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The subscription text stays empty until the fetch ends, so the other views are read only
        // after that.
        Wait.until(() -> text(profile, R.id.subscription_explanation).length() > 0);
        assertEquals("reader5 N", text(profile, R.id.txtName));
        assertEquals("reader5@example.org", text(profile, R.id.txtEMail));
        // With no paid plan, the buy message shows and the charge button is visible.
        assertEquals(profile.getString(R.string.message_buy_subscription), text(profile, R.id.subscription_explanation));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_charge_subscription).getVisibility());
        assertEquals(profile.getString(R.string.credit_explanation), text(profile, R.id.credit_explanation));

        // Edit opens the account WebViewActivity on a URL with actiontype=EditProfile and marks
        // the stored user info as changed.
        profile.findViewById(R.id.btn_edit).performClick();
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("actiontype=EditProfile"));
        INoorAccount noor = INoorAccount.getInstance();
        assertEquals("true", noor.accountManager.getUserData(account, "userInfoHasChanged"));

        // Logout asks for confirmation. Once it is confirmed, the profile finishes, the library
        // starts, the current account is cleared and the stored refresh token is removed.
        profile.findViewById(R.id.btn_lgout).performClick();
        Views.press(DialogInterface.BUTTON_POSITIVE);
        Wait.until(profile::isFinishing);
        assertEquals(LibraryActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(noor.currentAccount);
        assertNull(noor.accountManager.getUserData(account, "refreshToken_hamrahnoor.ir"));
    }

    @Test
    public void showsTheSubscriptionWhenOpenedWhileItIsFetched() throws Exception {
        Accounts.signIn("reader7");
        // A refresh already running when the screen opens must still reach it: the buy message
        // shows once that fetch ends, and the view does not stay blank.
        Subscription.getInstance().refresh(null);   // the fetch a sign-in begins, still under way
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(Wait.until(() -> text(profile, R.id.subscription_explanation).length() > 0));
        assertEquals(profile.getString(R.string.message_buy_subscription), text(profile, R.id.subscription_explanation));
    }

    @Test
    public void showsAPaidSubscriptionAndClosesWithoutAnAccount() throws Exception {
        Accounts.signIn("reader6");
        Accounts.subscribe(7002);   // the plan of ninety days
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits for the plan's title, which is filled only for a paid subscription.
        Wait.until(() -> text(profile, R.id.txtCurrentSubscription).length() > 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.subscription_details).getVisibility());
        assertEquals("اشتراک سه‌ماهه", text(profile, R.id.txtCurrentSubscription));
        Event info = Subscription.getInstance().subscriptionInfo;
        // The plan's end minus its start, in milliseconds, converts to 90 whole days.
        assertEquals(90, TimeUnit.MILLISECONDS.toDays(info.getEndDate().getTime() - info.getStartDate().getTime()));
        // With a paid plan the charge button is INVISIBLE and keeps its space in the layout.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_charge_subscription).getVisibility());

        // Selecting an empty account name leaves no account signed in, so a newly built profile
        // finishes during its own setup.
        INoorAccount.getInstance().selectAccount("", false);
        assertTrue(Robolectric.buildActivity(ProfileActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aCropCancelledAfterThePageWasRecreatedIsIgnored() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "about:blank")).setup().get();
        // Request code 203 with RESULT_CANCELED and no data goes to a page that opened no chooser;
        // the call must not fail, and filePathCallback stays null.
        page.onActivityResult(203, android.app.Activity.RESULT_CANCELED, null);   // no chooser of this instance is waiting
        assertNull(page.filePathCallback);
    }
}
