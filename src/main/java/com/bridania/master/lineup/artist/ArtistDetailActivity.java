package com.bridania.master.lineup.artist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts ArtistDetailFragment for one artist, optionally opened at one of its events and with the
 * lineup's event type filter, and carries out the fragment's clicks: links, the player, stage,
 * event type, reviews, tickets and registration.
 */
public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.Callback {

    public static final String EXTRA_OPEN_ARTIST_REQUEST = ArtistDetailFragment.ARG_OPEN_ARTIST_REQUEST;
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = ArtistDetailFragment.ARG_SPECIFIC_EVENT_REQUEST;

    private static final long NO_ID = -1;

    public static Intent createArtistIntent(Context context, long artistId) {
        return createEventIntent(context, artistId, NO_ID, null, null);
    }

    public static Intent createArtistIntent(Context context, long artistId, long[] eventTypeFilterIds, String filterType) {
        return createEventIntent(context, artistId, NO_ID, eventTypeFilterIds, filterType);
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return createEventIntent(context, artistId, eventId, null, null);
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeFilterIds, String filterType) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", filterType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(
                    intent.getLongExtra(EXTRA_OPEN_ARTIST_REQUEST, NO_ID),
                    intent.getLongExtra(EXTRA_SPECIFIC_EVENT_REQUEST, NO_ID),
                    intent.getLongArrayExtra("event_type_filter_ids"),
                    intent.getStringExtra("event_filter_type"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    /** An external link: the app that handles it, or the browser. */
    private void openLink(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            openWebPage(url);
        }
    }

    private void openWebPage(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    /** The in-app player: type 0 plays a Spotify link, type 1 a SoundCloud link. */
    private void openPlayer(int type, String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    public void onClickWebsite(String website) {
        openWebPage(website);
    }

    @Override
    public void onClickFacebook(String facebook) {
        openLink(facebook);
    }

    @Override
    public void onClickInstagram(String instagram) {
        openLink(instagram);
    }

    @Override
    public void onClickTwitter(String twitter) {
        openLink("https://www.twitter.com/" + twitter);
    }

    @Override
    public void onClickSpotify(String spotify) {
        openPlayer(0, spotify);
    }

    @Override
    public void onClickVideo(String video) {
        openLink(video);
    }

    @Override
    public void onClickSoundCloud(String soundCloud) {
        openPlayer(1, soundCloud);
    }

    @Override
    public void onClickTickets(String tickets) {
        openWebPage(tickets);
    }

    @Override
    public void onClickRegister(String registrationUrl) {
        openWebPage(registrationUrl);
    }

    @Override
    public void onClickStage(long stageId) {
        Intent intent = new Intent(this, StageActivity.class);
        intent.putExtra(StageActivity.EXTRA_STAGE_ID, stageId);
        startActivity(intent);
    }

    @Override
    public void onClickEvent(long eventId, long artistId) {
        startActivity(createEventIntent(this, artistId, eventId));
    }

    @Override
    public void onClickEventType(long eventTypeId) {
        startActivity(EventTypeListActivity.createIntent(this, eventTypeId));
    }

    /** The artists of a multi-artist event, in a list; one opens that artist. */
    @Override
    public void onClickParticipants(final long eventId) {
        final List<Artist> artists = new ArrayList<>();
        for (Long artistId : ModelQueries.getEventArtists(DatabaseFactory.getAppDatabase(), eventId)) {
            try {
                artists.add((Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId));
            } catch (Exception e) {
                // an artist missing from the package is left out
            }
        }
        String[] names = new String[artists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = artists.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.artist_detail_participants)
                .setItems(names, (dialog, which) ->
                        startActivity(createEventIntent(this, artists.get(which).getId(), eventId)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClickReviews(long eventId) {
        Intent intent = new Intent(this, EventReviewActivity.class);
        intent.putExtra(EventReviewActivity.EXTRA_EVENT_ID, eventId);
        startActivity(intent);
    }

    /** As on the reviews screen: reviews open once the event has started. */
    @Override
    public void onClickWriteReview(long eventId) {
        Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            return;
        }
        if (TimeUtils.getCurrentUserTime() < event.getUTCStart()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.artist_detail_come_back_review)
                    .setPositiveButton(getString(R.string.camera_ok), null)
                    .show();
            return;
        }
        ReviewDialogFragment.newEventInstance(event).show(getSupportFragmentManager(), "review_dialog");
    }
}
