/*
 * Stand-in for the AndroidImageSlider library (com.daimajia.slider:library): see
 * BaseAnimationInterface for why.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

/**
 * Fades the slide that has just appeared in, over 400 ms.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onNextItemAppear(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(400).start();
    }
}
