/*
 * Shows one named place as a FlexibleAdapter row and reacts to a tap on its click layout. The tap
 * finds the item by adapter position, then checks the WebSocket client. Only while the client is
 * connected does it update all three location titles, send a request carrying the item's id, and
 * close the location dialog.
 */
package talbevan.dategram.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.values.IntByteCount;
import com.talbevan.lovefeed.R;

import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.WebSocketClient;

/**
 * A country choice in the location dialog. It is read from getCountries() and sets the country.
 */
public class CityItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<CityItem.CityViewHolder> {

    /**
     * Key for equals and the value sent on tap, where it is narrowed to int.
     */
    private long id;
    private String name;

    public class CityViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RelativeLayout clickLayout;

        public LinearLayout linearLayout;

        public TextView nameText;

        public CityViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adaptr) {
            super(itemView, adaptr);

            clickLayout = (RelativeLayout) itemView.findViewById(R.id.click_layout);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);

            nameText = (TextView) itemView.findViewById(R.id.geo_name);

            // Only the click layout triggers onClick, so taps elsewhere in the row do nothing
            // here.
            clickLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (v.getId() == R.id.click_layout) {
                MainActivity activity = MainActivity.getInstance();
                // Lookup by position requires that list to stay in the same order as the rows
                // shown.
                CityItem item = (CityItem) activity.getLocationFragment().getCountries().get(getFlexibleAdapterPosition());
                WebSocketClient client = activity.getWebSocketClient();

                // Only applies the choice while the client can send the request
                if (client.isConnected()) {

                    activity.getLocationFragment().setCountryTitle(item.getName());
                    // Choosing a country puts the region and city titles back to their
                    // R.string.region and R.string.city texts.
                    activity.getLocationFragment().setRegionTitle(activity.getString(R.string.region));
                    activity.getLocationFragment().setCityTitle(activity.getString(R.string.city));

                    // The request is built from a fixed first argument of 1, the id cast to int
                    // and MainActivity.getDateStyle(), and is sent before the dialog closes.
                    client.send(IntByteCount.create(1, (int) item.getId(),
                            MainActivity.getDateStyle()).build());

                    // Dismissing is inside the connected branch, so when the client is
                    // disconnected the tap changes nothing and the dialog stays open.
                    activity.peekGeoDialogFragment().dismiss();
                }
            }
        }
    }

    public CityItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CityItem) {
            CityItem item = (CityItem) obj;
            return id == item.id;
        }
        return false;
    }

    public long getId() {
        return id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.geo_item_flexible;
    }

    @Override
    public CityViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, LayoutInflater inflater,
                            ViewGroup parent) {
        return new CityViewHolder(inflater.inflate(getLayoutRes(), parent, false), adaptr);
    }

    public String getName() {
        return name;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, CityViewHolder viewHolder, int position, List payloads) {
        viewHolder.nameText.setText(name);
    }
}
