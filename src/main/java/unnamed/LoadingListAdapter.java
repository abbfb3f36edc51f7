/*
 * Generic base for RecyclerView adapters that keeps the item list and wires row clicks once per
 * holder. Subclasses supply createDefaultViewHolder and bindDefaultItem. Both onBindViewHolder
 * overloads pass through bindViewHolder, which by default ignores payloads and does a full bind.
 * List changes notify the RecyclerView only when the caller asks, so batched edits can notify
 * once.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the items and the row listener. A row click runs the
 * onItemClick hook first, then the listener; a long click goes to the listener only.
 */
public abstract class LoadingListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<T> items;
    private ItemEventListener listener;

    public LoadingListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public LoadingListAdapter(Context context, List<T> items) {
        this.context = context;
        // The given list is stored, not copied, so later changes the caller makes to it show up
        // here; null becomes a new empty list.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public ItemEventListener getListener() {
        return listener;
    }

    protected abstract BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindDefaultItem(RecyclerView.ViewHolder holder, int position);

    /**
     * Override to use payloads for partial updates; the base version always rebinds fully.
     */
    protected void bindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        bindDefaultItem(holder, position);
    }

    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
    }

    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = createDefaultViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so the position stays right after rows move; for a row that
                // was just removed it can be -1 (NO_POSITION), and it is passed on unchanged.
                int position = holder.getAdapterPosition();
                onItemClick(holder, v, position);
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long click as consumed; with no listener, false leaves
                // it unhandled for the view.
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list makes this path look like a full rebind to bindViewHolder.
        bindViewHolder((BaseViewHolder) holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindViewHolder((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null for an index out of range, e.g. -1 when no row is selected.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItem(T item, boolean notify) {
        items.add(item);
        if (notify) {
            // The new item sits last, e.g. after a fifth item is added it is at index 4.
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addAll(List<T> data, boolean notify) {
        // data must be non-null, since List.addAll throws NullPointerException for a null
        // collection.
        items.addAll(data);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> data) {
        addAll(data, false);
    }

    public void removeItem(int position, boolean notify) {
        // Out-of-range positions, including -1, are ignored and notify nothing.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            if (notify) {
                notifyItemRemoved(position);
            }
        }
    }

    public void clear(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // Always notifies, unlike clear(false).
        clear(true);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemEventListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
