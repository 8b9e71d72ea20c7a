/*
 * Base screen behaviour: onCreate lays out a toolbar above a content frame, and the overridden
 * setContentView methods fill that frame instead of replacing the window. The intent extras
 * "check_first_run" and "check_for_update" decide what onResume does: it records the current
 * activity, subscribes to auth events, runs the first-run server check, registers the local update
 * receiver and may show a forced-update dialog. onPause undoes these registrations. An
 * AuthRequiredEvent posted while resumed leads to an AccountManager token request, whose outcome
 * reaches onTokenChange or finishes the activity.
 */
package org.valrito.noorreader.app;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.valrito.noorreader.R;
import org.valrito.receiver.UpdateReceiver;
import org.valrito.util.ApplicationUpdateService;

import unnamed.DialogHelper;
import unnamed.AuthCallback;
import unnamed.AuthRequiredEvent;
import unnamed.CheckServerTask;
import unnamed.FontSpan;
import unnamed.ToastHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ProgressDialogFactory;
import unnamed.StringChecks;

/**
 * base activity for all application activities.
 **/
public class ReaderActivity extends AppCompatActivity {

    /**
     * Set by initToolbar; it is null when the layout has no toolbar view, and then
     * getTitleTextView returns null.
     */
    public Toolbar toolbar;

    /**
     * Frame that holds the subclass content; setToolbarOverlay decides whether it sits below the
     * toolbar or behind it.
     */
    private FrameLayout contentLayout;
    private Toast backToast;
    /**
     * True during the two seconds after a first back press when confirmExit is set; the delayed
     * runnable in onBackPressed clears it together with backToast.
     */
    private boolean backPressed;
    /**
     * Read from the intent extras in onCreate; both default to false when an extra is absent.
     */
    private boolean checkFirstRun, checkForUpdate;
    private boolean confirmExit;
    /**
     * Lets a screen register the update receiver on resume without the check_for_update extra; it
     * affects only the receiver registration, not checkAppUpdate.
     */
    private boolean checkUpdateOnResume;
    private UpdateReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the toolbar layout is inflated, and again in
        // onConfigurationChanged.
        ReaderApp.applyLocale(this);

        // super makes the toolbar layout the window content; this class's own setContentView would
        // write into contentLayout, which is still null at this point.
        super.setContentView(R.layout.activity_toolbar);
        contentLayout = findViewById(R.id.activity_content);

        initToolbar();

        if (getIntent() != null) {
            checkFirstRun = getIntent().getBooleanExtra("check_first_run", false);
            checkForUpdate = getIntent().getBooleanExtra("check_for_update", false);
        }

        // By default the content sits below the toolbar; a subclass can call
        // setToolbarOverlay(true) later.
        setToolbarOverlay(false);
        updateReceiver = new UpdateReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume; onPause clears it only if it still points at this instance.
        ReaderApp.setCurrentActivity(this);
        // The subscription lasts only while resumed, so an AuthRequiredEvent posted while paused
        // does not start a token request here.
        EventBus.getDefault().register(busListener);

        // handleFirstRun returns false in every path, so the update steps below always run after
        // the first-run check.
        if (!handleFirstRun()) {

            // Uses the same condition as onPause, so registration and unregistration pair up as
            // long as the flags keep their values between the two calls.
            if (checkForUpdate || checkUpdateOnResume) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("org.valrito.noorreader.UPDATE_AVAILABLE");
                LocalBroadcastManager.getInstance(ReaderActivity.this).registerReceiver(updateReceiver, intentFilter);
            }

            checkAppUpdate();
        }
    }

    @Override
    protected void onPause() {
        if (checkForUpdate || checkUpdateOnResume)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

        EventBus.getDefault().unregister(busListener);

        Activity prevActivity = ReaderApp.getCurrentActivity();

        // The equals check avoids clearing a reference that another activity has set in its own
        // onResume.
        if (prevActivity != null && prevActivity.equals(this))
            ReaderApp.setCurrentActivity(null);

        super.onPause();
    }

    @Override
    public void setContentView(View view) {
        // Any previous content is removed first, so the frame holds exactly one child.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(int resId) {
        // Inflating with contentLayout as the parent but attachToRoot false lets the root's layout
        // attributes resolve as FrameLayout parameters before the view is added.
        View view = getLayoutInflater().inflate(resId, contentLayout, false);
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            // The whole title, from 0 to its length, gets a FontSpan with the medium typeface; any
            // exception is printed and leaves the title unchanged.
            SpannableString s = new SpannableString(title);

            Typeface normalTypeFace = Font.MEDIUM.getTypeface();

            s.setSpan(new FontSpan(normalTypeFace), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Activities whose layout lacks R.id.toolbar skip the action bar setup.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            // This indicator shows only once setBackNavigationEnabled(true) turns on
            // display-home-as-up.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_arrow_back);
        }
    }

    /**
     * Needs a toolbar and a support action bar. When enabled, tapping the navigation icon finishes
     * the activity.
     */
    public void setBackNavigationEnabled(boolean b) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(b);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);

        if (b)
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        super.onConfigurationChanged(config);
        ReaderApp.applyLocale(this);
    }

    public void setCheckUpdateOnResume(boolean checkUpdateOnResume) {
        this.checkUpdateOnResume = checkUpdateOnResume;
    }

    public void setConfirmExit(boolean confirmExit) {
        this.confirmExit = confirmExit;
    }

    public boolean isConfirmExit() {
        return confirmExit;
    }

    /**
     * Anonymous subscriber, so the EventBus registration stays private to this class;
     * ReaderDrawerActivity registers its own separate listener.
     */
    private Object busListener = new Object() {
        @Subscribe
        public void onEvent(AuthRequiredEvent event) {
            requestAuthToken();
        }
    };

    /**
     * Starts CheckServerTask and returns true only when the task reports ready. On success, any
     * server message is shown and the server-check flag is cleared, so later first-run checks skip
     * it. On failure, a retry dialog either calls this method again or finishes the activity.
     */
    private boolean checkServerConnection() {

        AuthCallback callback = new AuthCallback() {

            @Override
            public void onSuccess(Object result) {
                // The result is cast to Boolean, so the task must deliver a Boolean.
                onLoginResult((Boolean) result);
            }

            public void onLoginResult(Boolean result) {
                String msg = ReaderApp.getServerMessage();
                if (!StringChecks.isEmpty(msg))
                    DialogHelper.showMessageDialog(ReaderActivity.this, msg, null).show();

                Configuration.getInstance().setServerCheckRequired(false);
            }

            @Override
            public void onFailure(String error) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                // Retry builds a new task and callback each time, with no limit on
                                // attempts.
                                checkServerConnection();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                finish();
                                break;
                        }
                    }
                };

                // The error text is followed by a localized hint on its own line.
                String msg = error + "\n" + getString(R.string.retry_after_connection_check);

                ProgressDialogFactory.createRetryDialog(ReaderActivity.this, null, msg, dialogClickListener, dialogClickListener).show();

            }
        };

        CheckServerTask checkTask;
        checkTask = new CheckServerTask(this, callback);

        if (checkTask.isReady()) {
            checkTask.execute();
            return true;
        }
        return false;
    }

    /**
     * Acts only when the check_first_run extra is set: it clears the first-run flag and starts a
     * server check if the configuration still requires one.
     */
    private boolean handleFirstRun() {

        if (checkFirstRun) {
            if (Configuration.getInstance().isFirstRun()) {
                Configuration.getInstance().setFirstRun(false);
            }

            if (Configuration.getInstance().isServerCheckRequired()) {
                checkServerConnection();
            }
        }

        return false;
    }

    /**
     * Acts only when check_for_update is set. Example: installed version code 40 and a configured
     * force code of 42 show a dialog whose OK starts the download and whose negative button
     * finishes the activity. With a force code of 40 or less, and not on first run, a background
     * update check runs instead.
     */
    private void checkAppUpdate() {

        if (checkForUpdate) {

            int currentVersionCode = ReaderApp.getVersionCode();
            int force_version_code = Configuration.getInstance().getForceVersionCode();

            if (force_version_code > currentVersionCode) {
                // No dialog appears while a download is already in progress, so resuming during a
                // forced download does not prompt again.
                if (!ReaderApp.getUpdateService().isDownloading()) {
                    String message = getString(R.string.force_update_message);

                    DialogHelper.showConfirmDialog(this, R.string.force_update_message, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ReaderApp.getUpdateService().startDownload();
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                            }

                        }
                    }).show();
                }
            } else if (!Configuration.getInstance().isFirstRun()) {
                new ApplicationUpdateService.UpdateCheckTask(true, ApplicationUpdateService.UpdateCheckType.CHECK_UPDATE, null).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With confirmExit off, back behaves normally. Otherwise the first press sets backPressed
        // and shows a toast, and a second press within 2000 ms leaves through super.onBackPressed.
        // Every first press schedules its own reset.
        if (isConfirmExit()) {
            if (backPressed) {
                super.onBackPressed();
                if (backToast != null)
                    backToast.cancel();
            } else {
                backPressed = true;
                // The toast is created only when none is pending, so repeated presses do not stack
                // toasts.
                if (backToast == null) {
                    backToast = ToastHelper.getInstance().makeToastFromResource(R.string.click_back_again, Toast.LENGTH_SHORT, this);
                    backToast.show();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                        backToast = null;
                    }
                }, 2000);
            }
        } else super.onBackPressed();
    }

    public void setToolbarOverlay(boolean overlay) {
        // Changes the existing RelativeLayout params: ALIGN_PARENT_TOP lets the content start
        // behind the toolbar, and BELOW keeps it under the toolbar; setLayoutParams reapplies
        // them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        if (overlay)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);

        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * final, so subclasses shape the outcome only through onTokenChange. Passing this activity
     * lets AccountManager start its account UI when needed. A result bundle without an auth token,
     * or any exception from getResult, finishes the activity.
     */
    public final void requestAuthToken() {

        AccountManager accountManager = AccountManager.get(ReaderActivity.this);
        accountManager.getAuthTokenByFeatures("org.valrito.inoor", "org.valrito.noorreader",
                null, ReaderActivity.this,
                null, null, new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            if (future.getResult().getString(AccountManager.KEY_AUTHTOKEN) != null) {
                                // getInt returns 0 when the "token_change" key is absent.
                                onTokenChange(future.getResult().getInt("token_change"));
                            } else {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                }, null);
    }

    /**
     * Empty hook, called after a successful token request with the bundle's token_change value.
     */
    public void onTokenChange(int tokenStatus) {
    }

    /**
     * Reads the toolbar's private title view by reflection. getDeclaredField looks only at the
     * runtime class itself, so a toolbar subclass, a missing toolbar or a missing field all yield
     * null.
     */
    public TextView getTitleTextView(){
        TextView titleTextView = null;
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (Exception e) {
            // title view is not available on this toolbar
        }

        return titleTextView;
    }
}
