/*
 * Dialog that shows the user's own rating and review text for one saved map pin item or POI.
 * newInstance stores the model id in the arguments and the type in a field. onViewCreated reads
 * the matching saved record and fills the rating box and text. The cancel button dismisses it.
 */
package com.bridania.master.retail.mymenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.BundleChecker;

public class ViewMyReviewDialog extends BaseDialogFragment {

    /**
     * Holds the model id for either type, not just map pin ids.
     */
    public static final String ARG_MAP_PIN_ID = "map_pin_id";
    public static final String ARG_MENU_MODEL_TYPE = "model_type";

    private RatingHolder ratingBox;
    private TextView reviewText;

    private Model.ModelType menuType;
    private long mapPinId;

    /**
     * The id goes into the arguments Bundle, while the model type is set through setMyMenuType and
     * lives only in a field.
     */
    public static ViewMyReviewDialog newInstance(long modelId, Model.ModelType modelType) {
        ViewMyReviewDialog dialogFragment = new ViewMyReviewDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(ARG_MAP_PIN_ID, modelId);

        dialogFragment.setMyMenuType(modelType);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_my_review_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title is done here because requestFeature must come before any content is
        // added to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Falls back to -1 when the argument is missing.
        mapPinId = BundleChecker.getExtra(ARG_MAP_PIN_ID, -1L, args).longValue();

        if (mapPinId == -1L) {
            getDialog().dismiss();
        }

        TextView title = (TextView) view.findViewById(R.id.review_header);
        title.setText("My Rating");

        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);

        reviewText = (TextView) view.findViewById(R.id.review_text);

        // Only MAP_PIN_ITEM and POI have saved review records, and any other type closes the
        // dialog.
        if (menuType == Model.ModelType.MAP_PIN_ITEM) {
            MapPinItemSaved item = new MapPinItemSaved(mapPinId);
            if (item.isReviewed()) {
                int rating = item.getReviewRating();
                // Only ratings above 0 are applied; 0 leaves the rating box as the layout set it.
                if (rating > 0) {
                    ratingBox.setRating(rating);
                }
                String review = item.getReviewText();
                // The layout may lack a review text view, so the stored text is set only when one
                // was found.
                if (reviewText != null) {
                    reviewText.setText(review);
                }
            }
        } else if (menuType == Model.ModelType.POI) {
            POISaved poi = new POISaved(mapPinId);
            if (poi.isReviewed()) {
                int rating = poi.getReviewRating();
                if (rating > 0) {
                    ratingBox.setRating(rating);
                }
                String review = poi.getReviewText();
                if (reviewText != null) {
                    reviewText.setText(review);
                }
            }
        } else {
            getDialog().dismiss();
        }

        // Registers the cancel button so its taps arrive in onClick below.
        registerForClickListener(new int[]{
                R.id.rating_cancel,
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog and returns; every other view's click goes to the base class.
        if (v.getId() == R.id.rating_cancel) {
            getDialog().dismiss();
            return;
        }
        super.onClick(v);
    }

    public void setMyMenuType(Model.ModelType type){
        menuType = type;
    }
}
