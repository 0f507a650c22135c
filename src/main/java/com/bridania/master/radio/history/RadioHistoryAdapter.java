/*
 * Feeds the radio history list, where each row shows one song item's song, upper-cased artist and
 * album, taken from the list reference given at construction. Every position reports itself
 * disabled, so the list does not handle item selection. Instead each row view gets its own click
 * listener. When the active app preferences allow history play search, that listener looks up the
 * row's song through Utils.searchOnPlay, using the item stored as the row's tag.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RadioHistoryAdapter extends BaseAdapter {

    private final static String TAG = RadioHistoryAdapter.class.getSimpleName();
    private static final Lock lock = new ReentrantLock();

    private final Context                                   context;
    /**
     * Held by reference, so changes made to this list elsewhere show up only after
     * notifyDataSetChanged is called.
     */
    private final List<AudioPlayer.RadioHistorySongItem>    items;

    public RadioHistoryAdapter(final Context context, final List<AudioPlayer.RadioHistorySongItem> records) {
        this.context = context;
        this.items = records;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a fresh row is inflated.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.radio_history_list_item, null);
        }

        final ViewHolder holder = new ViewHolder(convertView);

        final AudioPlayer.RadioHistorySongItem songItem = items.get(position);
        holder.songText.setText(songItem.song);
        holder.artistText.setText(songItem.artist.toUpperCase());
        holder.albumText.setText(songItem.album);

        new StringBuilder("Song item: ").append(songItem.song).append(" ").append(songItem.artist).append(" ")
                .append(songItem.album);

        // The item is stored as the tag, so the click listener reads this row's current item even
        // after the view is recycled for another position.
        convertView.setTag(songItem);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is read at click time, so toggling it takes effect without
                // rebuilding the list.
                if(PreferencesFactory.getActiveAppPreferences().isRadioHistoryPlaySearchEnabled()) {
                    AudioPlayer.RadioHistorySongItem songitem = (AudioPlayer.RadioHistorySongItem) v.getTag();
                    Utils.searchOnPlay(context, songitem.artist, songitem.song);
                }
            }
        });

        return convertView;
    }

    private static final class ViewHolder {

        public final View itemView;
        public final TextView songText;
        public final TextView artistText;
        public final TextView albumText;

        public ViewHolder(final View itemView) {
            this.itemView = itemView;

            this.songText = (TextView) itemView.findViewById(R.id.radio_history_list_item_song);
            this.artistText = (TextView) itemView.findViewById(R.id.radio_history_list_item_artist);
            this.albumText = (TextView) itemView.findViewById(R.id.radio_history_list_item_album);
        }

    }
}
