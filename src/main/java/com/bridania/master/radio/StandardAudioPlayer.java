/*
 * Streams audio from a URL through Android's MediaPlayer behind the FestAudioPlayer interface.
 * initializePlayer makes a new MediaPlayer, clears the current URL and forwards track completion
 * to the listener. play then starts, pauses or resumes depending on the URL and the state. While a
 * stream prepares asynchronously, pause and resume only change the playing flag, and the prepared
 * callback starts playback only if the flag still says playing.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class StandardAudioPlayer extends FestAudioPlayer {

	private MediaPlayer mediaPlayer;
	private String currentUrl = "";
	/**
	 * True from prepareAsync until onPrepared, the span in which MediaPlayer does not accept start
	 * or pause.
	 */
	private boolean preparing;

	private AudioPlayerListener listener;

	@Override
	public void initializePlayer(Context context, final AudioPlayerListener listener) {
		this.listener = listener;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		currentUrl = null;

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (StandardAudioPlayer.this.listener != null) {
					StandardAudioPlayer.this.listener.onSongEnd();
				}
			}
		});

		listener.onInitialized();
	}

	@Override
	public void play(String url) {
		// A null URL starts the stream. Otherwise a playing stream pauses whatever URL is passed,
		// a paused stream with the same URL resumes, and a different URL restarts with that URL.
		if (currentUrl != null) {
			if (isPlaying()) {
				pause();
			} else if (currentUrl.equals(url)) {
				resume();
			} else {
				currentUrl = url;
				startStream(currentUrl);
			}
		} else {
			currentUrl = url;
			startStream(currentUrl);
		}
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			if (!preparing) {
				mediaPlayer.pause();
			}
			setIsPlaying(false);
		}
	}

	@Override
	public void resume() {
		if (!isPlaying()) {
			if (!preparing) {
				mediaPlayer.start();
			}
			setIsPlaying(true);
		}
	}

	@Override
	public void playTrack(String uri) {
		currentUrl = uri;
		startStream(currentUrl);
	}

	@Override
	public void raiseVolume() {
		mediaPlayer.setVolume(1.0f, 1.0f);
	}

	@Override
	public void lowerVolume() {
		// Sets both channels to 20% volume; raiseVolume puts them back to full.
		mediaPlayer.setVolume(0.2f, 0.2f);
	}

	@Override
	public int getCurrentPosition() {
		// A null URL means no stream has started since initialization, so 0 is returned.
		if (mediaPlayer != null && currentUrl != null) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	public void updateTrackPosition(int msec) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public long getPlayingTrackDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	@Override
	public void destroy() {
		listener = null;
		setIsPlaying(false);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startStream(String url) {
		try {
			// reset returns the player to idle, so a new data source can be set even in the middle
			// of playback.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			preparing = true;
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					preparing = false;
					if (isPlaying()) {
						mediaPlayer.start();
					}
				}
			});

			// Marked as playing before preparation ends, so onPrepared starts playback unless
			// pause has cleared the flag in the meantime.
			setIsPlaying(true);
		} catch (Exception e){
			e.printStackTrace();

			// On failure both flags are cleared, so pause and resume treat the player as stopped.
			preparing = false;
			setIsPlaying(false);
		}
	}

}
