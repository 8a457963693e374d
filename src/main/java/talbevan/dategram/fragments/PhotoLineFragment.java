/*
 * Home feed screen: a pull-to-refresh, endlessly scrolled list of photo items built from Trip
 * objects, backed by the activity's shared feed list so loaded items survive view recreation.
 * Requests go out over the WebSocket client, and results return through the ListenerHub callbacks
 * onFeed and onFeedError. Like, moderation, comment and removal updates patch single items in that
 * list by photo id. When opened with an "image_uri" argument, it shows a thumbnail, uploads the
 * image through ImageUploader and gets onSuccess or onError back. After that the feed is reloaded
 * and the upload views reset.
 */
package talbevan.dategram.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.values.TinyMarker;
import com.b.a.a.transit.Trip;
import com.b.a.a.transit.Counter;
import com.b.a.a.transit.Ticket;
import com.talbevan.lovefeed.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.DividerItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.HeaderItem;
import talbevan.dategram.items.NoOnePhotosItem;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.items.ProgressItem;
import talbevan.dategram.items.RefreshItem;
import talbevan.dategram.items.SearchItem;
import talbevan.dategram.net.ImageUploader;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.PicassoProvider;
import talbevan.dategram.net.WebSocketClient;

public class PhotoLineFragment extends Fragment implements View.OnClickListener,
        ImageUploader.UploadCallback, ListenerHub.DoneListener, ListenerHub.ConversationsListener {

    public static final String TAG = PhotoLineFragment.class.getSimpleName();

    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private RelativeLayout progressLayout;
    private TextView completionText;
    private ProgressBar progressBar;
    private ProgressBar requestProgressBar;
    /**
     * Placed at index 0 of the feed on each full reload. The update loops below skip it by type
     * and cast every other entry of the feed list to PhotoItem.
     */
    private SearchItem headerItem;
    private ImageView uploadImageView;
    /**
     * Retry footer built with this fragment as its click listener, so its refresh button reaches
     * onClick. Every place that adds it checks adapter.contains first, so it appears once.
     */
    private RefreshItem errorItem;

    private View rootView;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Footer appended when a full reload returns no trips; like the retry footer, it is added only
     * if not already present.
     */
    private NoOnePhotosItem noMoreItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once: a recreated view reuses the same adapter, listeners and views, while the
        // code after this block runs on every call.
        if (rootView == null) {
            ListenerHub listenerHub = MainActivity.getInstance().getListenerHub();
            listenerHub.setConversationsListener(this);
            listenerHub.setDoneListener(this);

            layoutManager = new LinearLayoutManager(getContext());
            headerItem = new SearchItem();
            errorItem = new RefreshItem(this);
            noMoreItem = new NoOnePhotosItem();

            adapter = new FlexibleAdapter<IFlexible>(MainActivity.getInstance().getFeedItems());
            adapter.updateDataSet(MainActivity.getInstance().getFeedItems(), false);

            adapter.setEndlessScrollListener(new FlexibleAdapter.EndlessScrollListener() {
                          @Override
                          public void onLoadMore() {
                              WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
                              // A page is requested only when connected and the feed already has
                              // items; otherwise onLoadMoreComplete(null) ends the load with
                              // nothing added. A requested page arrives as onFeed with clearItems
                              // false.
                              if (client.isConnected()  && MainActivity.getInstance().getFeedItems().size() > 0) {
                                  client.send(TinyMarker.create(1).toJson());
                              } else {
                                  adapter.onLoadMoreComplete(null);
                              }
                          }
                      }
                    , new ProgressItem()
            );

            adapter.setEndlessScrollThreshold(1).setDisplayHeadersAtStartUp(true).showAllHeaders();

            adapter.mItemClickListener = new FlexibleAdapter.OnItemClickListener() {
                @Override
                public boolean onItemClick(int position) {
                    return false;
                }
            };

            adapter.mItemLongClickListener = new FlexibleAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                }
            };

            rootView = inflater.inflate(R.layout.photos_line_fragment_layout, container, false);
            requestProgressBar = (ProgressBar) rootView.findViewById(R.id.request_progress_bar);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            // Tints the upload progress bar grey by multiplying its drawable's colours.
            progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.MULTIPLY);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);
            // Upload views start hidden; showProgress and resetUploadState switch them on and back
            // off.
            progressLayout.setVisibility(View.GONE);
            completionText = (TextView) rootView.findViewById(R.id.completion_text_view);
            completionText.setVisibility(View.GONE);
            uploadImageView = (ImageView) rootView.findViewById(R.id.image_upload);
            recyclerView  = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
            recyclerView.setLayoutManager(layoutManager);
            // Setup refresh listener which triggers new data loading
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            //  Set the colors used in the progress animation
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey));
            // Without a profile the spinner stops at once. If offline, it stops only when the sync
            // fails. Otherwise it is left for onFeed or onFeedError to stop.
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (MainActivity.getInstance().getUserProfile() != null) {
                                WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
                                if (client.isConnected()) {
                                    if (MainActivity.getInstance().getLastLocation() != null) {
                                        MainActivity activity = MainActivity.getInstance();
                                        client.send(com.b.values.CompositeReading.create(1, MainActivity.getInstance().getLastLocation().getLatitude(),  MainActivity.getInstance().getLastLocation().getLongitude(),
                                                 activity.getSex(), activity.getMinAge(), activity.getMaxAge()).toJson());
                                    }

                                } else {
                                    if (!MainActivity.getInstance().syncLocation()) {
                                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
            );

            recyclerView.setAdapter(adapter);
        }

        // Everything below runs on each onCreateView, including when the built view is reused.
        MainActivity activity = ((MainActivity) getActivity());
        activity.showMainScreen();

        SharedPreferences savedValues = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // "123456789" is the default returned when a key is absent, so the offline sync below is
        // tried only when both coordinates were saved.
        String latitude = savedValues.getString("pref_saved_latitude", "123456789");
        String longitude = savedValues.getString("pref_saved_longitude", "123456789");

        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();
        // When connected, a feed request is sent only if a profile exists by both checks. When
        // offline with saved coordinates, syncLocation is tried and a toast shown if it returns
        // false.
        if (webSocketClient.isConnected()) {
            if (MainActivity.getInstance().getUserProfile() != null && MainActivity.getInstance().hasUserProfile()) {
                webSocketClient.send(com.b.values.LongScale.create(1).toJson());
            }

        } else if (!latitude.equals("123456789") && !longitude.equals("123456789")) {
            if (!MainActivity.getInstance().syncLocation()) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

        final Bundle passedArguments = getArguments();
        if (passedArguments != null) {
            // Taken once, so a later view of this fragment does not post the same photo again.
            setArguments(null);
           // Image for the pending post. The same Bundle is passed whole to ImageUploader once the
           // thumbnail has loaded.
           Uri imageUri = passedArguments.getParcelable("image_uri");
            // Clears the post screen's stored text so the next post starts empty.
            MainActivity.getInstance().peekPhotoPostFragment().setDescription("");

            // The upload starts only after Picasso puts the 128 by 128 centre-cropped thumbnail
            // into the view. If loading fails, onError does nothing, so no upload happens and the
            // progress layout stays hidden.
            PicassoProvider.getPicasso(getActivity())
                    .load(imageUri)
                    .resize(128, 128)
                    .centerCrop()
                    .into(uploadImageView, new com.squareup.picasso.Callback(){
                        @Override
                        public void onSuccess() {
                            ImageUploader.uploadImage(passedArguments, PhotoLineFragment.this);
                            showProgress();
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }

        return rootView;
    }

    /**
     * Null-safe because the swipe layout exists only after the first onCreateView.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public FlexibleAdapter<IFlexible> getAdapter() {
        return adapter;
    }

    /**
     * Returns the upload views to their starting state: the layout and completion text are hidden,
     * the bar is made visible for the next upload, and the thumbnail is cleared.
     */
    private void resetUploadState() {
        progressLayout.setVisibility(View.GONE);
        completionText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        uploadImageView.setImageDrawable(null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // adapter is null if the view was never built, and restoring is skipped then.
        if (savedInstanceState != null && adapter != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFeed(final List<Trip> itemList, boolean clearItems) {

        // Ads are requested only while the shared feed is still empty, before this batch is added
        // to it.
        if (MainActivity.getInstance().getFeedItems().size() == 0) {
            MainActivity.getInstance().loadNativeAds(5);
        }

        // Shared page buffer from the activity, cleared and refilled on every batch; the append
        // path below hands the adapter a copy of it.
        final ArrayList items = MainActivity.getInstance().getFeedPageItems();
        items.clear();

        if (requestProgressBar != null) {
            requestProgressBar.setVisibility(View.GONE);
        }

        for (Trip trip : itemList) {
            // Each photo gets its own header keyed "H" plus the trip id, so trip 42 gives "H42".
            // The header goes into the PhotoItem rather than into the list.
            HeaderItem header = new HeaderItem("H" + trip.getTripId(), trip.getAnchor(),
                    trip.getCreatedAt(), trip.getUpdatedAt());
            PhotoItem newItem = new PhotoItem(trip.getTripId(), trip.getAnchor(), trip.getFlags(),
                    trip.getUpdatedAt(), trip.getSubtitle(),
                    trip.getSeats(), trip.isActive(),
                    trip.getPassengers(), trip.getCapacity(),
                    trip.getHeadline(), trip.getPriority(),
                    trip.getStops(), header);
            items.add(newItem);
        }

        // Full reload: the shared list becomes the search header followed by this batch, then the
        // adapter is rebound and scrolled to the top. For 3 trips the list is header, item, item,
        // item, with the search header at index 0.
        if (clearItems) {
            MainActivity.getInstance().getFeedItems().clear();
            MainActivity.getInstance().getFeedItems().add(0, headerItem);
            MainActivity.getInstance().getFeedItems().addAll(items);

            adapter.updateDataSet(MainActivity.getInstance().getFeedItems(), false);
            // An empty reload leaves only the search header, so the no-more footer is appended
            // after it unless the adapter already holds it.
            if (itemList.size() == 0) {
                if (!adapter.contains(noMoreItem)) {
                    adapter.addItem(adapter.getItemCount(), noMoreItem);
                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                }
            }
            layoutManager.scrollToPosition(0);

            // The refresh spinner is stopped one second later, not at once.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        } else {
            // Append: the shared list grows now. After one second the adapter receives the copy,
            // and an empty page then gets the retry footer once the load has ended.
            MainActivity.getInstance().getFeedItems().addAll(items);
            // The buffer is refilled by the next page, so the adapter gets its own copy.
            final List<IFlexible> page = new ArrayList<IFlexible>(items);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.onLoadMoreComplete(page);
                    if (itemList.size() == 0) {
                        if (!adapter.contains(errorItem)) {
                            adapter.addItem(adapter.getItemCount(), errorItem);
                            adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        }
                    }
                }
            }, 1000);

        }

        // Only while attached to its activity; a batch that arrives while detached updates the
        // data but shows neither the tutorial nor the hint.
        if (isAdded()) {
            MainActivity.getInstance().showStartTutorial();
            MainActivity.getInstance().showPhotoHint();
        }
    }

    /**
     * After an upload, the feed is reloaded only while attached and with a known location. The
     * upload views are reset either way.
     */
    @Override
    public void onSuccess() {
        final MainActivity activity = MainActivity.getInstance();
        if (isAdded() && activity.getLastLocation() != null) {
            MainActivity.getInstance().getWebSocketClient().send(
                    com.b.values.CompositeReading.create(1, MainActivity.getInstance().getLastLocation().getLatitude(), MainActivity.getInstance().getLastLocation().getLongitude(), activity.getSex(), activity.getMinAge(), activity.getMaxAge()).toJson());
        }

        resetUploadState();

        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The first successful upload sets photo_was_posted, and each success records the current
        // time in milliseconds under last_time_posted_photo. commit writes each edit
        // synchronously.
        boolean photoWasPosted = prefs.getBoolean("photo_was_posted", false);

        if (!photoWasPosted) {
            prefs.edit().putBoolean("photo_was_posted", true).commit();
        }

        prefs.edit().putLong("last_time_posted_photo", System.currentTimeMillis()).commit();
    }

    @Override
    public void onError() {
        // The toast needs an attached activity, but the views are reset either way.
        if (isAdded()) {
            Toast.makeText(getActivity(), "Failure upload", Toast.LENGTH_LONG).show();
        }
        resetUploadState();
    }

    /**
     * Finds the feed item whose photo id equals the Ticket serial and sets its like count. The
     * liked flag changes only when the anchor's start time equals the current user's id, so
     * another user's like updates only the count. getUserProfile must be non-null, the loop stops
     * at the first match, and an unknown id changes nothing.
     */
    public void onLikeResult(Ticket like, int likesAmount) {
        MainActivity activity = MainActivity.getInstance();

        long id = like.getSerial();

        for (IFlexible item : activity.getFeedItems()) {
            if (!(item instanceof SearchItem)) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.getPhotoId() == id) {
                    if (like.getAnchor().getStartTime() == activity.getUserProfile().getUserId()) {
                        photoItem.setLiked(like.isEnabled());
                    }
                    photoItem.setLikes(likesAmount);

                    // updating item on the UI if it is visible
                    activity.resetHomeFragment().getAdapter().updateItem(photoItem, "like");
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as onLikeResult, keyed by the Counter's end offset. The moderation mode is
     * stored only when its start offset equals the current user's id, and the item is redrawn
     * either way.
     */
    public void onModerationResult(Counter counter) {
        MainActivity activity = MainActivity.getInstance();
        long id = counter.getEndOffset();

        for (IFlexible item : activity.getFeedItems()) {
            if (!(item instanceof SearchItem)) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.getPhotoId() == id) {
                    if (counter.getStartOffset() == activity.getUserProfile().getUserId()) {
                        photoItem.setModeration(counter.getMode());
                    }

                    // updating item on the UI if it is visible
                    activity.resetHomeFragment().getAdapter().updateItem(photoItem, "moderation");
                    break;
                }
            }
        }
    }

    /**
     * Removes the first feed item with this photo id. The break right after the removal keeps the
     * for-each loop from calling next on the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeItem(long id) {
        List<IFlexible> items = MainActivity.getInstance().getFeedItems();

        for (IFlexible item : items) {
            if (!(item instanceof SearchItem)) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.getPhotoId() == id) {
                    items.remove(photoItem);

                    // Rebinds with the second argument true, unlike the reloads in onFeed, which
                    // pass false.
                    adapter.updateDataSet(items, true);
                    break;
                }
            }
        }
    }

    public void onCommentAdded(Trip trip) {

        List<IFlexible> items = MainActivity.getInstance().getFeedItems();

        for (IFlexible item : items) {
            if (!(item instanceof SearchItem)) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.getPhotoId() == trip.getTripId()) {
                    // The rebuilt item goes back at the old index, so its position is kept: an
                    // item at index 4 is removed and its replacement is inserted at 4. The break
                    // below ends the loop before the changed list is iterated further.
                    int index = items.indexOf(photoItem);
                    items.remove(photoItem);

                    HeaderItem header = new HeaderItem("H" + trip.getTripId(), trip.getAnchor(),
                            trip.getCreatedAt(), trip.getUpdatedAt());
                    PhotoItem newItem = new PhotoItem(trip.getTripId(), trip.getAnchor(), trip.getFlags(),
                            trip.getUpdatedAt(), trip.getSubtitle(),
                            trip.getSeats(), trip.isActive(),
                            trip.getPassengers(), trip.getCapacity(),
                            trip.getHeadline(), trip.getPriority(),
                            trip.getStops(), header);
                    items.add(index, newItem);

                    // updating item on the UI if it is visible
                    adapter.updateItem(newItem, "comment");
                    break;
                }
            }
        }
    }


    /**
     * Handles a failed feed request: it ends any endless load and the refresh spinner, hides the
     * request spinner, and appends the retry footer once. Nothing happens before the adapter
     * exists.
     */
    @Override
    public void onFeedError() {
        if (adapter != null) {
            adapter.onLoadMoreComplete(null);
            swipeRefreshLayout.setRefreshing(false);
            if (requestProgressBar != null) {
                requestProgressBar.setVisibility(View.GONE);
            }

            if (!adapter.contains(errorItem)) {
                adapter.addItem(adapter.getItemCount(), errorItem);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * errorItem is built with this fragment, so its refresh button lands here. When connected, the
     * feed is asked for only with a known location, as in the pull to refresh.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_button ) {
            WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
            if (client.isConnected()) {
                MainActivity activity = MainActivity.getInstance();
                if (activity.getLastLocation() != null) {
                    client.send(com.b.values.CompositeReading.create(1, MainActivity.getInstance().getLastLocation().getLatitude(),  MainActivity.getInstance().getLastLocation().getLongitude(),
                            activity.getSex(), activity.getMinAge(), activity.getMaxAge()).toJson());
                }
            } else {
                if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
