/*
 * Signs in under Robolectric through the shared AppRule, setting the device id first, then waits
 * for the photo feed and acts on rows of the home RecyclerView. Each test checks the activity's
 * feed items, the rows' visible texts and the saved preferences. The helpers read what a user
 * would see: row scrolls a position into view and waits until it is bound, and text treats a
 * hidden label as empty. The rule's backend is changed directly, as with moderation states, to
 * drive what the app receives. waitFor and settle let asynchronous answers reach the list before
 * each assertion.
 */
package talbevan.dategram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.transit.TicketHolder;
import com.b.a.a.transit.TimedPoint;
import com.sdk.data.model.JsonUtils;
import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.items.HeaderItem;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.items.SearchItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.rangeseekbar.RangeSeekBar;

/** The photo feed, like/unlike, deleting one's photo, moderation. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public AppRule app = new AppRule().located();
    /**
     * Set by start and used by every row lookup and by header as the parent view, so start must
     * run before row, likes or header.
     */
    private RecyclerView list;

    /** Signs in (as the seed user of this device id, or a new user without a profile) and waits for the feed. */
    private void start(String device) throws Exception {
        if (device != null) {
            // Writing ANDROID_ID before launch makes sign-in use this id; with null the emulated
            // device keeps its own id.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        }
        app.launch();
        // More than one item means something beyond the search item at feed index 0 has arrived.
        app.waitFor(() -> feed().size() > 1);
        // Positions passed to row are adapter positions of this list, not feed indices.
        list = app.activity.resetHomeFragment().getView().findViewById(R.id.my_recycler_view);
    }

    /**
     * Feed indices differ from row positions: the counts below fit one search row plus two rows
     * per photo, so 9 items give 17 rows and 8 give 15.
     */
    private List<IFlexible> feed() {
        return app.activity.getFeedItems();
    }

    private PhotoItem photo(int index) {
        return (PhotoItem) feed().get(index);
    }

    private View row(int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and the lookup polled until the holder is bound.
        list.scrollToPosition(position);
        app.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden label reads as the empty string, so assertions cannot tell hidden text from
        // blank text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The like count and whether the heart is red, of the photo row at this position. */
    private String likes(int position) throws Exception {
        View row = row(position);
        // Robolectric's shadow drawable records which resource it was created from; comparing it
        // with the red heart adds " red" for a liked row, as in "Likes 1 red".
        int heart = shadowOf(((ImageView) row.findViewById(R.id.liked)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.liked_text_view) + (heart == R.drawable.btn_like_red ? " red" : "");
    }

    @Test
    public void feedShowsRowsPagesAndRefreshes() throws Exception {
        start("seed-anna");
        assertTrue(feed().get(0) instanceof SearchItem);
        // The first page gives nine feed items, with the search item at index 0.
        assertEquals(9, feed().size());
        assertNotNull(row(0).findViewById(R.id.gender_group));
        assertEquals(100, photo(1).getPhotoId());
        assertEquals("nearby", text(row(1), R.id.distance));
        assertNotNull(row(2).findViewById(R.id.imageView));

        // Marco's photos and back: the refresh row below keeps the feed's own listener.
        row(3).findViewById(R.id.user_name_button).performClick();
        // Opening a user's photos replaces the current fragment; tab(0) goes back to the home tab
        // before the paging checks.
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof talbevan.dategram.fragments.UserPhotosFragment);
        app.tab(0);

        // The end of the list asks the next page: it is empty (count 8 > 0), so it is appended
        // and leaves the photos, adding the refresh row, whose tap asks for the feed again.
        row(16);
        // The 17 rows for nine items plus the refresh row at position 17 make 18, while the feed
        // items stay at nine because the empty page adds none.
        app.waitFor(() -> list.getAdapter().getItemCount() == 18
                && list.getAdapter().getItemViewType(17) == R.layout.refresh_item);
        assertEquals(9, feed().size());
        View refresh = row(17).findViewById(R.id.refresh_button);
        app.settle(1500); // the next page that its row asked for has reached the list
        refresh.performClick();
        // The tap removes the refresh row, leaving 17 rows.
        app.waitFor(() -> list.getAdapter().getItemCount() == 17);

        // A pull asks again; the first page replaces the feed (Paul's declined photo is gone).
        app.backend.moderate(107, (byte) 2);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh as a pull would, without dispatching a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(app.activity.findViewById(R.id.swipe_refresh));
        pull.onRefresh();
        // Eight items give 15 rows: the search row plus two for each of the seven photos.
        app.waitFor(() -> feed().size() == 8 && list.getAdapter().getItemCount() == 15);

        // A pull right after the next page came, before it reaches the list: each photo shows once.
        List<Boolean> pages = new ArrayList<>();
        ListenerHub.ConversationsListener own = app.activity.getListenerHub().getConversationsListener();
        // Each page goes to the app's own listener first, so the feed still updates, and only then
        // is its first-page flag recorded.
        app.activity.getListenerHub().setConversationsListener((trips, first) -> {
            own.onFeed(trips, first);
            pages.add(first);
        });
        row(14);
        // Scrolling to row 14 asks for the next page; a false flag means that page was delivered.
        app.waitFor(() -> pages.contains(false));
        // The pull follows at once, before the settled list shows that page.
        pull.onRefresh();
        // The last recorded flag turns true once the first page from the pull has come back.
        app.waitFor(() -> pages.get(pages.size() - 1));
        app.settle(1500);
        // Seven photo rows mean neither the late next page nor the fresh first page added a photo
        // twice.
        assertEquals(7, IntStream.range(0, list.getAdapter().getItemCount())
                .filter(i -> list.getAdapter().getItemViewType(i) == R.layout.photo_item_flexible).count());
    }

    @Test
    public void filterAsksAgainAndIsSaved() throws Exception {
        start(null);
        // Tapping female sends the filter again: five items remain, the sex preference is saved as
        // 2, and each photo's author then reports kind 2.
        row(0).findViewById(R.id.female_button).performClick();
        app.waitFor(() -> feed().size() == 5);
        assertEquals(2, app.prefs().getInt("sex", 0));
        for (int i = 1; i < 5; i++) {
            assertEquals(2, photo(i).getAuthor().getKind());
        }

        // Drag the min thumb from 18 to one year above Lena's age: only Anna's photos stay.
        RangeSeekBar<?> bar = row(0).findViewById(R.id.range_bar);
        // min is the whole years since the birth date in the code, counted in UTC, plus one, so
        // its value depends on the run date.
        int min = Period.between(LocalDate.of(1999, 1, 20), LocalDate.now(ZoneOffset.UTC)).getYears() + 1;
        // r is a 10 dp inset at each end and w the track between; each x below is r plus w times a
        // step count over 83.
        float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        // Press, drag and release share one down time and are 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + w * 2 / 83, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r + w * (min - 20) / 83, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r + w * (min - 16) / 83, 5, 0));
        app.waitFor(() -> feed().size() == 3);
        // The saved minimum equals min while the maximum stays 60, so only the min thumb moved.
        assertEquals(min, app.prefs().getInt("min_age", 0));
        assertEquals(60, app.prefs().getInt("max_age", 0));
        assertEquals("Anna", photo(1).getAuthor().getTitle());
        assertEquals("Anna", photo(2).getAuthor().getTitle());
    }

    /**
     * Four events, down, up, down, up, 60 ms apart at (20, 20) with one shared down time, form a
     * double tap for the view's gesture handling.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 20, 20, 0));
        }
    }

    @Test
    public void likeTogglesAndDoubleTapOnlyLikes() throws Exception {
        start("seed-anna");
        assertEquals(101, photo(2).getPhotoId());
        // Feed index 2, photo 101, is read through row 4; its count starts at 0 with no red heart.
        assertEquals("Likes 0", likes(4));
        row(4).findViewById(R.id.like_btn).performClick();
        // A tap likes, raising the count to 1 and turning the heart red; the second tap unlikes.
        app.waitFor(() -> likes(4).equals("Likes 1 red"));
        row(4).findViewById(R.id.like_btn).performClick();
        app.waitFor(() -> likes(4).equals("Likes 0"));
        doubleTap(row(4).findViewById(R.id.imageView));
        app.waitFor(() -> likes(4).equals("Likes 1 red"));
        // A double tap on a liked photo keeps it liked; a fixed 800 ms settle is used because no
        // change should come.
        doubleTap(row(4).findViewById(R.id.imageView));
        app.settle(800);
        assertEquals("Likes 1 red", likes(4));

        // Another user's like changes only the count.
        TicketHolder other = (TicketHolder) JsonUtils.fromJson(
                "{\"t\":16,\"st\":0,\"a\":{\"a\":101,\"b\":{\"a\":2},\"c\":false},\"b\":5}");
        // Another user's like, parsed from the JSON above, reaches the activity as a ticket and a
        // quantity.
        app.activity.onLike(other.getTicket(), other.getQuantity(), false);
        // The count follows the message's quantity while the heart stays red, and the item still
        // reports liked.
        app.waitFor(() -> likes(4).equals("Likes 5 red"));
        assertTrue(photo(2).isLiked());
    }

    @Test
    public void deleteOwnPhoto() throws Exception {
        start("seed-anna");
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.like_btn).getVisibility());
        // On the user's own photo the like button opens a confirmation AlertDialog instead of
        // liking; its positive button deletes.
        row(1).findViewById(R.id.like_btn).performClick();
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The feed loses one item and photo 101 moves up to index 1.
        app.waitFor(() -> feed().size() == 8);
        assertEquals(101, photo(1).getPhotoId());
    }

    @Test
    public void moderationShowsOnOwnPhotoOnly() throws Exception {
        start("seed-anna");
        // On photo 100, read through row 2, status 0 shows "On moderation", 2 shows "Declined" and
        // 1 clears the label.
        app.backend.moderate(100, (byte) 0);
        app.waitFor(() -> text(row(2), R.id.moderation).equals("On moderation"));
        app.backend.moderate(100, (byte) 2);
        app.waitFor(() -> text(row(2), R.id.moderation).equals("Declined"));
        app.backend.moderate(100, (byte) 1);
        app.waitFor(() -> text(row(2), R.id.moderation).isEmpty());
        // The same status 0 on photo 101 leaves row 4's label empty; a fixed settle is used
        // because nothing should appear.
        app.backend.moderate(101, (byte) 0);
        app.settle(500);
        assertEquals("", text(row(4), R.id.moderation));
    }

    /** The header's distance and time texts for a photo this far away and this many seconds old. */
    private String header(TimedPoint user, long metres, long seconds) {
        // The timestamp is now minus the given age, so the time text is measured against the
        // current clock.
        HeaderItem item = new HeaderItem("H1", user, metres, System.currentTimeMillis() - seconds * 1000);
        // A fresh holder from the home adapter, bound at position 1 with no payloads, renders the
        // texts without adding the item to the list.
        RecyclerView.ViewHolder holder = item.createViewHolder(app.activity.resetHomeFragment().getAdapter(),
                LayoutInflater.from(app.activity), list);
        item.bindViewHolder(app.activity.resetHomeFragment().getAdapter(), holder, 1, Collections.emptyList());
        return text(holder.itemView, R.id.distance) + ", " + text(holder.itemView, R.id.time);
    }

    @Test
    public void headerDistanceAndTimeTexts() throws Exception {
        start(null);
        TimedPoint user = photo(1).getAuthor();
        // 99 m reads nearby while 100 m is 0.1 km; 90061 s, which is 1 d 1 h 1 min 1 s, shows only
        // 1 d, and 7380 s, which is 2 h 3 min, shows only 2 h.
        assertEquals("nearby, 1 d", header(user, 99, 90061));
        assertEquals("0.1 km, 2 h", header(user, 100, 7380));
        // 1250 m shows as 1.3 km and 11951 m as 12.0 km, both with one decimal; 400 days shows as
        // 1 y.
        assertEquals("1.3 km, 1 y", header(user, 1250, 400 * 86400L));
        assertEquals("12.0 km, 59 sec", header(user, 11951, 59));
    }
}
