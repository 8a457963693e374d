/*
 * Builds a date dialog for choosing a birthday whose selectable range runs from 99 years before
 * today up to 16 years before today, preset to a stored birthday when the arguments carry one. The
 * listener must be set through setDateSetListener before the dialog is created, because it is
 * handed to the dialog when the dialog is constructed. showDatePicker replaces any earlier copy
 * shown under the same tag.
 */
package talbevan.dategram.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    public static final String TAG = DatePickerFragment.class.getSimpleName();
    private DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Long.MIN_VALUE marks an absent birthday, and getArguments() must not be null here.
        long birthday = getArguments().getLong("birthday", Long.MIN_VALUE);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener,
                year, month, day);

        // Only the year is shifted, so today's month and day are kept and the newest allowed
        // birthday falls exactly 16 years before today.
        c.set(Calendar.YEAR, year - 16);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        c.set(Calendar.YEAR, year - 99);
        dialog.getDatePicker().setMinDate(c.getTimeInMillis());

        if (birthday != Long.MIN_VALUE) {
            c.setTimeInMillis(birthday);
            dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        }

        dialog.setTitle("");

        return dialog;
    }

    public void showDatePicker(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("pick_date_dialog_fragment");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        show(ft, "pick_date_dialog_fragment");
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
