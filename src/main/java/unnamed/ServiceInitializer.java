/*
 * Starts the book service and binds it through a new ServiceConnectionHandler, which fills
 * NoorReaderApp.bookService once the binding is made.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.noorreader.NoorReaderApp;
import org.valrito.noorreader.bookserivce.BookService;

/**
 * Starts the book service and binds NoorReaderApp to it; the connection sets
 * NoorReaderApp.bookService.
 */
public class ServiceInitializer implements Runnable {

    @Override
    public void run() {
        Context context = NoorReaderApp.getContext();
        // Marked started before the calls; the connection handler clears it again when the service
        // disconnects.
        NoorReaderApp.bookServiceStarted = true;
        Intent intent = new Intent(context, BookService.class);
        context.startService(intent);
        // BIND_AUTO_CREATE creates the service for the binding if it is not already running.
        context.bindService(intent, NoorReaderApp.setServiceConnection(new ServiceConnectionHandler(context)),
                Context.BIND_AUTO_CREATE);
    }
}
