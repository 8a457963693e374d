/*
 * Edits the current user's name, birthday and gender, prefilling them from MainActivity's stored
 * profile and sending them as one profile request over the web socket. Name comes back through
 * onNameEntered from EditNameDialog, birthday through onDateSet from DatePickerFragment, and
 * gender from the radio group. Each field has an error view that is set when the share button
 * finds it missing and cleared when it is supplied. The fragment registers with the ListenerHub on
 * view creation, so onOpen and onNameTaken reach it. onOpen then moves on to a screen picked by
 * the mode set through setMode.
 */
package talbevan.dategram.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.data.model.Gender;
import com.b.values.UnitQuantity;
import com.talbevan.lovefeed.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;
import talbevan.dategram.user.UserCurrent;

public class UserInfoFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, EditNameDialog.NameListener, ListenerHub.ProfileListener, ListenerHub.ProfileErrorListener {

    public static final String TAG = UserInfoFragment.class.getSimpleName();

    private RelativeLayout birthdayButton;
    private RelativeLayout shareButton;
    private RelativeLayout nameButton;
    private String userName;
    private Date birthday;
    private RadioGroup genderGroup;
    private TextView nameTitle;
    private TextView nameError;
    private TextView birthdayTitle;
    private TextView birthdayError;
    private TextView genderError;
    /**
     * onOpen acts on modes 0 to 4, and any other value shows no next screen.
     */
    private int mode;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // This registers on every view creation, so the hub's profile callbacks go to the live
        // instance.
        MainActivity.getInstance().getListenerHub().setProfileListener(this);
        MainActivity.getInstance().getListenerHub().setProfileErrorListener(this);
        View v = inflater.inflate(R.layout.user_info_fragment_layout, container, false);
        nameButton = (RelativeLayout) v.findViewById(R.id.your_name_btn);
        birthdayButton = (RelativeLayout) v.findViewById(R.id.birthday_btn);
        shareButton = (RelativeLayout) v.findViewById(R.id.share_button);
        genderGroup = (RadioGroup) v.findViewById(R.id.gender_group);
        birthdayTitle = (TextView) v.findViewById(R.id.birthday_title);
        birthdayError = (TextView) v.findViewById(R.id.error_birthday);
        nameTitle = (TextView) v.findViewById(R.id.your_name_title);
        nameError = (TextView) v.findViewById(R.id.error_name);
        genderError = (TextView) v.findViewById(R.id.error_gender);

        shareButton.setOnClickListener(this);
        nameButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
        ((MainActivity) getActivity()).resetActionBar();
        UserCurrent profile = MainActivity.getInstance().getUserProfile();
        if (profile != null) {
            userName = profile.getName();
            talbevan.dategram.user.Gender gender = profile.getGender();
            // Birthday is prefilled only for an active profile. For an inactive one it stays
            // unset, and the share button then asks for it.
            if (profile.isActive())
                birthday = new Date(profile.getBirthday());
            if (!userName.equals(""))
                nameTitle.setText(userName);

            // UNKNOWN leaves the group unchecked, MALE checks the male button, and any other
            // gender checks the female button.
            if (!gender.equals(talbevan.dategram.user.Gender.UNKNOWN))
                genderGroup.check(gender.equals(talbevan.dategram.user.Gender.MALE) ? R.id.male_button : R.id.female_button);
            if (birthday != null) {
                // For example, 5 March 1990 is shown as "05.03.1990".
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                birthdayTitle.setText(df.format(birthday.getTime()));
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = MainActivity.getInstance();
        if (v.getId() == R.id.birthday_btn) {
            Bundle bundle = new Bundle();
            // The picker gets the current birthday in milliseconds only when one is set, and gets
            // this fragment so the chosen date returns via onDateSet.
            if (birthday != null) {
                bundle.putLong("birthday", birthday.getTime());
            }
            DatePickerFragment pickerFragment = mainActivity.getDatePickerFragment(this, bundle);
            pickerFragment.showDatePicker(getActivity().getSupportFragmentManager());
        }
        if (v.getId() == R.id.your_name_btn) {
            EditNameDialog editNameDialog = mainActivity.getEditNameDialog(userName, this);
            editNameDialog.showEditNameDialog(getActivity().getSupportFragmentManager());
        }

        if (v.getId() == R.id.share_button) {

            // With no button checked, getCheckedRadioButtonId returns -1, so gender stays UNKNOWN
            // and fails the check below.
            Gender gender = Gender.UNKNOWN;
            if (genderGroup.getCheckedRadioButtonId() == R.id.male_button)
                gender = Gender.MALE;
            if (genderGroup.getCheckedRadioButtonId() == R.id.female_button)
                gender = Gender.FEMALE;
            // A name needs at least three characters, so "Al" is rejected and "Ann" passes. Each
            // error view is then set or cleared with null, so fields that became valid lose their
            // old error.
            if (birthday == null || userName == null || userName.length() <= 2 || gender == Gender.UNKNOWN) {
                // Only the name problem also gets a toast, and the other fields show only their
                // error views.
                if (userName == null || userName.length() < 3) {
                    Toast.makeText(mainActivity, getString(R.string.short_name), Toast.LENGTH_LONG).show();
                }
                birthdayError.setError(birthday == null ? "Need your birthday" : null);

                genderError.setError(gender == Gender.UNKNOWN ? "Need your gender" : null);
                nameError.setError(userName == null || userName.length() < 3 ? "Not valid name" : null);
            } else {
                // The birthday goes out as epoch milliseconds.
                UnitQuantity request = UnitQuantity.create(1, userName, gender, birthday.getTime());
                WebSocketClient client = mainActivity.getWebSocketClient();
                if (client.isConnected()) {
                    client.send(request.toJson());
                } else {
                    // The built request is not kept. When offline, syncLocation is tried, the
                    // toast appears only if it returns false, and the user must tap again.
                    if (!MainActivity.getInstance().syncLocation()) {
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Only year, month and day are set, so the hour and minutes stay those of the moment of
        // picking. monthOfYear is zero-based in both DatePicker and Calendar: (1990, 2, 5) is 5
        // March 1990, shown as "05.03.1990".
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        birthday = cal.getTime();
        birthdayTitle.setText(df.format(cal.getTime()));
        // birthday was just assigned, so this always clears the error.
        birthdayError.setError(birthday == null ? "Need your birthday" : null);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onOpen() {
        // The hub can call back after the fragment is detached, and the isAdded check then skips
        // navigation.
        if (isAdded()) {
            MainActivity mainActivity = MainActivity.getInstance();
            // the screen to show next depends on the mode this fragment was opened with
            if (mode == 2)
                mainActivity.showFragment(mainActivity.getCommentsFragment(null));
            // Modes 1 and 4 pass this fragment's arguments on to the next screen, and the others
            // pass null.
            if (mode == 1)
                mainActivity.showFragment(mainActivity.getChatFragment(getArguments()));
            if (mode == 0)
                mainActivity.showFragment(mainActivity.getHomeFragment(null));
            if (mode == 4)
                mainActivity.showFragment(mainActivity.getHomeFragment(getArguments()));
            if (mode == 3)
                mainActivity.showFragment(mainActivity.getEventsFragment(null));
        }
    }


    @Override
    public void onNameEntered(String name) {
        this.userName = name;
        nameTitle.setText(userName);
        // Only an empty name is flagged here. The three-character rule is applied by the share
        // button.
        nameError.setError(userName == null || userName.equalsIgnoreCase("") ? "Need your name" : null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any selection, male or female, removes the missing-gender error.
        genderError.setError(null);
    }

    @Override
    public void onNameTaken(Set<String> tags) {
        if (isAdded()) {
            // The tags are offered as alternative names in a variants dialog, which gets the
            // current name and this fragment as its listener.
            EditNameVariantsDialog tagsDialog = MainActivity.getInstance().getEditNameVariantsDialog(userName, tags, this);
            tagsDialog.showEditNameDialog(getActivity().getSupportFragmentManager());
        }
    }
}
