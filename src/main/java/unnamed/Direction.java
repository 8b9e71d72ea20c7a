package unnamed;

/** Layout direction of the table-of-contents path bar. */
public enum Direction {
    LTR,
    RTL
}
