/*
 * Drives the app's push and token services under Robolectric and checks what they leave in the
 * shadowed NotificationManager, the started activities and the preferences. Bundles built by
 * push() go straight into LoveFeedGcmListenerService.onMessageReceived, first with MainActivity
 * resumed and then after pausing it, so the notification count shows whether visibility is
 * honoured. The tap test rebuilds MainActivity from a posted notification's content intent, then
 * checks that the chat opens on one connection and receives a message sent from a second raw
 * socket.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import talbevan.dategram.services.LoveFeedGcmListenerService;
import talbevan.dategram.services.LoveFeedInstanceIDListenerService;
import talbevan.dategram.services.RegistrationIntentService;

/** Push messages become notifications only while the app is not visible; token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppRule app = new AppRule().located();

    /**
     * Every push names the same sender, user "2" called Marco; only type and body vary. The first
     * test shows that type "1" gives a chat notification titled with chatName, and type "2" gives
     * one titled with title.
     */
    private static Bundle push(String type, String body) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("userId", "2");
        data.putString("chatName", "Marco");
        data.putString("title", "Lovefeed");
        data.putString("body", body);
        return data;
    }

    @Test
    public void pushShowsChatOrPlainNotificationOnlyWhenNotVisible() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        LoveFeedGcmListenerService service = Robolectric.setupService(LoveFeedGcmListenerService.class);

        // The activity is still resumed after setup(), so this push must post nothing.
        service.onMessageReceived("gcm", push("1", "Ciao!"));
        assertEquals(0, shadowOf(manager).size());

        // After pause() the app is not visible, so the same push now posts one notification.
        controller.pause();
        service.onMessageReceived("gcm", push("1", "Ciao!"));
        assertEquals(1, shadowOf(manager).size());
        Notification chat = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Marco", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ciao!", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow exposes the Intent wrapped in the PendingIntent; the bundle's string "2"
        // comes back as the long extra 2L.
        Intent open = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(2L, open.getLongExtra("user_id", 0));
        assertEquals("Marco", open.getStringExtra("chat_name"));

        // The second push while paused adds a notification instead of replacing the first.
        service.onMessageReceived("gcm", push("2", "Lena liked your photo"));
        assertEquals(2, shadowOf(manager).size());
        // Notification ids are random, so the list's order is not the posting order.
        Notification plain = shadowOf(manager).getAllNotifications().get(0) == chat
                ? shadowOf(manager).getAllNotifications().get(1) : shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lovefeed", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lena liked your photo", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The tap makes a new activity (FLAG_ACTIVITY_CLEAR_TOP finishes the old one): one connection stays. */
    @Test
    public void tappedNotificationOpensItsChatOrTheEvents() throws Exception {
        // Fixes the device id, so connections can be counted by device and the session signs in as
        // a known account.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "seed-anna");
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first socket before pausing, so the later count of one means the old
        // connection went away and not that it never opened.
        app.waitFor(() -> app.backend.connections("seed-anna") == 1);
        old.pause();
        Robolectric.setupService(LoveFeedGcmListenerService.class).onMessageReceived("gcm", push("1", "Ciao!"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent chat = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        app.activity = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        // The old activity is torn down only after the new one is set up, so both may hold a
        // connection for a while.
        old.stop().destroy();
        app.waitFor(() -> app.activity.getCurrentFragment() == app.activity.peekChatFragment()
                && app.activity.getWebSocketClient().isConnected());
        assertEquals("Marco", app.activity.getTitleView().getText().toString());
        app.settle(2500); // longer than a reconnect's delay
        assertEquals(1, app.backend.connections("seed-anna"));

        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        WebSocket marco = app.rawClient("seed-marco", inbox);
        // Type 24 with a=1 opens a chat with user 1, which the message assertions need to be the
        // account of device seed-anna.
        marco.send("{\"t\":24,\"v\":1,\"a\":1}");
        String reply;
        // Drops frames until one of type 23 arrives; if none comes within ten seconds, poll gives
        // null and the test fails.
        while (!(reply = inbox.poll(10, TimeUnit.SECONDS)).contains("\"t\":23")) { }
        // The room id sits at a.a of the type 23 reply, and type 26 posts the text into that room.
        marco.send("{\"t\":26,\"v\":1,\"a\":" + JsonParser.parseString(reply).getAsJsonObject()
                .getAsJsonObject("a").get("a") + ",\"b\":\"Ciao!\"}");
        app.waitFor(() -> app.activity.peekChatFragment().getMessages().size() > 0);
        // The extra settle checks that the message is listed once and not added again by a late
        // delivery.
        app.settle(300);
        assertEquals(1, app.activity.peekChatFragment().getMessages().size());

        // An intent with type 2, as from a plain push, must open the events fragment with at least
        // one event.
        Intent events = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 2);
        app.activity = Robolectric.buildActivity(MainActivity.class, events).setup().get();
        app.waitFor(() -> app.activity.getCurrentFragment() == app.activity.peekEventsFragment()
                && app.activity.getEventItems().size() > 0);
    }

    @Test
    public void tokenRefreshStartsRegistrationWhichStoresToken() {
        Robolectric.setupService(LoveFeedInstanceIDListenerService.class).onTokenRefresh();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The recorded intent is run by hand, because Robolectric only records started services.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertNotNull(app.prefs().getString("gcm_token", null));
    }
}
