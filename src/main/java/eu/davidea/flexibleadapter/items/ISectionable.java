/*
 * Binds a flexible item to a header of type T that it can read back and replace.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface ISectionable<VH extends RecyclerView.ViewHolder, T extends IHeader> extends IFlexible<VH> {

    public void setHeader(T item);

    public T getHeader();

}
