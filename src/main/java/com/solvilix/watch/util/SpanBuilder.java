/*
 * Builds styled text one segment at a time. Each appended string becomes the current segment,
 * setColor colours that whole segment, and the segment is added to the shared builder when the
 * next one is appended or when build is called.
 */
package com.solvilix.watch.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanBuilder {
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private SpannableString text;

    public SpanBuilder() {
    }

    public SpanBuilder(String s) {
        text = new SpannableString(s);
    }

    public SpannableStringBuilder build() {
        builder.append(text);
        return builder;
    }

    public SpanBuilder setColor(int color) {
        // The span covers the whole current segment, for example 0 to 5 for "hello".
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder append(String text) {
        if (this.text != null) {
            builder.append(this.text);
        }
        this.text = new SpannableString(text);
        return this;
    }
}
