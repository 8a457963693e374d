/*
 * Renders one comment as a FlexibleAdapter row, with the author's title and text on one line and
 * an elapsed-time label on another. getFormattedComment rebuilds a per-item spannable buffer on
 * each call. getTimeAgo fills a builder shared by all comment items with the comment's age in its
 * largest non-zero unit. Tapping the comment text reads the item back from the comments fragment's
 * list by position and opens a UserPhotosFragment for its author.
 */
package talbevan.dategram.items;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b.a.a.transit.TimedPoint;
import com.talbevan.lovefeed.R;

import java.text.SimpleDateFormat;
import java.util.List;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.UserPhotosFragment;

public class CommentItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<CommentItem.CommentViewHolder> {

    /**
     * Sole key for equals; items with the same id compare equal whatever their text.
     */
    private long commentId;
    private long timestamp;
    private TimedPoint author;
    /**
     * Time the age is measured from, in milliseconds, compared with System.currentTimeMillis() in
     * getTimeAgo.
     */
    private long time;
    private String comment;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    private static ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
    /**
     * Shared by every CommentItem: getTimeAgo clears it and returns the builder itself, so each
     * result is only good until the next call on any item.
     */
    private static StringBuilder builder = new StringBuilder();
    /**
     * Per-item buffer reused by getFormattedComment, which returns this same object each time.
     */
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private String separator = ":";
    private String space = " ";

    public class CommentViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public TextView commentText;
        public TextView timeText;

        public CommentViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adaptr) {
            super(itemView, adaptr);

            commentText = (TextView) itemView.findViewById(R.id.comment);
            timeText = (TextView) itemView.findViewById(R.id.time);

            // Only the comment text is clickable, so the id check in onClick matches just that
            // view.
            commentText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (v.getId() == commentText.getId()) {
                MainActivity activity = MainActivity.getInstance();
                // The item is read from the comments fragment's list at its position, so that list
                // must stay in row order.
                CommentItem item = (CommentItem) activity.peekCommentsFragment().getComments().get(getFlexibleAdapterPosition());

                Bundle args = new Bundle();

                args.putLong("user_id", item.getAuthor().getStartTime());
                args.putString("user_name", item.getAuthor().getTitle());

                UserPhotosFragment fragment = activity.getUserPhotosFragment(args);
                // The comments fragment is set as the result fragment before the photos fragment
                // is shown.
                fragment.setResultFragment(activity.peekCommentsFragment());

                activity.showFragment(fragment);
            }
        }
    }

    public CommentItem(long commentId, long timestamp, TimedPoint author, long time, String comment) {
        this.commentId = commentId;
        this.timestamp = timestamp;
        this.author = author;
        this.time = time;
        this.comment = comment;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CommentItem) {
            CommentItem item = (CommentItem) obj;
            return commentId == item.commentId;
        }
        return false;
    }

    public TimedPoint getAuthor() {
        return author;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.comment_item_flexible;
    }

    @Override
    public CommentViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, LayoutInflater inflater,
                               ViewGroup parent) {
        return new CommentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adaptr);
    }

    // "Author: comment" with the author's name and colon in bold black
    public SpannableStringBuilder getFormattedComment() {

        // Emptied first so each call holds only the current author and comment rather than
        // appending to the last result.
        text.clear();
        text.append(author.getTitle()).append(separator).append(space).append(comment);

        // The span end is the title length plus one, covering the title and the colon but not the
        // space: for the title "Ann" it spans 0 to 4, which is "Ann:".
        text.setSpan(boldSpan, 0, author.getTitle().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(blackSpan, 0, author.getTitle().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return text;
    }

    public CharSequence getTimeAgo() {
        builder.setLength(0);

        MainActivity activity = MainActivity.getInstance();

        // Whole seconds elapsed; integer division drops the remainder, so 1,999 ms counts as 1
        // second.
        long timeSeconds = (System.currentTimeMillis() - time) / 1000;
        // Each unit is taken modulo the next larger one: 90,061 seconds gives 1 second, 1 minute,
        // 1 hour and 1 day.
        long seconds = timeSeconds % 60;
        long minutes = timeSeconds % 3600 / 60;
        long hours = timeSeconds % 86400 / 3600;
        long days = timeSeconds / 86400;
        // Years count as 365 days, so 400 days gives 1 year.
        long years = timeSeconds / 86400 / 365;

        // The first non-zero unit from years down to minutes wins, otherwise seconds are shown,
        // clamped to 0 when negative; the 90,061-second example prints 1 followed by
        // R.string.days.
        return years == 0 ? (days == 0 ? (hours == 0 ? (minutes == 0 ? builder.append((seconds > 0 ? seconds : 0))
                                .append(space).append(activity.getString(R.string.seconds)) :
                        builder.append(minutes).append(space)
                                .append(activity.getString(R.string.minutes))) :
                        builder.append(hours).append(space).append(activity.getString(R.string.hours))) :
                        builder.append(days).append(space).append(activity.getString(R.string.days))) :
                        builder.append(years).append(space).append(activity.getString(R.string.years));
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adaptr, CommentViewHolder viewHolder, int position, List payloads) {
        viewHolder.commentText.setText(getFormattedComment());
        viewHolder.timeText.setText(getTimeAgo());
    }
}
