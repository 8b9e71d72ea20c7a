package unnamed;

import org.valrito.noorreader.store.credit.CreditChargeActivity;

/**
 * The credit screen's listener of its package list. The list's rows buy their packages themselves,
 * so the list has nothing to tell it.
 */
public class CreditPackagesListener {

    public CreditPackagesListener(CreditChargeActivity activity) {
    }
}
