/*
 * Base activity that applies the app locale on creation and routes account events from the default
 * EventBus to overridable hooks on the main thread. The listener is registered in onCreate and
 * unregistered in onDestroy, so subclasses receive events for the activity's whole life and not
 * just while it is visible.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.valrito.account.INoorAccount;
import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorreader.app.ReaderApp;

/**
 * Base of the drawer screens: hands the account events to its subclasses for the activity's whole
 * life, and checks for an app update when started with "check_for_update".
 */
public abstract class HandlerHost extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Object accountListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(INoorAccount.CurrentAccountChangedEvent event) {
            onAccountChange(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(INoorAccount.ProfileChangedEvent event) {
            onUserDataChange(event);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyLocale(this);
        EventBus.getDefault().register(accountListener);
        // The check runs only on a fresh start, so recreation with saved state, such as after a
        // rotation, does not repeat the update check.
        if (savedInstanceState == null && getIntent().getBooleanExtra("check_for_update", false))
            ApplicationUpdate.getInstance().checkUpdate(this, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(accountListener);
        super.onDestroy();
    }

    /**
     * A handler of the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    public void onAccountChange(INoorAccount.CurrentAccountChangedEvent event) {
    }

    public void onUserDataChange(INoorAccount.ProfileChangedEvent event) {
    }
}
