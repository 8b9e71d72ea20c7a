/*
 * Shows one ticket's thread in a TicketListFragment and offers buttons to add a reply or to close
 * the ticket. It requires a "ticket_id" extra and reads an optional "active" flag, passing both to
 * the fragment; when the ticket is not active, both buttons are hidden. Each button first asks the
 * account to ensure a login, then opens SubTicketDialog or CloseTicketDialog with this activity as
 * listener. CloseTicketDialog reads ticketId from here when it closes the ticket through
 * CloseTicketTask.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.account.INoorAccount;
import org.valrito.android.widget.ButtonEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.support.FeedbackClient;
import org.valrito.noorreader.support.model.TicketThread;

import unnamed.BackgroundTask;
import unnamed.TicketListFragment;

public class TicketTthreadActivity extends BaseDrawerActivity implements SubTicketDialog.SubTicketListener, CloseTicketDialog.CloseTicketListener {

    public static final class EmptyHolder {
    }

    public TicketListFragment ticketFragment;
    public ButtonEx newSubTicketButton;
    public ButtonEx closeTicketButton;
    /**
     * False unless the intent sets it; it decides whether the buttons show and is passed to the
     * fragment.
     */
    public boolean active;

    /**
     * Set from the intent before anything else uses it; the dialogs and CloseTicketTask read it.
     */
    public String ticketId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enableParentActivity(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ticket_id")) {
            ticketId = extras.getString("ticket_id");
            active = extras.getBoolean("active", false);
            TicketThread ticket = extras.getParcelable("ticket");
        } else {
            // Without a ticket id the thread cannot be shown, so creation fails at once.
            throw new RuntimeException("must init ticket id");
        }

        TicketListFragment fragment = new TicketListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ticket_id", ticketId);
        arguments.putBoolean("active", active);
        fragment.setArguments(arguments);
        ticketFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so a recreated activity does
        // not stack copies.
        fragmentTransaction.replace(R.id.sub_ticket_fragment, ticketFragment);
        fragmentTransaction.commit();

        newSubTicketButton = findViewById(R.id.new_sub_ticket);
        newSubTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when ensureLoggedIn returns true.
                if (INoorAccount.getInstance().ensureLoggedIn(TicketTthreadActivity.this)) {
                    SubTicketDialog dialog = new SubTicketDialog(TicketTthreadActivity.this);
                    dialog.listener = TicketTthreadActivity.this;
                    dialog.ticketId = ticketId;
                    // The window can be null, so the animation is set only when it exists.
                    if (dialog.getWindow() != null)
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CommentDialogAnimation;
                    dialog.show();
                }
            }
        });

        closeTicketButton = findViewById(R.id.close_sub_ticket);
        closeTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (INoorAccount.getInstance().ensureLoggedIn(TicketTthreadActivity.this)) {
                    CloseTicketDialog dialog = new CloseTicketDialog(TicketTthreadActivity.this);
                    dialog.closeTicketListener = TicketTthreadActivity.this;
                    if (dialog.getWindow() != null)
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CommentDialogAnimation;
                    dialog.show();
                }
            }
        });

        // Hidden rather than disabled, so an inactive ticket shows only its thread.
        if(!active){
            newSubTicketButton.setVisibility(View.GONE);
            closeTicketButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a Boolean boxed as Object: true when the service does not report the close as
     * failed. CloseTicketDialog attaches a TicketCloseHandler to receive it.
     */
    public static final class CloseTicketTask extends BackgroundTask<Void, Object> {
        public String ticketId;
        public float rating;

        public CloseTicketTask(String ticketId, float rating) {
            this.ticketId = ticketId;
            this.rating = rating;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            FeedbackClient client = FeedbackClient.getInstance();
            return !client.closeTicket(rating, ticketId).isFailed();
        }
    }
}
