package org.valrito.noorreader.store.credit;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CreditInfo;
import unnamed.CreditLoadTask;
import unnamed.CreditListLoader;
import unnamed.CreditPackage;
import unnamed.CreditPackagesFragment;
import unnamed.CreditPackagesListener;
import unnamed.PaymentTask;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * Activity for credit charging
 */
public class CreditChargeActivity extends FragmentActivity implements View.OnClickListener {
    Button prevButton; //previous button, you can return to previous state
    TextView expireDateView; //credit expire data text view
    TextView currentCreditView; //current credit text view
    ViewFlipper flipper; //wizard pages
    CreditPackage creditPackage;

    /**
     * this object wait for credit update events if happens shows new credit value
     */
    private Object eventListener = new Object() {
        // EventBus calls this by its onEvent name, so nothing calls it directly. It is registered
        // at the end of onCreate, so updates posted before that are not seen.
        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CreditLoadTask.CreditEvent event) {
            CreditInfo info = event.getCreditInfo();
            // A null CreditInfo leaves the displayed values unchanged.
            if (info != null) {
                // Unlike BuyFromCreditActivity, the whole string, label included, goes through
                // localizeDigits.
                expireDateView.setText(TextFormatter.localizeDigits(getString(R.string.credit_expire_date) +
                        info.getExpireDate(), TextFormatter.DEFAULT_NUMERALS));
                currentCreditView.setText(TextFormatter.localizeDigits(getString(R.string.current_credit) +
                        info.getCredit() + " " + getString(R.string.rial), TextFormatter.DEFAULT_NUMERALS));
            }
        }
    };

    /**
     * Called when the activity is first created
     * see {@link android.app.Activity}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyLocale(this);
        setContentView(R.layout.credit_charge_layout);

        //find views by id from layout
        flipper = findViewById(R.id.wizardFlipper);
        TextView titleView = findViewById(R.id.txtTitle);
        expireDateView = findViewById(R.id.txtCreditExpireDate);
        currentCreditView = findViewById(R.id.txtCurrentCredit);
        TextView chargeCodeView = findViewById(R.id.txt_charge_code);
        prevButton = findViewById(R.id.btnPrev);

        //set some strings on TextViews
        expireDateView.setText(TextFormatter.localizeDigits(getString(R.string.credit_expire_date) +
                Configuration.getInstance().getCreditExpireDate(), TextFormatter.DEFAULT_NUMERALS));
        // Initial values come from the stored Configuration; later changes arrive through
        // eventListener.
        currentCreditView.setText(TextFormatter.localizeDigits(
                getString(R.string.current_credit) + Configuration.getInstance().getCurrentCredit() + " " + getString(R.string.rial),
                TextFormatter.DEFAULT_NUMERALS));

        //create credit package list fragment
        new CreditListLoader();
        // The fragment goes into credit_packages_layout, a page of the flipper. onClick compares
        // the current page against this id to know it is back on the first page.
        CreditPackagesFragment packagesFragment = new CreditPackagesFragment();
        packagesFragment.setListener(new CreditPackagesListener(this));
        getSupportFragmentManager().beginTransaction().
                add(R.id.credit_packages_layout, packagesFragment).commit();

        //theme this view
        ViewUtils.applyFont(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
        ViewUtils.applyFont(currentCreditView, Configuration.UIItem.DEFAULT);
        ViewUtils.applyFont(expireDateView, Configuration.UIItem.DEFAULT);
        ViewUtils.setFont(prevButton);
        ViewUtils.setFont(chargeCodeView);

        //add styles to chargeCode text view span
        SpannableString codeChargeString = new SpannableString(chargeCodeView.getText());
        // Colour and underline cover the whole text, from 0 to its length. EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge unstyled.
        codeChargeString.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.ebo_blue_dark)), 0, codeChargeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeChargeString.setSpan(new UnderlineSpan(), 0, codeChargeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chargeCodeView.setText(new SpannableStringBuilder(codeChargeString));

        //add click listeners
        chargeCodeView.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        //set transactions animations
        flipper.setInAnimation(this, R.anim.slide_in_left);
        // Forward-direction animations. onClick swaps in the reverse pair before going back and
        // leaves them set.
        flipper.setOutAnimation(this, R.anim.slide_out_right);
        //register this object to credit update events
        EventBus.getDefault().register(eventListener);
    }

    /**
     * Called when the activity is destroyed
     * see {@link android.app.Activity}
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        super.onDestroy();
    }

    /**
     * Getter for selected credit package
     *
     * @return the credit package
     */
    @SuppressWarnings("unused")
    public CreditPackage getCreditPackage() {
        return creditPackage;
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        //click behaviour on previous button
        if (view.getId() == R.id.btnPrev) {
            // The button label holds the state. While it reads back, a click steps back one page.
            // Any other label closes the activity.
            if (prevButton.getText().toString().equals(getString(R.string.back))) {
                flipper.setInAnimation(this, R.anim.slide_in_right);
                flipper.setOutAnimation(this, R.anim.slide_out_left);
                flipper.showPrevious();
                // On the first page again the label becomes cancel, so the next click finishes.
                if (flipper.getCurrentView().getId() == R.id.credit_packages_layout) {
                    prevButton.setText(R.string.cancel);
                }
                //exit from activity
            } else
                finish();
        } else if (view.getId() == R.id.txt_charge_code) //show charge code dialog
            new PaymentTask(this).execute();
    }

    /**
     * called when configuration changed
     * see {@link android.app.Activity} details
     *
     * @param newConfig see params of {@link android.app.Activity#onConfigurationChanged}
     *                  to get more information
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    /**
     * Enumeration for payment type
     */
    @SuppressWarnings("unused")
    public static enum PaymentType {
        INTERNET
        , MOBILE
    }
}
