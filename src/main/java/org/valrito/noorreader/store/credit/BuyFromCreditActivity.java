package org.valrito.noorreader.store.credit;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * Activity for dialog that has not enough Credit
 * to buy requested book and ask user for charging account
 */
public class BuyFromCreditActivity extends FragmentActivity implements View.OnClickListener {

    Button chargeButton;
    int totalPrice;
    TextView currentCreditView;
    TextView creditNeededView;
    TextView creditAlarmView; //todo Is neccesary?
    TextView titleView;

    /**
     * Called when the activity is first created
     * see {@link android.app.Activity}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReaderApp.applyLocale(this);
        setContentView(R.layout.buy_from_credit_layout);

        //sets the dialog dimensions
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Full screen width and half the height (7/14). The maths is integer, so a 1920 px high
        // screen gives 960 px.
        getWindow().setLayout(screenWidth, screenHeight * 7 / 14);

        Bundle pack = getIntent().getExtras();
        // The starter must put "total_price" in the extras. getExtras() is null when no extras
        // were set, and a missing key reads as 0.
        totalPrice = pack.getInt("total_price");

        //find views by ids from layout
        titleView = findViewById(R.id.txtTitle);
        chargeButton = findViewById(R.id.btnChargeCredit);
        creditNeededView = findViewById(R.id.txtCreditNeeded);
        currentCreditView = findViewById(R.id.txtCurrentCredit);
        creditAlarmView = findViewById(R.id.txtCreditAlarm);

        //theme this view
        ViewUtils.setFont(titleView);
        ViewUtils.setFont(creditNeededView);
        ViewUtils.setFont(currentCreditView);
        ViewUtils.setFont(creditAlarmView);

        //set some strings on TextViews
        creditNeededView.setText(getString(R.string.credit_needed) + TextFormatter.localizeDigits(
                Integer.toString(totalPrice), TextFormatter.DEFAULT_NUMERALS));
        // Here and above, only the number goes through localizeDigits; the label is prepended
        // unchanged.
        currentCreditView.setText(getString(R.string.current_credit) + TextFormatter.localizeDigits(
                Integer.toString(Configuration.getInstance().getCurrentCredit()), TextFormatter.DEFAULT_NUMERALS));

        //set a click listener on charge button
        chargeButton.setOnClickListener(this);
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnChargeCredit) {
            Intent goToCreditChargeActivity = new Intent(this, CreditChargeActivity.class);
            startActivity(goToCreditChargeActivity);
            // Closing this dialog means leaving the charge screen does not return here.
            finish();
        }
    }

    /**
     * called when configuration changed
     * see {@link android.app.Activity} details
     *
     * @param newConfig config which changed
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied after every configuration change, once the framework has handled the new
        // configuration.
        ReaderApp.applyLocale(this);
    }
}
