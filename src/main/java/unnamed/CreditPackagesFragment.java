package unnamed;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.credit.CreditPackageItemView;

/**
 * The list of credit packages on sale on the older credit screen, one row a package; a row's tap
 * buys its package.
 */
public class CreditPackagesFragment extends LoadableFragment<CreditPackage> {

    private CreditPackagesListener listener;

    public CreditPackagesFragment() {
        super(R.layout.credit_packages_list_layout, R.id.grid_view, R.id.loading_progress);
        logTag = "CreditPackagesFragment";
        setItemView(R.layout.credit_package_item_view, CreditPackageItemView.class, Integer.MAX_VALUE);
        setLoader(new CreditListLoader());
    }

    public void setListener(CreditPackagesListener listener) {
        this.listener = listener;
    }
}
