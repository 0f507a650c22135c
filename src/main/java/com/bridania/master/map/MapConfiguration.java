/*
 * Holds one map configuration row: base bounds, zoom and KML list, plus a second set of update
 * values that take over once the update version number is greater than the initial one. Instances
 * are built by MapConfigurationLoader.loadModel from a cursor or rebuilt from a Parcel. They are
 * written back in two steps: persistMapConfigurationData for the base columns and
 * persistConfigurationUpdateData for the update columns. The static LOADER runs all queries, and
 * most of them open the database of the app id held in global preferences. clearActiveMapData
 * resets the update values of every active-app configuration, saves them, then deletes each cached
 * map folder.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Model for one row of the MapConfiguration table, passable between Android components through
 * Parcelable; which of its two coordinate and zoom sets the getters return depends on hasUpdate.
 */
@SuppressWarnings("unused")
public class MapConfiguration extends Model implements Parcelable {

    private static final String logTag = "MapConfiguration";

    /**
     * Primary key of the row, returned by getId and used with appId and typeKey to address the row
     * on update.
     */
    private int configurationId;
    private int appId;
    private String displayName;
    /**
     * Raw type id; getConfigurationType maps it to a ConfigurationType, or to null when no
     * constant has this id.
     */
    private long typeKey;
    private String localKey;
    private String updateKey;
    private long sortOrder;
    private boolean pinGroupingEnabled;
    private boolean showStageScheduled;
    /**
     * Base south-west and north-east corners, used by the bounds and centre getters whenever
     * hasUpdate is false.
     */
    private double swLat;
    private double swLon;
    private double neLat;
    private double neLon;
    /**
     * Version of the base data; hasUpdate compares it with updateVersionNumber, so update values
     * count only when updateVersionNumber is strictly greater.
     */
    private long initialVersionNumber;
    private long initialZoom;
    private long minZoom;
    private long maxZoom;
    private long updateVersionNumber;
    private long updateZoom;
    private String updatePath;
    /**
     * Update corners, read instead of the base corners once hasUpdate is true; clearActiveMapData
     * sets them to 0.
     */
    private double updateSwLat;
    private double updateSwLon;
    private double updateNeLat;
    private double updateNeLon;
    /**
     * Comma-delimited KML list returned by getKmlUrls in place of kmlUrls when an update is
     * present.
     */
    private String updateKmlUrls;
    private long mapPinCategoryId;
    private long eventTypeId;
    private String saveKey;
    private String kmlUrls;
    private String mapPinSubtypeIds;
    private String stageIds;
    private String imageResourceFolder;
    /**
     * Single shared loader; its query and update methods are synchronized on this instance, so
     * concurrent loads of configurations run one at a time.
     */
    public static final MapConfigurationLoader LOADER = new MapConfigurationLoader();

    /**
     * Factory Android calls to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<MapConfiguration> CREATOR = new Creator<MapConfiguration>() {
        @Override
        public MapConfiguration createFromParcel(final Parcel in) {
            return new MapConfiguration(in);
        }

        @Override
        public MapConfiguration[] newArray(final int size) {
            return new MapConfiguration[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read. Booleans travel as ints, with any non-zero
     * value read as true.
     */
    private MapConfiguration(Parcel in) {
        configurationId = in.readInt();
        appId = in.readInt();
        displayName = in.readString();
        typeKey = in.readLong();
        localKey = in.readString();
        updateKey = in.readString();
        sortOrder = in.readLong();
        pinGroupingEnabled = in.readInt() != 0;
        showStageScheduled = in.readInt() != 0;
        swLat = in.readDouble();
        swLon = in.readDouble();
        neLat = in.readDouble();
        neLon = in.readDouble();
        initialVersionNumber = in.readLong();
        initialZoom = in.readLong();
        minZoom = in.readLong();
        maxZoom = in.readLong();
        updateVersionNumber = in.readLong();
        updateZoom = in.readLong();
        updatePath = in.readString();
        updateSwLat = in.readDouble();
        updateSwLon = in.readDouble();
        updateNeLat = in.readDouble();
        updateNeLon = in.readDouble();
        updateKmlUrls = in.readString();
        mapPinCategoryId = in.readLong();
        eventTypeId = in.readLong();
        saveKey = in.readString();
        kmlUrls = in.readString();
        mapPinSubtypeIds = in.readString();
        stageIds = in.readString();
        imageResourceFolder = in.readString();
    }

    /**
     * Leaves every field at its Java default (0, false, null); loadModel fills the fields
     * afterwards.
     */
    public MapConfiguration() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must stay identical to the read order of the Parcel constructor.
        dest.writeInt(configurationId);
        dest.writeInt(appId);
        dest.writeString(displayName);
        dest.writeLong(typeKey);
        dest.writeString(localKey);
        dest.writeString(updateKey);
        dest.writeLong(sortOrder);
        // Booleans are encoded as 1 or 0 to match the readInt() != 0 decoding.
        dest.writeInt(pinGroupingEnabled ? 1 : 0);
        dest.writeInt(showStageScheduled ? 1 : 0);
        dest.writeDouble(swLat);
        dest.writeDouble(swLon);
        dest.writeDouble(neLat);
        dest.writeDouble(neLon);
        dest.writeLong(initialVersionNumber);
        dest.writeLong(initialZoom);
        dest.writeLong(minZoom);
        dest.writeLong(maxZoom);
        dest.writeLong(updateVersionNumber);
        dest.writeLong(updateZoom);
        dest.writeString(updatePath);
        dest.writeDouble(updateSwLat);
        dest.writeDouble(updateSwLon);
        dest.writeDouble(updateNeLat);
        dest.writeDouble(updateNeLon);
        dest.writeString(updateKmlUrls);
        dest.writeLong(mapPinCategoryId);
        dest.writeLong(eventTypeId);
        dest.writeString(saveKey);
        dest.writeString(kmlUrls);
        dest.writeString(mapPinSubtypeIds);
        dest.writeString(stageIds);
        dest.writeString(imageResourceFolder);
    }

    /**
     * Return App Id
     */
    public long getAppId() {
        return appId;
    }

    /**
     * Return name of map configuration
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get key for local file system copy
     * (ie. <CACHE_DIR>/maps/<APP_ID>/<UPDATE_KEY>/<LOCAL_KEY>)
     */
    public String getLocalKey() {
        return localKey;
    }

    /**
     * Get update key, used as part of the local map folder path
     */
    public String getUpdateKey() {
        return updateKey;
    }

    /**
     * Returns the zoom level the map should start at
     *
     * @return zoom level the map should start at
     */
    public long getStartingZoom() {
        // Uses the update zoom only when hasUpdate is true; with initial version 3 and update
        // version 5 it returns updateZoom, with update version 0 it returns initialZoom.
        if (hasUpdate()) {
            return updateZoom;
        } else {
            return initialZoom;
        }
    }

    /**
     * Returns the minimum zoom level the map can zoom out
     *
     * @return minimum zoom level
     * @deprecated Should not be used
     */
    @Deprecated
    public long getMinZoom() {
        return minZoom;
    }

    /**
     * Returns the maximum zoom level the map can zoom in
     *
     * @return maximum zoom level
     * @deprecated Should not be used
     */
    @Deprecated
    public long getMaxZoom() {
        return maxZoom;
    }

    /**
     * Return update version number
     * If update version is 0, then return initialVersionNumber
     *
     * @return update version number
     */
    public long getUpdateVersionNumber() {
        // A stored 0 means no update was ever recorded, so the base version is reported instead;
        // for example initial 4, update 0 gives 4.
        if (updateVersionNumber == 0) return initialVersionNumber;
        return updateVersionNumber;
    }

    /**
     * Set update version number
     */
    public void setUpdateVersionNumber(long number) {
        updateVersionNumber = number;
    }

    /**
     * Return path to update resource on local system
     *
     * @return path
     */
    public String getUpdatePath() {
        return updatePath;
    }

    /**
     * Set the path to the downloaded update resource on the local system
     */
    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    /**
     * Set zoom from update
     */
    public void setUpdateZoom(long zoom) {
        this.updateZoom = zoom;
    }

    /**
     * For Simple/Fest. Whether same open state pins that are overlapping should
     * be grouped into a single pin.
     * <p/>
     * For Pro, should pins of different subtypes get combined into one associated
     * with a single location.
     */
    public boolean isPinGroupingEnabled() {
        return pinGroupingEnabled;
    }

    /**
     * For Simple/Fest. Should scheduled events at each stage be populated in info
     * window.
     *
     * @return True if scheduled events should be populated.
     */
    public boolean shouldShowStageScheduled() {
        return showStageScheduled;
    }

    /**
     * For Simple/Fest. Used to determine the default MapPinCategory from which
     * the legend and bottom bar category is populated
     *
     * @return The id of the category.
     */
    public long getMapPinCategoryId() {
        return mapPinCategoryId;
    }

    /**
     * For Simple/Fest. Used to tell whether map is an Event, Stage or Stage/Event
     * map.
     */
    public long getEventTypeId() {
        return eventTypeId;
    }

    public String getSaveKey() {
        return saveKey;
    }

    /**
     * For Pro. Comma deliminated list of KML files.
     *
     * @return Comma deliminated list of KML files.
     */
    public String getKmlUrls() {
        // Same selection as getStartingZoom: updateKmlUrls when hasUpdate is true, otherwise
        // kmlUrls.
        if (hasUpdate()) {
            return updateKmlUrls;
        } else {
            return kmlUrls;
        }
    }

    /**
     * Folder holding the image resources of this map.
     *
     * @return name of the image resource folder.
     */
    public String getImageResourceFolder() {
        return imageResourceFolder;
    }

    /**
     * Returns the configuration type denoted by TypeKey, or null if the key is unknown.
     */
    public ConfigurationType getConfigurationType() {
        // Ids without a constant, such as 4, give null, so callers must handle a null type.
        return ConfigurationType.getConfigurationTypeForTypeId(typeKey);
    }

    @Override
    public long getId() {
        return configurationId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_CONFIGURATION;
    }

    /**
     * Evaluates if this configuration has more recent update data
     *
     * @return true if the update version is newer than the initial version
     */
    public boolean hasUpdate() {
        // Strict comparison: equal versions count as no update, which is the state
        // clearActiveMapData restores by copying the initial version into the update version.
        return initialVersionNumber < updateVersionNumber;
    }

    /**
     * Find center point of map
     *
     * @return LatLng of center of map
     */
    public LatLng getMapCenter() {
        // Centre is the plain average of the two corners; corners (10, 20) and (12, 24) give (11,
        // 22). The update corners are used only when hasUpdate is true.
        if (hasUpdate()) {
            return new LatLng((updateSwLat + updateNeLat) / 2, (updateSwLon + updateNeLon) / 2);
        } else {
            return new LatLng((swLat + neLat) / 2, (swLon + neLon) / 2);
        }
    }

    /**
     * Return LatLngBounds object for ground overlay bounds
     *
     * @return LatLngBounds for ground overlay
     */
    public LatLngBounds getGroundOverlayLatLngBounds() {
        // LatLngBounds rejects a south-west latitude above the north-east latitude with
        // IllegalArgumentException, so the chosen corner set must be in that order.
        if (hasUpdate()) {
            return new LatLngBounds(new LatLng(updateSwLat, updateSwLon), new LatLng(updateNeLat, updateNeLon));
        } else {
            return new LatLngBounds(new LatLng(swLat, swLon), new LatLng(neLat, neLon));
        }
    }

    /**
     * Return path to ground_overlay resource on local system
     *
     * @return path
     */
    public String getGroundOverlayPath(Context context) {
        // The returned path is built by direct concatenation; getFolder already ends with a
        // separator, so the image folder name is appended without another one, giving
        // <folder><imageResourceFolder>/ground_overlay/ground_overlay.png.
        StringBuilder sb = new StringBuilder();
        sb.append(getFolder(context));
        sb.append(getImageResourceFolder());
        sb.append(File.separator);
        sb.append("ground_overlay");
        sb.append(File.separator);
        sb.append("ground_overlay");
        sb.append(".png");
        return getFolder(context) + getImageResourceFolder() + File.separator + "ground_overlay" + File.separator + "ground_overlay.png";
    }

    /**
     * Sets only the update corners; they take effect in the getters once the update version
     * exceeds the initial version.
     */
    public void setUpdateGroundOverlayLatLngBounds(double UpdateSWLat, double UpdateSWLon, double UpdateNELat, double UpdateNELon) {
        updateSwLat = UpdateSWLat;
        updateSwLon = UpdateSWLon;
        updateNeLat = UpdateNELat;
        updateNeLon = UpdateNELon;
    }

    /**
     * Return folder containing all map files for this configuration
     */
    public String getFolder(Context context) {
        // Produces <cacheDir>/maps/<appId>/<updateKey>/<localKey>/ with a trailing separator; for
        // appId 7, update key u and local key l it ends in maps/7/u/l/. A null key is appended as
        // the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getCacheDir());
        sb.append(File.separator);
        sb.append("maps");
        sb.append(File.separator);
		sb.append(appId);
        sb.append(File.separator);
        sb.append(updateKey);
        sb.append(File.separator);
        sb.append(localKey);
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * Returns the active app ID.
     */
    public int getActiveAppId() {
        // Reads global preferences, so the result can differ from this object's own appId.
        return PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    public void setUpdateKmlUrls(String NewUrls) {
        this.updateKmlUrls = NewUrls;
    }

    /**
     * Writes the base columns, plus stage ids, pin subtype ids and save key; the update columns
     * are written separately by persistConfigurationUpdateData.
     */
    public void persistMapConfigurationData() {

        ContentValues values = new ContentValues();
        values.put(Columns.IMAGE_RESOURCE_FOLDER, imageResourceFolder);
        values.put(Columns.NE_LAT, neLat);
        values.put(Columns.NE_LON, neLon);
        values.put(Columns.SW_LAT, swLat);
        values.put(Columns.SW_LON, swLon);
        values.put(Columns.KML_URLS, kmlUrls);
        values.put(Columns.STAGE_IDS, stageIds);
        values.put(Columns.PIN_SUBTYPE_IDS, mapPinSubtypeIds);
        values.put(Columns.SAVE_KEY, saveKey);
        values.put(Columns.ID, configurationId);
        values.put(Columns.APP_ID, appId);
        values.put(Columns.TYPE_KEY, typeKey);
        values.put(Columns.SORT_ORDER, sortOrder);
        values.put(Columns.LOCAL_KEY, localKey);
        values.put(Columns.INITIAL_ZOOM, initialZoom);
        values.put(Columns.MAX_ZOOM, maxZoom);
        values.put(Columns.MIN_ZOOM, minZoom);
        values.put(Columns.DISPLAY_NAME, displayName);
        values.put(Columns.UPDATE_KEY, updateKey);
        values.put(Columns.INITIAL_VERSION_NUMBER, initialVersionNumber);
        // ContentValues stores the boolean as a Boolean, matching the INTEGER column in the create
        // statement.
        values.put(Columns.PIN_GROUPING_ENABLED, pinGroupingEnabled);

        // Opens the database of this configuration's own app id, unlike the loader methods, which
        // open the active app's database.
        Database db = DatabaseFactory.getAppDatabase(this.appId);

        // The row is keyed by the Id column, so configurationId must be set before this call.
        ModelCore.getCore().persistData(db, Columns.TABLE_NAME, Columns.ID, values);
    }

    /**
     * Persist the update data of this configuration to its database row
     */
    public void persistConfigurationUpdateData() {
        // Coordinates are stored as strings to match the TEXT columns; loadModel parses them back
        // with Double.valueOf. String.valueOf turns a null displayName into the text null.
        ContentValues values = new ContentValues();
        values.put(Columns.UPDATE_VERSION_NUMBER, updateVersionNumber);
        values.put(Columns.UPDATE_PATH, updatePath);
        values.put(Columns.UPDATE_SW_LAT, String.valueOf(updateSwLat));
        values.put(Columns.UPDATE_SW_LON, String.valueOf(updateSwLon));
        values.put(Columns.UPDATE_NE_LAT, String.valueOf(updateNeLat));
        values.put(Columns.UPDATE_NE_LON, String.valueOf(updateNeLon));
        values.put(Columns.DISPLAY_NAME, String.valueOf(displayName));
        values.put(Columns.SAVE_KEY, saveKey);
        values.put(Columns.STAGE_IDS, stageIds);
        values.put(Columns.PIN_SUBTYPE_IDS, mapPinSubtypeIds);
        values.put(Columns.UPDATE_KML_URLS, updateKmlUrls);
        values.put(Columns.UPDATE_ZOOM, updateZoom);

        // Goes through the loader's update, which changes only the row matching appId, typeKey and
        // configurationId in the active app's database.
        LOADER.persistMapConfiguration(appId, typeKey, configurationId, values);
    }

    /**
     * Looks up the active app's configuration of the given type; returns null when no row has that
     * type.
     */
    public static MapConfiguration getActiveMapConfiguration(MapConfiguration.ConfigurationType type) {
        return LOADER.loadMapConfiguration(PreferencesFactory.getGlobalPreferences().getActiveAppId(), type.getTypeId());
    }

    /**
     * Reloads only the update fields from the stored row and leaves the base fields in memory
     * untouched; if the row is gone the loader returns null and the field copy throws
     * NullPointerException.
     */
    public void updateMyself() {
        MapConfiguration mapConfiguration = LOADER.loadMapConfiguration(appId, typeKey, configurationId);
        updateVersionNumber = mapConfiguration.updateVersionNumber;
        updatePath = mapConfiguration.updatePath;
        updateZoom = mapConfiguration.updateZoom;
        updateSwLat = mapConfiguration.updateSwLat;
        updateSwLon = mapConfiguration.updateSwLon;
        updateNeLat = mapConfiguration.updateNeLat;
        updateNeLon = mapConfiguration.updateNeLon;
        updateKmlUrls = mapConfiguration.updateKmlUrls;
    }

    /**
     * For each active-app configuration: makes hasUpdate false by copying the initial version into
     * the update version, blanks the update values, saves them, then deletes the cached map
     * folder.
     */
    public static void clearActiveMapData(Context context) {

        List<MapConfiguration> configurations = LOADER.loadAllActive();

        for (MapConfiguration config : configurations) {
            // Equal versions make hasUpdate false, so the getters fall back to the base bounds,
            // zoom and KML list.
            config.updateVersionNumber = config.initialVersionNumber;
            config.updatePath = "";
            config.updateZoom = 0;
            config.updateSwLat = 0;
            config.updateSwLon = 0;
            config.updateNeLat = 0;
            config.updateNeLon = 0;
            config.updateKmlUrls = "";
            config.stageIds = "";
            config.mapPinSubtypeIds = "";
            config.stageIds = "";
            config.mapPinSubtypeIds = "";

            // Saved before the folder is deleted, so the stored state is already reset even if the
            // deletion fails.
            config.persistConfigurationUpdateData();

            // Any exception from building the path or deleting files is printed and the loop
            // continues with the next configuration.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getCacheDir());
                sb.append(File.separator);
                sb.append("maps");
                sb.append(File.separator);
                // The folder path uses the active app id from preferences and the fixed segment
                // basic, not updateKey as getFolder does.
                sb.append(PreferencesFactory.getGlobalPreferences().getActiveAppId());
                sb.append(File.separator);
                sb.append("basic");
                sb.append(File.separator);
                sb.append(config.getLocalKey());
                File deleteFolder = new File(sb.toString());
                if (deleteFolder.exists()) {
                    // File.delete removes only an empty directory or a single file, so the
                    // folder's contents are removed first.
                    deleteRecursively(deleteFolder);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth first so each directory is empty by the time its own delete runs; listFiles
     * returns null for a plain file, so files go straight to delete. Return values of delete are
     * ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void dropDBTable(Database db) {
        // Passes the table name with a null selection, so no row filter is applied.
        db.delete("MapConfiguration", null);
    }

    public void setId(int id) {
        this.configurationId = id;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(long typeKey) {
        this.typeKey = typeKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setUpdateKey(String updateKey) {
        this.updateKey = updateKey;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Same value as isPinGroupingEnabled.
     */
    public boolean isIsPinGroupingEnabled() {
        return pinGroupingEnabled;
    }

    public void setIsPinGroupingEnabled(boolean pinGroupingEnabled) {
        this.pinGroupingEnabled = pinGroupingEnabled;
    }

    public boolean isShowStageScheduled() {
        return showStageScheduled;
    }

    public void setShowStageScheduled(boolean showStageScheduled) {
        this.showStageScheduled = showStageScheduled;
    }

    public double getSWLat() {
        return swLat;
    }

    public void setSWLat(double swLat) {
        this.swLat = swLat;
    }

    public double getSWLon() {
        return swLon;
    }

    public void setSWLon(double swLon) {
        this.swLon = swLon;
    }

    public double getNELat() {
        return neLat;
    }

    public void setNELat(double neLat) {
        this.neLat = neLat;
    }

    public double getNELon() {
        return neLon;
    }

    public void setNELon(double neLon) {
        this.neLon = neLon;
    }

    public long getInitialVersionNumber() {
        return initialVersionNumber;
    }

    public void setInitialVersionNumber(long initialVersionNumber) {
        this.initialVersionNumber = initialVersionNumber;
    }

    public long getInitialZoom() {
        return initialZoom;
    }

    public void setInitialZoom(long initialZoom) {
        this.initialZoom = initialZoom;
    }

    public void setMinZoom(long minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(long maxZoom) {
        this.maxZoom = maxZoom;
    }

    public long getUpdateZoom() {
        return updateZoom;
    }

    public double getUpdateSWLat() {
        return updateSwLat;
    }

    public void setUpdateSWLat(double updateSWLat) {
        this.updateSwLat = updateSWLat;
    }

    public double getUpdateSWLon() {
        return updateSwLon;
    }

    public void setUpdateSWLon(double updateSWLon) {
        this.updateSwLon = updateSWLon;
    }

    public double getUpdateNELat() {
        return updateNeLat;
    }

    public void setUpdateNELat(double updateNELat) {
        this.updateNeLat = updateNELat;
    }

    public double getUpdateNELon() {
        return updateNeLon;
    }

    public void setUpdateNELon(double updateNELon) {
        this.updateNeLon = updateNELon;
    }

    public String getUpdateKmlUrls() {
        return updateKmlUrls;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        this.mapPinCategoryId = mapPinCategoryId;
    }

    public void setEventTypeId(long stageScheduleEventTypeId) {
        this.eventTypeId = stageScheduleEventTypeId;
    }

    public void setSaveKey(String saveKey) {
        this.saveKey = saveKey;
    }

    public void setKmlUrls(String kmlUrls) {
        this.kmlUrls = kmlUrls;
    }

    public void setStageIds(String stageIds) {
        this.stageIds = stageIds;
    }

    public String getStageIds() {
        return stageIds;
    }

    public void setMapPinSubtypeIds(String mapPinSubtypeIds) {
        this.mapPinSubtypeIds = mapPinSubtypeIds;
    }

    public String getMapPinSubtypeIds() {
        return mapPinSubtypeIds;
    }

    public void setImageResourceFolder(String imageResourceFolder) {
        this.imageResourceFolder = imageResourceFolder;
    }

    /**
     * Map configuration types, keyed by the TypeKey column.
     */
    public static enum ConfigurationType {
        /**
         * Each constant carries the numeric TypeKey stored in the database; the ids are not
         * contiguous, with 4 unused and ProCategory at 1001.
         */
        SimpleFest(0L), ProFest(1L), ProPark(2L), ProLocation(3L), ProEmployee(5L), ProPath(6L), ProCategory(1001L);

        private long typeId;

        private ConfigurationType(long typeId) {
            this.typeId = typeId;
        }

        public long getTypeId() {
            return typeId;
        }

        /**
         * Compares the key against each constant in turn and returns null when none matches, e.g.
         * for 4 or a negative key.
         */
        public static ConfigurationType getConfigurationTypeForTypeId(long key) {
            if (key == SimpleFest.getTypeId()) {
                return SimpleFest;
            } else if (key == ProFest.getTypeId()) {
                return ProFest;
            } else if (key == ProPark.getTypeId()) {
                return ProPark;
            } else if (key == ProLocation.getTypeId()) {
                return ProLocation;
            } else if (key == ProEmployee.getTypeId()) {
                return ProEmployee;
            } else if (key == ProPath.getTypeId()) {
                return ProPath;
            } else if (key == ProCategory.getTypeId()) {
                return ProCategory;
            }
            return null;
        }
    }

    /**
     * Loader for MapConfiguration models
     */
    public static final class MapConfigurationLoader extends ModelLoader {

        /**
         * Registers one parser per column name, choosing long, string, boolean, double-string or
         * string-array parsing for the value found under that key.
         */
        protected MapConfigurationLoader() {
            this.putParserHelper(Columns.ID, new JsonLongParser(Columns.ID));
            this.putParserHelper(Columns.APP_ID, new JsonLongParser(Columns.APP_ID));
            this.putParserHelper(Columns.DISPLAY_NAME, new JsonStringParser(Columns.DISPLAY_NAME));
            this.putParserHelper(Columns.TYPE_KEY, new JsonLongParser(Columns.TYPE_KEY));
            this.putParserHelper(Columns.LOCAL_KEY, new JsonStringParser(Columns.LOCAL_KEY));
            this.putParserHelper(Columns.UPDATE_KEY, new JsonStringParser(Columns.UPDATE_KEY));
            this.putParserHelper(Columns.SORT_ORDER, new JsonLongParser(Columns.SORT_ORDER));
            this.putParserHelper(Columns.PIN_GROUPING_ENABLED, new JsonBooleanParser(Columns.PIN_GROUPING_ENABLED));
            this.putParserHelper(Columns.SHOW_STAGES_SCHEDULED, new JsonBooleanParser(Columns.SHOW_STAGES_SCHEDULED));
            this.putParserHelper(Columns.SW_LAT, new JsonDoubleStringParser(Columns.SW_LAT));
            this.putParserHelper(Columns.SW_LON, new JsonDoubleStringParser(Columns.SW_LON));
            this.putParserHelper(Columns.NE_LAT, new JsonDoubleStringParser(Columns.NE_LAT));
            this.putParserHelper(Columns.NE_LON, new JsonDoubleStringParser(Columns.NE_LON));
            this.putParserHelper(Columns.INITIAL_VERSION_NUMBER, new JsonLongParser(Columns.INITIAL_VERSION_NUMBER));
            this.putParserHelper(Columns.INITIAL_ZOOM, new JsonStringParser(Columns.INITIAL_ZOOM));
            this.putParserHelper(Columns.MIN_ZOOM, new JsonStringParser(Columns.MIN_ZOOM));
            this.putParserHelper(Columns.MAX_ZOOM, new JsonStringParser(Columns.MAX_ZOOM));
            this.putParserHelper(Columns.UPDATE_VERSION_NUMBER, new JsonLongParser(Columns.INITIAL_VERSION_NUMBER));
            this.putParserHelper(Columns.UPDATE_ZOOM, new JsonLongParser(Columns.UPDATE_ZOOM));
            this.putParserHelper(Columns.UPDATE_PATH, new JsonLongParser(Columns.UPDATE_PATH));
            this.putParserHelper(Columns.UPDATE_SW_LAT, new JsonDoubleStringParser(Columns.UPDATE_SW_LAT));
            this.putParserHelper(Columns.UPDATE_SW_LON, new JsonDoubleStringParser(Columns.UPDATE_SW_LON));
            this.putParserHelper(Columns.UPDATE_NE_LAT, new JsonDoubleStringParser(Columns.UPDATE_NE_LAT));
            this.putParserHelper(Columns.UPDATE_NE_LON, new JsonDoubleStringParser(Columns.UPDATE_NE_LON));
            this.putParserHelper(Columns.UPDATE_KML_URLS, new JsonStringArrayParser(Columns.UPDATE_KML_URLS));
            this.putParserHelper(Columns.MAP_PIN_CATEGORY_ID, new JsonLongParser(Columns.MAP_PIN_CATEGORY_ID));
            this.putParserHelper(Columns.EVENT_TYPE_ID, new JsonLongParser(Columns.EVENT_TYPE_ID));
            this.putParserHelper(Columns.SAVE_KEY, new JsonStringParser(Columns.SAVE_KEY));
            this.putParserHelper(Columns.STAGE_IDS, new JsonStringParser(Columns.STAGE_IDS));
            this.putParserHelper(Columns.PIN_SUBTYPE_IDS, new JsonStringParser(Columns.PIN_SUBTYPE_IDS));
            this.putParserHelper(Columns.KML_URLS, new JsonStringArrayParser(Columns.KML_URLS));
            this.putParserHelper(Columns.IMAGE_RESOURCE_FOLDER, new JsonStringArrayParser(Columns.IMAGE_RESOURCE_FOLDER));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_CONFIGURATION;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            // Reports MapConfiguration as the only subpackage this loader handles.
            return Arrays.asList("MapConfiguration");
        }

        @Override
        public final String getIdColumnName() {
            return Columns.ID;
        }

        @Override
        public final String getSqlCreateString() {
            // Uses CREATE TABLE IF NOT EXISTS, so running it against an existing table is
            // harmless; coordinates are TEXT and booleans INTEGER, which is why loadModel parses
            // coordinates from strings.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(getTableName());
            sb.append("(");
            sb.append(Columns.ID + " INTEGER PRIMARY KEY,");
            sb.append(Columns.APP_ID + " INTEGER,");
            sb.append(Columns.TYPE_KEY + " INTEGER,");
            sb.append(Columns.DISPLAY_NAME + " TEXT,");
            sb.append(Columns.LOCAL_KEY + " TEXT,");
            sb.append(Columns.UPDATE_KEY + " TEXT,");
            sb.append(Columns.SORT_ORDER + " INTEGER,");
            sb.append(Columns.PIN_GROUPING_ENABLED + " INTEGER,");
            sb.append(Columns.SHOW_STAGES_SCHEDULED + " INTEGER,");
            sb.append(Columns.SW_LAT + " TEXT,");
            sb.append(Columns.SW_LON + " TEXT,");
            sb.append(Columns.NE_LAT + " TEXT,");
            sb.append(Columns.NE_LON + " TEXT,");
            sb.append(Columns.INITIAL_VERSION_NUMBER + " INTEGER,");
            sb.append(Columns.INITIAL_ZOOM + " INTEGER,");
            sb.append(Columns.MIN_ZOOM + " INTEGER,");
            sb.append(Columns.MAX_ZOOM + " INTEGER,");
            sb.append(Columns.UPDATE_VERSION_NUMBER + " INTEGER,");
            sb.append(Columns.UPDATE_ZOOM + " INTEGER,");
            sb.append(Columns.UPDATE_PATH + " TEXT,");
            sb.append(Columns.UPDATE_SW_LAT + " TEXT,");
            sb.append(Columns.UPDATE_SW_LON + " TEXT,");
            sb.append(Columns.UPDATE_NE_LAT + " TEXT,");
            sb.append(Columns.UPDATE_NE_LON + " TEXT,");
            sb.append(Columns.UPDATE_KML_URLS + " TEXT,");
            sb.append(Columns.MAP_PIN_CATEGORY_ID + " INTEGER,");
            sb.append(Columns.EVENT_TYPE_ID + " INTEGER,");
            sb.append(Columns.SAVE_KEY + " TEXT,");
            sb.append(Columns.PIN_SUBTYPE_IDS + " TEXT,");
            sb.append(Columns.STAGE_IDS + " TEXT,");
            sb.append(Columns.KML_URLS + " TEXT,");
            sb.append(Columns.IMAGE_RESOURCE_FOLDER + " TEXT");
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            // This loader offers no table hash map; any call throws UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        /**
         * Maps one cursor row to a new model; the cursor must already be positioned on a row.
         */
        @Override
        public final MapConfiguration loadModel(Cursor c) {
            MapConfiguration m = new MapConfiguration();

            m.configurationId = readInt(c, Columns.ID);
            m.appId = readInt(c, Columns.APP_ID);
            m.displayName = readString(c, Columns.DISPLAY_NAME);
            m.typeKey = readLong(c, Columns.TYPE_KEY);
            m.localKey = readString(c, Columns.LOCAL_KEY);
            m.updateKey = readString(c, Columns.UPDATE_KEY);
            m.sortOrder = readLong(c, Columns.SORT_ORDER);
            m.pinGroupingEnabled = readBoolean(c, Columns.PIN_GROUPING_ENABLED);
            // A null coordinate column becomes 0; a non-numeric string makes Double.valueOf throw
            // NumberFormatException, which is not caught here.
            String latlng = readString(c, Columns.SW_LAT);
            m.swLat = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.SW_LON);
            m.swLon = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.NE_LAT);
            m.neLat = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.NE_LON);
            m.neLon = Double.valueOf(latlng == null ? "0" : latlng);
            m.initialVersionNumber = readLong(c, Columns.INITIAL_VERSION_NUMBER);
            m.initialZoom = readLong(c, Columns.INITIAL_ZOOM);
            m.minZoom = readLong(c, Columns.MIN_ZOOM);
            m.maxZoom = readLong(c, Columns.MAX_ZOOM);
            m.updateVersionNumber = readLong(c, Columns.UPDATE_VERSION_NUMBER);
            m.updateZoom = readLong(c, Columns.UPDATE_ZOOM);
            m.updatePath = readString(c, Columns.UPDATE_PATH);
            latlng = readString(c, Columns.UPDATE_SW_LAT);
            m.updateSwLat = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.UPDATE_SW_LON);
            m.updateSwLon = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.UPDATE_NE_LAT);
            m.updateNeLat = Double.valueOf(latlng == null ? "0" : latlng);
            latlng = readString(c, Columns.UPDATE_NE_LON);
            m.updateNeLon = Double.valueOf(latlng == null ? "0" : latlng);
            m.updateKmlUrls = readString(c, Columns.UPDATE_KML_URLS);
            // Columns read inside this block are guarded: if any read throws, the exception is
            // printed, the rest keep their defaults, and the partly filled model is still
            // returned.
            try {
                m.showStageScheduled = optBoolean(c, Columns.SHOW_STAGES_SCHEDULED);
                m.mapPinCategoryId = readLong(c, Columns.MAP_PIN_CATEGORY_ID);
                m.eventTypeId = readLong(c, Columns.EVENT_TYPE_ID);
                m.saveKey = readString(c, Columns.SAVE_KEY);
                m.kmlUrls = readString(c, Columns.KML_URLS);
                m.stageIds = readString(c, Columns.STAGE_IDS);
                m.mapPinSubtypeIds = readString(c, Columns.PIN_SUBTYPE_IDS);
                m.imageResourceFolder = readString(c, Columns.IMAGE_RESOURCE_FOLDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return m;
        }


        /**
         * Load all map configurations of the active app
         *
         * @return A list of MapConfiguration objects ordered by sort order
         */
        public synchronized List<MapConfiguration> loadAllActive() {

            List<MapConfiguration> modelList = new ArrayList<MapConfiguration>();
            Cursor c = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).query(
                    MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?", new String[]{Long.toString(PreferencesFactory.getGlobalPreferences().getActiveAppId())},
                    null, null, MapConfiguration.Columns.SORT_ORDER + " ASC");
            try {
                while (c.moveToNext()) {
                    modelList.add(loadModel(c));
                }
            } finally {
                c.close();
            }
            return modelList;
        }

        /**
         * Same query as loadAllActive but against the given database; the app id filter still
         * comes from preferences.
         */
        public synchronized List<MapConfiguration> loadAllActiveFromDb(Database db) {

            List<MapConfiguration> modelList = new ArrayList<MapConfiguration>();
            Cursor c = db.query(
                    MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?", new String[]{Long.toString(PreferencesFactory.getGlobalPreferences().getActiveAppId())},
                    null, null, MapConfiguration.Columns.SORT_ORDER + " ASC");
            try {
                while (c.moveToNext()) {
                    modelList.add(loadModel(c));
                }
            } finally {
                c.close();
            }
            return modelList;
        }

        /**
         * Opens the active app's database but filters by the given appId and typeKey; returns the
         * first matching row or null.
         */
        public synchronized MapConfiguration loadMapConfiguration(long appId, long typeKey) {

            Cursor c = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).query(MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?" +
                    " AND " + MapConfiguration.Columns.TYPE_KEY + "=?", new String[]{Long.toString(appId), Long.toString(typeKey)}, null, null, null);

            try {
                if (c.moveToFirst()) {
                    return loadModel(c);
                } else {
                    return null;
                }
            } finally {
                c.close();
            }
        }

        /**
         * Matches appId, typeKey and Id together, so at most the one row with that primary key is
         * returned, or null.
         */
        public synchronized MapConfiguration loadMapConfiguration(long appId, long typeKey, long configurationId) {

            Cursor c = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).query(MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?" +
            " AND " + MapConfiguration.Columns.TYPE_KEY + "=?" + " AND " + MapConfiguration.Columns.ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(configurationId)}, null, null, null);

            try {
                if (c.moveToFirst()) {
                    return loadModel(c);
                } else {
                    return null;
                }
            } finally {
                c.close();
            }
        }

        /**
         * Matches by app id and primary key only, ignoring the type key; returns null when nothing
         * matches.
         */
        public synchronized MapConfiguration loadMapConfigurationById(long appId, long configurationId) {


            Cursor c = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).query(
                    MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?" +
                            " AND " + MapConfiguration.Columns.ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(configurationId)}, null, null, null);

            try {
                if (c.moveToFirst()) {
                    return loadModel(c);
                } else {
                    return null;
                }
            } finally {
                c.close();
            }
        }

        /**
         * Unlike the other queries this opens the database of the given appId, cast to int; rows
         * come back in no set order.
         */
        public synchronized List<MapConfiguration> loadMapConfigurationByAppId(long appId) {

            List<MapConfiguration> returnData = new ArrayList<MapConfiguration>();

            Cursor c = DatabaseFactory.getAppDatabase((int) appId).query(MapConfiguration.Columns.TABLE_NAME, null, MapConfiguration.Columns.APP_ID + "=?", new String[]{Long.toString(appId)},
                    null, null, null, null);


            try {
                while (c.moveToNext()) {
                    returnData.add(loadModel(c));
                }
            } finally {
                c.close();
            }

            return returnData;
        }

        /**
         * Applies values as an update to the row matching all three keys in the active app's
         * database.
         */
        public synchronized void persistMapConfiguration(long appId, long typeKey, long configurationId, ContentValues values) {
            DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).update(MapConfiguration.Columns.TABLE_NAME, values, MapConfiguration.Columns.APP_ID + "=?" +
                            " AND " + MapConfiguration.Columns.TYPE_KEY + "=?" + " AND " + MapConfiguration.Columns.ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(configurationId)});
        }

        @Override
        public final String getTableName() {
            return Columns.TABLE_NAME;
        }
    }

    /**
     * Table and column names shared by the schema, loader and persist methods; the Java names
     * differ from some stored names, e.g. INITIAL_VERSION_NUMBER is stored as VersionNumber and
     * IMAGE_RESOURCE_FOLDER as tilesFolder.
     */
    public interface Columns {

        public static final String TABLE_NAME = "MapConfiguration";
        public static final String ID = "Id";
        public static final String APP_ID = "AppId";
        public static final String TYPE_KEY = "TypeKey";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String LOCAL_KEY = "LocalKey";
        public static final String UPDATE_KEY = "UpdateKey";
        public static final String SORT_ORDER = "SortOrder";
        public static final String PIN_GROUPING_ENABLED = "PinGroupingEnabled";
        public static final String SHOW_STAGES_SCHEDULED = "ShowStageScheduled";
        public static final String SW_LAT = "SWLat";
        public static final String SW_LON = "SWLon";
        public static final String NE_LAT = "NELat";
        public static final String NE_LON = "NELon";
        public static final String INITIAL_VERSION_NUMBER = "VersionNumber";
        public static final String INITIAL_ZOOM = "InitialZoom";
        public static final String MIN_ZOOM = "MinZoom";
        public static final String MAX_ZOOM = "MaxZoom";
        public static final String UPDATE_VERSION_NUMBER = "UpdateVersionNumber";
        public static final String UPDATE_ZOOM = "UpdateZoom";
        public static final String UPDATE_PATH = "UpdatePath";
        public static final String UPDATE_SW_LAT = "Update_SWLat";
        public static final String UPDATE_SW_LON = "Update_SWLon";
        public static final String UPDATE_NE_LAT = "Update_NELat";
        public static final String UPDATE_NE_LON = "Update_NELon";
        public static final String UPDATE_KML_URLS = "Update_kmlURLs";
        public static final String MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
        public static final String EVENT_TYPE_ID = "EventTypeId";
        public static final String SAVE_KEY = "SaveKey";
        public static final String PIN_SUBTYPE_IDS = "pin_subtype_ids";
        public static final String KML_URLS = "kmlURLs";
        public static final String STAGE_IDS = "stage_ids";
        public static final String IMAGE_RESOURCE_FOLDER = "tilesFolder";
    }


}
