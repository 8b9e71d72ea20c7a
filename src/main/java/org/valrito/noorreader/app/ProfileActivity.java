/*
 * Shows the signed-in account's profile, its prepaid credit and its subscription status, and
 * offers logout, top-up, subscription purchase and profile editing. User details are parsed from
 * JSON stored in the account's user data each time the activity resumes, and the activity finishes
 * if none can be read. The credit and subscription views are redrawn when CreditLoadTask and
 * Subscription post their events on the event bus. onCreate wires every view before starting the
 * credit load and the subscription refresh, so the event handlers find their views already set.
 */
package org.valrito.noorreader.app;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BidiClassifier;
import unnamed.CreditLoadTask;
import unnamed.DialogHelper;
import unnamed.ToolbarActivity;
import unnamed.Event;
import unnamed.LogoutTask;
import unnamed.PersianDateFormatter;
import unnamed.ProfileRetryListener;
import unnamed.RefreshCallback;
import unnamed.AuthCallback;
import unnamed.StringChecks;
import unnamed.ToastHelper;
import unnamed.UserInfo;

public class ProfileActivity extends ToolbarActivity {

    public TextView userNameView;
    public TextView nameView;
    public TextView creditView;
    public TextView creditExpireView;
    public TextView subscriptionView;
    public TextView subscriptionExpireView;
    public TextView subscriptionExplanationView;
    public TextView creditExplanationView;
    public TextView subscriptionLabelView;
    public View chargeSubscriptionButton;
    public TableLayout subscriptionDetails;
    public TableLayout creditDetails;
    public LoadingMaster loadingMaster;
    public View usernameLayout;
    public TextView emailView;
    /**
     * The credit value that counts as unset in updateCreditInfo.
     */
    public static final int initialValue;

    /**
     * Reads the userInfo JSON stored for the current account and maps it to UserInfo with the
     * shared Gson instance. Any exception while reading or parsing is dropped, so a missing
     * account, missing data or bad JSON all leave userInfo null, and the activity then finishes
     * instead of showing an empty profile.
     */
    public final void refreshUserInfo() {
        UserInfo userInfo = null;

        INoorAccount account = INoorAccount.getInstance();
        Account current = account.currentAccount;

        if (current != null) {
            try {
                String uiStr = account.accountManager.getUserData(current, "userInfo");

                userInfo = INoorService.gson.fromJson(uiStr, UserInfo.class);
            } catch (Exception e) {

            }
        }

        if (userInfo == null)
            finish();
        else {
            this.nameView.setText(userInfo.getName());
            emailView.setText(userInfo.getEmail());
            // The username row is hidden when the username is null or empty, though its text is
            // still set.
            usernameLayout.setVisibility(StringChecks.isNotEmpty(userInfo.getUserName()) ? View.VISIBLE : View.GONE);
            userNameView.setText(userInfo.getUserName());

            // Only here does the loading view give way to the content, so the profile stays hidden
            // until user info has been read.
            loadingMaster.showContent();
        }
    }

    /**
     * Shows the credit details once there is something to show: a credit other than initialValue,
     * or a non-empty stored expiry date. Otherwise the views are left as they were.
     */
    public final void updateCreditInfo() {
        if (Configuration.getInstance().getCurrentCredit() != initialValue ||
                !Configuration.getInstance().preferences.getString(ConfigKey.CREDIT_EXPIRE_DATE.getKey(), "").equals("")) {

            creditDetails.setVisibility(View.VISIBLE);
            creditExplanationView.setVisibility(View.GONE);
            creditExpireView.setText(BidiClassifier.wrap(-1, Configuration.getInstance().preferences.getString(ConfigKey.CREDIT_EXPIRE_DATE.getKey(), "")));
            // The credit is divided by 10 and formatted with US grouping: 123450 becomes 12345,
            // shown as "12,345". It is wrapped for bidirectional text and followed by the currency
            // string.
            creditView.setText(String.format("%s %s", BidiClassifier.wrap(-1, NumberFormat.getNumberInstance(Locale.US).format(Configuration.getInstance().getCurrentCredit() / 10)),
                    this.getString(R.string.currency_ir)));
        }
    }

    /**
     * Picks the explanation text by status: a plain prompt to buy, a message with the subscription
     * title filled in, or a red message for expired and violated subscriptions. Any other status
     * leaves the text empty.
     */
    public final void updateSubscriptionInfo() {
        CharSequence explanation = "";
        switch (Subscription.getInstance().status) {
            case NOT_SUBSCRIBED:
                explanation = ReaderApp.appContext.getString(R.string.message_buy_subscription);
                break;
            case SUBSCRIBED:
                explanation = Spannable.Factory.getInstance().newSpannable(getString(R.string.message_already_subscribed, Subscription.getInstance().subscriptionInfo.getTitle()));
                break;
            case SUBSCRIPTION_EXPIRED:

                explanation = getString(R.string.message_subscription_expired);
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(explanation);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_700)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                explanation = spannable;

                break;
            case SUBSCRIPTION_VIOLATED:

                explanation = getString(R.string.message_subscription_violated);
                spannable = Spannable.Factory.getInstance().newSpannable(explanation);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_700)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                explanation = spannable;

                break;
            default:
                break;
        }

        subscriptionExplanationView.setText(explanation);

        // Details are hidden only for NOT_SUBSCRIBED. Every other status reads the title and end
        // date from subscriptionInfo, so subscriptionInfo must be set for those statuses.
        Event info = Subscription.getInstance().subscriptionInfo;
        Subscription.Status status = Subscription.getInstance().status;
        if (status == Subscription.Status.NOT_SUBSCRIBED) {
            subscriptionDetails.setVisibility(View.GONE);
            chargeSubscriptionButton.setVisibility(View.VISIBLE);
        } else {
            subscriptionDetails.setVisibility(View.VISIBLE);
            subscriptionView.setText(info.getTitle());
            subscriptionExpireView.setText(BidiClassifier.wrap(-1, PersianDateFormatter.format(info.getEndDate())));

            // An expired subscription shows the charge button, a red end date and the expired
            // label, and the heading reads as the last subscription. Otherwise the button becomes
            // INVISIBLE, keeping its space, and the default colour, label and wording return,
            // which matters when the status changes while the screen is open.
            if (status == Subscription.Status.SUBSCRIPTION_EXPIRED) {
                chargeSubscriptionButton.setVisibility(View.VISIBLE);
                subscriptionExpireView.setTextColor(0xffff0000);
                findViewById(R.id.expired_label).setVisibility(View.VISIBLE);
                subscriptionLabelView.setText(R.string.your_last_subscription);
            } else {
                chargeSubscriptionButton.setVisibility(View.INVISIBLE);
                subscriptionExpireView.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color_light));
                findViewById(R.id.expired_label).setVisibility(View.GONE);
                subscriptionLabelView.setText(R.string.your_subscription);
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.profile);

        loadingMaster = new LoadingMaster(this);
        // LoadingMaster wraps the profile layout and becomes the content view, so the findViewById
        // calls below reach the views inside it.
        loadingMaster.setContentView(R.layout.activity_profile);
        setContentView(loadingMaster);
        super.enableParentActivity(true);

        // Registered before the credit task and the subscription refresh start, so events they
        // post afterwards are received.
        EventBus.getDefault().register(eventListener);

        loadingMaster.setOnRetryListener(new ProfileRetryListener(this));

        emailView = findViewById(R.id.txtEMail);
        usernameLayout = findViewById(R.id.usernameLayout);
        userNameView = findViewById(R.id.txtUserName);
        nameView = findViewById(R.id.txtName);
        creditView = findViewById(R.id.txtCurrentCredit);
        creditExpireView = findViewById(R.id.txtCreditExpireDate);
        subscriptionView = findViewById(R.id.txtCurrentSubscription);
        subscriptionExpireView = findViewById(R.id.txtSubscriptionExpireDate);
        subscriptionLabelView = findViewById(R.id.txt_your_subscription_label);
        subscriptionDetails = findViewById(R.id.subscription_details);
        creditDetails = findViewById(R.id.credit_details);
        subscriptionExplanationView = findViewById(R.id.subscription_explanation);
        creditExplanationView = findViewById(R.id.credit_explanation);


        chargeSubscriptionButton = findViewById(R.id.btn_charge_subscription);
        chargeSubscriptionButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_charge_credit).setOnClickListener(clickListener);

        findViewById(R.id.btn_edit).setOnClickListener(clickListener);

        findViewById(R.id.btn_lgout).setOnClickListener(clickListener);

        // The credit views are filled from stored configuration right away, and again when
        // CreditLoadTask posts its CreditEvent.
        updateCreditInfo();

        new CreditLoadTask()
                .execute();

        Subscription.getInstance().refresh(new RefreshCallback(this));
    }

    @Override
    public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(eventListener))
            EventBus.getDefault().unregister(eventListener);

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The stored user info is shown first, and then the account is asked to refresh it.
        refreshUserInfo();

        INoorAccount.getInstance().refreshUserInfo();
    }

    /**
     * One listener serves all four buttons and dispatches on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_lgout:

                    // Used for both dialog buttons; it dismisses the dialog and starts logout only
                    // for BUTTON_POSITIVE.
                    DialogInterface.OnClickListener logoutClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    AuthCallback callback = new AuthCallback() {

                                        @Override
                                        public void onSuccess(Object result) {
                                            // On success the profile closes, the library opens and
                                            // a logout toast is shown; on failure the error is
                                            // shown as a toast and the profile stays open.
                                            ProfileActivity.this.finish();
                                            LibraryActivity.start(ProfileActivity.this);
                                            ToastHelper.getInstance().makeToastFromResource(R.string.logout_successful, Toast.LENGTH_LONG, ProfileActivity.this).show();
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ProfileActivity.this, error).show();
                                        }
                                    };

                                    LogoutTask task = new LogoutTask(ProfileActivity.this);
                                    task.callback = callback;

                                    task.execute();
                                    break;
                            }
                        }
                    };
                    DialogHelper.showConfirmDialog(ProfileActivity.this, null, ProfileActivity.this.getString(R.string.confirm_logout), logoutClickListener, logoutClickListener);
                    break;
                case R.id.btn_charge_subscription:
                    Subscription.getInstance().startSubscriptionActivity(ProfileActivity.this);
                    break;
                case R.id.btn_charge_credit:
                    startActivity(new Intent(ProfileActivity.this, PaymentActivity.class));

                    break;
                case R.id.btn_edit:

                    INoorAccount acc = INoorAccount.getInstance();
                    Account current = acc.currentAccount;
                    // If the current account already has an auth token, the edit page opens at
                    // once. With an account but no token, the user logs in first; with no account
                    // at all, nothing happens.
                    if (StringChecks.isNotEmpty(current != null ? acc.accountManager.peekAuthToken(current, acc.authTokenType) : "")) {
                        INoorAccount account = INoorAccount.getInstance();
                        // userInfoHasChanged is set in the account's user data before the edit
                        // page opens.
                        account.accountManager.setUserData(account.currentAccount, "userInfoHasChanged", "true");

                        INoorAccount.getInstance().openProfilePage(ProfileActivity.this, INoorAccount.InoorPage.EditProfile);


                    } else {
                        if (INoorAccount.getInstance().currentAccount != null) {
                            INoorAccount.getInstance().startLogin(ProfileActivity.this, INoorAccount.getInstance().currentAccount, new INoorAccount.LoginCallback() {
                                @Override
                                public void onSuccess(Bundle data) {
                                    INoorAccount account = INoorAccount.getInstance();
                                    account.accountManager.setUserData(account.currentAccount, "userInfoHasChanged", "true");

                                    INoorAccount.getInstance().openProfilePage(ProfileActivity.this, INoorAccount.InoorPage.EditProfile);

                                }

                                @Override
                                public void onFailure(String error) {

                                }
                            });
                        }
                    }

                    break;
            }
        }
    };

    public Object eventListener = new Object() {
        // Both handlers run on the main thread because they update views.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CreditLoadTask.CreditEvent b) {
            updateCreditInfo();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChangedEvent e) {
            updateSubscriptionInfo();
        }
    };

    static {
        // initialValue is assigned here, making 0 the unset credit value.
        initialValue = 0;
    }
}
