/*
 * Walks through the first-run location choice under Robolectric: launch shows the
 * LocationFragment, whose country, region and city buttons open a geo dialog, and pick taps that
 * dialog's rows by name. Picking a city saves its coordinates in the preferences, and Save moves
 * on to the feed. A device fix is planted in the shadow LocationManager, and the permission
 * request is answered by calling onRequestPermissionsResult directly, so granting leads to a
 * dialog confirming the found place. The rules test feeds region and city lists straight into the
 * fragment's callbacks and turns the network off to check Save's guards.
 */
package talbevan.dategram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.b.a.a.transit.Label;
import com.b.a.a.transit.Measurement;
import com.google.gson.Gson;
import com.talbevan.lovefeed.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import talbevan.dategram.fragments.GeoDialogFragment;
import talbevan.dategram.fragments.LocationDialogFragment;
import talbevan.dategram.fragments.LocationFragment;
import talbevan.dategram.fragments.PhotoLineFragment;

/** The first run: choosing a location, by the picker or by confirming a found one. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * No located() here; firstRun checks that launch lands on the location fragment rather than
     * the feed.
     */
    @Rule
    public AppRule app = new AppRule();

    private LocationFragment firstRun() throws Exception {
        app.launch();
        LocationFragment location = app.activity.getLocationFragment();
        // The fragment returned by the activity must be the one shown, so later view lookups act
        // on the visible screen.
        assertSame(location, app.activity.getCurrentFragment());
        app.waitFor(() -> location.getCountries().size() == 3); // ByteSample -> KeyList
        return location;
    }

    /** Taps the row of the shown geo dialog that has the name. */
    private void pick(String name) throws Exception {
        GeoDialogFragment dialog = app.activity.peekGeoDialogFragment();
        // The dialog's rows arrive asynchronously; the wait ends once a laid-out row carries the
        // name.
        app.waitFor(() -> row(dialog, name) != null);
        row(dialog, name).performClick();
    }

    private static View row(GeoDialogFragment dialog, String name) {
        // Before the dialog fragment has a view there are no rows, so this returns null and
        // waitFor keeps polling.
        if (dialog.getView() == null) {
            return null;
        }
        RecyclerView list = dialog.getView().findViewById(R.id.my_recycler_view);
        // Only attached children are scanned, so a name scrolled out of view is not found; the tap
        // target is the row's click_layout, not its text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.geo_name)).getText().toString())) {
                return row.findViewById(R.id.click_layout);
            }
        }
        return null;
    }

    private void feedShown() throws Exception {
        // Checking the screen text for "Comment" waits until feed rows are drawn, not just loaded.
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof PhotoLineFragment
                && app.activity.getFeedItems().size() > 1 && app.screenText().contains("Comment"));
    }

    @Test
    public void picksCountryRegionCityAndSaves() throws Exception {
        LocationFragment location = firstRun();
        View root = location.getView();
        root.findViewById(R.id.country_btn).performClick();
        pick("Germany");
        app.waitFor(() -> location.getRegions().size() == 3); // Pair
        assertEquals("Germany", ((TextView) root.findViewById(R.id.country_title)).getText().toString());
        root.findViewById(R.id.region_btn).performClick();
        pick("Bavaria");
        app.waitFor(() -> location.getCities().size() == 3); // Group
        root.findViewById(R.id.city_btn).performClick();
        pick("Nuremberg");
        // The coordinates are saved as strings as soon as the city is picked, before Save is
        // tapped.
        assertEquals("49.4521", app.prefs().getString("pref_saved_latitude", null));
        assertEquals("11.0767", app.prefs().getString("pref_saved_longitude", null));
        app.settle(300);
        root.findViewById(R.id.save_button).performClick();
        feedShown();

        // On the feed, the GPS icon opens the picker again: Rome and Save give Rome's feed.
        app.activity.getGpsIcon().performClick();
        // The picker reopens with a new view; waiting for a listener on its country button means
        // the clicks below land on a ready view, and later lookups use again, not root.
        app.waitFor(() -> app.activity.getCurrentFragment() == location && location.getView() != root
                && location.getView().findViewById(R.id.country_btn).hasOnClickListeners());
        View again = location.getView();
        again.findViewById(R.id.country_btn).performClick();
        pick("Italy");
        // These counts are what the backend returns for Italy's regions and, below, for Lazio's
        // cities.
        app.waitFor(() -> location.getRegions().size() == 2);
        again.findViewById(R.id.region_btn).performClick();
        pick("Lazio");
        app.waitFor(() -> location.getCities().size() == 1);
        again.findViewById(R.id.city_btn).performClick();
        pick("Rome");
        app.settle(300);
        again.findViewById(R.id.save_button).performClick();
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof PhotoLineFragment
                && app.screenText().contains("697.0 km")); // photo 100, the nearest to Rome
        assertEquals("41.9, 12.5", app.activity.getDistanceView().getText().toString());
    }

    /** A device fix that the app can read once the location permission is granted. */
    private void deviceFix() {
        // The shadow LocationManager gets an enabled GPS provider and a last known fix; the tests
        // show it is read only after the permission is granted.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location found = new Location(LocationManager.GPS_PROVIDER);
        found.setLatitude(48.1372);
        found.setLongitude(11.5756);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, found);
    }

    /** The app has asked for the location permission; the user answers the system dialog. */
    private void answer(boolean allow) {
        // Robolectric shows no system dialog, so the last request recorded on the shadow activity
        // is read and answered by hand; its first permission must be fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        if (allow) {
            // The grant is made before the callback, so a permission check during the callback
            // already sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private LocationDialogFragment foundDialog() {
        // Null until the activity shows the found-location dialog under its tag.
        return (LocationDialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(LocationDialogFragment.TAG);
    }

    @Test
    public void confirmsFoundLocation() throws Exception {
        deviceFix();
        app.launch();
        // Nothing is saved before the permission answer.
        assertNull(app.prefs().getString("pref_saved_latitude", null));
        answer(true);
        // The fix is saved during the callback itself, so no wait is needed before this check.
        assertEquals("48.1372", app.prefs().getString("pref_saved_latitude", null));
        app.waitFor(() -> foundDialog() != null && foundDialog().getView() != null);
        // Yes accepts the found place and leads to the feed.
        foundDialog().getView().findViewById(R.id.yes_btn).performClick();
        feedShown();
    }

    /** Stale region and city lists are dropped; Save needs a city; offline Save toasts and goes home. */
    @Test
    public void rules() throws Exception {
        deviceFix();
        LocationFragment location = firstRun();
        // Denial leaves the planted fix unread, so no dialog appears and no latitude is saved.
        answer(false); // the found place stays unread
        app.settle(200);
        assertNull(foundDialog());
        assertNull(app.prefs().getString("pref_saved_latitude", null));
        View root = location.getView();
        Gson gson = new Gson();
        // Gson reads these single-quoted objects with unquoted keys because fromJson parses
        // leniently.
        Label france = gson.fromJson("{a:2,b:'France'}", Label.class);
        // Regions for a country that was never picked are dropped: none are kept and the region
        // button gets no listener.
        location.onRegions(france, Collections.singletonList(gson.fromJson("{a:21,b:'Provence'}", Label.class)));
        assertEquals(0, location.getRegions().size());
        assertFalse(root.findViewById(R.id.region_btn).hasOnClickListeners());
        // Cities for a region that was never picked are dropped the same way.
        location.onCities(gson.fromJson("{a:22,b:'Provence'}", Label.class), Collections.singletonList(
                gson.fromJson("{a:221,b:'Marseille',c:43.3,d:5.4}", Measurement.class)));
        assertEquals(0, location.getCities().size());
        // Save without a chosen city keeps the location fragment on screen.
        root.findViewById(R.id.save_button).performClick();
        app.settle(200);
        assertSame(location, app.activity.getCurrentFragment());

        root.findViewById(R.id.country_btn).performClick();
        pick("Italy");
        app.waitFor(() -> location.getRegions().size() == 2);
        root.findViewById(R.id.region_btn).performClick();
        pick("Lazio");
        app.waitFor(() -> location.getCities().size() == 1);
        root.findViewById(R.id.city_btn).performClick();
        pick("Rome");
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes syncLocation report false, which is checked before Save.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(app.activity.syncLocation());
        // Save while offline still leaves: the no-connection toast shows and the feed fragment
        // becomes current.
        root.findViewById(R.id.save_button).performClick();
        app.settle(200);
        assertTrue(ShadowToast.showedToast("No internet connection"));
        assertTrue(app.activity.getCurrentFragment() instanceof PhotoLineFragment);
    }
}
