/*
 * Shows a list of map sets read from a bundled raw JSON resource, and opens a tabbed map screen
 * for the one the user picks. onCreateView clears and refills mapDataSets through getJson, then
 * builds the adapter from getMapTitles, so list rows follow the same index order as mapDataSets.
 * onActivityCreated adds a banner header above the rows. A click turns the chosen set's ids text
 * into an int[] with convertString and passes name, type and ids as extras to
 * MultiLevelMapTabActivity.
 */
package com.bridania.master.map.multilevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLevelMapSelectorFragment extends BaseListFragment {

    private View bannerView;
    /**
     * Filled by getJson in JSON array order; each entry's index matches its row in the adapter
     * built from getMapTitles.
     */
    private ArrayList<MapDataSet> mapDataSets = new ArrayList<>();

    /**
     * One entry of the JSON map array; ids stays raw text such as "[104,98]" and is only turned
     * into numbers when its row is clicked.
     */
    public class MapDataSet {
        public String name;
        public String type;
        public String ids;

        public MapDataSet(String name, String type, String ids){
            this.name = name;
            this.type = type;
            this.ids = ids;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_content, container, false);

        // Cleared first so that a recreated view does not append a second copy of every entry.
        mapDataSets.clear();
        getJson();

        String[] mapTitles = getMapTitles();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.multilevel_map_list, mapTitles);
        setListAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListAdapter adapter = null;

        // Detach the adapter so the header view can be added
        if(getListAdapter() != null) {
            adapter = getListAdapter();
            setListAdapter(null);
        }

        bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_selector_banner, null);
        // The false flag makes the banner non-selectable, so tapping it never reaches
        // onListItemClick.
        getListView().addHeaderView(bannerView, null, false);

        if(adapter != null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Uses id rather than position: position counts the banner header, while an ArrayAdapter
        // row's id is its index in the wrapped adapter, which lines up with mapDataSets. Example:
        // the first map row has position 1 but id 0.
        String name = mapDataSets.get((int) id).name;
        String ids = mapDataSets.get((int) id).ids;
        String type =  mapDataSets.get((int) id).type;

        int[] mapIds = convertString(ids);

        Intent nextScreen = new Intent(v.getContext(), MultiLevelMapTabActivity.class);
        nextScreen.putExtra(MultiLevelMapTabActivity.EXTRA_TITLE, name);
        nextScreen.putExtra(MultiLevelMapTabActivity.EXTRA_TYPE, type);
        nextScreen.putExtra(MultiLevelMapTabActivity.EXTRA_IDS, mapIds);

        startActivity(nextScreen);
    }

    /**
     * Reads the raw resource one byte at a time into memory, then parses it. A read or parse
     * failure is only printed, leaving mapDataSets with whatever entries were added before it.
     */
    public void getJson()
    {
        InputStream is = this.getResources().openRawResource(R.raw.map_titles);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int n;
        try {

            while((n = is.read()) != -1){
                outputStream.write(n);
            }

            //JSON file with map IDs is inside raw folder and defines which maps
            //are listed on this list.
            //Structure required is as follows:
            /*
             * {"maps":{"map":[
             * {"name":"MapName1", "type":"GPS", "ids":"[104,98,53,70,55,59]"},
             * {"name":"MapName2", "type":"PNG", "ids":"[105,99]"},
             * {"name":"MapName1", "type":"GPS", "ids":"[101]"}
             * ]}}
             */
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        outputStream.toString();
        try {
            JSONObject jsonObject = new JSONObject(outputStream.toString());
            JSONObject mapObject = jsonObject.getJSONObject("maps");
            JSONArray mapArray = mapObject.getJSONArray("map");

            // Each entry needs name, type and ids as strings; a missing key throws JSONException,
            // which ends the loop at that entry.
            for(int i = 0; i < mapArray.length(); i++ ) {

                String name  = mapArray.getJSONObject(i).getString("name");
                String type = mapArray.getJSONObject(i).getString("type");
                String ids = mapArray.getJSONObject(i).getString("ids");
                mapDataSets.add(new MapDataSet(name, type, ids));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each run of characters other than digits, '-' and '?' with a space, then trims and
     * splits on spaces. Example: "[104,98,53]" becomes " 104 98 53 ", then "104 98 53", then {104,
     * 98, 53}.
     */
    public int[] convertString(String idArray)
    {

        String temp = idArray.replaceAll("[^-?0-9]+"," ");
        temp = temp.trim();
        List intArrayList = Arrays.asList(temp.split(" "));
        int[] intArray = new int[intArrayList.size()];

        for(int i = 0; i < intArrayList.size(); i++) {
            intArray[i] = Integer.valueOf((String)intArrayList.get(i));
        }

        return intArray;
    }

    /**
     * Names come out in mapDataSets order, which lets a clicked row's id index back into
     * mapDataSets.
     */
    public String[] getMapTitles()
    {
        String[] mapTitles = new String[mapDataSets.size()];
        for(int i = 0; i < mapDataSets.size(); i++)
        {
            mapTitles[i] = mapDataSets.get(i).name;
        }
        return mapTitles;
    }
}
