/*
 * Draws the image as a circle cropped to a square when type is 0, or as a rounded rectangle that
 * fills the view when type is 1, by painting with a BitmapShader whose matrix scales the bitmap.
 * The constructor reads the styled attributes, onMeasure fixes the square size or applies the
 * height ratio, and onSizeChanged stores the rectangle that onDraw fills. onDraw rebuilds the
 * shader on each draw and falls back to plain ImageView drawing when there is no drawable with a
 * size. Only the type and corner radius survive state saving, and the setters redraw or re-measure
 * only when a value actually changes.
 */
package com.solvilix.watch.cview.iv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.solvilix.watch.R;

@SuppressLint("AppCompatCustomView")
public class WatchImageView extends ImageView {
  /**
   * Side of the square in pixels, set in onMeasure only when type is 0; updateShader scales the
   * bitmap's shorter side to it.
   */
  private int squareSize;
  private int circleRadius;
  private int cornerRadius;
  private Matrix shaderMatrix;
  private Paint bitmapPaint;
  private Paint borderPaint;
  private RectF contentRect;
  /**
   * Type 1 draws the rounded rectangle; onDraw draws a circle for any other value, while setType
   * turns every value except 0 and 1 into 0.
   */
  private int type;
  private boolean circleBorderEnabled;
  /**
   * Height divided by width, applied in onMeasure for types other than 0; the default and any
   * value at or below zero leave the measured size unchanged.
   */
  private float ratio = -10.0f;

  public WatchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    shaderMatrix = new Matrix();
    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchImageView);
    // The attribute is read in pixels, with a default of 10dp converted to pixels for the current
    // screen density.
    cornerRadius = a.getDimensionPixelSize(R.styleable.WatchImageView_cornerRadius,
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
            .getDisplayMetrics()));
    // With no type attribute the view draws a rounded rectangle.
    type = a.getInt(R.styleable.WatchImageView_type, 1);
    ratio = a.getFloat(R.styleable.WatchImageView_ratio, ratio);
    circleBorderEnabled =
        a.getBoolean(R.styleable.WatchImageView_circleBorderEnable, false);

    borderPaint.setStrokeWidth(
        a.getDimension(R.styleable.WatchImageView_circleBorderWidth, 4f));
    borderPaint.setColor(
        a.getColor(R.styleable.WatchImageView_circleBorderColor, Color.WHITE));
    a.recycle();
  }

  /**
   * A BitmapDrawable hands back its own bitmap, while any other drawable is rendered at its
   * intrinsic size into a new ARGB_8888 bitmap on every call. updateShader calls this only after
   * checking that both intrinsic sizes are positive.
   */
  private Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * The circle is centred at (radius, radius), so it relies on onMeasure having made the view
   * square. The border radius is reduced by half the stroke width so the whole stroke stays inside
   * the circle: radius 50 with width 4 draws at 48 and covers 46 to 50.
   */
  private void drawCircleBitmap(Canvas canvas) {
    canvas.drawCircle(circleRadius, circleRadius, circleRadius, bitmapPaint);
    if (circleBorderEnabled) {
      canvas.drawCircle(circleRadius, circleRadius, circleRadius - borderPaint.getStrokeWidth() / 2,
          borderPaint);
    }
  }

  /**
   * Prepares the bitmap shader; returns false when there is no drawable with a size.
   */
  private boolean updateShader() {
    if (getDrawable() == null) {
      return false;
    }
    Drawable drawable = getDrawable();
    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return false;
    }
    Bitmap bitmap = drawableToBitmap(getDrawable());
    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    float scale = 1f;
    // Example: a 200x100 bitmap in an 80px square gives 80 / 100 = 0.8, so the short side fills
    // the square and the long side is cut off. The matrix only scales, so the crop is anchored at
    // the top-left corner.
    if (type == 0) {
      // scale if in circle mode
      int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
      scale = (1f * squareSize) / bitmapSize;
    } else if (type == 1) {
      // scale to cover the whole view
      scale = Math.max(1f * getWidth() / bitmap.getWidth(), 1f * getHeight() / bitmap.getHeight());
    }
    shaderMatrix.setScale(scale, scale);
    shader.setLocalMatrix(shaderMatrix);
    bitmapPaint.setShader(shader);
    return true;
  }

  /**
   * Uses the current display density, and the cast drops any fraction of a pixel.
   */
  public int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
        .getDisplayMetrics());
  }

  @Override protected void onDraw(Canvas canvas) {
    // The shader is rebuilt on every draw, so a newly set drawable is picked up without any other
    // hook.
    if (updateShader()) {
      if (type == 1) {
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, bitmapPaint);
      } else {
        drawCircleBitmap(canvas);
      }
    } else {
      super.onDraw(canvas);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (type == 0) {
      // Integer division drops the odd pixel, so a 101px square gets a radius of 50.
      squareSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
      circleRadius = squareSize / 2;
      setMeasuredDimension(squareSize, squareSize);
    } else {
      if (ratio <= 0) {
        return;
      }
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      if (width > 0) {
        // Width wins when both sizes are known. Example: width 300 with ratio 0.75 gives 225 + 0.5
        // = 225.5, which truncates to 225.
        height = (int) (width * ratio + 0.5f);
      } else if (height > 0) {
        width = (int) (height / ratio + 0.5f);
      } else {
        return;
      }
      height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      setMeasuredDimension(width, height);
    }
  }

  /**
   * Only a Bundle written by onSaveInstanceState is unpacked, and the keys must match the ones
   * written there. The ratio and the border settings are not restored.
   */
  @Override protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
      type = bundle.getInt("state_type");
      cornerRadius = bundle.getInt("state_border_radius");
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  /**
   * Wraps the superclass state so that the ImageView's own state is restored alongside the two
   * fields.
   */
  @Override protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("state_instance", super.onSaveInstanceState());
    bundle.putInt("state_type", type);
    bundle.putInt("state_border_radius", cornerRadius);
    return bundle;
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // this is layout size, not bitmap size. Kept in either type, so a switch to type 1 without a
    // size change still has it.
    contentRect = new RectF(0, 0, getWidth(), getHeight());
  }

  /**
   * Skips the redraw when the border is hidden; the new color is still used once the border is
   * enabled.
   */
  public void setCircleBorderColor(int colorValue) {
    if (borderPaint.getColor() == colorValue) {
      return;
    }
    borderPaint.setColor(colorValue);
    if (circleBorderEnabled) {
      invalidate();
    }
  }

  public void setCircleBorderEnable(boolean enable) {
    if (circleBorderEnabled == enable) {
      return;
    }
    circleBorderEnabled = enable;
    invalidate();
  }

  public void setCircleBorderWidth(float widthPx) {
    if (borderPaint.getStrokeWidth() == widthPx) {
      return;
    }
    borderPaint.setStrokeWidth(widthPx);
    if (circleBorderEnabled) {
      invalidate();
    }
  }

  /**
   * Takes dp, unlike the attribute, which is read in pixels, and compares the converted value so
   * that an unchanged size causes no redraw.
   */
  public void setCornerRadius(int radiusDp) {
    int corPx = dpToPx(radiusDp);
    if (cornerRadius != corPx) {
      cornerRadius = corPx;
      invalidate();
    }
  }

  /**
   * Requests a layout rather than just a redraw, because only onMeasure sets the square size and
   * circle radius that the circle drawing depends on.
   */
  public void setType(int t) {
    if (type != t) {
      type = t;
      if (type != 1 && type != 0) {
        type = 0;
      }
      requestLayout();
    }
  }
}
