/*
 * Lists the user's chat rooms, kept in the list that MainActivity.getChatItems returns. As
 * ListenerHub's list listener, it asks the server for the rooms in loadChats. onRooms rebuilds the
 * list with one RoomItem per room. onChatUpdated moves the room a new message belongs to to the
 * top, with one more unread. Both follow each change with updateDataSet so the adapter shows the
 * list again.
 */
package talbevan.dategram.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.b.a.a.transit.Leg;
import com.b.a.a.transit.Segment;
import com.b.values.IntMarker;
import com.talbevan.lovefeed.R;

import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.RoomItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;

public class ChatsListFragment extends Fragment implements ListenerHub.ListListener {

    public final static String TAG = ChatsListFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter;
    private ProgressBar progressBar;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ChatsListFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before loadChats sends its request, so onRooms and onChatUpdated reach this
        // fragment.
        MainActivity.getInstance().getListenerHub().setListListener(this);
        adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(MainActivity.getInstance().getChatItems());
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.showFab();
        mainActivity.resetAppBarFlags();
        mainActivity.getTitleView().setText(getString(R.string.private_messages));
        mainActivity.getTitleView().setTypeface(Typeface.DEFAULT);
        mainActivity.getDistanceView().setVisibility(View.GONE);
        mainActivity.getGpsIcon().setVisibility(View.GONE);
        mainActivity.hideProfileButtons();
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.chats_list_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) view.findViewById(R.id.request_progress_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Whatever the shared list already holds is shown before the server replies.
        adapter.updateDataSet(MainActivity.getInstance().getChatItems(), false);
        recyclerView.setAdapter(adapter);
        loadChats();
        return view;
    }

    public void loadChats(){
        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();

        if(webSocketClient.isConnected()){
            // Room-list request; the reply arrives in onRooms.
            webSocketClient.send(IntMarker.create(1).toJson());
        } else {
            // Offline, the toast appears only when syncLocation returns false.
            if(!MainActivity.getInstance().syncLocation()){
                Toast.makeText(MainActivity.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the whole list in reply order, so rooms missing from the reply disappear. RoomItem
     * takes id, unread count, name, last message and color, as onChatUpdated's call shows. Here
     * they come from the Leg's start seconds, end seconds, name, segment and tag.
     */
    @Override
    public void onRooms(List<Leg> chats) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        MainActivity mainActivity = MainActivity.getInstance();

        mainActivity.getChatItems().clear();
        for(Leg conversation : chats){
            mainActivity.getChatItems().add(new RoomItem(conversation.getStartSeconds(), conversation.getEndSeconds(), conversation.getName(), conversation.getSegment(), conversation.getTag()));
        }
        adapter.updateDataSet(MainActivity.getInstance().getChatItems(), false);
    }

    /**
     * Finds the room whose id equals the message's end time and replaces it with a copy at index 0
     * that holds the message and one more unread. A message for an unknown room changes nothing.
     */
    public void onChatUpdated(Segment lastMessage) {
        List<IFlexible> chatItems = MainActivity.getInstance().getChatItems();
        for(IFlexible chatRoom : chatItems) {
            // Assumes every item is a RoomItem. Any other IFlexible fails with ClassCastException.
            RoomItem chatRoomItem = ((RoomItem) chatRoom);
            if(chatRoomItem.getId() == lastMessage.getEndTime()){
                chatItems.remove(chatRoomItem);
                chatItems.add(0, new RoomItem(chatRoomItem.getId(), chatRoomItem.getUnreadCount() + 1, chatRoomItem.getName(), lastMessage, chatRoomItem.getColor()));
                adapter.updateDataSet(MainActivity.getInstance().getChatItems(), false);
                // Needed because the list was changed inside the for-each; going on would make the
                // standard java.util lists throw ConcurrentModificationException.
                break;
            }
        }
    }
}
