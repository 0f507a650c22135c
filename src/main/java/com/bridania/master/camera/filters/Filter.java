/*
 * Builds the camera filter list from the app database. Each row of the Filters table becomes a
 * Filter, and its overlays are loaded from the ImageOverlays rows that share its FilterId. Only
 * overlays with a known blend mode are kept, and they are sorted by OrderNum. getAllFilters reads
 * rows in JsonArrayIndexColumn order and puts a "no filter" entry, named from a string resource,
 * first. Each Filter keeps its context so isNullFilter can look up that same resource string
 * later.
 */
package com.bridania.master.camera.filters;

import android.content.Context;
import android.database.Cursor;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Filter {
    private static final String TAG = "Filter";

    private final String name;
    private final String description;
    private final List<Overlay> overlays = new ArrayList<>();
    private final String sampleImageUrl;

    private final long filterId;

    private Context context;

    /**
     * Builds the "no filter" entry: its name is the camera_no_filter string, it has no overlays,
     * and its id is 0.
     */
    private Filter(Context context) {
        this.context = context;
        name = this.context.getString(R.string.camera_no_filter);
        description = null;
        sampleImageUrl = null;
        filterId = 0;
    }

    /**
     * Reads the fields from whichever row the cursor currently points at, so the caller must
     * position the cursor first. It then queries every overlay row for this filter's id.
     */
    private Filter(Context context, Cursor cursor, Database db){
        this.context = context;
        name = cursor.getString(cursor.getColumnIndexOrThrow("FilterName"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("FilterDescription"));
        sampleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("FilterSampleImageUrl"));
        filterId = cursor.getInt(cursor.getColumnIndexOrThrow("FilterId"));

        final Cursor overlaysCursor = db.query(
                "ImageOverlays",
                null,
                "FilterId=" + filterId,
                null,
                null,
                null,
                null
        );

        int numOverlays = overlaysCursor.getCount();
        for(int i = 0; i < numOverlays; i++){
            overlaysCursor.moveToPosition(i);
            Overlay overlay = new ImageOverlay(overlaysCursor);
            if(overlay.usesSupportedBlendMode()){ // only add overlays with supported blend modes.
                overlays.add(overlay);
            }
        }

        overlaysCursor.close();

        // Sorting uses Overlay.compareTo, so the overlays end up in ascending OrderNum.
        Collections.sort(overlays);
    }


    public static List<Filter> getAllFilters(Context context) {
        List<Filter> filters = new ArrayList<>();
        List<Filter> illegalFilters = new ArrayList<>();

        final Database db = DatabaseFactory.getAppDatabase();

        final Cursor cursor = db.query(
                "Filters",
                null,
                null,
                null,
                null,
                null,
                "JsonArrayIndexColumn"
        );

        int length = cursor.getCount();

        for(int i = 0; i < length; i++){
            // The same db handle is passed to each new Filter for its overlay query, and this
            // cursor stays open until every row has been read.
            cursor.moveToPosition(i);
            final Filter filter = new Filter(context, cursor, db);

            if(filter.usesIllegalBlenders()){
                illegalFilters.add(filter);
            } else {
                filters.add(filter);
            }
        }

        cursor.close();

        // The result is the no-filter entry at index 0, then the filters from the filters list in
        // query order, then those from illegalFilters. For three database rows the result holds
        // four entries.
        List<Filter> retList = new ArrayList<>(filters);
        retList.addAll(illegalFilters);
        retList.add(0, new Filter(context));

        return retList;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getOverlayImageUrls(){
        List<String> urls = new ArrayList<>();
        for(Overlay overlay : overlays){
            if(overlay instanceof ImageOverlay){
                final String url = ((ImageOverlay) overlay).imageUrl;
                // Null and empty URLs are skipped, so the result can be shorter than
                // getOverlayCount().
                if(url != null && url.length() != 0){
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * Returns true if this filter contains any overlays using illegal blend modes.
     */
    public boolean usesIllegalBlenders(){
        for(Overlay overlay : overlays){
            if(BlendMode.getBlendMode(overlay.mBlendModeId) == null){
                return true;
            }
        }
        return false;
    }

    public String getSampleImageUrl() {
        return sampleImageUrl;
    }

    public long getFilterId() {
        return filterId;
    }

    public int getOverlayCount(){
        return overlays.size();
    }

    /**
     * Returns the field itself, so a caller that changes this list changes this filter's overlays.
     */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    @Override
    public String toString() {
        return "{" + name + " [" + overlays.size() + "]}";
    }

    public boolean isNullFilter() {
        // Matches the name against the resource string the no-filter constructor uses, not the
        // filterId.
        return context.getString(R.string.camera_no_filter).equals(name);
    }
}
