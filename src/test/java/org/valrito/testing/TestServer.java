package org.valrito.testing;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the server stand-in of stubs/server (on a free port, once per test class loader) and
 * points the app at it through the system property noorreader.server.
 */
public final class TestServer {

    private static HttpServer server;

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = (HttpServer) Class.forName("StoreServer").getMethod("start", int.class, Path.class)
                    .invoke(null, 0, Paths.get("stubs/server/data"));
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("noorreader.server", url);
        return url;
    }

    /** Payments and subscriptions succeed from now on: tests alone may set this. */
    public static void setPaid(boolean paid) throws Exception {
        Class.forName("StoreServer").getField("paid").setBoolean(null, paid);
    }
}
