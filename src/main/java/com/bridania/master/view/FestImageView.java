/*
 * ImageView that tints its background and image with FestView settings, optionally wrapping them
 * in a FestStateDrawable for selected-state colors. The attribute constructors fill the fields
 * through readAttributes, outside the layout editor, and then call applyAttrs. Every background
 * and image setter is overridden to run the matching tint step again, so drawables set later are
 * tinted too. The plain setters such as setTintColor only store values; applyAttrs applies them to
 * the current drawables. setSelected switches between the image and selectedImage drawables.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class FestImageView extends ImageView implements FestViewInterface{
	
	/**
	 * Stays 0, which is fully transparent, unless the tintColor attribute or setTintColor supplies
	 * a color.
	 */
	private int tintColor;
	private int selectedColor;
	private Drawable image;
	private Drawable selectedImage;
	private boolean isSelector = false;
	private boolean applyColorToImage = false;
	private boolean applyColorToBackground = false;
	/**
	 * The festTintMode attribute switches this to MULTIPLY when its string contains the
	 * mode_multiply resource; otherwise it stays SRC_ATOP.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
	private String title = null;

	public FestImageView(Context context) {
		super(context);
	}
	
	public FestImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    if(!isInEditMode()) {
	    	readAttributes(context, attrs);
	    }
	}

	public FestImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    if(!isInEditMode()) {
	    	readAttributes(context, attrs);
	    }
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
	    TypedArray customAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);
	    int count = customAttrs.getIndexCount();
	    for(int i = 0; i < count; i++) {
	    	int attr = customAttrs.getIndex(i);
	    	if (attr == R.styleable.FestView_tintColor) {
            	tintColor = customAttrs.getColor(R.styleable.FestView_tintColor,  PreferencesFactory.getActiveAppPreferences().getAccentColor());
	        } else if(attr == R.styleable.FestView_selectedColor){
	        	selectedColor = customAttrs.getColor(R.styleable.FestView_selectedColor, getResources().getColor(R.color.main_selected_color));
	        } else if(attr == R.styleable.FestView_image){
	        	image = customAttrs.getDrawable(R.styleable.FestView_image);
	        } else if(attr == R.styleable.FestView_selectedImage) {
		        selectedImage = customAttrs.getDrawable(R.styleable.FestView_selectedImage);
	        } else if(attr == R.styleable.FestView_applyColorToBackground) {
	        	applyColorToBackground = customAttrs.getBoolean(R.styleable.FestView_applyColorToBackground, false);
	        } else if(attr == R.styleable.FestView_applyColorToImage) {
	        	applyColorToImage = customAttrs.getBoolean(R.styleable.FestView_applyColorToImage, false);
	        } else if(attr == R.styleable.FestView_isSelector) {
	        	isSelector = customAttrs.getBoolean(R.styleable.FestView_isSelector, false);
	        } else if(attr == R.styleable.FestView_festTintMode) { 
	        	if(customAttrs.getString(R.styleable.FestView_festTintMode).contains(context.getResources().getString(R.string.mode_multiply))){
	        		tintMode = PorterDuff.Mode.MULTIPLY;
	        	} else {
	        		tintMode = PorterDuff.Mode.SRC_ATOP;
	        	}
	        } else if(attr == R.styleable.FestView_title){
	        	setTitle(customAttrs.getString(R.styleable.FestView_title));
	        }
	    }
	    customAttrs.recycle();
	    
	    // Runs only after the loop, so the tint steps see every parsed field together.
	    applyAttrs();
	}
	
	public void applyAttrs(){
	    updateBackgroundTint();
        updateImageTint();
	}
	
	private void updateBackgroundTint() {
        if(isSelector && applyColorToBackground) {
        	if(getBackground() != null) {
        		// Calls the superclass setter directly; going through this class's override would
        		// run updateBackgroundTint again.
        		super.setBackgroundDrawable(new FestStateDrawable(new Drawable[] {getBackground()}, selectedColor, tintColor, tintMode));
        	}
        } else if(applyColorToBackground) {
        	if(getBackground() != null) {
        		getBackground().setColorFilter(tintColor, tintMode);
        	}
        }
	}
	
	private void updateImageTint() {
		if(isSelector && applyColorToImage && getDrawable() != null) {
			// mutate() gives this view its own drawable state, so the tint does not spill onto
			// other users of the same resource. super.setImageDrawable skips the override,
			// avoiding a recursive tint pass.
			super.setImageDrawable(new FestStateDrawable(new Drawable[] {getDrawable().mutate()}, selectedColor, tintColor, tintMode));
		}
		
        // This also runs after the selector branch, so the color filter lands on the new
        // FestStateDrawable as well.
        if(applyColorToImage && getDrawable() != null) {
        	getDrawable().setColorFilter(tintColor, tintMode);
        }
	}
	
	/**
	 * Only stored; applyAttrs or a later background or image setter puts it into effect.
	 */
	public void setTintColor(int color) {
		tintColor = color;
	}
	
	public void setSelectedColor(int color) {
		selectedColor = color;
	}
	
	public void setIsSelector(boolean selector) {
		isSelector = selector;
	}
	
	public void setApplyColorToImage(boolean applyColor) {
		applyColorToImage = applyColor;
	}
	
	public void setApplyColorToBackground(boolean applyColor){
		applyColorToBackground = applyColor;
	}
	
	/**
	 * setBackground exists from API 16; each background setter below re-tints the new drawable
	 * after the superclass has installed it.
	 */
	@TargetApi(16)
	@Override
    public void setBackground(Drawable background) {
		super.setBackground(background);
		updateBackgroundTint();
    }
	
	@Override
	public void setBackgroundColor(int backGroundColor) {
		super.setBackgroundColor(backGroundColor);
		updateBackgroundTint();
	}
	
	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		super.setBackgroundDrawable(drawable);
		updateBackgroundTint();
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		updateBackgroundTint();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateImageTint();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateImageTint();
	}
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateImageTint();
	}
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateImageTint();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Shows selectedImage when selected and image otherwise; each new drawable goes through
		// setImageDrawable, so it is tinted too.
		if(selected && selectedImage != null){
			setImageDrawable(selectedImage);
		} else if (image != null){
			// When not selected, or when no selectedImage exists, image is shown; if image is null
			// too, the current drawable is kept.
			setImageDrawable(image);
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
