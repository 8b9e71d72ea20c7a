/*
 * Records in NoorReaderApp's static fields whichever of its two services binds or unbinds, telling
 * them apart by binder type on connect and by class name on disconnect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.valrito.noorreader.NoorReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.util.ApplicationUpdateService;

/**
 * Keeps NoorReaderApp's book and update services as they connect and disconnect.
 */
public class ServiceConnectionHandler implements ServiceConnection {

    /**
     * The context is not kept; the handler only writes NoorReaderApp's fields.
     */
    public ServiceConnectionHandler(Context context) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder's own class picks the field to set; a binder of any other type is ignored.
        if (service instanceof BookService.LocalBinder) {
            NoorReaderApp.bookService = (BookService) ((BookService.LocalBinder) service).getService();
        } else if (service instanceof ApplicationUpdateService.LocalBinder) {
            NoorReaderApp.updateService = ((ApplicationUpdateService.LocalBinder) service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // No binder is given on disconnect, so the service's class name is compared, and the
        // started flag that ServiceInitializer sets is cleared with the service field.
        if (name.getClassName().equals(BookService.class.getName())) {
            NoorReaderApp.bookService = null;
            NoorReaderApp.bookServiceStarted = false;
        } else if (name.getClassName().equals(ApplicationUpdateService.class.getName())) {
            NoorReaderApp.updateService = null;
            NoorReaderApp.updateServiceStarted = false;
        }
    }
}
