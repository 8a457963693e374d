/*
 * Shows one named place with coordinates as a FlexibleAdapter row and applies it as the chosen
 * city when tapped. The tap reads the item back from the location fragment's getCities() list by
 * position and sets the city title. It then saves a Location carrying the item's latitude and
 * longitude through the activity, closes the location dialog and refreshes the WebSocket client.
 */
package talbevan.dategram.items;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import java.util.List;

import talbevan.dategram.MainActivity;

public class GeoItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<GeoItem.GeoViewHolder> {

    /**
     * Only used by equals, where it is the sole key.
     */
    private long id;
    private String name;
    /**
     * Stored as given and copied into a Location on tap, which reads them as degrees.
     */
    private double latitude;
    private double longitude;

    public class GeoViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RelativeLayout clickLayout;

        public LinearLayout linearLayout;

        public TextView nameText;

        public GeoViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adaptr) {
            super(itemView, adaptr);

            clickLayout = (RelativeLayout) itemView.findViewById(R.id.click_layout);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);

            nameText = (TextView) itemView.findViewById(R.id.geo_name);

            // Only the click layout triggers onClick.
            clickLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (v.getId() == R.id.click_layout) {
                MainActivity activity = MainActivity.getInstance();

                // The item is read from getCities() at its position, so that list must match the
                // order of the rows shown.
                GeoItem item = (GeoItem) activity.getLocationFragment().getCities().get(getFlexibleAdapterPosition());
                activity.getLocationFragment().setCityTitle(item.getName());

                // The Location is built only to carry the two coordinates; its other fields keep
                // their defaults.
                Location location = new Location("");
                location.setLatitude(item.getLatitude());
                location.setLongitude(item.getLongitude());

                // Saving comes before the dismiss and the refresh in this handler.
                activity.saveLocation(location);

                activity.peekGeoDialogFragment().dismiss();
                // Unlike the country row, this step runs without checking whether the client is
                // connected.
                activity.getWebSocketClient().refresh();
            }
        }
    }

    public GeoItem(long id, String name, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GeoItem) {
            GeoItem item = (GeoItem) obj;
            return id == item.id;
        }
        return false;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.geo_item_flexible;
    }

    @Override
    public GeoViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, LayoutInflater inflater,
                           ViewGroup parent) {
        return new GeoViewHolder(inflater.inflate(getLayoutRes(), parent, false), adaptr);
    }

    public String getName() {
        return name;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, GeoViewHolder viewHolder, int position, List payloads) {
        viewHolder.nameText.setText(name);
    }
}
