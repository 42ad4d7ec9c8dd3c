/*
 * Plays a button press animation on a view, loading it from resources once and reusing that same
 * Animation object on later calls.
 */
package com.solvilix.watch.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvilix.watch.res.Resources;

public class ViewAnimator {

    public static void playButtonAnimation(View view) {
        // The loaded animation is cached on the view as a tag
        Animation animation = (Animation) view.getTag(Resources.ViewIds.action_effect);
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(view.getContext(), Resources.AnimIds.button);
            view.setTag(Resources.ViewIds.action_effect, animation);
        }
        // Cancelling first makes a repeated tap restart the shared animation rather than leave an
        // earlier run going.
        animation.cancel();
        view.startAnimation(animation);
    }

}
