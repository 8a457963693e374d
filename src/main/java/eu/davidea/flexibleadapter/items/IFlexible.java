package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder>{

    /**
     * createViewHolder and bindViewHolder take the concrete FlexibleAdapter rather than
     * RecyclerView.Adapter. The raw list in bindViewHolder can hold elements of any type.
     */
    VH createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, VH holder, int position, List list);

    void setEnabled(boolean value);

    boolean isEnabled();

    void setHidden(boolean value);

    boolean isHidden();

    boolean isSelectable();

    boolean isDraggable();

    boolean isSwipeable();

    int getLayoutRes();

}
