/*
 * Provides a footer list row whose only behaviour is handing the constructor's click listener to
 * its button each time the row is bound.
 */
package talbevan.dategram.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbevan.lovefeed.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Footer row whose button runs the listener given to this item's constructor.
 */
public class MoreCommentsItem extends AbstractFlexibleItem<MoreCommentsItem.MoreCommentsViewHolder> {

    /**
     * Each item keeps its own listener; it is set on the row's button when the row is bound.
     */
    private View.OnClickListener clickListener;

    public MoreCommentsItem(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality: two footers built with the same listener are still separate rows, and
        // each one matches only itself.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.more_comments_item;
    }

    @Override
    public MoreCommentsViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new MoreCommentsViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MoreCommentsViewHolder holder, int position, List payloads) {
        // The listener is set again on every bind because holders are recycled, so the button may
        // still hold another footer's listener.
        holder.moreButton.setOnClickListener(clickListener);
    }

    public static class MoreCommentsViewHolder extends FlexibleViewHolder {

        RelativeLayout moreButton;

        public MoreCommentsViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // The button is looked up once when the holder is created and reused on every bind.
            moreButton = (RelativeLayout) view.findViewById(R.id.more_comments_button);
        }
    }
}
