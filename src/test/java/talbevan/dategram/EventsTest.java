/*
 * Drives the events tab, which lists likes and comments on the signed-in user's photos, against
 * the AppRule backend. Raw WebSocket clients like, unlike and comment as other users. The app's
 * unread counter follows these, and the events list highlights that many newest rows. Opening the
 * list resets the counter. Rows lead to the photo and to the acting user. A second test wraps the
 * app's listener to log each page it gets, then asks for a first page right after a next page to
 * check that no event shows twice.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.IntStream;

import talbevan.dategram.fragments.EventImageFragment;
import talbevan.dategram.fragments.EventsFragment;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.net.ListenerHub;

/** Events on Anna's photos (seed: Marco's like, Lena's and Paul's comments, all unread). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    /**
     * Background of an unread row; read rows are opaque white (0xffffffff).
     */
    private static final int HIGHLIGHT = 0x20000000;

    private void openEvents(int count) throws Exception {
        // Tapping the feed tab first makes the events tab newly selected, so it asks for its page
        // again.
        app.tab(0);
        app.tab(1);
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof EventsFragment && app.activity.getEventItems().size() == count);
    }

    private int background(int row) throws Exception {
        // Expects the row layout's background to be a ColorDrawable.
        return ((ColorDrawable) app.row(row).findViewById(R.id.linear_layout).getBackground()).getColor();
    }

    /** The first N events are highlighted, N the unread counters' sum; the events page clears it. */
    @Test
    public void eventsTabHighlightsUnreadAndOpensPhotoAndUser() throws Exception {
        MainActivity a = app.launch();
        // The seed data gives three unread events.
        app.waitFor(() -> a.hasUserProfile() && a.getUnreadLikes() == 3);
        // Lena likes Anna's photo 104, then takes it back: the count goes up and down again.
        okhttp3.WebSocket lena = app.rawClient("seed-lena", new LinkedBlockingQueue<>());
        // t=15 with b=true likes photo 104; b=false takes the like back, and the counter goes up,
        // then down.
        lena.send("{\"t\":15,\"v\":1,\"a\":104,\"b\":true}");
        app.waitFor(() -> a.getUnreadLikes() == 4);
        lena.send("{\"t\":15,\"v\":1,\"a\":104,\"b\":false}");
        app.waitFor(() -> a.getUnreadLikes() == 3);
        openEvents(3);
        // All three are unread, so the last row is highlighted too; opening the list reset the
        // counter.
        assertEquals(HIGHLIGHT, background(2));
        assertEquals(0, a.getUnreadLikes());

        // One new comment: one unread, so only row 0 is highlighted and row 1 is white.
        app.rawClient("seed-marco", new LinkedBlockingQueue<>()).send("{\"t\":8,\"v\":1,\"a\":104,\"b\":\"Great view\"}");
        app.waitFor(() -> a.getUnreadLikes() == 1);
        openEvents(4);
        assertEquals(HIGHLIGHT, background(0));
        assertEquals(0xffffffff, background(1));
        assertEquals("Great view", ((TextView) app.row(0).findViewById(R.id.message)).getText().toString());

        app.row(0).findViewById(R.id.photo_image).performClick();
        // The event's photo opens a one-item photo screen titled with the photo's title.
        app.waitFor(() -> a.getCurrentFragment() instanceof EventImageFragment && a.getEventImageItems().size() == 1);
        assertEquals("Old town walk", a.getTitleView().getText().toString());
        assertNotNull(app.row(1).findViewById(R.id.comment_btn)); // the photo row

        openEvents(4);
        app.row(0).findViewById(R.id.user_name).performClick();
        // The commenter's name opens that user's photos, user 2.
        app.waitFor(() -> a.getCurrentFragment() instanceof UserPhotosFragment && a.getPhotoItems().size() == 2);
        assertEquals(2L, a.getCurrentFragment().getArguments().getLong("user_id"));
        shadowOf(a).clickMenuItem(android.R.id.home); // Up: back to the events
        app.waitFor(() -> a.getCurrentFragment() instanceof EventsFragment);

        // A new user with a one-letter name likes: the row shows the one letter.
        okhttp3.WebSocket z = app.rawClient("new-z", new LinkedBlockingQueue<>());
        // t=10 names the new device "Z" before it likes.
        z.send("{\"t\":10,\"v\":1,\"a\":\"Z\",\"b\":1,\"c\":0}");
        z.send("{\"t\":15,\"v\":1,\"a\":104,\"b\":true}");
        app.waitFor(() -> a.getUnreadLikes() == 1);
        openEvents(5);
        assertEquals("Z", ((TextView) app.row(0).findViewById(R.id.avatar_name)).getText().toString());
    }

    /** A first page asked again within a second of an appended page: each event shows once. */
    @Test
    public void firstPageRightAfterNextPageShowsEachEventOnce() throws Exception {
        MainActivity a = app.launch();
        app.waitFor(() -> a.hasUserProfile());
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        okhttp3.WebSocket marco = app.rawClient("seed-marco", inbox);
        // 21 comments plus the 3 seed events make 24: a first page of 20 and a next page of 4.
        for (int i = 0; i < 21; i++) {
            marco.send("{\"t\":8,\"v\":1,\"a\":104,\"b\":\"c" + i + "\"}");
        }
        app.waitFor(() -> inbox.stream().filter(m -> m.contains("\"t\":9")).count() == 21);
        openEvents(20);
        List<Boolean> pages = new ArrayList<>();
        ListenerHub.UsersListener own = a.getListenerHub().getUsersListener();
        // Wraps the app's listener so each page still reaches the screen and its first flag is
        // recorded: false for an appended page.
        a.getListenerHub().setUsersListener((steps, first) -> {
            own.onEvents(steps, first);
            pages.add(first);
        });
        // Scrolling to the last row asks for the next page.
        app.row(19); // the next page (4 events) reaches the list a second later
        app.waitFor(() -> pages.contains(false));
        ((EventsFragment) a.getCurrentFragment()).requestEvents();
        // The first page has arrived: 20 events and the progress row.
        app.waitFor(() -> pages.size() == 2 && app.rows() == 21); // the first page, and the progress row
        app.waitFor(() -> app.rows() != 21);
        RecyclerView.Adapter<?> list = ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getAdapter();
        // Exactly 24 event rows means no event shows twice after the reload.
        assertEquals(24, IntStream.range(0, list.getItemCount())
                .filter(i -> list.getItemViewType(i) == R.layout.event_item_flexible).count());
    }
}
