/*
 * Modal confirmation dialog with one button. Any dismissal, by that button or otherwise, runs
 * onDismiss, which closes the geo dialog, tries a location sync and moves the app to the home
 * screen. showDialog removes an earlier instance under TAG in the transaction that shows this one.
 */
package talbevan.dategram.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbevan.lovefeed.R;

import talbevan.dategram.MainActivity;

public class LocationDialogFragment extends  DialogFragment  implements View.OnClickListener  {

    public static final String TAG = LocationDialogFragment.class.getSimpleName();

    private RelativeLayout yesButton;

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_determined_dialog_fragment_layout, container, false);

        // The button only calls dismiss, so all the follow-up work lives in onDismiss.
        yesButton = (RelativeLayout) rootView.findViewById(R.id.yes_btn);
        yesButton.setOnClickListener(this);

        // Taps outside no longer close the dialog, so the user leaves through the button or Back.
        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    public void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag(TAG);
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        // The back-stack entry lets Back dismiss the dialog, which also runs onDismiss.
        fragmentTransaction.addToBackStack(null);

       show(fragmentTransaction, TAG);
    }

    /**
     * This runs on every dismissal. It closes the geo dialog if it is added, tries a location
     * sync, then shows the reset home screen. The tutorial starts only if the feed already has
     * items.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        MainActivity activity = MainActivity.getInstance();
        // peekGeoDialogFragment is used without a null check, so the activity must have one to
        // return here.
        if ( activity.peekGeoDialogFragment().isAdded() ) {
            activity.peekGeoDialogFragment().dismiss();
        }
        if (!MainActivity.getInstance().syncLocation()) {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        activity.showFragment(activity.resetHomeFragment());
        // With an empty feed the tutorial is not started here; PhotoLineFragment.onFeed can still
        // start it once a batch arrives.
        if (activity.getFeedItems().size() != 0) {
            activity.showStartTutorial();
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

}
