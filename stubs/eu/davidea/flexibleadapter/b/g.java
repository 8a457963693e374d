// A small working replacement for the header item type of the list adapter: a row that
// FlexibleAdapter shows just before each sectionable item (b.h) that names it.
package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;

public interface g<VH extends RecyclerView.ViewHolder> extends f<VH> {
}
