package com.bridania.master.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Just like an ImageView, except it:
 * - only resizes based on width (the height is measured in ratio)
 * - uses the background drawable if no image drawable has been set
 */
public class AspectRatioImageView extends FestImageView {
	
	public AspectRatioImageView(Context context) {
		super(context);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to the background so a view with only a background still gets a height.
		Drawable imageDrawable = getDrawable();
		
		if(imageDrawable == null) {
			imageDrawable = getBackground();
		}
		
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		
		if(imageDrawable != null) {
			// Height keeps the drawable's aspect ratio at the given width, e.g. a 400x200 drawable
			// at width 300 gives 150. A drawable with no intrinsic width (-1 or 0) gives a wrong
			// height or a division by zero.
			height = imageDrawable.getIntrinsicHeight() * width / imageDrawable.getIntrinsicWidth();
		}
		
		// The height spec is ignored entirely; with no drawable the view measures zero high.
		setMeasuredDimension(width, height);
	}
}
