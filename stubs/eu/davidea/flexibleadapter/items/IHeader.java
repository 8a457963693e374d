// A small working replacement for the header item type of the list adapter: a row that
// FlexibleAdapter shows just before each sectionable item (ISectionable) that names it.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
