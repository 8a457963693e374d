/*
 * Shows the comments of one photo post and posts new ones through MainActivity's WebSocketClient,
 * receiving replies as ListenerHub's messages listener. setPost must come before the view is
 * created, because onCreateView at once requests the comments for post's photo id. onComments
 * appends a page of older comments and onCommentReceived puts a new one at index 0. In the
 * reversed layout the newest therefore sits at the bottom, with a MoreCommentsItem at the top
 * while more pages may exist. A comment written before the user has a profile is kept as ready
 * JSON and sent by a later onCreateView.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.a.transit.Stop;
import com.b.values.LongDuration;
import com.b.values.LongNamed;
import com.b.values.SmallMarker;
import com.talbevan.lovefeed.R;

import java.util.LinkedList;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.CommentItem;
import talbevan.dategram.items.MoreCommentsItem;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;

public class CommentsFragment extends Fragment  implements View.OnClickListener, ListenerHub.MessagesListener {

    public final static String TAG = CommentsFragment.class.getSimpleName();

    private EditText commentEditText;
    private RelativeLayout sendButton;
    private LinearLayoutManager layoutManager;
    private eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter;
    private LinkedList<IFlexible> comments;
    /**
     * Must be set through setPost before onCreateView; onCreateView, onClick and onCommentReceived
     * all read its photo id.
     */
    private PhotoItem post;
    /**
     * Load-more row, added at the end of the adapter while hasMore is true.
     */
    private MoreCommentsItem loadingItem;
    /**
     * True only after a page of 20 or more; an empty page sets it back to false.
     */
    private boolean hasMore;
    private ProgressBar progressBar;
    /**
     * Ready-to-send JSON, unlike ChatFragment's raw text; onCreateView sends it as is.
     */
    private String pendingComment;

    public CommentsFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the request below, so the reply reaches this fragment.
        MainActivity.getInstance().getListenerHub().setMessagesListener(this);
        comments = new LinkedList<>();
        adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(comments);
        loadingItem = new MoreCommentsItem(this);
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.showFab();
        mainActivity.resetAppBarFlags();
        mainActivity.getTitleView().setText(getString(R.string.comments));
        mainActivity.getTitleView().setTypeface(Typeface.DEFAULT);
        mainActivity.getDistanceView().setVisibility(View.GONE);
        mainActivity.getGpsIcon().setVisibility(View.GONE);
        mainActivity.hideProfileButtons();
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();
        View view = inflater.inflate(R.layout.comments_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) view.findViewById(R.id.request_progress_bar);
        sendButton = (RelativeLayout) view.findViewById(R.id.sendCommentButton);
        sendButton.setOnClickListener(this);
        commentEditText = (EditText) view.findViewById(R.id.messageEditText);
        commentEditText.getText().clear();
        commentEditText.refreshDrawableState();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        comments.clear();
        hasMore = false;
        adapter.updateDataSet(comments, false);
        adapter.setEndlessScrollThreshold(1).setDisplayHeadersAtStartUp(true).showAllHeaders();
        recyclerView.setAdapter(adapter);
        WebSocketClient webSocketClient = MainActivity.getInstance().getWebSocketClient();

        if(mainActivity.getUserProfile() != null) {
            if (!mainActivity.hasUserProfile()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        if(webSocketClient.isConnected()){
            // Requests the post's comments; the reply arrives in onComments.
            webSocketClient.send(LongDuration.create(1, post.getPhotoId()).toJson());
            // The pending comment goes after the list request. When offline, it stays kept for a
            // later onCreateView.
            if(pendingComment != null){
                webSocketClient.send(pendingComment);
                pendingComment = null;
            }
        } else {
            // The toast appears only when syncLocation returns false.
            if(!MainActivity.getInstance().syncLocation()){
                Toast.makeText(MainActivity.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    public LinkedList<IFlexible> getComments() {
        return comments;
    }

    public void setPost(PhotoItem post){
        this.post = post;
    }

    public PhotoItem getPost(){
        return post;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = MainActivity.getInstance();
        WebSocketClient webSocketClient = mainActivity.getWebSocketClient();

        if(v.getId() == R.id.sendCommentButton){
            // The id is read before the length check, so post must be set even for empty input.
            long pid = post.getPhotoId();
            String commentText = commentEditText.getText().toString().trim();
            // Blank or whitespace-only text is ignored.
            if(commentText.length() > 0) {
                if (mainActivity.hasUserProfile()) {
                    if (webSocketClient.isConnected()) {
                        webSocketClient.send(LongNamed.create(1, pid, commentText).toJson());
                        commentEditText.getText().clear();
                    } else {
                        // Unlike ChatFragment, offline only shows this toast: syncLocation is not
                        // tried and the text stays in the box.
                        Toast.makeText(mainActivity, "No connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The user is sent to the profile screen (mode 2) first. The comment waits until
                    // this fragment is created again.
                    pendingComment = LongNamed.create(1, pid, commentText).toJson();
                    mainActivity.showFragment(mainActivity.getUserInfoFragment(2, null));
                    commentEditText.getText().clear();
                }
            }
        }

        if(v.getId() == R.id.more_comments_button){
            // Requests the next older page, which arrives in onComments.
            webSocketClient.send(SmallMarker.create(1).toJson());
        }
    }

    public void onCommentReceived(Stop message) {
        // The arrival time carries the post's photo id, so comments on other posts are ignored.
        if(message.getArrivalTime() != post.getPhotoId()) return;
        CommentItem commentItem = new CommentItem(message.getStopId(),
                                                  message.getArrivalTime(),
                                                  message.getPlace(),
                                                  message.getDistance(),
                                                  message.getName());
        // Newest at index 0, shown at the bottom of the reversed list; loadingItem is then added
        // back at the end.
        comments.add(0, commentItem);
        adapter.updateDataSet(comments, false);
        if(hasMore) {
            adapter.addItem(comments.size(), loadingItem);
            adapter.notifyItemChanged(comments.size());
        }
    }

    /**
     * Appends a page after the comments already held, so in the reversed layout it appears above
     * them.
     */
    @Override
    public void onComments(List<Stop> messages) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // An empty page removes loadingItem from the end and turns hasMore off.
        if(messages.size() == 0){
            adapter.removeItem(comments.size(), loadingItem);
            adapter.notifyItemChanged(comments.size());
            hasMore = false;
        } else {
            for (Stop message : messages){
                CommentItem commentItem = new CommentItem(message.getStopId(),
                                                          message.getArrivalTime(),
                                                          message.getPlace(),
                                                          message.getDistance(),
                                                          message.getName());
                comments.addLast(commentItem);
            }
            adapter.updateDataSet(comments, false);
            // Pages of 20 here, against 50 in ChatFragment. For example, a first page of 20 sets
            // hasMore and puts loadingItem at index 20; 19 or fewer ends paging.
            hasMore = messages.size() >= 20;
            if (hasMore) {
                adapter.addItem(comments.size(), loadingItem);
                adapter.notifyItemInserted(comments.size());
            }
        }
    }
}
