/*
 * Button styled from FestView XML attributes: tint and selected colors, a selector background, a
 * typeface and a title. Only the two-argument constructor reads them, and only outside the layout
 * editor. readAttributes parses the colors as strings. When no color is given, it falls back to
 * the accent color from the active app preferences and to the main_selected_color resource. It
 * then tints the background and text and sets the typeface. The tint mode is MULTIPLY unless
 * festTintMode selects SRC_ATOP.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.MyTypefaces;
import com.bridania.master.util.Utils;

public class FestButton extends Button implements FestViewInterface{
	
	private String title = null;

	public FestButton(Context context) {
		super(context);
	}
	
	public FestButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    if(!isInEditMode()) {
	    	readAttributes(context, attrs);
	    }
	}

	/**
	 * This constructor does not read the FestView attributes, so no tint or typeface is applied.
	 */
	public FestButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		
		PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;
	    TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.FestView);
		
	    boolean isSelector = false;
	    String tintColor = null;
	    String selectedColor = null;
	    boolean applyColorToBackground = false;
	    boolean applyColorToImage = false;
	    boolean applyColorToText = false;
	    // Used when no typeface attribute is given; an index that CustomTypeface.getTypeface maps
	    // to null falls back to ROBOTO_REGULAR further down.
	    int typefaceIndex = 8;
	    
	    int count = customAttrs.getIndexCount();
	    for(int i = 0; i < count; i++) {
	    	int attr = customAttrs.getIndex(i);
	    	if (attr == R.styleable.FestView_tintColor) {
            	tintColor = customAttrs.getString(R.styleable.FestView_tintColor);
	        } else if(attr == R.styleable.FestView_selectedColor) {
	        	selectedColor = customAttrs.getString(R.styleable.FestView_selectedColor);
	        } else if(attr == R.styleable.FestView_applyColorToBackground) {
	        	applyColorToBackground = customAttrs.getBoolean(R.styleable.FestView_applyColorToBackground, false);
	        } else if(attr == R.styleable.FestView_applyColorToImage) {
	        	applyColorToImage = customAttrs.getBoolean(R.styleable.FestView_applyColorToImage, false);
	        } else if(attr == R.styleable.FestView_isSelector) {
	        	isSelector = customAttrs.getBoolean(R.styleable.FestView_isSelector, false);
	        } else if(attr == R.styleable.FestView_applyColorToText) {
	        	applyColorToText = customAttrs.getBoolean(R.styleable.FestView_applyColorToText, false);
	        } else if(attr == R.styleable.FestView_typeface) {
	        	typefaceIndex = customAttrs.getInt(R.styleable.FestView_typeface, 8);
	        } else if(attr == R.styleable.FestView_festTintMode) {
	        	// Substring match against the mode_src_atop string resource; any other value
	        	// leaves the mode at MULTIPLY.
	        	if(customAttrs.getString(R.styleable.FestView_festTintMode).contains(context.getResources().getString(R.string.mode_src_atop))){
	        		tintMode = PorterDuff.Mode.SRC_ATOP;
	        	}
	        } else if(attr == R.styleable.FestView_title){
	        	setTitle(customAttrs.getString(R.styleable.FestView_title));
	        }
	    }
	    // The TypedArray goes back to the pool once all values are read, and must not be touched
	    // after this.
	    customAttrs.recycle();
	    
	    int color;
	    
	    if(tintColor != null) {
	    	// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
	    	// IllegalArgumentException on text it cannot parse.
	    	color = Color.parseColor(tintColor);
	    } else {
	    	color = PreferencesFactory.getActiveAppPreferences().getAccentColor();
	    }
	    
	    int selected;
	    if(selectedColor != null) {
	    	selected = Color.parseColor(selectedColor);
	    } else {
	    	selected = context.getResources().getColor(R.color.main_selected_color);
	    }
	    
	    // A selector wraps the current background in a FestStateDrawable that holds both the
	    // selected and the normal color. Without a selector, the normal color is set as a color
	    // filter on the background itself.
	    if(isSelector && applyColorToBackground) {
        	if(getBackground() != null) {
        		Utils.setBackground(this, new FestStateDrawable(new Drawable[] {getBackground()}, selected, color, tintMode));
        	}
        	
        } else if(applyColorToBackground) {
        	if(getBackground() != null) {
        		getBackground().setColorFilter(color, tintMode);
        	}
        }
	    
	    // In this class, applyColorToImage also acts on the background drawable; exceptions from
	    // wrapping it are printed and then ignored.
	    if(isSelector && applyColorToImage) {
	    	try {
		    	Utils.setBackground(this, new FestStateDrawable(new Drawable[] {getBackground()}, selected, color, tintMode));
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    } 
	    
	    if(applyColorToImage) {
	    	getBackground().setColorFilter(color, tintMode);
	    }
	    
	    CustomTypeface typeface = CustomTypeface.getTypeface(typefaceIndex);
	    if(typeface == null) {
	    	typeface = CustomTypeface.ROBOTO_REGULAR;
	    }
	    setTypeface(typeface.obtain(context));
	    
	    if(applyColorToText) {
        	setTextColor(color);
        }
	}

	/**
	 * Returns true whatever typeface MyTypefaces yields.
	 */
	public boolean setCustomFont(Context context, String asset) {
		setTypeface( MyTypefaces.get(context, asset) );
		return true;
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
