package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;

public abstract class c_2<VH extends RecyclerView.ViewHolder, H extends g> extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH>
        implements h<VH, H> {

    /**
     * May be null. The constructor and a(H) store whatever they are given without checking it.
     */
    protected H f;

    public c_2(H f) {
        this.f = f;
    }

    @Override
    public H g() {
        return f;
    }

    @Override
    public void a(H f) {
        this.f = f;
    }
}
