/*
 * Static view helpers: one tints a Spinner's background according to API level, and the others
 * hide a view whose tag equals a marker string resource.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Spinner;

import com.bridania.master.R;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * This is a place to put view state (stateless)
     * related methods.
     */

    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        // From Lollipop on, the background tint list colors the spinner. Older versions apply a
        // SRC_ATOP color filter to the existing background drawable and set it back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner.setBackgroundTintList(resources.getColorStateList(R.color.spinner_arrow));
        } else {
            final Drawable d = spinner.getBackground();
            d.setColorFilter(resources.getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            spinner.setBackgroundDrawable(d);
        }
    }

    public static boolean shouldHideView(View view) {
        String tagValue = null;
        // A tag of another type throws here and is treated like no tag, so the view is not hidden.
        try {
            tagValue = (String) view.getTag();
        } catch (ClassCastException e) {
        }

        return (tagValue != null && tagValue.equals(view.getContext().getString(R.string.view_removed)));
    }

    /**
     * Returns true only when the view was set to GONE, so callers can skip further setup for it.
     */
    public static boolean hideViewIfMarkedRemoved(View view) {
        if (shouldHideView(view)) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
