/*
 * Shows the header row above a photo in FlexibleAdapter lists, with the author's title and age,
 * how long ago the photo was posted and how far away it is. The item holds the user, distance and
 * timestamp, and bindViewHolder formats them, with formatTimeAgo and the distance text sharing one
 * StringBuilder that is cleared before each use. The static HeaderViewHolder keeps no link to its
 * item, so on a click it recovers the photo from whichever fragment is current. From there it
 * opens a delete dialog or the author's photos.
 */
package talbevan.dategram.items;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a.transit.TimedPoint;
import com.talbevan.lovefeed.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.EventImageFragment;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.user.UserCurrent;

public class HeaderItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem {

    public static final String TAG = HeaderItem.class.getSimpleName();
    private String headerId;
    private TimedPoint user;
    private long timestamp;
    private UserCurrent config;
    /**
     * formatTimeAgo returns this builder itself, and bindViewHolder passes it to setText before
     * clearing it again for the distance text.
     */
    private StringBuilder builder = new StringBuilder();
    private String title;
    private String distanceText;
    private long distance;

    // Adapter callback: creates the view holder for this header
    @Override
    public RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return newViewHolder(adapter, inflater, parent);
    }

    // Adapter callback: binds this header to its view holder
    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    /**
     * config is read from MainActivity at construction and later compared with the user's
     * getStartTime() value to decide whether the like button shows.
     */
    public HeaderItem(String headerId, TimedPoint user, long distance, long timestamp) {
        this.headerId = headerId;
        this.user = user;
        this.distance = distance;
        this.timestamp = timestamp;
        this.config = MainActivity.getInstance().getUserProfile();
    }

    /**
     * headerId of this item must be non-null, since equals is called on it; another HeaderItem
     * with a null headerId just gives false.
     */
    @Override
    public boolean equals(Object inObject) {
        boolean result;
        if (inObject instanceof HeaderItem) {
            HeaderItem key = (HeaderItem)inObject;
            result = this.getHeaderId().equals(key.getHeaderId());
        } else {
            result = false;
        }
        return result;
    }

    public String getHeaderId() {
        return headerId;
    }

    public TimedPoint getUser() {
        return user;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.header_item;
    }

    public HeaderViewHolder newViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        MainActivity activity = MainActivity.getInstance();
        // While MainActivity has no instance nothing is bound, and the holder keeps whatever text
        // it showed before.
        if (activity != null) {
            // The like button shows only when the header's user, by getStartTime(), has the
            // current user's id; INVISIBLE keeps its space in the layout, so the row does not
            // shift.
            if (user.getStartTime() == config.getUserId()) {
                holder.likeButton.setVisibility(View.VISIBLE);

            } else {
                holder.likeButton.setVisibility(View.INVISIBLE);
            }
            holder.timeView.setText(formatTimeAgo());
            builder.setLength(0);

             // Under 100 metres the text is the nearby string; otherwise the metres are divided by
             // 1000 and rounded half-up to one decimal, so 1250 gives "1.3 km" and 1000 gives "1.0
             // km".
             if (distance < 100) {
                distanceText = activity.getString(R.string.nearby);
             } else {
                 double distanceKm = new BigDecimal(distance / 1000d).setScale(1, RoundingMode.HALF_UP).doubleValue();
                 distanceText = builder.append(distanceKm).append(" ").append("km").toString();
             }

            holder.distanceView.setText(distanceText);
            // Appends, after a comma, what activity.getAge returns for the user's getEndTime()
            // value.
            holder.titleView.setText(user.getTitle() + ", " + activity.getAge(user.getEndTime()));
        }
    }

    public CharSequence formatTimeAgo() {
        builder.setLength(0);
        MainActivity activity = MainActivity.getInstance();
        long diff = System.currentTimeMillis() - timestamp;

        // diff is split into whole units: 90061 seconds gives 1 whole day (86400), 1 hour, 1
        // minute and 1 second.
        long totalSeconds = diff / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds % 3600) / 60;
        long hours = (totalSeconds % 86400) / 3600;
        long totalDays = totalSeconds / 86400;
        long totalYears = totalDays / 365;

        // Picks the largest non-zero unit: years once 365 days have passed, else days, hours,
        // minutes and finally seconds, so 90061 seconds shows 1 with the days string. A timestamp
        // 5 seconds in the future gives -5 seconds, which is shown as 0 seconds.
        return totalYears == 0
                ? totalDays == 0
                ? hours == 0 ? minutes == 0
                ? builder
                .append(seconds > 0 ? seconds : 0)
                .append(" ").append(activity.getString(R.string.seconds))
                : builder.append(minutes).append(" ").append(activity.getString(R.string.minutes))
                : builder.append(hours).append(" ").append(activity.getString(R.string.hours))
                : builder.append(totalDays).append(" ").append(activity.getString(R.string.days))
                : builder.append(totalYears).append(" ").append(activity.getString(R.string.years));
    }

    @Override
    public String toString() {
        return "HeaderItem[id=" + headerId + ", title=" + title + "]";
    }

    /**
     * A static holder has no reference to its HeaderItem, so it finds its photo through
     * getPhotoItem. The menu listener returns false, leaving the click unhandled.
     */
    static class HeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder implements MenuItem.OnMenuItemClickListener {

        public TextView titleView;
        private RelativeLayout likeButton;

        private RelativeLayout userNameButton;
        public TextView timeView;
        public TextView distanceView;

        public HeaderViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(itemView, adapter, true);
            titleView = (TextView) itemView.findViewById(R.id.title);
            likeButton = (RelativeLayout) itemView.findViewById(R.id.like_btn);
            userNameButton = (RelativeLayout) itemView.findViewById(R.id.user_name_button);
            timeView = (TextView) itemView.findViewById(R.id.time);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
            likeButton.setOnClickListener(this);
            userNameButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.like_btn) {
                MainActivity activity = MainActivity.getInstance();

                // The photo id comes from getPhotoItem, so this needs the current fragment to be
                // one of the three kinds that getPhotoItem checks.
                activity.getDeleteDialog(getPhotoItem().getPhotoId()).showDeleteImage(activity.getSupportFragmentManager());
            }

            if (v.getId() == R.id.user_name_button) {
                MainActivity activity = MainActivity.getInstance();
                // Without a user profile the name click does nothing; otherwise the home fragment
                // is reset and set as the result fragment of the author's photos screen.
                if (activity.hasUserProfile()) {
                    PhotoItem current = getPhotoItem();
                    Bundle b = new Bundle();
                    b.putLong("user_id", current.getAuthor().getStartTime());
                    b.putString("user_name", current.getAuthor().getTitle());
                    UserPhotosFragment photosFragment = activity.getUserPhotosFragment(b);
                    Fragment home = activity.resetHomeFragment();
                    photosFragment.setResultFragment(home);
                    activity.showFragment(photosFragment);
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return false;
        }

        // Looks up the photo this header belongs to in the list of the visible fragment
        PhotoItem getPhotoItem() {
            Fragment fragmentById = MainActivity.getInstance().getCurrentFragment();
            PhotoItem current = null;
            // Header position p reads feed index p / 2 + 1 with integer division: positions 0 and
            // 1 give index 1, and position 4 gives index 3.
            if (fragmentById instanceof PhotoLineFragment && fragmentById.isAdded()) {
                current = (PhotoItem) MainActivity.getInstance().getFeedItems().get((getFlexibleAdapterPosition() / 2) + 1);

            }

            if (fragmentById instanceof EventImageFragment && fragmentById.isAdded()) {
                // On the event image screen the first item is taken whatever the header's
                // position.
                current = (PhotoItem) MainActivity.getInstance().getEventImageItems().getFirst();

            }

            if (fragmentById instanceof UserPhotosFragment && fragmentById.isAdded()) {
                // Here the index is p / 2 without the offset, so position 4 gives index 2.
                current = (PhotoItem) MainActivity.getInstance().getPhotoItems().get(getFlexibleAdapterPosition() / 2);
            }

            // Null when the current fragment is none of the three types or is not added to its
            // activity.
            return current;
        }
    }
}
