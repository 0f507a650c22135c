/*
 * An ImageView that works as an on/off switch: each click flips a checked flag and shows the on or
 * off drawable. init loads both drawables, tints the on drawable with the toggle color from
 * preferences, clears the background and registers the view as its own click listener.
 * setupAttributes then applies an initial checked state and an optional tintColor from the
 * FestView attributes.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class FestToggle extends ImageView implements View.OnClickListener {

    private int selectedColor;
    private boolean checked;
    PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
    private Drawable onDrawable;
    private Drawable offDrawable;

    public FestToggle(Context context) {
        super(context);

        // In the layout editor init is skipped, so no drawables or click listener are set.
        if (!isInEditMode()){
            init(context, null);
        }
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()){
            init(context, attrs);
        }
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()){
            init(context, attrs);
        }
    }

    protected void init(Context context, AttributeSet attrs) {
        selectedColor = PreferencesFactory.getActiveAppPreferences().getFestToggleSelectedColor();

        onDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_on);
        // The on drawable is tinted here with the preference color. A tintColor attribute
        // re-tints it.
        onDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

        offDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_off);

        // Only the image shows the state; any background from XML is removed.
        setBackgroundDrawable(null);

        // A View holds one OnClickListener, so setting another one replaces this and clicks then
        // no longer toggle.
        setOnClickListener(this);

        // The image for the current checked state is shown first. With null attrs, as from the
        // one-argument constructor, it stays until setChecked or toggle is called.
        setToggleBackground();
        if (attrs != null){
            setupAttributes(context, attrs);
        }
    }

    protected void setupAttributes(Context context, AttributeSet attrs) {
        String tintColor = null;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestView);

        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.FestView_isEnabled) {
                // The isEnabled attribute sets the checked state, and setChecked shows the
                // matching image at once.
                setChecked(a.getBoolean(R.styleable.FestView_isEnabled, false));
            } else if (attr == R.styleable.FestView_tintColor){
                tintColor = a.getString(R.styleable.FestView_tintColor);
            }
        }

        a.recycle();

        if (tintColor != null){
            // selectedColor changes only when tintColor is present; otherwise the preference color
            // stays.
            selectedColor = Color.parseColor(tintColor);
            onDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // setChecked and toggle both refresh the image, keeping the flag and the picture in step.
        setToggleBackground();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        checked = !checked;
        setToggleBackground();
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    public void setToggleBackground() {
        if (isChecked()) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

    /**
     * This shows the image for the given state without changing checked, so isChecked can disagree
     * with the picture until the next setChecked, toggle or click.
     */
    public void setToggleBackground(boolean isChecked) {
        if(isChecked) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }
}
