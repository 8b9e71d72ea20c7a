package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;

/**
 * Looks a selected word up in the dictionary service and shows the word and its entries, group by
 * group, in a bottom sheet that opens expanded. The system rebuilds a shown sheet (after a rotation
 * or a process restore) through the empty constructor, without a word, and that copy closes itself.
 */
@SuppressLint("ValidFragment")
public final class DictionaryDialog extends BottomSheetDialogFragment {
    public final String word;
    public TextView textView;
    public TextView titleView;

    public DictionaryDialog() {
        this(null);
    }

    public DictionaryDialog(String word) {
        this.word = word;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (word == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        textView = new TextView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.loading);
        titleView = new TextView(getContext());
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(word);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(textView);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleView);
        content.addView(scroll);
        StoreService.getInstance().searchDictionary(new RawRequest(word)).enqueue(new WordInfoHolder(this));
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(content);
        dialog.setOnShowListener(new BottomSheetShowListener(this));
        return dialog;
    }

    /** Each group's title in bold, then its entries as "title: value" lines. */
    public void show(RawResponse answer) {
        if (textView == null)
            return;
        if (answer == null || answer.getGroups() == null || answer.getGroups().isEmpty()) {
            textView.setText(R.string.dictionary_not_found);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (RawResponse.Group group : answer.getGroups()) {
            int start = text.length();
            text.append(group.getTitle() == null ? "" : group.getTitle()).append('\n');
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (group.getEntries() != null)
                for (RawResponse.Entry entry : group.getEntries())
                    text.append(entry.getTitle() == null ? "" : entry.getTitle() + ": ").append(entry.getValue()).append('\n');
        }
        textView.setText(text);
    }
}
