package com.bridania.master.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.LaunchManager;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestApiModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;

/**
 * Opens the screen a deep link names (see DeepLink): an artist, event, stage, point of interest
 * or news item, fetched from the Fest API first when the device lacks it. Links it can't follow
 * open the landing screen.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        DeepLink deepLink;
        final long itemId;
        try {
            deepLink = new DeepLink(uri);
            itemId = Long.parseLong(uri.getQueryParameter("id"));
        } catch (Exception e) {
            open(null);
            return;
        }
        if (!deepLink.isFestModel()) {
            open(null);
            return;
        }

        final FestApiModel model = FestApiModel.getModel(deepLink.getModel());
        final int appId = deepLink.getAppId();
        if (ModelQueries.doesItemExistOnDevice(deepLink.getModel(), itemId)) {
            open(createItemIntent(model, itemId, appId));
        } else {
            FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), itemId, appId,
                    festModel -> open(festModel == null ? null : createItemIntent(model, itemId, appId)));
        }
    }

    private Intent createItemIntent(FestApiModel model, long itemId, int appId) {
        switch (model) {
            case ARTIST:
                return ArtistDetailActivity.createArtistIntent(this, itemId);
            case EVENT:
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), itemId);
                return ArtistDetailActivity.createEventIntent(this, artistId, itemId);
            case STAGE:
                return new Intent(this, StageActivity.class).putExtra(StageActivity.EXTRA_STAGE_ID, itemId);
            case POI:
                return new Intent(this, POIDetailActivity.class).putExtra(POIDetailActivity.EXTRA_POI_ID, itemId);
            case NEWS:
            default:
                return NewsDetailActivity.createIntent(this, itemId, appId);
        }
    }

    /** Starts the item's screen over the landing screen (or the landing screen alone). */
    private void open(Intent itemIntent) {
        Intent landing = new Intent(this, LaunchManager.getLandingClass(this));
        if (itemIntent == null) {
            startActivity(landing);
        } else {
            startActivities(new Intent[]{landing, itemIntent});
        }
        finish();
    }
}
