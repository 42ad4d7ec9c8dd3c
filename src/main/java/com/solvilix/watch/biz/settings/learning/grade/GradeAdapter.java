/*
 * Shows grade rows in a RecyclerView, each with a name and an icon loaded from a URL. The items
 * come from the base adapter's list through getItem. onCreateViewHolder and onBindViewHolder pass
 * straight to the typed create and bind methods, and there is only one row layout, so viewType is
 * ignored.
 */
package com.solvilix.watch.biz.settings.learning.grade;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;
import com.solvilix.watch.image.ImageLoader;

public class GradeAdapter extends BaseRecyclerAdapter {

    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    public GradeAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Each adapter creates its own ImageLoader for the row icons.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGradeViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createGradeViewHolder is the only place this adapter creates
        // holders.
        bindViewHolder((GradeViewHolder) viewHolder, position);
    }

    public void bindViewHolder(GradeViewHolder holder, int position) {
        // Every item given to setItems must be a GradeItem, or this cast fails.
        GradeItem item = (GradeItem) getItem(position);
        holder.title.setText(item.name);
        imageLoader.loadUrl(item.iconUrl).into(holder.icon);
    }

    public GradeViewHolder createGradeViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves the attaching of the row to the RecyclerView, while the parent
        // still supplies the layout params.
        View itemView = inflater.inflate(R.layout.ah, parent, false);
        return new GradeViewHolder(itemView);
    }

    public static class GradeItem {
        public String iconUrl;
        public String name;
    }

    /**
     * The title and icon views are looked up once when the holder is created, and each bind reuses
     * them.
     */
    public static class GradeViewHolder extends BaseRecyclerAdapter.ViewHolder {

        TextView title;
        ImageView icon;

        public GradeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.ep);
            icon = (ImageView) findViewById(R.id.b2);
        }
    }
}
