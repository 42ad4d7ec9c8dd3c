/*
 * Shows one group as a card with a nested word list and an action button. The constructor sets up
 * the inner RecyclerView with its own WordAdapter once per holder. bind then swaps in the group's
 * words and the button title, and the item it stores is what a button click reports through
 * onGroupClick.
 */
package com.solvilix.watch.biz.review.adapter.group;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.solvilix.watch.R;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.biz.review.adapter.GroupAdapter;
import com.solvilix.watch.biz.review.adapter.WordAdapter;
import com.solvilix.watch.cview.recycler.section.BaseCardHolder;
import com.solvilix.watch.cview.recycler.common.SpaceItemDecoration;

public class GroupViewHolder extends BaseCardHolder<GroupItem, GroupAdapter.GroupAdapterListener>
        implements View.OnClickListener {

    private WordAdapter wordAdapter;
    private Button actionButton;

    private GroupItem item;

    public GroupViewHolder(View itemView) {
        super(itemView);

        RecyclerView wordList = findViewById(R.id.dd);
        actionButton = findViewById(R.id.ci);

        wordAdapter = new WordAdapter(itemView.getContext());
        wordList.setAdapter(wordAdapter);
        wordList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        wordList.addItemDecoration(new SpaceItemDecoration(6));

        actionButton.setOnClickListener(this);
    }

    @Override
    public void bind(GroupItem item) {
        // onClick reads this stored item and ignores clicks until a first bind has set it.
        this.item = item;
        wordAdapter.setItems(item.group.words);
        actionButton.setText(item.title);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        if (item == null) return;

        // Only the action button reports a click, and its animation plays before the listener is
        // told.
        if (actionButton == v) {
            ViewAnimator.playButtonAnimation(v);
            listener.onGroupClick(item);
        }
    }
}
