/*
 * Binds a list of tracks to playlist rows that show title, artist and formatted duration, and
 * highlights the row at the current index. The owner calls refresh with the current index and the
 * play state, and that rebinds every row. While playing, the current row shows a now-playing icon
 * in place of its duration. Row taps go to the ItemClickListener as adapter positions.
 */
package com.bridania.master.radio;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<PlaylistRecyclerAdapter.ViewHolder> {
	private List<Track> tracks;
	private ItemClickListener listener;
	/**
	 * -1 matches no position, so no row is highlighted until refresh sets an index.
	 */
	private int currentIndex = -1;
	private boolean playing = false;

	public PlaylistRecyclerAdapter(List<Track> tracks, ItemClickListener listener) {
		this.tracks = tracks;
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, final int position) {
		String title = tracks.get(position).title;
		vh.title.setText(title);
		String artist = tracks.get(position).artist;
		vh.artistName.setText(artist);
		String duration = formatTime(tracks.get(position).duration);
		vh.duration.setText(duration);

		// Only the row equal to currentIndex gets the grey background. The other branches reset
		// the background and both visibilities because a recycled view keeps the look of whichever
		// row it showed before.
		boolean currentTrack = currentIndex == position;

		if (currentTrack) {
			vh.itemView.setBackgroundColor(Color.parseColor("#272727"));
			if (playing) {
				vh.nowPlaying.setVisibility(View.VISIBLE);
				vh.duration.setVisibility(View.GONE);
			} else {
				vh.nowPlaying.setVisibility(View.GONE);
				vh.duration.setVisibility(View.VISIBLE);
			}
		} else {
			vh.itemView.setBackgroundColor(Color.BLACK);
			vh.nowPlaying.setVisibility(View.GONE);
			vh.duration.setVisibility(View.VISIBLE);

		}

		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured when this row was bound.
				listener.onItemClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return tracks.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public ImageView nowPlaying;
		public TextView artistName;
		public TextView duration;

		public ViewHolder(View view) {
			super(view);
			this.title = (TextView)view.findViewById(R.id.track_title);
			this.artistName = (TextView)view.findViewById(R.id.artist_name);
			this.duration = (TextView)view.findViewById(R.id.duration);
			this.nowPlaying = (ImageView)view.findViewById(R.id.now_playing);
		}
	}

	public void refresh(int currentIndex, boolean isPlaying) {
		this.currentIndex = currentIndex;
		this.playing = isPlaying;
		// Rebinds every visible row, so both the previous and the new current row change their
		// look.
		notifyDataSetChanged();
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Turns milliseconds into minutes and seconds and drops whole hours, and %2d pads the minutes
	 * with a space. For example, 125000 ms gives " 2:05", and 3725000 ms (62 min 5 s) also gives "
	 * 2:05".
	 */
	public String formatTime(long time) {
		return (String.format("%2d:%02d",
						                     TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
						                     TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)));
	}

	interface ItemClickListener {
		void onItemClick(int position);
	}
}
