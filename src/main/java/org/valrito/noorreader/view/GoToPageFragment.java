/*
 * Shows a dialog where the reader picks a section and types a page number, then moves the bottom
 * bar's page slider to that page. onCreate copies the sections, the per-section page lists and the
 * current page from the PageProvider, and takes the current page's top section as the starting
 * section. onCreateView builds the views from those copies, so it depends on onCreate having run
 * first, which the fragment lifecycle ensures. A section spinner appears only when there is more
 * than one section, and its selection updates currentSection. The Go button looks the typed text
 * up in the current section's pages and either jumps and closes or shows an error toast.
 */
package org.valrito.noorreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import unnamed.BidiClassifier;
import unnamed.ToastHelper;

/**
 * The provider must be passed in. The system rebuilds a shown dialog (after a rotation or a
 * process restore) through the empty constructor, without a provider, and that copy closes itself.
 * The lint check against the other constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public final class GoToPageFragment extends DialogFragment {
    /**
     * Supplies the data the dialog reads once, in onCreate; later changes on the provider's side
     * are not seen by an open dialog.
     */
    public interface PageProvider {
        List<Section> getSections();

        /**
         * The code relies on outer index i holding the pages of getSections().get(i); each Page
         * gives the number string that is matched and the slider position that is jumped to.
         */
        List<List<Page>> getPageList();

        Page getCurrentPage();
    }

    /**
     * Null when the system rebuilt the dialog through the empty constructor; onCreate and
     * onCreateView both check it before any use.
     */
    public PageProvider provider;

    //data
    public List<Section> sections;
    public List<List<Page>> pageList;
    public Page currentPage;
    /**
     * Section whose pages the Go button searches; it starts as the current page's top section and
     * then follows the spinner.
     */
    public Section currentSection;

    //ui
    public Spinner sectionSpinner;
    public SmartAutoCompleteTextView pageInput;
    public Button goButton;

    public GoToPageFragment() {
    }

    public GoToPageFragment(PageProvider provider) {
        this.provider = provider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rebuilt copy without a provider has already asked to be dismissed in onCreate, so it
        // builds no views.
        if (provider == null)
            return null;
        final View view = inflater.inflate(R.layout.fragment_goto_page, container, false);

        sectionSpinner = view.findViewById(R.id.spinner);
        pageInput = view.findViewById(R.id.auto_complete);
        goButton = view.findViewById(R.id.go);


        // With a single section there is nothing to choose, so the spinner is hidden and
        // currentSection stays the one taken from the current page.
        if (sections.size() > 1) {
            ArrayList<String> sectionNames = new ArrayList<>();
            for (Section section : sections) {
                sectionNames.add(section.getTitle());
            }

            ArrayAdapter sectionAdapter = new SectionAdapter(getContext(), sectionNames);

            sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sectionSpinner.setAdapter(sectionAdapter);
            sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {

                    ArrayList<String> list = new ArrayList<String>();
                    for (Page page : GoToPageFragment.this.pageList.get(position)) {
                        list.add(page.getNumber());
                    }


                    // Spinner positions follow the order of sections, so position 2 selects
                    // sections.get(2), and the Go button then searches that section's page list.
                    currentSection = sections.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Section numbers are treated as 1-based here: section 3 selects spinner position 2.
            sectionSpinner.setSelection(currentSection.getSectionNo() - 1);
        } else {
            sectionSpinner.setVisibility(View.GONE);
        }

        goButton.setOnClickListener(v -> {
            String input = pageInput.getText().toString();
            int index = -1;
            // Page numbers are strings compared case-insensitively, so typing "iv" finds a page
            // numbered "IV"; the first match wins. The list index is the section number minus one,
            // the same 1-based numbering as the spinner.
            for (Page page : GoToPageFragment.this.pageList.get(currentSection.getSectionNo() - 1)) {
                if (input.equalsIgnoreCase(page.getNumber())) {
                    index = page.getPosition();
                    break;
                }
            }
            // index stays -1 when nothing matched, which shows the error toast and leaves the
            // dialog open for another try.
            if (index >= 0) {
                ((BookViewBottomBar) provider).pageSlider.setProgress(index);
                // dismissAllowingStateLoss does not throw when the host has already saved its
                // state, as a plain dismiss would.
                dismissAllowingStateLoss();
            } else {
                ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, getContext(), getContext().getString(R.string.error_no_page)).show();
            }
        });
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismissing here ends a copy rebuilt by the system without a provider; returning skips
        // the reads that would need it.
        if (provider == null) {
            dismissAllowingStateLoss();
            return;
        }

        sections = provider.getSections();
        pageList = provider.getPageList();
        currentPage = provider.getCurrentPage();
        // Starting from the current page's top part makes the dialog open on the section being
        // read.
        currentSection = currentPage.getTopPart();
    }

    /**
     * Spinner adapter over section titles that restyles every row, closed and dropped down alike,
     * with the regular font, bidi-wrapped text and a dark grey colour.
     */
    public final class SectionAdapter<E> extends ArrayAdapter<E> {

        public SectionAdapter(Context context, ArrayList list) {
            super(context, android.R.layout.simple_spinner_item, list);
            Configuration.getInstance();
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, so the id passed to onItemSelected equals the
            // position.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);

            // The platform spinner row layouts used by this adapter are single TextViews, so the
            // cast holds.
            TextView tv = ((TextView) view);

            tv.setTypeface(Font.REGULAR.getTypeface());
            tv.setText(BidiClassifier.wrap(-1, tv.getText().toString()));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_900));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View view = super.getDropDownView(position, convertView, parent);

            TextView tv = ((TextView) view);

            tv.setTypeface(Font.REGULAR.getTypeface());
            // Same styling as getView, so the open list looks like the closed spinner.
            tv.setText(BidiClassifier.wrap(-1, tv.getText().toString()));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_900));

            return view;
        }
    }
}
