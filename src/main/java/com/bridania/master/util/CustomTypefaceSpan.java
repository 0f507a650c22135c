/*
 * Applies one CustomTypeface to a range of text: the constructor resolves the Typeface once
 * through obtain, and both callbacks set it on the paint with subpixel positioning, so measured
 * widths match what is drawn.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Use to apply Typeface on substring of string
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public CustomTypefaceSpan(Context context, CustomTypeface holder) {
        // obtain can return null, and setTypeface(null) then falls back to the paint's default
        // typeface.
        this.typeface = holder.obtain(context);
    }

    @Override
    public void updateMeasureState(TextPaint p) {

        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }

    @Override
    public void updateDrawState(TextPaint tp) {

        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }

}
