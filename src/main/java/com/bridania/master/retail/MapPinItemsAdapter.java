/*
 * Binds each map pin item into a menu row showing its image, title, description or a fallback
 * text, rating stars, review count, price, subtypes and an added count, plus either an add/remove
 * button or a review button depending on hasMyMenu. getView builds a MapPinItemSaved from the item
 * id for each row and uses its reviewed, tried and user-menu flags to pick button labels and
 * icons, with updateButtons applying the final button look. A tap on the add button changes that
 * saved state and redraws the same row through its ItemViewHolder. A tap on the review button is
 * handed to the listener set through setOnReviewClickListener.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class MapPinItemsAdapter extends ArrayAdapter<MapPinItems> {

    protected final LayoutInflater mInflater;
    private Context context;
    /**
     * Fixed per adapter; true shows the add button and added count in every row and hides the
     * review button, false does the reverse.
     */
    private boolean hasMyMenu;
    /**
     * Null when the adapter is built with the two-argument constructor, and then tapping the add
     * button of a reviewed item does nothing.
     */
    private FragmentManager fragmentManager;

    /**
     * Optional; while it is null, review button taps are ignored.
     */
    private OnReviewClickListener onReviewClickListener;

    public MapPinItemsAdapter(Context context, List<MapPinItems> items) {
        // Reads the My Menu switch from the active app preferences once, at construction, and
        // passes no FragmentManager.
        this(context, items, null, PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled());
    }

    public MapPinItemsAdapter(Context context, List<MapPinItems> items, FragmentManager fragmentManager,
                              boolean hasMyMenu) {
        super(context, R.layout.poi_detail_menu_item, items);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.hasMyMenu = hasMyMenu;
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's model id as the row id, the same value stored in the button tags in
        // getView.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // Only a freshly inflated row gets a new ItemViewHolder; a recycled view already carries
        // one in its tag, so the findViewById lookups run once per row view.
        if(view == null) {
            view = mInflater.inflate(R.layout.poi_detail_menu_item, null);
            view.setTag(new ItemViewHolder(view));
        }

        final MapPinItems event = getItem(position);
        final long id = event.getId();
        final ItemViewHolder holder = (ItemViewHolder) view.getTag();

        ImageLoader.loadImage(holder.imageView.getContext(), event.getListViewImageUrl(), holder.imageView);
        holder.imageView.setVisibility(event.shouldShowImage() ? View.VISIBLE : View.GONE);

        // The stored try count goes up by one when the item is on the user's menu, or is marked
        // tried with the dirty flag set; for example getTries() of 4 with isUserMenu() true shows
        // "Added 5 Times".
        long timesAdded = event.getTries();
        // A new MapPinItemSaved is made on every bind, and the click listeners below capture this
        // instance and the holder, so their changes apply to the item this row now shows.
        final MapPinItemSaved userItem = new MapPinItemSaved(id);
        if (userItem.isUserMenu() || (userItem.isTried() && userItem.isDirty())) {
            timesAdded++;
        }

        holder.nameText.setText(event.getTitle());

        if (!TextUtils.isEmpty(event.getItemDescription())) {
            holder.infoText.setText(event.getItemDescription());
        } else {
            holder.infoText.setText(this.context.getString(R.string.vendor_no_description));
        }

        holder.reviewsText.setText("(" + event.getNumberOfReviews() + ")");
        // The average is rounded to the nearest whole star before the stars are filled, so 3.5
        // becomes 4 and 3.4 becomes 3.
        holder.ratingView.setRating((int) Math.round(event.getAverageRating()));

        if(event.getPriceRange() != null){
            holder.priceText.setText(event.getPriceRange());
            holder.priceHolder.setVisibility(View.VISIBLE);
        } else {
            // The holder is hidden here and made visible again on the other branch, so a
            // recycled row shows the right state.
            holder.priceHolder.setVisibility(View.GONE);
        }

        // Both buttons carry the item id as their tag, the same value getItemId returns.
        holder.reviewButton.setTag(id);
        holder.addButton.setTag(id);

        setTimesAddedText(holder, timesAdded);

        if (hasMyMenu) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.reviewButton.setVisibility(View.GONE);
            holder.addedLabel.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.addedLabel.setVisibility(View.GONE);
            holder.reviewButton.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so a recycled row never acts on the item it
        // showed before.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reviewed item opens the review viewer, but only when a FragmentManager was
                // supplied.
                if (userItem.isReviewed()) {
                    if (fragmentManager != null) {
                        ViewMyReviewDialog reviewDialog = ViewMyReviewDialog.newInstance(userItem.getId(), Model.ModelType.MAP_PIN_ITEM);
                        reviewDialog.show(fragmentManager, null);
                    }
                } else {
                    // A tried item is not added at once; the user confirms first, and the positive
                    // button toggles the tried flag and redraws the buttons without touching the
                    // added count.
                    if (userItem.isTried() == true) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setMessage(R.string.my_menu_reviewed_dialog_txt);
                        dialogBuilder.setPositiveButton(R.string.my_menu_reviewed_dialog_add, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                userItem.toggleTried();
                                updateButtons(holder, userItem.isUserMenu(), userItem.isReviewed());

                                dialog.dismiss();
                            }
                        });

                        dialogBuilder.setNegativeButton(R.string.my_menu_reviewed_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        dialogBuilder.show();

                    } else {
                        // Otherwise the item is toggled on or off the user's menu, and the count
                        // is rebuilt as getTries() plus one only while the item is on the menu;
                        // with 2 tries, toggling on shows "Added 3 Times" and toggling off shows
                        // "Added 2 Times".
                        userItem.toggleUserMenu();

                        updateButtons(holder, userItem.isUserMenu(), userItem.isReviewed());

                        long timesAdded = event.getTries();

                        if (userItem.isUserMenu()) {
                            timesAdded++;
                        }

                        setTimesAddedText(holder, timesAdded);
                    }
                }
            }
        });

        // Sets the add button icon and text for reviewed or tried items; updateButtons, called
        // further down, then applies the look it derives from the reviewed and user-menu flags.
        if (userItem.isReviewed()) {
            holder.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            holder.addButtonText.setText(R.string.my_menu_view);
        } else if (userItem.isTried()) {
            holder.addButtonImage.setVisibility(View.GONE);
            holder.addButtonText.setText(R.string.my_menu_reviewed);
        }

        // The review button text depends only on whether a review exists.
        if (userItem.isReviewed()) {
            holder.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_reviewed));
        } else {
            holder.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_review_btn_txt));
        }

        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (onReviewClickListener != null) {
                    onReviewClickListener.onReviewClick(id);
                }
            }
        });

        // Runs after the labels and listeners above, so the button matches this item's saved state
        // whatever a recycled row showed before.
        updateButtons(holder, userItem.isUserMenu(), userItem.isReviewed());

        if(!TextUtils.isEmpty(event.getSubTypeListString())){
            holder.subtypeText.setText(event.getSubTypeListString());
            holder.subtypeHolder.setVisibility(View.VISIBLE);
        }
        else{
            // As with price, the subtype holder is hidden here and shown again on the other
            // branch for a recycled row.
            holder.subtypeHolder.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * A reviewed item always gets the pencil icon, the view label and the plain background.
     * Otherwise the label, text color, icon, icon tint and background switch between a gray remove
     * look while on the menu and an add look tinted with the app accent color. Both branches make
     * the image visible again, which a row that earlier hid it needs.
     */
    private void updateButtons(ItemViewHolder holder, boolean isUserMenu, boolean isReviewed) {
        if(isReviewed){
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            holder.addButtonText.setText(R.string.my_menu_view);
            holder.addButton.setBackgroundResource(R.drawable.rectangle_bg_u);

        } else {
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonText.setText(isUserMenu ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add);
            holder.addButtonText.setTextColor(isUserMenu ? context.getResources().getColorStateList(R.color.rectangle_btn_selector_s) : context.getResources().getColorStateList(R.color.rectangle_btn_selector));
            holder.addButtonImage.setImageResource(isUserMenu ? R.drawable.minus_ic_small : R.drawable.plus_ic_small);
            if(isUserMenu){
                holder.addButtonImage.getDrawable().setColorFilter(context.getResources().getColor(R.color.lt_gray), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.addButtonImage.getDrawable().setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            }
            holder.addButton.setBackgroundResource(isUserMenu ? R.drawable.rectangle_bg_gray : R.drawable.rectangle_bg_u);
        }
    }

    /**
     * Negative counts show as zero, and only exactly one uses the singular: -1 gives "Added 0
     * Times", 1 gives "Added 1 Time" and 7 gives "Added 7 Times".
     */
    private static void setTimesAddedText(ItemViewHolder holder, long timesAdded) {
        if(timesAdded < 0){
            timesAdded = 0;
        }

        if (timesAdded == 1) {
            holder.addedLabel.setText("Added 1 Time");
        } else {
            holder.addedLabel.setText("Added "+ timesAdded + " Times");
        }
    }

    /**
     * The row listeners read this field when tapped, so setting or replacing it also applies to
     * rows already shown.
     */
    public void setOnReviewClickListener(OnReviewClickListener onReviewButtonClickListener) {
        this.onReviewClickListener = onReviewButtonClickListener;
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated and kept in the row
     * view's tag.
     */
    private static final class ItemViewHolder {
        public ImageView imageView;
        public TextView nameText;
        public TextView priceText;
        public TextView reviewsText;
        public TextView infoText;
        public RatingHolder ratingView;
        public LinearLayout reviewButton;
        public TextView reviewButtonText;
        public LinearLayout addButton;
        public ImageView addButtonImage;
        public FestTextView addButtonText;
        public TextView addedLabel;
        public TextView subtypeText;
        public View subtypeHolder;
        public View priceHolder;

        public ItemViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.poi_detail_menu_img);
            nameText = (TextView) view.findViewById(R.id.poi_detail_menu_item_name);
            priceText = (TextView) view.findViewById(R.id.poi_detail_menu_price);
            reviewsText = (TextView) view.findViewById(R.id.poi_detail_menu_reviews);
            infoText = (TextView) view.findViewById(R.id.poi_detail_menu_info_text);
            ratingView = (RatingHolder) view.findViewById(R.id.poi_detail_menu_rating);
            reviewButton = (LinearLayout) view.findViewById(R.id.poi_detail_menu_review_btn);
            reviewButtonText = (TextView) view.findViewById(R.id.poi_detail_menu_review_btn_txt);
            addButton = (LinearLayout) view.findViewById(R.id.poi_detail_menu_add_btn);
            addButtonImage = (ImageView) view.findViewById(R.id.poi_detail_menu_add_btn_img);
            addButtonText = (FestTextView) view.findViewById(R.id.poi_detail_menu_add_btn_txt);
            addedLabel = (TextView) view.findViewById(R.id.poi_detail_menu_add_lbl);
            subtypeText = (TextView) view.findViewById(R.id.poi_detail_menu_subtype);
            subtypeHolder = view.findViewById(R.id.poi_detail_menu_subtype_holder);
            priceHolder = view.findViewById(R.id.poi_detail_menu_price_holder);
        }
    }

    /**
     * Receives the model id of the item whose review button was tapped.
     */
    public interface OnReviewClickListener {
        void onReviewClick(long mapPinItemId);
    }
}
