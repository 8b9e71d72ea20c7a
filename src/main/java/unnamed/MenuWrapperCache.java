/*
 * Wraps support-library menu items and submenus in platform MenuItem and SubMenu wrappers. One
 * wrapper is cached per source object, so repeated calls return the same instance. Each cache is
 * created on its first use, and objects that aren't support types are returned as they are,
 * without caching.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapperCache {

    public final Context context;
    /**
     * Null until the first support item is wrapped; keyed by the source item.
     */
    public SimpleMap<SupportMenuItem, MenuItem> menuItemCache;
    public SimpleMap<SupportSubMenu, SubMenu> subMenuCache;

    public MenuWrapperCache(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (!(menuItem instanceof SupportMenuItem)) {
            return menuItem;
        }
        SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
        if (menuItemCache == null) {
            menuItemCache = new SimpleMap<>();
        }
        // On a miss, a wrapper is built with the shared context and stored, so a later call with
        // the same item returns it.
        MenuItem wrappedMenuItem = menuItemCache.getOrDefault(supportMenuItem, null);
        if (wrappedMenuItem == null) {
            wrappedMenuItem = new MenuItemWrapper(context, supportMenuItem);
            menuItemCache.put(supportMenuItem, wrappedMenuItem);
        }
        return wrappedMenuItem;
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (!(subMenu instanceof SupportSubMenu)) {
            return subMenu;
        }
        SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
        if (subMenuCache == null) {
            subMenuCache = new SimpleMap<>();
        }
        SubMenu subMenuAdapter = subMenuCache.getOrDefault(supportSubMenu, null);
        if (subMenuAdapter == null) {
            subMenuAdapter = new SubMenuWrapper(context, supportSubMenu);
            subMenuCache.put(supportSubMenu, subMenuAdapter);
        }
        return subMenuAdapter;
    }

}
