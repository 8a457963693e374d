/*
 * Renders one chat room as a FlexibleAdapter row with a tinted avatar, two-letter initials, the
 * room name, the last message's time and text, and an unread badge. The constructor accepts a null
 * last message, which leaves the time blank and the preview set to R.string.no_messages at bind
 * time. Otherwise the segment's getDistance() is used as the message time and getDescription() as
 * the preview. Tapping the row reads the item back from the activity's chat list by position and
 * opens a ChatFragment for that room, hosted by the chats list fragment.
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

import com.b.a.a.transit.Segment;
import com.talbevan.lovefeed.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.ChatFragment;
import talbevan.dategram.user.UserCurrent;

public class RoomItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<RoomItem.RoomViewHolder> {

    /**
     * Key for equals and the room_id passed to the chat screen.
     */
    private long roomId;
    private long unreadCount;
    /**
     * Stays null when there is no last message; bindViewHolder only calls getTimeText when it is
     * set.
     */
    private Date date;
    private UserCurrent currentUser;
    private SimpleDateFormat todayFormat;
    private SimpleDateFormat olderFormat;
    /**
     * Millisecond time of the last message, left at 0 when there is none.
     */
    private long timestamp;
    private Segment lastMessage;
    private String name;
    /**
     * Avatar tint as a string for Color.parseColor, such as "#3f51b5"; bindViewHolder throws
     * IllegalArgumentException if it cannot be parsed.
     */
    private String color;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    private static ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
    private static StringBuilder builder = new StringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private String separator = ":";
    private String space = " ";

    public class RoomViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RelativeLayout clickLayout;
        public RelativeLayout notReadLayout;

        public LinearLayout linearLayout;

        public TextView userName;
        public TextView avatarName;
        public TextView notReadCount;
        public TextView timeRight;
        public TextView lastMessageText;

        public ImageView avatarImage;

        public RoomViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adaptr) {
            super(itemView, adaptr);

            clickLayout = (RelativeLayout) itemView.findViewById(R.id.click_layout);
            notReadLayout = (RelativeLayout) itemView.findViewById(R.id.not_read_layout);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);

            avatarName = (TextView) itemView.findViewById(R.id.avatar_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            notReadCount = (TextView) itemView.findViewById(R.id.not_read_count);
            timeRight = (TextView) itemView.findViewById(R.id.time_right);
            lastMessageText = (TextView) itemView.findViewById(R.id.last_message);

            // Only the click layout triggers onClick, which opens the room.
            clickLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (v.getId() == R.id.click_layout) {
                MainActivity activity = MainActivity.getInstance();
                // The item comes from activity.getChatItems() at its position, so that list must
                // stay in the same order as the rows shown.
                RoomItem item = (RoomItem) activity.getChatItems().get(getFlexibleAdapterPosition());

                Bundle args = new Bundle();
                args.putInt("type", 0);
                // The name comes from the bound userName view, which bindViewHolder set to this
                // item's name.
                args.putString("user_name", userName.getText().toString());
                args.putLong("room_id", item.getId());

                ChatFragment fragment =activity.getChatFragment(args);
                // The chats list fragment is set as host before the chat fragment is shown.
                fragment.setHostFragment(activity.getChatsListFragment());

                activity.showFragment(fragment);
            }
        }
    }

    public RoomItem(long roomId, long unreadCount, String name, Segment last, String color) {
        this.roomId = roomId;
        this.unreadCount = unreadCount;
        this.name = name;
        this.color = color;
        // With no last message, timestamp stays 0 and date and lastMessage stay null.
        if (last != null) {
            this.timestamp = last.getDistance();
            this.date = new Date(last.getDistance());
        }
        this.currentUser = MainActivity.getInstance().getUserProfile();
        this.todayFormat = MainActivity.getInstance().getTimeFormat();
        this.lastMessage = last;
        this.olderFormat = MainActivity.getInstance().getDateFormat();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RoomItem) {
            RoomItem item = (RoomItem) obj;
            return roomId == item.roomId;
        }
        return false;
    }

    public long getId() {
        return roomId;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.room_item_flexible;
    }

    // Messages sent since midnight show the time format, older ones the date format
    public CharSequence getTimeText() {
        builder.setLength(0);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Same rule as the chat rows: a timestamp after local midnight gives a negative diff and
        // the time format. With midnight at 5,000 and a timestamp of 4,000, diff is 1,000 and the
        // date format is used.
        long diff = c.getTimeInMillis() - timestamp;

        if (diff < 0) {

            return todayFormat.format(date);

        } else {

            return olderFormat.format(date);
        }
    }

    @Override
    public RoomViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, LayoutInflater inflater,
                            ViewGroup parent) {
        return new RoomViewHolder(inflater.inflate(getLayoutRes(), parent, false), adaptr);
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, RoomViewHolder viewHolder, int position, List payloads) {
        MainActivity activity = MainActivity.getInstance();

        int color = Color.parseColor(this.color);

        viewHolder.avatarImage.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP);

        // Set unconditionally here, then replaced in the unread branch below, which caps the text.
        viewHolder.notReadCount.setText(String.valueOf(unreadCount));
        viewHolder.userName.setText(name);

        // The first two characters of the name, or fewer when it is shorter.
        viewHolder.avatarName.setText(name.substring(0, Math.min(2, name.length())));

        if (date != null) {
            viewHolder.timeRight.setText(getTimeText());
        } else {
            viewHolder.timeRight.setText("");
        }

        if (lastMessage != null) {
            viewHolder.lastMessageText.setText(lastMessage.getDescription());
        } else {
            viewHolder.lastMessageText.setText(activity.getString(R.string.no_messages));
        }

        // Background and badge visibility are set in both branches, because recycled holders would
        // otherwise keep the previous room's state.
        if (unreadCount == 0) {
            viewHolder.notReadLayout.setVisibility(View.GONE);
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            // "#20000000" is ARGB: black with alpha 0x20 out of 0xFF, a light shade for rooms with
            // unread messages.
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#20000000"));
            // Counts above 9 are capped: 12 shows "9+", while 7 shows "7".
            if (unreadCount > 9) {
                viewHolder.notReadCount.setText("9+");
            } else {
                viewHolder.notReadCount.setText(String.valueOf(unreadCount));
            }
            viewHolder.notReadLayout.setVisibility(View.VISIBLE);
        }

    }
}
