/*
 * Renders one chat message as a FlexibleAdapter row. The row shows the right-hand bubble when the
 * author's getStartTime() value equals the current user's id, and otherwise the left-hand bubble
 * with a tinted avatar and two-letter initials. The current user and the two time formats are read
 * from the MainActivity singleton when the item is built. getTimeText picks between those formats
 * by comparing the message time with the start of the local day. Tapping the avatar looks the
 * message up again in the chat fragment's list and opens a UserPhotosFragment for its author.
 */
package talbevan.dategram.items;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a.transit.TimedPoint;
import com.talbevan.lovefeed.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.user.UserCurrent;

public class ChatMessageItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<ChatMessageItem.ChatMessageViewHolder> {

    /**
     * Sole key for equals, so two items with the same message id compare equal even if their text
     * or author differ.
     */
    private long messageId;
    private long chatId;
    /**
     * Author of the message: getStartTime() is compared with the current user's id and passed as
     * user_id, getTitle() gives the initials and user_name, and getNote() must hold a string that
     * Color.parseColor accepts.
     */
    private TimedPoint author;
    private long timestamp;
    /**
     * Built once from timestamp in the constructor; getTimeText formats this date but makes its
     * choice from the raw timestamp.
     */
    private Date date;
    private String messageText;
    /**
     * This field and the two formats below are read from MainActivity.getInstance() in the
     * constructor, so an item can only be created while that instance exists.
     */
    private UserCurrent currentUser;
    private SimpleDateFormat todayFormat;
    private SimpleDateFormat olderFormat;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    private static ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
    private static StringBuilder builder = new StringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private String separator = ":";
    private String space = " ";

    public class ChatMessageViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;

        public LinearLayout leftCloud;
        public LinearLayout rightCloud;

        public TextView avatarName;
        public ImageView avatarImage;
        public TextView leftText;
        public TextView rightText;

        public TextView leftTime;
        public TextView rightTime;


        public ChatMessageViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adaptr) {
            super(itemView, adaptr);

            leftLayout = (RelativeLayout) itemView.findViewById(R.id.left_message_layout);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.right_message_layout);

            leftCloud = (LinearLayout) itemView.findViewById(R.id.cloud_left);
            rightCloud = (LinearLayout) itemView.findViewById(R.id.cloud_right);

            avatarName = (TextView) itemView.findViewById(R.id.avatar_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);

            leftText = (TextView) itemView.findViewById(R.id.text_left);
            rightText = (TextView) itemView.findViewById(R.id.text_right);

            leftTime = (TextView) itemView.findViewById(R.id.time_left);
            rightTime = (TextView) itemView.findViewById(R.id.time_right);

            // Only the avatar is wired to this holder's onClick, so the avatar check below is the
            // one path that opens a profile.
            avatarImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base holder's click handling runs first, before the avatar check.
            super.onClick(v);

            if (v.getId() == avatarImage.getId()) {
                MainActivity activity = MainActivity.getInstance();
                // The item is read from the chat fragment's message list at its position, not from
                // this row, so that list must stay in the same order as the rows shown.
                ChatMessageItem item = (ChatMessageItem) activity.peekChatFragment().getMessages().get(getFlexibleAdapterPosition());

                Bundle args = new Bundle();

                // Uses the same user_id and user_name keys as the comment row, for the same
                // UserPhotosFragment.
                args.putLong("user_id", item.getAuthor().getStartTime());
                args.putString("user_name", item.getAuthor().getTitle());

                UserPhotosFragment fragment = activity.getUserPhotosFragment(args);
                // The current chat fragment is set as the photos fragment's result fragment before
                // it is shown.
                fragment.setResultFragment(activity.peekChatFragment());

                activity.showFragment(fragment);
            }
        }
    }

    public ChatMessageItem(long messageId, long chatId, TimedPoint author, long timestamp, String messageText) {
        this.messageId = messageId;
        this.chatId = chatId;
        this.author = author;
        this.timestamp = timestamp;
        this.date = new Date(this.timestamp);
        this.messageText = messageText;
        this.currentUser = MainActivity.getInstance().getUserProfile();
        this.todayFormat = MainActivity.getInstance().getTimeFormat();
        this.olderFormat = MainActivity.getInstance().getDateFormat();
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a ChatMessageItem, including null, is unequal; otherwise only the
        // ids are compared.
        if (obj instanceof ChatMessageItem) {
            ChatMessageItem item = (ChatMessageItem) obj;
            return messageId == item.messageId;
        }
        return false;
    }

    public TimedPoint getAuthor() {
        return author;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.chat_item_flexible;
    }

    @Override
    public ChatMessageViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, LayoutInflater inflater,
                                   ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent supplies layout parameters while the
        // adapter attaches the view itself.
        return new ChatMessageViewHolder(inflater.inflate(getLayoutRes(), parent, false), adaptr);
    }

    // Messages sent since midnight show the time format, older ones the date format
    public CharSequence getTimeText() {
        builder.setLength(0);

        // Calendar.getInstance uses the current time in the default time zone, so zeroing the time
        // fields below yields local midnight of today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // The cutoff is the start of today. A negative diff means the message came after that
        // point: with a cutoff of 1,000,000 and a timestamp of 1,000,500, diff is -500 and the
        // time format is used. A diff of exactly 0 uses the date format. Any future timestamp
        // counts as today.
        long diff = c.getTimeInMillis() - timestamp;

        if (diff < 0) {

            return todayFormat.format(date);

        } else {

            return olderFormat.format(date);
        }
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, ChatMessageViewHolder viewHolder, int position, List payloads) {
        MainActivity activity = MainActivity.getInstance();

        // The same row layout holds both sides, and this branch decides which one is visible.
        if (author.getStartTime() == currentUser.getUserId()) {

            // Both visibilities are set on every bind because holders are recycled; a holder last
            // used for the other side would otherwise keep showing it.
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);

            viewHolder.rightText.setText(messageText);
            viewHolder.rightTime.setText(getTimeText());
            viewHolder.rightCloud.setBackgroundResource(R.drawable.bubble_right);
        } else {

            // Color.parseColor throws IllegalArgumentException for a note it cannot parse; a value
            // such as "#ff0000" gives opaque red.
            int color = Color.parseColor(author.getNote());

            // SRC_ATOP paints the color only over the avatar's existing non-transparent pixels, so
            // the shape is kept and only tinted.
            viewHolder.avatarImage.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_ATOP);

            viewHolder.leftText.setText(messageText);
            viewHolder.leftTime.setText(getTimeText());
            // The first two characters of the title, or fewer when it is shorter.
            viewHolder.avatarName.setText(author.getTitle().substring(0, Math.min(2, author.getTitle().length())));

            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);

            viewHolder.leftCloud.setBackgroundResource(R.drawable.bubble_left);
        }
    }
}
