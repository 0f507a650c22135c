/*
 * Turns a JSON text into MapConfiguration objects, one for each element of the "maps" array inside
 * the "iOS" object. Each entry's fields are copied through setters, and its "map_type" string
 * decides the numeric type key and which extra fields are read. A single catch surrounds the whole
 * loop, so any malformed entry stops parsing, and the entries built before it are still returned.
 * getSeededFileName turns an asset URL into the local folder name.
 */
package com.bridania.master.modelcore;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapConfigurationDeserializer {

	private static final String TAG = "MapConfigurationDeserializer";

	public List<MapConfiguration> parseMapConfigJson(String json) {
		// The list is created outside the try block, so bad JSON or a missing "iOS" or "maps" key
		// returns an empty list instead of throwing.
		List<MapConfiguration> configurations = new ArrayList<MapConfiguration>();

		try {
			JSONObject rootJson = new JSONObject(json);
			JSONObject iOSJson = rootJson.getJSONObject("iOS");
			JSONArray mapArray = iOSJson.getJSONArray("maps");

			// The array index becomes both the id and the sort order, so the third entry gets id 2
			// and sort order 2.
			for (int i=0; i<mapArray.length(); i++) {
				MapConfiguration mConfig = new MapConfiguration();
				JSONObject innerJson = mapArray.getJSONObject(i);

				int appId = innerJson.getInt("app_id");
				String name = innerJson.getString("identifier");
				String displayName = innerJson.getString("display_name");
				String type = innerJson.getString("map_type");
				long initialZoom = innerJson.getLong("initial_zoom");
				long maxZoom = innerJson.getLong("max_zoom");
				long minZoom = innerJson.getLong("min_zoom");
				// This reads "map_type" a second time, so the update key set below is the same
				// string as the type.
				String saveKey = innerJson.getString("map_type");
				int versionNumber = innerJson.getInt("MapVersionNumber");

				double ne_lat, ne_lon, sw_lat, sw_lon;


				// isNull is true both when the key is absent and when it is JSON null, so either
				// case skips the image folder.
				if (!innerJson.isNull("asset_url")) {
					String assetUrl = innerJson.getString("asset_url");
					mConfig.setImageResourceFolder(getSeededFileName(assetUrl));
				}

				// Every type except "basic" must include a coordinates object with all four
				// doubles. Otherwise a getter throws, and the catch drops this entry and all the
				// entries after it.
				if (!type.equals("basic")) {
					JSONObject coords = innerJson.getJSONObject("coordinates");
					ne_lat = coords.getDouble("ne_lat");
					ne_lon = coords.getDouble("ne_lon");

					sw_lat = coords.getDouble("sw_lat");
					sw_lon = coords.getDouble("sw_lon");

					mConfig.setNELat(ne_lat);
					mConfig.setNELon(ne_lon);
					mConfig.setSWLat(sw_lat);
					mConfig.setSWLon(sw_lon);
				}


				// The first matching branch wins. For example, "parking" gives 2, and an unknown
				// type with no kml_url keeps 0. The kml_url check comes before "category", so a
				// category entry that has a kml_url gets 6 and its stage and pin fields are never
				// read.
				int versionCode = 0;

				if (type.equals("gps")) {
					versionCode = 1;
				} else if (type.equals("parking")) {
					versionCode = 2;
				} else if (type.equals("friend_finder")) {
					versionCode = 3;
				} else if (type.equals("roadtrip")) {
					versionCode = 4;
				} else if (type.equals("employee")) {
					versionCode = 5;
				} else if (!innerJson.isNull("kml_url")) {
					versionCode = 6;
					String kmlURL = innerJson.getString("kml_url");
					mConfig.setKmlUrls(kmlURL);
				} else if (type.equals("category")) {
					versionCode = 1000 + 1;

					// Removing the brackets turns a value such as "[3,7]" into "3,7" before it is
					// stored.
					String rawStagesIds = innerJson.getString("stage_ids");
					String stagesIds = rawStagesIds.replace("[", "");
					stagesIds = stagesIds.replace("]", "");
					mConfig.setStageIds(stagesIds);

					String rawSubPinIds = innerJson.getString("pin_subtype_ids");
					String subPinIds = rawSubPinIds.replace("[", "");
					subPinIds = subPinIds.replace("]", "");
					mConfig.setMapPinSubtypeIds(subPinIds);

					mConfig.setSaveKey(innerJson.getString("SaveKey"));
				}

				if (!innerJson.isNull("pinGroupingEnabled")) {
					boolean pinGroupingEnabled = innerJson.getBoolean("pinGroupingEnabled");
					mConfig.setIsPinGroupingEnabled(pinGroupingEnabled);
				}

				mConfig.setId(i);
				mConfig.setAppId(appId);
				mConfig.setTypeKey(versionCode);
				mConfig.setSortOrder(i);
				// Hyphens become underscores, so "main-map" is stored as "main_map".
				mConfig.setLocalKey(name.replace("-", "_"));
				mConfig.setInitialZoom(initialZoom);
				mConfig.setMaxZoom(maxZoom);
				mConfig.setMinZoom(minZoom);
				mConfig.setDisplayName(displayName);
				mConfig.setUpdateKey(saveKey);
				mConfig.setInitialVersionNumber(versionNumber);

				configurations.add(mConfig);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return configurations;
	}

	/**
	 * Given a seeded asset URL produces the name that the file will actually be saved as local to the device.
	 * @param assetURL the URL of the seeded image resources folder
	 * @return the name of the folder that contains the image resources
	 */
	public String getSeededFileName(String assetURL) {
		// The last path segment is kept and every ".zip" in it is removed, so "a/b/park.zip"
		// becomes "park".
		String[] parts = assetURL.split("/");
		String converted = parts[parts.length - 1];
		try {

			converted = converted.replace(".zip", "");

		} catch (Exception e) {

			e.printStackTrace();
		}
		return converted;
	}

	/**
	 * The answer comes directly from the active app preferences.
	 */
	public boolean isLocalized() {

		return PreferencesFactory.getActiveAppPreferences().isLocalizedPackage();
	}

}
