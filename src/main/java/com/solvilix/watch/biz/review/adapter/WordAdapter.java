/*
 * Lists a group's words, showing each word with its first definition below an empty, non-clickable
 * first row. setItems puts a null at the front of the list, getItemViewType marks position 0 as
 * the placeholder type, and the click handler subtracts one, so callers get indexes into the list
 * they passed in.
 */
package com.solvilix.watch.biz.review.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.biz.review.model.Definition;
import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

import java.util.List;

public class WordAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;

    public WordAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the placeholder: after setItems([a, b]), positions 0, 1 and 2 get
        // types 1, 2 and 2.
        return (position == 0) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWordViewHolder((ViewHolder) holder, position);
    }

    public void bindWordViewHolder(ViewHolder holder, int position) {
        // The placeholder row has no word to show, and its slot in the list holds null.
        if (holder instanceof PlaceholderViewHolder) return;

        final WordViewHolder vh = (WordViewHolder) holder;
        final Word word = (Word) getItem(position);

        vh.wordText.setText(word.content);

        // A word with no definitions hides the definition line instead of leaving an empty gap.
        if (word.definitions == null || word.definitions.isEmpty()) {
            vh.definitionText.setVisibility(View.GONE);
        } else {
            vh.definitionText.setVisibility(View.VISIBLE);
            final Definition definition = word.definitions.get(0);
            // Only the first definition is shown, with its pos and defn values joined by a space.
            vh.definitionText.setText(String.format("%s %s",
                    definition.pos, definition.defn));
        }
    }

    @Override
    public void setItems(List items) {
        // A null list is ignored and leaves the current rows in place.
        if (items != null) {
            this.items.clear();
            // The null slot lines up positions with the list, so position 0 can be the
            // placeholder; a click on row 2 then reports index 1.
            this.items.add(null);
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public ViewHolder newHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the placeholder layout, and any other type gets a word row.
        return (viewType == 1)
                ? new PlaceholderViewHolder(inflater.inflate(R.layout.ai, parent, false))
                : new WordViewHolder(inflater.inflate(R.layout.aj, parent, false));
    }

    public static class WordViewHolder extends ViewHolder {
        private TextView wordText;
        private TextView definitionText;

        public WordViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;

                    // Subtracts one since we added a fake item at position 0
                    listener.onItemClick(position - 1);
                }
            });

            wordText = (TextView) findViewById(R.id.f6);
            definitionText = (TextView) findViewById(R.id.b6);
        }
    }

    /**
     * Holder for the empty first row; it is not clickable.
     */
    public static class PlaceholderViewHolder extends ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(null);
        }
    }
}
