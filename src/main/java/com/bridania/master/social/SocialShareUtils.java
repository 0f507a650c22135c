/*
 * Shares a link to Facebook by wrapping it in ShareLinkContent and showing a ShareDialog bound to
 * the given fragment.
 */
package com.bridania.master.social;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class SocialShareUtils {

    private static final String TAG = "SocialShareUtils";
    public static final int FACEBOOK_LOGIN_COMPLETED = 1;
    public static final int SHARE_COMPLETED = 2;

    public static void launchFacebook(Fragment fragment, String link) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();

        ShareDialog shareDialog = new ShareDialog(fragment);
        // AUTOMATIC lets the SDK choose whichever dialog form, native app or web, the device
        // supports.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }
}
