/*
 * Binds the application context to ApplicationUpdateService, creating the service if needed, with
 * a ServiceConnectionHandler for the connection; NoorReaderApp.updateServiceStarted is set first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.noorreader.NoorReaderApp;
import org.valrito.util.ApplicationUpdateService;

/**
 * Binds NoorReaderApp to the update service; the connection sets NoorReaderApp.updateService.
 */
public class UpdateServiceInitializer implements Runnable {

    @Override
    public void run() {
        Context context = NoorReaderApp.getContext();
        // The flag is set before binding, whatever bindService then returns.
        NoorReaderApp.updateServiceStarted = true;
        context.bindService(new Intent(context, ApplicationUpdateService.class),
                new ServiceConnectionHandler(context), Context.BIND_AUTO_CREATE);
    }
}
