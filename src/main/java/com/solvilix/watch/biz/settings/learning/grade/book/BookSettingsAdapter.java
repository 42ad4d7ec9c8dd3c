/*
 * RecyclerView adapter for the book picker. Each row inflates item_book and shows a BookItem's
 * name and word count. BookSettingsActivity supplies the items through setItems and appends more
 * for later pages. bindBook casts every item to BookItem, so no other item type may be added.
 */
package com.solvilix.watch.biz.settings.learning.grade.book;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

public class BookSettingsAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;

    public BookSettingsAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is passed along but not used to choose a
        // layout.
        return createBookHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((BookViewHolder) holder, position);
    }

    public void bindBook(BookViewHolder holder, int position) {
        final BookItem item = (BookItem) getItem(position);
        holder.titleView.setText(item.name);
        // %s turns the int count into text followed by a fixed suffix; for example, 120 becomes
        // "120" plus that suffix.
        holder.countView.setText(String.format("%s词", item.count));
    }

    public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(view);
    }

    public static class BookViewHolder extends ViewHolder {

        private TextView titleView, countView;

        public BookViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once here and reused each time the holder is rebound to
            // another position.
            this.titleView = (TextView) findViewById(R.id.book_name);
            this.countView = (TextView) findViewById(R.id.book_word_count);
        }
    }


    /**
     * Plain row model that loadBooks fills from Book.name and Book.totalCount.
     */
    public static class BookItem {
        public String name;
        public int count;
    }
}
