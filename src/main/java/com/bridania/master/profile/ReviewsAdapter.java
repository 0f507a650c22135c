/*
 * Shows the reviewList of a ReviewsDataSet as list rows. The count and the items come straight
 * from that list, and the item id comes from each model. Each row is inflated or reused, then
 * filled with a trimmed title, the review text, a formatted date and a star rating. Row
 * backgrounds alternate by position.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.Utils;

public class ReviewsAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = "ReviewsAdapter";

    /**
     * Holds a reference to the data set, not a copy, so changes to reviewList show only after the
     * adapter is told to refresh.
     */
    private ReviewsDataSet reviewsDataSet;

    public ReviewsAdapter(ReviewsDataSet ds) {
        reviewsDataSet = ds;
    }

    @Override
    public int getCount() {
        return reviewsDataSet.reviewList.size();
    }

    @Override
    public ReviewModel getItem(int position) {
        return reviewsDataSet.reviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the model, so it follows the review rather than its position.
        return getItem(position).getId();
    }

    private final class ViewHolder {
        public TextView title;
        public TextView date;
        public TextView text;
        public RatingHolder stars;
        
        public ViewHolder(View v) {
            title = (TextView)v.findViewById(R.id.reviewed_title);
            date = (TextView)v.findViewById(R.id.reviewed_date);
            text = (TextView)v.findViewById(R.id.reviewed_text);
            stars = (RatingHolder)v.findViewById(R.id.reviewed_stars);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.vendor_detail_review_item, null);
        }
        
        if (reviewsDataSet == null || reviewsDataSet.reviewList.size() == 0) {
            return null;
        }

        ReviewModel item = getItem(position);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        // A title that reads "null" after trimming is hidden. Because the view is recycled, a row
        // with a real title makes its title visible again.
        if (item.getTitle().trim().equalsIgnoreCase("null") ||
                item.getTitle().trim() == null) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle().trim());
        }
        String content = item.getReviewText().trim();
        holder.text.setText(content);
        // The date string is produced by Utils.getReviewTime from the review's stored date-time.
        holder.date.setText(Utils.getReviewTime(item.getReviewDateTime()));
        holder.stars.setRating(item.getRating());

        // Even positions get the lighter grey and odd ones the darker, so rows 0 and 2 are #ECECEC
        // and row 1 is #DCDCDC. The colour is set in both branches because a recycled view keeps
        // its previous background.
        if(position % 2 == 0)
            view.setBackgroundColor(Color.parseColor("#ECECEC"));
        else
            view.setBackgroundColor(Color.parseColor("#DCDCDC"));

        return view;
    }

}
