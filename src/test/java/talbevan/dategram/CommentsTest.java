/*
 * Drives a photo's comments screen end to end under Robolectric against the AppRule backend,
 * signed in as a seeded device. Tests open the comments from a feed row, post through the screen's
 * edit field, follow a comment to its author's photos and come back with Up. A raw WebSocket
 * client fills the photo with comments to test paging of twenty.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.WebSocket;
import talbevan.dategram.fragments.CommentsFragment;
import talbevan.dategram.fragments.UserPhotosFragment;

/** A photo's comments, posting one, and the way to its author's photos. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    /** Signed in as Anna; the feed's first photo is her photo 100 (Lena's and Paul's comments). */
    private int comments() {
        // Gives -1 while another screen is current, so waits keep polling instead of failing on
        // the cast.
        return app.activity.getCurrentFragment() instanceof CommentsFragment
                ? ((CommentsFragment) app.activity.getCurrentFragment()).getComments().size() : -1;
    }

    private void post(String text) {
        ((EditText) app.activity.findViewById(R.id.messageEditText)).setText(text);
        app.activity.findViewById(R.id.sendCommentButton).performClick();
    }

    @Test
    public void commentButtonListsPostsRefreshesFeedRowAndOpensAuthor() throws Exception {
        MainActivity a = app.launchToFeed();
        // Feed row 2 holds the seed photo with two comments.
        app.row(2).findViewById(R.id.comment_btn).performClick();
        app.waitFor(() -> comments() == 2);
        assertTrue(app.screenText().contains("Paul: Where is this?"));
        // Two comments, fewer than a page of twenty.
        assertEquals(2, app.rows()); // less than a page: no "more" row

        post("Nice light!");
        app.waitFor(() -> comments() == 3);
        assertTrue(app.screenText().contains("Anna: Nice light!"));

        // Row 0 is the newest comment, the one just posted by the signed-in user; tapping it opens
        // user 1's photos.
        app.row(0).findViewById(R.id.comment).performClick();
        app.waitFor(() -> a.getCurrentFragment() instanceof UserPhotosFragment && a.getPhotoItems().size() == 2);
        assertEquals(1L, a.getCurrentFragment().getArguments().getLong("user_id"));
        // After Up the comments screen shows all three again.
        shadowOf(a).clickMenuItem(android.R.id.home); // Up: back to the comments
        app.waitFor(() -> comments() == 3);

        app.tab(0);
        // The feed row was refreshed: its third comment line shows the new post.
        assertEquals("Anna: Nice light!",
                ((TextView) app.row(2).findViewById(R.id.third_comment_text_view)).getText().toString());
    }

    /** Twenty a page: a full page gets the "more" row, which asks for the rest; an empty page removes it. */
    @Test
    public void fullPageGetsMoreRowThatLoadsTheNextPage() throws Exception {
        MainActivity a = app.launchToFeed();
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        WebSocket marco = app.rawClient("seed-marco", inbox);
        // 38 posts plus the 2 seed comments make 40, two full pages of twenty.
        for (int i = 0; i < 38; i++) {
            marco.send("{\"t\":8,\"v\":1,\"a\":100,\"b\":\"c" + i + "\"}");
        }
        // Waits for a t=9 reply to each post, so all 38 are stored before the screen opens.
        app.waitFor(() -> inbox.stream().filter(m -> m.contains("\"t\":9")).count() == 38);
        app.row(2).findViewById(R.id.comment_btn).performClick();
        app.waitFor(() -> comments() == 20);
        assertEquals(21, app.rows());
        app.row(20).findViewById(R.id.more_comments_button).performClick();
        app.waitFor(() -> comments() == 40 && app.rows() == 41);
        // Newest first, so the last row of the second page is a seed comment.
        assertEquals("Lena: Lovely place!", ((TextView) app.row(39).findViewById(R.id.comment)).getText().toString());
        app.row(40).findViewById(R.id.more_comments_button).performClick();
        // The third page is empty: the "more" row goes, leaving 40 rows.
        app.waitFor(() -> app.rows() == 40);
    }
}
