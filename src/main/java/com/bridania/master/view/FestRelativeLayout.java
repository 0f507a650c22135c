/*
 * A RelativeLayout that, when inflated from XML with FestView attributes, colors its own
 * background and can tint it with a PorterDuff mode. Colors come from parsed color strings or, if
 * none is given, from the app's accent color and a selected-color resource. The two- and
 * three-argument constructors both run applyAttributes, which collects the attribute values,
 * resolves the colors, sets a selector or a plain background, then wraps and tints it. A title
 * string from the attributes is only stored, for FestViewInterface callers.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class FestRelativeLayout extends RelativeLayout implements FestViewInterface {

	private String title = null;

    /**
     * A view built in code reads no attributes, so it gets no coloring and a null title.
     */
    public FestRelativeLayout(Context context) {
        super(context);
    }

    public FestRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

		if (!isInEditMode()){
			applyAttributes(context, attrs);
		}
    }

    public FestRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		// Only attrs reach applyAttributes; defStyle goes to the superclass alone, so attribute
		// values coming from that style are not read here.
		if (!isInEditMode()){
			applyAttributes(context, attrs);
		}
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void applyAttributes(Context context, AttributeSet attrs) {
		PorterDuff.Mode tintMode 			= PorterDuff.Mode.MULTIPLY;
		String tintColor 					= null;
		String selectedColor 				= null;
		boolean isSelector 					= false;
		boolean applyColorToBackground 		= false;
        boolean applyColorToImage 			= false;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestView);

        int N = a.getIndexCount();
        // Only attributes present in the XML are visited, so every local not named there keeps its
        // default.
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

			if (attr == R.styleable.FestView_tintColor){
				tintColor = a.getString(R.styleable.FestView_tintColor);
			} else if (attr == R.styleable.FestView_selectedColor){
				selectedColor = a.getString(R.styleable.FestView_selectedColor);
			} else if (attr == R.styleable.FestView_applyColorToBackground){
				applyColorToBackground = a.getBoolean(R.styleable.FestView_applyColorToBackground, false);
			} else if (attr == R.styleable.FestView_applyColorToImage){
				applyColorToImage = a.getBoolean(R.styleable.FestView_applyColorToImage, false);
			} else if (attr == R.styleable.FestView_isSelector){
				isSelector = a.getBoolean(R.styleable.FestView_isSelector, false);
			} else if (attr == R.styleable.FestView_festTintMode){
				// SRC_ATOP only when the text contains the mode_src_atop string resource; anything
				// else gives MULTIPLY.
				if(a.getString(R.styleable.FestView_festTintMode).contains(context.getResources().getString(R.string.mode_src_atop))){
					tintMode = PorterDuff.Mode.SRC_ATOP;
				}else{
					tintMode = PorterDuff.Mode.MULTIPLY;
				}
			} else if (attr == R.styleable.FestView_title){
				setTitle(a.getString(R.styleable.FestView_title));
			}
        }

        a.recycle();

		int color;
		int selected;

		if (tintColor != null){
			// Color.parseColor throws IllegalArgumentException for text it cannot read, and that
			// exception is not caught here.
			color = Color.parseColor(tintColor);
		} else {
			color = PreferencesFactory.getActiveAppPreferences().getAccentColor();
		}

		if (selectedColor != null){
			selected = Color.parseColor(selectedColor);
		} else {
			selected = context.getResources().getColor(R.color.main_selected_color);
		}

		if (isSelector && applyColorToBackground){
			try {
                StateListDrawable selector = Utils.getColorDrawableSelector(selected, color);
				// View.setBackground exists from API 16 (Jelly Bean); older releases receive the
				// same selector through setBackgroundDrawable. TargetApi only silences lint, while
				// this runtime test guards the call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					this.setBackground(selector);
				else
					this.setBackgroundDrawable(selector);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// This is not an else branch. With isSelector also set, it is skipped so the selector
		// set just above stays.
		if (!isSelector && applyColorToBackground){
			this.setBackgroundColor(color);
		}

		if (isSelector && applyColorToImage){
			try {
				// This wraps whatever background was set above, so it must stay after those steps.
				Drawable background = this.getBackground();
				Utils.setBackground(this, new FestStateDrawable(new Drawable[] { background }, selected, color, tintMode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (applyColorToImage){
			// This runs after the wrap, so with isSelector it tints the FestStateDrawable until
			// that drawable's next state change replaces the filter.
			this.getBackground().setColorFilter(color, tintMode);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

}
