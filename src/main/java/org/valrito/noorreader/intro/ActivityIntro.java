/*
 * Runs a three-page intro in a ViewPager with a circle indicator. The next button advances one
 * page at a time; on the last page it records that the intro was visited and opens the store. The
 * cancel button records the same flag and opens the library instead. Both exits finish this
 * activity, and the locale is reapplied on create, start and configuration change.
 */
package org.valrito.noorreader.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.IntroLastPageFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.IntroPageFragment;
import unnamed.IntroMiddlePageFragment;

public class ActivityIntro extends AppCompatActivity implements View.OnClickListener {
    public ViewPager pager;
    public CircleIndicator indicator;
    public Button nextButton;
    public Button cancelButton;

    /**
     * The pager gets its adapter before the indicator is attached to it, so the indicator sees the
     * three pages.
     */
    public final void init() {
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_enter:
                // Index 2 is the last of the three pages from getCount. For example, a tap on page
                // 1 moves to page 2, and a tap on page 2 leaves for the store.
                if (pager.getCurrentItem() < 2) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    Configuration.getInstance().setConfigValue(ConfigKey.SUBSCRIPTION_INTRO_VISITED, Boolean.TRUE);
                    StoreActivity.start(this);
                    finish();
                }
                break;
            case R.id.txt_cancel:
                Configuration.getInstance().setConfigValue(ConfigKey.SUBSCRIPTION_INTRO_VISITED, Boolean.TRUE);
                LibraryActivity.start(ActivityIntro.this);
                finish();
                break;
        }

    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen locale's resources.
        ReaderApp.applyLocale(this);
        setContentView(R.layout.activity_intro);
        pager = findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the index of the first page currently shown. Once the pager rests on
                // the last page it is 2 and the button reads as the subscription action; otherwise
                // it reads as next.
                if (position == 2)
                    nextButton.setText(getString(R.string.show_subscription_page));
                else
                    nextButton.setText(getString(R.string.next));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.txt_enter);
        cancelButton = findViewById(R.id.txt_cancel);
        // init is called only after all three views are assigned, since it uses each of them.
        init();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ReaderApp.applyLocale(this);
    }

    public final class IntroPagerAdapter extends FragmentPagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions beyond 2 return null, but getCount limits the pager to positions 0 to 2.
         */
        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new IntroPageFragment();
                case 1:
                    return new IntroMiddlePageFragment();
                case 2:
                    return new IntroLastPageFragment();
                default:
                    return null;
            }
        }

        @Override
        public final int getCount() {
            return 3;
        }


    }
}
