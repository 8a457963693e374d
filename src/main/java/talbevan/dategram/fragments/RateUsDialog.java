/*
 * Shows a rate-the-app dialog that showRateDialog opens in a new back-stacked transaction, first
 * removing any fragment already under TAG. The description passed there is kept in a field and
 * applied to the layout when the view is created. The click handling and onDismiss both reach the
 * app through MainActivity.getInstance().
 */
package talbevan.dategram.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import talbevan.dategram.MainActivity;

/**
 * Asks the user to rate the app. Yes saves a rated flag and opens the store listing, and either
 * button closes the dialog. Any dismissal also closes the rate-us dialog if it is added.
 */
public class RateUsDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = RateUsDialog.class.getSimpleName();
    private TextView descriptionText;
    private RelativeLayout yesButton;
    private RelativeLayout noButton;
    private String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rate_us_dialog_fragment_layout, container, false);
        descriptionText = (TextView) v.findViewById(R.id.description);
        // description stays null if showRateDialog was given null, and then the layout's own text
        // is kept.
        if (description != null)
            descriptionText.setText(description);
        yesButton = (RelativeLayout) v.findViewById(R.id.yes_btn);
        noButton = (RelativeLayout) v.findViewById(R.id.no_btn);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        // A tap outside the window does not close the dialog, so the buttons are the intended way
        // out.
        getDialog().setCanceledOnTouchOutside(false);
        return v;
    }

    /**
     * The description is stored before show(ft, TAG) commits, because onCreateView reads it only
     * later.
     */
    public void showRateDialog(final FragmentManager fm, String description) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets back navigation pop it, including the
        // removal of a previous instance.
        ft.addToBackStack(null);
        this.description = description;
        show(ft, TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        MainActivity mainActivity = MainActivity.getInstance();
        // The isAdded check keeps dismiss from being called on a rate-us instance that is not
        // currently attached.
        if (mainActivity.getRateUsDialog().isAdded())
            mainActivity.getRateUsDialog().dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes_btn) {
            MainActivity mainActivity = MainActivity.getInstance();
            SharedPreferences preferences = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is saved before openStoreListing leaves
            // the app.
            preferences.edit().putBoolean("pref_was_rated", true).commit();
            mainActivity.openStoreListing();
        }
        dismiss();
    }
}
