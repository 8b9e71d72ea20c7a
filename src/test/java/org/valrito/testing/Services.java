package org.valrito.testing;

import org.robolectric.Robolectric;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;

import unnamed.RemoteBinderBase;

/** What Robolectric leaves out of the start: the bound book service, and the store client on the server stand-in. */
public final class Services {

    private Services() {
    }

    /** Hands the app the book service its start binds (Robolectric connects bindings without one). */
    public static BookService bookService() {
        BookService service = Robolectric.setupService(BookService.class);
        RemoteBinderBase.getInstance().binders.put(BookService.class, service.binder);
        return service;
    }

    /** Starts the server stand-in; the store client is made anew on it. */
    public static void server() throws Exception {
        TestServer.start();
        StoreService.instance = null;
    }

    /** Singletons outlive a test in Robolectric's shared class loader: these are made anew on this test's app. */
    public static void reset() {
        Configuration.instance = null;
        StoreService.instance = null;
        LibraryDataProvider.instance = null;
    }
}
