// A small working replacement for the list adapter's view holder: click forwarding to the
// adapter's item click listener and the holder's adapter position.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnTouchListener {

    private final FlexibleAdapter adapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    // stickyHeader: the holder is a header row; headers are shown as ordinary rows here.
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.adapter = adapter;
    }

    public int getFlexibleAdapterPosition() {
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        if (adapter.mItemClickListener != null) {
            adapter.mItemClickListener.onItemClick(getFlexibleAdapterPosition());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
