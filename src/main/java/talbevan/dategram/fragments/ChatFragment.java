/*
 * Shows one chat conversation and sends messages through MainActivity's WebSocketClient, receiving
 * replies as ListenerHub's chat listener. loadMessages requests the conversation by user id or,
 * without one, by room id. onChat then delivers a page of older messages plus the conversation
 * info, whose start seconds become conversationId; typed messages are not sent before that.
 * onNewMessage puts live messages at index 0 of the messages list, which the reversed layout shows
 * at the bottom. Pages go at the end, followed by a MoreCommentsItem when more may exist. Text
 * typed before the user has a profile waits in pendingMessage until the next onChat.
 */
package talbevan.dategram.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.a.transit.Leg;
import com.b.a.a.transit.Segment;
import com.b.values.LongIndex;
import com.b.values.LongLabel;
import com.b.values.LongRange;
import com.b.values.LongStamp;
import com.b.values.PlainMarker;
import com.talbevan.lovefeed.R;

import java.util.LinkedList;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.ChatMessageItem;
import talbevan.dategram.items.MoreCommentsItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;

public class ChatFragment extends Fragment implements View.OnClickListener, ListenerHub.ChatListener {
    public final static String TAG = ChatFragment.class.getSimpleName();

    private EditText messageEditText;
    private RelativeLayout sendButton;
    private LinearLayoutManager layoutManager;
    private eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter;
    /**
     * The adapter's backing list, newest message at index 0; the adapter is built on it and given
     * it again on every update.
     */
    private LinkedList<IFlexible> messages;
    /**
     * Load-more row, added at the end of the adapter while hasMore is true.
     */
    private MoreCommentsItem moreItem;
    /**
     * True only after a page of 50 or more has arrived; an empty page sets it back to false.
     */
    private boolean hasMore;
    private ProgressBar progressBar;
    /**
     * -1 until onChat sets it from the conversation info; onClick sends nothing while it is -1.
     */
    private long conversationId;
    private Fragment hostFragment;
    private String pendingMessage;
    /**
     * -321 differs from the -123 default for a missing user_id, so the first loadMessages with
     * arguments always takes the reset branch.
     */
    private long userId = -321;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before loadMessages sends its request, so the reply reaches this fragment.
        MainActivity.getInstance().getListenerHub().setChatListener(this);
        messages = new LinkedList<>();
        adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(messages);
        moreItem = new MoreCommentsItem(this);
        MainActivity mainActivity = MainActivity.getInstance();

        // With arguments, the title shows "user_name", the distance text is emptied and the GPS
        // icon is hidden.
        if(getArguments() != null){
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
        View view = inflater.inflate(R.layout.chat_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);

        sendButton = (RelativeLayout) view.findViewById(R.id.sendCommentButton);
        sendButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.request_progress_bar);
        messageEditText = (EditText) view.findViewById(R.id.messageEditText);
        messageEditText.getText().clear();
        messageEditText.refreshDrawableState();

        layoutManager = new LinearLayoutManager(getActivity());
        // Index 0 sits at the bottom. New messages go in at 0, and older pages appended at the end
        // appear above them, with moreItem at the top.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        messages.clear();
        // A new view starts without a conversation, so sends wait for the next onChat.
        conversationId = -1;
        hasMore = false;
        adapter.updateDataSet(messages, false);
        adapter.setEndlessScrollThreshold(1).setDisplayHeadersAtStartUp(true).showAllHeaders();
        recyclerView.setAdapter(adapter);
        // Sends the first request for the conversation.
        loadMessages();

        return view;
    }

    public Fragment getHostFragment(){
        return hostFragment;
    }

    public void setHostFragment(Fragment hostFragment){
        this.hostFragment = hostFragment;
    }

    public void loadMessages(){
        MainActivity mainActivity = MainActivity.getInstance();
        // The adapter is given the emptied list only in the branch below.
        messages.clear();

        // True on the first call and whenever user_id differs from the id last requested while
        // connected. For example, userId 7 with argument 9 shows the spinner and resets the
        // header; argument 7 skips this.
        if(getArguments() != null && getArguments().getLong("user_id", -123) != userId) {
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            adapter.updateDataSet(messages, false);
            mainActivity.getTitleView().setText(getArguments().getString("user_name"));
            mainActivity.getDistanceView().setText("");
            mainActivity.getGpsIcon().setVisibility(View.GONE);
            mainActivity.hideProfileButton();
            mainActivity.getTitleView().setTypeface(Typeface.DEFAULT);
        }

        // The spinner is hidden when a profile object exists but hasUserProfile is false.
        if(mainActivity.getUserProfile() != null) {
            if (!mainActivity.hasUserProfile()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        WebSocketClient webSocketClient = mainActivity.getWebSocketClient();

        if(webSocketClient.isConnected()){
            if(getArguments() != null){
                // userId is updated only while connected, so after an offline call the reset above
                // runs again.
                userId = getArguments().getLong("user_id", -123);
                // -123 means there is no user_id argument, so the conversation is requested by
                // room_id (LongStamp); otherwise it is requested by user id (LongIndex).
                if (userId == -123) {
                    webSocketClient.send(LongStamp.create(1, getArguments().getLong("room_id")).toJson());
                } else {
                    webSocketClient.send(LongIndex.create(1, userId).toJson());
                }
            }
        } else if(getArguments() != null && getArguments().getInt("type", 0) == 0
                && !MainActivity.getInstance().syncLocation()){
            Toast.makeText(MainActivity.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public LinkedList<IFlexible> getMessages() {
        return messages;
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        MainActivity.getInstance().hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = MainActivity.getInstance();
        WebSocketClient webSocketClient = mainActivity.getWebSocketClient();

        if(v.getId() == R.id.sendCommentButton){
            String text = messageEditText.getText().toString().trim();
            // Blank or whitespace-only text is ignored.
            if(text.length() > 0) {
                if (mainActivity.hasUserProfile()) {
                    if (webSocketClient.isConnected()) {
                        // No onChat yet: the text stays in the box and nothing is sent.
                        if(conversationId == -1){
                            return;
                        }
                        webSocketClient.send(LongLabel.create(1, conversationId, text).toJson());
                        messageEditText.getText().clear();
                    } else {
                        if(!MainActivity.getInstance().syncLocation()){
                            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Without a profile, the text is kept and the profile screen opens in mode 1
                    // with this chat's arguments; the next onChat sends the text.
                    pendingMessage = text;
                    mainActivity.showFragment(mainActivity.getUserInfoFragment(1, getArguments()));
                    messageEditText.getText().clear();
                }
            }
        }

        if(v.getId() == R.id.more_comments_button){
            // Asks for the next older page, which arrives in onChat.
            webSocketClient.send(PlainMarker.create(1).toJson());
        }
    }

    public void onNewMessage(Segment message) {
        // The end time carries the conversation id, so messages for other conversations are
        // ignored.
        if(message.getEndTime() != conversationId) return;
        ChatMessageItem chatMessageItem = new ChatMessageItem(message.getStartTime(),
                                                              message.getEndTime(),
                                                              message.getLocation(),
                                                              message.getDistance(),
                                                              message.getDescription());
        // Index 0 is the newest, shown at the bottom of the reversed list.
        messages.add(0, chatMessageItem);
        adapter.updateDataSet(messages, false);
        // moreItem is put back at the end so it stays above the newest page.
        if(hasMore) {
            adapter.addItem(messages.size(), moreItem);
            adapter.notifyItemChanged(messages.size());
        }

        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();

        if(webSocketClient.isConnected()){
            if(conversationId == -1){
                return;
            }
            // The new message's start time is sent back with conversationId, as onChat does with
            // the last item of a page.
            webSocketClient.send(LongRange.create(1, conversationId, message.getStartTime()).toJson());
        }
    }

    @Override
    public void onChat(List<Segment> messages, Leg conversationInfo) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();
        // Set from the conversation info on every page.
        conversationId = conversationInfo.getStartSeconds();

        // Text typed before the profile existed is sent once, then cleared.
        if(pendingMessage != null){
            webSocketClient.send(LongLabel.create(1, conversationId,
                                                  pendingMessage).toJson());
            pendingMessage = null;
        }

        // An empty page removes moreItem from the end and turns hasMore off.
        if(messages.size() == 0){
            adapter.removeItem(this.messages.size(), moreItem);
            adapter.notifyItemChanged(this.messages.size());
            hasMore = false;
        } else {
            // Each page is appended in the order received, after the messages already held, so it
            // appears above them.
            for (Segment message : messages){
                ChatMessageItem chatMessageItem = new ChatMessageItem(message.getStartTime(),
                                                                      message.getEndTime(),
                                                                      message.getLocation(),
                                                                      message.getDistance(),
                                                                      message.getDescription());
                this.messages.addLast(chatMessageItem);
            }

            // Start time of the page's last item, sent back below.
            long lastStartTime = messages.get(messages.size() - 1).getStartTime();

            if(webSocketClient.isConnected() && conversationId != -1) {
                webSocketClient.send(LongRange.create(1, conversationId, lastStartTime).toJson());
            }


            adapter.updateDataSet(this.messages, false);
            // Only a full page of 50 implies there may be more. For example, 50 items put
            // moreItem at index 50.
            hasMore = messages.size() >= 50;
            if (hasMore) {
                adapter.addItem(this.messages.size(), moreItem);
                adapter.notifyItemInserted(this.messages.size());
            }
        }
    }
}
