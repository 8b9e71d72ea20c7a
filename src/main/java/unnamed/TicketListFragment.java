/*
 * Shows the items of one support ticket in a list and loads them 20 at a time through
 * FeedbackClient. onCreate reads the ticket id and active flag from the arguments, turns off swipe
 * refresh, and hands the base fragment an item factory and a loader. onCreateView then sets up a
 * reversed vertical list with even spacing. Each page load stores the ticket detail in
 * ticketResponse. For an unread ticket that loaded without error, it also starts the mark-as-read
 * call.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.support.FeedbackClient;

public class TicketListFragment extends GeneralDynamicFragment {
    public String ticketId;
    public TicketDetail ticketResponse;
    public boolean active;

    /**
     * Stays true until onDataLoaded first runs.
     */
    public boolean firstLoad = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The code below works on the inherited recyclerView, so it runs after super.onCreateView
        // returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(Color.WHITE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout puts item 0 at the bottom, and stacking from the end keeps the list
        // anchored to that edge.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        int padding = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
        // The same item padding goes on all four sides.
        GridSpacingDecoration decoration = new GridSpacingDecoration(padding, padding, padding, padding);
        recyclerView.addItemDecoration(decoration);
        // Every scroll listener already on the list is dropped, so only the one added next stays.
        recyclerView.clearOnScrollListeners();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll with a negative vertical delta is stopped once it is reported;
                // scrolls with a positive delta go on.
                if (dy < 0) {
                    TicketListFragment.this.recyclerView.stopScroll();
                }
            }

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        return view;
    }

    @Override
    public final void onDataLoaded() {
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, ticketId stays null and active false, and the loader and factory
            // are built with those values.
            ticketId = arguments.getString("ticket_id");
            active = getArguments().getBoolean("active");
        }

        // Swipe refresh is turned off, so a pull gesture does not reload the ticket.
        disableSwipeRefresh();

        TicketListFragment.TicketLoader loader = new TicketLoader(getActivity(), ticketId);
        TicketItemFactory filter = new TicketItemFactory(active);

        setViewHolderFactory(filter);
        setDataSource(loader);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.sub_ticket_dynamic_fragment;
    }

    /**
     * Each holder it makes gets the same active flag, taken from the fragment arguments.
     */
    public static final class TicketItemFactory implements ViewHolderFactory<TicketItemViewHolder, TicketItem> {
        public boolean active;

        public TicketItemFactory(boolean active) {
            this.active = active;
        }

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.sub_ticket_item, parent, false);
            return new TicketItemViewHolder(view, active);
        }
    }

    /**
     * Being an inner class, the loader can write the fragment's ticketResponse.
     */
    public final class TicketLoader extends PagedLoader<TicketItem> {
        public String ticketId;

        public TicketLoader(Context context, String ticketId) {
            super(context);
            this.ticketId = ticketId;
            pageSize = 20;
        }

        @Override
        public final DataSource<TicketItem> loadPage(int start, int count) {
            // start/count turns the offset into a page index: start 40 with count 20 asks for page
            // 2. A count of 0 would throw ArithmeticException.
            ApiResult<TicketDetail> result = FeedbackClient.getInstance().getDetail(start/count, count, ticketId);

            // Each page load replaces the stored detail, so it always holds the latest response,
            // possibly null.
            ticketResponse = result.getData();

            ApiListResult<TicketItem> listResult = null;

            // listResult stays null when there is no detail or it has no items; otherwise it
            // carries the list with status 1.
            if (ticketResponse != null && ticketResponse.getItems() != null) {
                List<TicketItem> list = ticketResponse.getItems();
                listResult = new ApiListResult<>();
                listResult.data = list;
                listResult.status = 1;
            }

            // Error code -2 makes the result clear the session; the page is still returned.
            if (result.getErrorCode() == -2) {
                result.clearSession();
            }

            // Marking as read runs on a separate thread. A TicketRefreshEvent is posted
            // only when that call succeeds.
            if (!result.hasError() && ticketResponse != null && ticketResponse.isUnread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This result shadows the page result; ticketId is read from the loader
                        // when the thread runs.
                        ApiResult<String> result = FeedbackClient.getInstance().readTicket(ticketId);
                        if (result != null && !result.hasError()) {
                            EventBus.getDefault().post(new TicketRefreshEvent());
                        }
                    }
                }).start();
            }

            return listResult;
        }
    }

    public static final class TicketRefreshEvent {
        /**
         * Starts false, and no code shown here sets it.
         */
        public boolean needsRefresh = false;
    }
}
