package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.support.FeedbackClient;

/**
 * Lists the items of one ticket, 20 per page, and marks an unread ticket as read after loading.
 */
public class TicketListFragment extends GeneralDynamicFragment {
    public String ticketId;
    public TicketDetail ticketResponse;
    public boolean active;

    public boolean firstLoad = true;

    @Override
    public final View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.B(inflater, container, savedInstanceState);

        view.setBackgroundColor(Color.WHITE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(j());
        layoutManager.o1(RecyclerView.VERTICAL);
        layoutManager.m(null);
        if (true != layoutManager.w) {
            layoutManager.w = true;
            layoutManager.z0();
        }
        layoutManager.p1(true);
        recyclerView.setLayoutManager(layoutManager);
        int padding = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
        GridSpacingDecoration decoration = new GridSpacingDecoration(padding, padding, padding, padding);
        recyclerView.n(decoration);
        ArrayList arrayList = recyclerView.l0;
        if (arrayList != null) {
            arrayList.clear();
        }

        recyclerView.o(new RecyclerView.r() {
            @Override
            public final void b(RecyclerView recyclerView, int dx, int dy) {
                // Reacts only to upward scrolls, that is, a negative dy.
                if (dy < 0) {
                    TicketListFragment.this.recyclerView.x0();
                }
            }

            @Override
            public final void a(int newState, RecyclerView recyclerView) {

            }
        });

        return view;
    }

    @Override
    public final void onDataLoaded() {
        // Cleared after the first load. Nothing in this class reads it afterwards.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public final void z(Bundle savedInstanceState) {
        super.z(savedInstanceState);

        // Without arguments, ticketId stays null and active stays false.
        Bundle arguments = this.g_2;
        if (arguments != null) {
            ticketId = arguments.getString("ticket_id");
            active = this.g_2.getBoolean("active");
        }

        disableSwipeRefresh();

        // Built after the arguments are read, so the loader and factory get this ticket's id and
        // state.
        TicketListFragment.TicketLoader loader = new TicketLoader(j(), ticketId);
        TicketItemFactory filter = new TicketItemFactory(active);

        setDataFilter(filter);
        setDataSource(loader);
    }

    @Override
    public final void C() {
        this.G = true;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.sub_ticket_dynamic_fragment;
    }

    public static final class TicketItemFactory implements ItemViewFactoryBase<TicketItemViewHolder, TicketItem> {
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

    public final class TicketLoader extends PagedLoader<TicketItem> {
        public String ticketId;

        public TicketLoader(u50 context, String ticketId) {
            super(context);
            this.ticketId = ticketId;
            // Page size 20: loadPage then receives count 20 with start at multiples of 20.
            pageSize = 20;
        }

        @Override
        public final DataSource<TicketItem> loadPage(int start, int count) {
            // The page index is start / count, so start 40 with count 20 requests page 2. count
            // must not be zero.
            ApiResult<TicketDetail> result = FeedbackClient.getInstance().getDetail(start/count, count, ticketId);

            // Stored on the enclosing fragment, which is why TicketLoader is an inner, non-static
            // class.
            ticketResponse = result.getData();

            // Stays null when the response or its item list is missing.
            ApiListResult<TicketItem> listResult = null;

            if (ticketResponse != null && ticketResponse.getItems() != null) {
                List<TicketItem> list = ticketResponse.getItems();
                listResult = new ApiListResult<>();
                listResult.items = list;
                listResult.status = 1;
            }

            if (result.getErrorCode() == -2) {
                result.handleError();
            }

            // Marking as read runs on a separate thread. A TicketRefreshEvent is passed to
            // l00.b().f only when that call succeeds.
            if (!result.hasError() && ticketResponse.isUnread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<String> result = FeedbackClient.getInstance().readTicket(ticketId);
                        if (result != null && !result.hasError()) {
                            final TicketRefreshEvent event = new TicketRefreshEvent();
                            String uuid = ticketId;
                            l00.b().f(event);
                        }
                    }
                }).start();
            }

            return listResult;
        }
    }

    public static final class TicketRefreshEvent {
        public boolean needsRefresh = false;
    }
}
