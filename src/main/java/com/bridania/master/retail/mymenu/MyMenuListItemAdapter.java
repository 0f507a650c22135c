/*
 * Binds the rows of a MyMenuListItemDataSet to my_menu_list_item views and reads dataSet.listItems
 * directly for count, items and binding. Each bind fills a cached view holder with title,
 * location, rating, review count, image and an optional price. It also rewires the row's button,
 * so a tap forwards to MenuReviewCallback, choosing view or write by the user's current review
 * state.
 */
package com.bridania.master.retail.mymenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.mymenu.MyMenuFragment.MenuReviewCallback;
import com.bridania.master.retail.mymenu.MyMenuFragment.MyMenuListItem;
import com.bridania.master.util.ImageLoader;

import java.util.Locale;

public class MyMenuListItemAdapter extends LifeCycleAdapter {
    private MyMenuListItemDataSet dataSet;
    private MenuReviewCallback reviewCallback;

    public MyMenuListItemAdapter(MyMenuListItemDataSet dataSet) {
        this(dataSet, null);
    }

    public MyMenuListItemAdapter(MyMenuListItemDataSet dataSet, MenuReviewCallback reviewCallback) {
        this.dataSet = dataSet;

        this.reviewCallback = reviewCallback;
    }

    public MyMenuListItemDataSet getData() {
        return this.dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.listItems.size();
    }

    @Override
    public MyMenuListItem getItem(int position) {
        return dataSet.listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the model id, not the position. The ListView passes it to
        // MyMenuFragment.onListItemClick as the id used for model lookups.
        return this.getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view gets its holder stored as the tag, and recycled views reuse it, so
        // findViewById runs once per inflated row.
        if (null == convertView) {
            //Not previously created convertView, so we inflate a new one
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.my_menu_list_item, parent, false);
            convertView.setTag(new ListItemViewHolder(convertView));
        }

        ListItemViewHolder holder = (ListItemViewHolder) convertView.getTag();

        final MyMenuListItem dataItem = dataSet.listItems.get(position);

        holder.name.setText(dataItem.getTitle());
        holder.vendor.setText(dataItem.getLocation());


        // The cast truncates, so an average of 3.8 shows as 3.
        holder.rating.setRating((int) dataItem.getAverageRating());
        // The placeholder is set before the URL load so a recycled row does not keep showing the
        // previous item's image.
        holder.image.setImageResource(R.drawable.list_view_default_ic);

        // Views get recycled, so unreviewed rows restore the layout's original label instead of
        // keeping "VIEW".
        if (dataItem.getUserPOI().isReviewed()) {
            holder.addToMenuText.setText("VIEW");
        } else {
            holder.addToMenuText.setText(holder.addToMenuDefaultText);
        }

        // The listener is replaced on every bind, and isReviewed is checked again at tap time, so
        // a review saved after binding opens the viewer.
        holder.hadButton.setTag(this.getItemId(position));
        holder.hadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataItem.getUserPOI().isReviewed()) {
                    reviewCallback.onClickViewReview(dataItem.getId(), dataItem.getModelType());
                } else {
                    reviewCallback.onClickWriteReview(dataItem.getId(), dataItem.getModelType());
                }
            }
        });

        // Singular only for exactly one: 0 gives "0 Reviews" and 2 gives "2 Reviews".
        if (dataItem.getReviewCount() == 1) {
            holder.reviewsLabel.setText("1 Review");
        } else {
            holder.reviewsLabel.setText(dataItem.getReviewCount() + " Reviews");
        }

        ImageLoader.loadImage(holder.image.getContext(), dataItem.getImgUrl(), holder.image);

        // A price of 0 means none, which covers every POI row, so the holder is hidden. Otherwise
        // 4.5 becomes "4.50", or "$4.50" when the preference is on.
        if (dataItem.getPrice() != 0) {
            //Price is always shown with two decimal places
            String price = String.format(Locale.US, "%.2f", dataItem.getPrice());
            if (PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()) {
                price = "$" + price;
            }

            holder.price.setText(price);
            holder.priceHolder.setVisibility(View.VISIBLE);

        } else {
            holder.priceHolder.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static final class ListItemViewHolder {
        ImageView image;
        TextView name;
        TextView vendor;
        TextView reviewsLabel;
        RatingHolder rating;
        TextView price;
        LinearLayout priceHolder;
        LinearLayout hadButton;
        ImageView addToMenuImage;
        TextView addToMenuText;
        /**
         * Captured from the freshly inflated layout so rebinding a recycled row can restore the
         * label after it was set to "VIEW".
         */
        CharSequence addToMenuDefaultText;

        public ListItemViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.my_menu_list_item_image);
            name = (TextView) convertView.findViewById(R.id.my_menu_list_item_name);
            vendor = (TextView) convertView.findViewById(R.id.my_menu_list_item_vendor);
            reviewsLabel = (TextView) convertView.findViewById(R.id.my_menu_reviews_label);
            rating = (RatingHolder) convertView.findViewById(R.id.my_menu_list_item_rating);
            price = (TextView) convertView.findViewById(R.id.poi_list_item_price);
            priceHolder = (LinearLayout) convertView.findViewById(R.id.my_menu_list_item_price_holder);
            hadButton = (LinearLayout) convertView.findViewById(R.id.my_menu_list_item_had_btn);
            addToMenuImage = (ImageView) convertView.findViewById(R.id.poi_detail_add_to_menu_img);
            addToMenuText = (TextView) convertView.findViewById(R.id.poi_detail_add_to_menu_txt);
            addToMenuDefaultText = addToMenuText.getText();
        }
    }
}
