package unnamed;

/** Told by a PageView which page it now shows. */
public interface PageTrackListener {

    void onPageChanged(int pagePosition);
}
