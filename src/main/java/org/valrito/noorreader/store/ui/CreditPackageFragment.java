/*
 * Lists credit packages in a vertical list and tells the host which package was tapped. Its loader
 * fetches the whole product list in one call. When a product came in the "product" argument, the
 * loader keeps only packages whose amount plus the user's current credit reaches the product's
 * price. Each row decodes a Base64 image for its package and stores the package as the row's tag.
 * A shared click listener reads that tag back and passes the package to
 * PackageSelectionListener.onPackageSelected. The host must implement that listener; it is set in
 * onAttach and cleared in onDetach.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import androidx.core.content.ContextCompat;

import unnamed.ApiListResult;
import unnamed.BaseViewHolder;
import unnamed.BidiClassifier;
import unnamed.CreditPackage;
import unnamed.DataSource;
import unnamed.PagedLoader;
import unnamed.ProductInfo;
import unnamed.ViewHolderFactory;
import unnamed.ViewUtils;

public class CreditPackageFragment extends GeneralDynamicFragment<CreditPackageFragment.CreditPackageViewHolder, CreditPackage> {

    public CreditPackageFragment() {
        fragmentTag = "CreditPackageFragment";
    }

    /**
     * Stays null when there is no "product" argument, and then the loader keeps every package.
     */
    public ProductInfo selectedProduct;
    public PackageSelectionListener listener;

    public interface PackageSelectionListener {

        void onPackageSelected(CreditPackage creditPackage);

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PackageSelectionListener) {
            listener = (PackageSelectionListener) context;
        } else {
            // Any host that does not implement PackageSelectionListener fails at attach time.
            throw new RuntimeException(context.toString() + " must implement OnPaymentIntractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared here, and the click listener checks it for null, so a tap after detaching calls
        // nothing.
        listener = null;
    }

    public final class CreditPackageLoader extends PagedLoader<CreditPackage> {

        public CreditPackageLoader(FragmentActivity context) {
            super(context);
            // loadPage ignores offset and pageSize and returns the full list on every call.
            pageSize = Integer.MAX_VALUE;
        }

        @Override
        public final DataSource<CreditPackage> loadPage(int offset, int pageSize) {

            final ApiListResult dm = StoreService.getInstance().getProductsList();

            if (selectedProduct != null) {
                // The credit is read once per load, so every package is compared against the same
                // value.
                final int currentCredit = Configuration.getInstance().getCurrentCredit();

                // drop packages that cannot cover the product's price together with the current credit
                for (int i = 0; i < dm.data.size(); i++) {
                    // For example, with a price of 500 and a credit of 120, a 300 package is
                    // dropped (420 < 500), while a 380 package stays (500 is not below 500).
                    if ((((CreditPackage) dm.data.get(i)).getAmount() + currentCredit)
                            < selectedProduct.getPrice()) {
                        dm.data.remove(i);
                        // Stepping back after remove(i) re-checks the package that moved into slot
                        // i; without it the next package would be skipped.
                        i--;
                    }
                }
            }

            return dm;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {
            selectedProduct = (ProductInfo) args.getSerializable("product");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = super.onCreateView(inflater, container, savedInstanceState);

        getContext();
        // Orientation 1 is vertical, and items are not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setBackgroundColor(Color.WHITE);

        final DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark);
        if (drawable == null) {
            // Fails fast if the divider drawable cannot be resolved, before it is set on the
            // decoration.
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);

        setViewHolderFactory(new CreditPackageAdapterFactory());

        // The data source is set last, after the layout manager, the divider and the row factory
        // are in place.
        this.setDataSource(new CreditPackageLoader(getActivity()));
        return root;
    }

    public final class CreditPackageAdapterFactory implements ViewHolderFactory<CreditPackageViewHolder, CreditPackage> {

        /**
         * One listener is shared by all rows, and it tells them apart only by the package that
         * bind() stored in each row's tag.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final CreditPackage creditPackage = (CreditPackage) view.getTag();

                // A row that bind() has not tagged yet ignores taps.
                if (creditPackage == null)
                    return;

                if (listener != null) {
                    listener.onPackageSelected(creditPackage);
                }

            }
        };

        @NonNull
        @Override
        public final BaseViewHolder createViewHolder(@NonNull Context context, @NonNull ViewGroup parent) {

            final View view = LayoutInflater.from(context).inflate(
                    R.layout.credit_package_item_layout, parent, false);

            final CreditPackageViewHolder creditPackageViewHolder = new CreditPackageViewHolder(view);

            view.setOnClickListener(clickListener);

            return creditPackageViewHolder;
        }
    }

    public static final class CreditPackageViewHolder extends BaseViewHolder<CreditPackage> {

        public CreditPackageViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtCreditPackage);
            imageView = itemView.findViewById(R.id.imgCreditPackage);
        }

        public TextView titleView;
        public ImageView imageView;

        @Override
        public final void bind(CreditPackage creditPackage) {
            // A null package leaves the row as it was, including its previous tag.
            if (creditPackage == null) {
                return;
            }

            // INVISIBLE is the mode passed for the hidden case, which keeps the title's space in
            // the row.
            ViewUtils.setTextOrHide(titleView,
                    BidiClassifier.wrap(-1,
                            creditPackage.getTitle()),
                    View.INVISIBLE);

            // Base64.decode throws IllegalArgumentException on bad input; decodeByteArray returns
            // null for bytes that are not an image, and then the previous image stays.
            final byte[] image = Base64.decode(creditPackage.getImage(), Base64.DEFAULT);
            final Bitmap imageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

            if (imageView != null && imageBitmap != null) {
                try {
                    imageView.setImageBitmap(imageBitmap);
                } catch (Exception e) {
                    imageView.setImageBitmap(null);
                }
            }

            // The tag is set last, and clickListener reads it to know which package was tapped.
            itemView.setTag(creditPackage);
        }
    }

}
