/*
 * Builds the holders for a sectioned list that mixes group cards and word cards, and declares the
 * callbacks those cards report to. Each holder is chosen in newHolder from the view type alone,
 * and any type other than 1 yields a group card.
 */
package com.solvilix.watch.biz.review.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solvilix.watch.R;
import com.solvilix.watch.biz.review.adapter.group.GroupItem;
import com.solvilix.watch.biz.review.adapter.group.GroupViewHolder;
import com.solvilix.watch.biz.review.adapter.word.WordCardHolder;
import com.solvilix.watch.biz.review.adapter.word.WordItem;
import com.solvilix.watch.cview.recycler.section.BaseCardHolder;
import com.solvilix.watch.cview.recycler.section.SectionAdapter;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

public class GroupAdapter extends SectionAdapter {

    private LayoutInflater inflater;

    public GroupAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    /**
     * View type 1, the number WordItem passes to SectionItem, inflates a word card; every other
     * type, including the 2 used by GroupItem, inflates a group card.
     */
    public BaseCardHolder newHolder(ViewGroup parent, int viewType) {
        return (viewType == 1)
                ? new WordCardHolder(inflater.inflate(R.layout.an, parent, false))
                : new GroupViewHolder(inflater.inflate(R.layout.am, parent, false));
    }

    /**
     * WordCardHolder calls the three word methods, and GroupViewHolder calls onGroupClick.
     */
    public interface GroupAdapterListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onForgetClick(WordItem wordItem);

        void onRememberClick(WordItem wordItem);

        void onWordClick(WordItem wordItem);

        void onGroupClick(GroupItem groupItem);
    }
}
