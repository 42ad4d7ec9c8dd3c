package com.solvilix.watch.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvilix.watch.res.Resources;

public class ViewAnimator {

    public static void playButtonAnimation(View survey_send_btn) {
        // The loaded animation is cached on the view as a tag
        Animation animation = (Animation) survey_send_btn.getTag(Resources.ViewIds.action_effect);
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(survey_send_btn.getContext(), Resources.AnimIds.button);
            survey_send_btn.setTag(Resources.ViewIds.action_effect, animation);
        }
        animation.cancel();
        survey_send_btn.startAnimation(animation);
    }

}
