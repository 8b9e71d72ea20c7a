/*
 * One click listener shared by the update screen's three buttons, turning the clicked view's id
 * into the matching user action on the activity.
 */
package unnamed;

import android.view.View;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorreader.R;

/**
 * The accept, later and ignore buttons of the update screen, each handed on as its user action.
 */
public final class UpdateButtonClickListener implements View.OnClickListener {
    public final UpdateActivity activity;

    public UpdateButtonClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the three buttons falls through and does nothing.
        if (id == R.id.btn_accept)
            activity.handleUserAction(ApplicationUpdate.UserAction.Action.ACCEPT);
        else if (id == R.id.btn_later)
            activity.handleUserAction(ApplicationUpdate.UserAction.Action.LATER);
        else if (id == R.id.btn_ignore)
            activity.handleUserAction(ApplicationUpdate.UserAction.Action.IGNORE);
    }
}
