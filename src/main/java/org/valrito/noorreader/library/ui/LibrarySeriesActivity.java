/*
 * Opens a library list limited to one subject or one owner taken from the launching intent, and
 * closes itself if the intent holds neither. The chosen filter is stored in a field that the
 * single-page pager adapter hands to a new LibraryFragment through a LibraryListAdapter data
 * source. The toolbar title is also made to scroll as a marquee so long names stay readable.
 */
package org.valrito.noorreader.library.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.library.model.LibraryFilter;

import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.LibraryListAdapter;
import unnamed.Owner;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.Subject;

public class LibrarySeriesActivity extends LibraryActivity {

    public static final int DEFAULT_INDEX = 0;

    public LibraryFilter filter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Added to the intent before super.onCreate, so the extra is already present while the
        // superclass sets itself up.
        getIntent().putExtra("include_search_toolbar", true);
        super.onCreate(savedInstanceState);

        enableParentActivity(true);

        filter = new LibraryFilter();

        Subject subject = (Subject) getIntent().getSerializableExtra("subject");
        // A subject wins when both extras are present; with neither, finish() closes the activity,
        // though the rest of onCreate still runs.
        if (subject != null) {
            setTitle(subject.name);
            filter.setFilter(LibraryFilter.Filter.SUBJECT, subject.id);
        } else {
            Owner owner = (Owner) getIntent().getSerializableExtra("owner");
            if (owner != null) {
                setTitle(owner.ownerName);
                filter.setFilter(LibraryFilter.Filter.OWNER, owner.ownerId);
            } else {
                finish();
            }
        }

        try {
            // The title TextView is reached by reflection through the toolbar's private field, and
            // any failure, such as the field being absent, is caught and leaves the default title.
            Field field = getToolbar().getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            TextView title = (TextView) field.get(getToolbar());
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setFocusable(true);
            // A limit of -1 makes the marquee repeat forever; it only scrolls while the view is
            // single-line and focused, which is why focus is enabled.
            title.setMarqueeRepeatLimit(-1);
            title.setHorizontallyScrolling(true);
            title.setFocusableInTouchMode(true);
            title.setFreezesText(true);
        } catch (Exception ignored) {
        }

    }

    @Override
    public final PagerAdapter createPagerAdapter() {
        return new SeriesPagerAdapter();
    }

    public final class SeriesPagerAdapter extends FragmentPagerAdapter {

        public SeriesPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public final Fragment getItem(final int position) {
            // Each page gets a fresh data source that shares the activity's filter object.
            LibraryListAdapter adapter = new LibraryListAdapter(LibrarySeriesActivity.this);
            adapter.filter = filter;
            GeneralDynamicFragment fragment = new LibraryFragment();

            // The tag records which filter is in effect, and the card factory copies it onto every
            // card view.
            if (filter.getFilter(LibraryFilter.Filter.SUBJECT) != null) {
                fragment.fragmentTag = "LibraryMaster_SUBJECT";
            } else {
                fragment.fragmentTag = "LibraryMaster_OWNER";
            }

            fragment.setDataSource(adapter);

            return fragment;
        }

        @Override
        public final int getCount() {
            // The pager always has exactly one page, and its title is left empty.
            return 1;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return "";
        }

    }
}
