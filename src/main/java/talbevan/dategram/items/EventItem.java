/*
 * Shows one event as a row in a FlexibleAdapter RecyclerView list, holding the event's user,
 * message, colour, timestamp and image URL, while the nested EventViewHolder holds the row's
 * views. The adapter calls createViewHolder, which inflates the event layout, and then
 * bindViewHolder, which fills those views and loads the image through Picasso. The formats for
 * today's times and for older dates are fetched from MainActivity when the item is built, so
 * MainActivity.getInstance() must return an activity at that point. A click on the photo, avatar
 * or user name finds the bound item again in MainActivity's event list by adapter position, then
 * opens an image fragment or a user photos fragment.
 */
package talbevan.dategram.items;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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

import talbevan.dategram.Dimens;
import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.net.PicassoProvider;
import talbevan.dategram.user.UserCurrent;

public class EventItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

    private static ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
    private static StringBuilder sharedBuilder = new StringBuilder();

    private long eventId;
    private int type;
    private long itemId;
    private TimedPoint user;
    private String message;
    private String displayName;
    private String colorHex;
    private Date date;
    private String space = " ";
    private SimpleDateFormat todayFormat;
    private SimpleDateFormat olderFormat;

    private String imageUrl;

    private long timestamp;
    private boolean highlighted;
    private UserCurrent config;
    private SpannableStringBuilder spannableText = new SpannableStringBuilder();
    private String separator = ":";

    // Adapter callback: creates the view holder for this item
    @Override
    public RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return newViewHolder(adapter, inflater, parent);
    }

    // Adapter callback: binds this item to its view holder
    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (EventViewHolder) holder, position, payloads);
    }

    /**
     * Copies the user's title as the display name and wraps the timestamp in a Date, so user must
     * be non-null here and later changes to its title are not seen.
     */
    public EventItem(long eventId, int type, long itemId, TimedPoint user, String message, String colorHex, long timestamp, String imageUrl) {
        this.eventId = eventId;
        this.type = type;
        this.itemId = itemId;
        this.user = user;
        this.displayName = user.getTitle();
        this.colorHex = colorHex;
        this.date = new Date(timestamp);
        this.timestamp = timestamp;
        this.config = MainActivity.getInstance().getUserProfile();

        this.todayFormat = MainActivity.getInstance().getTimeFormat();
        this.olderFormat = MainActivity.getInstance().getDateFormat();

        this.imageUrl = imageUrl;
        this.message = message;
    }

    /**
     * Two items are equal when their event ids match; type, message and timestamp are not
     * compared, so a refreshed copy of the same event counts as the same item.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof EventItem) {
            EventItem key = (EventItem) inObject;
            return this.eventId == key.eventId;
        }
        return false;
    }

    public TimedPoint getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.event_item_flexible;
    }

    public long getItemId() {
        return itemId;
    }

    public EventViewHolder newViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new EventViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, EventViewHolder holder, int position, List payloads) {
        // colorHex must be a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or
        // parseColor throws IllegalArgumentException and binding fails; SRC_ATOP paints that
        // colour over the avatar's drawn pixels while keeping its transparent areas.
        int color = Color.parseColor(colorHex);
        holder.avatarImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        holder.userName.setText(displayName);
        // The first two characters, or fewer when the name is shorter; "Ann" shows "An".
        holder.avatarName.setText(displayName.substring(0, Math.min(2, displayName.length())));

        if (date != null) {
            holder.timeRight.setText(formatTimestamp());
        }

        // An event without a message clears the text a recycled holder may still show.
        if (message != null) {
            holder.message.setText(message);
        } else {
            holder.message.setText("");
        }

        // The image is resized to Dimens.MAX_SIZE by Dimens.PREVIEW_SIZE and centre-cropped, and
        // Picasso delivers it into the view asynchronously after this method returns.
        PicassoProvider.getPicasso(holder.itemView.getContext())
                .load(imageUrl)
                .resize(Dimens.MAX_SIZE, Dimens.PREVIEW_SIZE)
                .centerCrop()
                .into(holder.photoImage);
        // Highlighted rows get black at alpha 0x20, about 12% opacity, and the others plain white;
        // both branches set a colour so a recycled row never keeps the previous item's highlight.
        if (highlighted) {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    // Events from today show the time, older ones the date
    public CharSequence formatTimestamp() {
        sharedBuilder.setLength(0);
        // Calendar.getInstance uses the default time zone, so the start of today follows the
        // device's local clock.
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);

        // diff is local midnight minus the event time, so it is negative only for events after
        // midnight: with midnight at 1,000,000 ms and a timestamp of 1,000,500, diff is -500 and
        // todayFormat is used, while a timestamp exactly at midnight gives 0 and uses olderFormat.
        long diff = calendarToday.getTimeInMillis() - timestamp;

        return diff < 0 ? todayFormat.format(date) : olderFormat.format(date);
    }

    /**
     * An inner class, so each holder keeps a reference to the EventItem that created it; the
     * constructor looks up every view once and makes the holder the click listener for the photo,
     * avatar and user name.
     */
    public class EventViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public RelativeLayout clickLayout;
        public LinearLayout linearLayout;
        public TextView avatarName;
        public ImageView avatarImage;
        public ImageView photoImage;
        public TextView userName;
        public TextView timeRight;
        public TextView message;

        public EventViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(itemView, adapter);
            clickLayout = (RelativeLayout) itemView.findViewById(R.id.click_layout);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            avatarName = (TextView) itemView.findViewById(R.id.avatar_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
            photoImage = (ImageView) itemView.findViewById(R.id.photo_image);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            timeRight = (TextView) itemView.findViewById(R.id.time_right);
            message = (TextView) itemView.findViewById(R.id.message);
            photoImage.setOnClickListener(this);
            avatarImage.setOnClickListener(this);
            userName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the click to FlexibleViewHolder before the view-specific handling below.
            super.onClick(v);
            MainActivity activity = MainActivity.getInstance();
            if (v.getId() == R.id.photo_image) {
                // The item is looked up in getEventItems() at its position, not taken from the
                // enclosing EventItem. The enclosing item is the one that created this holder,
                // which need not be the one bound to it now.
                EventItem eventItem = (EventItem) activity.getEventItems().get(getFlexibleAdapterPosition());
                Bundle b = new Bundle();
                b.putLong("image_item_id", eventItem.getItemId());
                activity.showFragment(activity.getEventImageFragment(b));
            }
            // avatarImage.getId() and userName.getId() are the ids of this holder's own views, so
            // these match taps on the avatar or the user name.
            if (v.getId() == avatarImage.getId() ||
                    v.getId() == userName.getId()) {

                EventItem eventItem = (EventItem) activity.getEventItems().get(getFlexibleAdapterPosition());

                Bundle b = new Bundle();

                // For events of type 3 the avatar and name open the event image by item id, just
                // as the photo does; any other type opens the author's photos instead.
                if (eventItem.getType() == 3) {
                    b.putLong("image_item_id", eventItem.getItemId());
                    activity.showFragment(activity.getEventImageFragment(b));
                } else {
                    // The user's getStartTime() value is passed as the user id, and the events
                    // fragment becomes the result fragment of the photos screen.
                    b.putLong("user_id", eventItem.getUser().getStartTime());
                    b.putString("user_name", eventItem.getUser().getTitle());
                    UserPhotosFragment photosFragment = activity.getUserPhotosFragment(b);
                    photosFragment.setResultFragment(activity.peekEventsFragment());
                    activity.showFragment(photosFragment);
                }
            }
        }
    }
}
