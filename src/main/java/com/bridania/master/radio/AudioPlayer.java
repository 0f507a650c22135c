/*
 * Keeps one process-wide player that plays single tracks through a MediaPlayer and radio streams
 * through either an AAC MultiPlayer or an ExoPlayer; starting one kind stops the other. Track
 * progress reaches registered Mp3Listeners through notifyListeners, driven by the MediaPlayer's
 * prepared and completion callbacks and a one-second Timer. Radio song details come either from
 * ICY stream titles or, when a radio info URL and a parse mode are set, from a background
 * RadioInfoFetchTask. That task parses XML, puts new songs at the head of the history list and
 * reschedules itself through the registered SongInformationReceiver while radio plays. Leaving the
 * idle phone call state stops both players.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {
	/**
	 * Receives each stream title from the AAC player's metadata; toggleRadio passes only the
	 * title, with artist and album null.
	 */
	public static interface MetaDataCallback {
		public void onMetaDataReceived(String song, String artist, String album);
	}

	public static final String META_KEY_TITLE = "StreamTitle";
	public static final String META_KEY_ARTIST = "StreamArtist";
	public static final String META_KEY_ALBUM = "StreamAlbum";

	public static final int SOUNDCLOUD_NOTIFICATION_ID = 1000;

	/**
	 * One radio history entry. The constructor replaces null text with empty strings, so equals
	 * and hashCode can call methods on all three fields.
	 */
	public static class RadioHistorySongItem {
		public String song;
		public String artist;
		public String album;
		public String imageUrl = null;
		public String imageSearchUrl;
		
		RadioHistorySongItem(String song, String artist, String album) {
			this.song = song;
			this.artist = artist;
			this.album = album;
			
			// The search URL is built before nulls are replaced, so it is set only when both
			// artist and song were given; spaces become '+', e.g. artist "A B" and song "C" give
			// the term A+B+C.
			if (this.artist != null && this.song != null) {
				this.imageSearchUrl = "http://itunes.apple.com/search?term=" + this.artist.replaceAll(" ", "+") + "+" + this.song.replaceAll(" ", "+");
			} else {
				this.imageSearchUrl = null;
			}
			
			// An item made from a title alone, as toggleRadio does, ends up with artist and album
			// equal to "".
			if (this.song == null) this.song = "";
			if (this.artist == null) this.artist = "";
			if (this.album == null) this.album = "";
		}
		
		public static RadioHistorySongItem make(String song, String artist, String album) {
			return new RadioHistorySongItem(song, artist, album);
		}
		
		/**
		 * Items are equal when song, artist and album all match exactly, case included; the image
		 * fields are ignored. A null or non-item argument gives false, which is how an empty
		 * history counts as no repeat.
		 */
		@Override
		public boolean equals(Object another) {
			if (another == null) {
				return false;
			}
			
			if (!(another instanceof RadioHistorySongItem)) {
				return false;
			}
			
			RadioHistorySongItem rhs = (RadioHistorySongItem)another;
			
			if (rhs == null) {
				return true;
			}
			
			Log.v(logTag, "LHS - song: " + song + ", artist: "  + artist + ", album: "  + album);
			Log.v(logTag, "RHS - song: " + rhs.song + ", artist: "  + rhs.artist + ", album: "  + rhs.album);
			
			/* Contract: song must not be null */
			return song.equals(rhs.song) && artist.equals(rhs.artist) && album.equals(rhs.album);
		}
		
		/**
		 * Uses the same three fields as equals, so equal items get equal hashes.
		 */
		@Override
		public int hashCode() {
			/* NPEs should not be expected in contract */
			return song.hashCode() + artist.hashCode() + album.hashCode();
		}
		
		/**
		 * Shows only the two image fields, not the song text.
		 */
		@Override
		public String toString() {
			return "{" + imageUrl + ", " + imageSearchUrl + "}";
		}
	}
	
	/**
	 * Target of RadioInfoFetchTask: it receives each fetched song and is handed a Runnable that
	 * starts the next fetch. AudioPlayer holds it only through a WeakReference.
	 */
	public static interface SongInformationReceiver {
    	public void setSongInfo(RadioHistorySongItem info, boolean songHasRepeated);
    	public Context getContext();
		public void scheduleNextCheck(Runnable task);
    }

	/**
	 * Callbacks fired by notifyListeners: onReady when a track starts, onUpdate each second with
	 * the position in milliseconds, onDone when a track ends or is stopped. The boolean returned
	 * by onUpdate is ignored.
	 */
	public static interface Mp3Listener {
		public void onDone(long songId, boolean completed);
		public void onReady(long songId);
		public boolean onUpdate(long songId, int position);
	}

	
	/**
	 * Downloads and parses the radio info off the main thread, then on the main thread updates
	 * history and the receiver. While radio plays it asks the receiver to schedule another fetch,
	 * so fetching repeats until radio stops or the receiver is gone.
	 */
	final class RadioInfoFetchTask extends AsyncTask<Void, Void, RadioHistorySongItem> {
		/**
		 * Returns null when no info URL is set, the download yields no stream or parsing throws.
		 * Every parse mode other than OSL uses the default parser.
		 */
		private RadioHistorySongItem fetchRadioInfo() {
			RadioHistorySongItem radioInfo = null;
			
			final String radioInfoUrl = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();			
            if ((radioInfoUrl != null) && (!radioInfoUrl.isEmpty())) {
            	final InputStream xmlStream = Downloader.download(radioInfoUrl);
            	
            	if (xmlStream == null) {
            		Log.e(logTag, "Xml stream is null");
            		return null;
            	}
            	
            	Log.v(logTag, "Xml stream received - Parsing xml");
            	final RadioXmlParser parser;
            				            	
            	switch (PreferencesFactory.getGlobalPreferences().getRadioParseMode()) {
            	case OSL:
            		parser = new OSLRadioXmlParser();
            		break;
            	case DEFAULT:
            		// with default settings, fall-through
            	default:            			
            		parser = new DefaultRadioXmlParser();
            		break;
            	}
            	
            	try {
            		radioInfo = parser.parse(xmlStream);
				} catch (Exception e) {
					e.printStackTrace();
				}            	
            }
            
            return radioInfo;
		}
		
		
        @Override
        protected RadioHistorySongItem doInBackground(Void... params) {
            return fetchRadioInfo();
        }
        
        @Override
        protected void onPostExecute(RadioHistorySongItem info) {
            super.onPostExecute(info);

            SongInformationReceiver receiver = songInfoReceiver.get();

            if(info == null) {
            	if (receiver != null) {
            		receiver.setSongInfo(info, true);
            	}
            	return;
        	} else {
        		Log.v(logTag, "Song Receiver - Updating song info for " + info.song);
        		
        		// @nonmusic items do not update the ui or the history
        		if (!"@nonmusic".equalsIgnoreCase(info.album)) {
	                // Only the newest history entry is compared, so a song that comes back after
	                // another one is added again.
	                final boolean songHasRepeated = isRadioHistorySongItemRepeated(info);
	                
	                statusTitle = "Radio is playing";
	                statusText = "Now Playing on Radio";
	            	statusPrefix = "by";
	                
	            	if (!songHasRepeated) {
	            		// The item enters history only while a receiver is still reachable.
	            		if ((receiver != null)) {
	            			getHistory().add(0, info);
	            		}
	            	}
	            	
	            	// The receiver is told about the song even when it repeated, but only while
	            	// radio plays.
	            	if ((receiver != null) && isRadioPlaying()) {
	            		receiver.setSongInfo(info, songHasRepeated);
	            	}
        		}

        	}        	
        	
        	if ((receiver != null) && isRadioPlaying()) {
        		receiver.scheduleNextCheck(new Runnable() {        			
					@Override
					public void run() {
						Utils.executeSafely(new RadioInfoFetchTask());					
					}
				});
            }
        }        
    }
	
	private static final String logTag = "AudioPlayer";

	/**
	 * Eager singleton. The constructor runs once per process, which matters because
	 * URL.setURLStreamHandlerFactory can succeed only once per JVM.
	 */
	private static final AudioPlayer instance = new AudioPlayer();
	/**
	 * Replaced on every getInstance or setContext call; it is used only when creating the
	 * ExoPlayer.
	 */
	private static Context appContext;
	
	private static String currentUser;

	/**
	 * 0 means no track has started (see hasMp3Started); every listener callback reports this id.
	 */
	private static long currentSongId;
	private static int soundcloudIndex;
	/**
	 * Ticker for the current track. Every path that ends or replaces a track cancels both the
	 * timer and the task before onDone is sent.
	 */
	private static Timer progressTimer;
	private static TimerTask progressTask;
	private static ImageView lastPlayingPlayBtn;
	private static int lastPlayingItemId = -1;

	private static String playingArtist;

	/**
	 * Read and written under this object's monitor through the synchronized radio methods.
	 */
	private boolean radioPlaying = false;
	private boolean radioUsesAac = false;
	private boolean mp3Paused = false;
	/**
	 * Newest first; cleared on every toggleRadio and filled by RadioInfoFetchTask and by ICY
	 * titles.
	 */
	private ArrayList<RadioHistorySongItem> history = new ArrayList<RadioHistorySongItem> ();	
	/**
	 * Keyed by caller id; adding a second listener under an existing id keeps the first one.
	 */
	private HashMap<String, Mp3Listener> 	mp3Listeners = new HashMap<String, Mp3Listener> ();
	/**
	 * Weak so that a registered screen is not kept alive; it starts empty, so get() returns null
	 * until a receiver is registered.
	 */
	private WeakReference<SongInformationReceiver> songInfoReceiver = new WeakReference<SongInformationReceiver>(null);
	private NotificationManager notificationManager = null;
	private TelephonyManager telephonyManager = null;

	/**
	 * Last ICY title seen while no XML source is in use.
	 */
	private String mostCurrentMetaData;
	private String metaDataArtist;
	private String metaDataAlbum;
	private String statusTitle;
	private String statusText;
	private String statusPrefix;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	// This is used for (non-AAC) radio playback
	private SimpleExoPlayer exoPlayer;

	/**
	 * Built once here and reused when the ExoPlayer is created.
	 */
	private TrackSelection.Factory trackSelectionFactory;
	private TrackSelector trackSelector;
	private LoadControl loadControl;

	private final MultiPlayer aacPlayer = new MultiPlayer();

	/**
	 * Wires the MediaPlayer callbacks once and installs the ICY handler so icy URLs can be opened
	 * through URL.
	 */
	private AudioPlayer() {
        trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(null);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        loadControl = new DefaultLoadControl();

		// When a track ends naturally, resets the player, stops the ticker and reports onDone with
		// completed true.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {            
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
				mediaPlayer.reset();

				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer.purge();
					progressTimer = null;
				}

				if (progressTask != null) {
					progressTask.cancel();
				}

				notifyListeners(2, true);
			}
		});

		// Starts playback, replaces any old ticker with one that fires onUpdate after one second
		// and then every second, then reports onReady.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {            
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();

				// A cancelled Timer cannot schedule again, so each track gets a fresh one.
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer.purge();
					progressTimer = null;
				}

				if (progressTask != null) {
					progressTask.cancel();
				}

				progressTask = new TimerTask() {
					public void run() {
						notifyListeners(1, false);
					}
				};      

				progressTimer = new Timer();
				progressTimer.schedule(progressTask, 1000, 1000);
				notifyListeners(0, false);
			}
		});

		try {
			// Only the icy protocol is handled; returning null leaves every other protocol to the
			// default handlers.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					if ("icy".equals(protocol)) {
						return new IcyURLStreamHandler();
					}

					return null;
				}
			});
		}
		catch (Throwable t) { // ignore to run at least non-icy streams 
			// Failure is logged and ignored, so streams with other protocols still play.
			Log.w(logTag, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}
	}

	/**
	 * Both return the singleton and overwrite appContext with the given context.
	 */
	public static AudioPlayer getInstance(Context context) {
		return setContext(context);
	}
	
	public static AudioPlayer setContext(Context context) {
		appContext = context;
		return instance;
	}

	public static String getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(String currentUser) {
		AudioPlayer.currentUser = currentUser;
	}
	
	/**
	 * Clears the artist and song id, so hasMp3Started turns false; the MediaPlayer keeps its
	 * state.
	 */
	public static void resetPlayerWithNewUser(String newUser) {
		setCurrentUser(newUser);
		playingArtist = null;
		currentSongId = 0;
	}

	public long getCurrentSongId() { return currentSongId; }

	public String getPlayingArtist() {
		return playingArtist;
	}

	public void setCurrentSoundcloudIndex(int index) {
		soundcloudIndex = index;
	}

	public int getCurrentSoundcloudIndex() {
		return soundcloudIndex;
	}

	public void addMp3Listener(String id, Mp3Listener listener) {
		synchronized (mp3Listeners) {
			if (!mp3Listeners.containsKey(id)) {
				mp3Listeners.put(id, listener);
			}
		}
	}

	public void removeMp3Listener(String id) {
		synchronized (mp3Listeners) {
			if (mp3Listeners.containsKey(id)) {
				mp3Listeners.remove(id);
			}
		}
	}

	public static void setLastPlayingItemId(int id) {
		lastPlayingItemId = id;
	}

	public static int getLastPlayingItemId() {
		return lastPlayingItemId;
	}

	public static void setLastPlayingPlayBtn(ImageView pl) {
		lastPlayingPlayBtn = pl;
	}

	public static ImageView getLastPlayingPlayBtn() {
		return lastPlayingPlayBtn;
	}

	/**
	 * Stops radio first. If a track is sounding and listeners exist, it stops that track's ticker
	 * and sends onDone(false). The new track then loads asynchronously and onPrepared starts it;
	 * load exceptions are only printed, so no listener hears of them.
	 */
	public void playMp3(String url, long songId, boolean isEvent) {
		if (isRadioPlaying()) {
			stopRadio();  //only one player plays at a time
		}

		if (isMp3Playing()) {
			//if something is playing already, tell the current listeners it is done
			if(!mp3Listeners.isEmpty()){
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer.purge();
					progressTimer = null;
				}

				if (progressTask != null) {
					progressTask.cancel();
				}

				// Sent before currentSongId changes, so listeners receive the old song's id.
				notifyListeners(2, false);
			}
		}


		currentSongId = songId;

		Log.v(logTag, "playMp3(" + url + ")");

		mp3Paused = false;
		try {
			// MediaPlayer accepts a new data source only after reset returns it to the idle state.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void resumeMp3() {
		mediaPlayer.start();
		mp3Paused = false;
	}

	public void pauseMp3() {
		mediaPlayer.pause();
		mp3Paused = true;
	}

	/**
	 * Reports onDone with completed true and clears the paused flag. The overload below lets the
	 * caller choose the flag and leaves mp3Paused unchanged.
	 */
	public void stopMp3() {
		mediaPlayer.reset();

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
		}

		notifyListeners(2, true);
		mp3Paused = false;
	}

	public void stopMp3(boolean notifyListener) {
		mediaPlayer.reset();

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
		}

		notifyListeners(2, notifyListener);
	}

	public boolean isMp3Playing() {
		return mediaPlayer.isPlaying();
	}

	public boolean isMp3Paused() {
		return mp3Paused;
	}

	public boolean hasMp3Started() {
		return (currentSongId != 0);
	}

	synchronized public boolean isRadioPlaying() {
		return radioPlaying;
	}

	/**
	 * Turns radio on or off, stopping any track first when turning on, and clears the history
	 * either way. It then installs a fresh AAC callback that carries this call's MetaDataCallback,
	 * even when radio was just stopped.
	 */
	synchronized public void toggleRadio(Context context, String url, final MetaDataCallback callback) {		
		if (isRadioPlaying()) {
			stopRadio();
			radioPlaying = false;
		} else {
			if (isMp3Playing()) {
				stopMp3(false);  // only one player plays at a time
			}

			startRadio(context, url);
			radioPlaying = true;
		}
		
		// Always clear history when radio is toggled
		history.clear();
		
		aacPlayer.setPlayerCallback(new PlayerCallback() {
			@Override
			public void playerStarted() {
				Log.v(logTag, "PlayerCallback.playerStarted()");
			}

			@Override
			public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
			}

			@Override
			public void playerStopped(int perf) {
				Log.v(logTag, "PlayerCallback.playerStopped(" + perf + ")");
				cancelNotification();
			}

			@Override
			public void playerException(Throwable t) {
				Log.v(logTag, "PlayerCallback.playerException(" + t + ")");
			}

			@Override
			public void playerAudioTrackCreated(AudioTrack at) {}

			@Override
			public void playerMetadata(String key, String value) {
				if (key != null) {
					if (key.equals(META_KEY_TITLE)) {

						// ICY titles feed the callback and history only when no XML source is in
						// use, meaning no info URL or parse mode NONE; getMostCurrentMetaData uses
						// the inverse test.
						if (TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) || 
								PreferencesFactory.getGlobalPreferences().getRadioParseMode() == GlobalPreferences.RadioParseMode.NONE) {
							mostCurrentMetaData = value;
							callback.onMetaDataReceived(value, null, null);
														
							// A title is added only if it differs from the newest entry, e.g.
							// titles A, A, B leave the history as B, A.
							if (getHistory().isEmpty() || !getHistory().get(0).song.equals(value)) {
								getHistory().add(0, RadioHistorySongItem.make(value, null, null));
							}						
						}
					}
				}

				//always reset the metadata artist and album to empty strings
				metaDataArtist = "";
				metaDataAlbum = "";

			}
		});
		
	}
	
	/**
	 * Picks the decoder from global preferences. The ExoPlayer is created on the first non-AAC
	 * start with playWhenReady set, then reused, so preparing each new source starts playback.
	 */
	synchronized private void startRadio(Context context, String url) {
		if (PreferencesFactory.getGlobalPreferences().getRadioDecoderMode() == GlobalPreferences.RadioDecoderMode.AAC_DECODER) {
			radioUsesAac = true;
			aacPlayer.playAsync(url);
		} else {
			radioUsesAac = false;
			if (exoPlayer == null) {
				exoPlayer = ExoPlayerFactory.newSimpleInstance(appContext, trackSelector, loadControl);
				exoPlayer.setPlayWhenReady(true);
			}

			// Produces DataSource instances through which media data is loaded.
			DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
				Util.getUserAgent(context, context.getPackageName()), null);
			// Produces Extractor instances for parsing the media data.
			ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
			// This is the MediaSource representing the media to be played.
			MediaSource audioSource = new ExtractorMediaSource(Uri.parse(url),
				dataSourceFactory, extractorsFactory, null, null);
			// Prepare the player with the source.
			exoPlayer.prepare(audioSource);
		}
	}

	/**
	 * Does nothing unless radio is playing; otherwise it stops the decoder chosen at start and
	 * cancels the notification.
	 */
	synchronized public void stopRadio() {
		if (radioPlaying) {
			// Radio stop flow depends on which decoder is being used.
			if (radioUsesAac) {
				aacPlayer.stop();
			} else {
				// The player started by startRadio is stopped, even if the decoder mode has
				// changed since then.
				exoPlayer.stop();
			}

			radioPlaying = false;
			cancelNotification();
		}
	}

	/**
	 * Code 0 calls onReady, 1 calls onUpdate with the MediaPlayer position and 2 calls onDone with
	 * completed; any other code is ignored.
	 */
	private void notifyListeners(int code, Boolean completed) {

		if(mp3Listeners==null || mp3Listeners.isEmpty()){
			return;
		}

		// Progress updates (code 1) run on the Timer thread, while other calls run on the caller's
		// thread, so the listeners are copied under the map's lock before they are called.
		ArrayList<Mp3Listener> listeners;
		synchronized (mp3Listeners) {
			listeners = new ArrayList<Mp3Listener>(mp3Listeners.values());
		}
		for(Mp3Listener listener : listeners){
			switch (code) {
				case 0:
					listener.onReady(currentSongId);
					break;
				case 1:
					listener.onUpdate(currentSongId, mediaPlayer.getCurrentPosition());
					break;
				case 2:
					listener.onDone(currentSongId, completed);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Does nothing until a receiver has been registered, because the manager is fetched there.
	 */
	private void cancelNotification() {
		if (notificationManager != null) notificationManager.cancel(123);
	}
	
	/**
	 * On the first call only, it fetches system services and starts a call-state listener that
	 * stops both players whenever the phone leaves idle. Each call replaces the weak receiver and,
	 * unless the parse mode is NONE, starts a new fetch loop.
	 */
	public void registerSongInformationReceiver(SongInformationReceiver songInfoReceiver) {
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
		
			telephonyManager = ((TelephonyManager) ContextHelper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(new PhoneStateListener() {
	            public void onCallStateChanged(int state, String incomingNumber){
	                super.onCallStateChanged(state, incomingNumber);
	                if(state != TelephonyManager.CALL_STATE_IDLE) {
	                	stopMp3();
	                	stopRadio();
	                }
	            }
	        }, PhoneStateListener.LISTEN_CALL_STATE);
		}
				
		this.songInfoReceiver = new WeakReference<SongInformationReceiver>(songInfoReceiver);
		if (PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
			Utils.executeSafely(new RadioInfoFetchTask());
		}
	}
	
    public ArrayList<RadioHistorySongItem> getHistory() {        
        return history;
    }
    
    // Contract: Null item is not a repeated item.
    public boolean isRadioHistorySongItemRepeated(RadioHistorySongItem item) {        
        // With an empty history, equals gets null and returns false.
        return item.equals(getHistory().isEmpty() ? null : getHistory().get(0));
    }
    
    /**
     * Returns "" while the XML source supplies song details; otherwise it returns the last ICY
     * title, which is null until one arrives.
     */
    public String getMostCurrentMetaData() {
    	if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) && 
				PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
    		return "";
    	}
    	
    	return mostCurrentMetaData; 
    }
}
