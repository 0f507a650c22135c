/*
 * Shows a playlist player screen for one of two sources, picked by the "type" argument. Type 0
 * loads a Spotify playlist, and any other value loads a SoundCloud user's tracks, with "data"
 * naming which one. The fragment never plays audio itself: it sends commands to an
 * AudioBroadcastManager and redraws itself from that manager's callbacks. Each resume registers
 * the receiver and asks whether the player is already initialized. onInitializationCheck then
 * loads tracks, reuses the running playlist, or resets the player, after which onResetComplete
 * loads tracks. Free Spotify mode (type 0 without premium) hides the list, disables seeking and
 * previous, shuffles the tracks and caps each track at 30 seconds.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class AudioPlayerFragment extends Fragment implements AudioBroadcastManager.AudioBroadcastManagerListener {
    public static final String TAG = "AudioPlayerFragment";
    /**
     * Read from user preferences in onCreateView. Together with type it decides free mode through
     * shouldHidePlaylist, and whether a track's own duration is trusted in onUpdateView.
     */
    boolean premium = false;
    /**
     * 0 selects the Spotify path. loadTracks treats every other value as SoundCloud, while the
     * logo link and analytics handle only 1 explicitly.
     */
    private int type;
    /**
     * Identifier handed to the API clients. For type 0 the logo opens it directly as a URI, and
     * for type 1 it is appended to the SoundCloud site address.
     */
    private String data;
    /**
     * Null until onTracksLoaded runs; updatePlayerView and onPause use that null check to tell
     * whether a playlist exists yet.
     */
    private ArrayList<Track> tracks;
    private AudioBroadcastManager broadcastManager;
    private PlaylistRecyclerAdapter playlistAdapter;
    private ImageView headerImage, albumArt;
    private TextView trackTitle, artistName, startingTime, endingTime;
    private SeekBar seekBar;
    private FestImageView playPauseButton, nextButton, previousButton;
    /**
     * Mirrors the manager's current index because onUpdateView overwrites it; playTrack compares
     * against it to choose between switching tracks and toggling playback.
     */
    private int currentTrackIndex = 0;
    private RecyclerView recyclerView;
    SpotifyAuthFailedListener authFailedListener;
    OnErrorListener errorListener;
    /**
     * True while the user drags the seek bar and for 300 ms after release, so position updates
     * from the player do not move the thumb in the meantime.
     */
    private boolean isSeeking = false;

    public AudioPlayerFragment() {
    }

    /**
     * Arguments travel in a Bundle so they survive fragment recreation; onCreateView reads them
     * back.
     */
    public static AudioPlayerFragment newInstance(int type, String data) {
        AudioPlayerFragment audioPlayerFragment = new AudioPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("data", data);
        audioPlayerFragment.setArguments(bundle);

        return audioPlayerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be set before shouldHidePlaylist runs below, since the layout choice depends on it.
        premium = PreferencesFactory.getFestUserPreferences().isSpotifyPremium();

        type = getArguments().getInt("type");
        data = getArguments().getString("data");

        //If we are playing a free Spotify playlist, we don't show the rest of the playlist
        if (shouldHidePlaylist()) {
            return inflater.inflate(R.layout.audio_player_no_playlist_fragment, container, false);
        } else {
            return inflater.inflate(R.layout.audio_player_fragment, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both layouts must provide every id looked up here, because the results are used without
        // null checks.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        headerImage = (ImageView) view.findViewById(R.id.header_image);
        albumArt = (ImageView) view.findViewById(R.id.album_art);
        trackTitle = (TextView) view.findViewById(R.id.track_title);
        artistName = (TextView) view.findViewById(R.id.artist_name);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        startingTime = (TextView) view.findViewById(R.id.starting_time);
        endingTime = (TextView) view.findViewById(R.id.ending_time);
        playPauseButton = (FestImageView) view.findViewById(R.id.radio_play_pause);
        nextButton = (FestImageView) view.findViewById(R.id.radio_next);
        previousButton = (FestImageView) view.findViewById(R.id.radio_previous);
        ImageView playerLogo = (ImageView) view.findViewById(R.id.player_logo);

        view.findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //Set player logo and link to player app
        if (type == 0) {
            playerLogo.setImageResource(R.drawable.spotify_nav_ic);
        } else {
            playerLogo.setImageResource(R.drawable.soundcloud_nav_ic);
        }
        playerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playerType = null;
                String url = null;

                // If the matching app is installed, the content opens in it; otherwise the Play
                // Store page for that package is opened instead.
                if (type == 0) {
                    playerType = "com.spotify.music";
                    url = data;
                } else if (type == 1) {
                    playerType = "com.soundcloud.android";
                    url = "https://soundcloud.com/" + data;
                }

                if (Utils.isAppInstalled(getContext(), playerType)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + playerType));
                    startActivity(intent);
                }
            }
        });

        seekBar.setPadding(0, 15, 0, 15);
        // In free mode no change listener is attached, so isSeeking stays false and every position
        // update reaches the bar.
        if (shouldHidePlaylist()) {
            seekBar.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
        } else {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // The flag is true only for changes made by the user, so only dragging updates
                    // the elapsed label here. Programmatic changes set their own label in updateUi
                    // and onUpdateCurrentPosition.
                    if (b) {
                        startingTime.setText(formatTime(seekBar.getProgress()));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress is in milliseconds because updateUi sets the bar's maximum to the
                    // track duration in milliseconds.
                    broadcastManager.userChangePosition(seekBar.getProgress());
                    // The short delay stops position broadcasts sent before the seek took effect
                    // from snapping the thumb back.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSeeking = false;
                        }
                    }, 300);
                }
            });
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        // In free mode previous stays inert and is drawn with the greyed drawable.
        if (!shouldHidePlaylist()) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPrevious();
                }
            });
        } else {
            previousButton.setOnClickListener(null);
            previousButton.setImageResource(R.drawable.radio_previous_btn_s);
        }

        // Created last, once every view exists. onResume, which follows onViewCreated, registers
        // it and starts the initialization check.
        broadcastManager = new AudioBroadcastManager(getActivity(), this);
    }

    /**
     * Fetches tracks asynchronously from the chosen service and passes them to onTracksLoaded with
     * resetPlaylist true, so the manager builds a new player. Empty results and failures go to the
     * hosting activity's listeners instead.
     */
    private void loadTracks() {
        if (type == 0) {
            SpotifyApiClient.getPlaylistTracks(getContext(), data, new SpotifyApiClient.OnSpotifyPlaylistListener() {
                        @Override
                        public void onFinished(Playlist playlist) {
                            if (playlist.trackList.size() == 0) {
                                errorListener.onError(401);
                            } else {
                                // Without premium, only tracks whose streamUrl is not the literal
                                // text "null" are kept, and each kept track's duration is forced
                                // to 30000 ms. For example, 10 tracks with 4 lacking streams
                                // leaves 6 tracks of 30 s each. If none remain, code 402 is
                                // reported and nothing plays.
                                if(!premium) {
                                    ArrayList<Track> playableTracks = new ArrayList<>();
                                    for (Track t : playlist.trackList) {
                                        if (!t.streamUrl.equals("null")) {
                                            if(!premium) {
                                                t.duration = 30000;
                                            }
                                            playableTracks.add(t);
                                        }
                                    }
                                    playlist.trackList = playableTracks;
                                    if (playlist.trackList.size() == 0) {
                                        errorListener.onError(402);
                                        return;
                                    }
                                }
                                //If whe are playing a free playlist, we need to randomize it
                                if (shouldHidePlaylist()) {
                                    Collections.shuffle(playlist.trackList);
                                }
                                onTracksLoaded(playlist.trackList, true);
                            }
                        }

                        @Override
                        public void onError(int responseCode) {
                            // A 401 from the Spotify client goes to authFailedListener; every
                            // other code is reported as 403.
                            if (responseCode == 401) {
                                //Spotify rejected the authorization
                                authFailedListener.onSpotifyAuthFailed();
                            } else {
                                // Other error
                                errorListener.onError(403);
                            }
                        }
                    }
            );
        } else {
            SoundcloudApiClient.getUserTracks(getContext(), data, new SoundcloudApiClient.OnSoundcloudListener() {
                @Override
                public void onFinished(ArrayList<Track> tracks) {
                    // An empty SoundCloud result is reported with the same code as an empty
                    // Spotify playlist.
                    if (tracks.size() == 0) {
                        errorListener.onError(401);
                    } else {
                        onTracksLoaded(tracks, true);
                    }
                }

                @Override
                public void onError() {
                    errorListener.onError(403);
                }
            });
        }
    }

    //Spotify free playlists are shuffled, so we don't show the tracks or the previous button
    final boolean shouldHidePlaylist() {
        return (type == 0 && !premium);
    }

    /**
     * With resetPlaylist true, the list is new and the player is initialized with it. With false,
     * the manager already holds this list, so only a view refresh is requested. The adapter is
     * rebuilt in both cases. Returns early once the fragment is detached, since API callbacks can
     * arrive late.
     */
    final void onTracksLoaded(ArrayList<Track> tracks, boolean resetPlaylist) {
        if(getActivity() == null || tracks == null) {
            return;
        }
        this.tracks = tracks;
        if (resetPlaylist) {
            if (getActivity() != null) {
                broadcastManager.initializePlayer(premium, type, data, tracks);
            }
        } else {
            updatePlayerView();
        }
        playlistAdapter = new PlaylistRecyclerAdapter(tracks, new PlaylistRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });
        recyclerView.setAdapter(playlistAdapter);
    }

    /**
     * The answer arrives later through onUpdateView. This is skipped before tracks exist because
     * onUpdateView indexes into tracks.
     */
    private void updatePlayerView() {
        if (tracks == null) {
            return;
        }

        broadcastManager.requestUpdatePlayerView();
    }

    public void play() {
        broadcastManager.play();
    }

    /**
     * Positions are adapter rows, which match indices in the list handed to the manager.
     */
    public void playTrack(int position) {
        //If it is the same track, just resume or pause it
        if (currentTrackIndex != position) {
            currentTrackIndex = position;
            broadcastManager.playTrack(position);
        } else {
            broadcastManager.play();
        }
    }

    public void playNext() {
        broadcastManager.playNext();
    }

    public void playPrevious() {
        broadcastManager.playPrevious();
    }

    /**
     * Redraws the whole player for one track. It sets art, titles, the time labels, the seek
     * range, the play/pause icon, greyed states for previous and next, and the list's highlighted
     * row.
     */
    public void updateUi(int position, String artUrl, String trackName, String artistName, long trackDuration, boolean isPlaying, int currentTrackPosition) {
        ImageLoader.loadBlurredImage(getContext(), artUrl, headerImage);
        ImageLoader.loadImage(getContext(), artUrl, albumArt);
        this.trackTitle.setText(trackName);
        this.artistName.setText(artistName);

        //Marquee on track name
        this.trackTitle.setSelected(false);
        this.trackTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackTitle.setSelected(true);
            }
        }, 1000);

        String formattedTime = formatTime(trackDuration);

        // Both the maximum and the progress are in milliseconds, so player positions map directly
        // onto the bar.
        seekBar.setMax((int) trackDuration);
        endingTime.setText(formattedTime);
        startingTime.setText(formatTime(currentTrackPosition));
        seekBar.setProgress(currentTrackPosition);

        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.radio_pause_btn);
        } else {
            playPauseButton.setImageResource(R.drawable.radio_play_btn);
        }

        // Previous is greyed on the first track, and always in free mode.
        if (position == 0 || shouldHidePlaylist()) {
            previousButton.setImageResource(R.drawable.radio_previous_btn_s);
        } else {
            previousButton.setImageResource(R.drawable.radio_previous_btn);
        }

        // Next is greyed on the last track only when the list is shown; in free mode it always
        // stays active.
        if (position == tracks.size() - 1 && !shouldHidePlaylist()) {
            nextButton.setImageResource(R.drawable.radio_next_btn_s);
        } else {
            nextButton.setImageResource(R.drawable.radio_next_btn);
        }

        playlistAdapter.refresh(position, isPlaying);
    }

    //Format time in ms in mm:ss
    public String formatTime(long milliseconds) {
        String formatedTime = String.format("%2d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1)
        );
        return formatedTime;
    }

    @Override
    public void onInitialized() {
        updatePlayerView();
    }

    @Override
    public void onUpdateView(int position, String trackId, int numberOfTracks, String trackName, String artistName, String artUrl, long duration, int currentTrackPosition, boolean isPlaying) {
        this.currentTrackIndex = position;

        long duration_new;

        //Fall back to the 30-second preview length when no duration is reported or the user is on free Spotify
        if (duration != 0 && (type != 0 || premium)) {
            duration_new = tracks.get(currentTrackIndex).duration;
        } else {
            duration_new = 30000;
        }

        updateUi(currentTrackIndex, artUrl, trackName, artistName, duration_new, isPlaying, currentTrackPosition);
    }

    @Override
    public void onInitializationCheck(boolean checkInitializationResult, int typeCheck, String dataCheck, ArrayList<Track> tracks) {
        if (!checkInitializationResult) {
            //The media player isn't playing anything
            loadTracks();
        } else if (dataCheck.equals(data) && type == typeCheck) {
            //The media player was playing the same playlist
            onTracksLoaded(tracks, false);
        } else {
            //The media player was playing another playlist, reset it
            broadcastManager.resetPlayer();
        }
        broadcastManager.removeNotification();
    }

    @Override
    public void onResetComplete() {
        loadTracks();
    }

    @Override
    public void onUpdateCurrentPosition(int currentPosition) {
        // Updates are ignored while the user drags, so the thumb stays under their finger.
        if (!isSeeking) {
            startingTime.setText(formatTime(currentPosition));
            seekBar.setProgress(currentPosition);
        }
    }

    @Override
    public void onLoginError() {
        // Login failures are reported to the activity as code 404.
        errorListener.onError(404);
    }

    @Override
    public void onPermissionError(String error) {
        // The dialog only shows the message; its OK button just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.playback_error_message))
                .setMessage(error)
                .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
        builder.show();
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check's answer arrives in onInitializationCheck, which decides whether to load,
        // reuse or reset.
        if (broadcastManager != null) {
            broadcastManager.registerReceiver();
            broadcastManager.checkIfInitialized();
        }

        if (type == 0) {
            AnalyticsManagerVersion4.trackScreenView(getContext(), getString(R.string.spotify_radio));
        } else if (type == 1) {
            AnalyticsManagerVersion4.trackScreenView(getContext(), getString(R.string.soundcloud_radio));
        }
    }

    @Override
    public void onPause() {
        // A notification is shown only when a playlist was loaded; onInitializationCheck removes
        // it on the next resume.
        if (tracks != null) {
            //We show the notification if we are leaving the Fragment, the user might be returning or leaving the app
            broadcastManager.showNotification();
        }
        if (broadcastManager != null) {
            broadcastManager.unRegisterReceiver();
        }

        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement both listener interfaces; a failed cast is rethrown
        // with the activity named.
        super.onAttach(activity);

        try {
            authFailedListener = (SpotifyAuthFailedListener) activity;
            errorListener = (OnErrorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SpotifyAuthFailedListener");
        }
    }

    /**
     * Implemented by the host activity; called when the Spotify client answers with 401.
     */
    public interface SpotifyAuthFailedListener {
        public void onSpotifyAuthFailed();
    }

    /**
     * Implemented by the host activity; it receives the numeric codes passed from loadTracks and
     * onLoginError.
     */
    public interface OnErrorListener {
        public void onError(int errorCode);
    }
}
