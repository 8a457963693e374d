package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Every S returned by i() is itself an f, so it can be bound like any other item.
 */
public interface d<VH extends RecyclerView.ViewHolder, S extends f> extends f<VH> {

    public void c(boolean value);

    public boolean g();

    public int h();

    public List<S> i();
}
