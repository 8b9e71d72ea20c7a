package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.valrito.account.INoorAccount;
import org.valrito.account.WebViewActivity;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.testing.Fresh;

/** The profile: the user, the subscription, the profile pages and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final Fresh fresh = new Fresh();

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserEditsTheProfileAndLogsOut() throws Exception {
        Account account = Fresh.signIn("reader5");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Fresh.await(() -> text(profile, R.id.subscription_explanation).length() > 0);
        assertEquals("reader5 N", text(profile, R.id.txtName));
        assertEquals("reader5@example.org", text(profile, R.id.txtEMail));
        assertEquals(profile.getString(R.string.message_buy_subscription), text(profile, R.id.subscription_explanation));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_charge_subscription).getVisibility());

        profile.findViewById(R.id.btn_edit).performClick();
        Intent page = Shadows.shadowOf(fresh.app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("actiontype=EditProfile"));
        INoorAccount noor = INoorAccount.getInstance();
        assertEquals("true", noor.accountManager.getUserData(account, "userInfoHasChanged"));

        profile.findViewById(R.id.btn_lgout).performClick();
        Fresh.press(DialogInterface.BUTTON_POSITIVE);
        Fresh.await(profile::isFinishing);
        assertEquals(LibraryActivity.class.getName(), Shadows.shadowOf(fresh.app).getNextStartedActivity().getComponent().getClassName());
        assertNull(noor.currentAccount);
        assertNull(noor.accountManager.getUserData(account, "refreshToken_hamrahnoor.ir"));
    }

    @Test
    public void showsAPaidSubscriptionAndClosesWithoutAnAccount() throws Exception {
        Fresh.signIn("reader6");
        Fresh.subscribe();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Fresh.await(() -> text(profile, R.id.txtCurrentSubscription).length() > 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.subscription_details).getVisibility());
        assertEquals("اشتراک یک‌ماهه", text(profile, R.id.txtCurrentSubscription));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_charge_subscription).getVisibility());

        INoorAccount.getInstance().selectAccount("", false);
        assertTrue(Robolectric.buildActivity(ProfileActivity.class).setup().get().isFinishing());
    }
}
