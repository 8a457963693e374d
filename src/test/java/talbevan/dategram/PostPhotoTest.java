package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.talbevan.lovefeed.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import talbevan.dategram.fragments.AddPhotoDialogFragment;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.fragments.PhotoPostFragment;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.net.ListenerHub;

/** Posting a photo from the camera, and the aspect ratio rule. The only test class that uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPhotoTest {

    @Rule
    public AppRule app = new AppRule().located().as("seed-anna");

    /**
     * The system's media scanner: Android asks it to turn a camera intent's file:// output into a
     * content uri (apps targeting SDK < 30); Robolectric has none. This one keeps the file uri, and
     * its one gallery entry names a file that is gone.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            cursor.addRow(new Object[]{"/sdcard/gone.jpg"});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Signs in as seed user Anna (she has a profile) with camera permissions. */
    @Before
    public void signIn() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.launch();
        app.waitFor(() -> app.activity.hasUserProfile() && app.activity.getFeedItems().size() > 1);
    }

    /** FAB → camera, then the camera's result: a w x h JPEG written where it was asked to go. */
    private void takePhoto(int width, int height) throws Exception {
        app.activity.findViewById(R.id.fab).performClick();
        app.settle(200);
        AddPhotoDialogFragment actions = (AddPhotoDialogFragment) app.activity.getSupportFragmentManager()
                .findFragmentByTag("add_photo_dialog_fragment");
        actions.getView().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        actions.onActivityResult(111, Activity.RESULT_OK, null);
        app.settle(200);
    }

    private boolean posted() {
        return app.activity.getFeedItems().stream().anyMatch(i -> i instanceof PhotoItem && ((PhotoItem) i).getPhotoId() >= 108);
    }

    @Test
    public void cameraPhotoIsPostedAndShowsInTheFeed() throws Exception {
        takePhoto(600, 800);
        assertTrue(app.activity.getCurrentFragment() instanceof PhotoPostFragment);
        PhotoPostFragment post = (PhotoPostFragment) app.activity.getCurrentFragment();
        ((EditText) post.getView().findViewById(R.id.description_edit_text)).setText("Sunny Isar");
        // Envelope (a photo was added) reaches the app, which asks for the feed again.
        String[] added = new String[1];
        ListenerHub.PhotoListener own = app.activity.getListenerHub().getPhotoListener();
        app.activity.getListenerHub().setPhotoListener((time, path) -> {
            own.onPhotoAdded(time, path);
            added[0] = path + (((SwipeRefreshLayout) app.activity.findViewById(R.id.swipe_refresh)).isRefreshing() ? " asked" : "");
        });
        post.getView().findViewById(R.id.post_btn).performClick();

        // Home with the args uploads (LabeledRange + JPEG); EmptyRecord reloads the feed with it.
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof PhotoLineFragment && posted() && added[0] != null);
        assertEquals("/photos/108 asked", added[0]);
        app.settle(500);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Sunny Isar") && screen.contains("On moderation"));
        assertTrue(app.prefs().getBoolean("photo_was_posted", false));

        // The activity made anew (the screen turned) does not post the photo again.
        app.activity.recreate();
        app.waitFor(() -> MainActivity.getInstance() != app.activity && MainActivity.getInstance().getFeedItems().size() > 1);
        app.settle(2000);
        assertEquals(1, app.backend.uploads());
    }

    @Test
    public void aspectRatioOutside9to16And16to9IsRefused() throws Exception {
        takePhoto(400, 100);
        assertEquals("Wrong aspect ratio", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.getCurrentFragment() instanceof PhotoPostFragment);

        // Taller than 16:9 is refused; 9:16, the lower bound, is taken.
        ShadowToast.reset();
        takePhoto(900, 1700);
        assertEquals("Wrong aspect ratio", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.getCurrentFragment() instanceof PhotoPostFragment);

        // A gallery pick whose file can't be copied is refused.
        ShadowToast.reset();
        app.activity.findViewById(R.id.fab).performClick();
        app.settle(200);
        ((AddPhotoDialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment"))
                .onActivityResult(222, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        app.settle(200);
        assertEquals("Wrong format image", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.getCurrentFragment() instanceof PhotoPostFragment);
        takePhoto(1600, 900);
        assertTrue(app.activity.getCurrentFragment() instanceof PhotoPostFragment);
    }
}
