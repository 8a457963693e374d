/*
 * A list item showing the search filters, an age range bar and a gender radio group, read from and
 * written back to the shared MainActivity instance. Binding copies the activity's current ages and
 * sex into the controls and then attaches the two listeners. Each listener stores its change on
 * the activity and in the "preferences" shared prefs, then resets the home fragment. If the
 * WebSocketClient is connected it re-sends the search; if not, it asks the activity to sync the
 * location, and when that returns false it shows a no-connection toast and stops the refresh
 * indicator.
 */
package talbevan.dategram.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sdk.data.model.Gender;
import com.b.values.CompositeReading;
import com.talbevan.lovefeed.R;

import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.net.WebSocketClient;
import talbevan.dategram.rangeseekbar.RangeSeekBar;

public class SearchItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<SearchItem.SearchViewHolder> {

    /**
     * The casts unbox the values, which are Integers because the holder's bar is a
     * RangeSeekBar<Integer> limited to 16 to 99. Both ends are written every time, so moving one
     * thumb also rewrites the other stored value.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
            MainActivity mainActivity = MainActivity.getInstance();
            int min = (int) minValue;
            int max = (int) maxValue;
            mainActivity.setMinAge(min);
            mainActivity.setMaxAge(max);
            // commit writes the prefs synchronously before returning, so the new ages are stored
            // before the search is re-sent.
            SharedPreferences prefs = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("min_age", min);
            editor.putInt("max_age", max);
            editor.commit();

            // Repeat the search with the new filter
            WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();
            // The fragment is reset whether or not a request can go out. Its refresh indicator is
            // turned on only when a search is sent, and off only when the sync attempt returns
            // false.
            PhotoLineFragment homeFragment = MainActivity.getInstance().resetHomeFragment();
            if (webSocketClient.isConnected()) {
                // Built the same way WebSocketClient builds its feed request after a Schedule
                // message, here from the activity's last location and the sex and ages just
                // stored.
                CompositeReading value = CompositeReading.create(1,
                        MainActivity.getInstance().getLastLocation().getLatitude(),
                        MainActivity.getInstance().getLastLocation().getLongitude(),
                        mainActivity.getSex(),
                        mainActivity.getMinAge(),
                        mainActivity.getMaxAge());
                webSocketClient.send(value.toJson());
                homeFragment.setRefreshing(true);
            }
            else {
                // Tried only when the socket is not connected. A true result leaves the refresh
                // state as resetHomeFragment left it.
                if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    homeFragment.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Any checked id other than the male button maps to FEMALE. That includes -1, which RadioGroup
     * reports when the check is cleared. The Gender's code is what gets stored under "sex".
     */
    private RadioGroup.OnCheckedChangeListener genderListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MainActivity mainActivity = MainActivity.getInstance();
            mainActivity.setSex((checkedId == R.id.male_button) ? Gender.MALE : Gender.FEMALE);
            SharedPreferences prefs = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sex", mainActivity.getSex().code);
            editor.commit();

            // From here the flow matches the age listener: reset the home fragment, then re-send
            // the search or try a location sync.
            WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();
            PhotoLineFragment homeFragment = MainActivity.getInstance().resetHomeFragment();
            if (webSocketClient.isConnected()) {
                CompositeReading value = CompositeReading.create(1,
                        MainActivity.getInstance().getLastLocation().getLatitude(),
                        MainActivity.getInstance().getLastLocation().getLongitude(),
                        mainActivity.getSex(),
                        mainActivity.getMinAge(),
                        mainActivity.getMaxAge());
                webSocketClient.send(value.toJson());
                homeFragment.setRefreshing(true);
            }
            else {
                if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    homeFragment.setRefreshing(false);
                }
            }
        }
    };

    @Override
    public boolean equals(Object o) {
        return this == o;//The default implementation
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_item;
    }

    @Override
    public SearchViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so that the list adds the row to its parent itself.
        return new SearchViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, SearchViewHolder holder, int position, List payloads) {
        MainActivity mainActivity = MainActivity.getInstance();

        // The controls are filled from the activity before this item's listeners are attached.
        // With Gender.UNKNOWN the radio group is left untouched, so on a fresh holder neither
        // button is checked.
        holder.ageBar.setSelectedMinValue(mainActivity.getMinAge());
        holder.ageBar.setSelectedMaxValue(mainActivity.getMaxAge());
        Gender userSex = mainActivity.getSex();
        if (!userSex.equals(Gender.UNKNOWN))
            holder.genderGroup.check((userSex.equals(Gender.MALE)) ? R.id.male_button : R.id.female_button);
        holder.ageBar.setOnRangeSeekBarChangeListener(rangeListener);
        holder.genderGroup.setOnCheckedChangeListener(genderListener);
    }

    /**
     * Looks up both controls once for each inflated row and sets the age bar's selectable range to
     * 16 to 99 before any binding.
     */
    public static class SearchViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RadioGroup genderGroup;
        public RangeSeekBar<Integer> ageBar;

        public SearchViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            genderGroup = (RadioGroup) view.findViewById(R.id.gender_group);
            ageBar = (RangeSeekBar<Integer>) view.findViewById(R.id.range_bar);
            ageBar.setRangeValues(16, 99);
        }
    }
}
