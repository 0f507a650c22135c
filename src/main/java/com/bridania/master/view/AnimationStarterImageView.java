/*
 * Image view that starts its background when that background is an AnimationDrawable. Only the
 * constructors that take XML attributes do this. The start is posted to the view's queue, so it
 * runs on the UI thread after construction has returned.
 */
package com.bridania.master.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AnimationStarterImageView extends FestImageView{

	/**
	 * Does not start any background animation, unlike the attribute constructors.
	 */
	public AnimationStarterImageView(Context context) {
		super(context);
	}
	
	public AnimationStarterImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    startBackgroundAnimation();
	}

	public AnimationStarterImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    startBackgroundAnimation();
	}
	
	/**
	 * Starts an AnimationDrawable background; it is called from the attribute-taking constructors
	 * only.
	 */
	private void startBackgroundAnimation() {
		Drawable backgroundDrawable = getBackground();
		
		if(backgroundDrawable instanceof AnimationDrawable) {
			final AnimationDrawable animationDrawable = (AnimationDrawable)backgroundDrawable;
			
			// Deferred with post rather than started here, while the view is still being
			// constructed.
			post(new Runnable() {
				@Override
				public void run() {
					if(animationDrawable != null) {
						animationDrawable.start();
					}
				}
			});
		}
	}
}
