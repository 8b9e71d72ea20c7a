package unnamed;

/** Text direction carried from one run of parsed text to the next: -1, 1, or 0 for none yet. */
public final class DirectionState {
    public int direction;
}
