/*
 * Shows the credit an order needs next to the user's current credit and offers wallet payment,
 * terminal payment or going back. CreditPaymentTask supplies the order data as arguments, which
 * onCreate reads before onCreateView displays them. onAttach binds the host as the
 * OnPaymentListener and onDetach clears it, so clicks after detaching do nothing. Button clicks
 * pass the order list, product type and title to the host unchanged.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.BidiClassifier;
import unnamed.OrderResult;
import unnamed.SeriesItem;

public class PaymentFragment extends Fragment implements View.OnClickListener {
    public TextView creditNeededView;
    public OnPaymentListener paymentListener;
    /**
     * onCreateView dereferences this, so the arguments must contain order_credit_info.
     */
    public OrderResult orderCreditInfo;
    public Button prevButton;
    public TextView currentCreditView;
    public Button walletButton;
    public Button terminalButton;
    public ArrayList<SeriesItem> orderList;
    public String orderTitle;
    public int productType;

    /**
     * PaymentActivity implements this; onAttach rejects hosts that do not.
     */
    public interface OnPaymentListener {

        void onPaymentRequested(PaymentType type, ArrayList<SeriesItem> orders, int productType, String orderTitle);

        void onPaymentClosed();
    }

    /**
     * DIRECT_PAYMENT is sent by the terminal button, and WALLET_PAYMENT by the wallet button.
     */
    public enum PaymentType {DIRECT_PAYMENT, WALLET_PAYMENT}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        ReaderApp.applyLocale(getActivity());
        prevButton = rootView.findViewById(R.id.btnPrev);
        creditNeededView =  rootView.findViewById(R.id.credit_needed);
        currentCreditView = rootView.findViewById(R.id.current_credit_colon);
        walletButton = rootView.findViewById(R.id.wallet_btn);
        terminalButton = rootView.findViewById(R.id.terminal_btn);

        // Amounts are divided by 10 and grouped in US format; with integer amounts, a price of
        // 125000 shows as 12,500 before the currency label.
        creditNeededView.setText(String.format("%s%s %s", getString(R.string.credit_needed), BidiClassifier
                .wrap(-1, NumberFormat.getNumberInstance(Locale.US).format((orderCreditInfo.getPrice() / 10))), getString(R.string.currency_ir)));
        currentCreditView.setText(String.format("%s%s %s", getString(R.string.current_credit), BidiClassifier
                .wrap(-1, NumberFormat.getNumberInstance(Locale.US).format((orderCreditInfo.getCurrentCredit() / 10))), getString(R.string.currency_ir)));

        // All three buttons share onClick, which dispatches on the view id.
        prevButton.setOnClickListener(this);

        walletButton.setOnClickListener(this);
        terminalButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the listener makes later clicks do nothing instead of reaching a detached host.
        paymentListener = null;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_btn:
                if (paymentListener != null) {
                    paymentListener.onPaymentRequested(PaymentType.WALLET_PAYMENT, orderList, productType
                            , orderTitle);
                }
                break;
            case R.id.terminal_btn:
                if (paymentListener != null) {
                    paymentListener.onPaymentRequested(PaymentType.DIRECT_PAYMENT, orderList, productType
                            , orderTitle);
                }
                break;
            case R.id.btnPrev:
                if (paymentListener != null) {
                    paymentListener.onPaymentClosed();
                }
                break;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once rather than
        // failing on the first click.
        if (context instanceof OnPaymentListener) {
            paymentListener = (OnPaymentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPaymentIntractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView uses them; without a bundle, the fields
        // stay null and productType stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderCreditInfo = (OrderResult) bundle.getSerializable("order_credit_info");
            orderList = (ArrayList<SeriesItem>) bundle.getSerializable("order_list");
            orderTitle = bundle.getString("order_title");
            productType = bundle.getInt("product_type");
        }
    }
}
