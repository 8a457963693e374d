/*
 * Builds and binds one photo row under a HeaderItem section: an image sized to a fixed width, a
 * like icon and count, a moderation label, up to three comment lines and an optional native ad.
 * The constructor fixes the comment rows, and bindViewHolder redraws either the whole row or only
 * the part named by a string payload ("like", "moderation", "comment"). Like and moderation state
 * are plain fields that the setters change and a later bind shows. Clicks and double taps on
 * PhotoViewHolder look the item up again through MainActivity's current fragment, then send like
 * messages on the WebSocketClient or open the comments, chat or profile screen.
 */
package talbevan.dategram.items;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.b.a.a.transit.Stop;
import com.b.a.a.transit.TimedPoint;
import com.b.values.LongFlag;
import com.talbevan.lovefeed.R;

import java.util.LinkedList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import talbevan.dategram.Dimens;
import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.ChatFragment;
import talbevan.dategram.fragments.EventImageFragment;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.net.PicassoProvider;
import talbevan.dategram.net.WebSocketClient;
import talbevan.dategram.user.UserCurrent;

/**
 * Equality and filtering act on this item alone: items match by photo id, and the filter searches
 * the photo's text.
 */
public class PhotoItem extends AbstractSectionableItem<PhotoItem.PhotoViewHolder, HeaderItem> implements IFilterable {

    private final String TAG = PhotoItem.class.getSimpleName();
    /**
     * Shared by every like-count text this item builds, so it is emptied with setLength(0) before
     * each use; otherwise counts would pile up. A build gives the liked string, a space, then the
     * count, e.g. the string, " ", 12.
     */
    private StringBuilder likeTextBuilder = new StringBuilder();
    /**
     * Captured from MainActivity when the item is created; bind compares its id with the header
     * user's to decide the chat button.
     */
    private UserCurrent currentUser;
    private long photoId;
    private int likes;
    private boolean liked;
    private int photoWidth;
    private int photoHeight;
    private TimedPoint author;
    private String imageUrl;
    /**
     * 1 shows no label, 0 the on-moderation text in black and 2 the declined text in red.
     */
    private byte moderation;
    /**
     * Filled only in the constructor and only with CommentItem rows, which is why bind can cast
     * every entry; bind draws at most the first three.
     */
    private LinkedList<IFlexible> comments;
    /**
     * True when the photo text is non-empty; the text then fills the first comment row and may
     * wrap there.
     */
    private boolean hasOwnComment;
    /**
     * Built in every case with id -1, but added to the comment rows only when hasOwnComment is
     * true.
     */
    private CommentItem ownComment;
    private String text;
    /**
     * Count given by the caller; bind uses it only to decide whether an all-comments link shows,
     * and it can be larger than the rows held here.
     */
    private int commentCount;
    private Fragment fragment;
    private final String separator = " ";

    public TimedPoint getAuthor() {
        return author;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Only stores the value; the label changes on the next bind, such as one with the "moderation"
     * payload.
     */
    public void setModeration(byte moderation) {
        this.moderation = moderation;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Needs MainActivity's instance to exist, since the current user is read from it here.
     */
    public PhotoItem(long photoId, TimedPoint author, byte moderation, long created,
                     String imageUrl, int likes, boolean liked,
                     int photoWidth, int photoHeight, String text,
                     int commentCount, List<Stop> stops, HeaderItem header) {
        super(header);
        this.photoId = photoId;
        this.imageUrl = imageUrl;
        this.likes = likes;
        this.liked = liked;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        this.author = author;
        this.moderation = moderation;
        this.text = text;
        currentUser = MainActivity.getInstance().getUserProfile();
        comments = new LinkedList<>();
        this.commentCount = commentCount;
        // addFirst reverses the stops' order: stops A, B give rows B, A.
        for (Stop stop : stops){
            comments.addFirst(new CommentItem(stop.getStopId(), stop.getArrivalTime(), stop.getPlace(), stop.getDistance(), stop.getName()));
        }
        // text must not be null, since isEmpty is called on it; an empty string means no
        // description row.
        hasOwnComment = !text.isEmpty();
        ownComment = new CommentItem(-1, photoId, author, created, text);
        if (hasOwnComment){
            // Keeps the list at three rows when the description goes in: stops A, B, C give C, B,
            // A, the front C is dropped, and the result is own, B, A. With two stops the result is
            // also own, B, A, with nothing dropped.
            if (comments.size() == 3){
                comments.removeFirst();
            }
            comments.addFirst(ownComment);
        }
    }

    /**
     * Compares only photoId, so an item with a newer like count or moderation state equals the
     * older item with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) o;
            return photoId == photoItem.photoId;
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.photo_item_flexible;
    }

    @Override
    public PhotoViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new PhotoViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    /**
     * Only the first payload is read: "like" redraws the icon and count, "moderation" the label,
     * and anything else, including no payload, redraws the comment rows; every case except
     * "comment" then also redraws the chat button, image, like state and ad.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final PhotoViewHolder holder, int position, List payloads) {

        MainActivity activity = MainActivity.getInstance();

        // The type is checked before equals, so a payload that is not a String falls through to
        // the full redraw.
        if (!payloads.isEmpty() && payloads.get(0) instanceof String
                && payloads.get(0).equals("like")) {

            likeTextBuilder.setLength(0);
            holder.likeIcon.setImageResource(liked ? R.drawable.btn_like_red : R.drawable.btn_like);
            holder.likedTextView.setText(likeTextBuilder.append(activity.getString(R.string.liked)).append(separator).append(likes));

        } else if (!payloads.isEmpty() && payloads.get(0) instanceof String
                && payloads.get(0).equals("moderation")) {

                // Unlike the full bind, this path shows the label at once without waiting for the
                // image, and leaves the text colour as it was.
                if (moderation == 1) {
                    holder.moderationText.setVisibility(View.GONE);
                } else {
                    if (moderation == 0) {
                        holder.moderationText.setText(R.string.on_moderation);
                    }

                    if (moderation == 2) {
                        holder.moderationText.setText(R.string.declined);
                    }

                    holder.moderationText.setVisibility(View.VISIBLE);
                }

        } else {

            // Two different links are used: with a description the all-comments link shows when
            // commentCount exceeds 2, without one the other link shows when it exceeds 3. A count
            // of 3 therefore shows a link only when there is a description. The unused link is
            // always hidden so a recycled row never shows both.
            if (hasOwnComment) {
                //own comment inserted
                if (commentCount > 2) {
                    holder.allComments.setVisibility(View.VISIBLE);
                } else {
                    holder.allComments.setVisibility(View.GONE);
                }

                holder.allCommentsWithoutDescription.setVisibility(View.GONE);
                holder.firstCommentText.setSingleLine(false);
            } else {
                if (commentCount > 3) {
                    holder.allCommentsWithoutDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.allCommentsWithoutDescription.setVisibility(View.GONE);
                }

                // Here the first row holds an ordinary comment, so it is kept to one line; a
                // description row may wrap.
                holder.firstCommentText.setSingleLine(true);
                holder.allComments.setVisibility(View.GONE);
            }

            // Every row slot is shown or hidden explicitly for each size because the holder may
            // come from a row with more comments. A list longer than three matches no branch, so
            // the container becomes visible while the slots keep their previous state.
            if (comments.size() == 0) {
                holder.commentsContainer.setVisibility(View.GONE);
            } else {
                holder.commentsContainer.setVisibility(View.VISIBLE);
                if (comments.size() == 1){
                    holder.firstComment.setVisibility(View.VISIBLE);
                    CommentItem item = (CommentItem) comments.get(0);
                    holder.firstCommentText.setText(item.getFormattedComment());

                    holder.secondComment.setVisibility(View.GONE);
                    holder.thirdComment.setVisibility(View.GONE);
                } else if (comments.size() == 2){
                    holder.firstComment.setVisibility(View.VISIBLE);
                    CommentItem item = (CommentItem) comments.get(0);
                    holder.firstCommentText.setText(item.getFormattedComment());

                    holder.secondComment.setVisibility(View.VISIBLE);
                    item = (CommentItem) comments.get(1);
                    holder.secondCommentText.setText(item.getFormattedComment());

                    holder.thirdComment.setVisibility(View.GONE);
                } else if (comments.size() == 3){
                    holder.firstComment.setVisibility(View.VISIBLE);
                    CommentItem item = (CommentItem) comments.get(0);
                    holder.firstCommentText.setText(item.getFormattedComment());

                    holder.secondComment.setVisibility(View.VISIBLE);
                    item = (CommentItem) comments.get(1);
                    holder.secondCommentText.setText(item.getFormattedComment());

                    holder.thirdComment.setVisibility(View.VISIBLE);
                    item = (CommentItem) comments.get(2);
                    holder.thirdCommentText.setText(item.getFormattedComment());
                }
            }

            // Skipped for the "comment" payload, which needs only the comment rows redrawn above.
            if (payloads.isEmpty() || !(payloads.get(0) instanceof String)
                    || !payloads.get(0).equals("comment")) {

                // The header user's getStartTime() value is compared with the current user's id;
                // when they match the button is hidden but keeps its space, because INVISIBLE is
                // used rather than GONE.
                if (getHeader().getUser().getStartTime() == currentUser.getUserId()){
                    holder.chatButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.chatButton.setVisibility(View.VISIBLE);
                }
                holder.photoImage.getLayoutParams().width = Dimens.IMAGE_SIZE;
                // Keeps the photo's aspect ratio at a width of IMAGE_SIZE: with an IMAGE_SIZE of
                // 1080, an 800×600 photo gets a factor of 1080/800 = 1.35 and a height of 810. The
                // float cast stops integer division from cutting the factor to 1, which would give
                // 600.
                holder.photoImage.getLayoutParams().height = (int) (photoHeight * ((float)Dimens.IMAGE_SIZE / photoWidth));
                // The layout params were changed in place, so a new layout pass is requested for
                // them to take effect.
                holder.photoImage.requestLayout();

                // Clears state a recycled holder may carry: a like overlay still showing and a
                // label from another photo.
                holder.likeAnimation.setVisibility(View.GONE);
                holder.likeIcon.setImageResource(liked ? R.drawable.btn_like_red : R.drawable.btn_like);
                holder.moderationText.setVisibility(View.GONE);

                // Approved photos (1) load without a callback. For other states the label appears
                // only after the image loads successfully; if loading fails it stays hidden from
                // the reset above.
                if (moderation == 1) {
                    PicassoProvider.getPicasso(holder.itemView.getContext())
                            .load(imageUrl)
                            .into(holder.photoImage);

                } else {
                    PicassoProvider.getPicasso(holder.itemView.getContext())
                            .load(imageUrl)
                            .into(holder.photoImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (moderation == 0) {
                                        holder.moderationText.setText(R.string.on_moderation);
                                        holder.moderationText.setTextColor(Color.BLACK);
                                    }

                                    if (moderation == 2) {
                                        holder.moderationText.setText(R.string.declined);
                                        holder.moderationText.setTextColor(Color.RED);
                                    }

                                    holder.moderationText.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });

                }
                likeTextBuilder.setLength(0);
                holder.likedTextView.setText(likeTextBuilder.append(activity.getString(R.string.liked)).append(separator).append(likes));

                // The ad is looked up by adapter position; old ad views are removed before the new
                // one is added so a reused holder never shows two.
                NativeAd nativeAd = activity.getNativeAd(position);

                if (nativeAd != null) {
                    holder.nativeAdHolder.setVisibility(View.VISIBLE);
                    NativeAdViewAppWall nativeAdView =  new NativeAdViewAppWall(activity, nativeAd);
                    holder.nativeAdHolder.removeAllViews();
                    holder.nativeAdHolder.addView(nativeAdView);
                } else {
                    holder.nativeAdHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The text is lower-cased and trimmed but the query is not, so an upper-case query never
     * matches; null text never matches.
     */
    @Override
    public boolean filter(String s) {
        return getText() != null && getText().toLowerCase().trim().contains(s);
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Only stores the flag; the icon shows it on the next bind, such as one with the "like"
     * payload.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getText() {
        return text;
    }

    public long getPhotoId() {
        return photoId;
    }

    /**
     * Inner class of PhotoItem, but its handlers do not use the item that created them; they fetch
     * one through getPhotoItem from MainActivity's lists.
     */
    public class PhotoViewHolder extends FlexibleViewHolder {
        public ImageView photoImage;
        public ImageView likeIcon;
        public ImageView likeAnimation;
        public RelativeLayout commentButton;
        public RelativeLayout likeButton;
        public RelativeLayout chatButton;
        public TextView likedTextView;
        public TextView moderationText;
        public RelativeLayout commentsContainer;
        public RelativeLayout allComments;
        public RelativeLayout nativeAdHolder;
        public RelativeLayout allCommentsWithoutDescription;
        public RelativeLayout firstComment;
        public TextView firstCommentText;
        public RelativeLayout secondComment;
        public TextView secondCommentText;
        public RelativeLayout thirdComment;
        public TextView thirdCommentText;
        /**
         * Turns touches on the photo into a double-tap like; it receives events only through
         * onTouch below.
         */
        private GestureDetector gestureDetector;

        public PhotoViewHolder(final View view, FlexibleAdapter adapter) {
            super(view, adapter);

            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return true;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    MainActivity activity = MainActivity.getInstance();
                    if (activity.hasUserProfile()) {
                        PhotoItem item = getPhotoItem();

                        if (!item.isLiked()) {
                            WebSocketClient webSocketClient = activity.getWebSocketClient();
                            if (webSocketClient.isConnected()) {
                                playLikeAnimation();
                                // The third argument is !isLiked(), which is always true on this
                                // path.
                                webSocketClient.send(LongFlag.create(1, item.getPhotoId(), !item.isLiked()).build());
                            } else {
                                Toast.makeText(activity, "No connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Without a user profile, the action opens the profile screen instead.
                        activity.showFragment(activity.getUserInfoFragment(0, null));
                    }
                    return true;
                }
            });

            photoImage = (ImageView) view.findViewById(R.id.imageView);
            likeIcon = (ImageView) view.findViewById(R.id.liked);
            likeAnimation = (ImageView) view.findViewById(R.id.animation_like);
            likedTextView = (TextView) view.findViewById(R.id.liked_text_view);
            moderationText = (TextView) view.findViewById(R.id.moderation);
            commentsContainer = (RelativeLayout) view.findViewById(R.id.comments_container);
            allComments = (RelativeLayout) view.findViewById(R.id.all_comments);
            nativeAdHolder = (RelativeLayout) view.findViewById(R.id.native_template_holder);
            allCommentsWithoutDescription = (RelativeLayout) view.findViewById(R.id.all_comments_without_description);
            firstComment = (RelativeLayout) view.findViewById(R.id.first_comment);
            firstCommentText = (TextView) view.findViewById(R.id.first_comment_text_view);
            secondComment = (RelativeLayout) view.findViewById(R.id.second_comment);
            secondCommentText = (TextView) view.findViewById(R.id.second_comment_text_view);
            thirdComment = (RelativeLayout) view.findViewById(R.id.third_comment);
            thirdCommentText = (TextView) view.findViewById(R.id.third_comment_text_view);
            commentButton = (RelativeLayout) view.findViewById(R.id.comment_btn);
            likeButton = (RelativeLayout) view.findViewById(R.id.like_btn);
            chatButton = (RelativeLayout) view.findViewById(R.id.chat_btn);

            // The photo takes touches for gesture detection rather than clicks; the five other
            // views go through onClick.
            photoImage.setOnTouchListener(this);
            commentButton.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            chatButton.setOnClickListener(this);
            allComments.setOnClickListener(this);
            allCommentsWithoutDescription.setOnClickListener(this);
        }

        /**
         * Shows the overlay for one run of like_animation and hides it again when the animation
         * ends.
         */
        private void playLikeAnimation() {
            Animation animation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.like_animation);
            likeAnimation.setVisibility(View.VISIBLE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    likeAnimation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            likeAnimation.startAnimation(animation);
        }

        /**
         * One handler serves all five click views and dispatches by view id; the comment button
         * and both all-comments links share one branch.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);

            MainActivity activity = MainActivity.getInstance();

            if (v.getId() == R.id.comment_btn || v.getId() == R.id.all_comments || v.getId() == R.id.all_comments_without_description) {
                activity.showFragment(activity.getCommentsFragment(getPhotoItem()));
                // Stops a like overlay still running when the user leaves for the comments screen.
                likeAnimation.clearAnimation();
            }

            if (v.getId() == R.id.like_btn) {

                if (activity.hasUserProfile()) {

                    PhotoItem item = getPhotoItem();

                    WebSocketClient webSocketClient = activity.getWebSocketClient();
                    if (webSocketClient.isConnected()) {
                        if (!item.isLiked()) {
                            playLikeAnimation();
                        }

                        // Sends the opposite of the current liked flag, so this button both likes
                        // and unlikes, while the animation plays only when liking. The item's own
                        // flag is left unchanged here.
                        webSocketClient.send(LongFlag.create(1, item.getPhotoId(), !item.isLiked()).build());
                    } else {
                        Toast.makeText(activity, "No connection", Toast.LENGTH_LONG).show();
                    }

                } else {
                    activity.showFragment(activity.getUserInfoFragment(0, null));
                }
            }

            if (v.getId() == R.id.chat_btn) {

                // The header supplies the chat partner; without a header no chat is opened.
                HeaderItem parent = getPhotoItem().getHeader();

                if (parent != null) {
                    // Chat arguments: type 0, the header user's title as user_name and its
                    // getStartTime() value as user_id.
                    Bundle args = new Bundle();
                    args.putInt("type", 0);
                    args.putString("user_name", parent.getUser().getTitle());
                    args.putLong("user_id", parent.getUser().getStartTime());
                    ChatFragment chatFragment = activity.getChatFragment(args);
                    // The host fragment is set before the chat is shown; unread messages are then
                    // reset to 0 and the badge is redrawn.
                    chatFragment.setHostFragment(activity.resetHomeFragment());
                    activity.showFragment(chatFragment);
                    activity.setUnreadMessages(0L);
                    activity.updateMessagesBadge();
                    likeAnimation.clearAnimation();
                }
            }
        }

        /**
         * Finds the item in the list of whichever fragment is current and records that fragment on
         * it. Returns null if the current fragment is none of these three or is not added. For
         * example, a position of 6 reads index 3.
         */
        private PhotoItem getPhotoItem() {
            Fragment fragment = MainActivity.getInstance().getCurrentFragment();
            PhotoItem item = null;
            if (fragment instanceof PhotoLineFragment && fragment.isAdded()){
                item = (PhotoItem) MainActivity.getInstance().getFeedItems().get(getFlexibleAdapterPosition()/2);
                item.setFragment(fragment);
            }

            if (fragment instanceof EventImageFragment && fragment.isAdded()){
                // Takes the first entry of the event list whatever the adapter position.
                item = (PhotoItem) MainActivity.getInstance().getEventImageItems().getFirst();
                item.setFragment(fragment);
            }
            if (fragment instanceof UserPhotosFragment && fragment.isAdded()){
                item = (PhotoItem) MainActivity.getInstance().getPhotoItems().get(getFlexibleAdapterPosition()/2);
                item.setFragment(fragment);
            }
            return item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }
}
