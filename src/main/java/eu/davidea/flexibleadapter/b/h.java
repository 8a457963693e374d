package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;

/**
 * Both h and d declare g(), with return types T and boolean. One class therefore cannot implement
 * both interfaces.
 */
public interface h<VH extends RecyclerView.ViewHolder, T extends g> extends f<VH> {

    public void a(T item);

    public T g();

}
