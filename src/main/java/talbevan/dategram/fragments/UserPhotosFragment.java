/*
 * Lists one user's photos, taking the user's id and name from the arguments, in a RecyclerView
 * driven by an endless-scroll FlexibleAdapter. The adapter is built on MainActivity's shared photo
 * item list, which view creation clears. View creation also registers with the ListenerHub, sets
 * up the action bar and sends the first-page request (LongSpan with the user id) over the web
 * socket, while reaching the list's end sends a MiniMarker request. Replies come through
 * onUserPhotos, which replaces the list on refresh or otherwise appends a page. An error or an
 * empty page appends a RefreshItem, and like and moderation updates and removals change items in
 * the shared list in place.
 */
package talbevan.dategram.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.b.values.LongSpan;
import com.b.values.MiniMarker;
import com.talbevan.lovefeed.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.common.DividerItemDecoration;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.HeaderItem;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.items.ProgressItem;
import talbevan.dategram.items.RefreshItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;

public class UserPhotosFragment extends Fragment implements View.OnClickListener, ListenerHub.RegionRemoveListener, ListenerHub.PhotoUpdateListener {

    public static final String TAG = UserPhotosFragment.class.getSimpleName();

    /**
     * This fragment only stores and returns resultFragment and does not read it.
     */
    private Fragment resultFragment;

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView recyclerView;

    private FlexibleAdapter<IFlexible> adapter;

    public FlexibleAdapter<IFlexible> getAdapter() {
        return adapter;
    }

    private ProgressBar progressBar;


    /**
     * Appended after an error or an empty page, at most once thanks to the contains checks. It is
     * built with this fragment, whose onClick resends the first-page request for refresh_button.
     */
    private RefreshItem loadMoreItem;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        ListenerHub listenerHub = MainActivity.getInstance().getListenerHub();
        listenerHub.setRegionRemoveListener(this);
        listenerHub.setPhotoUpdateListener(this);

        layoutManager = new LinearLayoutManager(getContext());


        loadMoreItem = new RefreshItem(this);
        // Clearing the shared list first keeps a previously viewed user's photos from showing
        // before the reply arrives.
        MainActivity.getInstance().getPhotoItems().clear();
        MainActivity mainActivity = MainActivity.getInstance();
        // With arguments, the bar shows the user's name in the default typeface and hides the
        // distance text, GPS icon and profile button.
        if (getArguments() != null) {
            mainActivity.getTitleView().setText(getArguments().getString("user_name"));
            mainActivity.getDistanceView().setText("");
            mainActivity.getGpsIcon().setVisibility(View.GONE);
            mainActivity.hideProfileButton();
            mainActivity.getTitleView().setTypeface(Typeface.DEFAULT);
        }
        mainActivity.showFab();
        mainActivity.resetAppBarFlags();
        mainActivity.getDistanceView().setVisibility(View.VISIBLE);
        mainActivity.hideProfileButtons();
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();

        // The adapter works on the shared list itself, so later changes to getPhotoItems are what
        // it displays. The false argument means no animation.
        adapter = new FlexibleAdapter<>(MainActivity.getInstance().getPhotoItems());
        adapter.updateDataSet(MainActivity.getInstance().getPhotoItems(), false);
        // loads the next page when the list is scrolled to the end
        adapter.setEndlessScrollListener(new FlexibleAdapter.EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
                if (client.isConnected()) {
                    client.send(MiniMarker.create(1).toJson());
                } else {
                    // Offline, onLoadMoreComplete(null) ends the load-more state with no new
                    // items, so the progress item does not stay.
                    adapter.onLoadMoreComplete(null);
                }
            }

        }, new ProgressItem());

        // The threshold of 1 makes onLoadMore fire when scrolling reaches the last item, and
        // headers are shown from the start.
        adapter.setEndlessScrollThreshold(1).setDisplayHeadersAtStartUp(true);

        View v = inflater.inflate(R.layout.user_photos_fragment_layout, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.request_progress_bar);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
        if (client.isConnected()) {
            // getArguments must be non-null here, because user_id selects whose photos are
            // requested.
            client.send(LongSpan.create(1, getArguments().getLong("user_id")).toJson());
        } else {
            if (!MainActivity.getInstance().syncLocation()) {
                Toast.makeText(MainActivity.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        return v;
    }

    public Fragment getResultFragment() {
        return resultFragment;
    }

    public void setResultFragment(Fragment resultFragment) {
        this.resultFragment = resultFragment;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //Restore adapter state
        if (savedInstanceState != null && adapter != null)
            adapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter state is written before super, and onViewStateRestored reads it back when a
        // bundle is present.
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every item in the shared list must be a PhotoItem, or the cast throws. The like count always
     * updates, but the liked flag changes only when the ticket's anchor is the current user. The
     * change goes to the fragment returned by peekUserPhotosFragment.
     */
    public void applyLikeUpdate(Ticket ticket, final int likes) {
        MainActivity mainActivity = MainActivity.getInstance();
        long photoId = ticket.getSerial();
        for (IFlexible listUnit : mainActivity.getPhotoItems()) {
            PhotoItem photoItem = (PhotoItem) listUnit;
            if (photoItem.getPhotoId() == photoId) {
                if (ticket.getAnchor().getStartTime() == mainActivity.getUserProfile().getUserId())
                    photoItem.setLiked(ticket.isEnabled());
                photoItem.setLikes(likes);
                // The "like" payload is passed with the change notification, so the item can
                // rebind just that part.
                mainActivity.peekUserPhotosFragment().getAdapter().updateItem(photoItem, "like");
                break;
            }
        }
    }

    /**
     * The photo is matched by the counter's end offset. The mode is applied only when the start
     * offset equals the current user's id, and the item is refreshed either way. With no match,
     * nothing changes.
     */
    public void applyModerationUpdate(Counter counter) {
        MainActivity mainActivity = MainActivity.getInstance();
        long photoId = counter.getEndOffset();
        for (IFlexible listUnit : mainActivity.getPhotoItems()) {
            PhotoItem photoItem = (PhotoItem) listUnit;
            if (photoItem.getPhotoId() == photoId) {
                if (counter.getStartOffset() == mainActivity.getUserProfile().getUserId())
                    photoItem.setModeration(counter.getMode());
                mainActivity.peekUserPhotosFragment().getAdapter().updateItem(photoItem, "moderation");
                break;
            }
        }
    }

    public void removePhoto(long photoId) {
        List<IFlexible> listUnits = MainActivity.getInstance().getPhotoItems();
        for (IFlexible listUnit : listUnits) {
            PhotoItem photoItem = (PhotoItem) listUnit;
            if (photoItem.getPhotoId() == photoId) {
                // The loop breaks right after removing, because continuing a for-each over a list
                // changed this way would throw ConcurrentModificationException.
                listUnits.remove(photoItem);
                // true animates the removal.
                adapter.updateDataSet(listUnits, true);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_button) {

            WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
            if (client.isConnected()) {
                client.send(LongSpan.create(1, getArguments().getLong("user_id")).toJson());
            } else {
                if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onUserPhotosError() {
        // adapter is null until onCreateView has run, and the error is then ignored.
        if (adapter != null) {
            adapter.onLoadMoreComplete(null);
            if (!adapter.contains(loadMoreItem)) {
                // The item goes at the end, so after adding, its position is getItemCount() - 1.
                adapter.addItem(adapter.getItemCount(), loadMoreItem);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onUserPhotos(final List<Trip> trips, boolean refresh) {
        // The list from getPhotoPageItems is reused and cleared first, so items from an earlier reply
        // never carry over.
        final ArrayList<IFlexible> photos = MainActivity.getInstance().getPhotoPageItems();
        photos.clear();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        for (Trip trip : trips) {
            // Each photo gets its own header, whose id is "H" plus the trip id, so trip 42 gives
            // "H42".
            HeaderItem headerItem = new HeaderItem("H" + trip.getTripId(), trip.getAnchor(), trip.getCreatedAt(), trip.getUpdatedAt());
            PhotoItem photoItem = new PhotoItem(trip.getTripId(), trip.getAnchor(), trip.getFlags(), trip.getUpdatedAt(), trip.getSubtitle(), trip.getSeats(), trip.isActive(), trip.getPassengers(), trip.getCapacity(), trip.getHeadline(), trip.getPriority(), trip.getStops(), headerItem);
            photos.add(photoItem);
        }
        // A refresh replaces the whole shared list and redisplays it at once. Otherwise the page
        // is appended to the shared list now and handed to the adapter later as a load-more
        // result.
        if (refresh) {
            MainActivity.getInstance().getPhotoItems().clear();
            MainActivity.getInstance().getPhotoItems().addAll(photos);
            adapter.updateDataSet(MainActivity.getInstance().getPhotoItems(), false);
        } else {
            MainActivity.getInstance().getPhotoItems().addAll(photos);
            // The page list is refilled by the next reply, so the adapter gets its own copy.
            final List<IFlexible> page = new ArrayList<>(photos);
            // new Handler() binds to the calling thread's Looper, so onUserPhotos must run on a thread
            // that has one. The page reaches the adapter 1000 ms later.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            adapter.onLoadMoreComplete(page);
                            // An empty page means no more photos, so a RefreshItem is appended
                            // once as a retry point.
                            if (trips.size() == 0) {
                                if (!adapter.contains(loadMoreItem)) {
                                    adapter.addItem(adapter.getItemCount(), loadMoreItem);
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                            }
                        }
                    }, 1000);
        }

    }



}
