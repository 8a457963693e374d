/*
 * Shows the events list as a fragment whose view, adapter and listener registration are built once
 * and reused on later onCreateView calls. Each view creation restyles the shared activity toolbar
 * and asks the server for events over the WebSocket client, or tries a location sync when offline.
 * Server batches arrive through onEvents, which turns each RouteStep into an EventItem in the
 * eventItems buffer. It then either replaces the activity's event list or appends a page through
 * the adapter's endless-scroll completion. The adapter and onEvents share the list returned by
 * activity.getEventItems().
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

import com.b.values.ShortMarker;
import com.b.a.a.transit.RouteStep;
import com.talbevan.lovefeed.R;

import java.util.LinkedList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.EventItem;
import talbevan.dategram.items.ProgressItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;

/**
 * Shows the events list. It registers itself as the users listener, and each batch comes back
 * through onEvents.
 */
public class EventsFragment extends Fragment implements ListenerHub.UsersListener {

    public static final String TAG = PhotoLineFragment.class.getSimpleName();

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Scratch buffer for one batch in onEvents. It is cleared at the start of every call, so it
     * holds only the latest batch.
     */
    private LinkedList<IFlexible> eventItems;

    private FlexibleAdapter<IFlexible> adapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView doubles as a built-once flag: when the fragment's view is recreated, the
        // earlier view, adapter and listener setup are returned as they are, and only the toolbar
        // setup and requestEvents below run again.
        if (rootView == null) {
            final MainActivity activity = MainActivity.getInstance();
            ListenerHub listenerHub = activity.getListenerHub();

            // onEvents is reached through the hub, so this registration has to happen before
            // requestEvents sends the first request further down.
            listenerHub.setUsersListener(this);

            layoutManager = new LinearLayoutManager(getContext());

            eventItems = new LinkedList<>();

            // The adapter runs on the activity's shared like-items list, so the loaded events
            // outlive this view. onEvents edits that same list.
            adapter = new FlexibleAdapter<>(activity.getEventItems());
            adapter.updateDataSet(activity.getEventItems(), false);

            // Called when the list nears its end, and asks for another page, whose reply comes
            // back as onEvents with clearItems false. When offline, onLoadMoreComplete(null) ends
            // the loading state at once without adding items.
            adapter.setEndlessScrollListener(new FlexibleAdapter.EndlessScrollListener() {
                                  @Override
                                  public void onLoadMore() {
                                      WebSocketClient client = MainActivity.getInstance().getWebSocketClient();
                                      if (client.isConnected()) {
                                          client.send(ShortMarker.create(1).toJson());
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

            rootView = inflater.inflate(R.layout.events_list_fragment_layout, container, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.request_progress_bar);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // Runs on every view creation, including reuse, so the shared activity toolbar is set up
        // for the events screen each time this fragment is shown.
        final MainActivity activity = MainActivity.getInstance();
        activity.showFab();
        activity.resetAppBarFlags();

        activity.getTitleView().setText(getString(R.string.events));
        activity.getTitleView().setTypeface(Typeface.DEFAULT);
        activity.getDistanceView().setVisibility(View.GONE);
        activity.getGpsIcon().setVisibility(View.GONE);
        activity.hideProfileButtons();
        activity.showProfileButton();

        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((MainActivity) getActivity()).restoreScrolling();

        // Asked for on each view creation, so returning to this screen reloads the list through
        // onEvents.
        requestEvents();

        return rootView;
    }

    /**
     * When connected, sends a request whose reply is expected through onEvents. When offline, a
     * location sync is tried only if the fragment has arguments whose "type" is 0 or missing; with
     * no arguments nothing happens. The toast shows only when syncLocation returns false.
     */
    public void requestEvents() {
        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();
        if (webSocketClient.isConnected()) {
            webSocketClient.send(com.b.values.FlagMarker.create(1).toJson());
        } else {
            Bundle passedArguments = getArguments();
            if (passedArguments != null && passedArguments.getInt("type", 0) == 0) {
                if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(MainActivity.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onEvents(List<RouteStep> steps, boolean clearItems) {
        // The buffer is reused across batches, so clearing it first keeps a page from carrying the
        // previous page's items.
        eventItems.clear();

        MainActivity activity = MainActivity.getInstance();
        // progressBar is null until onCreateView has run, so a batch that arrives earlier skips
        // hiding the spinner.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // The sum of the unread counters decides how many leading items of the batch get
        // setHighlighted. For example, 2 comments, 1 like and 0 events give 3, so in a batch of 5
        // the first 3 items are flagged and the last 2 are left as built.
        long unreadCount = activity.getUnreadComments() + activity.getUnreadLikes() + activity.getUnreadEvents();
        long counter = 0;

        for (RouteStep step : steps) {
            EventItem eventItem = new EventItem(step.getDeparture(), step.getIndex(), step.getDuration(),
                    step.getOrigin(), step.getRouteName(), step.getOrigin().getNote(), step.getArrival(),
                    step.getCode());

            if (counter < unreadCount) {
                // The value passed is clearItems, so the flag is true only on a full reload; in an
                // appended page these items get false.
                eventItem.setHighlighted(clearItems);
                counter += 1;
            }

            eventItems.add(eventItem);
        }

        // Full reload: the unread counters are zeroed only after the highlight count was taken
        // above, so this batch still reflects them. Then the shared list is replaced and the
        // adapter is rebound to it.
        if (clearItems) {
            activity.setUnreadComments(0);
            activity.setUnreadLikes(0);
            activity.setUnreadEvents(0);
            activity.updateLikesBadge();

            activity.getEventItems().clear();
            activity.getEventItems().addAll(eventItems);
            adapter.updateDataSet(activity.getEventItems(), false);
        } else {
            // Appended page: the shared list grows at once, while the adapter receives the page
            // one second later through a Handler on the calling thread, which also ends the
            // endless-scroll loading state.
            activity.getEventItems().addAll(eventItems);
            // eventItems is refilled by the next batch, so the adapter gets its own copy.
            final List<IFlexible> page = new LinkedList<>(eventItems);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.onLoadMoreComplete(page);
                }
            }, 1000);
        }
    }

}
