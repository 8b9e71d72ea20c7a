package org.valrito.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.bookserivce.BookService;

import unnamed.RemoteBinderBase;

/** What Robolectric leaves out of the start: the bound book service. */
public final class Services {

    private Services() {
    }

    /** Binds the book service as the system binds it (Robolectric connects bindings without one). */
    public static BookService bookService() {
        Application app = RuntimeEnvironment.getApplication();
        BookService service = Robolectric.buildService(BookService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookService.class),
                service.onBind(new Intent(app, BookService.class)));
        RemoteBinderBase.getInstance().bind(BookService.class, BookService.LocalBinder.class, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        return service;
    }
}
