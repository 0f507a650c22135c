/*
 * Draws a row of stars for a whole-number rating inside a RelativeLayout. The constructors read
 * two XML attributes, pick a detail or a list star layout and inflate it into the holder.
 * setRating then walks that layout's children, showing a full star for each index below the rating
 * and an empty star for the rest. Full stars are tinted with the app accent color, or in the
 * overloads taking a color string with that color, unless applyTint is off.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class RatingHolder extends RelativeLayout {

    /**
     * Selects the detail layout and star images instead of the list ones; set only during
     * construction.
     */
    private boolean ratingDetailMode;
    /**
     * When false, stars keep the colors of their own images.
     */
    private boolean applyTint;

    public RatingHolder(Context context) {
        super(context);
        // In the layout editor preview nothing is inflated, so the holder stays empty there.
        if(!isInEditMode()) {
            initViews(context, null);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            initViews(context, attrs);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            initViews(context, attrs);
        }
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Forces wrap_content for both width and height on the holder itself.
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingHolder);
        final int N = a.getIndexCount();

        // Defaults
        this.applyTint = true;
        this.ratingDetailMode = false;

        // Only attributes actually set in XML are visited, so an unset attribute keeps the default
        // assigned above.
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.RatingHolder_ratingDetailMode) {
                ratingDetailMode = a.getBoolean(R.styleable.RatingHolder_ratingDetailMode, false);
            }
            else if (attr == R.styleable.RatingHolder_applyTint) {
                applyTint = a.getBoolean(R.styleable.RatingHolder_applyTint, true);
            }
        }
        // The TypedArray must be recycled once its values are read.
        a.recycle();

        // The chosen layout is attached to this holder, where setRating expects to find it as
        // child 0.
        if(ratingDetailMode) {
            inflater.inflate(R.layout.rating_holder_detail, this);
        }
        else {
            inflater.inflate(R.layout.rating_holder_list, this);
        }
    }

    public void setRating(int rating){
        // Treats the first child as the star container; if it holds five star ImageViews, a rating
        // of 3 gives three full stars and two empty ones.
        setStarRating(rating, (ViewGroup) getChildAt(0));
    }

    /**
     * Every child is made visible, but only ImageViews change image. A rating of 0 or less leaves
     * every star empty, and a rating above the star count fills them all.
     */
    public void setStarRating(int rating, ViewGroup layout){
        for(int i = 0; i < layout.getChildCount(); i++){
            View childView = layout.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            if(childView instanceof ImageView){
                if (i < rating) {
                    ((ImageView) childView).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);
                    // Full stars have the accent color multiplied over the image.
                    if(applyTint) {
                        ((ImageView) childView).setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                    }
                }else{
                    ((ImageView) childView).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);
                    // Empty stars get the unselected star color.
                    if(applyTint) {
                        ((ImageView) childView).setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                    }else if(applyTint){
                        ((ImageView) childView).setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }

    public void setRating(int rating, String rating_color){
        setStarRating(rating, rating_color, (ViewGroup) getChildAt(0));
    }

    /**
     * Same walk as the other overload, but full stars take the given color with SRC_ATOP, which
     * paints it over the star shape; Color.parseColor throws IllegalArgumentException for a string
     * it cannot parse.
     */
    public void setStarRating(int rating, String rating_color, ViewGroup layout){
        for(int i = 0; i < layout.getChildCount(); i++){
            View childView = layout.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            if(childView instanceof ImageView){
                if (i < rating) {
                    ((ImageView) childView).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);
                    if(applyTint) {
                        ((ImageView) childView).setColorFilter(Color.parseColor(rating_color), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    ((ImageView) childView).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);
                    if(applyTint) {
                        ((ImageView) childView).setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                    }else if(applyTint){
                        ((ImageView) childView).setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }

}
