/*
 * Base RecyclerView adapter that owns the data list and one click listener, and passes that
 * listener plus the bound position into each ViewHolder during binding. A holder's item-view click
 * then reports its last bound position to the listener, so subclasses only create holders and bind
 * data.
 */
package com.solvilix.watch.cview.recycler.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用的 Adapter，通过泛型和嵌套类完成大多数模板代码
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.ViewHolder,
        L extends BaseRecyclerAdapter.OnItemClickListener, D> extends RecyclerView.Adapter<VH> {

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected List<D> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // items starts non-null, but subclasses can reassign the protected field, so null counts
        // as an empty list.
        return items == null ? 0 : items.size();
    }

    private L listener;

    public void setItemClickListener(L listener) {
        this.listener = listener;
    }

    protected Context context;

    /**
     * Sets position and listener before super, which calls the two-argument onBindViewHolder, so
     * subclass binding and later clicks see the current values.
     */
    @Override public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        holder.position = position;
        holder.listener = getItemClickListener();
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setItems(List<D> list) {
        if (list != null) {
            // Copied first, since the list may be this adapter's own, which clear empties.
            List<D> copy = new ArrayList<>(list);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies count items starting at position; for example (3, 2) redraws items 3 and 4.
     */
    public void refreshItem(int position, int count) {
        notifyItemRangeChanged(position, count);
    }

    /**
     * Returns null instead of throwing for any index outside 0 to size minus 1, or when the list
     * is empty or null.
     */
    public D getItem(int position) {
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list; changes made through it are not notified to the view.
     */
    public List<D> getItems() {
        return items;
    }

    public L getItemClickListener() {
        return listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * 确保 ViewHolder 被正确的 Listener 包含  <br>
     * 约定 ViewHolder 和 Listener 是成对出现的，所以在ViewHolder声明时就指定对应的 Listener 的泛型
     */
    public static class ViewHolder<L extends OnItemClickListener> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        protected int position;
        protected L listener;

        public final <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

}
