package com.meldalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.login.LoginManager;
import com.meldalio.network.UserStatusListenerObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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
        // Every test gets its own server, and the app finds it through feed.server.
        System.setProperty("feed.server", server.url());
    }

    @After
    public void stopServer() {
        // The signed-in profile and the observer list live in singletons that outlive the test.
        // The next test must start signed out, with no stale lists observing.
        LoginManager.getInstance().logOut();
        UserStatusListenerObserver.getInstance().deleteObservers();
        System.clearProperty("feed.server");
        server.stop();
    }

    /** The limits asked of a path, oldest first. */
    protected List<Integer> limits(String path) {
        // The asked request "/feed?limit=12" for path "/feed" gives 12. Everything up to the last
        // "limit=" is stripped, so limit must be the last parameter.
        return server.asked().stream().filter(q -> q.startsWith(path + "?"))
                .map(q -> Integer.valueOf(q.replaceAll(".*limit=", ""))).toList();
    }

    /** Points the app at a port that takes requests and answers none until it is closed. */
    protected static ServerSocket silentServer() throws IOException {
        // Port 0 picks a free port. accept() is never called, so connections queue in the backlog
        // and requests hang until the socket closes.
        ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        System.setProperty("feed.server", "http://127.0.0.1:" + silent.getLocalPort());
        return silent;
    }

    /** Runs the main looper until done holds (answers arrive on it), 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms of looper time make the 10 s. The real 10 ms sleep gives network
        // threads time to post their answers.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(10);
        }
    }

    /** Counts the list's reloads from now on. */
    public static AtomicInteger reloads(RecyclerView list) {
        AtomicInteger reloads = new AtomicInteger();
        // Counts onChanged only, that is notifyDataSetChanged. Range notices such as inserts are
        // not counted.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads.incrementAndGet();
            }
        });
        return reloads;
    }

    /** A pull: refreshing on and the layout's listener called. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The refresh listener is private, so it is read by reflection. setRefreshing(true) alone
        // never calls it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A pull; answers whether it still refreshes once the main looper has run a while. */
    public static boolean swipe(SwipeRefreshLayout swipe) throws Exception {
        pull(swipe);
        // A true result means the spinner was still on after the full wait.
        waitFor(() -> !swipe.isRefreshing());
        return swipe.isRefreshing();
    }
}
