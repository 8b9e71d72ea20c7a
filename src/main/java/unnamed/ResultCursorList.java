package unnamed;

import android.database.Cursor;

import java.util.AbstractList;

/**
 * Read-only list over the rows of a cursor, each row turned into an item by fromCursor. A null
 * cursor is an empty list; the owner closes the cursor.
 */
public abstract class ResultCursorList<T> extends AbstractList<T> {
    public final Cursor cursor;

    public ResultCursorList(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract T fromCursor(Cursor cursor);

    @Override
    public T get(int index) {
        if (cursor == null || !cursor.moveToPosition(index)) {
            throw new IndexOutOfBoundsException("row " + index);
        }
        return fromCursor(cursor);
    }

    @Override
    public int size() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }
}
