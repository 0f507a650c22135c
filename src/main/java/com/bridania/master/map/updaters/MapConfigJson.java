/*
 * Plain holder for one map entry parsed from the update JSON; MapUpdater fills its fields and
 * reads them to decide on and apply updates.
 */
package com.bridania.master.map.updaters;

public class MapConfigJson {

	protected String updateKey;
	protected String displayName;
	protected String assetUrl;
	protected String stageIds;
	protected String pinSubTypeIds;
	protected String saveKey;
	protected String kmlUrl;
	protected int mapId;
	protected int versionNumber;
	protected long initialZoom;
	protected int maxHeight;
	protected int maxWidth;
	protected double swLat;
	protected double swLon;
	protected double neLat;
	protected double neLon;
}
