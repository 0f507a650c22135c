/*
 * Builds ready-made Android view animations: alpha fades and vertical slide-ins. Each fade
 * overload fills in a default duration of 800 ms and a start offset of 0, then hands off to
 * createAlphaAnimation, which sets duration, start offset and fill-after on one AlphaAnimation.
 * The two translate builders set duration and offset but not fill-after.
 */
package com.bridania.master.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * Fade length in milliseconds, used by the overloads that take no duration.
     */
    private static final int DEFAULT_DURATION = 800;

    public static AlphaAnimation createFadeInAnimation(){
        return createFadeInAnimation(DEFAULT_DURATION, 0);
    }

    public static AlphaAnimation createFadeInAnimation(int duration){
        return createFadeInAnimation(duration, 0);
    }

    public static AlphaAnimation createFadeInAnimationWithOffset(int timeOffsetMillis){
        return createFadeInAnimation(DEFAULT_DURATION, timeOffsetMillis);
    }

    public static AlphaAnimation createFadeInAnimation(int duration, int timeOffsetMillis) {
        return createAlphaAnimation(0.0f, 1.0f, duration, timeOffsetMillis);
    }

    public static AlphaAnimation createFadeOutAnimation(){
        return createFadeOutAnimation(DEFAULT_DURATION, 0);
    }

    public static AlphaAnimation createFadeOutAnimation(int duration){
        return createFadeOutAnimation(duration, 0);
    }

    public static AlphaAnimation createFadeOutAnimationWithOffset(int timeOffsetMillis){
        return createFadeOutAnimation(DEFAULT_DURATION, timeOffsetMillis);
    }

    public static AlphaAnimation createFadeOutAnimation(int duration, int timeOffsetMillis) {
        return createAlphaAnimation(1.0f, 0.0f, duration, timeOffsetMillis);
    }

    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, int duration, int timeOffsetMillis) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(duration);
        anim.setStartOffset(timeOffsetMillis);
        // Keeps the final alpha after the animation ends, so a faded-out view stays invisible
        // instead of snapping back to full opacity.
        anim.setFillAfter(true);
        return anim;
    }

    public static TranslateAnimation createInFromTop(int duration, int timeOffsetMillis){
        // Pixel deltas: the view starts 200 px above its laid-out position and slides down to it,
        // with no horizontal movement.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -200, 0);
        anim.setDuration(duration);
        anim.setStartOffset(timeOffsetMillis);
        return anim;
    }

    public static TranslateAnimation createInFromBottom(int duration, int timeOffsetMillis){
        // Mirror of createInFromTop: the view starts 200 px below its position and ends at its
        // layout position, since the target delta is 0.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 200, 0);
        anim.setDuration(duration);
        anim.setStartOffset(timeOffsetMillis);
        return anim;
    }
}
