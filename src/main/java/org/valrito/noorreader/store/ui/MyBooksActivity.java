/*
 * Shows the user's books in three pager pages, in order purchased, subscribed and all, with
 * BaseSeriesActivity getting the adapter from createPagerAdapter. Each page's fragment gets a
 * MyBooksDataSource for its list type, and the subscription flag comes from that type. Every
 * resume marks the My Books entry as the selected drawer item.
 */
package org.valrito.noorreader.store.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.model.MyBooksListType;

import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.MyBooksDataSource;
import unnamed.BaseSeriesActivity;
import unnamed.SeriesDynamicFragment;

public class MyBooksActivity extends BaseSeriesActivity {
    @Override
    public final PagerAdapter createPagerAdapter() {
        return new MyBooksPagerAdapter();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mnu_mybooks);
        enableParentActivity(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_mybooks);
    }

    public final class MyBooksPagerAdapter extends FragmentPagerAdapter {

        /**
         * This order sets page positions and titles: 0 PURCHASED, 1 SUBSCRIBED, 2 ALL.
         */
        public MyBooksListType[] listTypes = new MyBooksListType[]{MyBooksListType.PURCHASED, MyBooksListType.SUBSCRIBED, MyBooksListType.ALL};

        public MyBooksPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public final Fragment getItem(int i) {
            GeneralDynamicFragment fragment = null;
            // All three pages, the ALL page included, take MY_BOOK's name as their fragment tag.
            BasketSeriesFragment.FragmentType fragmentType = BasketSeriesFragment.FragmentType.MY_BOOK;

            MyBooksListType type = listTypes[i];
            switch (type) {
                case PURCHASED:
                case SUBSCRIBED:
                    // Purchased and subscribed share the basket fragment and differ only in the
                    // subscription flag and the data source's list type.
                    fragment = BasketSeriesFragment.newInstance(fragmentType, type.isInSubscription());
                    fragment.fragmentTag =  fragmentType.name();
                    fragment.setDataSource(new MyBooksDataSource(MyBooksActivity.this, type));
                    break;
                case ALL:
                    // The ALL page uses SeriesDynamicFragment instead of the basket fragment, fed
                    // by the same kind of data source.
                    fragment = SeriesDynamicFragment.newInstance(type.isInSubscription());
                    fragment.fragmentTag = fragmentType.name();
                    fragment.setDataSource(new MyBooksDataSource(MyBooksActivity.this, type));
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return listTypes.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return listTypes[position].getTitle(MyBooksActivity.this);
        }
    }

}
