/*
 * Represents a stage with its name, sort order, coordinates, description and image URLs. A Stage
 * is built from a JSON string, by StageLoader from a Stages row, or as an empty or id-only object.
 * getContentValues writes the same columns the loader reads. The static helpers fetch id lists
 * through ModelQueries, load each stage through ModelCore, skip any that throw, and sort by order
 * or by name. Position comes from the stage's own latitude and longitude or from a StageAddress,
 * and a zero value counts as unset.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Stage extends Model implements FestModel, ProfileModel {

    /**
     * A shared loader; getTableName on instances delegates to it, so the table name is defined in
     * one place.
     */
    public static final ModelLoader LOADER = new StageLoader();

    private static final String TAG = Stage.class.getSimpleName();

    /**
     * These strings serve both as JSON field names and as Stages column names.
     */
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_LIST_IMAGE_URL = "ListViewImageUrl";
    public static final String KEY_DESCRIPTION = "StageDescription";

    private long id;
    private String name;
    private long order;
    private double longitude;
    private double latitude;
    private String bio;

    private String bigImageUrl;
    private String listImageUrl;

    /**
     * Set only by the JSON constructor, and only when the JSON has a non-null Address; loadModel
     * leaves it null.
     */
    private StageAddress stageAddress;

    public Stage() {
    }

    public Stage(long id) {
        this.id = id;
    }

    public Stage(String json) {
        // Any exception is printed and swallowed, so a missing field leaves it and every later
        // field at its default. For example, without StageName the id is set, but name, bio and
        // the rest stay null or zero.
        try {
            JSONObject response = new JSONObject(json);

            id = response.getLong("StageId");
            name = response.getString("StageName");
            bio = response.getString("StageDescription");

            // A JSON null order or coordinate becomes 0, which the coordinate methods below treat
            // as no position.
            if (response.isNull("StageOrder")) order = 0;
            else order = response.getLong("StageOrder");

            if (response.isNull("Lat")) latitude = 0;
            else latitude = response.getDouble("Lat");

            if (response.isNull("Long")) longitude = 0;
            else longitude = response.getDouble("Long");

            bigImageUrl = response.getString(KEY_BIG_IMAGE_URL);
            listImageUrl = response.getString(KEY_LIST_IMAGE_URL);

            if (!response.isNull("Address")) {
                JSONObject addressObj = response.getJSONObject("Address");
                stageAddress = new StageAddress(addressObj);
                // Ties the address back to this stage through the id read earlier from StageId.
                stageAddress.setStageId(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor is private, so LOADER is the only instance even though the class is public.
     */
    public static class StageLoader extends ModelLoader {

        private StageLoader() {
            putParserHelper("StageId", new JsonLongParser("StageId"));
            putParserHelper("StageName", new JsonStringParser("StageName"));
            putParserHelper("StageOrder", new JsonLongParser("StageOrder"));
            // JSON Lat and Long go to the Latitude and Longitude columns; every other key keeps
            // its own name as the column.
            putParserHelper("Lat", new JsonDoubleParser("Latitude"));
            putParserHelper("Long", new JsonDoubleParser("Longitude"));
            putParserHelper("StageDescription", new JsonStringParser("StageDescription"));
            putParserHelper("BigImageUrl", new JsonStringParser(Stage.KEY_BIG_IMAGE_URL));
            putParserHelper("ListViewImageUrl", new JsonStringParser(Stage.KEY_LIST_IMAGE_URL));
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Stages");
        }

        @Override
        public Model.ModelType getModelType() {
            return Model.ModelType.STAGE;
        }

        @Override
        public String getTableName() {
            return "Stages";
        }

        @Override
        public String getIdColumnName() {
            return "StageId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS Stages(" +
                    "StageId INTEGER PRIMARY KEY," +
                    "StageName TEXT," +
                    "StageOrder INTEGER," +
                    "Latitude REAL," +
                    "Longitude REAL," +
                    "StageDescription TEXT," +
                    "BigImageUrl TEXT," +
                    "ListViewImageUrl TEXT" +
                    ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(final Cursor c) {
            final Stage s = new Stage();

            s.id = readLong(c, "StageId");
            s.name = readString(c, "StageName");
            s.order = readLong(c, "StageOrder");
            s.latitude = readDouble(c, "Latitude");
            s.longitude = readDouble(c, "Longitude");

            // An exception from these three reads is printed, and the stage is still returned with
            // its id, name, order and coordinates already filled.
            try {
                s.bio = readString(c, KEY_DESCRIPTION);
                s.listImageUrl = readString(c, KEY_LIST_IMAGE_URL);
                s.bigImageUrl = readString(c, KEY_BIG_IMAGE_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return s;
        }
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    @Override
    public ContentValues getContentValues(ContentValues cv) {
        cv.put("StageId", id);
        cv.put("StageName", name);
        cv.put("StageOrder", order);
        cv.put("Latitude", latitude);
        cv.put("Longitude", longitude);
        cv.put(KEY_DESCRIPTION, bio);
        cv.put(KEY_BIG_IMAGE_URL, bigImageUrl);
        cv.put(KEY_LIST_IMAGE_URL, listImageUrl);
        return cv;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public LatLng getLatLng() {
        LatLng latLng = new LatLng(getLatitude(), getLongitude());

        // Looks up the address in the database on every call instead of using the stageAddress
        // field.
        StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), this.getId());

        // The address is used only when both own coordinates are exactly 0. Own (0, 0) with
        // address (51.5, -0.1) gives (51.5, -0.1), while own (0, 4.9) is kept.
        if (stageAddress != null && this.getLatitude() == 0 && this.getLongitude() == 0) {
            latLng = new LatLng(stageAddress.getLat(), stageAddress.getLong());
        }

        return latLng;
    }

    /**
     * Unlike getLatLng, this prefers the passed address whenever both its values are non-zero and
     * falls back to the stage's own coordinates.
     */
    public Coordinates getCoordinates(StageAddress stageAddress){

        Coordinates coord = new Coordinates(0, 0);

        if (null != stageAddress){
            coord.lat = stageAddress.getLat();
            coord.lon = stageAddress.getLong();
            if (coord.areValid()) { return coord;}
        }

        // Own values replace coord only when both are non-zero; otherwise coord keeps what the
        // address wrote. For example, address (52.1, 0) with own (0, 0) returns (52.1, 0), and a
        // null address with own (0, 0) returns (0, 0).
        if (0 != this.getLatitude() && 0 != this.getLongitude()) {
            coord.lat = this.getLatitude();
            coord.lon = this.getLongitude();
        }

        return coord;
    }

    public static class Coordinates{
        public double lat;
        public double lon;

        public Coordinates(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        /**
         * An exact zero in either component fails, so a point on the equator or on the prime
         * meridian counts as not valid.
         */
        public boolean areValid(){
            if( 0 == this.lat || 0 == this.lon){
                return false;
            }
            return true;
        }
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Loads every id from ModelQueries.getAllStages, requests each model from ModelCore and sorts
     * by ascending order; a stage whose request throws is left out.
     */
    public static List<Stage> getSortedStages() {

        List<Stage> stages = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase();
        List<Long> stageIds = ModelQueries.getAllStages(db);

        Stage stage;

        for (long id : stageIds) {
            try {
                // A ClassCastException from the cast is caught like any other failure, so that
                // stage is simply skipped.
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                stages.add(stage);
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        // Collections.sort is stable, so stages with equal order keep the order of the id list.
        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int) (lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;

    }

    /**
     * Ids come from getStageIdsWithEventTypeIds for the given string; a stage equal to one already
     * collected, as judged by equals, is added only once.
     */
    public static List<Stage> getSortedStagesWithEventTypeIds(String eventTypeIdsString) {
        List<Long> stageIds;
        List<Stage> stages = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase();

        stageIds = ModelQueries.getStageIdsWithEventTypeIds(db, eventTypeIdsString);

        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int) (lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }
    
    /**
     * Same as getSortedStagesWithEventTypeIds, but the ids come from
     * getStageIdsNotWithEventTypeIds.
     */
    public static List<Stage> getSortedStagesNotWithEventTypeIds(String eventTypeIds) {
        List<Long> stageIds;
        List<Stage> stages = new ArrayList<Stage>();
        Database db = DatabaseFactory.getAppDatabase();

        stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(db, eventTypeIds);

        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int) (lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }

    /**
     * Ids come from getStageIdsWithEventTypeId, the singular query, unlike
     * getSortedStagesWithEventTypeIds, which uses getStageIdsWithEventTypeIds.
     */
    public static List<Stage> getSortedStagesWithEventTypeIdsAlphabetically(String eventTypeIds) {
        List<Long> stageIds;
        List<Stage> stages = new ArrayList<Stage>();
        Database db = DatabaseFactory.getAppDatabase();

        stageIds = ModelQueries.getStageIdsWithEventTypeId(db, eventTypeIds);

        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                // String.compareTo compares UTF-16 code units, so case matters: "Zed" sorts before
                // "alpha".
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * The same stage set as getSortedStagesNotWithEventTypeIds, sorted by name instead of by
     * order.
     */
    public static List<Stage> getSortedStagesWithoutEventTypeIdsAlphabetically(String eventTypeIds) {
        List<Long> stageIds;
        List<Stage> stages = new ArrayList<Stage>();
        Database db = DatabaseFactory.getAppDatabase();

        stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(db, eventTypeIds);

        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * Sorts every stage by name; unlike getSortedStages, it drops repeated stages through
     * contains.
     */
    public static List<Stage> getSortedStagesByName() {
        List<Stage> stages = new ArrayList<Stage>();
        Database db = DatabaseFactory.getAppDatabase();

        List<Long> stageIds = ModelQueries.getAllStages(db);

        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * Keeps only stages whose id is absent from getAllEventStages, sorted by ascending order.
     */
    public static List<Stage> getFloatingStages() {

        List<Stage> stages = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase();

        List<Long> allStageIds = ModelQueries.getAllStages(db);

        List<Long> eventStageIds = ModelQueries.getAllEventStages(db);

        Stage stage;

        for (long id : allStageIds) {
            // The primitive id is boxed to Long here, so contains matches by value against the
            // Long list; each check scans the whole event stage list.
            if (!eventStageIds.contains(id)) {
                try {
                    stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                    stages.add(stage);
                } catch (Exception e) {
                    // stages that fail to load are skipped
                }
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int) (lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;

    }

    /**
     * Keys are the requested ids; a stage whose request throws gets no entry, so get returns null
     * for it.
     */
    public static Map<Long, Stage> getStageMap() {

        Map<Long, Stage> stageMap = new HashMap<>();
        Database db = DatabaseFactory.getAppDatabase();
        List<Long> stageIds = ModelQueries.getAllStages(db);
        Stage stage;

        for (long id : stageIds) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                stageMap.put(id, stage);
            } catch (Exception e) {
                // stages that fail to load are skipped
            }
        }

        return stageMap;
    }

    public StageAddress getStageAddress() {
        return stageAddress;
    }

    /**
     * getType and getModelName both return the same fixed label.
     */
    @Override
    public String getType() {
        return "stage";
    }

    @Override
    public String getModelName() {
        return "stage";
    }

    /**
     * Each of these overridden accessors returns null for a stage, so callers must handle null.
     */
    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getAbout() {
        return null;
    }
}
