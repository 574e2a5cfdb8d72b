package obroria.hindidictionaryoffline.hindikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the replacement server on a free port, and waiting on the main looper. */
final class TestSupport {
    private static StubServer server;
    private static StubServer ownConfigServer;

    private TestSupport() {
    }

    /** Starts the replacement server once and points the app at it. */
    static void useServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0, StubServer.CONFIG);
        }
        pointAt(server);
    }

    /** Points the app at a replacement server of its own that serves the given config file. */
    static void useServer(Path config) throws IOException {
        if (ownConfigServer != null) {
            ownConfigServer.stop();
        }
        ownConfigServer = StubServer.start(0, config);
        pointAt(ownConfigServer);
    }

    private static void pointAt(StubServer stubServer) {
        AppConfig.serverUrl = "http://localhost:" + stubServer.port() + "/";
    }

    /** Runs the main looper, with real time passing for background work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
