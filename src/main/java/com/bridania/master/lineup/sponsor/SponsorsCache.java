/*
 * Keeps a process-wide list of sponsors, read once from the app database, and hands them out in
 * turn to fill an ImageView. Each public method calls initialize first, whose private constructor
 * loads the list into static fields, so the query runs only once per process. setupNextSponsor
 * then cycles through that list, setting a click action that opens the sponsor's site and logging
 * view and click events.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Sponsors;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public class SponsorsCache {
    /**
     * Position of the sponsor to show on the next call; it is advanced after each one and wrapped
     * back to zero once it reaches the list size.
     */
    private static int nextIndex;
    private static ArrayList<Sponsors> sponsors;
    private static SponsorsCache instance;

    /**
     * Synchronized method to create an instance of this class
     */
    public static synchronized void initialize() {
        // The instance is only a marker that the load has run; all state lives in the static
        // fields.
        if(instance == null) {
            instance = new SponsorsCache();
        }
    }

    private SponsorsCache() {
        nextIndex = 0;
        loadSponsors();
    }

    public static boolean hasSponsors() {
        initialize();
        // Triggers the load if needed, so the answer reflects the database contents at first use.
        return !sponsors.isEmpty();
    }

    public static synchronized Sponsors setupNextSponsor(ImageView imageView, Context context) {
        initialize();

        // Wraps before reading: with three sponsors the calls show indexes 0, 1 and 2, then
        // nextIndex is 3 and resets to 0. The list must be non-empty, since get(0) on an empty
        // list throws, and hasSponsors can check that first.
        if(nextIndex == sponsors.size()) {
            nextIndex = 0;
        }

        final Sponsors sponsor = sponsors.get(nextIndex);

        final String website = sponsor.getWebsite();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_click), sponsor.getName());

                if(null != website) {
                    String url = website;

                    if (!url.startsWith("http")) {
                        url = "http://" + website;
                    }
                    Intent intent = WebActivity.createIntent(context, url, sponsor.getName());
                    context.startActivity(intent);
                }


            }
        });

        ImageLoader.loadImage(imageView.getContext(), sponsors.get(nextIndex).getImage2x(), imageView);
        AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_view), sponsor.getName());

        // Incremented only after the image and listener are set, so the returned sponsor is the
        // one now on screen.
        nextIndex++;
        return sponsor;
    }

    private static void loadSponsors() {
        sponsors = new ArrayList<>();

        // Every row of Sponsors is read, and each row is turned into a model by Sponsors.LOADER.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM Sponsors WHERE SponsorId IN (SELECT SponsorId FROM Sponsors ORDER BY RANDOM())");
        try {
            if (cursor.moveToFirst()) {
                do {
                    sponsors.add((Sponsors) Sponsors.LOADER.loadModel(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally, so the cursor is released even if loading a row throws.
            cursor.close();
        }
    }

}
