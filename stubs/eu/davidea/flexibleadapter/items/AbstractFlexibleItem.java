// A small working replacement for the list adapter's item base: keeps the item flags of IFlexible;
// subclasses give the layout, the holder and the binding.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    private boolean enabled = true;
    private boolean hidden = false;
    private boolean selectable = true;

    @Override
    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    // Headers start hidden, see AbstractHeaderItem.
    @Override
    public void setHidden(boolean value) {
        hidden = value;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setSelectable(boolean value) {
        selectable = value;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
