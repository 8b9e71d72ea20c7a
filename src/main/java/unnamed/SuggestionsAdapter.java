package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Search suggestions of an about document: the rows holding the typed text, each shown by a
 * snippet around the first match; a suggestion's id is the item's serial number. Made with a list
 * of past queries instead (the older search screen), the suggestions are those queries holding the
 * typed text, all of them for no text.
 */
public final class SuggestionsAdapter extends CursorAdapter {
    public static final int MAX_SUGGESTIONS = 50;
    public static final int SNIPPET = 40;
    public CharSequence query = "";
    public BiblioDocument document;

    public SuggestionsAdapter(Context context) {
        super(context, null, 0);
    }

    public List<String> source;

    public SuggestionsAdapter(Context context, List<String> source) {
        super(context, null, 0);
        setSuggestions(source);
    }

    /** The past queries to suggest from; the list shows those holding the last typed text. */
    public void setSuggestions(List<String> source) {
        this.source = source;
        changeCursor(runQueryOnBackgroundThread(query));
    }

    /** The text of the suggestion at the position. */
    public String getSuggestion(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor == null ? null : cursor.getString(1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        query = constraint == null ? "" : constraint;
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "text"});
        String q = query.toString().trim().toLowerCase();
        BiblioDocument doc = document;
        if (doc == null && source != null) {
            for (int i = 0; i < source.size() && cursor.getCount() < MAX_SUGGESTIONS; i++) {
                if (source.get(i).toLowerCase().contains(q))
                    cursor.addRow(new Object[]{i, source.get(i)});
            }
            return cursor;
        }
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
