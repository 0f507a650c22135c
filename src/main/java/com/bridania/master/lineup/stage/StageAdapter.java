/*
 * Binds a StageDataSet's stage list to list rows that show each stage's name and image, and opens
 * the stage screen when a row is tapped. An adapter built with an EventTypeFilteringManager adds
 * its current event-type ids and filter type to that launch, under the keys StageActivity reads.
 * The two-argument constructor leaves the manager null, so no filter is sent. A missing data set
 * or stage list counts as empty.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

public class StageAdapter extends LifeCycleAdapter {

    protected Context mContext;
    private StageDataSet dataSet;
    /**
     * Null when the two-argument constructor is used; it is checked at click time.
     */
    private EventTypeFilteringManager filteringManager;

    public StageAdapter(Context context, StageDataSet dataSet) {
        mContext = context;
        this.dataSet = dataSet;
    }

    public StageAdapter(Context context, StageDataSet dataSet, EventTypeFilteringManager filteringManager) {
        mContext = context;
        this.dataSet = dataSet;
        this.filteringManager = filteringManager;
    }

    public void setData(StageDataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getCount() {
        // Zero when either the data set or its stage list is null, so the list draws nothing
        // instead of failing.
        return !hasData() ? 0 : dataSet.stageList.size();
    }

    @Override
    public Stage getItem(int i) {
        return !hasData() ? null : dataSet.stageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Stage stage = getItem(position);

        // Recycled rows are reused as they are, so the text, image, tag and listener below are set
        // again on each bind.
        if(convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.times_and_stages_list_item, null);

        TextView timesAndStageName = (TextView) convertView.findViewById(R.id.times_and_stages_stage_name);
        timesAndStageName.setText(stage.getName());

        ImageView stageImage = (ImageView)convertView.findViewById(R.id.stage_list_item_image);

        // The venue icon shows as a placeholder while the stage image loads.
        ImageLoader.loadImageWithPlaceholder(stageImage.getContext(), stage.getListImageUrl(), stageImage, R.drawable.icon_venue);

        // The stage id is stored on the view as a boxed Long, so a click reads the id of the stage
        // now bound to the recycled row; the cast in the listener relies on that type.
        convertView.setTag(stage.getId());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent stageActivity = new Intent(mContext, LaunchManager.getStageActivity(view.getContext()));
                stageActivity.putExtra(StageActivity.EXTRA_STAGE_ID, (Long)view.getTag());
                // Filter extras are read from the manager when the row is clicked, not when it is
                // bound, so a filter changed after the row was drawn still applies.
                if(filteringManager != null){
                    stageActivity.putExtra("event_type_filter_ids", filteringManager.getEventTypeIds());
                    stageActivity.putExtra("event_filter_type", filteringManager.getEventFilterType());
                }

                mContext.startActivity(stageActivity);
            }
        });

        return convertView;
    }

    private boolean hasData() {
        return dataSet != null && dataSet.stageList != null;
    }
}
