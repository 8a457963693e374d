/*
 * Shows a single image thread. On creation it binds a FlexibleAdapter to the main activity's
 * shared event image list, empties that list, and requests the item by the "image_item_id"
 * argument over the WebSocket. Replies are applied through addImage, updateLike, updateModeration
 * and removeImage. These edit the same shared list and refresh the display. The update methods
 * cast every entry to PhotoItem, so the list must hold only those.
 */
package talbevan.dategram.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.b.a.a.transit.Counter;
import com.b.a.a.transit.Ticket;
import com.b.a.a.transit.Trip;
import com.b.values.LongLevel;
import com.talbevan.lovefeed.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.HeaderItem;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.net.WebSocketClient;

public class EventImageFragment extends Fragment {

    public static final String TAG = EventImageFragment.class.getSimpleName();
    private FlexibleAdapter<IFlexible> adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getContext());
        // The adapter is handed the shared list and is then told to show it after clearing, so
        // items left from an earlier visit are dropped before the request is sent.
        adapter = new FlexibleAdapter<>(MainActivity.getInstance().getEventImageItems());
        MainActivity.getInstance().getEventImageItems().clear();
        adapter.updateDataSet(MainActivity.getInstance().getEventImageItems(), false);
        adapter.setDisplayHeadersAtStartUp(true);
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.getTitleView().setText("");
        mainActivity.hideProfileButton();
        rootView = inflater.inflate(R.layout.event_image_fragment_layout, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.request_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
        // Without a connection no request is sent; syncLocation() is tried instead, and the toast
        // appears only when it returns false.
        if (client.isConnected()) {
            client.send(LongLevel.create(
                    1,
                    getArguments().getLong("image_item_id")).build());
        } else {
            if (!MainActivity.getInstance().syncLocation())
                Toast.makeText(MainActivity.getInstance(),
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    public FlexibleAdapter<IFlexible> getAdapter() {
        return adapter;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter exists only after onCreateView has run, hence the null check.
        if (savedInstanceState != null && adapter != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Assumes onCreateView has already run, so the adapter is set.
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public void addImage(Trip trip) {
        // The progress bar is hidden once an image arrives, and the null check covers a call made
        // before onCreateView.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The header id is the trip id with "H" in front: trip id 42 gives "H42", and the photo
        // item below links to this header.
        HeaderItem headerItem = new HeaderItem(
                "H"+trip.getTripId(),
                trip.getAnchor(),
                trip.getCreatedAt(),
                trip.getUpdatedAt());
        PhotoItem photoItem = new PhotoItem(
                trip.getTripId(),
                trip.getAnchor(),
                trip.getFlags(),
                trip.getUpdatedAt(),
                trip.getSubtitle(),
                trip.getSeats(),
                trip.isActive(),
                trip.getPassengers(),
                trip.getCapacity(),
                trip.getHeadline(),
                trip.getPriority(),
                trip.getStops(),
                headerItem);
        // The screen title, blanked in onCreateView, takes the headline of the latest image.
        MainActivity.getInstance().getTitleView().setText(trip.getHeadline());
        MainActivity.getInstance().getEventImageItems().add(photoItem);
        // Passing false refreshes without animation, while removeImage passes true.
        adapter.updateDataSet(MainActivity.getInstance().getEventImageItems(),
                false);
    }

    public void updateLike(Ticket ticket, int likes) {
        MainActivity mainActivity = MainActivity.getInstance();
        // The ticket's serial is matched against the photo ids, and with no match nothing changes.
        long photoId = ticket.getSerial();
        for (IFlexible fe : mainActivity.getEventImageItems()) {
            PhotoItem item = (PhotoItem) fe;
            if (item.getPhotoId() == photoId) {
                // The liked flag follows the ticket only when the ticket's anchor start time
                // equals the current user's id, so another user's like changes only the count.
                if (ticket.getAnchor().getStartTime() == mainActivity.getUserProfile().getUserId())
                    item.setLiked(ticket.isEnabled());
                item.setLikes(likes);
                // The refresh goes through the event image fragment's adapter, not this one.
                mainActivity.peekEventImageFragment().getAdapter()
                        .updateItem(item, "like");
                // Stops at the first match, so later items with the same id are left alone.
                break;
            }
        }
    }

    public void updateModeration(Counter counter) {
        MainActivity mainActivity = MainActivity.getInstance();
        // The counter's end offset identifies the photo, and its start offset is compared with the
        // user id.
        long updatedId = counter.getEndOffset();
        for (IFlexible fe : mainActivity.getEventImageItems()) {
            PhotoItem item = (PhotoItem) fe;
            if (item.getPhotoId() == updatedId) {
                // Only a match on the user id changes the moderation mode, but the item is
                // refreshed with the "moderation" payload either way.
                if (counter.getStartOffset() == mainActivity.getUserProfile().getUserId())
                    item.setModeration(counter.getMode());
                mainActivity.peekEventImageFragment().getAdapter()
                        .updateItem(item, "moderation");
                break;
            }
        }
    }

    public void removeImage(long deleteId) {
        for (IFlexible fe : MainActivity.getInstance().getEventImageItems()) {
            PhotoItem item = (PhotoItem) fe;
            if (item.getPhotoId() == deleteId) {
                // Removes the first item with that id, and the loop stops right after the list it
                // is iterating has changed.
                MainActivity.getInstance().getEventImageItems().remove(item);
                adapter.updateDataSet(MainActivity.getInstance().getEventImageItems(),
                        true);
                break;
            }
        }
    }
}
