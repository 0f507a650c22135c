/*
 * A LayerDrawable that recolors all its layers by pressed state: the pressed color while pressed,
 * the normal color in every other state, both with the stored PorterDuff mode. Because it reports
 * itself stateful, the view hosting it passes state changes on, and onStateChange applies the
 * matching filter.
 */
package com.bridania.master.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.bridania.master.preferences.PreferencesFactory;

public class FestStateDrawable extends LayerDrawable {

    private static final String TAG = "FestStateDrawable";
    private int pressedColor;
    private int normalColor;
    private PorterDuff.Mode tintMode;

    public FestStateDrawable(Drawable[] layers) {
        // Defaults: gray when pressed, the accent color otherwise, MULTIPLY blending.
        super(layers);
        pressedColor = Color.GRAY;
        normalColor = PreferencesFactory.getActiveAppPreferences().getAccentColor();
        tintMode = PorterDuff.Mode.MULTIPLY;
    }

    public FestStateDrawable(Drawable[] layers, int pressedColor, int normalColor) {
        super(layers);
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        tintMode = PorterDuff.Mode.MULTIPLY;
    }

    public FestStateDrawable(Drawable[] layers, int pressedColor, int normalColor, PorterDuff.Mode mode) {
        super(layers);
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        tintMode = mode;

    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isPressed = false;
        // The drawable counts as pressed if any entry equals state_pressed; the order and any
        // other states don't matter.
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }

        if (isPressed) {
            super.setColorFilter(pressedColor, tintMode);
        } else {
            super.setColorFilter(normalColor, tintMode);
        }

        invalidateSelf();
        // Returning true reports a changed appearance every time, even when the same filter is
        // applied again.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

}
