/*
 * Shows one region name as a list row; tapping the row while the socket is connected makes that
 * name the location fragment's region title, sends a message built from the region's id and closes
 * the geo dialog. Rows compare equal by geo id alone. The click handler fetches the item from the
 * location fragment's region list by adapter position, so that list has to be in the same order as
 * the adapter's rows.
 */
package talbevan.dategram.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.values.IntByteSample;
import com.talbevan.lovefeed.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;
import talbevan.dategram.MainActivity;
import talbevan.dategram.net.WebSocketClient;

public class GeoItem2 extends AbstractFlexibleItem<GeoItem2.GeoViewHolder> {

    private long geoId;
    private String geoName;

    /**
     * Only geoId is compared, so (5, "A") equals (5, "B"); the name plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GeoItem2) {
            GeoItem2 item = (GeoItem2) o;
            return geoId == item.geoId;
        }
        return false;
    }


    public GeoItem2(long geoId, String geoName) {
        this.geoId = geoId;
        this.geoName = geoName;
    }

    public long getGeoId() {
        return geoId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.geo_item_flexible;
    }

    @Override
    public GeoViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated with attachToRoot false because the adapter attaches the row to the
        // parent itself.
        return new GeoViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public String getGeoName() {
        return geoName;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, GeoViewHolder holder, int position, List payloads) {
        // Only the name is bound; payloads are ignored, so every bind redraws the whole row.
        holder.geoNameView.setText(geoName);
    }

    public class GeoViewHolder extends FlexibleViewHolder {
        public LinearLayout linearLayout;
        public RelativeLayout clickLayout;
        public TextView geoNameView;

        public GeoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            clickLayout = (RelativeLayout) view.findViewById(R.id.click_layout);
            linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
            geoNameView = (TextView) view.findViewById(R.id.geo_name);

            // Only the click layout gets the listener, and onClick below also checks its id.
            clickLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The base handler runs first so the adapter still sees the click.
            super.onClick(view);

            if (view.getId() == R.id.click_layout){

                MainActivity activity = MainActivity.getInstance();

                // The selection is read from the location fragment's list at its position, not from
                // the enclosing item.
                GeoItem2 item = (GeoItem2) activity.getLocationFragment().getRegions().get(getFlexibleAdapterPosition());

                WebSocketClient webSocketClient = activity.getWebSocketClient();

                // When the socket is not connected nothing happens: the title is unchanged and the
                // dialog stays open.
                if (webSocketClient.isConnected()){
                    // The selected name is set before the request is sent and the geo dialog
                    // is dismissed.
                    activity.getLocationFragment().setRegionTitle(item.getGeoName());
                    // The long id is narrowed to int, so an id above Integer.MAX_VALUE loses its
                    // high bits.
                    webSocketClient.send(IntByteSample.create(1, (int) item.getGeoId(), MainActivity.getDateStyle()).build());
                    activity.peekGeoDialogFragment().dismiss();
                }
            }
        }
    }
}
