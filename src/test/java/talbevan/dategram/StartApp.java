/*
 * Launches the app, waits for more than one feed item plus 1.5 s, prints the host and the visible
 * texts, then draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package talbevan.dategram;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend stand-in on 127.0.0.1, MainActivity under Robolectric,
 * the sign-in, then the screen's texts printed and its picture saved to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public AppRule app = new AppRule().located();

    @Test
    public void start() throws Exception {
        app.launch();
        app.waitFor(() -> app.activity.getFeedItems().size() > 1);
        app.settle(1500);
        System.out.println("Backend stand-in on " + app.backend.host() + "; the screen shows:\n" + app.screenText());
        View decor = app.activity.getWindow().getDecorView();
        // The decor view is laid out by now, so its size gives the bitmap's size; NATIVE graphics
        // mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The folder is created if needed, and each run overwrites start.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            // The quality value has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
