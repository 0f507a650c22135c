/*
 * Base list adapter for media posts that recycles row views through a ViewHolder kept in each
 * view's tag and leaves filling the row to subclasses via populateMediaView. Rows may hold a
 * ViewFlipper, and every bind resets it to its first child without animation. When hasFlipView is
 * overridden to return true, a long press flips the row. flippedHolder records the one row
 * currently flipped away from its first child, so flipping another row first flips that one back.
 */
package com.bridania.master.social.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.util.ImageLoader;

import java.util.Date;

public abstract class MediaAdapter extends BaseAdapter {

    private ViewHolder flippedHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // inflate a new view if there isn't one available
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            view = inflater.inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(view);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to the first view
        if (holder.viewFlipper != null && holder.viewFlipper.getDisplayedChild() != 0) {
            // Animations are cleared first so that a recycled row snaps back to its front instead
            // of sliding as it scrolls into view.
            holder.setViewFlipperAnimation(0, 0);
            holder.viewFlipper.setDisplayedChild(0);
        }

        if (hasFlipView()) {

            final ViewHolder currentHolder = holder;
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // The earlier row is flipped back only if it still shows a non-first child. A
                    // holder that was recycled and reset in getView reads 0 and is skipped.
                    if (flippedHolder != null && flippedHolder != currentHolder && flippedHolder.viewFlipper.getDisplayedChild() != 0) {
                        flipView(flippedHolder);
                    }

                    flipView(currentHolder);

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        // newView tells the subclass whether the row was just inflated, so one-time setup can be
        // skipped on recycled rows.
        populateMediaView(position, view, holder, convertView == null);

        return view;
    }

    /**
     * Subclass layouts must use the view ids that ViewHolder looks up.
     */
    protected int getLayoutId() {
        return R.layout.media_list_item;
    }

    protected void bindImage(String url, ImageView imageView) {
        ImageLoader.loadImage(imageView.getContext(), url, imageView);
    }

    /**
     * Rounds each unit up and returns the largest unit that is above 1. For example, 90 minutes
     * gives 90 minutes, 2 hours and 1 day, so the result is "2" plus the hours-ago string. 45
     * seconds rounds to 1 minute and gives the moments-ago string, as does any date in the future.
     */
    public String getFormattedDate(Date date, Context context) {

        final Date fromDate = date;
        final Date toDate = new Date(System.currentTimeMillis());

        double diff = toDate.getTime() - fromDate.getTime();

        long diffMinutes = (long) Math.ceil(diff / 1000 / 60);
        long diffHours = (long) Math.ceil(diffMinutes / (double) 60);
        long diffDays = (long) Math.ceil(diffHours / (double) 24);

        if (diffDays > 1) {
            return diffDays + " " + context.getString(R.string.utils_days_ago);
        }
        if (diffHours > 1) {
            return diffHours + " " + context.getString(R.string.utils_hours_ago);
        }
        if (diffMinutes > 1) {
            return diffMinutes + " " + context.getString(R.string.utils_minutes_ago);
        }
        return context.getString(R.string.utils_moments_ago);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    /**
     * Needs a non-null viewFlipper. showNext moves to the next child and wraps around after the
     * last one.
     */
    protected void flipView(ViewHolder holder) {

        if (holder.viewFlipper.getDisplayedChild() == 0) {
            holder.setViewFlipperAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            flippedHolder = holder;
        } else {
            holder.setViewFlipperAnimation(R.anim.slide_in_right, R.anim.slide_out_left);
            flippedHolder = null;
        }

        holder.viewFlipper.showNext();
    }

    public boolean hasFlipView() {
        // No long-click flipping happens unless a subclass returns true.
        return false;
    }


    public abstract void populateMediaView(int position, View view, ViewHolder holder, boolean newView);

    /**
     * Each field stays null when the inflated layout lacks the matching id, which is why getView
     * checks viewFlipper for null.
     */
    protected static class ViewHolder {
        public TextView usernameTextView;
        public TextView createdTextView;
        public ImageView thumbnailImageView;

        public ImageView pictureImageView;
        public TextView statusTextView;

        public ViewFlipper viewFlipper;

        public ViewHolder(View view) {
            this.viewFlipper = (ViewFlipper) view.findViewById(R.id.media_viewflipper);
            this.usernameTextView = (TextView) view.findViewById(R.id.media_username);
            this.createdTextView = (TextView) view.findViewById(R.id.media_created);
            this.thumbnailImageView = (ImageView) view.findViewById(R.id.media_thumbnail);
            this.statusTextView = (TextView) view.findViewById(R.id.media_status);
            this.pictureImageView = (ImageView) view.findViewById(R.id.media_picture);
        }

        /**
         * A resource id of 0 means no animation for that direction.
         */
        public void setViewFlipperAnimation(int inAnim, int outAnim) {
            if (inAnim == 0) {
                this.viewFlipper.setInAnimation(null);
            } else {
                this.viewFlipper.setInAnimation(
                        AnimationUtils.loadAnimation(viewFlipper.getContext(), inAnim));
            }

            if (outAnim == 0) {
                this.viewFlipper.setOutAnimation(null);
            } else {
                this.viewFlipper.setOutAnimation(
                        AnimationUtils.loadAnimation(viewFlipper.getContext(), outAnim));
            }
        }
    }
}
