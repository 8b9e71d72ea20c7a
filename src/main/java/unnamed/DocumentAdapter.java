package unnamed;

/** The text of a document cut in items (pages or rows) for a reading view; T is the item type. */
public interface DocumentAdapter<T> {

    int getCount();

    CharSequence getItem(int position);

    long getItemId(int position);

    boolean isRightToLeft();
}
