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
 * Row with a refresh button that runs the listener given to this item's constructor.
 */
public class RefreshItem extends AbstractFlexibleItem<RefreshItem.RefreshViewHolder> {

    /**
     * Each item keeps its own listener; it is set on the row's button when the row is bound.
     */
    private View.OnClickListener clickListener;

    public RefreshItem(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.refresh_item;
    }

    @Override
    public RefreshViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new RefreshViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RefreshViewHolder holder, int position, List payloads) {
        holder.refreshButton.setOnClickListener(clickListener);
    }

    public static class RefreshViewHolder extends FlexibleViewHolder {

        RelativeLayout refreshButton;

        public RefreshViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            refreshButton = (RelativeLayout) view.findViewById(R.id.refresh_button);
        }
    }
}
