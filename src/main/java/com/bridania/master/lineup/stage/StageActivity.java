/*
 * Shows one stage, whose id arrives in the launching intent, by placing a StageFragment in the
 * content frame, and acts as that fragment's callback for ticket links and artist taps. The
 * optional event-type filter read from the extras goes to the fragment and is forwarded again when
 * an artist is opened, so the same filter follows the user to the next screen.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class StageActivity extends ProfileActivity implements StageFragment.Callback {

    public static final String EXTRA_STAGE_ID = "StageId";
    protected long mStageId;
    /**
     * Both filter values are null when the launcher did not add them, because Bundle returns null
     * for absent keys.
     */
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The stage id is required here, while the two filter extras below are optional.
        mStageId = BundleChecker.getExtraOrThrow(StageActivity.EXTRA_STAGE_ID, Long.class, bundle);
        eventTypeFilterIds = bundle.getLongArray("event_type_filter_ids");
        eventFilterType = bundle.getString("event_filter_type");

        Crashlytics.log("Stage Id: " + mStageId);

        try{
            // Any failure looking up the stage or building the fragment is only printed, which
            // leaves the screen without content rather than closing it.
            Stage stage = (Stage)ModelCore.getCore().requestModel(Model.ModelType.STAGE, mStageId);
            StageFragment stageFragment = StageFragment.newInstance(stage, eventTypeFilterIds, eventFilterType);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, stageFragment);
            ft.commit();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClickTickets(String link) {
        Intent intent = new Intent(this, WebActivity.class);
        // The ticket link is passed as the webview_url extra, and no title is supplied.
        intent.putExtra("webview_url", link);
        startActivity(intent);
    }

    @Override
    public void displayArtistDetails(long artistId, long eventId) {
        GlobalPreferences preferences = PreferencesFactory.getGlobalPreferences();

        // In festival-tour mode the tap opens the tour event screen with only the artist and event
        // ids; otherwise the artist screen also receives the filter extras this activity was
        // started with.
        if(preferences.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            startActivity(TourEventDetailActivity.createEventIntent(this, artistId, eventId));
        } else {
            startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, eventTypeFilterIds, eventFilterType));
        }
    }
}
