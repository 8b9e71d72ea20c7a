/*
 * Opens the subscription item's URL with a view intent on click, passing along the item's title
 * and the value of StoreViewHelper.isInSubscription for the bar's context.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class SubscriptionLinkClickListener implements View.OnClickListener {
  public final ButtonBarView barView;
  public final SubscriptionItem item;

  public SubscriptionLinkClickListener(ButtonBarView buttonBarView, SubscriptionItem subscriptionItem) {
    this.barView = buttonBarView;
    this.item = subscriptionItem;
  }

  @Override
  public final void onClick(View view) {
    ButtonBarView buttonBarView = this.barView;
    SubscriptionItem subscriptionItem = this.item;
    buttonBarView.getClass();
    // The in_subscription extra is computed at click time, not when the listener is made.
    buttonBarView.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(subscriptionItem.url)).putExtra("in_subscription", StoreViewHelper.isInSubscription(buttonBarView.getContext())).putExtra("title", subscriptionItem.title));
  }
}
