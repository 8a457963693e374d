/*
 * Launches MainActivity against app.backend and checks what sign-in leaves in the activity: the
 * profile, the age range, the tab labels with their counts and the stored install referrer. The
 * chat test opens a second OkHttp WebSocket that answers the server's frames step by step, so
 * another user can write to the app's user while the app runs.
 */
package talbevan.dategram;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;

import com.b.values.ExtendedReading;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import talbevan.dategram.receivers.InstallReferrerReceiver;

/** Sign-in with a saved location, unread badges, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public AppRule app = new AppRule().located();

    /**
     * Reads the label of a tab in R.id.tabs; the asserted labels show 1 is the events tab and 2
     * the messages tab.
     */
    private String tab(int position) {
        return ((TabLayout) app.activity.findViewById(R.id.tabs)).getTabAt(position).getText().toString();
    }

    @Test
    public void signsInAndShowsFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "seed-anna");
        app.launch();
        app.waitFor(() -> app.screenText().contains("Sunny morning at the lake"));
        assertTrue(app.activity.getWebSocketClient().isConnected());
        assertEquals("Anna", app.activity.getUserProfile().getName());
        assertEquals(18, app.activity.getMinAge());
        assertEquals(60, app.activity.getMaxAge());
        assertEquals("Events (3)", tab(1)); // Marco's like, Lena's and Paul's comments on photo 100
        assertEquals("Messages", tab(2));
    }

    /** Marco, signed in on his own socket, writes to the app's user: Timings raises the messages tab. */
    @Test
    public void chatMessageShowsOnMessagesTab() throws Exception {
        app.launch();
        app.waitFor(() -> app.activity.getFeedItems().size() > 1);
        // The app user's id, read once the feed has loaded, becomes the target of the other
        // socket's chat.
        long me = app.activity.getUserProfile().getUserId();
        WebSocket marco = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("ws://" + app.backend.host() + "/dg").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                int t = m.get("t").getAsInt();
                // Answers by frame type: on -1, the server's greeting, it signs in with device
                // seed-marco and a place; on 2, the sign-in reply, it opens a chat with the app
                // user (24); on 23, the chat page, it writes "Hi" to the room at a.a (26).
                if (t == -1) {
                    socket.send("{\"t\":1,\"v\":1,\"a\":\"seed-marco\",\"d\":48.1,\"e\":11.5}");
                } else if (t == 2) {
                    socket.send("{\"t\":24,\"v\":1,\"a\":" + me + "}");
                } else if (t == 23) {
                    socket.send("{\"t\":26,\"v\":1,\"a\":" + m.getAsJsonObject("a").get("a") + ",\"b\":\"Hi\"}");
                }
            }
        });
        // Passes once the messages tab shows one unread message; the other socket then closes with
        // the normal code 1000.
        app.waitFor(() -> tab(2).equals("Messages (1)"));
        marco.close(1000, null);
    }

    @Test
    public void referrerGoesWithSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The referrer is stored before launch, so sign-in must pick up the stored value.
        new InstallReferrerReceiver().onReceive(context, new Intent().putExtra("referrer", "utm_source=tA"));
        app.launch();
        app.waitFor(() -> app.activity.getUserProfile() != null);
        String referrer = app.activity.getInstallReferrer();
        assertEquals("utm_source=tA", referrer);
        // Serialises an ExtendedReading built with the activity's values and this referrer, and
        // checks that the referrer is written under key j.
        String json = ExtendedReading.create(1, "id", (byte) 1, MainActivity.getDateStyle(), 48.1, 11.5,
                app.activity.getSearchQuery(), "sig", null, app.activity.getUserAgent(), referrer, false).toJson();
        assertEquals(referrer, JsonParser.parseString(json).getAsJsonObject().get("j").getAsString());
    }
}
