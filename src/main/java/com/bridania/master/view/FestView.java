/*
 * Each of the three constructors, except in the layout editor, reads the accent color from the
 * active preferences and sets it as the background.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * View whose background is filled with the app's accent color.
 */
public class FestView extends View {

	public FestView(Context context) {
		super(context);

		if (!isInEditMode()){
			applyAccentBackground();
		}
	}

	public FestView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()){
			applyAccentBackground();
		}
	}

	public FestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()){
			applyAccentBackground();
		}
	}

	private void applyAccentBackground() {
		// The color is fetched only here, so a later accent change does not reach views already
		// built.
		this.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
	}

}
