/*
 * Shows one discover item as an image and a title, with the title optionally prefixed by the
 * item's rank. create builds the view and binds a model in one step, and setModel can be called
 * again later to rebind the same view. A null model hides the view completely. The image is loaded
 * through ImageLoader when the model has a URL; otherwise a fixed background drawable is shown.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.util.ImageLoader;

public class DiscoverItemView extends FrameLayout {

    /**
     * Marker value for an item with no position. setModel never checks it; only showRank decides
     * whether a rank is printed.
     */
    public static final int NO_RANK = -1;

    private ImageView imageView;
    private TextView titleView;

    private DiscoverModel model;
    private int rank;
    private boolean showRank;

    public static DiscoverItemView create(Context context, DiscoverModel model, int rank,
                                          boolean showRank) {
        DiscoverItemView v = new DiscoverItemView(context);
        v.setModel(model, rank, showRank);
        return v;
    }

    public DiscoverItemView(Context context) {
        super(context);
        this.initViews();
    }

    public DiscoverItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout itself, so the child views can be looked up
        // only after this call.
        inflate(getContext(), R.layout.discover_item_view_v3, this);

        titleView = (TextView) this.findViewById(R.id.discover_item_FestTextView);
        imageView = (ImageView) this.findViewById(R.id.discover_item_ImageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public int getRank() {
        return rank;
    }

    public void setModel(DiscoverModel model, int rank, boolean showRank) {
        this.model = model;
        this.rank = rank;
        this.showRank = showRank;

        // Cleared first so that a rebound view does not keep showing the previous model's image
        // while the new one loads.
        imageView.setImageBitmap(null);

        if (this.model == null) {
            titleView.setText("");
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            // The title is skipped for models whose type name equals the discover_exclude_titles
            // string, and any earlier title text stays. Otherwise, rank 3 with showRank true gives
            // "3. " followed by the title.
            if (!model.getModelType().toString().equals(getResources().getString(R.string.discover_exclude_titles))) {
                titleView.setText((showRank ? rank + ". " : "") + model.getDiscoverTitle());
            }

            if (model.getDiscoverImageUrl() != null) {
                ImageLoader.loadImage(imageView.getContext(), model.getDiscoverImageUrl(), imageView);
            } else {
                imageView.setImageResource(R.drawable.news_bg);
            }
        }
    }

    public DiscoverModel getModel() {
        return model;
    }
}
