/*
 * Resolves which activity or fragment class to open for each app screen. Each method reads a
 * string resource holding a class name and gives it to ClassFinder together with a context, so the
 * resources decide the target screen, not code here. Callers such as
 * SplashAppActivity.getLaunchIntent use these lookups to route navigation.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.ContextHelper;

public class LaunchManager {
    /**
     * Reads the same launch_landing_activity resource that SplashAppActivity.getLaunchIntent
     * resolves directly; changing that string moves both paths.
     */
    public static Class<?> getLandingClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_landing_activity));
    }

    public static Class<?> getFAQActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_faq_activity));
    }

    public static Class<?> getLineupTabActivity(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_lineup_tab_activity));
    }

    public static Class<?> getArtistDetailClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_artist_detail_activity));
    }

    public static Class<?> getGridViewActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_grid_view_activity));
    }

    public static Class<?> getStageActivity(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_stage_activity));
    }

    public static Class<?> getMyScheduleSharingFragmentClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_myschedule_sharing_fragment));
    }

    public static Class<?> getFriendsScheduleSharingFragmentClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_friends_schedule_sharing_fragment));
    }

    public static Class<?> getPushTagSelectionActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_push_tag_selection_activity));
    }

    public static Class<?> getWhenFragmentClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_when_fragment));
    }

    public static Class<?> getProFestMapFragment(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_pro_fest_map_fragment));
    }

    public static Class<?> getProFestMapFragmentCustom(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_pro_fest_map_fragment_custom));
    }

    public static Class<?> getMapTabClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_map_tab_activity));
    }

    public static Class<?> getOfficialNewsFragmentClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_official_news_fragment));
    }

    public static Class<?> getNewsFragmentClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_news_fragment));
    }

    public static Class<?> getOnboardingClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_onboarding_activity));
    }

    public static Class<?> getParticipantsClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_participants_activity));
    }

    public static Class<?> getPOIDetailClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_poi_detail_activity));
    }

    public static Class<?> getSettingsClass(Context context) {
        return ClassFinder.findClass(context, context.getString(R.string.launch_settings_activity));
    }

    /**
     * Exposes the raw configured name without resolving it, for callers that need the string;
     * getSoundcloudClass resolves this same value.
     */
    public static String getSoundcloudClassName(Context context) {
        return context.getString(R.string.launch_soundcloud_activity);
    }

    public static Class<?> getSoundcloudClass(Context context) {
        return ClassFinder.findClass(context, getSoundcloudClassName(context));
    }

    /**
     * Takes no context and uses ContextHelper's application context instead, so it only works
     * after MyApplication.onCreate has stored that context. The resource name is spelled
     * launch_slpash_app_activity and must match the resource exactly.
     */
    public static Class<?> getSplashAppActivity() {
        return ClassFinder.findClass(ContextHelper.getApplicationContext(), ContextHelper.getApplicationContext().getString(R.string.launch_slpash_app_activity));
    }

    /**
     * Like getSplashAppActivity, this depends on the application context already being set in
     * ContextHelper.
     */
    public static Class<?> getTriviaFragmentClass() {
        return ClassFinder.findClass(ContextHelper.getApplicationContext(), ContextHelper.getApplicationContext().getString(R.string.launch_trivia_fragment));
    }

    public static Class<?> getContestSignupFragmentClass() {
        return ClassFinder.findClass(ContextHelper.getApplicationContext(), ContextHelper.getApplicationContext().getString(R.string.launch_contest_signup_fragment));
    }

    /**
     * Resolves the name from getFilterActivityClassName, so both methods always agree on the
     * configured filter screen.
     */
    public static Class<?> getFilterActivityClass(Context context) {
        return ClassFinder.findClass(context, getFilterActivityClassName(context));
    }

    public static String getFilterActivityClassName(Context context) {
        return context.getString(R.string.launch_filter_activity);
    }
}
