package com.solvilix.watch.cview.recycler.section;

/**
 * 包含一个 Section 的数据,其中 viewType 是表示 Section 的类型.<br>
 * 因为要实现多层ViewHolder，（参见{@link SectionAdapter}）。所以需要Data包含这个信息
 */
public class SectionItem {

    public final int viewType;

    public SectionItem(int viewType) {
        this.viewType = viewType;
    }
}
