/*
 * Binds one series row in a store list: the title, a zero-padded book count with a series label,
 * and a child button that appears only when the series has sub-series. Tapping the row opens
 * SeriesActivity for the bound series. Tapping the child button swaps the host list activity's
 * main frame for a fragment listing this series' subjects and puts that change on the back stack.
 * bind must run first, because both click paths read the series it stores.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreListActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class BookSeriesViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * log10(9999) is about 3.99996; adding 1 and truncating gives 4, so counts are padded to four
     * digits.
     */
    public final int maxCountDigits = (int)(Math.log10(9999.0) + 1.0);
    public Context context;
    public TextView titleView;
    public TextView bookCountView;
    public ImageView childButton;
    public BookSeriesViewHolder.SeriesListener listener;
    public SubjectInfo series;

    public BookSeriesViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        this.titleView = view.findViewById(R.id.title);
        this.bookCountView = view.findViewById(org.valrito.noorreader.R.id.book_count);
        this.childButton = view.findViewById(org.valrito.noorreader.R.id.child);
        // In right-to-left layouts, both text views align to the right edge while staying
        // vertically centred.
        if (LayoutUtils.checkRtlLayout()) {
            this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            this.bookCountView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // The child button shares this onClick with the row, and onClick tells the two apart by
        // the view id.
        this.childButton.setOnClickListener((v) -> {
            this.onClick(v);
        });
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() != org.valrito.noorreader.R.id.child) {
            // The language is read as a tag on the clicked row view, so that tag must be set by
            // whatever code populates the row.
            StoreService.StoreLanguage languageId = (StoreService.StoreLanguage)view.getTag(org.valrito.noorreader.R.id.lang);
            Context context = view.getContext();
            // series stays null until bind receives a non-null item, and then a row tap does
            // nothing.
            if (this.series != null) {
                context.startActivity((new Intent(context, SeriesActivity.class)).putExtra("title", this.series.getTitle()).putExtra("category", SeriesActivity.SeriesMaster.SUBJECT).putExtra("master_id", this.series.getId()).putExtra("languageId", languageId).putExtra("in_subscription", StoreViewHelper.isInSubscription(context)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else if (this.listener != null) {
            // The listener is cast to StoreListActivity, so any other SeriesListener
            // implementation fails here with a ClassCastException.
            StoreListActivity activity = (StoreListActivity) this.listener;
            if (this.series.getChildCount() > 0) {
                StoreListActivity.StoreListPage page = (StoreListActivity.StoreListPage) activity.getIntent().getSerializableExtra("none_series_page");
                GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
                // If the activity's intent carries no languageId extra, the subject view factory
                // gets UNKNOWN.
                StoreService.StoreLanguage language = activity.getIntent().hasExtra("languageId")
                        ? (StoreService.StoreLanguage) activity.getIntent().getSerializableExtra("languageId")
                        : StoreService.StoreLanguage.UNKNOWN;
                (activity.subjectAdapter = new SubjectAdapter(activity)).subjectId = Integer.valueOf(this.series.getId());
                // The new adapter is stored on the activity and scoped to this series' id, and the
                // fragment uses it as its data source.
                fragment.setDataSource(activity.subjectAdapter);
                fragment.setViewHolderFactory(new StoreViewHelper.StoreSubjectViewFactory(language, activity));
                // The fragment tag comes from the page enum passed in the activity's
                // none_series_page extra.
                fragment.fragmentTag = page.fullName();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Fade animations are given for enter and exit and for the pop on back, so both
                // directions fade.
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(org.valrito.noorreader.R.id.frame_main, fragment);
                // Adding to the back stack lets back return to the previous list instead of
                // leaving the activity.
                transaction.addToBackStack("subject");
                transaction.commit();
            }
        }

    }

    @Override
    public final void bind(Object item) {
        // A null item returns without changes, so the holder keeps whatever it showed before.
        SubjectInfo series = (SubjectInfo)item;
        if (series != null) {
            this.series = series;
            String title = BidiClassifier.normalize(series.getTitle());
            // INVISIBLE rather than GONE keeps the empty title's space, so rows stay aligned.
            ViewUtils.setTextOrHide(this.titleView, title, View.INVISIBLE);
            int bookCount = this.series.getBookCount();

            try {
                // If formatting throws, the trace is printed and the count view keeps its earlier
                // content.
                ViewUtils.setTextOrHide(this.bookCountView, this.formatBookCount(bookCount), View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button shows only for series that have children.
            if (series.getChildCount() > 0) {
                this.childButton.setVisibility(View.VISIBLE);
            } else {
                this.childButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Nothing is released on unbind, so series and listener keep their last values.
     */
    @Override
    public final void unbind() {
    }

    // Pads the count with leading zeros and hides the padding with a transparent span.
    public final Spannable formatBookCount(int number) {
        String numberStr = String.valueOf(number);
        int prefixLength = numberStr.length();
        String formatted = TranslationUpdater.appendIntAndString(StringBuilderFactory.create("%1$"), this.maxCountDigits, "s");
        // String.format right-aligns the number in a space-padded field and replace turns those
        // spaces into zeros, so 37 becomes 0037.
        numberStr = String.format(formatted, numberStr).replace(' ', '0');
        // The label is appended after the replace, so its separating space is not turned into a
        // zero.
        numberStr = numberStr + StringBuilderFactory.create(" ").append(this.context.getString(org.valrito.noorreader.R.string.series)).toString();
        // Digits are localized for the configured app language.
        String result = BidiClassifier.localizeDigits(numberStr, Configuration.getInstance().getLanguage());
        Spannable spanned = Spannable.Factory.getInstance().newSpannable(result);
        // Colour 0 is fully transparent, so the padding zeros take up width but stay invisible.
        // For 37 the span covers 4 - 2 = 2 chars. 33 is SPAN_EXCLUSIVE_EXCLUSIVE. With more than
        // four digits no zero is padded and the span is empty.
        spanned.setSpan(new ForegroundColorSpan(0), 0, Math.max(0, this.maxCountDigits - prefixLength), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * The interface declares no methods, and onClick only uses it as a StoreListActivity.
     */
    public interface SeriesListener {
    }
}
