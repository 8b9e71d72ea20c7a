package unnamed;

import org.valrito.noorreader.R;

/**
 * Attribute sets the app's own views read (res/values/attrs_a8a.xml, attrs_older_views.xml,
 * tstore_values.xml), in the order they index them.
 */
public final class PageViewStyleables {
    public static final int[] LazyStickyTextView = R.styleable.LazyStickyTextView;
    public static final int[] PageView = R.styleable.PageView;
    public static final int[] PageSwitcher = R.styleable.PageSwitcher;
    public static final int[] TREE_LIST_VIEW = R.styleable.TreeListView;
    public static final int[] QuickActionItemView = R.styleable.QuickActionItemView;
    /** The auto-complete field reads no attribute of its own. */
    public static final int[] smartAutoCompleteAttrs = {};
    public static final int[] ScreenCutter = R.styleable.ScreenCutter;
    public static final int[] FlowLayout = R.styleable.ExtendedFlowLayout;
    public static final int[] FlowLayout_Layout = R.styleable.ExtendedFlowLayout_Layout;
    public static final int[] DocumentListItemView = R.styleable.DocumentListItemView;
    public static final int[] DocumentShelfItemView = R.styleable.DocumentShelfItemView;
    public static final int[] StoreView = R.styleable.StoreView;

    private PageViewStyleables() {
    }
}
