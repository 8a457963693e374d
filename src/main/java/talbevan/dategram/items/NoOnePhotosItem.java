/*
 * Provides a static placeholder row that inflates a fixed layout, binds nothing and equals only
 * itself.
 */
package talbevan.dategram.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbevan.lovefeed.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class NoOnePhotosItem extends AbstractFlexibleItem<NoOnePhotosItem.NoOnePhotosViewHolder> {

    public NoOnePhotosItem() {

    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so separate placeholder instances are never treated as the same row.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.no_one_photos_item;
    }

    @Override
    public NoOnePhotosViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new NoOnePhotosViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    /**
     * Left empty because the layout has no per-item content to fill.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, NoOnePhotosViewHolder holder, int position, List payloads) {

    }

    public static class NoOnePhotosViewHolder extends FlexibleViewHolder {

        public NoOnePhotosViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
