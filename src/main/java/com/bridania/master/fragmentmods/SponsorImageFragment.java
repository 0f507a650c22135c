/*
 * Displays a sponsor banner from a cached image file and refreshes it from the network.
 * onViewCreated first shows the cached bitmap, then makes the image open the sponsor web page if
 * one is configured. It then starts SponsorImageUpdateTask, which downloads the remote image in
 * the background, writes it to the cache file and shows it. The remote URL and the local file name
 * both come from getImageDirectory, so a subclass that overrides it gets its own image and cache
 * file.
 */
package com.bridania.master.fragmentmods;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.FileUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import java.io.InputStream;

public class SponsorImageFragment extends Fragment {

    /**
     * Protected so subclasses can reach the image view.
     */
    protected FestImageView mSponsorImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sponsor_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSponsorImageView = (FestImageView) view.findViewById(R.id.sponsor_fragment_image);

        // The cached copy is shown right away so the banner is not blank while the download runs.
        // A missing or unreadable file leaves the view as inflated.
        if (getBaseUrl() != null && !getBaseUrl().isEmpty()) {
            Bitmap sponsorImage = FileUtils.readBitmapFromFile(getActivity(), getImageFilePath());
            if (sponsorImage != null) {
                mSponsorImageView.setImageBitmap(sponsorImage);
            }
        }

        final String sponsorWebUrl = PreferencesFactory.getActiveAppPreferences().getSponsorWebUrl();
        // Without a sponsor URL the image gets no click listener and taps do nothing.
        if (sponsorWebUrl != null && !sponsorWebUrl.equals("")) {
            mSponsorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap to analytics before opening the sponsor page.
                    AnalyticsManagerVersion4.trackEvent(SponsorImageFragment.this.getActivity(),
                            SponsorImageFragment.this.getString(R.string.analytics_category_ui_action),
                            SponsorImageFragment.this.getString(R.string.analytics_action_click,
                                    SponsorImageFragment.this.getString(R.string.analytics_label_sponsor_image_touched)));
                    startActivity(WebActivity.createIntent(getActivity(), sponsorWebUrl, ""));
                }
            });
        }

        // The task is handed this fragment's image view, so the downloaded bitmap replaces the
        // cached one shown above.
        Utils.executeSafely(new SponsorImageUpdateTask(getImageUpdateUrl(), getImageFilePath(), mSponsorImageView));
    }

    public String getBaseUrl() {
        // The active app id picks the asset folder; when it is -999, the master app id is used
        // instead.
        return PreferencesFactory.getGlobalPreferences().getActiveAppId() == -999
                ? "https://assets.cdn.example/festapp/" + PreferencesFactory.getGlobalPreferences().getMasterAppId()
                : "https://assets.cdn.example/festapp/" + PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    /**
     * With the default directory this is the base URL followed by "/sponsor_image.png", while the
     * local file path is just "sponsor_image.png".
     */
    public String getImageUpdateUrl() {
        return getBaseUrl() + "/" + getImageDirectory() + ".png";
    }

    public String getImageFilePath() {
        return getImageDirectory() + ".png";
    }

    public String getImageDirectory() {
        return "sponsor_image";
    }

    public class SponsorImageUpdateTask extends AsyncTask<Object, Object, Bitmap> {

        private String imageUrl;
        private String imageFilePath;
        private ImageView imageView;
        private Context context;


        public SponsorImageUpdateTask(String imageUrl, String imageFilePath, ImageView imageView) {
            this.imageUrl = imageUrl;
            this.imageFilePath = imageFilePath;
            this.imageView = imageView;
            // The context is taken from the image view, so the task needs no reference to the
            // fragment for file access.
            this.context = this.imageView.getContext();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap image = downloadImage(imageUrl);

            // A failed download while a connection is active deletes the cached file, so the old
            // banner is not shown on the next launch. With no connection, the cache is kept.
            if(image == null){
                if(Utils.hasActiveInternetConnection(context)){
                    FileUtils.deleteFile(ContextHelper.getApplicationContext().getFilesDir() + "/" + getImageFilePath());
                }
            }else {
                FileUtils.writeBitmapToFile(context, imageFilePath, image);
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);
            // A null result leaves the image shown earlier in place.
            if(result != null){
                imageView.setImageBitmap(result);
            }
        }

        public Bitmap downloadImage(final String url) {
            Bitmap bitmap = null;
            // A null or empty URL skips the download and returns null. Otherwise the stream is
            // closed in the finally block even if decoding throws.
            if(url != null && !url.equalsIgnoreCase("")){
                InputStream stream = Utils.download(url);
                try {
                    bitmap = Utils.decodeStream(stream);
                } finally {
                    Utils.closeStream(stream);
                }
            }

            return bitmap;
        }
    }
}
