/*
 * Shows a dialog with a toolbar and a list of category filters taken from its arguments, and sends
 * the chosen filter back to a target fragment. The caller must supply arguments holding a
 * CategoryFilter list under CATEGORY_FILTERS and the current id under SELECTED_SUBTYPE_ID, and
 * must set a target fragment. onCreateView builds the toolbar and close button, and onViewCreated
 * fills the list. A pick calls the target's onActivityResult with the target request code,
 * CATEGORY_RESULT and the id and name as extras, then dismisses the dialog.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridania.master.R;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class FilterDialogFragment extends DialogFragment {

    public static final String CATEGORY_FILTERS = "CATEGORY_FILTERS";
    public static final String SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    /**
     * Result code passed to the target fragment on a pick, so the receiver can tell this result
     * apart from others.
     */
    public static final int CATEGORY_RESULT = 123;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.filter_dialog_fragment, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.filter)));

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // The toolbar was just installed as the host activity's action bar, so the host must be an
        // AppCompatActivity; the up flags and tinted close icon are applied only when an action
        // bar comes back.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable buttonImage = getResources().getDrawable(R.drawable.ic_close_black_36dp);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            DrawableCompat.setTint(buttonImage.mutate(), getResources().getColor(R.color.nav_bar_text_color));
            toolbar.setNavigationIcon(buttonImage);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView categoryList = (RecyclerView) view.findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList.setHasFixedSize(true);

        ArrayList<CategoryFilter> filters = getArguments().getParcelableArrayList(CATEGORY_FILTERS);
        // getLong returns 0 when the key is absent, so without a selected id only a filter whose
        // id is 0 shows as checked.
        long selectedId = getArguments().getLong(SELECTED_SUBTYPE_ID);

        categoryList.setAdapter(new PoiFilterAdapter(filters, selectedId, new PoiFilterAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(long id, String name) {

                Intent data = new Intent();
                data.putExtra(CATEGORY_ID, id);
                data.putExtra(CATEGORY_NAME, name);
                // The result goes straight to the target fragment, which the caller must have set,
                // before dismiss() closes the dialog.
                getTargetFragment().onActivityResult(getTargetRequestCode(), CATEGORY_RESULT, data);
                dismiss();
            }
        }));

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the default title area because the layout brings its own toolbar; the feature must
        // be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
