package com.solvilix.watch;

public final class Attrs {
    public static final class Styleable {
        public static final int[] AutoSizeableTextView = R.styleable.AutoSizeableTextView;
    }
}
