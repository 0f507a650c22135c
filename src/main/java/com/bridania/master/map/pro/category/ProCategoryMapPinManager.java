/*
 * Builds the pins for a category map from the stage ids and map pin subtype ids held in the map
 * configuration. loadData first clears earlier results. It then gathers POI ids for every
 * configured subtype, and stage ids either from the configuration string or from the configured
 * event type. Stages become pins under PIN_MAPPING_STAGE and POIs under a null category key, all
 * written into the inherited categoryContainers, categories and categoryPins.
 */
package com.bridania.master.map.pro.category;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ProCategoryMapPinManager extends ProPinManager {

    private static final String TAG = "ProCategoryMapPinManager";

    public ProCategoryMapPinManager(Context context, MapConfiguration mapConfiguration, GoogleMap googleMap, boolean hasSaveEnabled, long modelId) {
        super(context, mapConfiguration, googleMap, hasSaveEnabled, false, new ArrayList<>(), modelId);
    }

    @Override
    public void loadData() {

        resetData();

        ModelCore core = ModelCore.getCore();
        Database db = DatabaseFactory.getAppDatabase();
        // If no stage ids are found, this container with an empty name is the one registered with
        // the POI group at the end. Otherwise it is replaced by the stage container below.
        CategoryContainer categoryContainer = new CategoryContainer("");

        //Loading Map Pin Sub Types
        String subTypeIdString = mMapConfiguration.getMapPinSubtypeIds();
        String stageIds = mMapConfiguration.getStageIds();
        List<Long> poiIds = new ArrayList<>();

        // With no subtype string, poiIds stays empty. Ids returned for several subtypes can
        // repeat, and the contains check further down is what drops the repeated pins.
        if (subTypeIdString != null) {
            for (Long subTypeId : Utils.convertStringToLongArrayList(subTypeIdString)) {
                poiIds.addAll(ModelQueries.getMapPinIdsBySubTypeId(db, subTypeId));
            }
        }

        //Loading stage
        List<Long> stageIdList;
        // A stage id string in the configuration takes precedence. The event type query runs only
        // when that string is null.
        if (stageIds != null) {
            stageIdList = Utils.convertStringToLongArrayList(stageIds);
        }else {
            Long eventTypeId = mMapConfiguration.getEventTypeId();
            stageIdList = ModelQueries.getStageIdsByEventTypeId(db, eventTypeId);
        }

        if (stageIdList.size() > 0) {
            List<ProPin> stagePins = new ArrayList<>();
            categoryContainer = new CategoryContainer(PIN_MAPPING_STAGE, getPinColorBasedOnCategoryId(-2L));

            for (Long stageId : stageIdList) {
                Stage stage;

                // A stage that fails to load is skipped after its stack trace is printed, so one
                // bad id does not stop the rest.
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

                // The stage's own coordinates are used only when both are non-zero. For example,
                // lat 0 with lng 12 falls back to the address, and a stage with neither is left
                // off the map.
                if (stage.getLatitude() != 0 && stage.getLongitude() != 0) {
                    pin.latLng = new LatLng(stage.getLatitude(), stage.getLongitude());
                    stagePins.add(pin);
                } else if (address != null) {
                    pin.latLng = new LatLng(address.getLat(), address.getLong());
                    stagePins.add(pin);
                }
            }

            // The stage group is registered whenever at least one stage id was found, even if
            // every stage was skipped and its list is empty.
            categoryContainers.add(categoryContainer);
            categories.add(PIN_MAPPING_STAGE);
            categoryPins.put(PIN_MAPPING_STAGE, stagePins);
        }

        List<ProPin> poiPins = new ArrayList<>();

        for (Long poiId : poiIds) {
            POI poi;

            try {
                poi = (POI) core.requestModel(Model.ModelType.POI, poiId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            ProPin pin = new ProPin();

            pin.model = poi;
            pin.title = poi.getName();
            pin.latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
            // Each POI is coloured by its map pin type rather than by its category.
            pin.pinColor = getPinColorBasedOnTypeId(poi.getMapPinTypeId());

            // A POI is kept only if both coordinates are non-zero and no equal pin, by ProPin's
            // equality, is already in the list.
            if (poi.getLatitude() != 0 && poi.getLongitude() != 0 && !poiPins.contains(pin)) {
                poiPins.add(pin);
            }
        }

        // The POI group is always registered under the null key, even when it holds no pins.
        categoryContainers.add(categoryContainer);
        categories.add(null);
        categoryPins.put(null, poiPins);
    }
}
