/*
 * Dialog listing the country, region or city choices held by the activity's location fragment,
 * with the "code" argument picking which list is shown. showDialog removes any earlier instance
 * under the same tag in the transaction that shows this one, and puts that transaction on the back
 * stack.
 */
package talbevan.dategram.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbevan.lovefeed.R;

import java.util.ArrayList;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;

public class GeoDialogFragment extends  DialogFragment  {

    public static final String TAG = GeoDialogFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;

    private  FlexibleAdapter<IFlexible> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.geo_dialog_fragment_layout, container, false);

        // Starts empty, so with no arguments or an unrecognised code the dialog shows an empty
        // list.
        ArrayList items = new ArrayList<>();
        adapter = new FlexibleAdapter<>(items);

        RecyclerView recyclerView  = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // When arguments are given they must contain "code": getString returns null for a
            // missing key, and the equals calls below need a non-null value.
            String code = arguments.getString("code");

             // The three checks are independent, and because the codes differ at most one matches;
             // the matching list replaces the empty default.
             if (code.equals("country")) {
                 items = MainActivity.getInstance().getLocationFragment().getCountries();
             }
             if (code.equals("region")) {
                 items = MainActivity.getInstance().getLocationFragment().getRegions();
             }
             if (code.equals("city")) {
                 items = MainActivity.getInstance().getLocationFragment().getCities();
             }
        }

        // The list is bound only after it has been chosen, switching the adapter from the empty
        // list it was constructed with.
        adapter.updateDataSet(items, false);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    public void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fixed tag "geo_dialog_fragment" ties this lookup to the show call below, so an
        // earlier dialog under that tag is removed before the new one appears.
        Fragment previousFragment = fragmentManager.findFragmentByTag("geo_dialog_fragment");
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        // The back-stack entry lets Back pop this transaction, which dismisses the dialog.
        fragmentTransaction.addToBackStack(null);

        show(fragmentTransaction, "geo_dialog_fragment");
    }

}
