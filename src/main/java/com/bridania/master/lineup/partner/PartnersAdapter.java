/*
 * Binds a PartnersDataSet's partnerList to list rows, with one image per partner. Count, items and
 * ids are read straight from that list, so a position indexes partnerList directly. getView reuses
 * recycled rows through a tagged ViewHolder, loads the partner's 2x image into the row and logs an
 * analytics view event.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.Partners;
import com.bridania.master.util.ImageLoader;

public class PartnersAdapter extends LifeCycleAdapter {

    /**
     * Keeps the row's image view in the row's tag, so a recycled row skips findViewById.
     */
    private static final class ViewHolder {

        public final ImageView imageView;

        public ViewHolder(View view) {

            imageView = (ImageView) view.findViewById(R.id.partnerview);
        }
    }

    protected final PartnersDataSet mData;
    protected final LayoutInflater mInflater;

    public PartnersAdapter(final Context context, final PartnersDataSet data) {

        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {

        return mData.partnerList.size();
    }

    @Override
    public Partners getItem(int position) {

        return mData.partnerList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the partner model's own id, not the row position.
        return getItem(position).getId();
    }

    public String getItemName(int position) {

        return getItem(position).getName();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder viewHolder;
        final Partners partner = mData.partnerList.get(position);

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.partners_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Clears the old bitmap first, so a recycled row does not keep showing the previous
        // partner's image while the new one loads.
        viewHolder.imageView.setImageBitmap(null);

        ImageLoader.loadImage(viewHolder.imageView.getContext(), partner.getImage2x(), viewHolder.imageView);

        // Fires on every bind, so scrolling a row back into view logs another view event for the
        // same partner name.
        AnalyticsManagerVersion4.trackEvent(
                parent.getContext(),
                parent.getContext().getResources().getString(R.string.analytics_category_partner),
                parent.getContext().getResources().getString(R.string.analytics_action_view),
                partner.getName()
        );

        return convertView;
    }
}
