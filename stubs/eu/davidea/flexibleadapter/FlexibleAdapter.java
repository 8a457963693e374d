// A small working replacement for the list adapter the screens use. It keeps its own copy of the
// items it is given, shows each row through the item's layout, holder and binding, puts the
// header row of a sectionable item (ISectionable) just before it when headers are shown, and runs
// the endless scroll with its progress row.
package eu.davidea.flexibleadapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface EndlessScrollListener {
        // Asks for the next page; the answer comes back through onLoadMoreComplete.
        void onLoadMore();
    }

    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private static final String HEADERS_SHOWN = "FlexibleAdapter.headersShown";

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;

    private final List<T> items = new ArrayList<>();
    // What the list shows: the items, each sectionable one after its header when headers are
    // shown, and the progress row at the end while a page is loading.
    private final List<IFlexible> rows = new ArrayList<>();
    private final SparseArray<IFlexible> itemsByLayout = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean headersShown;
    private int endlessThreshold = 1;
    private EndlessScrollListener endlessListener;
    private T progressItem;
    private boolean loading;
    private boolean progressShown;

    public FlexibleAdapter(List<T> items) {
        this.items.addAll(items);
        buildRows();
    }

    // Replaces the items with a copy of the given list and redraws the rows.
    public void updateDataSet(List<T> items, boolean animate) {
        this.items.clear();
        this.items.addAll(items);
        buildRows();
        notifyDataSetChanged();
    }

    // Adds the item before the one shown at this position; a position at or past the end appends
    // it. The caller tells the list (notifyItemInserted or notifyItemChanged).
    public void addItem(int position, T item) {
        items.add(itemIndex(position), item);
        buildRows();
    }

    // Removes the item shown at this position, when there is one, and its row.
    public void removeItem(int position, Object payload) {
        int index = itemIndex(position);
        if (index < items.size()) {
            items.remove(index);
            buildRows();
            notifyItemRemoved(position);
        }
    }

    // Puts the item in place of the equal one held here and rebinds its row with the payload.
    public void updateItem(T item, Object payload) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.set(index, item);
        buildRows();
        notifyItemChanged(rows.indexOf(item), payload);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    // Ends a load: the progress row goes, and the page, when there is one, is appended. Only the
    // new rows are bound, so an empty page does not start the next load.
    public void onLoadMoreComplete(List<T> page) {
        loading = false;
        if (progressShown) {
            progressShown = false;
            buildRows();
            notifyItemRemoved(rows.size());
        }
        if (page != null && !page.isEmpty()) {
            int start = rows.size();
            items.addAll(page);
            buildRows();
            notifyItemRangeInserted(start, rows.size() - start);
        }
    }

    // Once the last rows are bound, progressItem is shown at the end and the listener asked for
    // the next page, once until onLoadMoreComplete ends the load.
    public void setEndlessScrollListener(EndlessScrollListener listener, T progressItem) {
        this.endlessListener = listener;
        this.progressItem = progressItem;
    }

    // How many rows from the end start the next page when bound (1: the last row).
    public FlexibleAdapter<T> setEndlessScrollThreshold(int threshold) {
        endlessThreshold = threshold;
        return this;
    }

    // Whether sectionable items show their header row just before them; set before the list is
    // shown.
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean shown) {
        headersShown = shown;
        buildRows();
        return this;
    }

    public FlexibleAdapter<T> showAllHeaders() {
        headersShown = true;
        buildRows();
        notifyDataSetChanged();
        return this;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(HEADERS_SHOWN, headersShown);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        headersShown = savedInstanceState.getBoolean(HEADERS_SHOWN, headersShown);
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // The view type is the row's layout.
    @Override
    public int getItemViewType(int position) {
        IFlexible row = rows.get(position);
        itemsByLayout.put(row.getLayoutRes(), row);
        return row.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return itemsByLayout.get(viewType).createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        rows.get(position).bindViewHolder(this, holder, position, payloads);
        if (endlessListener != null && !loading && payloads.isEmpty()
                && position >= rows.size() - endlessThreshold) {
            loading = true;
            // The list cannot change while it binds, so the progress row comes right after.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        return;
                    }
                    progressShown = true;
                    buildRows();
                    notifyItemInserted(rows.size() - 1);
                    endlessListener.onLoadMore();
                }
            });
        }
    }

    private void buildRows() {
        rows.clear();
        for (T item : items) {
            if (headersShown && item instanceof ISectionable && ((ISectionable) item).getHeader() != null) {
                rows.add(((ISectionable) item).getHeader());
            }
            rows.add(item);
        }
        if (progressShown) {
            rows.add(progressItem);
        }
    }

    // The index in items of the item shown at this position (headers and the progress row are
    // not items).
    private int itemIndex(int position) {
        int index = 0;
        for (int row = 0; row < position && row < rows.size(); row++) {
            if (!(rows.get(row) instanceof IHeader) && rows.get(row) != progressItem) {
                index++;
            }
        }
        return index;
    }
}
