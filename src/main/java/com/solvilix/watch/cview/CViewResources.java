package com.solvilix.watch.cview;

import com.solvilix.watch.R;

public final class CViewResources {
    public static final class layout {
        public static final int layout_indicator = R.layout.layout_indicator;
    }

    public static final class id {
        public static final int failure = R.id.failure;
        public static final int view_indicator_loading = R.id.view_indicator_loading;
    }

    public static final class color {
        public static final int color_241634 = R.color.color_241634;
    }

    public static final class Styleable {
        public static final int[] WatchImageView = R.styleable.WatchImageView;
        public static final int WatchImageView_cornerRadius = R.styleable.WatchImageView_cornerRadius;
        public static final int WatchImageView_type = R.styleable.WatchImageView_type;
        public static final int WatchImageView_ratio = R.styleable.WatchImageView_ratio;
        public static final int WatchImageView_circleBorderEnable = R.styleable.WatchImageView_circleBorderEnable;
        public static final int WatchImageView_circleBorderWidth = R.styleable.WatchImageView_circleBorderWidth;
        public static final int WatchImageView_circleBorderColor = R.styleable.WatchImageView_circleBorderColor;
    }
}
