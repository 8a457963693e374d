/*
 * Fills in the profile form under Robolectric: each test starts from a new device with no profile,
 * opens the form from the toolbar and drives its dialogs, found by fragment tag. Share sends the
 * form. A name the backend already holds brings back a suggestions dialog under the same tag, and
 * a complete form with a free name sets the profile and returns to the feed. The second test
 * checks that Share with missing or too short fields only toasts and marks the fields, and that
 * each field clears only its own marker.
 */
package talbevan.dategram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talbevan.dategram.fragments.EditNameVariantsDialog;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.fragments.UserInfoFragment;
import talbevan.dategram.user.Gender;

/** The profile form (EditNameDialog, DatePickerFragment, gender), Share, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * No device id is set, so launch signs in a new user without a profile, as openForm asserts.
     */
    @Rule
    public AppRule app = new AppRule().located();

    private UserInfoFragment form;

    /** A new device signs in without a profile; the toolbar's profile button opens the form. */
    @Before
    public void openForm() throws Exception {
        app.launch();
        // The profile object exists once signed in, even though hasUserProfile is still false.
        app.waitFor(() -> app.activity.getUserProfile() != null);
        assertFalse(app.activity.hasUserProfile());
        app.activity.findViewById(R.id.profile_button).performClick();
        app.waitFor(() -> app.activity.getCurrentFragment() instanceof UserInfoFragment);
        form = (UserInfoFragment) app.activity.getCurrentFragment();
    }

    private void tap(int id) throws Exception {
        form.getView().findViewById(id).performClick();
        // Each tap is followed by 150 ms so the click's effects, such as a dialog, can appear.
        app.settle(150);
    }

    private TextView view(int id) {
        return (TextView) form.getView().findViewById(id);
    }

    private Dialog dialog(String tag) throws Exception {
        // The fragment is added before its dialog exists; the extra settle lets getDialog return
        // the shown dialog.
        app.waitFor(() -> app.activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        app.settle(100);
        return ((DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void ok(Dialog dialog) throws Exception {
        // AlertDialog.getButton returns null until the dialog is shown, hence the settle before
        // the click.
        app.settle(200);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(100);
    }

    private void enterName(String name) throws Exception {
        tap(R.id.your_name_btn);
        Dialog dialog = dialog("edit_name_dialog_fragment");
        ((EditText) dialog.findViewById(R.id.text_edit_title)).setText(name);
        ok(dialog);
    }

    private void pickBirthday() throws Exception {
        tap(R.id.birthday_btn);
        DatePickerDialog picker = (DatePickerDialog) dialog("pick_date_dialog_fragment");
        // DatePicker months are zero based, so 4 is May and the form later shows 10.05.1995.
        picker.updateDate(1995, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(100);
    }

    @Test
    public void takenNameGetsSuggestionsThenShareSetsProfileAndGoesHome() throws Exception {
        enterName("Anna");
        pickBirthday();
        assertEquals("10.05.1995", view(R.id.birthday_title).getText().toString());
        tap(R.id.female_button);
        tap(R.id.share_button);

        // "Anna" is a seed user's name: the backend answers TagSet and three suggestions show.
        Dialog variants = dialog("edit_name_dialog_fragment");
        // The same tag now names EditNameVariantsDialog instead of the plain name dialog.
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("edit_name_dialog_fragment")
                instanceof EditNameVariantsDialog);
        String first = ((TextView) variants.findViewById(R.id.first_variant_text_view)).getText().toString();
        String third = ((TextView) variants.findViewById(R.id.third_variant_text_view)).getText().toString();
        // The first and third suggestions both begin with the taken name and differ from each
        // other.
        assertTrue(first + " " + third, first.startsWith("Anna") && third.startsWith("Anna") && !first.equals(third));
        // No profile is set while the name is refused.
        assertFalse(app.activity.hasUserProfile());

        // Choosing a suggestion and confirming puts it into the name field before Share is sent
        // again.
        variants.findViewById(R.id.first_variant).performClick();
        ok(variants);
        assertEquals(first, view(R.id.your_name_title).getText().toString());
        tap(R.id.share_button);

        // ItemHolder sets the profile; mode 0 moves on to the home feed.
        app.waitFor(() -> app.activity.hasUserProfile() && app.activity.getCurrentFragment() instanceof PhotoLineFragment);
        // The name and gender of the new profile come from the form.
        assertEquals(first, app.activity.getUserProfile().getName());
        assertEquals(Gender.FEMALE, app.activity.getUserProfile().getGender());
    }

    @Test
    public void missingOrShortFieldsAreFlaggedEachOnItsOwn() throws Exception {
        // Share on an empty form toasts the short-name text and sets an error on all three
        // markers.
        tap(R.id.share_button);
        assertEquals(app.activity.getString(R.string.short_name), ShadowToast.getTextOfLatestToast());
        assertNotNull(view(R.id.error_name).getError());
        assertNotNull(view(R.id.error_birthday).getError());
        assertNotNull(view(R.id.error_gender).getError());

        // Each field clears only its own marker.
        tap(R.id.male_button);
        // The gender choice clears only the gender marker, leaving birthday and name flagged.
        assertNull(view(R.id.error_gender).getError());
        assertNotNull(view(R.id.error_birthday).getError());
        pickBirthday();
        assertNull(view(R.id.error_birthday).getError());
        assertNotNull(view(R.id.error_name).getError());

        // Two characters are too short: the toast again, the name marker stays, nothing is sent.
        ShadowToast.reset();
        // Two letters fail the length check.
        enterName("Al");
        tap(R.id.share_button);
        assertEquals(app.activity.getString(R.string.short_name), ShadowToast.getTextOfLatestToast());
        assertNotNull(view(R.id.error_name).getError());
        // After 500 ms no profile has been set and the form is still the current fragment.
        app.settle(500);
        assertFalse(app.activity.hasUserProfile());
        assertTrue(app.activity.getCurrentFragment() instanceof UserInfoFragment);
    }
}
