/*
 * Adapter for lists that mix item types: each SectionItem carries its own viewType, and each
 * holder binds the item itself.
 */
package com.solvilix.watch.cview.recycler.section;

import android.content.Context;

import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

public abstract class SectionAdapter<L extends BaseRecyclerAdapter.OnItemClickListener>
        extends BaseRecyclerAdapter<BaseCardHolder<SectionItem, L>, L, SectionItem>{

    public SectionAdapter(Context context) {
        super(context);
    }

    @Override public int getItemViewType(int position) {
        // Subclass onCreateViewHolder receives this value to pick the matching BaseCardHolder.
        return getItem(position).viewType;
    }

    @Override  public void onBindViewHolder(BaseCardHolder<SectionItem, L> holder, int position) {
        SectionItem item = getItem(position);
        holder.bind(item);
    }

}
