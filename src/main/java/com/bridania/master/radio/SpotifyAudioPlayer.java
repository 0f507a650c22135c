/*
 * Plays Spotify URIs through the Spotify SDK player behind the FestAudioPlayer interface.
 * initializePlayer builds the SDK player from the saved access token and the active app's client
 * id. When that player is ready, the code sets the network status, registers this object for
 * playback and connection events, and then tells the listener. A call made while a player already
 * exists only logs in again. play toggles pause and resume once a URI is set, while playTrack
 * always starts the URI it is given. destroy releases the SDK player and clears the URI and
 * listener, so the next initializePlayer starts over.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyAudioPlayer extends FestAudioPlayer implements ConnectionStateCallback, Player.NotificationCallback  {

	private Context context;
	private SpotifyPlayer spotifyPlayer;
	public static final int REQUEST_CODE = 1337;

	/**
	 * Empty means no track has been started, and play uses that to choose between starting and
	 * toggling.
	 */
	private String currentUri = "";

	private AudioPlayerListener listener;

	@Override
	public void initializePlayer(final Context context, final AudioPlayerListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;

		final String accessToken = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
		final String spotifyClientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();

		// With no player and no client id, nothing happens and the listener is never told the
		// player is ready.
		if (spotifyPlayer == null && spotifyClientId != null) {

			final Config playerConfig = new Config(context, accessToken, spotifyClientId);

			spotifyPlayer = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
				@Override
				public void onInitialized(SpotifyPlayer player) {
					// Connectivity is read once, at initialization.
					Connectivity connectivity = getNetworkConnectivity(context);
					spotifyPlayer.setConnectivityStatus(new Player.OperationCallback(){
						@Override
						public void onSuccess() {}

						@Override
						public void onError(com.spotify.sdk.android.player.Error error) {}
					}, connectivity);

					spotifyPlayer.addNotificationCallback(SpotifyAudioPlayer.this);
					spotifyPlayer.addConnectionStateCallback(SpotifyAudioPlayer.this);
					// The listener hears only after both callbacks are registered, so SDK events
					// from then on reach this object.
					SpotifyAudioPlayer.this.listener.onInitialized();
				}

				@Override
				public void onError(Throwable throwable) { }
			});
		} else if (spotifyPlayer != null) {
			// An existing player logs in again with the token just read from preferences.
			spotifyPlayer.login(accessToken);
		}
	}

	@Override
	public void play(final String uri) {
		// Once a URI is set, the uri argument is ignored and the call only pauses or resumes;
		// playTrack switches tracks.
		if (currentUri != null && !currentUri.equals("")) {
			if (isPlaying()) {
				pause();
			} else {
				resume();
			}
		} else {
			this.currentUri = uri;
			spotifyPlayer.playUri(new Player.OperationCallback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(com.spotify.sdk.android.player.Error error) {
					error.name();
				}
			}, uri, 0, 0);
			// Marked as playing at once, without waiting for the SDK to confirm.
			setIsPlaying(true);
		}
	}

	@Override
	public void pause() {
		if (spotifyPlayer == null) return;

		spotifyPlayer.pause(new Player.OperationCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(com.spotify.sdk.android.player.Error error) {
				error.name();
			}
		});
		setIsPlaying(false);
	}

	@Override
	public void resume() {
		// Does nothing when the player is already marked as playing.
		if(!isPlaying()) {
			spotifyPlayer.resume(new Player.OperationCallback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(com.spotify.sdk.android.player.Error error) {
					error.name();
				}
			});
			setIsPlaying(true);
		}
	}

	@Override
	public void playTrack(String uri) {
		this.currentUri = uri;
		spotifyPlayer.playUri(new Player.OperationCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(com.spotify.sdk.android.player.Error error) {
				error.name();
				setIsPlaying(false);
			}
		}, uri, 0, 0);
		// The flag is set to true right away, and onError sets it back to false only if the SDK
		// reports a failure.
		setIsPlaying(true);
	}

	public void raiseVolume() {

	}

	public void lowerVolume() {

	}

	public int getCurrentPosition() {
		if (spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null) {
			// The SDK gives the position in milliseconds as a long, and it is narrowed to int
			// here.
			return (int) spotifyPlayer.getPlaybackState().positionMs;
		} else {
			return 0;
		}
	}

	public void updateTrackPosition(int msec) {
		// Seeks only while the SDK reports that it is playing.
		if (spotifyPlayer != null && spotifyPlayer.getPlaybackState().isPlaying) {
			spotifyPlayer.seekToPosition(new Player.OperationCallback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(com.spotify.sdk.android.player.Error error) {

				}
			}, msec);
		}
	}

	@Override
	public long getPlayingTrackDuration() {
		// Returns 0 unless there is a player with metadata and a current track.
		if (spotifyPlayer != null &&
				spotifyPlayer.getMetadata() != null &&
				spotifyPlayer.getMetadata().currentTrack != null) {
			return spotifyPlayer.getMetadata().currentTrack.durationMs;
		} else {
			return 0;
		}
	}

	@Override
	public void destroy() {
		listener = null;
		currentUri = "";
		setIsPlaying(false);
		if (spotifyPlayer != null) {
			// Releases the SDK player registered for this object, and clearing the field makes
			// initializePlayer build a new one.
			Spotify.destroyPlayer(this);
			spotifyPlayer = null;
		}
	}

	@Override
	public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
		listener.onLoginError();
	}

	@Override
	public void onLoggedIn() {

	}

	@Override
	public void onLoggedOut() {

	}

	@Override
	public void onTemporaryError() {

	}

	@Override
	public void onConnectionMessage(String message) {

	}

	@Override
	public void onPlaybackError(com.spotify.sdk.android.player.Error error) {

	}

	@Override
	public void onPlaybackEvent(PlayerEvent playerEvent) {
		// Events are compared by name. Audio delivery done is reported as the end of the song, and
		// lost permission is reported with a string resource message.
		if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
			if (listener != null) listener.onSongEnd();
		} else if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())) {
			if (listener != null) listener.onPermissionError(context.getString(R.string.spotify_permission_error_message));
		}

	}

	// Maps the active network to the player's connectivity status
	static Connectivity getNetworkConnectivity(Context context) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A missing or disconnected network gives OFFLINE; otherwise the SDK maps the Android
		// network type.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return Connectivity.fromNetworkType(activeNetworkInfo.getType());
		}
		return Connectivity.OFFLINE;
	}
}
