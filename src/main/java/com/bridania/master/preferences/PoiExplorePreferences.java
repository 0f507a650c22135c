/*
 * Keeps per-app flags for exploring points of interest: whether exploring has started, whether a
 * coupon was used, whether user info was submitted, and a verified flag for each POI. Every flag
 * reads false until it is set.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class PoiExplorePreferences extends AppAwarePreferences {

    PoiExplorePreferences(Context context, int appId){
        super(context, PoiExplorePreferences.class.getSimpleName(), appId);
    }

    private static final String USER_HAS_STARTED_EXPLORING = "PEP_PREF_001";
    public void setUserHasStartedExploring(boolean hasStarted){
        this.putBoolean(USER_HAS_STARTED_EXPLORING, hasStarted);
    }

    public boolean getUserHasStartedExploring(){
        return this.getBoolean(USER_HAS_STARTED_EXPLORING, false);
    }

    private static final String IS_POI_VERIFIED = "PEP_PREF_002";
    /**
     * The key is IS_POI_VERIFIED followed by the caller's text, while getIsPOIVerified appends the
     * id's decimal form, so the two match only when the text is that number: "42" pairs with 42L.
     */
    public void setIsPOIVerified(String poiPreferenceKey, boolean verified){
        this.putBoolean(IS_POI_VERIFIED + poiPreferenceKey, verified);
    }

    public boolean getIsPOIVerified(long poiID){
        return this.getBoolean(IS_POI_VERIFIED + poiID, false);
    }

    private static final String USER_USED_COUPON = "PEP_PREF_003";
    public void setUserHasUsedCoupon(boolean hasUsedCoupon){
        this.putBoolean(USER_USED_COUPON, hasUsedCoupon);
    }

    public boolean getUserHasUsedCoupon(){
        return this.getBoolean(USER_USED_COUPON, false);
    }

    private static final String USER_INFO_SUBMITTED = "PEP_PREF_004";
    /**
     * Only ever stores true, and no method here resets it.
     */
    public void setUserInfoSubmitted(){
        this.putBoolean(USER_INFO_SUBMITTED, true);
    }

    public boolean isUserInfoSubmitted(){
        return this.getBoolean(USER_INFO_SUBMITTED, false);
    }
}
