package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A small dialog of choices shown for a view the reader touched, each on at most a number of
 * lines; a subclass gives the choices and what choosing one does.
 */
public abstract class PopupDialog {

    protected final Activity activity;
    private final int theme;
    private int maxLines = Integer.MAX_VALUE;
    private boolean cancelable = true;
    private Dialog dialog;

    public PopupDialog(Activity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    public PopupDialog setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    protected abstract List<String> getChoices();

    protected abstract void onChoice(int position);

    /** Shows the choices; the anchor is the view they were asked for. */
    public void show(View anchor) {
        dialog = new Dialog(activity, theme);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, getChoices()) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setMaxLines(maxLines);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                onChoice(position);
            }
        });
        dialog.setContentView(list);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
