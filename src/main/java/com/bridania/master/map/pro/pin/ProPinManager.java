/*
 * Keeps the Google Map markers for one map configuration in step with its pin categories, saved
 * user pins and zoom-based pin groups. A subclass fills the category lists and pin map in
 * loadData. addAllPinsToMap then adds one hidden marker per pin, sharing tinted icons through a
 * cache keyed by colour. updateAllEnabledPins rebuilds the group markers for the current zoom and
 * then sets each marker's visibility from the category switches kept in preferences. Saved pins
 * are stored in map preferences under contiguous indexes 0..n-1, and every add, edit or removal
 * rewrites them so that reading by index stays valid.
 */
package com.bridania.master.map.pro.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply loadData, which fills categories, categoryPins and categoryContainers. Every
 * other method reads those shared collections.
 */
public abstract class ProPinManager {

    /**
     * Integer.MIN_VALUE widened to long when stored in mExcludePoi, so a pin is treated as
     * excluded only if its model id equals that value.
     */
    public static final int NO_EXCLUDE_POI = Integer.MIN_VALUE;

    private static final String LOG_TAG = "ProPinManager";

    /**
     * Both names are read from preferences once, when the class is initialised. A later change to
     * those preferences is not seen until the process restarts.
     */
    protected static final String PIN_MAPPING_STAGE = PreferencesFactory.getActiveAppPreferences().getMapVenueName();
    public static final String PIN_MAPPING_SAVED = PreferencesFactory.getActiveMapPreferences().getSavedPinName();

    /**
     * Special ids understood by getPinColorBasedOnCategoryId. Any other id is looked up as a
     * MapPinCategories model.
     */
    protected static final int PIN_CATEGORYID_VENUE = -2;
    protected static final int PIN_CATEGORYID_SAVED = -1;
    protected static final int PIN_CATEGORYID_DEFAULT = 0;

    protected Context mContext;

    protected MapConfiguration mMapConfiguration;

    protected GoogleMap mGMap;

    /**
     * Category names in the order they are added. The saved-pin name is appended last by
     * addAllSavedPinsToMap, and the update loops walk this list.
     */
    protected ArrayList<String> categories;

    /**
     * Output of ProPinNode.traverse for the latest grouping pass. One group marker is made per
     * entry.
     */
    private List<ProPinNode.ProPinNodeModel> pinNodeModels;

    /** Container for user saved pins **/
    protected ArrayList<ProPin> savedPins;

    /**
     * Synthetic pins whose markers show a group count. Each grouping pass removes these markers
     * and refills the list; it stays null until the first pass with grouping enabled.
     */
    protected ArrayList<ProPin> groupedPins;

    /**
     * Pins for each non-saved category name. updateCategoryEnabledPins expects an entry for every
     * name it is given.
     */
    protected HashMap<String, List<ProPin>> categoryPins;

    /**
     * Id of a model whose marker is kept visible whatever its category setting, and which is never
     * grouped.
     */
    protected long mExcludePoi;

    private boolean saveEnabled;
    private boolean clearSavedPinsOnAdd;

    /**
     * Top-level categories with their children. The constructor creates none of these collections;
     * resetData does.
     */
    protected List<CategoryContainer> categoryContainers;

    protected List<Long> mExcludedCategoryIds;

    /**
     * Icon cache keyed by pin colour for plain pins, and by the hash of "Grouped_" plus the member
     * count for group icons. Each colour or group size is therefore drawn once until resetData
     * replaces the cache.
     */
    protected SparseArray<BitmapDescriptor> iconBitmapDescriptors;

    protected CameraPosition mCameraPosition;
    protected VisibleRegion mVisibleRegion;

    /**
     * Set by cancelLoad and cleared only by resetData, which resetLoadIfNeeded runs when the flag
     * is set.
     */
    protected boolean mCancelLoad;

    /**
     * Only stores its arguments. The collections stay null until resetData or a subclass creates
     * them, so resetData must run before markers are added.
     */
    public ProPinManager(Context context, MapConfiguration mapConfig, GoogleMap googleMap,
                         boolean saveEnabled, boolean clearSavedPinsOnAdd, List<Long> excludedCategoryIds, long excludePOI){
        mContext = context;
        mMapConfiguration = mapConfig;
        mGMap = googleMap;
        this.saveEnabled = saveEnabled;
        this.clearSavedPinsOnAdd = clearSavedPinsOnAdd;
        mExcludedCategoryIds = excludedCategoryIds;
        mCancelLoad = false;
        mExcludePoi = excludePOI;
    }

    /**
     * The stored camera and region are not read in this class; subclasses can use them when
     * loading.
     */
    public void updatePositioningValues(CameraPosition cameraPosition, VisibleRegion visibleRegion) {
        mCameraPosition = cameraPosition;
        mVisibleRegion = visibleRegion;
    }

    public boolean hasSaveEnabled() {
        return saveEnabled;
    }

    public List<CategoryContainer> getCategoryContainers() {
        return categoryContainers;
    }

    public abstract void loadData();

    /**
     * Base behaviour runs the same load; subclasses may override it to load a different starting
     * level.
     */
    public void loadRootData() {
        loadData();
    }

    /**
     * Resets only after a cancelLoad request, so a load that was not cancelled keeps its
     * collections.
     */
    public void resetLoadIfNeeded() {
        if (mCancelLoad) {
            resetData();
        }
    }

    public void cancelLoad() {
        mCancelLoad = true;
    }

    /**
     * Replacing the cache and lists drops the references to existing markers without removing
     * those markers from the map.
     */
    protected void resetData() {
        mCancelLoad = false;
        iconBitmapDescriptors = new SparseArray<>();

        categoryContainers = new ArrayList<>();
        categories = new ArrayList<>();

        categoryPins = new HashMap<>();
        savedPins = new ArrayList<>();
    }

    /**
     * Category pins go first, so the saved category and its container are appended after every
     * loaded category.
     */
    public void addAllPinsToMap() {
        addAllCategoryPinsToMap();
        addAllSavedPinsToMap();
    }

    /**
     * Does nothing unless saving was enabled at construction.
     */
    protected void addAllSavedPinsToMap() {
        if(saveEnabled) {
            // Add the saved pins category to the end of the category lists
            categoryContainers.add(new CategoryContainer(PIN_MAPPING_SAVED, getPinColorBasedOnCategoryId(PIN_CATEGORYID_SAVED)));
            categories.add(mContext.getResources().getString(R.string.map_pin_saved_name));

            // Load saved pins.
            savedPins = new ArrayList<>();

            // Reads stored pins by index 0, 1, 2 and stops at the first index with no pin. If 0
            // and 1 exist but 2 is empty, a pin stored at 3 is never read, which is why removals
            // rewrite the indexes contiguously.
            for (int i = 0, loading = 1; loading != 0; i++) {
                int pinColor = getPinColorBasedOnCategoryId(PIN_CATEGORYID_SAVED);
                ProPin pin = PreferencesFactory.getActiveMapPreferences().loadPinV3(mMapConfiguration.getSaveKey(), i, pinColor);
                if (pin != null) {
                    savedPins.add(pin);
                } else {
                    // There are no more pins to load.
                    loading = 0;
                }
            }

            // Add saved pin to map
            MarkerOptions markerOptions;
            for (ProPin pin : savedPins) {
                // A null or empty title becomes a single space. Markers start hidden;
                // updateCategoryEnabledPins shows them later.
                markerOptions = new MarkerOptions().snippet(pin.snippet).position(pin.latLng)
                        .title((pin.title != null && !"".equalsIgnoreCase(pin.title) ? pin.title : " ")).visible(false);

                //check canvas cache
                BitmapDescriptor cachedBitmap;
                //Set bitmap from cache if exists
                if (iconBitmapDescriptors.indexOfKey(pin.pinColor) >= 0) {
                    // On a cache miss, the blank pin drawable is tinted by createPinComposite.
                    // Both bitmaps are recycled once the descriptor exists, and the cached
                    // descriptor is reused for every pin of that colour.
                    cachedBitmap = iconBitmapDescriptors.get(pin.pinColor);
                } else {
                    //Create new bitmap if not in cache
                    Bitmap orig = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
                    Bitmap composite = createPinComposite(orig, pin.pinColor, null, -1, null, -1);
                    cachedBitmap = BitmapDescriptorFactory.fromBitmap(composite);
                    //Add bitmap to cache
                    iconBitmapDescriptors.put(pin.pinColor, cachedBitmap);
                    orig.recycle();
                    composite.recycle();
                }

                markerOptions.icon(cachedBitmap);

                try {
                    pin.marker = mGMap.addMarker(markerOptions);
                } catch (OutOfMemoryError e) {
                    // When marker creation runs out of memory, pin.marker stays null and the pin
                    // is skipped by the null checks in updateCategoryEnabledPins.
                    Crashlytics.log("ProFestMapPinManager addMarker memory issue");
                }
            }
        }
    }

    /**
     * Same marker creation as for saved pins, applied to every pin of every category, enabled or
     * not. Visibility is decided afterwards.
     */
    public void addAllCategoryPinsToMap() {
        // Add this pin to the map.
        MarkerOptions markerOptions;
        // The local list shadows the categoryPins field; it is the flat result of getCategoryPins.
        List<ProPin> categoryPins = getCategoryPins(false);
        for (ProPin pin : categoryPins) {
            markerOptions = new MarkerOptions().snippet(pin.snippet).position(pin.latLng)
                    .title((pin.title != null && !"".equalsIgnoreCase(pin.title) ? pin.title : " ")).visible(false);

            BitmapDescriptor cachedBitmap;
            //Set bitmap from cache if exists
            if (iconBitmapDescriptors.indexOfKey(pin.pinColor) >= 0) {
                cachedBitmap = iconBitmapDescriptors.get(pin.pinColor);
            } else {
                //Create new bitmap if not in cache
                Bitmap orig = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
                Bitmap composite = createPinComposite(orig, pin.pinColor, null, -1, null, -1);
                cachedBitmap = BitmapDescriptorFactory.fromBitmap(composite);
                //Add bitmap to cache
                iconBitmapDescriptors.put(pin.pinColor, cachedBitmap);
                orig.recycle();
                composite.recycle();
            }
            markerOptions.icon(cachedBitmap);
            try {
                pin.marker = mGMap.addMarker(markerOptions);
            } catch (OutOfMemoryError e) {
                Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }
        }
    }

    /**
     * Grouping covers only pins of enabled categories. Group markers are rebuilt from scratch on
     * each call, and then every category's visibility is reapplied, so pins flagged as grouped end
     * up hidden.
     */
    public void updateAllEnabledPins() {
        // Handle grouped pins
        if (mMapConfiguration.isPinGroupingEnabled()) {
            // Reset pins to be ungrouped
            List<ProPin> pins = getCategoryPins(true);
            // Clearing the flags first means a pin grouped at the previous zoom is treated as
            // single unless this pass groups it again.
            for (ProPin pin : pins) {
                pin.isGrouped = false;
            }

            //remove old grouped markers
            if (groupedPins != null && groupedPins.size() > 0) {
                // Old group markers are removed before the list is replaced; otherwise they would
                // stay on the map with no reference.
                for (ProPin pin : groupedPins) {
                    pin.marker.remove();
                }
            }

            // Start calculating groups
            pinNodeModels = new ArrayList<>();
            groupedPins = new ArrayList<>();
            // Both zoom values are truncated to int. With a maximum of 21, a zoom of 20.4
            // truncates to 20 (max minus 1) and 21.0 equals the maximum, so neither groups; 19.9
            // truncates to 19 and groups. In the no-grouping case the old groups are still removed
            // and groupedPins is left empty.
            int mMaxZoom = (int) mGMap.getMaxZoomLevel();
            int mCurrentZoom = (int) mGMap.getCameraPosition().zoom;

            // Don't group pin if on max zoom
            if (mMaxZoom != mCurrentZoom && mMaxZoom - 1 != mCurrentZoom) {
                ProPinNode baseNode = null;
                // Excluded from grouping: pins without a model, Stage pins, the mExcludePoi pin
                // and pins whose map pin type is always visible. These get isGrouped false and
                // keep their own markers.
                for (ProPin pin : pins) {
                    // do not group stage pins
                    if(pin.model != null &&
                            !(pin.model instanceof Stage) &&
                            pin.model.getId() != mExcludePoi &&
                            !isPinAlwaysVisible(pin)) {

                        // The first eligible pin becomes the root node. All later eligible pins
                        // are added to that single tree through addPin.
                        if (baseNode == null) {
                            // grouping threshold for the current zoom level
                            double sizeInMiles = 0;
                            // The size is picked from the truncated zoom: 12.7 becomes 12 and
                            // gives 0.0064135189. A zoom outside 0 to 21 matches no case and
                            // leaves 0.
                            switch ((int) mGMap.getCameraPosition().zoom) {
                                case 0:
                                    sizeInMiles = 71.1244936832;
                                    break;
                                case 1:
                                    sizeInMiles = 30.1244936832;
                                    break;
                                case 2:
                                    sizeInMiles = 15.1244936832;
                                    break;
                                case 3:
                                    sizeInMiles = 6.1244936832;
                                    break;
                                case 4:
                                    sizeInMiles = 3.1244936832;
                                    break;
                                case 5:
                                    sizeInMiles = 1.5622468416;
                                    break;
                                case 6:
                                    sizeInMiles = 0.7811234208;
                                    break;
                                case 7:
                                    sizeInMiles = 0.3905617104;
                                    break;
                                case 8:
                                    sizeInMiles = 0.0976404276;
                                    break;
                                case 9:
                                    sizeInMiles = 0.054244682;
                                    break;
                                case 10:
                                    sizeInMiles = 0.024277424;
                                    break;
                                case 11:
                                    sizeInMiles = 0.011779509;
                                    break;
                                case 12:
                                    sizeInMiles = 0.0064135189;
                                    break;
                                case 13:
                                    sizeInMiles = 0.0032026242;
                                    break;
                                case 14:
                                    sizeInMiles = 0.0016118438;
                                    break;
                                case 15:
                                    sizeInMiles = 0.0010195181;
                                    break;
                                case 16:
                                    sizeInMiles = 0.00050975906;
                                    break;
                                case 17:
                                    sizeInMiles = 0.00025487953;
                                    break;
                                case 18:
                                    sizeInMiles = 0.00012743977;
                                    break;
                                case 19:
                                    sizeInMiles = 6.3719885e-05;
                                    break;
                                case 20:
                                    sizeInMiles = 3.18599425e-05;
                                    break;
                                case 21:
                                    sizeInMiles = 1.592997125e-05;
                                    break;
                            }
                            baseNode = new ProPinNode(pin, sizeInMiles);
                        } else {
                            baseNode.addPin(pin);
                        }
                    } else {
                        pin.isGrouped = false;
                    }
                }
                // build out ProPinNodeModel
                if (baseNode != null) {
                    // Runs only when at least one pin was eligible; otherwise pinNodeModels stays
                    // empty and no group markers are made.
                    ProPinNode.traverse(pinNodeModels, pins, baseNode);
                }

                // Add a grouped pin marker at the root pin of each node
                for (ProPinNode.ProPinNodeModel pinNodeModel : pinNodeModels) {
                    ProPinNode pinNode = pinNodeModel.getPinNode();
                    // A group is shown as a synthetic ProPin whose model is the node model. Its
                    // title is the member count followed by the localised group text, placed at
                    // the node's root pin.
                    ProPin groupedPin = new ProPin();
                    groupedPin.snippet = null;
                    groupedPin.model = pinNodeModel;
                    groupedPin.title = String.valueOf(pinNode.pins.size()) + " " + mContext.getString(R.string.map_group_pins);
                    groupedPin.latLng = pinNode.mRootPin.latLng;
                    // Every group uses the app accent colour, so the icon cache can key group
                    // icons by member count alone.
                    groupedPin.pinColor = PreferencesFactory.getActiveAppPreferences().getAccentColor();

                    // Create marker
                    MarkerOptions markerOptions = new MarkerOptions().snippet(groupedPin.snippet).position(groupedPin.latLng)
                            .title(groupedPin.title);

                    //check canvas cache
                    BitmapDescriptor cachedBitmap;
                    // Two groups with the same number of members share one icon. The count is also
                    // drawn as text on the parking pin drawable.
                    String pinId = "Grouped_" + pinNode.pins.size();
                    int hashKey = new String(pinId).hashCode();
                    //Set bitmap from cache if exists
                    if (iconBitmapDescriptors.indexOfKey(hashKey) >= 0) {
                        cachedBitmap = iconBitmapDescriptors.get(hashKey);
                    } else {
                        //Create new bitmap if not in cache
                        Bitmap orig = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parking_map_pin);
                        Bitmap composite = createPinComposite(orig, groupedPin.pinColor, null, -1, String.valueOf(pinNode.pins.size()), -1);
                        cachedBitmap = BitmapDescriptorFactory.fromBitmap(composite);
                        //Add bitmap to cache

                        iconBitmapDescriptors.put(hashKey, cachedBitmap);
                        orig.recycle();
                    }

                    markerOptions.icon(cachedBitmap);
                    try {
                        groupedPin.marker = mGMap.addMarker(markerOptions);
                        groupedPins.add(groupedPin);
                    } catch (OutOfMemoryError e) {
                        Crashlytics.log("ProFestMapPinManager addMarker memory issue");
                    }
                }
            }
        }

        // Update pins based on category
        if (categories != null) {
            // Runs whether or not grouping is enabled, so category switches are applied on every
            // call.
            for (String cat : categories) {
                updateCategoryEnabledPins(cat);
            }
        }
    }

    /**
     * Only POI models can be always visible, through their MapPinTypes. Any exception during the
     * lookup or cast leaves the result false.
     */
    private static boolean isPinAlwaysVisible(ProPin pin) {
        Model model = pin.model;
        boolean alwaysVisible = false;
        if (model instanceof POI) {
            Long typeId = ((POI)model).getMapPinTypeId();
            try {
                MapPinTypes mapPinType = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, typeId);
                alwaysVisible = mapPinType.isAlwaysVisible();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alwaysVisible;
    }

    /**
     * Target visibility: pins flagged as grouped are hidden, and all others follow the category
     * switch. The mExcludePoi pin is never hidden here.
     */
    public void updateCategoryEnabledPins(String categoryName) {
        // The saved category is matched case-insensitively. Saved markers follow only the switch,
        // since they are never grouped.
        boolean isCategoryEnabled = isCategoryEnabled(categoryName);

        // Display pins based on category enabled
        if (PIN_MAPPING_SAVED.equalsIgnoreCase(categoryName)) {
            for (ProPin pin : savedPins) {
                Marker marker = pin.marker;
                if (marker != null) {
                    if (marker.isVisible() != isCategoryEnabled) {
                        marker.setVisible(isCategoryEnabled);
                    }
                }
            }
        } else {
            // categoryPins must hold a list for this name. Markers change only when their
            // visibility differs from the target, which avoids redundant setVisible calls.
            for (ProPin pin : categoryPins.get(categoryName)) {
                /*
                 * Display pins under the following conditions:
                 * 1. According to category enable/disable settings
                 * 2. According to POI exclusion
                 */
                Marker marker = pin.marker;
                if (marker != null) {
                    // The exclusion test stops this step from changing the excluded pin. For
                    // example, with the category disabled, every other pin is hidden while the
                    // excluded one is left alone.
                    if (marker.isVisible() != (pin.isGrouped ? false : isCategoryEnabled)
                            && pin.model.getId() != mExcludePoi) {
                        marker.setVisible(pin.isGrouped ? false : isCategoryEnabled);
                    }
                }

                // After the step above, the excluded pin is forced visible even when its category
                // is off or it is flagged as grouped.
                if ((pin.model.getId() == mExcludePoi) && !marker.isVisible()) {
                    marker.setVisible(true);
                }
            }
        }
    }

    /**
     * Returns a new list holding the same pin objects as the stored lists.
     */
    protected ArrayList<ProPin> getCategoryPins(boolean onlyEnabled) {
        ArrayList<ProPin> poiEnabledCatgories = new ArrayList<>();

        if(categories != null) {
            for (String cat : categories) {
                // The condition reduces to this: every category when onlyEnabled is false, only
                // enabled categories when it is true.
                if(!onlyEnabled || isCategoryEnabled(cat) == onlyEnabled) {
                    // The saved name is matched case-sensitively here, unlike in
                    // updateCategoryEnabledPins. The saved category contributes savedPins, not a
                    // categoryPins entry.
                    if(PIN_MAPPING_SAVED.equals(cat)){
                        poiEnabledCatgories.addAll(savedPins);
                    }else{
                        if(categoryPins != null) {
                            try {
                                // A category with no list makes addAll throw on null. The
                                // exception is printed and that category contributes nothing.
                                poiEnabledCatgories.addAll(categoryPins.get(cat));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }

        return poiEnabledCatgories;
    }

    /**
     * The marker goes on the map passed in, visible at once, with the saved colour and no model.
     */
    public void addSavedPin(String title, LatLng latLng, GoogleMap mGMap2) {
        if (clearSavedPinsOnAdd) {
            clearSavedPins();
        }

        // Convert the LatLng into a ProPin
        ProPin savedPin = new ProPin();
        savedPin.pinColor = getPinColorBasedOnCategoryId(PIN_CATEGORYID_SAVED);
        savedPin.latLng = latLng;
        savedPin.model = null;
        savedPin.title = title;


        BitmapDescriptor cachedBitmap;
        //Set bitmap from cache if exists
        if (iconBitmapDescriptors.indexOfKey(savedPin.pinColor) >= 0) {
            cachedBitmap = iconBitmapDescriptors.get(savedPin.pinColor);
        } else {
            //Create new bitmap if not in cache
            Bitmap orig = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
            Bitmap composite = createPinComposite(orig, savedPin.pinColor, null, -1, null, -1);
            cachedBitmap = BitmapDescriptorFactory.fromBitmap(composite);
            //Add bitmap to cache
            iconBitmapDescriptors.put(savedPin.pinColor, cachedBitmap);
            orig.recycle();
            composite.recycle();
        }

        // Unlike markers from addAllSavedPinsToMap, this marker has no visible(false) and no
        // out-of-memory handling.
        savedPin.marker = mGMap2.addMarker(new MarkerOptions().snippet(savedPin.snippet).position(savedPin.latLng)
                .title(savedPin.title).icon(cachedBitmap));
        savedPins.add(savedPin);

        // Every saved pin is rewritten at its list index. After a clear, the new pin is stored at
        // index 0 and the earlier entries are gone.
        for (int i = 0; i < savedPins.size(); i++) {
            PreferencesFactory.getActiveMapPreferences().savePinV3(mMapConfiguration.getSaveKey(), i, savedPins.get(i));
        }
    }

    /**
     * Used by addSavedPin when clearSavedPinsOnAdd is set, so the saved list then holds at most
     * the pin just added.
     */
    public void clearSavedPins() {
        for (ProPin pin : savedPins) {
            // The index cleared is the first position indexOf finds for an equal pin, which is the
            // pin's own index when no two entries are equal.
            PreferencesFactory.getActiveMapPreferences().clearPin(mMapConfiguration.getSaveKey(), savedPins.indexOf(pin));
            pin.marker.remove();
        }

        // The list is replaced only after every stored entry and marker is gone.
        savedPins = new ArrayList<>();
    }

    /**
     * Looks up the stored pin through indexOf, so the match depends on ProPin's equals, and
     * expects newPin to be in the list.
     */
    public void updateSavedPin(Marker marker, ProPin newPin) {
        int index = savedPins.indexOf(newPin);
        ProPin savedPin = savedPins.get(index);
        // Only the title is copied onto the stored pin, but the whole newPin is written to
        // preferences at that index.
        savedPin.title = newPin.title;

        // Update the ProPin for use on map.
        // Update the ProPin for saving to file.
        PreferencesFactory.getActiveMapPreferences().savePinV3(mMapConfiguration.getSaveKey(), index, newPin);

        // Refresh info window.
        marker.hideInfoWindow();
        // With hideInfoWindow before it and showInfoWindow after it, the info window is redrawn
        // with the new title.
        marker.setTitle(newPin.title);
        marker.showInfoWindow();
    }

    /**
     * The marker is hidden and removed even when the pin is not in the saved list.
     */
    public void removeSavedPin(Marker marker, ProPin pinToRemove) {
        marker.setVisible(false);
        marker.remove();

        // The last stored entry is cleared before removing the pin from the list. The remaining
        // pins are then rewritten under their list indexes, so the stored indexes stay contiguous.
        if(savedPins.indexOf(pinToRemove) != -1){
            PreferencesFactory.getActiveMapPreferences().clearPin(mMapConfiguration.getSaveKey(), savedPins.size() - 1);
            savedPins.remove(pinToRemove);
            for (int i = 0; i < savedPins.size(); i++) {
                PreferencesFactory.getActiveMapPreferences().savePinV3(mMapConfiguration.getSaveKey(), i, savedPins.get(i));
            }
        }

        // Reapplies the saved category's switch to the remaining saved markers.
        updateCategoryEnabledPins(PIN_MAPPING_SAVED);
    }

    /*
     * Centers map and shows the pins info window
     */
    public void showMarkerInfoWindow(POI poi, GoogleMap mGMap) {
        // Uses a default zoom of 15.
        showMarkerInfoWindow(poi, mGMap, 15f);
    }

    /**
     * The camera animates to the marker, and the info window opens when the animation finishes. A
     * cancelled animation opens nothing.
     */
    public void showMarkerInfoWindow(POI poi, GoogleMap mGMap, float zoomLevel) {
        Marker marker = getMarker(poi);

        if (marker != null) {
            // The callback captures the local marker, which is effectively final, so no final
            // keyword is needed.
            mGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });

            // Also checks at once: if the camera target already matches the marker to three
            // decimals, the window opens without waiting for the callback.
            showInfoWindowIfCentered(marker, mGMap);
        }
    }

    public void showMarkerInfoWindow(final Stage stage, final GoogleMap mGMap) {
        showMarkerInfoWindow(stage, mGMap, 15f);
    }

    /**
     * Same flow as the POI overload, with the marker looked up by the Stage's model type and id.
     */
    public void showMarkerInfoWindow(final Stage stage, final GoogleMap mGMap, float zoomLevel) {
        Marker marker = getMarker(stage);

        if (marker != null) {
            mGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });

            showInfoWindowIfCentered(marker, mGMap);
        }
    }

    public void showMarkerInfoWindow(Parking parking, GoogleMap mGMap) {
        showMarkerInfoWindow(parking, mGMap, 15f);
    }

    /**
     * Same flow as the POI overload, for a Parking model.
     */
    public void showMarkerInfoWindow(Parking parking, GoogleMap mGMap, float zoom) {
        Marker marker = getMarker(parking);

        if (marker != null) {
            mGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });

            showInfoWindowIfCentered(marker, mGMap);
        }
    }

    /**
     * Both positions are rounded to three decimals before comparing, so small differences between
     * the camera target and the marker still count as centred.
     */
    private static void showInfoWindowIfCentered(Marker marker, GoogleMap gMap) {
        LatLng markerPosition = marker.getPosition();
        LatLng cameraTarget = gMap.getCameraPosition().target;

        double markerLat = roundCoordinate(markerPosition.latitude);
        double markerLng = roundCoordinate(markerPosition.longitude);
        double cameraLat = roundCoordinate(cameraTarget.latitude);
        double cameraLng = roundCoordinate(cameraTarget.longitude);

        // Exact equality of the rounded doubles. For example, 51.50712 and 51.50698 both round to
        // 51.507 and match.
        boolean positionsEqual = markerLat == cameraLat && markerLng == cameraLng;
        if (positionsEqual) {
            marker.showInfoWindow();
        }
    }

    /**
     * Rounds by formatting with the pattern "#.###" and parsing back. DecimalFormat's default
     * HALF_EVEN rounding turns -0.1278 into -0.128.
     */
    private static double roundCoordinate(double original) {
        // US symbols keep the decimal separator a dot on every device locale, which Double.valueOf
        // needs to parse the text.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.###", symbols);
        String formatted = df.format(original);
        return Double.valueOf(formatted);
    }

    /**
     * For a group marker the result is the ProPinNodeModel; for a saved pin it is null.
     */
    public Model getMarkerModel(Marker marker) {
        // The built message is discarded. A marker that no pin matches has no model.
        if(getPin(marker) == null){
            new StringBuilder().append("getPin() for ").append(marker.getTitle()).append(" returns null");
            return null;
        }

        // getPin runs a second full search here, and the pin it finds is the same one the null
        // check found.
        Model model = getPin(marker).model;
        return model;
    }

    /**
     * The preference key is the configuration id followed by the category name, so the same name
     * is switched separately on each map configuration.
     */
    public boolean isCategoryEnabled(String categoryName) {
        return PreferencesFactory.getActiveMapPreferences().pinCategoryEnabled(mMapConfiguration.getId() + categoryName);
    }

    public void setCategoryEnabled(String categoryName, boolean enabled) {
        PreferencesFactory.getActiveMapPreferences().setPinCategoryEnabled(mMapConfiguration.getId() + categoryName, enabled);
    }

    /*
     * Get ProPin represented by this marker
     */
    public ProPin getPin(Marker marker) {
        // Markers are matched by title and position equality, not by identity. Two pins with the
        // same title at the same spot resolve to the first one found. Pins whose marker is null
        // can't be compared here.
        for (ProPin pin : getCategoryPins(false)) {
            Marker pinMarker = pin.marker;
            if(marker.getTitle().equals(pinMarker.getTitle()) && marker.getPosition().equals(pinMarker.getPosition())) {
                return pin;
            }
        }

        // Group pins are searched after category pins and before saved pins.
        if (groupedPins != null) {
            for (ProPin pin : groupedPins) {
                Marker pinMarker = pin.marker;
                if (marker.getTitle().equals(pinMarker.getTitle()) && marker.getPosition().equals(pinMarker.getPosition())) {
                    return pin;
                }
            }
        }

        // Saved pins are searched last, so one already returned through the saved category in
        // categories is found earlier.
        for (ProPin pin : savedPins) {
            Marker pinMarker = pin.marker;
            if(marker.getTitle().equals(pinMarker.getTitle()) && marker.getPosition().equals(pinMarker.getPosition())) {
                return pin;
            }
        }

        return null;
    }

    /*
     * Get marker for this model
     */
    protected Marker getMarker(Model model) {
        // Matches by model type and id. Saved pins have no model, so they match only if a model
        // was set on them later.
        for (ProPin pin : getCategoryPins(false)) {
            if (pin.model != null && pin.model.getModelType() == model.getModelType() && pin.model.getId() == model.getId()) {
                return pin.marker;
            }
        }

        if (groupedPins != null) {
            for (ProPin pin : groupedPins) {
                // Group pins always have a ProPinNodeModel as their model, so this loop finds a
                // match only for that model type.
                if (pin.model.getModelType() == model.getModelType() && pin.model.getId() == model.getId()) {
                    return pin.marker;
                }
            }
        }

        for (ProPin pin : savedPins) {
            if(pin.model != null && pin.model.getModelType() == model.getModelType() && pin.model.getId() == model.getId()){
                return pin.marker;
            }
        }
        return null;
    }

    /**
     * Category ids are resolved in order: 0 gives white, -1 the saved colour, -2 the venue colour
     * from preferences, and any other id the colour of its MapPinCategories model.
     */
    protected int getPinColorBasedOnCategoryId(long mapPinCategoryId) {
        if (mapPinCategoryId == PIN_CATEGORYID_DEFAULT) {
            return mContext.getResources().getColor(R.color.white);
        } else if (mapPinCategoryId == PIN_CATEGORYID_SAVED) {
            // user defined pin
            return mContext.getResources().getColor(R.color.map_color_saved);
        } else if (mapPinCategoryId == PIN_CATEGORYID_VENUE) {
            // mark venue/stage pin using venue color
            return PreferencesFactory.getActiveAppPreferences().getMapVenueColor();
        } else {
            try {
                MapPinCategories category = (MapPinCategories) ModelCore.getCore()
                        .requestModel(Model.ModelType.MAP_PIN_CATEGORY, mapPinCategoryId);

                String color = category.getColor();
                // Stored colours may lack the hash sign; "FF8800" becomes "#FF8800" before
                // parseColor.
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }

                return Color.parseColor(color);
            } catch (Exception e) {
                // A missing category, a null colour or a value parseColor rejects all fall back to
                // white.
                return mContext.getResources().getColor(R.color.white);
            }
        }
    }

    /**
     * Uses the type's own marker colour when it loads and parses.
     */
    protected int getPinColorBasedOnTypeId(long mapPinTypeId) {
        try {
            MapPinTypes type = (MapPinTypes) ModelCore.getCore()
                    .requestModel(Model.ModelType.MAP_PIN_TYPE, mapPinTypeId);

            String color = type.getMarkerImageColor();
            if (!color.startsWith("#")) {
                color = "#" + color;
            }

            return Color.parseColor(color);
        } catch (Exception e) {
            // On any failure, the first category linked to the type supplies the colour. With no
            // linked category, id 0 gives white.
            List<Long> categoryIds = ModelQueries.getMapPinCategoryIdsByMapPinTypeId(DatabaseFactory.getAppDatabase(), mapPinTypeId);
            long categoryId;
            if (categoryIds != null && categoryIds.size() > 0) {
                categoryId = categoryIds.get(0);
            } else {
                categoryId = 0;
            }
            return getPinColorBasedOnCategoryId(categoryId);
        }
    }

    /**
     * Draws the pin, then the icon, then the text onto a new ARGB_8888 bitmap. The caller owns the
     * returned bitmap; the callers in this class recycle it once the descriptor is made.
     */
    public Bitmap createPinComposite(Bitmap pinBitmap, int pinColor, Bitmap iconBitmap, int iconColor, String text, int textColor) {
        Bitmap orig = null;
        if(pinBitmap != null) {
            // The canvas takes the pin's size when a pin is given; otherwise it takes the icon's
            // size.
            orig = Bitmap.createBitmap(pinBitmap.getWidth(),
                    pinBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else if(iconBitmap != null) {
            orig = Bitmap.createBitmap(iconBitmap.getWidth(),
                    iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            throw new IllegalStateException("pinBitmap or iconBitmap must be non-null");
        }

        Canvas comboImage = new Canvas(orig);

        final Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        if(pinBitmap != null && !pinBitmap.isRecycled()) {
            // -1 means no tint. Color.WHITE is also -1 as an int, so a white tint is treated as
            // untinted, which MULTIPLY with white would leave unchanged anyway.
            if (pinColor != -1) {
                mPaint.setColorFilter(new PorterDuffColorFilter(pinColor,
                        PorterDuff.Mode.MULTIPLY));
            } else {
                mPaint.setColorFilter(null);
            }
            comboImage.drawBitmap(pinBitmap, 0f, 0f, mPaint);
        }

        // The icon is drawn at the top-left, over the pin, with its own tint or none.
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
            if (iconColor != -1) {
                mPaint.setColorFilter(new PorterDuffColorFilter(iconColor,
                        PorterDuff.Mode.MULTIPLY));
            } else {
                mPaint.setColorFilter(null);
            }
            comboImage.drawBitmap(iconBitmap, 0f, 0f, mPaint);
        }

        if (text != null && !"".equalsIgnoreCase(text)) {
            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);

            mTextPaint.setStyle(Paint.Style.FILL);

            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The text size comes from pinBitmap's width, so drawing text needs a pin bitmap. With
            // a width of 120, "12" is drawn at size 60, while "123" shrinks to about 46.
            if (text.length() > 2) {
                mTextPaint.setTextSize(pinBitmap.getWidth() / 2.6f);
            } else {
                mTextPaint.setTextSize(pinBitmap.getWidth() / 2.0f);
            }
            mTextPaint.setStrokeWidth(3f);
            if (textColor != -1) {
                mTextPaint.setColor(textColor);
            } else {
                mTextPaint.setColor(Color.WHITE);
            }

            // Text is centred horizontally. The baseline is shifted by half of descent plus ascent
            // so that the glyphs centre on a point at height/2.45, which is above the middle.
            comboImage.drawText(text, comboImage.getWidth() / 2, (int) ((comboImage.getHeight() / 2.45) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2)), mTextPaint);

        }

        // Recycled inputs are skipped rather than drawn, so the result may contain only the text
        // or nothing.
        return orig;
    }

    /**
     * A top-level category with optional child categories. Containers are equal when their names
     * match ignoring case; anything else falls back to identity.
     */
    public static class CategoryContainer {

        public Category category;
        public List<Category> children;

        public CategoryContainer(String name) {
            category = new Category(name);
            children = new ArrayList<>();
        }

        public CategoryContainer(String name, int color) {
            category = new Category(name, color);
            children = new ArrayList<>();
        }

        public void addChild(Category child) {
            children.add(child);
        }

        public void addChild(String name, int color) {
            children.add(new Category(name, color));
        }

        /**
         * The child must already exist. findChild returns null for an unknown name, and setting
         * view on that throws.
         */
        public void addChildView(String name, View view) {
            findChild(name).view = view;
        }

        /**
         * Returns the first child whose name matches exactly, case included.
         */
        public Category findChild(String categoryName) {
            for (Category child : children) {
                if (child.name.equals(categoryName)) {
                    return child;
                }
            }

            return null;
        }

        /**
         * A container counts as a parent only when it has at least one child.
         */
        public boolean isParent() {
            return children != null && children.size() > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CategoryContainer) {
                CategoryContainer other = (CategoryContainer) o;
                return category.name.equalsIgnoreCase(other.category.name);
            } else {
                return super.equals(o);
            }
        }
    }

    public static class Category {
        public String name;
        public int color;
        public View view;

        /**
         * Unset parts are a null name, no view and a colour of -1.
         */
        public Category() {
            this(null, null, -1);
        }

        public Category(String name) {
            this(name, null, -1);
        }

        public Category(String name, View view) {
            this(name, view, -1);
        }

        public Category(String name, int color) {
            this(name, null, color);
        }

        /**
         * All other constructors delegate here, passing -1 when no colour is given.
         */
        public Category(String name, View view, int color) {
            this.name = name;
            this.color = color;
            this.view = view;
        }
    }

}
