/*
 * Shows a player error screen chosen by two integers passed through newInstance: an error code
 * picks which of four message layouts is visible and a player type picks the logo. Code 404 on
 * player type 0 also clears the stored Spotify token and premium flag in user preferences. Every
 * resume logs a screen view to analytics.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;

public class AudioErrorFragment extends Fragment {

    public static final String ERROR_CODE = "error_code";
    public static final String PLAYER_TYPE = "player_type";
    private LinearLayout noConnectionLayout;
    private LinearLayout noTracksLayout;
    private LinearLayout noPreviewTracksLayout;
    private LinearLayout genericErrorLayout;

    /**
     * Values go into the fragment arguments rather than fields, so they are still readable in
     * onViewCreated after the fragment is recreated.
     */
    public static AudioErrorFragment newInstance(int error, int player) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ERROR_CODE, error);
        args.putInt(PLAYER_TYPE, player);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_error_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments default to 0 if absent, so a missing player type is treated as type 0 below.
        int type = getArguments().getInt(ERROR_CODE);
        int player = getArguments().getInt(PLAYER_TYPE);

        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        noTracksLayout = (LinearLayout) view.findViewById(R.id.no_tracks_layout);
        noPreviewTracksLayout = (LinearLayout) view.findViewById(R.id.no_preview_tracks_layout);
        genericErrorLayout = (LinearLayout) view.findViewById(R.id.generic_error_layout);

        ImageView down = (ImageView) view.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The down arrow acts exactly like the system back button for the hosting
                // activity.
                getActivity().onBackPressed();
            }
        });

        ImageView logo = (ImageView) view.findViewById(R.id.player_logo);
        // Player type 0 is Spotify, anything else SoundCloud
        if (player == 0) {
            logo.setImageResource(R.drawable.spotify_nav_ic);
            if (type == 404) {
                // This runs on every view creation with code 404 and player 0, so showing the
                // screen is enough to drop the saved credentials.
                PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
                PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            }
        } else {
            logo.setImageResource(R.drawable.soundcloud_nav_ic);
        }

        // All four layouts are hidden first so that at most one is visible after the switch.
        noConnectionLayout.setVisibility(View.GONE);
        noTracksLayout.setVisibility(View.GONE);
        noPreviewTracksLayout.setVisibility(View.GONE);
        genericErrorLayout.setVisibility(View.GONE);

        // For example, 402 shows only the no-preview-tracks message, 403 and 404 share the generic
        // message, and any code outside 400–404 leaves every message hidden with only the logo
        // shown.
        switch (type) {
            case 400:
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            case 401:
                noTracksLayout.setVisibility(View.VISIBLE);
                break;
            case 402:
                noPreviewTracksLayout.setVisibility(View.VISIBLE);
                break;
            case 403:
            case 404:
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a view each time the fragment resumes, not only when it is first created.
        AnalyticsManagerVersion4.trackScreenView(getContext(), this.getClass());
    }
}
