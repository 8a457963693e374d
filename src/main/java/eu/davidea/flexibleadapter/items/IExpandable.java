package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Every S returned by getSubItems() is itself an IFlexible, so it can be bound like any other item.
 */
public interface IExpandable<VH extends RecyclerView.ViewHolder, S extends IFlexible> extends IFlexible<VH> {

    public void setExpanded(boolean value);

    public boolean isExpanded();

    public int getExpansionLevel();

    public List<S> getSubItems();
}
