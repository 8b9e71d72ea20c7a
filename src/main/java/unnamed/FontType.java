package unnamed;

/**
 * The places of the older screens' text that AppSettings.getFont gives a typeface for.
 */
public enum FontType {
    DEFAULT, MESSAGE, LIST_ITEM_BOLD
}
