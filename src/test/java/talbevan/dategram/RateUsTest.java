/*
 * Sets photo_was_posted before launch so the feed shows the rate dialog. The test then presses No,
 * reopens the same dialog instance by hand and presses Yes, checking the pref_was_rated flag and
 * the started activity after each press.
 */
package talbevan.dategram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talbevan.dategram.fragments.RateUsDialog;

/** Rate us: after a posted photo the feed asks to rate; No only closes, Yes stores the flag and opens the store. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @Rule
    public AppRule app = new AppRule().located();

    @Test
    public void rateUs() throws Exception {
        app.prefs().edit().putBoolean("photo_was_posted", true).commit();
        app.launch();
        RateUsDialog dialog = app.activity.getRateUsDialog();
        app.waitFor(() -> dialog.isAdded() && dialog.getView() != null);
        assertTrue(app.activity.getFeedItems().size() > 1);
        dialog.getView().findViewById(R.id.no_btn).performClick();
        app.settle(200);
        assertFalse(dialog.isAdded());
        assertFalse(app.prefs().getBoolean("pref_was_rated", false));
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        // The same dialog object is shown again, since No removed it.
        dialog.showRateDialog(app.activity.getSupportFragmentManager(), "Rate");
        app.waitFor(() -> dialog.isAdded() && dialog.getView() != null);
        dialog.getView().findViewById(R.id.yes_btn).performClick();
        // The flag and the store intent are checked right after the click, before any settle; the
        // dialog is gone only after the settle.
        assertTrue(app.prefs().getBoolean("pref_was_rated", false));
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.activity.getPackageName(), store.getDataString());
        app.settle(200);
        assertFalse(dialog.isAdded());
    }
}
