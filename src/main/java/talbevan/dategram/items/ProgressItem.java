/*
 * Provides a list row that shows a progress bar from a fixed layout; binding changes nothing, and
 * each instance equals only itself, so separate progress rows are never merged.
 */
package talbevan.dategram.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.talbevan.lovefeed.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class ProgressItem extends AbstractFlexibleItem<ProgressItem.ProgressViewHolder> {

    public ProgressItem() {

    }

    @Override
    public boolean equals(Object o) {
        // Identity equality: two new ProgressItem instances are distinct rows even though they
        // look the same.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.progress_item;
    }

    @Override
    public ProgressViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ProgressViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProgressViewHolder holder, int position, List payloads) {

    }

    public static class ProgressViewHolder extends FlexibleViewHolder {

        /**
         * Found once when the holder is created and exposed publicly, since binding never touches
         * it.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }
}
