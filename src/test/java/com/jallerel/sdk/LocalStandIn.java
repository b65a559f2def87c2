package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallerel.stub.LocalServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: one stand-in server per sandbox with ParseCloud pointed at it, and a wait that runs the main looper. */
final class LocalStandIn {
    /**
     * Static, so every test in the sandbox shares one server and the property below is set only
     * once.
     */
    static LocalServer server;

    static LocalServer server() throws IOException {
        if (server == null) {
            // Port 0 takes whatever free port the system gives; the URL is built from the port
            // actually bound.
            server = LocalServer.start(0);
            System.setProperty("tank.parseUrl", "http://127.0.0.1:" + server.port() + "/parse");
            // Fails at once if ParseCloud's URL is not the property just set, so no call leaves
            // the local server.
            assertEquals(System.getProperty("tank.parseUrl"), ParseCloud.PARSE_URL); // never the maker's host
        }
        return server;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times, 10 ms apart, about 15 s. Idling the main looper runs the
        // callbacks posted there.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
