/*
 * Inflates the picker row layout and binds each NumberItem's title and subtitle into two text
 * views, with the items kept by the base adapter. The layout manager calls
 * ViewHolder.setHighlighted to scale the row's indicator and switch the text color of the centred
 * row.
 */
package com.solvilix.watch.cview.np;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

class NumberPickerAdapter extends BaseRecyclerAdapter {
  private LayoutInflater inflater;
  private int selectedColor;
  private int normalColor;

  public NumberPickerAdapter(Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
    selectedColor = ContextCompat.getColor(context, R.color.number_picker_text_selected);
    normalColor = ContextCompat.getColor(context, R.color.number_picker_text_normal);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bind((ViewHolder) holder, position);
  }

  public void bind(ViewHolder holder, int position) {
    // The cast requires every stored item to be a NumberItem, as NumberPicker.setNumbers supplies.
    NumberItem number = (NumberItem) getItem(position);
    holder.primaryText.setText(number.title);
    holder.secondaryText.setText(number.subtitle);
  }

  public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View holderView = inflater.inflate(R.layout.item_number_picker, parent, false);
    return new ViewHolder(holderView);
  }

  public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
    /**
     * Field initializers run after super(itemView) returns, so these lookups happen once per
     * holder, not on every bind.
     */
    public View indicatorView = findViewById(R.id.number_picker_indicator);

    public TextView primaryText = (TextView) findViewById(R.id.number_picker_primary);
    public TextView secondaryText = (TextView) findViewById(R.id.number_picker_secondary);

    public ViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * The scale comes from CenterLayoutManager.calculateScale, in the range 0.4 to 1.0, and is
     * applied to both axes so the indicator shrinks evenly.
     */
    public void setHighlighted(float scale, boolean highlighted) {
      indicatorView.setScaleY(scale);
      indicatorView.setScaleX(scale);
      primaryText.setTextColor(highlighted ? selectedColor : normalColor);
      secondaryText.setTextColor(highlighted ? selectedColor : normalColor);
    }
  }
}
