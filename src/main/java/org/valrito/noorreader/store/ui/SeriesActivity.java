/*
 * Lists series for one master, such as a subject, author, publisher, tag, package or a top or new
 * list, on one or more tabs. onCreate takes the master, its id and the language either from a VIEW
 * URI or from intent extras, before calling super.onCreate. createPagerAdapter picks the tab
 * categories for the master. SeriesPagerAdapter.getItem builds each tab's fragment with a data
 * source filtered by the master and id.
 */
package org.valrito.noorreader.store.ui;

import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.BasketDetailsSeriesSource;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.OthersDownloadSeriesSource;
import unnamed.PagedLoader;
import unnamed.BaseSeriesActivity;
import unnamed.SeriesDataSource;
import unnamed.SeriesDynamicFragment;

public class SeriesActivity extends BaseSeriesActivity {
    public SeriesMaster seriesMaster;
    /**
     * UNKNOWN means no language filter is applied.
     */
    public StoreService.StoreLanguage language;
    /**
     * Selects the subscription theme and the first tab of the default tab set.
     */
    public boolean inSubscription;
    /**
     * Kept as a string; it is parsed to an int for TAG, COLLECTION, AUTHOR and PUBLISHER, passed
     * as-is for SUBJECT, and given to the loaders for OTHERS_DOWNLOAD and PACKAGE.
     */
    public String masterId;

    public final class SeriesPagerAdapter extends FragmentPagerAdapter {

        public SeriesFilter.SeriesCategory[] categories;

        public SeriesPagerAdapter(SeriesFilter.SeriesCategory... seriesCategories) {
            super(SeriesActivity.this.getSupportFragmentManager());
            categories = seriesCategories;
        }

        @Override
        public final Fragment getItem(int position) {
            SeriesMaster seriesMaster = SeriesActivity.this.seriesMaster;
            SeriesFilter.SeriesCategory category = categories[position];
            SeriesDynamicFragment fragment;

            boolean inSubscription = SeriesActivity.this.getIntent().getBooleanExtra("in_subscription", false);

            // OTHERS_DOWNLOAD and PACKAGE ignore the tab category and load 30 items per page by
            // masterId; only the PACKAGE fragment gets a listener, registered under the source's
            // id.
            if (seriesMaster == SeriesMaster.OTHERS_DOWNLOAD) {
                PagedLoader prevSeriesSource = new OthersDownloadSeriesSource(SeriesActivity.this, masterId);
                prevSeriesSource.pageSize = 30;
                fragment = SeriesDynamicFragment.newInstance(false);
                fragment.setDataSource(prevSeriesSource);
            } else if (seriesMaster == SeriesMaster.PACKAGE) {
                BasketDetailsSeriesSource basketDetailsSeriesSource = new BasketDetailsSeriesSource(SeriesActivity.this, masterId);
                basketDetailsSeriesSource.pageSize = 30;

                fragment = BasketSeriesFragment.newInstance(BasketSeriesFragment.FragmentType.GENERAL, false);
                BasketSeriesListener basketSeriesListener = new BasketSeriesListener((BasketSeriesFragment) fragment);
                basketDetailsSeriesSource.registerListener(basketDetailsSeriesSource.getId(), basketSeriesListener);

                fragment.setDataSource(basketDetailsSeriesSource);
            } else {
                // Other masters share one filtered source: the tab's category, the default order,
                // the language when known, and at most one filter for the master.
                SeriesDataSource seriesSource = new SeriesDataSource(SeriesActivity.this);
                SeriesFilter seriesFilter = seriesSource.filter;
                seriesFilter.putFilterValue(SeriesFilter.Filter.CATEGORY, category);
                seriesFilter.putFilterValue(SeriesFilter.Filter.ORDER, SeriesFilter.OrderBy.DEFAULT);
                if (SeriesActivity.this.language != StoreService.StoreLanguage.UNKNOWN) {
                    seriesFilter.putFilterValue(SeriesFilter.Filter.LANGUAGES,
                            String.valueOf(SeriesActivity.this.language.getValue()));
                }
                // The top and new masters have no case here, so they are filtered by category
                // alone; for example, TOP_PAYED gives just the TOP_PAID category.
                switch (seriesMaster) {
                    case TAG:
                        // Integer.parseInt throws NumberFormatException if masterId is not
                        // numeric.
                        seriesFilter.putFilterValue(SeriesFilter.Filter.TAG, Integer.parseInt(SeriesActivity.this.masterId));
                        break;
                    case SUBJECT:
                        seriesFilter.putFilterValue(SeriesFilter.Filter.SUBJECTS, SeriesActivity.this.masterId);
                        break;
                    case COLLECTION:
                        seriesFilter.putFilterValue(SeriesFilter.Filter.OWNER, Integer.parseInt(SeriesActivity.this.masterId));
                        break;
                    case AUTHOR:
                        seriesFilter.putFilterValue(SeriesFilter.Filter.AUTHOR, Integer.parseInt(SeriesActivity.this.masterId));
                        break;
                    case PUBLISHER:
                        seriesFilter.putFilterValue(SeriesFilter.Filter.PUBLISHER, Integer.parseInt(SeriesActivity.this.masterId));
                        break;
                }
                fragment = SeriesDynamicFragment.newInstance(inSubscription);
                fragment.setDataSource(seriesSource);
            }
            // Every page of this activity gets the same tag, for example SeriesMaster_AUTHOR.
            fragment.fragmentTag = seriesMaster.fullName();
            return fragment;
        }

        @Override
        public final int getCount() {
            return categories.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return categories[position].getTitle();
        }
    }

    @Override
    public final PagerAdapter createPagerAdapter() {
        SeriesFilter.SeriesCategory[] cs;
        // Top and new lists get a single matching tab, and OTHERS_DOWNLOAD, TAG and PACKAGE a
        // single ALL tab; other masters get three tabs, starting with TOP_DOWNLOAD in subscription
        // mode and TOP_FREE_DOWNLOAD otherwise.
        switch (seriesMaster) {
            case TOP_FREE_DOWNLOAD:
                cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD};
                break;
            case TOP_DOWNLOAD:
                cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_DOWNLOAD};
                break;
            case TOP_PAYED:
                cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_PAID};
                break;
            case NEW:
                cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.NEW};
                break;
            case OTHERS_DOWNLOAD:
            case TAG:
            case PACKAGE:
                cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.ALL};
                break;
            default:
                if (inSubscription) {
                    cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_DOWNLOAD,
                            SeriesFilter.SeriesCategory.NEW, SeriesFilter.SeriesCategory.ALL};

                } else {
                    cs = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD,
                            SeriesFilter.SeriesCategory.NEW, SeriesFilter.SeriesCategory.ALL};

                }
        }
        return new SeriesPagerAdapter(cs);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        inSubscription = getIntent().getBooleanExtra("in_subscription", false);
        if (inSubscription) {
            // The theme is set before super.onCreate, as Android requires for it to apply to the
            // views.
            setTheme(R.style.Theme_ebo_Subscription_Reverse);
        }
        // For a VIEW URI with host author, a path ending in /12 and a languageId query, the master
        // is AUTHOR and masterId is "12"; a host that names no enum constant makes valueOf throw.
        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
            Uri data = getIntent().getData();
            masterId = data.getLastPathSegment();
            seriesMaster = SeriesMaster.valueOf(data.getHost().toUpperCase(Locale.US));
            language = StoreService.StoreLanguage.fromValue(data.getQueryParameter("languageId"));
        } else {
            masterId = getIntent().getStringExtra("master_id");
            seriesMaster = (SeriesMaster) getIntent().getSerializableExtra("category");
            // Without a languageId extra the language is UNKNOWN, so no language filter is added.
            language = getIntent().hasExtra("languageId") ? (StoreService.StoreLanguage)
                    getIntent().getSerializableExtra("languageId") : StoreService.StoreLanguage.UNKNOWN;
        }
        super.onCreate(savedInstanceState);
    }

    public enum SeriesMaster {
        /**
         * Constant names double as deep link hosts after upper-casing, so renaming one changes
         * which URIs resolve.
         */
        SUBJECT, COLLECTION, AUTHOR, PUBLISHER, PACKAGE, TAG, OTHERS_DOWNLOAD, TOP_DOWNLOAD, TOP_FREE_DOWNLOAD, TOP_PAYED, NEW;

        public String fullName() {
            return "SeriesMaster_" + name();
        }
    }
}
