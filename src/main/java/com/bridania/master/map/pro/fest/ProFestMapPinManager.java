/*
 * Builds the festival map's pins and their category tree. loadData clears earlier data and may
 * first add every stage as one group, greyed out when nothing on that stage is scheduled and the
 * configuration asks for it. It then walks the POI categories, skipping excluded ones. A category
 * with two or more map pin types gets a child Category and a pin list for each type display name.
 * A category with one type or none lists its POIs directly under the category name. Last, if the
 * preferences allow it, map pin types not listed under any processed category are gathered as
 * children of an "Uncategorized" container. All results go into the inherited categoryContainers,
 * categories and categoryPins.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ProFestMapPinManager extends ProPinManager {

    private static final String TAG = "ProFestMapPinManager";

    public ProFestMapPinManager(Context context, MapConfiguration mapConfiguration, GoogleMap googleMap, boolean hasSaveEnabled, long modelId) {
        super(context, mapConfiguration, googleMap, hasSaveEnabled, false, new ArrayList<>(), modelId);
    }

    @Override
    public void loadData() {
        resetData();

        ModelCore core = ModelCore.getCore();
        Database db = DatabaseFactory.getAppDatabase();
        List<ProPin> stagePins = new ArrayList<>();

        // The stage group is built only when this resource flag is set.
        boolean stagesDisplay = mContext.getApplicationContext().getResources().getBoolean(R.bool.AP_SHOW_VENUE_MAP_PIN);

        if (stagesDisplay) {
            List<Long> venueStageIds = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
            CategoryContainer categoryContainer = new CategoryContainer(PIN_MAPPING_STAGE, getPinColorBasedOnCategoryId(-2L));

            // A stage that fails to load is skipped after its stack trace is printed.
            for (Long stageId : venueStageIds) {
                Stage stage;

                try {
                    stage = (Stage) core.requestModel(Model.ModelType.STAGE, stageId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                StageAddress address = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), stage.getId());

                ProPin pin = new ProPin();

                pin.model = stage;
                pin.title = stage.getName();
                pin.pinColor = categoryContainer.category.color;

                //Greyed out if nothing is scheduled on the stage
                if (mMapConfiguration.shouldShowStageScheduled()) {
                    //Check if any event on stage has schedules
                    boolean hasScheduled = false;

                    List<Long> eventIds = ModelQueries.getEventsByStage(db, stage.getId());

                    for (Long eventId : eventIds) {
                        if (new ScheduledEvent(eventId).isScheduled()) {
                            hasScheduled = true;
                            break;
                        }
                    }

                    if (!hasScheduled) {
                        pin.pinColor = Color.LTGRAY;
                    }
                }

                // The stage's own coordinates win when both are non-zero. Otherwise the address is
                // used, and a stage with neither is dropped.
                if (stage.getLatitude() != 0 && stage.getLongitude() != 0) {
                    pin.latLng = new LatLng(stage.getLatitude(), stage.getLongitude());
                    stagePins.add(pin);
                } else if (address != null) {
                    pin.latLng = new LatLng(address.getLat(), address.getLong());
                    stagePins.add(pin);
                }
            }

            // When the flag is set, the stage group is registered even if its pin list is empty.
            categoryContainers.add(categoryContainer);
            categories.add(PIN_MAPPING_STAGE);
            categoryPins.put(PIN_MAPPING_STAGE, stagePins);
        }

        List<Long> poiCategories = ModelQueries.getPOICategoryIds(db);
        // Collects the map pin type ids of every category processed below, so the uncategorized
        // pass can find the types not listed under any of them.
        List<Long> poiAddedToTypes = new ArrayList<>();

        for (Long categoryId : poiCategories) {

            // An excluded category is skipped before its type ids are recorded. Its types
            // therefore count as not added and can reappear under Uncategorized.
            if (mExcludedCategoryIds.contains(categoryId)) {
                continue;
            }

            String categoryName = ModelQueries.getPOICategoryNameFromCategoryId(db, categoryId.intValue());
            List<String> mapPinTypes = ModelQueries.getMapPinTypeDisplayNamesByCategory(db, categoryId);
            List<Long> mapPinTypeIds = ModelQueries.getMapPinTypeIdsByCategory(db, categoryId);

            poiAddedToTypes.addAll(mapPinTypeIds);

            CategoryContainer categoryContainer = new CategoryContainer(categoryName, getPinColorBasedOnCategoryId(categoryId));
            // The container is registered before its children are attached, and addChild below
            // fills it in place.
            categoryContainers.add(categoryContainer);

            /** Several pin types under the category: one child category per pin type **/
            if (mapPinTypes.size() != 1 && mapPinTypes.size() != 0) {

                /** For each map pin type under a category **/
                for (String mapPinType : mapPinTypes) {

                    List<ProPin> mapPinTypePins = new ArrayList<>();

                    List<Long> typeIds = ModelQueries.getALlPOIIdsByMapPinTypeDisplayName(db, mapPinType);
                    // The child Category takes the colour of its type, but the pins built below
                    // take the colour of the enclosing category.
                    Category category = new Category(mapPinType, getPinColorBasedOnTypeId(ModelQueries.getPOITypeIdFromTypeName(db, mapPinType)));

                    for (Long mapPinTypeId : typeIds) {
                        POI poi;

                        try {
                            poi = (POI) core.requestModel(Model.ModelType.POI, mapPinTypeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        ProPin pin = new ProPin();

                        pin.model = poi;
                        pin.title = poi.getName();
                        pin.latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
                        pin.pinColor = getPinColorBasedOnCategoryId(categoryId);

                        // The pin is built before this check, so a POI with either coordinate
                        // equal to zero is simply dropped.
                        if (poi.getLatitude() == 0 || poi.getLongitude() == 0) {
                            continue;
                        }

                        mapPinTypePins.add(pin);
                    }

                    categoryContainer.addChild(category);

                    // A type name that is already present in categories is not added again, so it
                    // appears only once in that list.
                    if (!categories.contains(mapPinType)) {
                        categories.add(mapPinType);
                    }

                    categoryPins.put(mapPinType, mapPinTypePins);
                }

            } else {
                /** Category with one or no pin type under it: its POIs are listed directly **/
                List<ProPin> noPinTypePins = new ArrayList<>();

                // With one pin type or none, no child Category is made. The category's POIs are
                // fetched by category id and coloured with the container's colour.
                List<Long> poiIds = ModelQueries.getAllPOIIdsByCategory(db, categoryId.intValue());

                for (Long id : poiIds) {
                    POI poi;

                    try {
                        poi = (POI) core.requestModel(Model.ModelType.POI, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    ProPin pin = new ProPin();

                    pin.model = poi;
                    pin.title = poi.getName();
                    pin.latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
                    pin.pinColor = categoryContainer.category.color;

                    if (poi.getLatitude() == 0 || poi.getLongitude() == 0) {
                        continue;
                    }

                    noPinTypePins.add(pin);
                }

                // Unlike the per-type branch, the name is added here without checking whether it
                // is already present.
                categories.add(categoryName);
                categoryPins.put(categoryName, noPinTypePins);
            }
        }

        //Check if uncategorized pins exist
        if (PreferencesFactory.getActiveMapPreferences().shouldShowUncategorizedTypes()) {
            // Uses the colour returned for category id 0 and collects only types that no processed
            // category listed.
            CategoryContainer uncategorizedCategoryContainer = new CategoryContainer("Uncategorized", getPinColorBasedOnCategoryId(0));

            //Check if all pois are categorized
            List<Long> allPoiMapPinTypeIds = ModelQueries.getAllMapPinTypeIds(db);

            for (long poiTypeId : allPoiMapPinTypeIds) {
                MapPinTypes mapPinType;

                try {
                    mapPinType = (MapPinTypes) core.requestModel(Model.ModelType.MAP_PIN_TYPE, poiTypeId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                String categoryName = mapPinType.getDisplayName();

                // Types listed under a processed category are skipped. Every other type becomes a
                // child of Uncategorized, with its own pin list keyed by its display name.
                if (!poiAddedToTypes.contains(mapPinType.getId())) {

                    List<ProPin> mapPinTypePins = new ArrayList<>();
                    List<Long> typeIds = ModelQueries.getALlPOIIdsByMapPinTypeDisplayName(db, categoryName);

                    Category category = new Category(categoryName, getPinColorBasedOnTypeId(ModelQueries.getPOITypeIdFromTypeName(db, categoryName)));

                    for (Long mapPinTypeId : typeIds) {
                        POI poi;

                        try {
                            poi = (POI) core.requestModel(Model.ModelType.POI, mapPinTypeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        ProPin pin = new ProPin();

                        pin.model = poi;
                        pin.title = poi.getName();
                        pin.latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
                        // Pins here take their type's colour, because no category colour applies.
                        pin.pinColor = category.color;

                        if (poi.getLatitude() == 0 || poi.getLongitude() == 0) {
                            continue;
                        }

                        mapPinTypePins.add(pin);
                    }

                    uncategorizedCategoryContainer.addChild(category);
                    categories.add(categoryName);
                    categoryPins.put(categoryName, mapPinTypePins);
                }
            }

            // The container is registered only when isParent() is true. The type names and pin
            // lists above are registered whether or not this holds.
            if (uncategorizedCategoryContainer.isParent()) {
                categoryContainers.add(uncategorizedCategoryContainer);
            }
        }
    }
}
