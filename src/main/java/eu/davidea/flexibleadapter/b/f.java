package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public interface f<VH extends RecyclerView.ViewHolder>{

    /**
     * createViewHolder and bindViewHolder take the concrete FlexibleAdapter rather than
     * RecyclerView.Adapter. The raw list in bindViewHolder can hold elements of any type.
     */
    VH createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, VH holder, int position, List list);

    void a(boolean value);

    boolean a();

    void b(boolean value);

    boolean b();

    boolean c();

    boolean d();

    boolean e();

    int getLayoutRes();

}
