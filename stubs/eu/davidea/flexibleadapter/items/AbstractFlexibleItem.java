// A small working replacement for the list adapter's item base: keeps the item flags of b.f;
// subclasses give the layout, the holder and the binding.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.b.f;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements f<VH> {

    private boolean enabled = true;
    private boolean hidden = false;
    private boolean selectable = true;

    // enabled
    @Override
    public void a(boolean value) {
        enabled = value;
    }

    @Override
    public boolean a() {
        return enabled;
    }

    // hidden (headers start hidden, see b.b_2)
    @Override
    public void b(boolean value) {
        hidden = value;
    }

    @Override
    public boolean b() {
        return hidden;
    }

    // selectable
    public void c(boolean value) {
        selectable = value;
    }

    @Override
    public boolean c() {
        return selectable;
    }

    // draggable
    @Override
    public boolean d() {
        return false;
    }

    // swipeable
    @Override
    public boolean e() {
        return false;
    }
}
