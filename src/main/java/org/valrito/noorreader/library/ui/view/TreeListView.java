/*
 * Shows a table-of-contents tree one level per page in a ViewPager under a breadcrumb path bar,
 * and can also show a TreeAdapter as a single page. Two TocAdapters take turns. The page at the
 * pager's current item is the front and the other index is the back. showNode loads a level into
 * the back adapter, moves that page to index 0 and makes it current, so the old front becomes the
 * back. selectNode fills the back page with the node's siblings and checks the node, and
 * updatePath rebuilds the bar from the front adapter's root upward. onFinishInflate builds the bar
 * and pager that the other methods use.
 */
package org.valrito.noorreader.library.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.R;
import unnamed.Direction;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BreadcrumbLayout;
import unnamed.NodeSelectedEvent;
import unnamed.PageViewStyleables;
import unnamed.ShowNodeTask;
import unnamed.TocAdapter;
import unnamed.TocCursor;
import unnamed.TocPagerAdapter;
import unnamed.TocView;
import unnamed.TreeModel;
import unnamed.TreePageChangeListener;

public class TreeListView extends LinearLayout implements TocView {
    public static final int DEFAULT_LEVEL = 0;
    public Context context;
    public AttributeSet attributeSet;
    public Drawable divider;
    public int dividerHeight;
    public TocPagerAdapter pagerAdapter;
    public TocAdapter primaryAdapter, secondaryAdapter, nodeSource;
    public TocNode currentNode;
    public TreeModel treeModel, savedTreeModel;
    public TocCursor cursor;
    public BreadcrumbLayout addressBar;
    public ViewPager pager;
    /**
     * Registered with EventBus only while attached, so a NodeSelectedEvent opens its node on the
     * main thread through showNode.
     */
    public Object busListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(NodeSelectedEvent event) {
            showNode(event.node);
        }
    };

    public TreeListView(Context context) {
        this(context, null);
    }

    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        attributeSet = attrs;
        // Reads the divider drawable and height that every page gets; the height is 0 when the
        // attribute is absent, and the TypedArray is recycled once read.
        TypedArray ta = context.obtainStyledAttributes(attrs, PageViewStyleables.TREE_LIST_VIEW);
        divider = ta.getDrawable(R.styleable.TreeListView_treeDivider);
        dividerHeight = ta.getDimensionPixelSize(R.styleable.TreeListView_treeDividerHeight, 0);
        ta.recycle();
    }

    /**
     * Like the other bar setters, this needs onFinishInflate to have created the address bar
     * first.
     */
    public void setAddressBarHeight(int height) {
        addressBar.setHeight(height);
    }

    public void setAddressBarItemHorizontalPadding(int padding) {
        addressBar.setItemHorizontalPadding(padding);
    }

    public void setAddressBarItemTextSize(float size) {
        addressBar.setItemTextSize(size);
    }

    public void setAddressBarTypeface(Typeface typeface) {
        addressBar.setTypeface(typeface);
    }

    public void setDirection(Direction direction) {
        addressBar.setDirection(direction);
    }

    /** The path bar's background, its items' background and the first and last items' caps. */
    public void setAddressBarStyle(int barBackground, int itemBackground, int firstItem, int lastItem) {
        addressBar.setBackgroundResource(barBackground);
        addressBar.setItemBackground(itemBackground);
        addressBar.setItemBackgroundFirst(firstItem);
        addressBar.setItemBackgroundLast(lastItem);
    }

    /** The root of the tree shown; null before one is shown. */
    public TocNode getRoot() {
        return treeModel != null ? treeModel.root : null;
    }

    /**
     * Shows the contents of a document of the older library (LibraryService), opened at the node
     * where the item starts, or at the root for an unknown item. A document that can't be opened
     * is only logged, and the view is left as it was.
     */
    public void openItem(String documentId, String itemNo) {
        Document document;
        try {
            document = LibraryService.getInstance().openDocument(documentId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The item's range gives its starting TOC node; an unknown item number gives null, and
        // showTree then opens at the root.
        DocItem item = document.getItemByNo(itemNo);
        showTree(document.getTOC(), item != null ? item.getRange().getStartToc() : null);
    }

    /**
     * Shows a newly loaded tree on new pages, at the selected node (the root for none), and keeps
     * a copy of its model. A null root leaves the pages empty.
     */
    public void showTree(TocNode root, TocNode selected) {
        // New adapters and an emptied pager come first, so no page of an earlier tree survives.
        reset();
        if (root != null) {
            // build the tree model for the new root and keep a copy of it
            treeModel = new TreeModel(nodeSource, root);
            currentNode = treeModel.root;
            TreeModel copy = new TreeModel(treeModel.source);
            copy.root = treeModel.root;
            copy.expandedState = treeModel.expandedState;
            savedTreeModel = copy;
            if (selected == null) {
                selected = currentNode;
            }
            addressBar.setTreePathViewAdapter(this);
            // showNode and selectNode touch views, so off the main thread they are posted with
            // runOnUiThread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                showNode(selected);
                // showNode puts the node's children on the front page; selectNode then builds a
                // back page of its siblings with the node checked.
                selectNode(selected);
            } else {
                ((Activity) getContext()).runOnUiThread(new ShowNodeTask(this, selected));
            }
        }
    }

    private TocAdapter getBackgroundAdapter() {
        // The adapters on live pages take priority, so an adapter already shown is never handed
        // out twice.
        ListView lv = getBackgroundPage();
        if (lv != null)
            return (TocAdapter) lv.getAdapter();
        lv = getForegroundPage();
        // With only a front page, the back takes whichever of the two adapters the front is not
        // using; with no pages it is secondaryAdapter.
        if (lv != null && lv.getAdapter() == secondaryAdapter)
            return primaryAdapter;
        return secondaryAdapter;
    }

    private ListView getBackgroundPage() {
        try {
            // Current item 0 means the back page sits at index 1; otherwise it is at 0. A missing
            // page, or a pager not yet built, yields null.
            return (ListView) pagerAdapter.views.get(pager.getCurrentItem() == 0 ? 1 : 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mirrors getBackgroundAdapter; with no pages it is primaryAdapter, which is null only before
     * reset.
     */
    private TocAdapter getForegroundAdapter() {
        ListView lv = getForegroundPage();
        if (lv != null)
            return (TocAdapter) lv.getAdapter();
        lv = getBackgroundPage();
        if (lv != null && lv.getAdapter() == primaryAdapter)
            return secondaryAdapter;
        return primaryAdapter;
    }

    private ListView getForegroundPage() {
        try {
            return (ListView) pagerAdapter.views.get(pager.getCurrentItem());
        } catch (Exception e) {
            return null;
        }
    }

    public final ListView createPageView(TocAdapter adapter) {
        ListView pageView = new ListView(context);
        // Single choice lets setItemChecked mark exactly one row, the selected node.
        pageView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        pageView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //noinspection deprecation
        pageView.setBackgroundDrawable(getBackground());
        pageView.setDivider(divider);
        pageView.setDividerHeight(dividerHeight);
        pageView.setAnimationCacheEnabled(false);
        pageView.setScrollingCacheEnabled(false);
        pageView.setAdapter(adapter);
        // Each new page starts scrolled to the top.
        pageView.setSelection(0);
        return pageView;
    }

    /** Starts over for a newly loaded tree: new page adapters and an empty pager. */
    public final void reset() {
        primaryAdapter = new TocAdapter(context);
        secondaryAdapter = new TocAdapter(context);
        // The primary adapter is the node source the TreeModel is built from.
        nodeSource = primaryAdapter;
        currentNode = null;
        resetPager();
    }

    /** Notes where the front page stands, for a path-bar click to climb from. */
    public final void prepareNavigation() {
        cursor = new TocCursor(getForegroundAdapter());
    }

    public final void resetPager() {
        // The pager is detached while its page list is cleared and then reattached, so it drops
        // every page it held.
        pager.setAdapter(null);
        pagerAdapter.views.clear();
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    public final void selectNode(TocNode node) {
        ListView bg = getBackgroundPage();
        TocAdapter adapter = getBackgroundAdapter();
        TocNode parent;
        int pos = -1;

        // Fast path: if the back page already lists the node's siblings, only the check mark
        // moves. The list scrolls only when the row is off screen.
        try {
            parent = adapter.getParent(node);
            pos = parent.indexOf(node);
            if (adapter.rootNode.equals(parent)) {
                bg.setItemChecked(pos, true);
                if (pos < bg.getFirstVisiblePosition() || pos > bg.getLastVisiblePosition())
                    bg.setSelection(pos);
                return;
            }
        } catch (Exception e) {
            // ignore
        }

        if (bg != null) {
            // the pager's adapter is detached while the page is taken out of it
            int index = pagerAdapter.views.indexOf(bg);
            pager.setAdapter(null);
            pagerAdapter.views.remove(index);
            pager.setAdapter(pagerAdapter);
        }
        // A node with no parent, such as the root, leaves just the front page.
        parent = adapter.getParent(node);
        if (node != null && parent != null) {
            pos = parent.indexOf(node);
            // Points the back adapter at the parent, so the page lists the node and its siblings.
            adapter.setRootNode(parent);
            if (bg == null)
                bg = createPageView(adapter);
            else
                bg.setAdapter(adapter);
            bg.setItemChecked(pos, true);
            // Appended at the end, behind the front page, so it does not take over the current
            // item.
            pagerAdapter.views.add(pagerAdapter.views.size(), bg);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void showNode(TocNode node) {
        if (node == null) {
            resetPager();
            return;
        }
        ListView fg = getForegroundPage();
        TocNode currentFgNode = fg == null ? null : ((TocAdapter) fg.getAdapter()).rootNode;
        // The node already on the front page is not reloaded.
        if (fg != null && currentFgNode.equals(node))
            return;
        TocAdapter adapter = getBackgroundAdapter();
        // The back adapter is loaded before its page is moved, so the page is reinserted already
        // showing the new level.
        adapter.setRootNode(node);
        ListView bg = getBackgroundPage();
        if (bg == null)
            bg = createPageView(adapter);
        else {
            // the pager's adapter is detached while the page is taken out of it
            int index = pagerAdapter.views.indexOf(bg);
            pager.setAdapter(null);
            pagerAdapter.views.remove(index);
            pager.setAdapter(pagerAdapter);
            bg.setAdapter(adapter);
        }
        if (node.isLeaf()) {
            // A leaf's row is looked up by its index in its parent, then checked and scrolled into
            // view only when off screen.
            int pos = adapter.getParent(node).indexOf(node);
            bg.setItemChecked(pos, true);
            if (pos < bg.getFirstVisiblePosition() || pos > bg.getLastVisiblePosition())
                bg.setSelection(pos);
        }
        // Index 0 plus setCurrentItem(0) makes this page the front; the previous front moves to
        // index 1 and is the back for the next call.
        pagerAdapter.views.add(0, bg);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
        updatePath();
    }

    public final void updatePath() {
        TocAdapter adapter = getForegroundAdapter();
        if (adapter == null)
            return;
        TocNode node = adapter.rootNode;
        BreadcrumbLayout bar = addressBar;
        ArrayList path = new ArrayList<>();
        // Walks up through the front adapter's parents and inserts each at the head, so the path
        // runs from the top ancestor down to the shown level, each step a title and its level
        // number.
        while (node != null) {
            path.add(0, new Pair<>(node.getTitle(), node.getLevelNo()));
            node = adapter.getParent(node);
        }
        bar.setPath(path);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(busListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(busListener);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        final Context context = this.context;
        final AttributeSet attrs = this.attributeSet;

        // Vertical, so the address bar added first sits above the pager.
        setOrientation(VERTICAL);

        // The view's own attributes are passed on to the bar.
        addressBar = new BreadcrumbLayout(context, attrs);
        addressBar.setBackgroundColor(ContextCompat.getColor(this.context,
                R.color.tree_path_background));
        setAddressBarItemHorizontalPadding(
                this.context.getResources().getDimensionPixelSize(R.dimen.item_padding_normal));
        setAddressBarItemTextSize(this.context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        setAddressBarHeight(this.context.getResources().getDimensionPixelSize(R.dimen.app_bar_height));
        addressBar.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(addressBar);

        pager = new ViewPager(context);
        pagerAdapter = new TocPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TreePageChangeListener(this));
        addView(pager);
    }

    /**
     * A tree shown a level at a time in the list of setAdapter (the older file explorer's folders):
     * a row with children opens them in place, and openParent goes back up a level.
     */
    public interface TreeAdapter extends ListAdapter {
        boolean hasChildren(int position);

        void openChildren(int position);

        /** False at the top level. */
        boolean openParent();

        /** The names of the levels open, from the top. */
        List<String> getPath();
    }

    public TreeAdapter listAdapter;
    public AdapterView.OnItemClickListener itemClickListener;

    /** Shows the tree's open level as the one page, under its path. */
    public void setAdapter(TreeAdapter adapter) {
        listAdapter = adapter;
        ListView page = new ListView(context);
        page.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setDivider(divider);
        page.setDividerHeight(dividerHeight);
        page.setAdapter(adapter);
        page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with children opens them in place and refreshes the path; the click is
                // still passed on to the outside listener afterwards.
                if (listAdapter.hasChildren(position)) {
                    listAdapter.openChildren(position);
                    updateListPath();
                }
                if (itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        // Replaces any table-of-contents pages with this one page; the pager is detached while the
        // list changes.
        pager.setAdapter(null);
        pagerAdapter.views.clear();
        pagerAdapter.views.add(page);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        updateListPath();
    }

    public TreeAdapter getAdapter() {
        return listAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Goes up a level of the tree; false when already at the top. */
    public boolean getParentItems() {
        // Nothing is refreshed when there is no adapter or it is already at the top.
        if (listAdapter == null || !listAdapter.openParent())
            return false;
        updateListPath();
        return true;
    }

    private void updateListPath() {
        ArrayList<Pair<String, Integer>> path = new ArrayList<>();
        List<String> names = listAdapter.getPath();
        // Each name is paired with its depth: names ["A", "B"] give [("A", 0), ("B", 1)].
        for (int i = 0; i < names.size(); i++)
            path.add(new Pair<>(names.get(i), i));
        addressBar.setPath(path);
    }
}
