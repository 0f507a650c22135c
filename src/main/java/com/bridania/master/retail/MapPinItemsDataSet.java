/*
 * Builds a data set of map pin items plus a map from each item's map pin id to its POI model,
 * fetched through ModelCore. The static factories are the entry points: make loads items by id,
 * makeFromMapPinItemList fills the POI map, and makeFromMapPinItemAddTried also keeps the added
 * and tried lists apart.
 */
package com.bridania.master.retail;

import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPinItemsDataSet implements DataSet {
    private static final String TAG = "MapPinItemsDataSet";

    public List<MapPinItems> mapPinItemsList;
    public List<MapPinItems> addedItemsList;
    public List<MapPinItems> triedItemsList;
    public Map<Long, POI> poiMap;

    /**
     * @param mapPinItemIds - the list of ids we want the DataSet to handle
     * @return A "ready-to-use" MapPinItemsDataSet
     */
    static public MapPinItemsDataSet make(List<Long> mapPinItemIds){
        // Loads the items for the given ids and passes them on to the list-based factory.
        List<MapPinItems> mapPinItems = Utils.loadMapPinItemsFromIds(mapPinItemIds);

        return makeFromMapPinItemList(mapPinItems);
    }

    /**
     * @param mapPinItems - the list of MapPinItems we want the DataSet to handle
     * @return A "ready-to-use" MapPinItemsDataSet
     */
    static public MapPinItemsDataSet makeFromMapPinItemList(List<MapPinItems> mapPinItems){
        ModelCore modelCore = ModelCore.getCore();

        MapPinItemsDataSet dataSet = new MapPinItemsDataSet();

        if(dataSet.mapPinItemsList != null){
            dataSet.mapPinItemsList.clear();
        }
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in the data set.
        dataSet.mapPinItemsList = mapPinItems;

        dataSet.poiMap = new HashMap<Long, POI>();

        // A failed lookup, including a null map pin id, leaves that id out of poiMap while the
        // item stays in the list, so code reading poiMap must allow for a missing POI.
        for(MapPinItems mapPinItem: dataSet.mapPinItemsList){
            Long poiId = mapPinItem.getMapPinId();
            try {
                POI poi = (POI) modelCore.requestModel(Model.ModelType.POI, poiId.longValue());
                dataSet.poiMap.put(poiId, poi);
            }
            catch(Exception e){
                //If anything goes wrong just skip this one.
                new StringBuilder("Null POI model returned from id ").append(poiId);
            }
        }

        return dataSet;
    }

    static public MapPinItemsDataSet makeFromMapPinItemAddTried(List<MapPinItems> added, List<MapPinItems> triedItems){
        // Added items come first, then tried ones; an item in both lists appears twice in the
        // combined list, while items sharing a map pin id share one poiMap entry.
        List<MapPinItems> combined = new ArrayList<>();
        combined.addAll(added);
        combined.addAll(triedItems);
        MapPinItemsDataSet dataSet = makeFromMapPinItemList(combined);
        dataSet.addedItemsList = added;
        dataSet.triedItemsList = triedItems;

        return dataSet;
    }
}
