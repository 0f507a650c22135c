/*
 * Binds the fragment's push tag list to rows, each showing a tag's display name and a toggle set
 * from its registered flag. A tap on either the row or the toggle flips that tag's registered
 * flag, updates the toggle and calls the listener so the fragment can refresh its master switch.
 * Every call reads the data set's current tagList, so replacing that list on the same data set
 * object changes what the adapter shows.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.PushTag;
import com.bridania.master.view.FestToggle;

public class PushTagAdapter extends LifeCycleAdapter {

    private PushTagSelectionFragment fragment;
    private PushTagSelectionFragment.UrbanAirshipTagDataSet dataSet;
    private LayoutInflater inflater;

    public final static String TAG = "PushTagAdapter";
    protected PushTagSelectionFragment.OnTagItemClick listener;

    public PushTagAdapter(PushTagSelectionFragment tagSelectionFragment, PushTagSelectionFragment.UrbanAirshipTagDataSet data, PushTagSelectionFragment.OnTagItemClick listener) {
        this.fragment = tagSelectionFragment;
        this.dataSet = data;
        // The inflater is taken from the fragment's activity, so the fragment must be attached
        // when the adapter is built.
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.dataSet.tagList.size();
    }

    @Override
    public PushTag getItem(int position) {
        return this.dataSet.tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.getItem(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_tag_item, null);
        }

        final PushTag tag = getItem(position);

        TextView textView = (TextView) convertView.findViewById(R.id.push_tag_title_text);
        if (dataSet.usePreffix) {
            // replace removes every occurrence of the prefix, not only a leading one. For example,
            // with prefix "en_" the name "en_news" is shown as "news".
            textView.setText(tag.getDisplayName().replace(dataSet.preffix, ""));
        } else {
            textView.setText(tag.getDisplayName());
        }

        View button = convertView.findViewById(R.id.push_tag_status_btn);

        setButtonBackground(button, tag.isRegistered());

        // A new listener is created on each bind and captures this position's tag. When a recycled
        // row is rebound, the calls below overwrite the old listener, so a click always acts on
        // the tag currently shown.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View.findViewById also matches the view itself, so the toggle is found whether v
                // is the toggle or the whole row.
                boolean isRegistered = tag.isRegistered();
                tag.setRegistered(!isRegistered);
                // NEW LOGIC: OPPOSITE NOTIFICATION SETTING
                setButtonBackground(v.findViewById(R.id.push_tag_status_btn), !isRegistered);

                // UPDATE THE VIEWS
                listener.onClick();
            }
        };

        button.setOnClickListener(onClickListener);
        convertView.setOnClickListener(onClickListener);

        // The row is tagged with the full display name, prefix included, not the stripped text
        // shown in the title.
        convertView.setTag(tag.getDisplayName());

        return convertView;
    }

    /**
     * Views that are not FestToggle are left unchanged.
     */
    public void setButtonBackground(View button, boolean isRegistered) {
        if (button instanceof FestToggle) {
            if (isRegistered) {
                ((FestToggle) button).setChecked(true);
            } else {
                ((FestToggle) button).setChecked(false);
            }
        }
    }
}
