/*
 * Signs in as device seed-anna and opens a user's photo screen, either by tapping a name in the
 * feed or by showing UserPhotosFragment with a user_id argument. It then checks the rows listed,
 * the paging of further photos and the refresh row that ends the list. A raw socket opened for
 * device seed-marco changes the server's photos while the app runs: it deletes one in the first
 * test and uploads nine in the second.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.google.gson.JsonParser;
import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import talbevan.dategram.fragments.UserPhotosFragment;

/** A user's photos, their next page and the refresh row. */
@RunWith(RobolectricTestRunner.class)
public class UserPhotosTest {

    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    @Test
    public void nameInHeaderOpensPhotosThenNextPageEndsInRefreshRow() throws Exception {
        MainActivity a = app.launchToFeed();
        // Tapping the name in row 3 must open that owner's screen with Marco in the title and two
        // photos.
        app.row(3).findViewById(R.id.user_name_button).performClick(); // Marco's photo 101
        app.waitFor(() -> a.getCurrentFragment() instanceof UserPhotosFragment && a.getPhotoItems().size() == 2);
        assertEquals("Marco", a.getTitleView().getText().toString());
        app.row(3); // the last row asks for the next page (MiniMarker): empty, so the refresh row ends the list
        app.waitFor(() -> app.rows() == 5 && app.row(4).findViewById(R.id.refresh_button) != null);

        // Type 20 with a=105 deletes photo 105, one of the two listed, on the server; the app's
        // list shrinks to one only after the refresh tap.
        app.rawClient("seed-marco", new LinkedBlockingQueue<>()).send("{\"t\":20,\"v\":1,\"a\":105}");
        app.settle(300);
        app.row(4).findViewById(R.id.refresh_button).performClick();
        app.waitFor(() -> a.getPhotoItems().size() == 1);
    }

    /**
     * Shows the screen for this user id directly and waits for its view, so later waits can count
     * its rows.
     */
    private void showPhotos(long userId) throws Exception {
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        app.activity.showFragment(app.activity.getUserPhotosFragment(args));
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof UserPhotosFragment
                && app.activity.getCurrentFragment().getView() != null);
    }

    /** After a first page of Marco's 11 photos, an unknown user's screen pages none of the rest. */
    @Test
    public void unknownUserGetsRefreshRow() throws Exception {
        MainActivity a = app.launchToFeed();
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        app.rawClient("seed-marco", inbox);
        // The first frame on the raw socket carries the session key under a, and that key
        // authorises the uploads below.
        String key = JsonParser.parseString(inbox.poll(5, TimeUnit.SECONDS)).getAsJsonObject().get("a").getAsString();
        inbox.poll(5, TimeUnit.SECONDS); // signed in
        OkHttpClient http = new OkHttpClient();
        // Nine uploads, expected to get ids 108 to 116, are each moderated with state 1. With the
        // two photos already shown, that makes eleven: a first page of ten leaves one unpaged.
        for (long id = 108; id < 117; id++) {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("data", "{\"a\":\"" + key + "\",\"c\":48.1,\"d\":11.5}")
                    .addFormDataPart("file", "p", RequestBody.create(null, new byte[]{1, 2, 3})).build();
            http.newCall(new Request.Builder().url("http://" + app.backend.host() + "/upload")
                    .post(body).build()).execute().close();
            app.backend.moderate(id, (byte) 1);
        }
        showPhotos(2);
        app.waitFor(() -> a.getPhotoItems().size() == 10);
        // User 999 has no photos; the screen must end with only the refresh row, and the settle
        // checks it does not page Marco's remaining photo into it.
        showPhotos(999);
        app.waitFor(() -> app.rows() == 1);
        app.settle(1500);
        assertEquals(1, app.rows());
        assertNotNull(app.row(0).findViewById(R.id.refresh_button));
    }
}
