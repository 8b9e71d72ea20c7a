package org.valrito.testing;

import org.robolectric.Robolectric;
import org.valrito.noorreader.bookserivce.BookService;

import unnamed.RemoteBinderBase;

/** What Robolectric leaves out of the start: the bound book service. */
public final class Services {

    private Services() {
    }

    /** Hands the app the book service its start binds (Robolectric connects bindings without one). */
    public static BookService bookService() {
        BookService service = Robolectric.setupService(BookService.class);
        RemoteBinderBase.getInstance().binders.put(BookService.class, service.binder);
        return service;
    }
}
