/*
 * Builds a map screen around a single map configuration, whose right-hand drawer lists pin
 * categories that the user can switch on and off. Category rows come from the pin manager's
 * category containers: plain categories become single rows, and parent categories become
 * expandable rows that hold one sub-row per child. Each click flips a category's enabled state in
 * the pin manager, redraws the affected pins and then repaints the rows from that state, so the
 * pin manager stays the only record of what is enabled. The view also offers a one-time map update
 * check, which downloads the new map while keeping the old folder as a backup, and shows progress
 * on an optional overlay. A bitmap cache shared by the child rows is recycled when the fragment is
 * destroyed.
 */
package com.bridania.master.map.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.map.updaters.MapUpdater;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.FileUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class SingleConfigProMapFragment extends ProRootMapFragment {

    /**
     * Configuration read once the view is created; the zoom handler and click listeners use it to
     * tell whether pin grouping is on.
     */
    private MapConfiguration mapConfiguration2;
    /**
     * Images for child rows, keyed by string; the disabled cross is stored under the key "x" so it
     * is decoded only once.
     */
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * Optional progress overlay: these three stay null when the layout has no progress root, so
     * every later use checks them first.
     */
    private View progressRootView;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Kept so the update prompt can be dismissed when the view goes away.
     */
    private AlertDialog updateDialog;
    /**
     * Restored from the saved state, so a fragment rebuilt after a rotation does not ask about the
     * same update again.
     */
    private boolean hasCheckedUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapConfiguration2 = getMapConfiguration();
        bitmapCache = new HashMap<>();

        // The layout may have no progress overlay, so the bar and text are looked up and styled
        // only when the root exists.
        progressRootView = view.findViewById(R.id.progressRoot);

        if (progressRootView != null) {
            progressRootView.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Only the progress layer is tinted, with SRC_ATOP, so the filled part takes the
            // action bar text colour and the track keeps its own look.
            LayerDrawable layer = (LayerDrawable) progressBar.getProgressDrawable();
            Drawable drawable = layer.findDrawableByLayerId(android.R.id.progress);
            int colorFilter = ThemeManager.getActionBarTextColor(getActivity());
            drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            progressText = (TextView) view.findViewById(R.id.progressText);
        }

        if (savedInstanceState != null) {
            hasCheckedUpdate = savedInstanceState.getBoolean("has_checked_update");
        }

        // The check needs a configuration, and runs at most once per saved-state lifetime: the
        // flag is set only when the updater calls back.
        if (mapConfiguration2 != null && !hasCheckedUpdate) {
            checkForUpdate();
        }

        refreshMapData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected float getInitialZoom() {
        return getMapConfiguration().getStartingZoom();
    }

    @Override
    protected LatLng getInitialLatLng() {
        return getMapConfiguration().getMapCenter();
    }

    /**
     * With grouping on, how pins cluster depends on zoom, so every enabled pin is laid out again
     * after each zoom change.
     */
    @Override
    protected void onMapZoomChanged(CameraPosition position) {
        if (mapConfiguration2.isPinGroupingEnabled()) {
            getPinManager().updateAllEnabledPins();
        }
    }

    /**
     * Repaints the saved-pins row from mSavedView, which is taken from the row the user last
     * clicked for the saved category.
     */
    @Override
    protected void updatedSavedPinView() {
        ProPinManager.Category category = new ProPinManager.Category(ProPinManager.PIN_MAPPING_SAVED, mSavedView);
        updateBasePinContainer(category);
    }

    @Override
    public void clearSlidePinCaddy() {
        LinearLayout pinTypesHolder = (LinearLayout) getDrawerRight().findViewById(R.id.pin_types_holder);
        pinTypesHolder.removeAllViews();
    }

    /**
     * Rebuilds the whole drawer list from scratch: the old rows are removed first, so calling it
     * again never duplicates rows.
     */
    @Override
    public void updateSlidePinCaddy() {
        LinearLayout pinTypesHolder = (LinearLayout) getDrawerRight().findViewById(R.id.pin_types_holder);
        pinTypesHolder.removeAllViews();

        List<ProPinManager.CategoryContainer> categoryContainers = getPinManager().getCategoryContainers();
        LinearLayout categoryHolder;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Remove excluded categories
        String[] excludedCategoryNames;
        // Any container whose category name matches an entry is dropped before rows are built; for
        // example, with one excluded name that is held by two containers, both are removed.
        excludedCategoryNames = getResources().getStringArray(R.array.map_excluded_categories);

        if (excludedCategoryNames.length != 0) {
            for (String excludedCategoryName : excludedCategoryNames) {
                for (Iterator<ProPinManager.CategoryContainer> iter = categoryContainers.iterator(); iter.hasNext(); ) {
                    if (excludedCategoryName.equals(iter.next().category.name)) {
                        iter.remove();
                    }
                }
            }
        }

        // Each container becomes one row: a plain category gets a single toggle row, and a parent
        // gets a collapsible row with one sub-row per child.
        for (final ProPinManager.CategoryContainer container : categoryContainers) {
            if (!container.isParent()) {
                // Set layout to just the base layout and add it to the view
                categoryHolder = inflateItemContainer(inflater);
                // The row is stored on the category so that the update methods can find and
                // repaint it later.
                container.category.view = categoryHolder;

                updateBasePinContainer(container.category);

                // Setup onClick parameters
                categoryHolder.setTag(container.category.name);
                categoryHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String categoryName = (String) v.getTag();
                        // The category name is read back from the row's tag, which
                        // updateBasePinContainer sets, and its enabled state is flipped.
                        getPinManager().setCategoryEnabled(categoryName, !getPinManager().isCategoryEnabled(categoryName));

                        if (mapConfiguration2.isPinGroupingEnabled()) {
                            // When pin grouping is enabled, clear out all pins and re-add them
                            getPinManager().updateAllEnabledPins();
                        } else {
                            // Without grouping, only this category's pins are redrawn, which
                            // avoids clearing every pin on the map.
                            getPinManager().updateCategoryEnabledPins(categoryName);
                        }

                        // Remembers the saved-pins row so updatedSavedPinView can repaint it
                        // later.
                        if (ProPinManager.PIN_MAPPING_SAVED.equalsIgnoreCase(categoryName)) {
                            mSavedView = v;
                        }

                        updateBasePinContainer(container.category);
                    }
                });
            } else {
                // Parent category items
                // Set layout to the wrapping parent pin category caddy layout
                categoryHolder = (LinearLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
                container.category.view = categoryHolder;

                // Passing defaultCollapse as true means a newly built parent row always starts
                // collapsed.
                updateParentPinContainer(container, true, false);

                // click to expand/collapse the layout
                categoryHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With both flags false, the children's visibility is toggled: a visible
                        // list hides and a hidden one shows.
                        updateParentPinContainer(container, false, false);
                    }
                });

                categoryHolder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Enable/disable all the child pins for the parent pin category on long click
                        boolean isAnyChildEnabled = false;
                        List<ProPinManager.Category> childCategories = container.children;

                        for (ProPinManager.Category category : childCategories) {
                            if (getPinManager().isCategoryEnabled(category.name)) {
                                isAnyChildEnabled = true;
                                break;
                            }
                        }
                        for (ProPinManager.Category category : childCategories) {
                            getPinManager().setCategoryEnabled(category.name, !isAnyChildEnabled);
                            updateChildPinContainer(category, container.category.color);
                        }
                        // forceExpand keeps the child list open after a long click, so the user
                        // sees the changed sub-rows.
                        updateParentPinContainer(container, false, true);
                        // Several categories change at once, so all enabled pins are redrawn
                        // rather than one category's.
                        getPinManager().updateAllEnabledPins();

                        return true;
                    }
                });

                ViewGroup parentFilterContainer = (ViewGroup) categoryHolder.findViewById(R.id.pin_type_container);

                for (final ProPinManager.Category category : container.children) {
                    RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_sub_item, null);
                    category.view = childLayout;

                    updateChildPinContainer(category, container.category.color);

                    childLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String categoryName = (String) v.getTag();
                            getPinManager().setCategoryEnabled(categoryName, !getPinManager().isCategoryEnabled(categoryName));

                            if (mapConfiguration2.isPinGroupingEnabled()) {
                                // When pin grouping is enabled, clear out all pins and re-add them
                                getPinManager().updateAllEnabledPins();
                            } else {
                                getPinManager().updateCategoryEnabledPins(categoryName);
                            }

                            // The parent is repainted because its colour swatch depends on whether
                            // any child is still enabled; forceExpand keeps the open list from
                            // collapsing.
                            updateParentPinContainer(container, false, true);
                            updateChildPinContainer(category, container.category.color);
                        }
                    });

                    // The sub-row is registered with its container by name and added inside the
                    // parent's child area.
                    container.addChildView(category.name, childLayout);
                    parentFilterContainer.addView(childLayout);
                }
            }

            pinTypesHolder.addView(categoryHolder);
        }

        // The subclass's legend is added after all category rows and before the sponsor image.
        updateLegendContainer(pinTypesHolder, inflater);

        // Sponsor
        final ImageView sponsorImage = new ImageView(getActivity());
        sponsorImage.setImageResource(R.drawable.map_sponsor);
        // The sponsor image is created every time but added only when the active map preferences
        // enable it.
        if (PreferencesFactory.getActiveMapPreferences().hasPinCaddySponsorEnabled()) {
            pinTypesHolder.addView(sponsorImage);
        }
    }

    /**
     * Hook for subclasses that want a different layout for plain category rows; the row must still
     * hold the views that updateBasePinContainer looks up.
     */
    protected LinearLayout inflateItemContainer(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
    }

    abstract public void updateLegendContainer(LinearLayout pinTypesHolder, LayoutInflater inflater);

    /**
     * Repaints a plain row from the pin manager's state; the category's view must already be set,
     * as updateSlidePinCaddy does before calling it.
     */
    public void updateBasePinContainer(ProPinManager.Category category) {
        View categoryHolder = category.view;
        TextView pinTypeName = (TextView) categoryHolder.findViewById(R.id.pin_category_name);
        View categoryColor = categoryHolder.findViewById(R.id.pin_category_color);
        ImageView mapCategoryArrow = (ImageView) categoryHolder.findViewById(R.id.map_category_arrow);

        // A category whose name is the text "null", in any case, is shown as UNCATEGORIZED; other
        // names are shown in upper case for the default locale.
        pinTypeName.setText(category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : category.name.toUpperCase(Locale.getDefault()));

        // Setup onClick parameters
        categoryHolder.setTag(category.name);

        // Plain rows have no children to expand, so their arrow is always hidden.
        mapCategoryArrow.setVisibility(View.GONE);

        if (getPinManager().isCategoryEnabled(category.name)) {
            pinTypeName.setTextColor(Color.WHITE);
            categoryColor.setBackgroundColor(category.color);
        } else {
            pinTypeName.setTextColor(Color.LTGRAY);
            categoryColor.setBackgroundColor(getResources().getColor(R.color.map_color_disabled));
        }
    }

    /**
     * Repaints a parent row and decides whether its children are shown: forceExpand always opens
     * them, defaultCollapse (without forceExpand) always closes them, and with both false the
     * current visibility is flipped.
     */
    protected void updateParentPinContainer(ProPinManager.CategoryContainer container, boolean defaultCollapse, boolean forceExpand) {
        View categoryHolder = container.category.view;
        TextView pinTypeName = (TextView) categoryHolder.findViewById(R.id.pin_category_name);
        ViewGroup parentFilterContainer = (ViewGroup) categoryHolder.findViewById(R.id.pin_type_container);
        ImageView mapCategoryArrow = (ImageView) categoryHolder.findViewById(R.id.map_category_arrow);
        View categoryColor = categoryHolder.findViewById(R.id.pin_category_color);

        pinTypeName.setText(container.category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : container.category.name.toUpperCase(Locale.getDefault()));

        // check if all children are disabled
        boolean allChildrenDisabled = true;
        for (ProPinManager.Category category : container.children) {
            if (getPinManager().isCategoryEnabled(category.name)) {
                allChildrenDisabled = false;
                break;
            }
        }

        if (allChildrenDisabled) {
            categoryColor.setBackgroundColor(getResources().getColor(R.color.map_color_disabled));
        } else {
            categoryColor.setBackgroundColor(container.category.color);
        }

        // decide whether to hide or show the children of the parent category
        if (forceExpand || (!(parentFilterContainer.getVisibility() == View.VISIBLE) && !defaultCollapse)) {
            // show
            mapCategoryArrow.setImageResource(R.drawable.map_caddy_arrow_up);
            parentFilterContainer.setVisibility(View.VISIBLE);
        } else {
            // hide
            mapCategoryArrow.setImageResource(R.drawable.map_caddy_arrow);
            parentFilterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints a child sub-row: an enabled child shows its name in the parent's colour with a
     * check image tinted in that colour, and a disabled one shows light grey text with a cross.
     */
    protected void updateChildPinContainer(ProPinManager.Category category, int parentColor) {
        View categoryHolder = category.view;
        TextView pinTypeName = (TextView) categoryHolder.findViewById(R.id.pin_sub_type_name);
        ImageView groupCheck = (ImageView) categoryHolder.findViewById(R.id.pin_type_check);

        pinTypeName.setText(category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : category.name.toUpperCase(Locale.getDefault()));

        // Setup onClick parameters
        categoryHolder.setTag(category.name);

        if (getPinManager().isCategoryEnabled(category.name)) {
            pinTypeName.setTextColor(parentColor);

            Bitmap createImage;
            if (bitmapCache.containsKey(category)) {
                createImage = bitmapCache.get(category);
            } else {
                // The blank check image is tinted with the parent colour and white through the pin
                // manager, and the decoded source is recycled once the composite is built.
                Bitmap checkBoxImage = BitmapFactory.decodeResource(getResources(), R.drawable.map_check_blank);
                createImage = getPinManager().createPinComposite(checkBoxImage, parentColor, null, Color.WHITE, null, -1);

                bitmapCache.put(category.name, createImage);
                checkBoxImage.recycle();
            }

            groupCheck.setImageBitmap(createImage);
        } else {
            pinTypeName.setTextColor(Color.LTGRAY);

            Bitmap xImage;
            // The cross looks the same for every child, so one decoded bitmap is shared under the
            // key "x".
            if (bitmapCache.containsKey("x")) {
                xImage = bitmapCache.get("x");
            } else {
                xImage = BitmapFactory.decodeResource(getResources(), R.drawable.map_caddy_x);
                bitmapCache.put("x", xImage);
            }

            groupCheck.setImageBitmap(xImage);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the update prompt from outliving the view it was shown over.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Each cached bitmap that is not already recycled is freed, and the cache is replaced with
        // an empty map.
        if (bitmapCache != null) {
            for (String key : bitmapCache.keySet()) {
                Bitmap garbageBitmap = bitmapCache.get(key);
                if (garbageBitmap != null && !garbageBitmap.isRecycled()) {
                    garbageBitmap.recycle();
                }
            }
            bitmapCache = new HashMap<String, Bitmap>();
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Asks the updater whether this configuration has a newer map; the flag is set in the callback
     * whether or not one is found, and the prompt is only built while the fragment still has an
     * activity.
     */
    protected void checkForUpdate() {
        MapUpdater.checkUpdate(mapConfiguration2, new MapUpdater.MapUpdateListener() {
            @Override
            public void onCompleted(final boolean updateAvailable) {
                hasCheckedUpdate = true;
                if (updateAvailable) {
                    if (getActivity() == null) {
                        //Means we've left the map view or lost our activity
                        return;
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.map_update_title));
                    builder.setMessage(R.string.map_update_message);

                    builder.setPositiveButton(getString(R.string.settings_update_btn_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressRootView != null) {
                                        progressRootView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // The existing map folder is moved aside before the download starts,
                            // deleted when the update succeeds and put back when it fails.
                            final File mapFolder = new File(mapConfiguration2.getFolder(getContext()));
                            final File previousMapFolder = new File(mapFolder.getPath() + ".previous");
                            // Any backup left over from an earlier run is removed first, so the
                            // rename into the backup name has a free path.
                            FileUtils.deleteDirectory(previousMapFolder);
                            mapFolder.renameTo(previousMapFolder);

                            MapUpdater.updateProMap(getContext(), mapConfiguration2, new MapUpdater.ProMapListener() {
                                @Override
                                public void onProComplete(boolean success) {
                                    // On success the backup is no longer needed; on failure the
                                    // partial download is deleted and the backup is renamed back,
                                    // so the old map is restored.
                                    if (success) {
                                        FileUtils.deleteDirectory(previousMapFolder);
                                    } else {
                                        FileUtils.deleteDirectory(mapFolder);
                                        previousMapFolder.renameTo(mapFolder);
                                    }
                                    // The files are handled before this check, so the folders end
                                    // up in order even when the screen has gone away.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressRootView != null) {
                                                progressRootView.setVisibility(View.GONE);
                                            }
                                            // After the configuration reloads itself, the camera
                                            // moves to its possibly new centre and starting zoom,
                                            // and the map data is refreshed from the updated
                                            // files.
                                            getMapConfiguration().updateMyself();
                                            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(getMapConfiguration().getMapCenter(), getMapConfiguration().getStartingZoom()));
                                            refreshMapData(true);
                                        }
                                    });
                                }

                                @Override
                                public void onUpdate(final int percentage) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressBar != null) {
                                                    // The updater reports whole percentages, so the
                                                    // bar's maximum is set to 100 each time before the
                                                    // value.
                                                    progressBar.setMax(100);
                                                    progressBar.setProgress(percentage);
                                                }
                                                if (progressText != null) {
                                                    progressText.setText(getString(R.string.map_updating_map));
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(getString(R.string.general_cancel), null);
                    // The shown dialog is kept so onDestroyView can dismiss it.
                    updateDialog = builder.show();
                }
            }
        });
    }

    @Override
    public void onMapCreated() {

    }

    @Override
    public void onMapLoaded() {
        // Map data is refreshed again once the map has loaded, this time passing false.
        refreshMapData(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the update check has finished, so onViewCreated can skip it after the
        // fragment is rebuilt.
        outState.putBoolean("has_checked_update", hasCheckedUpdate);
    }
}
