/*
 * Builds the map pins for the location-sharing view. It loads the Facebook friends, fetches their
 * location shares and downloads a profile picture for each friend name. Each picture is composed
 * onto a pin image that becomes that name's marker icon, and pins are grouped into one category
 * per friend name. When the fragment has set the user's own share, that share becomes a separate
 * category placed first, with its own picture.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class ProLocationPinManager extends ProPinManager {

    private static final String TAG = "ProLocationPinManager";

    /**
     * Keyed by friend display name, plus the "my last location" string for the user's own picture;
     * buildIconDescriptors and getProfileImg both read from it.
     */
    private HashMap<String, Bitmap> profileImages;
    /**
     * Set by the fragment before it refreshes the map; loadData adds the user's own pin only when
     * this is non-null.
     */
    private LocationShare myLocation;

    public ProLocationPinManager(Context pContext, MapConfiguration map, GoogleMap googleMap, boolean hasSaveEnabled) {
        super(pContext, map, googleMap, hasSaveEnabled, false, new ArrayList<>(), -2147483648L);
    }

    public void setMyLocation(LocationShare pShare) {
        myLocation = pShare;
    }

    @Override
    public void loadData() {
        resetData();

        List<FacebookFriend> friends = FacebookShareUtil.retrieveFacebookFriends();
        // Returning here skips the rebuild of profileImages, so it keeps whatever the previous
        // load left.
        if (friends == null) {
            return;
        }
        List<LocationShare> locations = LocationShareManager.retrieveFriendsLocationsByFriends(friends);

        PrettyTime pt = new PrettyTime();

        // The extra slot is room for the user's own picture.
        profileImages = new HashMap<>(locations.size() + 1);
        for (final LocationShare ls : locations) {

            final FacebookFriend ff = ls.getFacebookFriend();
            final String key = ff.name;

            // Only one download happens per name, even when a friend has several shares.
            if (!profileImages.containsKey(key)) {
                try {
                    Bitmap bmp = null;

                    final InputStream stream = Utils.downloadHttps(ff.getProfileImageUrl(97, 97));

                    if (stream != null) {

                        final byte[] bytes = Utils.streamToArray(stream);

                        if (bytes != null) {

                            bmp = Utils.decodeArray(bytes);
                        }
                    }

                    if (bmp != null) {
                        profileImages.put(key, bmp);
                    } else {
                        // Falls back to the default drawable when the download, the read or the
                        // decode gives null; an exception instead leaves the name out of the map,
                        // so no icon is built for it.
                        profileImages.put(key, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_view_default_ic));
                    }

                } catch (Exception e) {

                }
            }
        }

        // The user's own picture is stored under the "my last location" string, which is the same
        // text as that pin's title and category.
        if (myLocation != null) {
            Profile fbUser = Profile.getCurrentProfile();
            if (fbUser != null) {
                if (!profileImages.containsKey(mContext.getString(R.string.map_my_last_location))) {

                    try {
                        Bitmap bmp = null;

                        final InputStream stream = Utils.downloadHttps(fbUser.getProfilePictureUri(97, 97).toString());

                        if (stream != null) {

                            final byte[] bytes = Utils.streamToArray(stream);

                            if (bytes != null) {

                                bmp = Utils.decodeArray(bytes);
                            }
                        }

                        if (bmp != null) {
                            profileImages.put(mContext.getString(R.string.map_my_last_location), bmp);
                        } else {
                            profileImages.put(mContext.getString(R.string.map_my_last_location), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_view_default_ic));
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }

        // Icons must exist before pins are made, because each pin refers to its icon by hash.
        buildIconDescriptors();

        for(LocationShare ls : locations) {

            final ProPin pin = new ProPin();
            FacebookFriend match = null;

            // Shares are matched to friends by comparing facebook_id with id, ignoring case. A
            // share with no matching friend gets no pin.
            for (FacebookFriend ff : friends) {
                if (ls.facebook_id.equalsIgnoreCase(ff.id)) {
                    match = ff;
                    break;
                }
            }

            if (match != null) {
                pin.title = match.name;
                pin.snippet = pt.format(ls.updatedAt);
                pin.latLng = new LatLng(ls.latitude, ls.longitude);
                pin.model = ls;
                // buildIconDescriptors keys each icon by the hash of the same name string, and
                // this value links the pin to its composed icon.
                pin.pinColor = pin.title.hashCode();

                String category = pin.title;
                List<ProPin> categoryList;

                // Pins are grouped by name, so friends with the same name share one category.
                if(categoryPins.containsKey(category)){
                    categoryList = categoryPins.get(category);
                } else{
                    categoryList = new ArrayList<>();
                    categoryPins.put(category,categoryList);
                }

                // Categories and their containers are appended once per name, in the order first
                // seen.
                if (!categories.contains(category)) {
                    categories.add(category);
                    categoryContainers.add(new CategoryContainer(category));
                }

                categoryList.add(pin);
            }
        }

        // The user's pin becomes its own category with its container at index 0, so it is listed
        // first. It is skipped when a category with that name already exists.
        if (myLocation != null) {
            ProPin pin = new ProPin();

            pin.title = mContext.getString(R.string.map_my_last_location);
            pin.snippet = pt.format(myLocation.updatedAt);
            pin.latLng = new LatLng(myLocation.latitude, myLocation.longitude);
            pin.model = myLocation;
            pin.pinColor = pin.title.hashCode();

            String category = pin.title;
            List<ProPin> categoryList = new ArrayList<>();
            categoryList.add(pin);

            if (!categoryPins.containsKey(category)) {
                categoryPins.put(category, categoryList);
                categories.add(category);
                categoryContainers.add(0, new CategoryContainer(category));
            }

        }

    }

    // Draws each profile picture onto the friend pin base image and registers it as a marker icon
    private void buildIconDescriptors() {
        // The base pin asset is reloaded from assets on each pass of the loop.
        for (String fbId : profileImages.keySet()) {
            Bitmap imgBase = loadFriendPinBitmap();
            Bitmap imgProfPic = profileImages.get(fbId);
            Bitmap b = null;
            if (imgBase != null) {
                // The canvas is 102×118. The base is stretched over all of it, and the picture
                // goes into the square from 5 to 97, which is 92×92 pixels inset 5 pixels from the
                // top left.
                b = Bitmap.createBitmap(
                        102,
                        118,
                        Utils.getBitmapConfigBasedOnResourceStarvedMode()
                );
                Canvas canvas = new Canvas(b);
                Rect bounds = new Rect(0, 0, 102, 118);
                canvas.drawBitmap(imgBase, null, bounds, null);

                if (imgProfPic == null) {
                    Resources res = ContextHelper.getApplicationContext().getResources();
                    imgProfPic = BitmapFactory.decodeResource(res, R.drawable.list_view_default_ic);
                }

                Rect bounds2 = new Rect(5, 5, 97, 97);
                canvas.drawBitmap(imgProfPic, null, bounds2, null);
            }

            // When the base asset cannot be loaded, this name gets the default marker.
            if (b != null) {
                iconBitmapDescriptors.put(fbId.hashCode(), BitmapDescriptorFactory.fromBitmap(b));
            } else {
                iconBitmapDescriptors.put(fbId.hashCode(), BitmapDescriptorFactory.defaultMarker());
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    private static Bitmap loadFriendPinBitmap() {
        final Bitmap bitmap;
        try {

            final InputStream bitmapStream = ContextHelper.getApplicationContext().getAssets().open("map_friend_pin.png");
            bitmap = Utils.decodeStream(bitmapStream);

        } catch (IOException e) {

            return null;
        }
        return bitmap;
    }

    public Bitmap getProfileImg(String pTitle) {
        return profileImages.get(pTitle);
    }

    public LatLng getFriendLocation(String pTag) {
        // The tag must name an existing category; the first pin's position is used.
        return categoryPins.get(pTag).get(0).latLng;
    }
}
