package com.solvilix.watch.util;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class VisibilityToggle {
    private Set<View> views = new HashSet<>();

    public VisibilityToggle() {
    }

    public VisibilityToggle(View... views) {
        for (int i = 0; views != null && i < views.length; i++) {
            this.views.add(views[i]);
        }
    }

    // Sets the given views to v1 and every other registered view to v2
    private void applyVisibility(View[] views, int v1, int v2) {
        if (views == null) {
            return;
        }
        for (View view : this.views) {
            int i = 0;
            while (i < views.length && view != views[i]) {
                i++;
            }
            int target = i == views.length ? v2 : v1;
            if (view.getVisibility() != target) {
                view.setVisibility(target);
            }
        }
    }

    // Shows the given views and hides the other registered ones
    public void showOnly(View... views) {
        applyVisibility(views, View.VISIBLE, View.GONE);
    }

    // Hides the given views and shows the other registered ones
    public void hideOnly(View... views) {
        applyVisibility(views, View.GONE, View.VISIBLE);
    }

}
