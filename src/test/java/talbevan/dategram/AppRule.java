package talbevan.dategram;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Starts the backend stand-in on 127.0.0.1, points the app's server setting at it, and launches
 * MainActivity; waits let the main looper run until a condition holds.
 */
public class AppRule extends ExternalResource {

    public Backend backend;
    public MainActivity activity;
    private boolean located;
    private String device;

    @Override
    protected void before() {
        backend = Backend.start();
        prefs().edit().putString("server_host", backend.host()).commit();
        if (device != null) {
            android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, device);
        }
        if (located) {
            prefs().edit().putString("pref_saved_latitude", "48.1372")
                    .putString("pref_saved_longitude", "11.5756").commit();
        }
    }

    @Override
    protected void after() {
        backend.shutdown();
    }

    public SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** A saved location (Munich, where the backend's photos are), so the feed opens at once. */
    public AppRule located() {
        located = true;
        return this;
    }

    /** The device id (Android id) the app signs in with, e.g. "seed-anna" for the backend's Anna. */
    public AppRule as(String device) {
        this.device = device;
        return this;
    }

    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Launches and waits for the signed-in user's feed. */
    public MainActivity launchToFeed() throws Exception {
        MainActivity a = launch();
        waitFor(() -> a.hasUserProfile() && a.getFeedItems().size() > 1);
        return a;
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out\n" + screenText());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the looper run for a while, for replies that change nothing one can wait on. */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public String screenText() {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The row at this adapter position of the current screen's list, scrolled to and laid out. */
    public View row(int position) throws Exception {
        android.support.v7.widget.RecyclerView list = activity.getCurrentFragment().getView()
                .findViewById(com.talbevan.lovefeed.R.id.my_recycler_view);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The number of rows in the current screen's list. */
    public int rows() {
        return ((android.support.v7.widget.RecyclerView) activity.getCurrentFragment().getView()
                .findViewById(com.talbevan.lovefeed.R.id.my_recycler_view)).getAdapter().getItemCount();
    }

    /** Taps a tab (0 feed, 1 events, 2 messages). */
    public void tab(int position) throws Exception {
        ((android.support.design.widget.TabLayout) activity.findViewById(com.talbevan.lovefeed.R.id.tabs))
                .getTabAt(position).select();
        settle(200);
    }

    /** A second raw client on the backend's socket, signed in with this device id (stubs/README.md). */
    public WebSocket rawClient(String device, BlockingQueue<String> inbox) {
        OkHttpClient client = new OkHttpClient();
        WebSocket socket = client.newWebSocket(new Request.Builder().url("ws://" + backend.host() + "/dg").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        inbox.add(text);
                    }
                });
        client.dispatcher().executorService().shutdown(); // its threads end with the socket
        socket.send("{\"t\":1,\"v\":1,\"a\":\"" + device + "\",\"b\":1,\"c\":0,\"d\":48.1372,\"e\":11.5756}");
        return socket;
    }
}
