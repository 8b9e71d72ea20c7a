package org.valrito.noorreader.app;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.ContainerDrawerItem;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.WeakHashMap;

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

import unnamed.AdapterBase;
import unnamed.AdapterItem;
import unnamed.BadgeDrawerItem;
import unnamed.BadgeStyle;
import unnamed.BidiClassifier;
import unnamed.ClickDispatcher;
import unnamed.ColorResolver;
import unnamed.ColorSpec;
import unnamed.ContextColors;
import unnamed.DialogHelper;
import unnamed.DividerItem;
import unnamed.Drawer;
import unnamed.DrawerAdapter;
import unnamed.DrawerContainerBuilder;
import unnamed.DrawerHeader;
import unnamed.DrawerHeaderBuilder;
import unnamed.DrawerHelper;
import unnamed.DrawerItem;
import unnamed.DrawerUtils;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.ExpandableItem;
import unnamed.FontSpan;
import unnamed.FooterClickListener;
import unnamed.HandlerHost;
import unnamed.IProfile;
import unnamed.IconDrawable;
import unnamed.IdDistributor;
import unnamed.IdSelectionPredicate;
import unnamed.ImageHelper;
import unnamed.ImageHolder;
import unnamed.ItemAdapterHelper;
import unnamed.LongClickDispatcher;
import unnamed.PersianDateFormatter;
import unnamed.PrimaryDrawerItem;
import unnamed.ProfileDrawerItem;
import unnamed.SelectExtension;
import unnamed.SimpleIdDistributor;
import unnamed.StatusBarUtil;
import unnamed.StringChecks;
import unnamed.StringHolder;
import unnamed.SubItem;
import unnamed.Subscribe;
import unnamed.TicketListFragment;
import unnamed.TransitionPair;
import unnamed.UiUtils;
import unnamed.UserInfo;
import unnamed.ValueTriple;
import unnamed.ViewSupport;

public abstract class BaseDrawerActivity extends HandlerHost {

    //==============================================================================================
    // region: Fields
    //==============================================================================================

    private static final long DAY_LONG = 24 * 60 * 60 * 1000L;
    /**
     * Shared by all drawer activities; -1 means unknown, any value from 0 up is shown as the
     * feedback badge.
     */
    private static int UnreadTicketCount = -1;

    public static final String PARAM_INCLUDE_DRAWER = "include_drawer";

    private Drawer drawer;
    private DrawerHeader drawerHeader;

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
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final TicketListFragment.TicketRefreshEvent event) {
            // Every open BaseDrawerActivity registers its own handler, but UnreadTicketCount is
            // static and shared. The first handler to receive an event decrements the count and
            // sets needsRefresh, so the other instances only redraw the badge and do not decrement
            // again. A count of -1 means not yet known, and the count never goes below 0 here.
            if (!event.needsRefresh && UnreadTicketCount > 0) {
                --UnreadTicketCount;
                event.needsRefresh = true;
            }
            updateBadge(R.id.action_feedback, UnreadTicketCount);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final INoorAccount.AvatarChangedEvent event) {
            updateDrawer();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final LibraryDataProvider.LibraryEvent event) {
            // Clearing the series resets the library badge to 0; an update recounts the series.
            // Other LibraryEvent values leave the badge unchanged.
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
            updateBadge(R.id.action_library, LibraryDataProvider.getInstance().countSeries());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final StoreService.StoreEvent event) {
            // Only WISHLIST_UPDATE affects the badge; other store events are ignored here.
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
            updateDrawer();
            // handled is set on the event itself, so once one activity has shown the greeting
            // dialog, the other registered activities skip it. updateDrawer still runs in every
            // instance.
            if (!event.handled && event.status == Subscription.Status.SUBSCRIBED) {
                Event subscriptionInfo = Subscription.getInstance().subscriptionInfo;

                String message = Subscription.getInstance().subscriptionInfo.getGreeting();
                // If the subscription greeting message is blank or the subscription started a day or more
                // before the server time, we use our message
                if (StringChecks.isBlank(message)
                        || subscriptionInfo.getServerDateTime().getTime() - subscriptionInfo.getStartDate().getTime() >= DAY_LONG
                        ) {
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
     * Replaces the drawer item with the given identifier so that it shows count as its badge. A
     * positive count gets the accent colours; zero or less gets the translucent overlay style. It
     * is also called from onResume and updateDrawer in activities that have no drawer; in that
     * case any exception is swallowed and nothing changes.
     */
    private void updateBadge(final int menuItemId, final int count) {
        try {
            BadgeStyle badgeStyle;
            if (count > 0) {
                badgeStyle = new BadgeStyle();
                ColorSpec background = new ColorSpec();
                background.colorRes = R.color.accent_color;
                badgeStyle.background = background;
                ColorSpec text = new ColorSpec();
                text.colorRes = R.color.secondary_text_color_dark;
                badgeStyle.text = text;
            } else {
                badgeStyle = new BadgeStyle();
                ColorSpec background = new ColorSpec();
                background.colorRes = R.color.overlay_translucent;
                badgeStyle.background = background;
                ColorSpec text = new ColorSpec();
                text.colorRes = R.color.secondary_text_color_light;
                badgeStyle.text = text;
            }
            TransitionPair pair = drawer.helper.adapter.getItemById(menuItemId);
            BadgeDrawerItem v = (BadgeDrawerItem) ((pair != null) ? pair.first : null);
            // Digits are localized to the configured language before display, so the same count
            // can appear with different numerals.
            String badge = BidiClassifier.localizeDigits(String.valueOf(count), Configuration.getInstance().getLanguage());
            v.badge = new StringHolder(badge);
            v.badgeStyle = badgeStyle;

            // Find the item's position and replace it in the drawer list
            long identifier = v.identifier;
            DrawerHelper helper = drawer.helper;
            int position = -1;
            if (identifier != -1L) {
                for (int i = 0; i < helper.getDrawerItems().size; ++i) {
                    if (((DrawerItem) helper.getDrawerItems().get(i)).getIdentifier() == identifier) {
                        position = i;
                        break;
                    }
                }
            }
            // Setting the item again at its own position makes the adapter rebind it, which shows
            // the new badge and style.
            if (drawer.helper.getDrawerItems().get(position) != null) {
                ItemAdapterHelper itemAdapter = drawer.helper.itemAdapter;
                // When the adapter hands out identifiers, the item is passed through checkId
                // before it goes back into the list, the same step used when items are added.
                if (itemAdapter.useIdDistributor) {
                    IdDistributor idDistributor = itemAdapter.idDistributor;
                    ((SimpleIdDistributor) (idDistributor == null ? IdDistributor.DEFAULT : idDistributor)).checkId(v);
                }
                itemAdapter.itemList.set(position, itemAdapter.adapter.getPreItemCount(position), v);
                itemAdapter.adapter.registerTypeInstance(v);
            }
        } catch (Exception e) {
            // Ignored: the drawer item may be missing.
        }
    }

    private Drawer.OnDrawerItemClickListener onDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onDrawerItemSelected(final View view, final DrawerItem drawerItem) {
            // Drawer identifiers are longs holding resource ids; they are narrowed to int to match
            // the R.id case labels.
            switch ((int) drawerItem.getIdentifier()) {
                case (int) R.id.action_library:
                    LibraryActivity.start(BaseDrawerActivity.this);
                    break;
                case (int) R.id.action_about:
                    startActivity(
                            new Intent(BaseDrawerActivity.this, AboutActivity.class)
                                    .putExtra("title", getString(R.string.about))
                                    .putExtra("asset_file", "about.html")
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                    // Only the about entry stores its selection in the configuration.
                    Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_about);
                    break;
                case (int) R.id.action_share:
                    // Shares the installed package file itself, using the path of the
                    // application's source directory as the stream.
                    String packageResourcePath = BaseDrawerActivity.this.getApplicationContext().getApplicationInfo().sourceDir;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri shareUri = Uri.parse(packageResourcePath);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.putExtra(Intent.EXTRA_TEXT, "کتابخانه همراه نور");
                    BaseDrawerActivity.this.startActivity(Intent.createChooser(intent, "اشتراک گذاری به وسیله ..."));
                    break;
                case (int) R.id.action_feedback:
                    // Feedback, my books and the wishlist open only when ensureLoggedIn returns
                    // true; otherwise nothing else happens on this click.
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(new Intent(BaseDrawerActivity.this, SupportActivity.class));
                    break;
                case (int) R.id.action_settings:
                    // The settings screen is started with request code 0.
                    startActivityForResult(
                            new Intent(BaseDrawerActivity.this, AppSettingsActivity.class),
                            0);
                    break;
                case (int) R.id.action_downloads:
                    startActivity(
                            new Intent(BaseDrawerActivity.this, NotificationActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                    break;
                case (int) R.id.action_import:
                    StoreViewHelper.showImportDialog(BaseDrawerActivity.this);
                    break;
                case (int) R.id.action_store:
                    StoreActivity.start(BaseDrawerActivity.this);
                    break;
                case (int) R.id.action_my_books:
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(
                                new Intent(BaseDrawerActivity.this, MyBooksActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    break;
                case (int) R.id.action_wishlist:
                    if (INoorAccount.getInstance().ensureLoggedIn(BaseDrawerActivity.this))
                        startActivity(
                                new Intent(BaseDrawerActivity.this, WishListActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    break;
                case (int) R.id.action_account:
                    // Login is started only when there is no visitor id; the same account item is
                    // handled by the header click listener below.
                    if (!INoorAccount.getInstance().hasVisitorId()) {
                        INoorAccount accountManager = INoorAccount.getInstance();
                        accountManager.startLogin(BaseDrawerActivity.this, accountManager.currentAccount, null);
                    }
                    break;
                case (int) R.id.action_recommend:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.reader.example/download");
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, null));
                    break;
            }
            // Always returns false, whichever item was clicked.
            return false;
        }
    };

    //endregion Fields

    //==============================================================================================
    // region: Methods
    //==============================================================================================

    public void enableParentActivity(boolean enable) {
        // When enabled, navigation clicks on the toolbar finish the activity instead of reaching
        // the drawer toggle.
        getSupportActionBar().o(enable);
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
        return 0;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onAccountChange(final INoorAccount.CurrentAccountChangedEvent event) {
        super.onAccountChange(event);
        updateDrawer();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity is left only when there was no open
        // drawer to close.
        if (!closeDrawer())
            super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!StringChecks.isBlank(title))
            setTitle(title);
        String subtitle = getIntent().getStringExtra("subtitle");
        if (!StringChecks.isBlank(subtitle))
            setSubtitle(subtitle);
        // Registered in onCreate and unregistered in onDestroy, so the handler receives events for
        // the whole life of the activity, including while it is in the background.
        EventBus.getDefault().register(mEventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(mEventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        int drawerActionId = getDrawerActionId();
        // Selection is restored only when a drawer exists and the subclass returns a positive
        // action id. Everything is deselected first so the previously selected item does not stay
        // highlighted.
        if (null != drawer && drawerActionId > 0) {
            long identifier = drawerActionId;
            SelectExtension selectExtension = (SelectExtension) drawer.helper.adapter.extensions.getOrDefault(SelectExtension.class, null);
            if (selectExtension != null) {
                selectExtension.deselect();
                selectExtension.adapter.recursive(new IdSelectionPredicate(selectExtension, identifier), 0, true);
                TransitionPair pair = drawer.helper.adapter.getItemById(identifier);
                if (pair != null) {
                    Integer position = (Integer) pair.second;
                    // A pair with no position passes -1 to setSelectionAtPosition.
                    drawer.setSelectionAtPosition(position != null ? position.intValue() : -1);
                }
            }
        }
        // The store badge is read from the "TotalCount" preference and shows 0 when it has never
        // been stored.
        updateBadge(R.id.action_store, Configuration.getInstance().preferences.getInt("TotalCount", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the current title on every start, so it goes through the bidi fix and font
        // span in setTitle again.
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
        super.setContentView(layoutResID);
        // The drawer is built only when the starting intent carries PARAM_INCLUDE_DRAWER set to
        // true; without the extra, drawer stays null and every drawer method returns early or does
        // nothing. This must run after super.setContentView, because createDrawer moves the first
        // child of android.R.id.content into the drawer layout.
        if (getIntent().getBooleanExtra(PARAM_INCLUDE_DRAWER, false)) {
            createDrawer();
        }
    }

    public void setSubtitle(int resourceId) {
        setSubtitle(getString(resourceId));
    }

    /**
     * Besides the framework title, the action bar shows a copy with bidi fixes applied and the
     * whole text spanned with the IranSans font. A failure here is only printed, so a null title
     * or a missing action bar does not stop the caller.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        try {
            SpannableString s = new SpannableString(BidiClassifier.fixBidi(title.toString()));
            s.setSpan(new FontSpan("assets://fonts/IranSans.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().t(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitles(final CharSequence title, final CharSequence subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    /**
     * When a drawer already exists, it is given the new toolbar and re-initialized so that its
     * toggle is attached to this toolbar.
     */
    public void setToolbar(final Toolbar toolbar) {
        this.toolbar = toolbar;
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar();
            if (null != drawer) {
                drawer.helper.toolbar = toolbar;
                drawer.helper.initialize(this);
            }
        }
        // Only the first TextView child of the toolbar has its font padding removed; the loop
        // stops there.
        for (int i = 0; i < getToolbar().getChildCount(); ++i) {
            View view = getToolbar().getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setIncludeFontPadding(false);
                break;
            }
        }
    }

    /**
     * Same approach as setTitle, but with the light font. A null subtitle, or a call made before
     * an action bar exists, is only printed.
     */
    public void setSubtitle(CharSequence subtitle) {
        try {
            ActionBar actionBar = getSupportActionBar();
            SpannableString s = new SpannableString(BidiClassifier.fixBidi(subtitle.toString()));
            s.setSpan(new FontSpan("assets://fonts/IranSansLight.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.s(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createDrawer() {
        // Create Header
        DrawerHeaderBuilder headerBuilder = new DrawerHeaderBuilder();
        headerBuilder.activity = this;
        headerBuilder.headerBackground = new ImageHolder(R.drawable.navigation_header);
        headerBuilder.selectionListEnabled = false;
        ColorSpec headerTextColor = new ColorSpec();
        headerTextColor.colorRes = R.color.primary_text_color_dark;
        headerBuilder.textColor = headerTextColor;
        IProfile[] profiles = new IProfile[1];
        ProfileDrawerItem loginItem = new ProfileDrawerItem();
        // This placeholder uses the identifier R.id.action_account, which is the identifier
        // updateDrawer searches for. If the two differ, later profile updates find no position and
        // leave the header unchanged.
        loginItem.identifier = R.id.action_account;
        loginItem.name = new StringHolder(R.string.login);
        loginItem.icon = new ImageHolder(R.drawable.ic_user);
        profiles[0] = loginItem;
        // The profiles list is created on demand so that the placeholder can be appended with
        // Collections.addAll.
        if (headerBuilder.profiles == null) {
            headerBuilder.profiles = new ArrayList<>();
        }
        Drawer attachedDrawer = headerBuilder.drawer;
        if (attachedDrawer != null) {
            SimpleIdDistributor idDistributor = attachedDrawer.helper.idDistributor;
            for (int i = 0; i < 1; ++i) {
                idDistributor.checkId(profiles[i]);
            }
        }
        Collections.addAll(headerBuilder.profiles, profiles);
        // A profile click opens the profile screen once a visitor id exists; before that, it
        // starts the login flow for the current account.
        headerBuilder.onProfileClickListener = new DrawerHeader.OnProfileClickListener() {
            @Override
            public void onHeaderProfileClick() {
                if (INoorAccount.getInstance().hasVisitorId()) {
                    startActivity(new Intent(BaseDrawerActivity.this, ProfileActivity.class));
                } else {
                    INoorAccount accountManager = INoorAccount.getInstance();
                    accountManager.startLogin(BaseDrawerActivity.this, accountManager.currentAccount, null);
                }
            }
        };
        headerBuilder.onHeaderClickListener = new DrawerHeader.OnHeaderClickListener() {};
        if (headerBuilder.headerView == null) {
            Activity headerActivity = headerBuilder.activity;
            if (headerActivity == null) {
                throw new RuntimeException("please pass an activity first to use this call");
            }
            headerBuilder.headerView = headerActivity.getLayoutInflater().inflate(R.layout.material_drawer_header, null, false);
        }
        headerBuilder.headerContainer = headerBuilder.headerView.findViewById(R.id.material_drawer_account_header);
        headerBuilder.statusBarGuideline = (Guideline) headerBuilder.headerView.findViewById(R.id.material_drawer_statusbar_guideline);
        int minHeaderHeight = headerBuilder.activity.getResources().getDimensionPixelSize(R.dimen.material_drawer_account_header_height);
        int statusBarHeight = UiUtils.getStatusBarHeight(headerBuilder.activity, true);
        double drawerWidth = DrawerUtils.getOptimalDrawerWidth(headerBuilder.activity);
        // The header height is 9/16 of the drawer width. For example, a 320 px drawer gives 180
        // px, and a 280 px drawer gives 157 px.
        int headerHeight = (int) (drawerWidth * 0.5625);
        int sdk = Build.VERSION.SDK_INT;
        if (headerBuilder.translucentStatusBar && sdk >= 21) {
            headerBuilder.statusBarGuideline.setGuidelineBegin(statusBarHeight);
            // With a translucent status bar the header must still have minHeaderHeight below the
            // status bar. For example, with a 24 px status bar and a 148 px minimum, 157 - 24 =
            // 133 is too small, so the height becomes 148 + 24 = 172. With 180 px, 180 - 24 = 156
            // is enough and the height is left unchanged.
            if (headerHeight - statusBarHeight <= minHeaderHeight) {
                headerHeight = minHeaderHeight + statusBarHeight;
            }
        }
        View headerView = headerBuilder.headerView;
        if (headerView != null) {
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = headerHeight;
                headerBuilder.headerView.setLayoutParams(layoutParams);
            }
            View accountHeader = headerBuilder.headerView.findViewById(R.id.material_drawer_account_header);
            if (accountHeader != null) {
                ViewGroup.LayoutParams accountHeaderParams = accountHeader.getLayoutParams();
                if (accountHeaderParams != null) {
                    accountHeaderParams.height = headerHeight;
                    accountHeader.setLayoutParams(accountHeaderParams);
                }
            }
            View accountHeaderBackground = headerBuilder.headerView.findViewById(R.id.material_drawer_account_header_background);
            if (accountHeaderBackground != null) {
                ViewGroup.LayoutParams backgroundParams = accountHeaderBackground.getLayoutParams();
                backgroundParams.height = headerHeight;
                accountHeaderBackground.setLayoutParams(backgroundParams);
            }
        }
        ImageView backgroundView = headerBuilder.headerBackgroundView = (ImageView) headerBuilder.headerView.findViewById(R.id.material_drawer_account_header_background);
        ImageHolder headerBackground = headerBuilder.headerBackground;
        DrawerImageLoader.Tags.ACCOUNT_HEADER.name();
        ImageHelper.applyTo(headerBackground, backgroundView);
        int selectionTextColor = ColorResolver.resolveColor(headerBuilder.textColor, headerBuilder.activity,
                R.attr.material_drawer_header_selection_text, R.color.material_drawer_header_selection_text);
        int selectionSubtextColor = ColorResolver.resolveColor(headerBuilder.textColor, headerBuilder.activity,
                R.attr.material_drawer_header_selection_subtext, R.color.material_drawer_header_selection_subtext);
        Context headerContext = headerBuilder.activity;
        TypedValue value = new TypedValue();
        headerContext.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
        headerBuilder.selectableBackgroundRes = value.resourceId;
        headerBuilder.setActiveProfile(headerBuilder.currentProfile, true);
        ImageView switcherView = headerBuilder.switcherArrow = (ImageView) headerBuilder.headerView.findViewById(R.id.material_drawer_account_header_text_switcher);
        IconDrawable arrow = new IconDrawable(headerBuilder.activity, MaterialDrawerFont.Icon.mdf_arrow_drop_down);
        int arrowSize = arrow.context.getResources().getDimensionPixelSize(R.dimen.material_drawer_account_header_dropdown);
        arrow.sizeY = arrowSize;
        arrow.sizeX = arrowSize;
        arrow.setBounds(0, 0, arrowSize, arrowSize);
        arrow.invalidateSelf();
        arrow.setIconPadding(arrow.context.getResources().getDimensionPixelSize(R.dimen.material_drawer_account_header_dropdown_padding));
        arrow.colors = ColorStateList.valueOf(selectionSubtextColor);
        arrow.updateTintFilter();
        switcherView.setImageDrawable(arrow);
        headerBuilder.currentProfileView = (BezelImageView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_current);
        headerBuilder.nameView = (TextView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_name);
        headerBuilder.emailView = (TextView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_email);
        headerBuilder.nameView.setTextColor(selectionTextColor);
        headerBuilder.emailView.setTextColor(selectionSubtextColor);
        headerBuilder.profileFirstView = (BezelImageView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_small_first);
        headerBuilder.profileSecondView = (BezelImageView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_small_second);
        headerBuilder.profileThirdView = (BezelImageView) headerBuilder.headerContainer.findViewById(R.id.material_drawer_account_header_small_third);
        headerBuilder.calculateProfiles();
        headerBuilder.buildProfiles();
        Drawer headerDrawer = headerBuilder.drawer;
        if (headerDrawer != null) {
            View view = headerBuilder.headerView;
            boolean headerPadding = headerBuilder.headerPadding;
            boolean headerDivider = headerBuilder.headerDivider;
            ItemAdapterHelper headerAdapter = headerDrawer.helper.headerAdapter;
            headerAdapter.itemList.clear(headerAdapter.adapter.getPreItemCountByOrder(headerAdapter.order));
            if (headerPadding) {
                AdapterBase adapter = headerDrawer.helper.headerAdapter;
                DrawerItem[] items = new DrawerItem[1];
                ContainerDrawerItem item = new ContainerDrawerItem();
                item.h = view;
                item.j = headerDivider;
                item.g = null;
                item.i = ContainerDrawerItem.Position.TOP;
                items[0] = item;
                adapter.add(items);
            } else {
                AdapterBase adapter = headerDrawer.helper.headerAdapter;
                DrawerItem[] items = new DrawerItem[1];
                ContainerDrawerItem item = new ContainerDrawerItem();
                item.h = view;
                item.j = headerDivider;
                item.g = null;
                item.i = ContainerDrawerItem.Position.NONE;
                items[0] = item;
                adapter.add(items);
            }
            View recyclerView = headerDrawer.helper.recyclerView;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, headerDrawer.helper.recyclerView.getPaddingRight(), headerDrawer.helper.recyclerView.getPaddingBottom());
        }
        // The activity reference is cleared before the DrawerHeader is built; the header keeps its
        // views but not the builder's activity.
        headerBuilder.activity = null;
        drawerHeader = new DrawerHeader(headerBuilder);

        // Create Navigation Drawer
        DrawerHelper builder = new DrawerHelper();
        builder.rootView = (ViewGroup) findViewById(android.R.id.content);
        builder.activity = this;
        builder.layoutManager = new LinearLayoutManager(this);
        builder.toolbar = toolbar;
        builder.header = drawerHeader;
        builder.stickyHeader = false;
        builder.translucentStatusBar = false;
        builder.actionBarToggleEnabled = true;
        builder.closeOnClick = true;
        DrawerItem[] drawerItems = new DrawerItem[14];
        PrimaryDrawerItem libraryItem = new PrimaryDrawerItem();
        libraryItem.identifier = R.id.action_library;
        libraryItem.withName(R.string.mnu_library);
        libraryItem.withIcon(R.drawable.ic_drawer_shelf);
        drawerItems[0] = libraryItem;
        PrimaryDrawerItem bookIndexItem = new PrimaryDrawerItem();
        bookIndexItem.identifier = R.id.action_book_index;
        bookIndexItem.withName(R.string.mnu_book_index);
        bookIndexItem.withIcon(R.drawable.ic_book_index);
        bookIndexItem.selectable = false;
        drawerItems[1] = bookIndexItem;
        PrimaryDrawerItem storeItem = new PrimaryDrawerItem();
        storeItem.identifier = R.id.action_store;
        storeItem.withName(R.string.mnu_vitrine);
        storeItem.withIcon(R.drawable.ic_drawer_store);
        drawerItems[2] = storeItem;
        PrimaryDrawerItem downloadsItem = new PrimaryDrawerItem();
        downloadsItem.identifier = R.id.action_downloads;
        downloadsItem.withName(R.string.mnu_downloads);
        downloadsItem.withIcon(R.drawable.ic_drawer_downloads);
        downloadsItem.selectable = false;
        drawerItems[3] = downloadsItem;
        PrimaryDrawerItem importItem = new PrimaryDrawerItem();
        importItem.identifier = R.id.action_import;
        importItem.withName(R.string.mnu_import_sdcard);
        importItem.withIcon(R.drawable.ic_drawer_import);
        importItem.selectable = false;
        drawerItems[4] = importItem;
        drawerItems[5] = new DividerItem();
        PrimaryDrawerItem myBooksItem = new PrimaryDrawerItem();
        myBooksItem.identifier = R.id.action_my_books;
        myBooksItem.withName(R.string.mnu_mybooks);
        myBooksItem.withIcon(R.drawable.ic_drawer_mybooks);
        myBooksItem.selectable = false;
        drawerItems[6] = myBooksItem;
        PrimaryDrawerItem wishlistItem = new PrimaryDrawerItem();
        wishlistItem.identifier = R.id.action_wishlist;
        wishlistItem.withName(R.string.mnu_wishlist);
        wishlistItem.withIcon(R.drawable.ic_drawer_basket);
        wishlistItem.selectable = false;
        drawerItems[7] = wishlistItem;
        drawerItems[8] = new DividerItem();
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
        settingsItem.identifier = R.id.action_settings;
        settingsItem.withName(R.string.mnu_settings);
        settingsItem.withIcon(R.drawable.ic_drawer_settings);
        settingsItem.selectable = false;
        drawerItems[9] = settingsItem;
        PrimaryDrawerItem feedbackItem = new PrimaryDrawerItem();
        feedbackItem.identifier = R.id.action_feedback;
        feedbackItem.withName(R.string.mnu_feedback);
        feedbackItem.withIcon(R.drawable.ic_drawer_feedback);
        feedbackItem.selectable = false;
        drawerItems[10] = feedbackItem;
        PrimaryDrawerItem shareItem = new PrimaryDrawerItem();
        shareItem.identifier = R.id.action_share;
        shareItem.withName(R.string.mnu_share);
        shareItem.withIcon(R.drawable.ic_drawer_share);
        shareItem.selectable = false;
        drawerItems[11] = shareItem;
        PrimaryDrawerItem recommendItem = new PrimaryDrawerItem();
        recommendItem.identifier = R.id.action_recommend;
        recommendItem.withName(R.string.mnu_recommend);
        recommendItem.withIcon(R.drawable.ic_drawer_medal);
        recommendItem.selectable = false;
        drawerItems[12] = recommendItem;
        PrimaryDrawerItem aboutItem = new PrimaryDrawerItem();
        aboutItem.identifier = R.id.action_about;
        aboutItem.withName(R.string.mnu_about);
        aboutItem.withIcon(R.drawable.ic_notification_info);
        aboutItem.selectable = false;
        drawerItems[13] = aboutItem;
        builder.itemAdapter.add(drawerItems);
        builder.onDrawerItemClickListener = onDrawerItemClickListener;
        // A DrawerHelper builds at most one drawer. used is set right after the activity check, so
        // a second build attempt throws.
        if (builder.used) {
            throw new RuntimeException("you must not reuse a DrawerBuilder builder");
        }
        Activity builderActivity = builder.activity;
        if (builderActivity == null) {
            throw new RuntimeException("please pass an activity");
        }
        builder.used = true;
        if (builder.drawerLayout == null) {
            // Below SDK 21 a different drawer layout resource is inflated than on newer versions.
            if (sdk < 21) {
                builder.drawerLayout = (DrawerLayout) builderActivity.getLayoutInflater().inflate(R.layout.material_drawer_fits_not, builder.rootView, false);
            } else {
                builder.drawerLayout = (DrawerLayout) builderActivity.getLayoutInflater().inflate(R.layout.material_drawer, builder.rootView, false);
            }
        }

        // Move the activity content into the drawer layout
        DrawerContainerBuilder containerBuilder = new DrawerContainerBuilder();
        Activity containerActivity = builder.activity;
        ViewGroup contentView = (ViewGroup) containerActivity.findViewById(android.R.id.content);
        containerBuilder.activity = containerActivity;
        ViewGroup containerRoot = containerBuilder.rootView = builder.rootView;
        containerBuilder.fullscreen = false;
        containerBuilder.translucentStatusBar = builder.translucentStatusBar;
        containerBuilder.translucentNavigationBar = false;
        if ((containerBuilder.container = builder.drawerLayout) == null) {
            throw new RuntimeException("please pass a container");
        }
        // Only child 0 of the content root is moved. It is detached from the root, added to the
        // drawer layout at full width and height, and then the drawer layout itself is added back
        // to the root in its place.
        View childAt = containerRoot.getChildAt(0);
        containerBuilder.rootView.removeView(childAt);
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(-1, -1);
        containerBuilder.container.addView(childAt, childParams);
        if (containerBuilder.containerLayoutParams == null) {
            containerBuilder.containerLayoutParams = new ViewGroup.LayoutParams(-1, -1);
        }
        containerBuilder.rootView.addView(containerBuilder.container, containerBuilder.containerLayoutParams);
        if (containerBuilder.fullscreen) {
            containerBuilder.activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        if (containerBuilder.translucentNavigationBar && sdk >= 21) {
            Window window = containerBuilder.activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= 0x8000000;
            window.setAttributes(attributes);
        }
        if (containerBuilder.translucentStatusBar && sdk >= 21) {
            containerBuilder.activity.getWindow().addFlags(Integer.MIN_VALUE);
        }
        if (containerBuilder.translucentStatusBar && sdk >= 21) {
            Window window = containerBuilder.activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= 0xfbffffff;
            window.setAttributes(attributes);
            StatusBarUtil.applyTransparentStatusBar(containerBuilder.activity.getWindow());
        }
        // The container builder drops its activity reference once the window flags are applied;
        // builder.activity is still needed for initialize and the slider below.
        containerBuilder.activity = null;
        builder.initialize(builder.activity);

        // Slider layout
        builder.sliderLayout = (ScrimInsetsRelativeLayout) builder.activity.getLayoutInflater()
                .inflate(R.layout.material_drawer_slider, builder.drawerLayout, false);
        builder.sliderLayout.setBackgroundColor(UiUtils.getThemeColor(R.attr.material_drawer_background, R.color.material_drawer_background, builder.activity));
        DrawerLayout.LayoutParams sliderParams = (DrawerLayout.LayoutParams) builder.sliderLayout.getLayoutParams();
        if (sliderParams != null) {
            sliderParams.a = builder.drawerGravity;
            Integer gravity = builder.drawerGravity;
            // Only these two gravity values move the margin from the right side to the left.
            if (gravity != null && (gravity.intValue() == 5 || builder.drawerGravity.intValue() == 8388613)) {
                sliderParams.rightMargin = 0;
                sliderParams.setMarginEnd(0);
                sliderParams.leftMargin = builder.activity.getResources().getDimensionPixelSize(R.dimen.material_drawer_margin);
                sliderParams.setMarginEnd(builder.activity.getResources().getDimensionPixelSize(R.dimen.material_drawer_margin));
            }
            // A drawerWidth of -1 or less means no fixed width, so the optimal width for the
            // device is used.
            int width = builder.drawerWidth;
            if (width > -1) {
                sliderParams.width = width;
            } else {
                sliderParams.width = DrawerUtils.getOptimalDrawerWidth(builder.activity);
            }
            builder.sliderLayout.setLayoutParams(sliderParams);
        }
        // Below SDK 21 the shadow drawable is chosen from the layout direction of the root and
        // from whether the gravity matches the first value, so the shadow always falls on the side
        // facing the content.
        if (sdk < 21 && builder.drawerLayout != null) {
            ViewGroup root = builder.rootView;
            WeakHashMap<View, String> transitionNames = ViewSupport.transitionNames;
            if (ViewSupport.LayoutDirection.getLayoutDirection(root) == 0) {
                builder.drawerLayout.w(builder.drawerGravity.intValue() == 8388611 ? R.drawable.material_drawer_shadow_right
                        : R.drawable.material_drawer_shadow_left, builder.drawerGravity);
            } else {
                builder.drawerLayout.w(builder.drawerGravity.intValue() == 8388611 ? R.drawable.material_drawer_shadow_left
                        : R.drawable.material_drawer_shadow_right, builder.drawerGravity);
            }
        }

        // Recycler view
        View recyclerContainer = builder.recyclerView;
        // The recycler view is created only when none was supplied. Its top padding equals the
        // status bar height, and it is cleared again when a header or sticky header takes the top.
        if (recyclerContainer == null) {
            recyclerContainer = LayoutInflater.from(builder.activity).inflate(R.layout.material_drawer_recycler_view, builder.sliderLayout, false);
            builder.recyclerView = (RecyclerView) recyclerContainer.findViewById(R.id.material_drawer_recycler_view);
            builder.recyclerView.setItemAnimator(builder.itemAnimator);
            builder.recyclerView.setFadingEdgeLength(0);
            builder.recyclerView.setClipToPadding(false);
            builder.recyclerView.setLayoutManager(builder.layoutManager);
            int topPadding = UiUtils.getStatusBarHeight(builder.activity, false);
            int orientation = builder.activity.getResources().getConfiguration().orientation;
            builder.recyclerView.setPadding(0, topPadding, 0, 0);
        }
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(-1, -1);
        recyclerParams.weight = 1.0F;
        builder.sliderLayout.addView(recyclerContainer, recyclerParams);
        int sliderBackgroundColor = builder.sliderBackgroundColor;
        // An explicit colour takes precedence over a background resource, and -1 means unset for
        // both. When neither is set, the theme colour set earlier stays.
        if (sliderBackgroundColor != -1) {
            builder.sliderLayout.setBackgroundColor(ContextColors.getColor(builder.activity, sliderBackgroundColor));
        } else {
            int sliderBackgroundRes = builder.sliderBackgroundRes;
            if (sliderBackgroundRes != -1) {
                View slider = builder.sliderLayout;
                Drawable drawable = ContextColors.getDrawable(slider.getContext(), sliderBackgroundRes);
                WeakHashMap<View, String> transitionNames = ViewSupport.transitionNames;
                ViewSupport.Backgrounds.setBackground(slider, drawable);
            }
        }

        // Header views
        DrawerHeader header = builder.header;
        // stickyHeader is false here, so the drawer header goes into the scrolling list as a
        // header view rather than being pinned above it.
        if (header != null) {
            if (builder.stickyHeader) {
                builder.stickyHeaderView = header.builder.headerView;
            } else {
                DrawerHeaderBuilder headerSource = header.builder;
                builder.headerView = headerSource.headerView;
                builder.headerDivider = headerSource.headerDivider;
                builder.headerPadding = headerSource.headerPadding;
            }
        }
        // A sticky header is pinned at the top of the slider, and the recycler view is laid out
        // below it. The shadow is an elevation on SDK 21 and later, and a separate 4 dp view below
        // the header on older versions.
        if (builder.stickyHeaderView != null) {
            RelativeLayout.LayoutParams stickyHeaderParams = new RelativeLayout.LayoutParams(-1, -2);
            stickyHeaderParams.addRule(10, 1);
            builder.stickyHeaderView.setId(R.id.material_drawer_sticky_header);
            builder.sliderLayout.addView(builder.stickyHeaderView, 0, stickyHeaderParams);
            RelativeLayout.LayoutParams recyclerLayoutParams = (RelativeLayout.LayoutParams) builder.recyclerView.getLayoutParams();
            recyclerLayoutParams.addRule(3, R.id.material_drawer_sticky_header);
            builder.recyclerView.setLayoutParams(recyclerLayoutParams);
            builder.stickyHeaderView.setBackgroundColor(UiUtils.getThemeColor(R.attr.material_drawer_background, R.color.material_drawer_background, builder.activity));
            if (builder.stickyHeaderShadow) {
                if (sdk >= 21) {
                    builder.stickyHeaderView.setElevation(UiUtils.convertDpToPx(builder.activity, 4.0F));
                } else {
                    View shadowView = new View(builder.activity);
                    shadowView.setBackgroundResource(R.drawable.material_drawer_shadow_bottom);
                    builder.sliderLayout.addView(shadowView, -1, (int) UiUtils.convertDpToPx(builder.activity, 4.0F));
                    RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
                    shadowParams.addRule(3, R.id.material_drawer_sticky_header);
                    shadowView.setLayoutParams(shadowParams);
                }
            }
            builder.recyclerView.setPadding(0, 0, 0, 0);
        }
        // Top padding is removed so the header starts at the very top of the list, replacing the
        // status bar padding set earlier.
        if (builder.headerView != null) {
            if (builder.recyclerView == null) {
                throw new RuntimeException("can't use a headerView without a recyclerView");
            }
            if (builder.headerPadding) {
                AdapterBase adapter = builder.headerAdapter;
                DrawerItem[] items = new DrawerItem[1];
                ContainerDrawerItem item = new ContainerDrawerItem();
                item.h = builder.headerView;
                item.g = null;
                item.j = builder.headerDivider;
                item.i = ContainerDrawerItem.Position.TOP;
                items[0] = item;
                adapter.add(items);
            } else {
                AdapterBase adapter = builder.headerAdapter;
                DrawerItem[] items = new DrawerItem[1];
                ContainerDrawerItem item = new ContainerDrawerItem();
                item.h = builder.headerView;
                item.g = null;
                item.j = builder.headerDivider;
                item.i = ContainerDrawerItem.Position.NONE;
                items[0] = item;
                adapter.add(items);
            }
            View recyclerView = builder.recyclerView;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, builder.recyclerView.getPaddingRight(), builder.recyclerView.getPaddingBottom());
        }

        // Sticky footer
        FooterClickListener footerClickListener = new FooterClickListener(builder);
        Context sliderContext = builder.sliderLayout.getContext();
        ArrayList stickyItems = builder.stickyDrawerItems;
        // Sticky footer items are inflated directly into a vertical LinearLayout rather than into
        // the adapter. Only enabled items get the click listener, so disabled ones do not react to
        // taps.
        if (stickyItems != null && stickyItems.size() > 0) {
            LinearLayout footer = new LinearLayout(sliderContext);
            footer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            footer.setOrientation(1);
            footer.setBackgroundColor(UiUtils.getThemeColor(R.attr.material_drawer_background, R.color.material_drawer_background,
                    sliderContext));
            for (DrawerItem item : (ArrayList<DrawerItem>) builder.stickyDrawerItems) {
                View itemView = item.generateView(footer.getContext(), footer);
                itemView.setTag(item);
                if (item.isEnabled()) {
                    itemView.setOnClickListener(footerClickListener);
                }
                footer.addView(itemView);
                int verticalPadding = itemView.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
                itemView.setPadding(verticalPadding, 0, verticalPadding, 0);
            }
            footer.setPadding(0, 0, 0, 0);
            builder.stickyFooterView = footer;
        }
        // The footer is pinned to the bottom of the slider, the recycler view is placed above it,
        // and the recycler view gets extra bottom padding while the footer is present.
        if (builder.stickyFooterView != null) {
            RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
            footerParams.addRule(12, 1);
            builder.stickyFooterView.setId(R.id.material_drawer_sticky_footer);
            builder.sliderLayout.addView(builder.stickyFooterView, footerParams);
            RelativeLayout.LayoutParams recyclerLayoutParams = (RelativeLayout.LayoutParams) builder.recyclerView.getLayoutParams();
            recyclerLayoutParams.addRule(2, R.id.material_drawer_sticky_footer);
            builder.recyclerView.setLayoutParams(recyclerLayoutParams);
            if (builder.stickyFooterShadow) {
                builder.stickyFooterShadowView = new View(sliderContext);
                builder.stickyFooterShadowView.setBackgroundResource(R.drawable.material_drawer_shadow_top);
                builder.sliderLayout.addView(builder.stickyFooterShadowView, -1,
                        sliderContext.getResources().getDimensionPixelSize(R.dimen.material_drawer_sticky_footer_elevation));
                RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) builder.stickyFooterShadowView.getLayoutParams();
                shadowParams.addRule(2, R.id.material_drawer_sticky_footer);
                builder.stickyFooterShadowView.setLayoutParams(shadowParams);
            }
            View recyclerView = builder.recyclerView;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), builder.recyclerView.getPaddingTop(), builder.recyclerView.getPaddingRight(),
                    sliderContext.getResources().getDimensionPixelSize(R.dimen.material_drawer_padding));
        }

        // Adapter and selection
        DrawerAdapter drawerAdapter = builder.adapter;
        // With deselection disabled, tapping the selected item again does not clear the highlight.
        drawerAdapter.selectExtension.allowDeselection = false;
        builder.recyclerView.setAdapter(drawerAdapter);
        int selectedPosition = builder.selectedItemPosition;
        // When a header view is present it takes adapter position 0, so a requested selection of 0
        // is moved to 1, the first real menu item.
        if (builder.headerView != null && selectedPosition == 0) {
            builder.selectedItemPosition = 1;
        }
        // The selection is cleared before selecting so that exactly one position is selected when
        // the drawer first shows.
        builder.adapter.selectExtension.deselect();
        DrawerAdapter selectionAdapter = builder.adapter;
        int positionToSelect = builder.selectedItemPosition;
        selectionAdapter.selectExtension.select(positionToSelect);
        DrawerAdapter clickAdapter = builder.adapter;
        clickAdapter.onClickListener = new ClickDispatcher(builder);
        clickAdapter.onLongClickListener = new LongClickDispatcher(builder);
        RecyclerView drawerRecyclerView = builder.recyclerView;
        if (drawerRecyclerView != null) {
            drawerRecyclerView.q0(0);
        }
        Drawer createdDrawer = new Drawer(builder);
        DrawerHeader builtHeader = builder.header;
        // The header gets a back-reference to the new drawer so that later header operations can
        // reach the drawer's adapters.
        if (builtHeader != null) {
            builtHeader.builder.drawer = createdDrawer;
        }
        builder.activity = null;
        builder.sliderLayout.setId(R.id.material_drawer_slider_layout);
        // The slider goes in at index 1 so the moved activity content stays at index 0;
        // DrawerLayout treats its first child as the main content and the children after it as
        // drawers.
        builder.drawerLayout.addView(builder.sliderLayout, 1);
        drawer = createdDrawer;

        // Drop the book index item from the drawer list
        long[] removedIds = {R.id.action_book_index};
        for (int i = 0; i < 1; ++i) {
            long identifier = removedIds[i];
            ItemAdapterHelper itemAdapter = createdDrawer.helper.itemAdapter;
            // Items at lower orders, such as the header, come first in the shared adapter, so
            // relative index j maps to global position j + preItemCount.
            int preItemCount = itemAdapter.adapter.getPreItemCountByOrder(itemAdapter.order);
            for (int j = 0; j < itemAdapter.getAdapterItemCount(); ++j) {
                int position = j + preItemCount;
                AdapterItem item = itemAdapter.adapter.getRelativeInfo(position).item;
                if (identifier == item.getIdentifier()) {
                    if (item instanceof SubItem) {
                        ((SubItem) item).getParent();
                    }
                    if (position != -1) {
                        itemAdapter.itemList.remove(position, itemAdapter.adapter.getPreItemCount(position));
                    }
                }
                if (item instanceof ExpandableItem) {
                    ExpandableItem expandable = (ExpandableItem) item;
                    if (!expandable.isExpanded()) {
                        expandable.getSubItems();
                    }
                    new ValueTriple<>(Boolean.FALSE, null, null).first.booleanValue();
                }
            }
        }

        // Tint the header background with the primary color
        drawerHeader.builder.headerBackgroundView.setColorFilter(ContextColors.getColor(this, R.color.primary_color), PorterDuff.Mode.OVERLAY);

        // Fills in the account profile and badges right away, so a new drawer does not keep
        // showing the login placeholder.
        updateDrawer();
    }

    /**
     * Rebuilds the account profile shown in the header from the current account, then refreshes
     * the library and wishlist badges. It returns at once when this activity has no drawer.
     */
    private void updateDrawer() {
        if (null == drawer) {
            return;
        }

        ProfileDrawerItem drawerItem = new ProfileDrawerItem();
        drawerItem.identifier = R.id.action_account;
        Account account = INoorAccount.getInstance().currentAccount;

        // With no account, the profile shows the login text and the default user icon.
        if (account != null) {
            INoorAccount noorAccount = INoorAccount.getInstance();
            Account currentAccount = noorAccount.currentAccount;
            Bitmap image = null;
            UserInfo userInfo;
            if (currentAccount != null) {
                try {
                    String userData = noorAccount.accountManager.getUserData(currentAccount, "userInfo");
                    userInfo = (UserInfo) INoorService.gson.b(UserInfo.class, userData);
                } catch (Exception e) {
                    userInfo = null;
                }
            } else {
                userInfo = null;
            }
            drawerItem.name = new StringHolder(userInfo.getName());
            drawerItem.email = new StringHolder(userInfo.getEmail());

            INoorAccount avatarOwner = INoorAccount.getInstance();
            Account avatarAccount = avatarOwner.currentAccount;
            if (avatarAccount != null) {
                // Avatars are cached per account. On a cache miss they are decoded from the stored
                // "userAvatar" data and then cached.
                image = (Bitmap) avatarOwner.avatarCache.get(avatarAccount);
                if (image == null) {
                    try {
                        Gson gson = INoorService.gson;
                        String userData = avatarOwner.accountManager.getUserData(avatarAccount, "userAvatar");
                        byte[] bytes = (byte[]) gson.b(byte[].class, userData);
                        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        avatarOwner.avatarCache.put(avatarAccount, image);
                    } catch (Exception e) {
                        avatarOwner.clearAvatar(avatarAccount);
                    }
                }
            }
            // Without a decoded avatar the profile falls back to the default user icon.
            if (image != null)
                drawerItem.icon = new ImageHolder(image);
            else
                drawerItem.icon = new ImageHolder(R.drawable.ic_user);

        } else {
            drawerItem.name = new StringHolder(R.string.login);
            drawerItem.icon = new ImageHolder(R.drawable.ic_user);
        }

        // Replace the matching profile in the header
        DrawerHeaderBuilder headerBuilder = drawerHeader.builder;
        long identifier = drawerItem.identifier;
        int position = -1;
        if (headerBuilder.profiles != null && identifier != -1L) {
            for (int i = 0; i < headerBuilder.profiles.size(); ++i) {
                if (headerBuilder.profiles.get(i) != null && ((IProfile) headerBuilder.profiles.get(i)).getIdentifier() == identifier) {
                    position = i;
                    break;
                }
            }
        }
        // When no profile has the account identifier, the header is left as it is and only the
        // badges below are refreshed.
        if (position > -1) {
            headerBuilder.profiles.set(position, drawerItem);
            headerBuilder.calculateProfiles();
            headerBuilder.buildProfiles();
            // The selection list is rebuilt only while it is open, so it reflects the updated
            // profile immediately.
            if (headerBuilder.selectionListShown) {
                headerBuilder.buildDrawerSelectionList();
            }
        }
        // Badges are refreshed after every profile update, since updateDrawer is also the path
        // taken on account and subscription changes.
        updateBadge(R.id.action_library, LibraryDataProvider.getInstance().countSeries());
        updateBadge(R.id.action_wishlist, Configuration.getInstance().getWishlistCount());
    }

    public boolean closeDrawer() {
        Drawer drawer = this.drawer;
        if (drawer != null) {
            DrawerHelper helper = drawer.helper;
            DrawerLayout drawerLayout = helper.drawerLayout;
            // The drawer is closed only when both layouts exist and the slider at drawerGravity is
            // currently open. The method returns true only in that case, so onBackPressed consumes
            // Back just to close the drawer.
            if (drawerLayout != null && helper.sliderLayout != null ? drawerLayout.o(helper.drawerGravity.intValue()) : false) {
                DrawerHelper currentHelper = this.drawer.helper;
                DrawerLayout currentLayout = currentHelper.drawerLayout;
                if (currentLayout != null) {
                    currentLayout.c(currentHelper.drawerGravity);
                }
                return true;
            }
        }
        return false;
    }

    //endregion Setters

    //endregion Methods

}
