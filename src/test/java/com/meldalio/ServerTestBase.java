package com.meldalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.login.LoginManager;
import com.meldalio.network.UserStatusListenerObserver;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the server replacement and points the app at it; signs out and forgets observers after
 * each test, since singletons outlive a test.
 */
public abstract class ServerTestBase {
    protected FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = FeedServer.start();
        System.setProperty("feed.server", server.url());
    }

    @After
    public void stopServer() {
        LoginManager.getInstance().logOut();
        UserStatusListenerObserver.getInstance().deleteObservers();
        System.clearProperty("feed.server");
        server.stop();
    }

    /** Runs the main looper until done holds (answers arrive on it), 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(10);
        }
    }
}
