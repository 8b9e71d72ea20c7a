/*
 * Base activity that adds a navigation drawer with an account header and count badges, built on
 * top of HandlerHost. setContentView builds the drawer only when the launching intent carries
 * PARAM_INCLUDE_DRAWER set to true; createDrawer then calls updateDrawer to fill in the profile
 * and badges. An EventBus handler registered in onCreate and unregistered in onDestroy turns
 * ticket, library, wishlist, avatar and subscription events into badge updates, drawer refreshes
 * or a greeting dialog. The toolbar can be set before or after the drawer is built, because
 * createDrawer reads the toolbar field and setToolbar attaches itself to a drawer that already
 * exists.
 */
package org.valrito.noorreader.app;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;


import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.settings.AppSettingsActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.MyBooksActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.valrito.noorreader.store.ui.WishListActivity;
import org.valrito.noorreader.support.ui.SupportActivity;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BidiClassifier;
import unnamed.DialogHelper;
import unnamed.DividerItem;
import unnamed.Event;
import unnamed.FontSpan;
import unnamed.HandlerHost;
import unnamed.PersianDateFormatter;
import unnamed.StringChecks;
import unnamed.TicketListFragment;
import unnamed.UserInfo;

/**
 * Subclasses return a drawer item id from getDrawerActionId to have that item selected on every
 * resume, and set the toolbar through setToolbar so the drawer can attach to it.
 */
public abstract class BaseDrawerActivity extends HandlerHost {

    //==============================================================================================
    // region: Fields
    //==============================================================================================

    private static final long DAY_LONG = 24 * 60 * 60 * 1000L;
    /**
     * Static, so one unread count is shared by every instance of every subclass. It starts at -1;
     * the shown code only decrements it while it is positive, and a value of zero or less gets the
     * muted badge style.
     */
    private static int UnreadTicketCount = -1;

    /**
     * Intent extra key read by setContentView. When it is absent it defaults to false, so no
     * drawer is built.
     */
    public static final String PARAM_INCLUDE_DRAWER = "include_drawer";

    /**
     * Null until createDrawer runs. updateDrawer, onResume, setToolbar and closeDrawer check for
     * null, and updateBadge relies on its catch block instead.
     */
    private Drawer drawer;
    /**
     * Built together with the drawer in createDrawer; updateDrawer replaces its profile entry.
     */
    private AccountHeader drawerHeader;

    /**
     * Managed by {@link #setToolbar(Toolbar)}
     *
     * @see #getToolbar()
     */
    private Toolbar toolbar;

    /**
     * Use this EventBus handler to receive need events in activity.
     */
    private Object mEventHandler = new Object() {
        // The event object is passed to every subscribed activity, so its needsRefresh flag makes
        // only the first one decrement the shared count. Example: count 3 with two activities
        // alive; the first sees needsRefresh false, lowers the count to 2 and sets the flag; the
        // second skips the decrement, and both show 2.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final TicketListFragment.TicketRefreshEvent event) {
            if (!event.needsRefresh && UnreadTicketCount > 0) {
                --UnreadTicketCount;
                event.needsRefresh = true;
            }
            updateBadge(R.id.action_feedback, UnreadTicketCount);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final INoorAccount.AvatarChangedEvent event) {
            // Rebuilds the header profile so the new avatar is read from the cache or from account
            // data.
            updateDrawer();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final LibraryDataProvider.LibraryEvent event) {
            // SERIES_CLEARED shows 0 without querying the provider, while SERIES_UPDATED recounts.
            // Any other constant leaves the badge unchanged.
            switch (event) {
                case SERIES_CLEARED:
                    updateBadge(R.id.action_library, 0);
                    break;
                case SERIES_UPDATED:
                    updateBadge(R.id.action_library, LibraryDataProvider.getInstance().countSeries());
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final LibraryDataProvider.SeriesChangeEvent event) {
            // Any change to a series recounts the series for the library badge.
            updateBadge(R.id.action_library, LibraryDataProvider.getInstance().countSeries());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final StoreService.StoreEvent event) {
            // Only WISHLIST_UPDATE affects the drawer; other store events fall through without any
            // action.
            switch (event) {
                case WISHLIST_UPDATE:
                    updateBadge(R.id.action_wishlist, Configuration.getInstance().getWishlistCount());
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final StoreService.WishlistChange event) {
            updateBadge(R.id.action_wishlist, Configuration.getInstance().getWishlistCount());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final Subscription.StatusChangedEvent event) {
            // The drawer is refreshed on every status change. The greeting dialog is shown only
            // for an unhandled SUBSCRIBED event, and the shared handled flag keeps a second open
            // activity from showing it again.
            updateDrawer();
            if (!event.handled && event.status == Subscription.Status.SUBSCRIBED) {
                Event subscriptionInfo = Subscription.getInstance().subscriptionInfo;

                String message = Subscription.getInstance().subscriptionInfo.getGreeting();
                // If the subscription greeting message is blank or the subscription started a day or more
                // before the server time, we use our message
                if (StringChecks.isBlank(message)
                        || subscriptionInfo.getServerDateTime().getTime() - subscriptionInfo.getStartDate().getTime() >= DAY_LONG
                        ) {
                    // Fallback text built from the subscription title and its end date formatted
                    // by PersianDateFormatter. Example: server time minus start time of 90,000,000
                    // ms is at least 86,400,000, so this text replaces even a non-blank greeting.
                    message = getString(R.string.message_subscription_done, Subscription.getInstance().subscriptionInfo.getTitle(), PersianDateFormatter.format(subscriptionInfo.getEndDate()));
                }
                Dialog dialog = DialogHelper.showMessageDialog(BaseDrawerActivity.this, message, null);
                // It's possible that we couldn't show the dialog. So we mark event as handled only if we could
                // have shown the dialog.
                if (dialog.isShowing()) {
                    event.handled = true;
                }
            }
        }
    };

    /**
     * Applies a badge to the drawer item with the given id. A positive count gets the accent
     * colour, while zero or a negative count gets the translucent overlay with light text. The
     * digits are localized for the configured language, and the item is cast to PrimaryDrawerItem
     * and pushed back with updateItem. When there is no drawer yet, or the item is absent or of
     * another type, the thrown exception is swallowed, so the call does nothing.
     */
    private void updateBadge(final int menuItemId, final int count) {
        try {
            BadgeStyle badgeStyle;
            if (count > 0) {
                badgeStyle = new BadgeStyle();
                badgeStyle.withColorRes(R.color.accent_color);
                badgeStyle.withTextColorRes(R.color.secondary_text_color_dark);
            } else {
                badgeStyle = new BadgeStyle();
                badgeStyle.withColorRes(R.color.overlay_translucent);
                badgeStyle.withTextColorRes(R.color.secondary_text_color_light);
            }
            PrimaryDrawerItem v = (PrimaryDrawerItem) drawer.getDrawerItem(menuItemId);
            String badge = BidiClassifier.localizeDigits(String.valueOf(count), Configuration.getInstance().getLanguage());
            v.withBadge(new StringHolder(badge));
            v.withBadgeStyle(badgeStyle);
            drawer.updateItem(v);
        } catch (Exception e) {
            // Ignored: the drawer item may be missing.
        }
    }

    /**
     * Dispatches on the item identifier narrowed to int, which holds the R.id values used to build
     * the items. It always returns false, leaving the drawer's own click handling in place,
     * including the close-on-click set in createDrawer.
     */
    private Drawer.OnDrawerItemClickListener onDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(final View view, final int position, final IDrawerItem drawerItem) {
            switch ((int) drawerItem.getIdentifier()) {
                case R.id.action_library:
                    LibraryActivity.start(BaseDrawerActivity.this);
                    break;
                case R.id.action_about:
                    // The "title" extra is the same key onCreate reads for the activity title.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task instead of
                    // stacking a new one, and the About entry is then recorded as the selected
                    // drawer item.
                    startActivity(
                            new Intent(BaseDrawerActivity.this, AboutActivity.class)
                                    .putExtra("title", getString(R.string.about))
                                    .putExtra("asset_file", "about.html")
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                    Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_about);
                    break;
                case R.id.action_share:
                    // Shares the installed package file: the application's sourceDir path is
                    // parsed into a Uri and sent with the Android package-archive MIME type
                    // through a chooser.
                    String packageResourcePath = BaseDrawerActivity.this.getApplicationContext().getApplicationInfo().sourceDir;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri shareUri = Uri.parse(packageResourcePath);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.putExtra(Intent.EXTRA_TEXT, "کتابخانه همراه نور");
                    BaseDrawerActivity.this.startActivity(Intent.createChooser(intent, "اشتراک گذاری به وسیله ..."));
                    break;
                case R.id.action_feedback:
                    // Feedback, My Books and Wishlist are all gated by ensureLoggedIn; when it
                    // returns false, no activity is started here.
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(new Intent(BaseDrawerActivity.this, SupportActivity.class));
                    break;
                case R.id.action_settings:
                    // Settings are opened for a result with request code 0.
                    startActivityForResult(
                            new Intent(BaseDrawerActivity.this, AppSettingsActivity.class),
                            0);
                    break;
                case R.id.action_downloads:
                    startActivity(
                            new Intent(BaseDrawerActivity.this, NotificationActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                    break;
                case R.id.action_import:
                    StoreViewHelper.showImportDialog(BaseDrawerActivity.this);
                    break;
                case R.id.action_store:
                    StoreActivity.start(BaseDrawerActivity.this);
                    break;
                case R.id.action_my_books:
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(
                                new Intent(BaseDrawerActivity.this, MyBooksActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    break;
                case R.id.action_wishlist:
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(
                                new Intent(BaseDrawerActivity.this, WishListActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    break;
                case R.id.action_account:
                    // Login starts only when there is no visitor id; when one exists, tapping the
                    // account item does nothing here.
                    if (!INoorAccount.getInstance().hasVisitorId()) {
                        INoorAccount accountManager = INoorAccount.getInstance();
                        accountManager.startLogin(BaseDrawerActivity.this, accountManager.currentAccount, null);
                    }
                    break;
                case R.id.action_recommend:
                    // Reuses the intent variable declared in the share case, which is in scope
                    // because all cases share one switch block.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.reader.example/download");
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, null));
                    break;
            }
            return false;
        }
    };

    //endregion Fields

    //==============================================================================================
    // region: Methods
    //==============================================================================================

    public void enableParentActivity(boolean enable) {
        // Passing false hides the up arrow but keeps any navigation listener set by an earlier
        // call. The listener that finishes the activity is attached only when a toolbar has been
        // set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        if (null != toolbar && enable) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
        }
    }

    public Drawer getDrawer() {
        // Null unless this activity built a drawer through setContentView or createDrawer.
        return drawer;
    }

    /**
     * If an Activity wants to select a Drawer item it should override this method and return a
     * non-zero value as the selected item id.
     *
     * @return zero or the menu item id of the action that should be selected when the Activity
     * is resumed.
     */
    public int getDrawerActionId() {
        // The base value 0 means no selection, because onResume only selects positive ids.
        return 0;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onAccountChange(final INoorAccount.CurrentAccountChangedEvent event) {
        // The parent handles the account change first; the drawer header and badges are then
        // rebuilt for the new account.
        super.onAccountChange(event);
        updateDrawer();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when closeDrawer reports
        // that nothing was closed.
        if (!closeDrawer())
            super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and subtitle can come from intent extras; blank values are skipped. setSubtitle
        // swallows failures, such as when no action bar exists yet.
        String title = getIntent().getStringExtra("title");
        if (!StringChecks.isBlank(title))
            setTitle(title);
        String subtitle = getIntent().getStringExtra("subtitle");
        if (!StringChecks.isBlank(subtitle))
            setSubtitle(subtitle);
        // Registration here is paired with unregistration in onDestroy, so events reach the
        // handler for the whole life of the activity.
        EventBus.getDefault().register(mEventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the handler and, through it, to the
        // destroyed activity.
        EventBus.getDefault().unregister(mEventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to an activity restores its own drawer highlight
        // after another activity changed it.
        int drawerActionId = getDrawerActionId();
        if (null != drawer && drawerActionId > 0) {
            long identifier = drawerActionId;
            // Selecting does not fire the item's click, so the activity is not started again.
            drawer.setSelection(identifier, false);
        }
        // The store badge count comes from the "TotalCount" preference and is 0 when that key is
        // absent.
        updateBadge(R.id.action_store, Configuration.getInstance().preferences.getInt("TotalCount", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the current title through the overridden setTitle, so the font span reaches
        // the action bar once the toolbar set during creation exists.
        setTitle(getTitle());
    }

    @Override
    public void onUserDataChange(final INoorAccount.ProfileChangedEvent event) {
        super.onUserDataChange(event);
        updateDrawer();
    }

    //==============================================================================================
    // region: Setters
    //==============================================================================================

    @Override
    public void setContentView(int layoutResID) {
        // The drawer is built after the layout is inflated, and only when the launching intent
        // asked for it.
        super.setContentView(layoutResID);
        if (getIntent().getBooleanExtra(PARAM_INCLUDE_DRAWER, false)) {
            createDrawer();
        }
    }

    public void setSubtitle(int resourceId) {
        // Resolves the string resource and delegates to the CharSequence overload, which applies
        // the light font.
        setSubtitle(getString(resourceId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The framework title is set first; the action bar then gets a copy wrapped by
        // BidiClassifier.wrap and spanned with the IranSans font over its full length. Failures,
        // such as a null title or no action bar, are printed and otherwise ignored.
        super.setTitle(title);
        try {
            SpannableString s = new SpannableString(BidiClassifier.wrap(title.toString()));
            s.setSpan(new FontSpan("assets://fonts/IranSans.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitles(final CharSequence title, final CharSequence subtitle) {
        // Each part goes through its own styled setter, so title and subtitle get different fonts.
        setTitle(title);
        setSubtitle(subtitle);
    }

    public void setToolbar(final Toolbar toolbar) {
        // The field is stored before anything else, so getToolbar and a later createDrawer see the
        // new toolbar. An existing drawer is re-attached to it.
        this.toolbar = toolbar;
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar();
            if (null != drawer) {
                drawer.setToolbar(this, toolbar);
            }
        }
        // Only the first TextView child of the toolbar has its font padding turned off; the loop
        // stops there.
        for (int i = 0; i < getToolbar().getChildCount(); ++i) {
            View view = getToolbar().getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setIncludeFontPadding(false);
                break;
            }
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // Same wrapping as setTitle, but using the light font variant. Errors are printed and
        // ignored.
        try {
            ActionBar actionBar = getSupportActionBar();
            SpannableString s = new SpannableString(BidiClassifier.wrap(subtitle.toString()));
            s.setSpan(new FontSpan("assets://fonts/IranSansLight.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setSubtitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header and the drawer list, then fills them through updateDrawer. It can be
     * called directly or through setContentView with PARAM_INCLUDE_DRAWER.
     */
    public void createDrawer() {
        // Create Header
        ProfileDrawerItem loginItem = new ProfileDrawerItem();
        // The login profile uses the account id so that updateDrawer can later replace it with
        // updateProfile.
        loginItem.withIdentifier(R.id.action_account);
        loginItem.withName(R.string.login);
        loginItem.withIcon(R.drawable.ic_user);
        drawerHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.navigation_header)
                .withSelectionListEnabled(false)
                .withTextColorRes(R.color.primary_text_color_dark)
                .addProfiles(loginItem)
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        // A tap on the profile image opens the profile screen when a visitor id
                        // exists and starts login otherwise.
                        if (INoorAccount.getInstance().hasVisitorId()) {
                            startActivity(new Intent(BaseDrawerActivity.this, ProfileActivity.class));
                        } else {
                            INoorAccount accountManager = INoorAccount.getInstance();
                            accountManager.startLogin(BaseDrawerActivity.this, accountManager.currentAccount, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();

        // Create Navigation Drawer
        IDrawerItem[] drawerItems = new IDrawerItem[14];
        PrimaryDrawerItem libraryItem = new PrimaryDrawerItem();
        libraryItem.withIdentifier(R.id.action_library);
        libraryItem.withName(R.string.mnu_library);
        libraryItem.withIcon(R.drawable.ic_drawer_shelf);
        drawerItems[0] = libraryItem;
        PrimaryDrawerItem bookIndexItem = new PrimaryDrawerItem();
        bookIndexItem.withIdentifier(R.id.action_book_index);
        bookIndexItem.withName(R.string.mnu_book_index);
        bookIndexItem.withIcon(R.drawable.ic_book_index);
        bookIndexItem.withSelectable(false);
        drawerItems[1] = bookIndexItem;
        PrimaryDrawerItem storeItem = new PrimaryDrawerItem();
        storeItem.withIdentifier(R.id.action_store);
        storeItem.withName(R.string.mnu_vitrine);
        storeItem.withIcon(R.drawable.ic_drawer_store);
        drawerItems[2] = storeItem;
        PrimaryDrawerItem downloadsItem = new PrimaryDrawerItem();
        downloadsItem.withIdentifier(R.id.action_downloads);
        downloadsItem.withName(R.string.mnu_downloads);
        downloadsItem.withIcon(R.drawable.ic_drawer_downloads);
        downloadsItem.withSelectable(false);
        drawerItems[3] = downloadsItem;
        PrimaryDrawerItem importItem = new PrimaryDrawerItem();
        importItem.withIdentifier(R.id.action_import);
        importItem.withName(R.string.mnu_import_sdcard);
        importItem.withIcon(R.drawable.ic_drawer_import);
        importItem.withSelectable(false);
        drawerItems[4] = importItem;
        drawerItems[5] = new DividerItem();
        PrimaryDrawerItem myBooksItem = new PrimaryDrawerItem();
        myBooksItem.withIdentifier(R.id.action_my_books);
        myBooksItem.withName(R.string.mnu_mybooks);
        myBooksItem.withIcon(R.drawable.ic_drawer_mybooks);
        myBooksItem.withSelectable(false);
        drawerItems[6] = myBooksItem;
        PrimaryDrawerItem wishlistItem = new PrimaryDrawerItem();
        wishlistItem.withIdentifier(R.id.action_wishlist);
        wishlistItem.withName(R.string.mnu_wishlist);
        wishlistItem.withIcon(R.drawable.ic_drawer_basket);
        wishlistItem.withSelectable(false);
        drawerItems[7] = wishlistItem;
        drawerItems[8] = new DividerItem();
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
        settingsItem.withIdentifier(R.id.action_settings);
        settingsItem.withName(R.string.mnu_settings);
        settingsItem.withIcon(R.drawable.ic_drawer_settings);
        settingsItem.withSelectable(false);
        drawerItems[9] = settingsItem;
        PrimaryDrawerItem feedbackItem = new PrimaryDrawerItem();
        feedbackItem.withIdentifier(R.id.action_feedback);
        feedbackItem.withName(R.string.mnu_feedback);
        feedbackItem.withIcon(R.drawable.ic_drawer_feedback);
        feedbackItem.withSelectable(false);
        drawerItems[10] = feedbackItem;
        PrimaryDrawerItem shareItem = new PrimaryDrawerItem();
        shareItem.withIdentifier(R.id.action_share);
        shareItem.withName(R.string.mnu_share);
        shareItem.withIcon(R.drawable.ic_drawer_share);
        shareItem.withSelectable(false);
        drawerItems[11] = shareItem;
        PrimaryDrawerItem recommendItem = new PrimaryDrawerItem();
        recommendItem.withIdentifier(R.id.action_recommend);
        recommendItem.withName(R.string.mnu_recommend);
        recommendItem.withIcon(R.drawable.ic_drawer_medal);
        recommendItem.withSelectable(false);
        drawerItems[12] = recommendItem;
        PrimaryDrawerItem aboutItem = new PrimaryDrawerItem();
        aboutItem.withIdentifier(R.id.action_about);
        aboutItem.withName(R.string.mnu_about);
        aboutItem.withIcon(R.drawable.ic_notification_info);
        aboutItem.withSelectable(false);
        drawerItems[13] = aboutItem;
        // Uses the current toolbar field, which may still be null; setToolbar attaches the toolbar
        // later in that case.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(drawerHeader)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withCloseOnClick(true)
                .addDrawerItems(drawerItems)
                .withOnDrawerItemClickListener(onDrawerItemClickListener)
                .build();

        // Drop the book index item from the drawer list
        drawer.removeItems(R.id.action_book_index);

        // Tint the header background with the primary color
        drawerHeader.getHeaderBackgroundView().setColorFilter(ContextCompat.getColor(this, R.color.primary_color), PorterDuff.Mode.OVERLAY);

        // Fills the header profile and the library and wishlist badges right after building.
        updateDrawer();
    }

    /**
     * Rebuilds the header profile from the current account and refreshes the library and wishlist
     * badges. It does nothing before a drawer exists.
     */
    private void updateDrawer() {
        if (null == drawer) {
            return;
        }

        ProfileDrawerItem drawerItem = new ProfileDrawerItem();
        drawerItem.withIdentifier(R.id.action_account);
        Account account = INoorAccount.getInstance().currentAccount;

        // With an account, name and email come from the "userInfo" JSON stored in its account user
        // data. Any failure while reading or parsing leaves them unset instead of aborting the
        // refresh.
        if (account != null) {
            INoorAccount noorAccount = INoorAccount.getInstance();
            Account currentAccount = noorAccount.currentAccount;
            Bitmap image = null;
            UserInfo userInfo;
            if (currentAccount != null) {
                try {
                    String userData = noorAccount.accountManager.getUserData(currentAccount, "userInfo");
                    userInfo = INoorService.gson.fromJson(userData, UserInfo.class);
                } catch (Exception e) {
                    userInfo = null;
                }
            } else {
                userInfo = null;
            }
            if (userInfo != null) {
                drawerItem.withName(userInfo.getName());
                drawerItem.withEmail(userInfo.getEmail());
            }

            // The avatar is read from the in-memory cache first. On a miss, the "userAvatar" user
            // data is parsed as a JSON byte array, decoded into a Bitmap and cached. Any
            // exception, such as absent data giving a null array, clears the stored avatar for
            // that account.
            INoorAccount avatarOwner = INoorAccount.getInstance();
            Account avatarAccount = avatarOwner.currentAccount;
            if (avatarAccount != null) {
                image = avatarOwner.avatarCache.get(avatarAccount);
                if (image == null) {
                    try {
                        Gson gson = INoorService.gson;
                        String userData = avatarOwner.accountManager.getUserData(avatarAccount, "userAvatar");
                        byte[] bytes = gson.fromJson(userData, byte[].class);
                        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        avatarOwner.avatarCache.put(avatarAccount, image);
                    } catch (Exception e) {
                        avatarOwner.clearAvatar(avatarAccount);
                    }
                }
            }
            // The default user icon is used when no avatar could be loaded.
            if (image != null)
                drawerItem.withIcon(image);
            else
                drawerItem.withIcon(R.drawable.ic_user);

        } else {
            // Logged out: the profile shows the login label and the default icon.
            drawerItem.withName(R.string.login);
            drawerItem.withIcon(R.drawable.ic_user);
        }

        // Replace the matching profile in the header. When no profile has the account
        // identifier, the header is left as it is and only the badges below are refreshed.
        drawerHeader.updateProfile(drawerItem);
        // Badges are refreshed on every call, so any account or profile change also brings the
        // library and wishlist counts up to date.
        updateBadge(R.id.action_library, LibraryDataProvider.getInstance().countSeries());
        updateBadge(R.id.action_wishlist, Configuration.getInstance().getWishlistCount());
    }

    public boolean closeDrawer() {
        Drawer drawer = this.drawer;
        // The drawer is closed only when it is currently open. The method returns true only in
        // that case, so onBackPressed consumes Back just to close the drawer.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return true;
        }
        return false;
    }

    //endregion Setters

    //endregion Methods

}
