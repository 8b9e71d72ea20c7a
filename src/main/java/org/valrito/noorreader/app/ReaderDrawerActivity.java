/*
 * Adds a left navigation drawer to the base screen. onCreate inflates a DrawerLayout into the base
 * content frame, sizes the drawer list, wires an ActionBarDrawerToggle to the toolbar and builds
 * the menu. refreshDrawerMenu picks menu arrays by login state and fills a DrawerMenuAdapter; it
 * runs again when account, profile or store events arrive through a listener that stays registered
 * for the activity's whole lifetime. Item clicks read the title resource id stored on each row and
 * map it to an activity, dialog or action. setContentView puts subclass content in the
 * DrawerLayout's first child slot, ahead of the drawer list.
 */
package org.valrito.noorreader.app;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.settings.AppSettingsActivity;
import org.valrito.noorreader.dictionary.ui.DictionaryActivity;
import org.valrito.noorreader.activity.FeedbackActivity;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.MyBooksActivity;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.activity.SearchActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.WishListActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.ApplicationUpdateService;

import unnamed.DialogHelper;
import unnamed.AuthService;
import unnamed.DrawerMenuAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import unnamed.HelpFiles;
import org.valrito.account.INoorAccount;

/**
 * base activity for activities with a navigation drawer.
 **/
public class ReaderDrawerActivity extends ReaderActivity {
    public DrawerLayout drawerLayout;
    protected ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Parallel arrays filled in refreshDrawerMenu: entry i of the titles, icons and priorities
     * describes the same menu row.
     */
    private String[] menuTitles;
    private String[] menuIcons;
    private String[] menuPriorities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReaderApp.applyLocale(this);

        // Calls ReaderActivity's setContentView, which places the drawer layout in the content
        // frame under the toolbar; this class's override would need drawerLayout, which has not
        // been found yet.
        super.setContentView(R.layout.drawer_layout);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerList.setOnItemClickListener(drawerItemClickListener);

        // Both drawer callbacks invalidate the options menu so it is rebuilt for the open or
        // closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_navigation_arrow_back);

        // The drawer width leaves one action-bar height of screen uncovered but is capped at six
        // heights. Example: a 1080 px width and a 168 px action bar give min(912, 1008) = 912; a
        // 1440 px width gives min(1272, 1008) = 1008.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int menuWidth = Math.min(width - actionBarHeight, actionBarHeight * 6);
        drawerLayout.findViewById(R.id.left_drawer).getLayoutParams().width = menuWidth;

        // listen for account and store events that change the drawer menu.
        EventBus.getDefault().register(eventListener);

        // create drawer menu items
        refreshDrawerMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate, unlike the base class listener,
        // which follows resume and pause.
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With the drawer_show extra, the drawer opens one second after every resume for as long
        // as the intent keeps that extra.
        if (getIntent() != null && getIntent().getBooleanExtra("drawer_show", false)) {
            drawerList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(drawerList);
                }
            }, 1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        // The toggle consumes the tap on the home/drawer icon; all other items go to the base
        // handling.
        if (drawerToggle.onOptionsItemSelected(item))
            return consumed;

        item.getItemId();
        consumed = super.onOptionsItemSelected(item);

        return consumed;
    }

    @Override
    public void setBackNavigationEnabled(boolean enable) {
        super.setBackNavigationEnabled(enable);
        // Enabling back navigation hides the drawer indicator so the toolbar shows the back arrow;
        // disabling it restores the indicator.
        drawerToggle.setDrawerIndicatorEnabled(!enable);
    }

    // region Drawer Menu's Items
    private Object eventListener = new Object() {
        // All three handlers run on the main thread because they rebuild the ListView adapter.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(INoorAccount.CurrentAccountChangedEvent event) {
            refreshDrawerMenu();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(StoreService.StoreEvent event) {
            refreshDrawerMenu();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(INoorAccount.ProfileChangedEvent event) {
            refreshDrawerMenu();
        }
    };

    /**
     * Builds a new adapter on each call. Logged-in users get the menu_visitor_default arrays and a
     * header with their name and profile image, or the ic_user drawable as a fallback; everyone
     * else gets menu_default and a login header. Priorities come from Configuration, keyed by the
     * same title array resource.
     */
    public void refreshDrawerMenu() {

        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this);

        int i = 0;
        if (AuthService.getInstance().isLoggedIn()) {
            menuTitles = getResources().getStringArray(R.array.menu_visitor_default);
            menuIcons = getResources().getStringArray(R.array.menu_visitor_default_icons);
            menuPriorities = Configuration.getInstance().getMenuPriorities(R.array.menu_visitor_default);

            String login = AuthService.getInstance().getUser().getName();
            Bitmap profileImage = AuthService.getInstance().getProfileImage();

            if (profileImage != null) {
                adapter.setHeader(login, profileImage);
            } else {
                // The ic_user drawable must be a BitmapDrawable for this cast to succeed.
                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_user)).getBitmap();
                adapter.setHeader(login, bm);
            }
        } else {
            menuTitles = getResources().getStringArray(R.array.menu_default);
            menuIcons = getResources().getStringArray(R.array.menu_default_icons);
            menuPriorities = Configuration.getInstance().getMenuPriorities(R.array.menu_default);

            adapter.setHeader(getString(R.string.login_drawer), BitmapFactory.decodeResource(getResources(), (R.drawable.ic_user)));
        }

        if (menuTitles != null) {
            for (String drawerItems : menuTitles) {

                // Title and icon names are resolved to resource ids by name; getIdentifier returns
                // 0 when no resource matches.
                int menuItemStringResId = getResources().getIdentifier(drawerItems, "string", getPackageName());
                int menuItemDrawableResId = getResources().getIdentifier(menuIcons[i], "drawable", getPackageName());
                // Icons and priorities are indexed by i, so both arrays need at least as many
                // entries as titles, and each priority must parse as an int or parseInt throws.
                int priority = Integer.parseInt(menuPriorities[i]);

                // a title without a string resource adds a separator
                if (menuItemStringResId > 0)
                    adapter.addItem(menuItemStringResId, menuItemDrawableResId, priority);
                else
                    adapter.addSeparator();

                i++;
            }

            drawerList.setAdapter(adapter);
        }
    }
    // endregion

    @Override
    public void setContentView(View view) {
        // DrawerLayout takes the main content as child 0 with the drawer after it. With more than
        // one child, the old content at index 0 is removed before the new view is inserted there.
        if (drawerLayout.getChildCount() > 1) {
            drawerLayout.removeViewAt(0);
        }

        drawerLayout.addView(view, 0);
    }

    @Override
    public void setContentView(int resId) {
        if (drawerLayout.getChildCount() > 1) {
            drawerLayout.removeViewAt(0);
        }

        // Inflated without a parent, so the root's XML layout attributes are not applied, unlike
        // the base class version.
        View view = getLayoutInflater().inflate(resId, null);
        drawerLayout.addView(view, 0);
    }

    private void requestLogin(String accountType, String authTokenType) {
        AccountManager accountManager = AccountManager.get(this);
        // No callback is passed, so the result is not handled here; passing the activity lets the
        // account manager show its login screen.
        accountManager.getAuthTokenByFeatures(accountType, authTokenType, null, this, null, null, null, null);
    }

    private void onDrawerItemSelected(int selectedMenuItem, int position) {
        // Choosing the item already stored as selected in Configuration only checks the row and
        // closes the drawer. In this switch, only the help and update cases store a selection, so
        // picking Help twice in a row opens it once unless something else changes the stored
        // value.
        if (Configuration.getInstance().getSelectedDrawerItem() != selectedMenuItem) {

            switch (selectedMenuItem) {
                case R.string.mnu_search:
                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    intent.putExtra("clear_last_result", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(intent);
                    break;

                case R.string.mnu_library:
                    startActivity(new Intent(this, LibraryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;

                case R.string.mnu_mybooks:
                    startActivity(new Intent(getApplicationContext(), MyBooksActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;

                case R.string.mnu_store:
                    Intent intentStore = new Intent(getApplicationContext(), StoreActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentStore.putExtra("store_tabs", new String[]{"store_tab_author", "store_tab_top_paid", "store_tab_top_download", "store_tab_new", "store_tab_subject", "store_tab_collection", "store_tab_dashboard"});
                    startActivity(intentStore);
                    break;

                case R.string.mnu_wishing:
                    startActivity(new Intent(getApplicationContext(), WishListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;

                case R.string.mnu_downloads:
                    startActivity(new Intent(getApplicationContext(), NotificationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;

                case R.string.mnu_dictionary:
                    startActivity(new Intent(getApplicationContext(), DictionaryActivity.class));
                    break;

                case R.string.login_drawer:
                    // Login is requested only for a signed-out user; otherwise the row is simply
                    // checked.
                    if (!AuthService.getInstance().isLoggedIn())
                        requestLogin("org.valrito.inoor", "org.valrito.noorreader");

                    break;

                case R.string.mnu_settings:
                    startActivity(new Intent(this, AppSettingsActivity.class));
                    break;

                case R.string.mnu_import_sdcard:
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whcih) {
                            switch (whcih) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    startActivity(new Intent(ReaderDrawerActivity.this, NBKFileExplorerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    DialogHelper.showConfirmDialog(this, null, getString(R.string.import_dialog_confirm), listener, listener).show();

                    break;

                case R.string.mnu_about:
                    startActivity(new Intent(this, AboutActivity.class)
                            .putExtra("title", getString(R.string.about_center))
                            .putExtra("asset_file", "about.html")
                            .setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
                    break;

                case R.string.mnu_help:
                    // prepare runs before HelpFiles.PAGE is passed as the asset file.
                    HelpFiles.prepare();
                    startActivity(new Intent(this, AboutActivity.class)
                            .putExtra("title", getString(R.string.help))
                            .putExtra("asset_file", HelpFiles.PAGE)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_help);
                    break;

                case R.string.mnu_feedback:
                    startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                    break;

                case R.string.mnu_update:
                    new ApplicationUpdateService.UpdateCheckTask(false, ApplicationUpdateService.UpdateCheckType.CHECK_UPDATE, null).execute();
                    Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_update);
                    break;
            }

        }

        // Runs after every click, whether or not navigation happened.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
    }

    private AdapterView.OnItemClickListener drawerItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each clickable row must carry an Integer tag under R.id.drawer_title_res_id; a
            // missing tag fails on unboxing.
            int selectedMenuItem = (Integer) view.getTag(R.id.drawer_title_res_id);
            onDrawerItemSelected(selectedMenuItem, position);
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open state after the activity has restored
        // its state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        super.onConfigurationChanged(config);
        ReaderApp.applyLocale(this);
        // The toggle also needs the new configuration to update its indicator.
        drawerToggle.onConfigurationChanged(config);
    }

    public void closeDrawer() {

        // Closes the start-side drawer only when it is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }
}
