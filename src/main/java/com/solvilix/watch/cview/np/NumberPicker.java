/*
 * Builds a vertical picker from a RecyclerView by wiring together NumberPickerAdapter,
 * CenterLayoutManager and CenterSnapHelper. A decoration pads the top of the first row and the
 * bottom of the last by a third of the picker's height, so both ends can reach the middle. The
 * selection is whichever row covers the vertical centre, and setSelectedIndex scrolls there after
 * the next layout.
 */
package com.solvilix.watch.cview.np;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.watch.R;

import java.util.List;

public class NumberPicker extends RecyclerView {
  private NumberPickerAdapter numberAdapter;
  private CenterLayoutManager centerLayoutManager;

  public NumberPicker(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupPicker(context);
  }

  private void setupPicker(Context context) {
    setBackgroundResource(R.drawable.bg_number_picker);
    // pad the first and last items so they can scroll to the middle
    addItemDecoration(new ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          State state) {
        int position = parent.getChildAdapterPosition(view);
        // Recomputed from the current measured height on each query: a 300px picker gives 100px.
        // This matches the height / 3 used by the layout manager and snap helper. With one item,
        // only the top padding is applied.
        int spaceCount = (int) (parent.getMeasuredHeight() / 3f);
        if (position == 0) {
          outRect.set(0, spaceCount, 0, 0);
        } else if (position == parent.getAdapter().getItemCount() - 1) {
          outRect.set(0, 0, 0, spaceCount);
        } else {
          outRect.set(0, 0, 0, 0);
        }
      }
    });
    numberAdapter = new NumberPickerAdapter(context);
    setAdapter(numberAdapter);
    centerLayoutManager = new CenterLayoutManager(context, this);
    setLayoutManager(centerLayoutManager);
    new CenterSnapHelper().attachToRecyclerView(this);
  }

  /**
   * Returns -1 when no row covers the centre.
   */
  public int getSelectedIndex() {
    return centerLayoutManager.findCenterPosition();
  }

  public void setNumbers(List<NumberItem> numbers) {
    numberAdapter.setItems(numbers);
  }

  public void setSelectedIndex(int selectedIndex) {
    // Checked against the current item count, so setNumbers must come first; out-of-range values
    // are ignored silently.
    if (selectedIndex < 0 || selectedIndex >= numberAdapter.getItemCount()) {
      return;
    }
    centerLayoutManager.centerOn(selectedIndex);
  }
}
