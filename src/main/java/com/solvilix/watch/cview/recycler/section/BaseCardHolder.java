/*
 * Base ViewHolder for section lists, tying one SectionItem subtype to the holder that binds it and
 * giving subclasses the item view's Context plus a short toast helper.
 */
package com.solvilix.watch.cview.recycler.section;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

/**
 * 部分列表，Item类型不同需多个ViewHolder，同时对应的Item数据也是多个不同的Model来定义。<br>
 * 本类型的ViewHolder需要继承自该类，并需与相应Model绑定{@link #bind(SectionItem)}方法。<br>
 * 将多个相关联的Model放置一起可以必要时类型安全的转换
 */
public abstract class BaseCardHolder<D extends SectionItem, L extends BaseRecyclerAdapter.OnItemClickListener>
        extends BaseRecyclerAdapter.ViewHolder<L> {

    public BaseCardHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Called by SectionAdapter.onBindViewHolder with the item at the bound position.
     */
    public abstract void bind(D item);

    public void showToast(String displayText) {
        Toast.makeText(getContext(), displayText, Toast.LENGTH_SHORT).show();
    }

}
