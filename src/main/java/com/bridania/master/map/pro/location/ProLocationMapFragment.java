/*
 * A map fragment that shows friends' shared locations once the user is logged in to Facebook, and
 * a connect panel otherwise. onMapCreated sets mapReady. After that, onResume and
 * setUserVisibleHint re-run toggleMyLocation, which picks the view state from the login flag.
 * Entering the map state fetches the user's own share and hands it to ProLocationPinManager before
 * refreshing the map data. A toggle added to the legend switches location sharing on and off,
 * asking for the fine-location permission first when needed. Each category row shows a profile
 * image, and a long press on the row moves the camera to that friend.
 */
package com.bridania.master.map.pro.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;
import com.facebook.Profile;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

/**
 * Uses ProLocationPinManager as its pin manager and casts getPinManager() back to that type
 * wherever friend images or locations are needed.
 */
public class ProLocationMapFragment extends SingleConfigProMapFragment {

    /**
     * Values for setViewState: each one decides which of connectHolder and mapHolder is visible.
     */
    public static final int VIEW_LOGGED_OUT = 0;
    public static final int VIEW_MAP = 1;

    private static final String TAG = "ProLocationMapFragment";

    private FrameLayout mapHolder;
    private LinearLayout connectHolder;

    private FestToggle shareToggle;
    private FacebookFragment facebookFragment;
    /**
     * Stays false until onMapCreated, so onResume and setUserVisibleHint do not call
     * toggleMyLocation before the map exists.
     */
    private boolean mapReady = false;

    /**
     * The user's own share, filled in by the retrieveLocation success callback in setViewState.
     */
    LocationShare myShare;

    public static ProLocationMapFragment newInstance() {
        return new ProLocationMapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement ProRootMapFragment.Callback, which castActivity
        // checks.
        mCallback = castActivity(ProRootMapFragment.Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        return pInflater.inflate(R.layout.map_pro_location_share_activity_v2, pContainer, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);

        // Kept so that onClickFacebook can start a login when the user is not yet logged in.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());
        connectHolder = (LinearLayout) pView.findViewById(R.id.map_pro_location_share_connect_holder);
        mapHolder = (FrameLayout) pView.findViewById(R.id.map_fragment_holder);

        // Routes taps on the Facebook button to onClick.
        registerForClickListener(new int[]{R.id.my_schedule_fb_button});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.friend_menu, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapReady){
            toggleMyLocation();
        }
    }

    @Override
    public void onMapCreated() {
        mapReady = true;
        toggleMyLocation();
    }

    /**
     * Logged in leads to the map state, plus the tutorial when shouldShowOverlay allows it;
     * otherwise the connect panel is shown.
     */
    private void toggleMyLocation(){
        if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            setViewState(VIEW_MAP);
            if (shouldShowOverlay()) {
                showMapTutorial();
            }
        } else {
            setViewState(VIEW_LOGGED_OUT);
        }
    }

    @Override
    protected boolean showMarkerInfoWindow() {
        return false;
    }

    @Override
    protected boolean hasSaveEnabled() {
        return false;
    }

    @Override
    protected ProPinManager createProPinManager() {
        return new ProLocationPinManager(getActivity(), getMapConfiguration(), getMap(), hasSaveEnabled());
    }

    @Override
    protected ProOverlayManager createProOverlayManager() {
        return new ProOverlayManager(getContext(), getResources().getAssets(), getMapConfiguration(), getMap());
    }

    @Override
    protected LinearLayout inflateItemContainer(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_pin_caddy_item, null);
    }

    @Override
    public void updateLegendContainer(LinearLayout pLegend, LayoutInflater pInflater) {
        // A new share button is inflated on each legend update, and shareToggle is re-pointed to
        // the newest one before its checked state is synced.
        final LinearLayout shareBtn = (LinearLayout) pInflater.inflate(R.layout.map_pro_location_share_button, null);
        registerForClickListener(this, shareBtn, new int[]{R.id.my_schedule_friends_options_btn});
        shareToggle = (FestToggle) shareBtn.findViewById(R.id.my_schedule_friends_options_btn);
        updateShareToggle();

        pLegend.addView(shareBtn);
    }

    private void updateShareToggle(){
        // shareToggle is null until updateLegendContainer has run.
        if (shareToggle != null) {
            shareToggle.setChecked(LocationShareManager.isSharingLocation());
        }
    }


    @Override
    protected boolean shouldShowOverlay() {
        // The tutorial is offered only while the connect panel is not visible and the global flag
        // is still set; before onViewCreated, connectHolder is null and no overlay is shown.
        if (connectHolder != null) {
            return connectHolder.getVisibility() != View.VISIBLE
                    &&
                    PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayFriends();
        } else {
            return false;
        }
    }

    @Override
    protected void onOverlayClosed() {
        // Clearing the global flag stops the tutorial from appearing on later visits.
        PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayFriends(false);
    }

    @Override
    public void onMapLoaded() {}

    @Override
    public void onClick(View pView) {

        int viewid = pView.getId();

        if(viewid == R.id.my_schedule_fb_button){

            onClickFacebook();

        } else if(viewid == R.id.my_schedule_friends_options_btn){

            onClickShareLocation();

        } else {

            super.onClick(pView);
        }
    }

    /**
     * With permission, sharing flips and the "my last location" category is enabled to match it,
     * then the pins and the caddy are redrawn. Without permission, fine location is requested
     * under code 999. onRequestPermissionsResult calls back here on a grant, so the toggle happens
     * only after the user agrees.
     */
    public void onClickShareLocation(){
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            LocationShareManager.toggleLocationSharing();
            updateShareToggle();

            getPinManager().setCategoryEnabled(getString(R.string.map_my_last_location), LocationShareManager.isSharingLocation());
            getPinManager().updateAllEnabledPins();
            updateSlidePinCaddy();
        }else if(!PermissionsManager.isLocationPermissionGranted(getActivity())){
            requestPermissions(
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    999
            );
        }
    }

    /**
     * When not logged in, only the login is started; the switch to the map is left to the next
     * toggleMyLocation call.
     */
    public void onClickFacebook(){
        if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            setViewState(VIEW_MAP);
        } else {
            facebookFragment.login();
        }
    }

    /**
     * VIEW_LOGGED_OUT only changes visibility. VIEW_MAP refreshes the map data in both
     * retrieveLocation callbacks, and also straight away when there is no Facebook profile.
     */
    private void setViewState(int state) {
        switch(state) {
            case VIEW_LOGGED_OUT:
                break;
            case VIEW_MAP:
                Profile fbUser = Profile.getCurrentProfile();

                if (fbUser != null) {
                    LocationShareManager.retrieveLocation(fbUser.getId(), new LocationShareManager.RetrieveLocationShareCallback() {
                        @Override
                        public void onSuccess(LocationShare pShare) {
                            myShare = pShare;
                            ((ProLocationPinManager) getPinManager()).setMyLocation(myShare);
                            refreshMapData();
                        }

                        @Override
                        public void onFailure() {
                            refreshMapData();
                        }
                    });
                } else {
                    refreshMapData();
                }

                // These lines run as soon as retrieveLocation returns, whether or not its callback
                // has fired yet.
                getPinManager().setCategoryEnabled(getString(R.string.map_my_last_location), LocationShareManager.isSharingLocation());
                getPinManager().updateAllEnabledPins();
                break;
        }

        // Any other state value hides both holders; INVISIBLE keeps each holder's layout space.
        connectHolder.setVisibility(state == VIEW_LOGGED_OUT ? View.VISIBLE : View.INVISIBLE);
        mapHolder.setVisibility(state == VIEW_MAP ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void updateBasePinContainer(final ProPinManager.Category category) {

        final View view = category.view;
        // The category name stored in the tag is what the long-press handler passes to
        // getFriendLocation.
        view.setTag(category.name);

        final TextView name = (TextView) view.findViewById(R.id.pin_category_name);
        final ImageView image = (ImageView) view.findViewById(R.id.pin_profile_image);
        final View cover = view.findViewById(R.id.pin_profile_image_cover);

        // The default background is always set, and the profile bitmap, when one exists, is drawn
        // over it.
        image.setBackgroundResource(R.drawable.list_view_default_ic);
        Bitmap profileImg = ((ProLocationPinManager) getPinManager()).getProfileImg(category.name);
        if (profileImg != null) {
            image.setImageBitmap(profileImg);
        } else {
            image.setBackgroundResource(R.drawable.list_view_default_ic);
        }

        name.setText(category.name);
        // An enabled category shows white text with no cover; a disabled one shows light gray text
        // with the cover visible.
        name.setTextColor(getPinManager().isCategoryEnabled(category.name) ? Color.WHITE : Color.LTGRAY);
        cover.setVisibility(getPinManager().isCategoryEnabled(category.name) ? View.INVISIBLE : View.VISIBLE);

        // The user's own row is gone whenever location sharing is off.
        if (category.name.equalsIgnoreCase(getString(R.string.map_my_last_location))) {
            view.setVisibility(!LocationShareManager.isSharingLocation() ? View.GONE : View.VISIBLE);
        }

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag maps to the first pin of that category; newLatLng moves only the camera
                // centre, and returning true consumes the long press.
                final CameraUpdate update = CameraUpdateFactory.newLatLng(((ProLocationPinManager) getPinManager()).getFriendLocation((String) v.getTag()));
                getMap().moveCamera(update);
                return true;
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 999 matches the code used in onClickShareLocation, and on a grant the re-entry there now
        // passes the permission check.
        if (requestCode == 999) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onClickShareLocation();
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-checking login each time the visibility hint changes keeps the view state current
        // when the user swipes back to this page.
        if (mapReady) {
            toggleMyLocation();
        }
    }
}
