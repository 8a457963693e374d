package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

import talbevan.dategram.fragments.UserPhotosFragment;

/** J8: a user's photos, their next page and the refresh row. */
@RunWith(RobolectricTestRunner.class)
public class UserPhotosTest {

    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    @Test
    public void nameInHeaderOpensPhotosThenNextPageEndsInRefreshRow() throws Exception {
        MainActivity a = app.launchToFeed();
        app.row(3).findViewById(R.id.user_name_button).performClick(); // Marco's photo 101
        app.waitFor(() -> a.getCurrentFragment() instanceof UserPhotosFragment && a.getPhotoItems().size() == 2);
        assertEquals("Marco", a.getTitleView().getText().toString());
        app.row(3); // the last row asks for the next page (MiniMarker): empty, so the refresh row ends the list
        app.waitFor(() -> app.rows() == 5 && app.row(4).findViewById(R.id.refresh_button) != null);

        app.rawClient("seed-marco", new LinkedBlockingQueue<>()).send("{\"t\":20,\"v\":1,\"a\":105}");
        app.settle(300);
        app.row(4).findViewById(R.id.refresh_button).performClick();
        app.waitFor(() -> a.getPhotoItems().size() == 1);
    }

    @Test
    public void unknownUserGetsRefreshRow() throws Exception {
        MainActivity a = app.launchToFeed();
        Bundle args = new Bundle();
        args.putLong("user_id", 999);
        a.showFragment(a.getPhotoFragment(args));
        app.waitFor(() -> a.getCurrentFragment() instanceof UserPhotosFragment && a.getCurrentFragment().getView() != null && app.rows() == 1);
        assertNotNull(app.row(0).findViewById(R.id.refresh_button));
    }
}
