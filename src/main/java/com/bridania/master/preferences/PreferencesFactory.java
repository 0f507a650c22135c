/*
 * Hands out lazily created preference objects held in static fields. Global, fest user, event and
 * GCM settings each get a single shared instance, and the other kinds get one instance per app id,
 * cached in SparseArrays. The getActive methods ask GlobalPreferences for the active app id on
 * every call, so switching that id changes which cached instance is returned, while instances for
 * earlier ids stay cached. init must run before any getter, because every constructor receives the
 * stored application context, which is null until then.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.SparseArray;

public class PreferencesFactory{

    private static GlobalPreferences globalPreferences;
    private static FestUserPreferences festUserPreferences;
    private static EventPreferences eventPreferences;
    private static GCMPreferences gcmPreferences;

    /**
     * Keyed by app id. An entry is created on first request and never removed.
     */
    private static SparseArray<AppPreferences> appPreferences = new SparseArray<AppPreferences>();
    private static SparseArray<SocialPreferences> socialPreferences = new SparseArray<SocialPreferences>();
    private static SparseArray<MapPreferences> mapPreferences = new SparseArray<MapPreferences>();
    private static SparseArray<PoiExplorePreferences> poiExplorePreferences = new SparseArray<PoiExplorePreferences>();
    private static SparseArray<PhotoBingoPreferences> photoBingoPreferences = new SparseArray<PhotoBingoPreferences>();
    private static SparseArray<AppSpecificPreferences> appSpecificPreferences = new SparseArray<>();

    /**
     * Set by init from context.getApplicationContext(), so an Activity passed to init is not kept
     * here.
     */
    private static Context applicationContext;

    public static AppPreferences getActiveAppPreferences(){
        return getAppPreferences(getGlobalPreferences().getActiveAppId());
    }

    /**
     * Works for any app id, not only the active one: two calls with id 5 return the same instance,
     * and id 6 creates a separate one.
     */
    public static AppPreferences getAppPreferences(int key){
        AppPreferences appPref;
        if((appPref = appPreferences.get(key)) == null) {
            appPref = new AppPreferences(applicationContext, key);
            appPreferences.put(key, appPref);
        }

        return appPref;
    }

    public static GlobalPreferences getGlobalPreferences(){
        if(globalPreferences == null){
            globalPreferences = new GlobalPreferences(applicationContext);
        }
        return globalPreferences;
    }

    public static FestUserPreferences getFestUserPreferences(){
        if(festUserPreferences == null){
            festUserPreferences = new FestUserPreferences(applicationContext);
        }

        return festUserPreferences;
    }

    /**
     * Same lookup-or-create pattern as getAppPreferences, always for the id that is active when
     * the call is made.
     */
    public static MapPreferences getActiveMapPreferences(){
        int activeAppId = getGlobalPreferences().getActiveAppId();
        MapPreferences mp = mapPreferences.get(activeAppId);

        if(mp == null) {
            mp = new MapPreferences(applicationContext, activeAppId);
            mapPreferences.put(activeAppId, mp);
        }

        return mp;
    }

    public static EventPreferences getEventPreferences(){
        if(eventPreferences == null){
            eventPreferences = new EventPreferences(applicationContext);
        }
        return eventPreferences;
    }

    public static SocialPreferences getActiveSocialPreferences(){
        int activeAppId = getGlobalPreferences().getActiveAppId();
        SocialPreferences socialPref = socialPreferences.get(activeAppId);

        if(socialPref == null){
            socialPref = new SocialPreferences(applicationContext, activeAppId);
            socialPreferences.put(activeAppId, socialPref);
        }

        return socialPref;
    }

    public static PoiExplorePreferences getActivePoiExplorePreferences(){
        int activeAppId = getGlobalPreferences().getActiveAppId();
        PoiExplorePreferences poiExplorePref = poiExplorePreferences.get(activeAppId);

        if(poiExplorePref == null){
            poiExplorePref = new PoiExplorePreferences(applicationContext, activeAppId);
            poiExplorePreferences.put(activeAppId, poiExplorePref);
        }

        return poiExplorePref;
    }

    public static PhotoBingoPreferences getActivePhotoBingoPreferences(){
        int activeAppId = getGlobalPreferences().getActiveAppId();
        PhotoBingoPreferences photoBingoPref = photoBingoPreferences.get(activeAppId);

        if(photoBingoPref == null){
            photoBingoPref = new PhotoBingoPreferences(applicationContext, activeAppId);
            photoBingoPreferences.put(activeAppId, photoBingoPref);
        }

        return photoBingoPref;
    }

    public static GCMPreferences getGCMPreferences(){
        if(gcmPreferences == null){
            gcmPreferences = new GCMPreferences(applicationContext);
        }

        return gcmPreferences;
    }

    public static AppSpecificPreferences getActiveAppSpecificPreferences(){
        return getAppSpecificPreferences(getGlobalPreferences().getActiveAppId());
    }

    public static AppSpecificPreferences getAppSpecificPreferences(int key){
        AppSpecificPreferences appSpecificPref;
        if((appSpecificPref = appSpecificPreferences.get(key)) == null) {
            appSpecificPref = new AppSpecificPreferences(applicationContext, key);
            appSpecificPreferences.put(key, appSpecificPref);
        }

        return appSpecificPref;
    }

    /**
     * Call with any Context before the first getter. Calling it again affects only objects created
     * afterwards, since cached objects keep the context they were built with.
     */
    public static void init(Context context){
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext(){
        return applicationContext;
    }
}
