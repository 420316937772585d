package com.belrorio.irishtides;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tides server's stand-in: one local MockWebServer for the whole run. RestClient builds its
 * service once, so the tides.api.url setting points it here before it is first used.
 */
final class TidesServer {

    static final MockWebServer SERVER = start();

    private TidesServer() {
    }

    private static MockWebServer start() {
        MockWebServer server = new MockWebServer();
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("tides.api.url", server.url("/").toString());
        return server;
    }

    /** Queues the small tide table in src/test/resources/tides.json as the next answer. */
    static void enqueueTable() throws IOException {
        try (InputStream in = TidesServer.class.getResourceAsStream("/tides.json")) {
            SERVER.enqueue(new MockResponse().setBody(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Runs the main looper until the sync's progress dialog closes, then once more. */
    static void awaitSync() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> !dialog.isShowing());
    }

    /** Runs the main looper until done holds, for up to ten seconds, then once more. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
