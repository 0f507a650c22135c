/*
 * Shows the live radio stream's play/pause button and its current title, artist and album, and
 * drives the shared AudioPlayer singleton. Taps toggle the stream. Metadata arrives through
 * onMetaDataReceived and song details through setSongInfo, and each update goes to the host
 * activity's Callback so the notification can change. The artist and song fields decide whether
 * the share item appears, so changes to them are followed by supportInvalidateOptionsMenu. The
 * player can queue work through scheduleNextCheck, which posts only while the fragment's view
 * exists.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements View.OnClickListener,
		AudioPlayer.MetaDataCallback, AudioPlayer.SongInformationReceiver, MultiRadioCallback {

	public static final String TAG = "RadioFragment";

	private RadioViewHolder holder;
	private Callback callback;

	/**
	 * Null when nothing is known, as after pausing; isSharingEnabled needs both fields to be
	 * non-null.
	 */
	private String song;
	private String artist;
	private boolean toggling;

	/**
	 * Set when playback starts. onMetaDataReceived ignores a title equal to this label, so the
	 * placeholder is never taken for a song.
	 */
	private String loadingLabel;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = castActivity(Callback.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.radio_activity, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup container = (ViewGroup) view.findViewById(R.id.main_content_container);

		View historyButton = view.findViewById(R.id.radio_history);
		if(!PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled())
			historyButton.setVisibility(View.GONE);

		holder = new RadioViewHolder(container);
		//Update the radio info if the radio is currently playing and we're coming back in on it and
		//we aren't using metadata
		if (AudioPlayer.getInstance(this.getActivity().getApplicationContext()).isRadioPlaying() &&
				(PreferencesFactory.getGlobalPreferences().getRadioParseMode() ==
						GlobalPreferences.RadioParseMode.NONE)) {
			onMetaDataReceived(AudioPlayer.getInstance(this.getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
		}

		registerForClickListener(new int[]{ R.id.radio_history, R.id.radio_playpause });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Matches the button icon to the player, whose state may have changed while the fragment
		// was away.
		updatePlayButton(isRadioPlaying());

		if (isRadioPlaying()) {
			// Registers only while playing; when playback starts, togglePlayback does the
			// registering.
			AudioPlayer.getInstance(this.getActivity().getApplicationContext()).registerSongInformationReceiver(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.radio_history) {
			callback.onClickHistory();
		} else if (id == R.id.radio_playpause) {
			togglePlayback();
		} else {
			super.onClick(view);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isSharingEnabled()) {
			inflater.inflate(R.menu.share_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			onClickShare();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onClickShare() {
		if (!isSharingEnabled()) return;
	}

	private boolean isSharingEnabled() {
		return artist != null && song != null && PreferencesFactory.getActiveAppPreferences().getRadioSharingEnabled();
	}

	/**
	 * Both branches call toggleRadio, which flips the player's state; the branch is picked from
	 * the state before that call.
	 */
	private void togglePlayback() {
		if (toggling) return;

		if (isRadioPlaying()) {
			AnalyticsManagerVersion4.trackEvent(
					getActivity(),
					getResources().getString(R.string.analytics_category_radio),
					getResources().getString(R.string.analytics_action_pause));

			AudioPlayer
					.getInstance(getActivity())
					.toggleRadio(
							getActivity(),
							PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(),
							this);

			// Clearing these hides the share item once the menu is invalidated at the end.
			artist = null;
			song = null;

			updatePlayButton(isRadioPlaying());
		} else {
			// Starting needs a network. Without one, a dialog appears and the method returns
			// before the menu is invalidated.
			if (Utils.hasNetwork(getActivity())) {
				AudioPlayer.getInstance(getActivity()).toggleRadio(
						getActivity(),
						PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(),
						this);

				PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl();

				updatePlayButton(isRadioPlaying());

				loadingLabel = getString(R.string.pull_to_refresh_refreshing_label);
				// Puts the loading label into title, artist and album until real metadata arrives,
				// and setSongInfo copies it into song and artist before posting.
				setSongInfo(AudioPlayer.RadioHistorySongItem.make(loadingLabel, loadingLabel, loadingLabel), false);

				AudioPlayer.getInstance(this.getActivity().getApplicationContext()).registerSongInformationReceiver(this);

				// Normally runs right after setSongInfo has stored the loading label, so the
				// notification first shows that label.
				callback.onPlayStarted(song, artist);
			} else {
				Utils.showNoNetworkDialog(getActivity());
				return;
			}
		}

		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	//Set the song information to the holder on the UI thread
	public void setSongInfo(final AudioPlayer.RadioHistorySongItem songItem, final boolean isHistoryPanelVisible) {
		// Just update the holder if this method were called will a null songItem
		if (songItem != null) {
			// Hashes the three strings on screen against the new ones and returns early on a
			// match, so repeated metadata changes nothing. Because setHolderSongInfo upper-cases
			// the artist, a match happens only when the incoming artist has no lower-case letters.
			int oldHash = hashSongInfo(holder.titleView.getText().toString(),
					holder.artistView.getText().toString(),
					holder.albumView.getText().toString());
			int newHash = hashSongInfo(songItem.song, songItem.artist, songItem.album);

			if (oldHash == newHash) return;

			artist = songItem.artist;
			song = songItem.song;
		}

		// The fields are stored before this check, so a detached fragment still keeps the latest
		// song and artist.
		if (getActivity() == null) return;

		try {
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null item or an empty song falls back to the player's most recent metadata string as
		// the title. When the radio is not playing, the radio_start prompt is shown instead of any
		// song.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Just update the holder if this method were called will a null songItem
				if ((songItem == null || songItem.song.isEmpty())) {
					final AudioPlayer.RadioHistorySongItem currentItem = AudioPlayer.RadioHistorySongItem.make(AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
					if (isRadioPlaying()) {
						callback.onPlayStarted(currentItem.song, "");
						setHolderSongInfo(currentItem.song, "", "");
					} else {
						setHolderSongInfo(getString(R.string.radio_start), "", "");
					}
				} else {
					if (isRadioPlaying()) {
						//Update the notification only if the radio is playing.
						setHolderSongInfo(songItem.song, songItem.artist, songItem.album);
						callback.onPlayStarted(songItem.song, songItem.artist);
					} else {
						setHolderSongInfo(getString(R.string.radio_start), "", "");
					}
				}
			}
		});
	}

	//Call this from the UI thread
	public void setHolderSongInfo(String songInfo, String artist, String album) {
		holder.titleView.setText(songInfo);
		holder.artistView.setText(artist.toUpperCase(Locale.getDefault()));
		holder.albumView.setText(album);
	}

	/**
	 * Needs at least three values. Nulls among the first three are replaced with "" in the array
	 * passed in, so null and empty hash the same: ("a", null, null) hashes like ("a", "", "").
	 */
	private static int hashSongInfo(String... values) {
		for (int i = 0; i < 3; i++) {
			if (values[i] == null) values[i] = "";
		}
		return Arrays.hashCode(values);
	}

	private void updatePlayButton(boolean isPlaying) {
		if (isPlaying) {
			holder.playPauseButton.setImageResource(R.drawable.radio_stream_pause_btn);
		} else {
			holder.playPauseButton.setImageResource(R.drawable.radio_stream_play_btn);
		}
	}

	private boolean isRadioPlaying() {
		return AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	//Post the task to the container view after 5 seconds.
	@Override
	public void scheduleNextCheck(Runnable runnable) {
		if(this.getView() != null) {
			// The runnable runs on the UI thread. With no view, nothing is posted and the chain of
			// checks ends.
			this.getView().findViewById(R.id.main_content_container).postDelayed(runnable, 5000);
		}
	}

	@Override
	public void onMetaDataReceived(final String title, final String artist, final String album) {
		String.format("title:%s", title);
		String.format("artist:%s", artist);
		String.format("album:%s", album);
		if (getActivity() == null) return;

		AnalyticsManagerVersion4.trackEvent(
			getActivity(),
			getResources().getString(R.string.analytics_category_radio),
			getResources().getString(R.string.analytics_action_play),
			artist + " - " + title);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only non-empty titles that differ from the loading label reach setSongInfo;
				// artist and album are not filtered.
				if (!title.isEmpty() && !title.equals(loadingLabel)) {
					final AudioPlayer.RadioHistorySongItem currentItem =
							AudioPlayer.RadioHistorySongItem.make(title, artist, album);
					setSongInfo(currentItem, false);
				}
			}
		});
	}

	@Override
	public void otherRadioStartedPlayback() {
		// Acts only while playing, because togglePlayback would otherwise start this stream.
		if (isRadioPlaying())
			togglePlayback();
	}

	/**
	 * Holds the views inside main_content_container. It is built in onViewCreated, so it is null
	 * before that.
	 */
	private static final class RadioViewHolder {

		public View rootView;
		public TextView titleView;
		public TextView artistView;
		public TextView albumView;
		public FestImageView playPauseButton;

		public RadioViewHolder(View rootView) {
			this.rootView = rootView;

			titleView = (TextView) this.rootView.findViewById(R.id.radio_title);
			artistView = (TextView) this.rootView.findViewById(R.id.radio_artist);
			albumView = (TextView) this.rootView.findViewById(R.id.radio_album);

			playPauseButton = (FestImageView) this.rootView.findViewById(R.id.radio_playpause);
		}
	}

	//Interface for RadioActivity to use
	public interface Callback {
		void onClickHistory();

		void onPlayStarted(String artistText, String songTitle);

	}

}
