package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Search suggestions of an about document: the rows holding the typed text, each shown by a
 * snippet around the first match; a suggestion's id is the item's serial number.
 */
public final class SuggestionsAdapter extends CursorAdapter {
    public static final int MAX_SUGGESTIONS = 50;
    public static final int SNIPPET = 40;
    public CharSequence query = "";
    public BiblioDocument document;

    public SuggestionsAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        query = constraint == null ? "" : constraint;
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "text"});
        String q = query.toString().trim().toLowerCase();
        BiblioDocument doc = document;
        if (doc == null || q.isEmpty()) {
            return cursor;
        }
        for (int i = 0; i < doc.getCount() && cursor.getCount() < MAX_SUGGESTIONS; i++) {
            String text = doc.getItem(i).toString();
            int at = text.toLowerCase().indexOf(q);
            if (at >= 0) {
                int start = Math.max(0, at - SNIPPET);
                String snippet = text.substring(start, Math.min(text.length(), at + q.length() + SNIPPET)).replace('\n', ' ');
                cursor.addRow(new Object[]{doc.items.get(i).getSerialNo(), (start > 0 ? "…" : "") + snippet});
            }
        }
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
    }
}
