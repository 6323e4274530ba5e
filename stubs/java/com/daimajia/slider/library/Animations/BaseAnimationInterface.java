/*
 * Stand-in for the AndroidImageSlider library (com.daimajia.slider:library). The real 1.1.5 AAR is
 * served, but it is built against com.android.support (support-v4 22), which no reachable registry
 * serves, so it does not link here. This stand-in keeps the library's package and class names and
 * only the members the app calls.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

/**
 * An animation a SliderLayout plays on the slide that has just come into view.
 */
public interface BaseAnimationInterface {

    void onNextItemAppear(View view);
}
