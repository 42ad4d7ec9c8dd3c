/*
 * Picks one of two text sizes just before drawing: a single line gets the larger size and wrapped
 * text gets the smaller one. A pre-draw listener is attached from the constructor and on each
 * setText. It checks the line count and removes itself once it has changed the size.
 */
package com.solvilix.watch.biz.review.cview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.log.AppLogger;

/**
 * 1. Reads min/max size from the attributes given to the constructor.
 * 2. Sets max text size if one line, sets min text size if more then one lines.
 */
@SuppressLint("AppCompatCustomView")
public class AutoSizeableTextView extends TextView {

    /**
     * Both sizes are held in pixels, the unit getTextSize returns, so onPreDraw can compare them
     * directly.
     */
    private float minTextSize;
    private float maxTextSize;

    // Used to make sure only one pre-draw listener listens to performDraw event.
    private volatile AutoSizeListener preDrawListener;


    public AutoSizeableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AutoSizeableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        attachPreDrawListener();
        super.setText(text, type);
    }


    private synchronized void attachPreDrawListener() {
        if (preDrawListener == null) {
            this.preDrawListener = new AutoSizeListener();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }


    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // Sets the default values
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The defaults are 27.5sp and 22sp converted to pixels for this display. They are used
        // when no attributes are given or an attribute is absent.
        this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 27.5f, dm);
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22.0f, dm);

        if (attrs != null) {
            // Reads the max and min size attributes
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.AutoSizeableTextView, defStyleAttr, 0);
            this.maxTextSize = a.getDimension(
                    R.styleable.AutoSizeableTextView_maxTextSize,
                    this.maxTextSize);
            this.minTextSize = a.getDimension(
                    R.styleable.AutoSizeableTextView_minTextSize,
                    this.minTextSize);
            a.recycle();
        }
        // A listener attached by an earlier setText call stays in place, and no second one is
        // added. The listener reads the sizes only at draw time, after they are set here.
        attachPreDrawListener();
    }


    private static void logSizeChange(String message) {
        AppLogger.log("AutosizeableTextView", message);
    }


    private class AutoSizeListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Zero lines, as when there is no layout yet, counts as one line and selects the
            // larger size.
            int lineCount = getLineCount();
            if (lineCount <= 1 && getTextSize() != maxTextSize) {
                logSizeChange("set max text size");
                // Because the listener removes itself first, a later pass where the smaller text
                // now fits on one line does not switch back. The size then stays until the next
                // setText reattaches a listener.
                getViewTreeObserver().removeOnPreDrawListener(this);
                preDrawListener = null;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            } else if (lineCount > 1 && getTextSize() != minTextSize) {
                logSizeChange("set min text size ");
                getViewTreeObserver().removeOnPreDrawListener(this);
                preDrawListener = null;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            } else {
                // The size already matches the line count, so the draw goes ahead and the listener
                // stays attached for the next pass.
                return true;
            }
            // Returning false cancels this frame, so it is redrawn at the new size.
            return false;
        }
    }
}
