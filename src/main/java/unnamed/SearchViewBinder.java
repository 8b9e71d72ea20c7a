/*
 * Turns a SearchView's query text changes into QueryTextEvent emissions for an RxJava subscriber.
 * Each subscription installs a query listener and adds a close listener to the subscriber, so it
 * is unsubscribed with the subscription. The current query is then emitted at once. Subscribing
 * must happen on the main thread.
 */
package unnamed;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import rx.Observable;
import rx.Subscriber;

public final class SearchViewBinder implements Observable.OnSubscribe {
   public final SearchView searchView;

   public SearchViewBinder(final SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public final void call(final Object o) {
      final Subscriber subscriber = (Subscriber) o;
      // Views may only be touched on the main thread; any other thread gets an
      // IllegalStateException naming that thread.
      if (Looper.myLooper() == Looper.getMainLooper()) {
         final SearchQueryListener queryListener = new SearchQueryListener(this, subscriber);
         final SearchViewCloseListener closeListener = new SearchViewCloseListener(this);
         subscriber.add(closeListener);
         // Setting the listener replaces any earlier one, so only the latest subscriber receives
         // query events.
         this.searchView.setOnQueryTextListener(queryListener);
         final SearchView view = this.searchView;
         final CharSequence query = view.getQuery();
         // Subscribers get the current query right away instead of waiting for the first edit.
         subscriber.onNext(new QueryTextEvent(view, query, false));
      } else {
         StringBuilder message = StringBuilderFactory.create("Expected to be called on the main thread but was ");
         message.append(Thread.currentThread().getName());
         throw new IllegalStateException(message.toString());
      }
   }
}
