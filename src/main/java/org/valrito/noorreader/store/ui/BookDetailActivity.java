/*
 * Shows one store book: a summary view, a row of tags and a two-page pager with comments and
 * series details, plus a fab for writing a comment. If the intent carries a "series" JSON extra,
 * it is decoded with Gson, bound and the pager is built at once. Otherwise the id is taken from a
 * VIEW URI or the "series_id" extra, and loadBook starts a StoreTask whose callback is a
 * BookLoadCallback. An EventBus listener lives from onCreate to onDestroy: SeriesEvents for this
 * id reveal tags, tabs and swiping, and wishlist changes rebuild the menu. Retry and account
 * changes both call loadBook, which ignores calls while a load is still running.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.loader.WishingListActionTask;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;
import org.valrito.android.widget.ViewPagerEx;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BaseActivity;
import unnamed.BidiClassifier;
import unnamed.BookInfo;
import unnamed.BookSeries;
import unnamed.BookTag;
import unnamed.BookLoadCallback;
import unnamed.ClickRouter;
import unnamed.FontApplier;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.StoreTask;
import unnamed.StringChecks;
import unnamed.TagClickListener;

public class BookDetailActivity extends BaseActivity
        implements CommentsFragment.CommentsListener, CommentDialog.CommentListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * The order of the constants is the order of the pages: COMMENTS is position 0 and RELATED is
     * position 1, and the adapter takes its page count from values().length.
     */
    public enum SubPage {
        COMMENTS, RELATED;

        public String getTitle(Context context) {
            switch (this) {

                case COMMENTS:
                    return context.getString(R.string.book_sub_page_comments);
                case RELATED:
                    return context.getString(R.string.book_sub_page_related);
            }
            // Java needs a return after this switch statement, but both current constants return
            // before reaching it.
            return "";
        }
    }

    public StoreItemPlanarView planarView;
    public TabLayout tabs;
    public ViewPagerEx pager;
    public SubPageAdapter pagerAdapter;
    public BookSeries series;
    public String seriesId;
    public CommentsFragment commentsFragment;
    public StoreTask loadTask;
    public FloatingActionButton editCommentFab;
    /**
     * Checked by PageChangeListener; the fab can show on page 0 only while this is true.
     */
    public boolean showFabOnFirstPage = true;
    /**
     * Set from the "in_subscription" extra before super.onCreate, then passed to StoreTask and
     * used to hide the price in the summary view.
     */
    public boolean inSubscription;

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Reapplies the regular typeface to the tab views on every selection, the same call
            // onCreate makes once.
            FontApplier.apply(tabs, Font.REGULAR.getTypeface());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public Object eventListener = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SeriesDetailFragment.SeriesEvent seriesEvent) {
            // Events for any other series are ignored, so only the series shown here reveals its
            // tags, tabs and swiping.
            if (seriesEvent.series.getId().equals(seriesId)) {
                showTags(seriesEvent.series.getTags());
                tabs.setVisibility(View.VISIBLE);
                pager.setSwipeEnabled(true);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StoreService.WishlistChange wishlistChange) {
            // Rebuilding the menu lets onCreateOptionsMenu choose the add or the remove wishlist
            // item again from series.isInWishlist().
            invalidateOptionsMenu();
        }

    };

    public TagClickListener tagClickListener = new TagClickListener(this);

    @Override
    public final void onRetry() {
        loadBook();
    }

    @Override
    public final void onCommentChanged(String seriesId, Comment comment) {
        // Reloads only when the comments page has been created and is added.
        if (commentsFragment != null && commentsFragment.isAdded()) {
            commentsFragment.reload();
        }
    }

    public final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            // Position 0 is the COMMENTS page; only there, and only while showFabOnFirstPage is
            // set, is the fab shown instead of hidden.
            if (position == 0 && showFabOnFirstPage) {
                editCommentFab.show();
            } else {
                editCommentFab.hide();
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public final void onAccountChange(INoorAccount.CurrentAccountChangedEvent event) {
        super.onAccountChange(event);

        loadBook();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // setTheme comes before super.onCreate and setContentView so the subscription theme is in
        // force when the layout is inflated.
        if (getIntent().getBooleanExtra("in_subscription", false)) {
            inSubscription = true;
            setTheme(R.style.Theme_ebo_Subscription_Reverse);
        }

        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_book);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enableParentActivity(true);

        setContentView(R.layout.book_full_layout);
        // The summary view is a fragment looked up by id in the layout, not a plain view.
        planarView = (StoreItemPlanarView) getSupportFragmentManager().findFragmentById(R.id.item_planar_view);
        planarView.hidePrice = inSubscription;
        tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(tabListener);
        FontApplier.apply(tabs, Font.REGULAR.getTypeface());

        editCommentFab = findViewById(R.id.edit_comment_fab);
        // Starts hidden; only PageChangeListener shows it, when page 0 is selected.
        editCommentFab.hide();
        editCommentFab.setOnClickListener(new ClickRouter(this, 0));

        pager = findViewById(R.id.pager);
        // Linked here before any adapter exists; setupViewPager links them again once the adapter
        // is set.
        tabs.setupWithViewPager(pager);

        EventBus.getDefault().register(eventListener);
        // With a series already in the intent, no network load runs: content is shown at once, and
        // tabs stay hidden until a matching SeriesEvent arrives.
        if (getIntent().hasExtra("series")) {
            String serializedSeries = getIntent().getStringExtra("series");
            BookSeries series = AppGson.gson.fromJson(serializedSeries, BookSeries.class);
            this.series = series;
            planarView.bindItem(series);
            this.seriesId = series.getId();
            getLoadingMaster().showContent();
            setupViewPager();
            tabs.setVisibility(View.GONE);
        } else {
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
                List<String> path = getIntent().getData().getPathSegments();
                // For a URI path such as /book/42 the segments are ["book", "42"], giving "42"; a
                // single-segment path /42 also gives "42".
                seriesId = (path.size() > 1)? path.get(1) : path.get(0);
            }else{
                seriesId = getIntent().getStringExtra("series_id");
            }
            loadBook();
        }
    }

    public final void setupViewPager() {
        pagerAdapter = new SubPageAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener());
        // Opens on the last page, which with two pages is position 1, RELATED.
        pager.setCurrentItem(pagerAdapter.getCount() - 1);
        // Linking again after setAdapter builds the tabs from the adapter's page titles.
        tabs.setupWithViewPager(pager);
    }

    /**
     * Starts loading the book unless a load is already running.
     */
    public final void loadBook() {
        // A task that is pending or running blocks a new load; a null or finished task lets a new
        // one start.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        getLoadingMaster().showLoading(false);
        // A new task is made for each load, with the current seriesId and subscription flag.
        loadTask = new StoreTask(seriesId, inSubscription);
        loadTask.callback = new BookLoadCallback(this);
        loadTask.execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Until a series is known the book menu stays out; invalidateOptionsMenu calls this again
        // later.
        if (series != null) {
            getMenuInflater().inflate(R.menu.book_menu, menu);

            // Only one of the two wishlist items is kept, matching the series' current wishlist
            // state.
            if (series.isInWishlist())
                menu.removeItem(R.id.action_add_to_wishlist);
            else
                menu.removeItem(R.id.action_remove_from_wishlist);

            // The share link is built from the website string, so the share item is dropped when
            // that string is blank.
            if (StringChecks.isBlank(getString(R.string.website)))
                menu.removeItem(R.id.action_share);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancels any load still in flight, and the field is cleared after it; the bus
            // listener registered in onCreate is removed last.
            loadTask.cancel(true);
        }
        loadTask = null;
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_to_wishlist:
                // The wishlist task runs only when ensureLoggedIn returns true.
                if (INoorAccount.getInstance().ensureLoggedIn(this)) {
                    new WishingListActionTask(series, WishingListActionTask.Action.ADD_TO_WISING_LIST).executeWithProgress(this, R
                            .string.wait_for_connecting_internet);
                }
                break;

            case R.id.action_remove_from_wishlist:
                if (INoorAccount.getInstance().ensureLoggedIn(this)) {
                    new WishingListActionTask(series, WishingListActionTask.Action.REMOVE_FROM_WISHING_LIST).executeWithProgress(this,
                            R.string.wait_for_connecting_internet);
                }
                break;
            case R.id.action_share:
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                intent.putExtra(Intent.EXTRA_SUBJECT, series.getTitle());

                // Add data to the intent, the receiving app will decide what to do with it.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "http://" + ReaderApp.appContext.getString(R.string.website) + "/book/" + series.getId());
                startActivity(Intent.createChooser(intent, "Share link!"));
                break;
        }

        // Every item, handled here or not, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    public final void showTags(BookTag[] tags) {
        // With null or no tags the container keeps its layout visibility and nothing is added.
        if (tags == null || tags.length == 0)
            return;
        ViewGroup tagsContainer = findViewById(R.id.tags_layout);
        tagsContainer.setVisibility(View.VISIBLE);
        HorizontalScrollView tagsScroller = tagsContainer.findViewById(R.id.tags_scroller);
        LinearLayout tagsList = tagsContainer.findViewById(R.id.tags_list);
        // A filled list means the tags were added by an earlier call, so a repeated SeriesEvent
        // does not add them twice.
        if (tagsList.getChildCount() > 0)
            return;
        ((ImageView) tagsContainer.findViewById(R.id.img_tag)).setColorFilter(ContextCompat.getColor(this, R
                .color.grey_500));
        int idx = 0;
        for (BookTag tag : tags) {
            // Inflating with tagsList as parent appends the item to it. The list was empty on
            // entry, so idx is the index of the view just added.
            View.inflate(BookDetailActivity.this, R.layout.tag_item, tagsList);
            TextView tv = (TextView) tagsList.getChildAt(idx);
            tv.setTag(tag);
            tv.setText(BidiClassifier.wrap(0, tag.getName()));
            tv.setOnClickListener(tagClickListener);
            idx++;
        }

        // Posted to the handler so the scroll runs on a later pass of the main loop, after the new
        // tag views are in the list.
        getHandler().post(new ScrollRightRunnable(tagsScroller));
    }

    public final void showCommentDialog() {
        // Without a logged-in account no dialog is shown.
        if (!INoorAccount.getInstance().ensureLoggedIn(this)) {
            return;
        }
        CommentDialog dialog = new CommentDialog(this);
        // The listener is this activity, which implements CommentDialog.CommentListener; targetId
        // ties the comment to the shown series.
        dialog.listener = this;
        dialog.targetId = seriesId;
        // The window can be null; then the dialog shows without the custom animation.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.CommentDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Wrapper class for viewpager pages
     */
    public final class SubPageAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are cached by position, with room for one per SubPage value.
         */
        public SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>(SubPage.values().length);

        public SubPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i) {
            // A cached fragment is returned as is; otherwise one is built for SubPage.values()[i]
            // and cached.
            Fragment fragment = fragmentCache.get(i);
            if (fragment == null) {
                SubPage id = SubPage.values()[i];
                switch (id) {
                    case RELATED:
                        // A series that is a BookInfo is passed whole as JSON under "series"; any
                        // other case passes only "series_id".
                        if (series instanceof BookInfo) {
                            Bundle args = new Bundle();
                            args.putString("series", AppGson.gson.toJson((BookInfo) series));
                            fragment = new SeriesDetailFragment();
                            fragment.setArguments(args);
                        } else {
                            Bundle args = new Bundle();
                            args.putString("series_id", seriesId);
                            fragment = new SeriesDetailFragment();
                            fragment.setArguments(args);
                        }
                        break;
                    case COMMENTS: {
                        CommentsFragment comments = new CommentsFragment();
                        Bundle args = new Bundle();
                        // The comments page is keyed by "book_id", which holds the series id.
                        args.putString("book_id", seriesId);
                        comments.setArguments(args);
                        fragment = comments;
                        break;
                    }
                    default:
                        fragment = null;
                }
                // Only a built fragment is cached, so a null from the default branch is not
                // stored.
                if (fragment != null) {
                    fragmentCache.put(i, fragment);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Kept so onCommentChanged can reload this page; set here, where a fragment the manager
            // restored without getItem passes too.
            if (item instanceof CommentsFragment) {
                commentsFragment = (CommentsFragment) item;
                commentsFragment.listener = BookDetailActivity.this;
            }
            return item;
        }

        @Override
        public final int getCount() {
            // Two pages, one per SubPage constant.
            return SubPage.values().length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return SubPage.values()[position].getTitle(BookDetailActivity.this);
        }
    }

}
