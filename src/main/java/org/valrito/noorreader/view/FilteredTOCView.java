/*
 * Builds a table-of-contents panel entirely in code: a top bar with a close button and a filter
 * text box, and below it a ListView of entries. The panel starts INVISIBLE, and the close button
 * hides it again. Each text change cancels any pending filter and schedules a TocFilterTask after
 * filterDelayMs, so only the last edit in a quick burst is applied. The task reaches the adapter
 * through the static getTocAdapter, and setTocList must have created that adapter before any
 * filtering runs.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.FontType;
import unnamed.TocAdapter;
import unnamed.TocEntry;
import unnamed.TocFilterTask;

/**
 * Table Of Content View.
 */
public class FilteredTOCView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * The debounce delay: a filter runs only after typing has paused for this many milliseconds.
     */
    private final int filterDelayMs = 100;/* in milli-second */
    private ListView tocList;
    private TocAdapter tocAdapter;
    /**
     * Created in the constructor with the no-argument Handler constructor, so filter tasks run on
     * the looper of the thread that constructed this view.
     */
    private Handler handler;
    private Context context;

    public static TocAdapter getTocAdapter(FilteredTOCView view) {
        return view.tocAdapter;
    }

    public FilteredTOCView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        handler = new Handler();
        setupViews(attrs);
    }

    public FilteredTOCView(Context context) {
        this(context, null);
    }

    public void setTocList(List<TocEntry> tocList) {
        // Each call builds a new adapter, replacing the list's previous adapter and its filter
        // state.
        tocAdapter = new TocAdapter(context, tocList);
        this.tocList.setAdapter(tocAdapter);
    }

    private void setupViews(AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Top part of view
        LinearLayout top = new LinearLayout(context);
        // The top bar uses the filtered_toc_top_height dimension as its height, and the close
        // button uses the same value as its width, making it square.
        top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.filtered_toc_top_height)));
        top.setOrientation(HORIZONTAL);

        ImageButton close = new ImageButton(context);
        close.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.filtered_toc_top_height), ViewGroup.LayoutParams.MATCH_PARENT));
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        close.setImageResource(R.drawable.ic_action_close);
        close.setOnClickListener(this);
        top.addView(close);

        EditText filterText = new EditText(context);
        filterText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        filterText.addTextChangedListener(this);
        filterText.setTypeface(AppSettings.getInstance().getTypeface(FontType.DEFAULT));
        // Text in the filter box is aligned to the right.
        filterText.setGravity(Gravity.RIGHT);

        top.addView(filterText);
        addView(top);

        // Down part of view
        tocList = new ListView(context, attrs);
        tocList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tocList);

        /* Initial visibility state for view is INVISIBLE */
        setVisibility(INVISIBLE);
    }

    /**
     * Assign an {@link AdapterView.OnItemClickListener} to list-view.
     *
     * @param onItemClickListener The listener that will be called when an item
     *                            in the list is clicked.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        tocList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onClick(View v) {
        // Hides the panel on any click, but the close button is the only view that registers this
        // listener.
        setVisibility(INVISIBLE);
    }

    /* Text filter methods */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // removeCallbacksAndMessages(null) drops every pending task on this handler; typing "a"
        // and then "ab" within 100 ms runs the filter only once. The live Editable is passed, so
        // the task reads the text as it is when it runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TocFilterTask(this, editable), filterDelayMs);
    }
}
