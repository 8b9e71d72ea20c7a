/*
 * Screen for topping up account credit. It shows the current credit and its expiry date from
 * Configuration, nests a CreditPackageFragment that lists packages, and offers a clickable text
 * span that starts a PaymentTask for charge codes. The host context must implement
 * PaymentInteractionListener, or attaching throws. An EventBus subscriber refreshes the credit
 * display on each CreditLoadTask.CreditEvent. It is registered in onCreateView and removed in
 * onDestroyView, so event-driven refreshes only touch views that are set.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BidiClassifier;
import unnamed.CreditLoadTask;
import unnamed.PaymentTask;
import unnamed.StringBuilderFactory;
import unnamed.StringChecks;

public class CreditChargeFragment extends Fragment implements View.OnClickListener {

    public interface PaymentInteractionListener {
    }

    public TextView currentCreditView;
    public TextView expireDateView;
    public LinearLayout expireLayout;
    /**
     * Set from the host context in onAttach.
     */
    public PaymentInteractionListener paymentListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {
            final List products = (List) args.getSerializable("product");
            final int productType = args.getInt("product_type", 0);
            final String orderTitle = args.getString("order_title");
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof PaymentInteractionListener) {
            paymentListener = (PaymentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentIntractionListener");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.credit_charge_layout, container, false);
        expireDateView = view.findViewById(R.id.txtCreditExpireDate);
        currentCreditView = view.findViewById(R.id.txtCurrentCredit);
        expireLayout = view.findViewById(R.id.expire_layout);

        final TextView txtChargeCode = view.findViewById(R.id.txt_charge_code);

        final View root = view.findViewById(R.id.root_view);

        // The root's existing layout params are changed in place, so the inflated layout must give
        // it params.
        final ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        final Context context = getActivity();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        // getSize reports the display size in pixels.
        wm.getDefaultDisplay().getSize(size);

        final int screenWidth = size.x;
        // The default action bar height is the unit here: the panel is the screen width minus one
        // unit, capped at six units.
        final int minimumWidth = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        final int maximumWidth = minimumWidth * 6;

        // For example, with a 56 px unit on a 1080 px screen the width is min(1024, 336) = 336; on
        // a 300 px screen it is min(244, 336) = 244.
        layoutParams.width = Math.min(screenWidth - minimumWidth, maximumWidth);

        // This must come after the three credit views are looked up above, because it writes into
        // them.
        updateCreditInfo();

        final CreditPackageFragment creditPackageFragment = new CreditPackageFragment();
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Using the child fragment manager ties the package list's lifecycle to this fragment.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.credit_packages_layout, creditPackageFragment, null);
        transaction.commit();

        final SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.charge_code_available_msg));
        // index marks where the appended text begins, so only the two spaces and the "click"
        // string become clickable, not the message before them.
        final int index = ssb.length();
        ssb.append(StringBuilderFactory.create("  ").append(getString(R.string.click)).toString());
        ssb.setSpan(new ChargeCodeSpan(), index, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtChargeCode.setText(ssb);
        // LinkMovementMethod is what passes taps in a TextView to a ClickableSpan; without it
        // ChargeCodeSpan.onClick would never fire.
        txtChargeCode.setMovementMethod(LinkMovementMethod.getInstance());


        view.findViewById(R.id.btnPrev).setOnClickListener(this);

        // Registration here is paired with the removal in onDestroyView(). Any exception from that
        // removal is ignored.
        EventBus.getDefault().register(eventSubscriber);

        return view;
    }

    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CreditLoadTask.CreditEvent event) {
            updateCreditInfo();
        }
    };

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(eventSubscriber);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    public final void updateCreditInfo() {
        // The stored credit is divided by 10 and then formatted with US digit grouping, so 125000
        // shows as "12,500".
        currentCreditView.setText(BidiClassifier.wrap(-1,
                NumberFormat.getNumberInstance(Locale.US).format(
                        Configuration.getInstance().getCurrentCredit() / 10)));

        // An empty string stands in when no expiry date is stored, and that hides the expiry row
        // below.
        expireDateView.setText(BidiClassifier.wrap(-1,
                Configuration.getInstance().preferences.getString(ConfigKey.CREDIT_EXPIRE_DATE.getKey(), "")));

        // Visibility follows the text actually set on the view, checked after it was wrapped.
        expireLayout.setVisibility(
                StringChecks.isEmpty(expireDateView.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrev:
                // btnPrev closes the hosting activity.
                getActivity().finish();
                break;
            case R.id.txt_charge_code:
                // The payment task shows a wait message while it connects.
                new PaymentTask(getActivity())
                        .executeWithProgress(getActivity(), R.string.wait_for_connecting_internet);
                break;
        }
    }

    public final class ChargeCodeSpan extends ClickableSpan {
        @Override
        public final void onClick(View view) {
            new PaymentTask(getActivity())
                    .executeWithProgress(getActivity(), R.string.wait_for_connecting_internet);
        }
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The app's chosen locale is applied to the activity again on every configuration change.
        ReaderApp.applyLocale(getActivity());
    }
}
