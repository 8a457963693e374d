/*
 * Drives the chat screens end to end under Robolectric against the backend started by AppRule,
 * signed in as a seeded device with a saved location. Raw WebSocket clients play the other users,
 * sending numbered JSON frames ("t" codes) to open rooms, register names and post messages. The
 * app then must show these on its own screens. Every check waits through app.waitFor, which runs
 * the main looper until the condition holds or 15 s pass, so tests wait on a visible state rather
 * than on a reply. Chats open either from a feed photo's chat button or from a row in the rooms
 * tab.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import talbevan.dategram.fragments.ChatFragment;
import talbevan.dategram.fragments.ChatsListFragment;
import talbevan.dategram.items.RoomItem;

/** Rooms, a chat opened from a photo or a room, sending, and messages from the other side. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A fresh rule per test: a new backend, and the saved location and device id written before
     * MainActivity starts.
     */
    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    /** Waits for the open chat's first page. */
    private void chatLoaded() throws Exception {
        // A ChatFragment alone is not enough: the first page has loaded only once the progress bar
        // is gone.
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof ChatFragment
                && app.activity.findViewById(R.id.request_progress_bar).getVisibility() == View.GONE);
    }

    /** The feed row's chat button, then a message sent that comes back into the chat. */
    private void chatFromFeed(int row, String text) throws Exception {
        // Goes to the feed tab first, since a chat opened earlier replaces it; the row number is
        // an adapter position in the feed list.
        app.tab(0);
        app.row(row).findViewById(R.id.chat_btn).performClick();
        chatLoaded();
        ((EditText) app.activity.findViewById(R.id.messageEditText)).setText(text);
        app.activity.findViewById(R.id.sendCommentButton).performClick();
        // One message in the chat means the sent text has reached the fragment's list.
        app.waitFor(() -> app.activity.peekChatFragment().getMessages().size() == 1);
        assertTrue(app.screenText().contains(text));
    }

    /** A raw client opens its chat with Anna (LongIndex) and gets the room id from the Itinerary. */
    private static long roomWithAnna(WebSocket client, LinkedBlockingQueue<String> inbox) throws Exception {
        // t=24 asks the backend for a room with user 1; replies are read until one carries "t":23.
        client.send("{\"t\":24,\"v\":1,\"a\":1}");
        String reply;
        // If no such reply comes within 10 s, poll returns null and the call on it fails the test.
        while (!(reply = inbox.poll(10, TimeUnit.SECONDS)).contains("\"t\":23")) { }
        // The room id is field "a" inside the reply's object "a".
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("a").get("a").getAsLong();
    }

    private RoomItem room(int index) {
        // Casts, so the item at this index must be a room.
        return (RoomItem) app.activity.getChatItems().get(index);
    }

    @Test
    public void chatFromPhotoSendsAndRoomsFollowMessagesAndReadMarks() throws Exception {
        MainActivity a = app.launchToFeed();
        chatFromFeed(4, "Hi Marco");
        // Two chats with two different users; the later one is the most recent.
        chatFromFeed(6, "Hi Lena");
        app.tab(2);
        app.waitFor(() -> a.getCurrentFragment() instanceof ChatsListFragment && a.getChatItems().size() == 2);
        // Rooms are ordered most recent first, so the later chat is at index 0.
        assertEquals("Lena", room(0).getName());

        WebSocket marco = app.rawClient("seed-marco", new LinkedBlockingQueue<>());
        // t=26 posts a message into the room at index 1, which should then move to the top with
        // one unread.
        marco.send("{\"t\":26,\"v\":1,\"a\":" + room(1).getId() + ",\"b\":\"Hi Anna\"}");
        app.waitFor(() -> room(0).getName().equals("Marco"));
        View top = app.row(0);
        assertEquals("Marco", ((TextView) top.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1", ((TextView) top.findViewById(R.id.not_read_count)).getText().toString());

        top.findViewById(R.id.click_layout).performClick();
        chatLoaded();
        // One sent and one received message, fewer than a page of fifty.
        assertEquals(2, app.rows()); // less than a page: no "more" row
        assertTrue(app.screenText().contains("Hi Anna"));
        app.tab(2);
        // Back in the rooms tab after reading, the room's unread count has dropped to 0.
        app.waitFor(() -> a.getChatItems().size() == 2 && room(0).getUnreadCount() == 0);
    }

    /** Fifty a page: a full page gets the "more" row, which asks for the older messages; an empty page removes it. */
    @Test
    public void fullPageGetsMoreRowThatLoadsOlderMessages() throws Exception {
        MainActivity a = app.launchToFeed();
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        WebSocket marco = app.rawClient("seed-marco", inbox);
        long roomId = roomWithAnna(marco, inbox);
        // A hundred messages, two full pages.
        for (int i = 0; i < 100; i++) {
            marco.send("{\"t\":26,\"v\":1,\"a\":" + roomId + ",\"b\":\"m" + i + "\"}");
        }
        // Counts the backend's t=27 replies, one per posted message, so the room holds all 100
        // before the chat opens.
        app.waitFor(() -> inbox.stream().filter(m -> m.contains("\"t\":27")).count() == 100);
        app.tab(2);
        app.waitFor(() -> a.getChatItems().size() == 1);
        app.row(0).findViewById(R.id.click_layout).performClick();
        chatLoaded();
        assertEquals(50, a.peekChatFragment().getMessages().size());
        // Fifty messages plus the "more" row.
        assertEquals(51, app.rows());
        app.row(50).findViewById(R.id.more_comments_button).performClick();
        app.waitFor(() -> a.peekChatFragment().getMessages().size() == 100 && app.rows() == 101);
        // The second page is appended below, so its last row, 99, holds the oldest message, m0.
        assertEquals("m0", ((TextView) app.row(99).findViewById(R.id.text_left)).getText().toString());
        app.row(100).findViewById(R.id.more_comments_button).performClick();
        // The third page is empty: the "more" row goes and 100 rows remain.
        app.waitFor(() -> app.rows() == 100);
    }

    /** A user with a one-letter name: the room and the chat show the one letter. */
    @Test
    public void oneLetterNameShowsInRoomAndChat() throws Exception {
        MainActivity a = app.launchToFeed();
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        WebSocket z = app.rawClient("new-z", inbox);
        // t=10 gives the new device the name "Z" before it opens a room.
        z.send("{\"t\":10,\"v\":1,\"a\":\"Z\",\"b\":1,\"c\":0}");
        long roomId = roomWithAnna(z, inbox);
        z.send("{\"t\":26,\"v\":1,\"a\":" + roomId + ",\"b\":\"Hi\"}");
        app.tab(2);
        app.waitFor(() -> a.getChatItems().size() == 1);
        assertEquals("Z", ((TextView) app.row(0).findViewById(R.id.avatar_name)).getText().toString());
        app.row(0).findViewById(R.id.click_layout).performClick();
        chatLoaded();
        // In the chat, row 0 also shows the single letter.
        assertEquals("Z", ((TextView) app.row(0).findViewById(R.id.avatar_name)).getText().toString());
    }
}
