/*
 * Starts three background jobs when constructed. Two of them refresh downloadable assets for the
 * active app through FileFetcher and only log whether each refresh worked. The third gathers
 * locally changed user records into one nested JSON packet and posts it to the server. Records are
 * read by the ids flagged dirty, and their flags are cleared only after an HTTP 200, so any failed
 * run leaves them to be sent again. A static flag stops a second upload from building while one is
 * underway.
 */
package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.model.POI;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructing an instance is what triggers the work. The object keeps no state of its own, and
 * each task is handed to Utils.executeSafely.
 */
public class StartupTasks {
    private static final String TAG = StartupTasks.class.getSimpleName();

    /**
     * The three tasks share no data, so neither fetch result feeds the upload and their order here
     * carries no dependency.
     */
    public StartupTasks() {
        Utils.executeSafely(new TabActivityFetchTask());
        Utils.executeSafely(new LiveChatFetchTask());
        Utils.executeSafely(new UserDataUploadTask());
    }

    /**
     * Refreshes each tab-activity file named in global preferences from the tab_activities folder,
     * for the active app id and the best-matching language.
     */
    private static final class TabActivityFetchTask extends AsyncTask {


        @Override
        protected final Object doInBackground(Object[] params) {
            List<String> tabActivityFiles = PreferencesFactory.getGlobalPreferences()
                    .getTabActivityFileNameArray();
            int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

            // A null list means there is nothing to fetch, so the task returns null without
            // logging.
            if (tabActivityFiles != null) {
                for (String fileName : tabActivityFiles) {
                    // A fresh AssetFile is built for each name, so settings from one file cannot
                    // carry over into the next.
                    AssetFile assetFile = new AssetFile();
                    assetFile.setAppId(appId);
                    assetFile.setFileName(fileName);
                    assetFile.setS3FolderName("tab_activities");
                    assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());

                    // A failed refresh is only logged; the loop goes on with the remaining names,
                    // and nothing is retried.
                    if (FileFetcher.refreshJsonFile(ContextHelper.getApplicationContext(),
                            assetFile)) {
                        Log.d(TAG, "Successfully updated " + fileName + " for appId " + appId);
                    } else {
                        Log.d(TAG, "Failed to update " + fileName + " for appId " + appId);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Fetches index.html into the livechat folder. The live-chat URL only decides whether the
     * fetch happens; its value is never passed to the fetch.
     */
    private static final class LiveChatFetchTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            String fileName = "index.html";
            int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

            // A null URL and an empty URL both skip the fetch entirely, and no log line is
            // written.
            if (PreferencesFactory.getActiveAppPreferences().getLiveChatUrl() != null
                    && !PreferencesFactory.getActiveAppPreferences().getLiveChatUrl().isEmpty()) {
                AssetFile assetFile = new AssetFile();
                assetFile.setAppId(appId);
                assetFile.setFileName(fileName);
                assetFile.setS3FolderName("livechat");
                assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());

                if (FileFetcher.refreshJsonFile(ContextHelper.getApplicationContext(), assetFile)) {
                    Log.d(TAG, "Successfully updated " + fileName + " for appId " + appId);
                } else {
                    Log.d(TAG, "Failed to update " + fileName + " for appId " + appId);
                }
            }

            return null;
        }
    }

    /**
     * Public, so other code can start an upload on its own. All instances share the static
     * in-progress flag and the upload URL.
     */
    public static class UserDataUploadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Static and volatile so that every instance and thread reads the same flag. Once set, it
         * is reset before each later return, the failure returns included.
         */
        private static volatile boolean uploadInProgress;
        /**
         * Built once when the class is initialised. A server host changed in preferences
         * afterwards does not reach this URL.
         */
        private static final String uploadUrl =
                PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/packet/post/";

        @Override
        protected Void doInBackground(Object... arg0) {
            Log.d(TAG, "Start " + this.getClass().getSimpleName());

            // Failsafe - If this is called while already running, return immediately.
            if (uploadInProgress) {
                Log.d(TAG, "Upload already in progress. Returning");
                return null;
            } else {
                // While this run holds the flag, a second run started meanwhile hits the check
                // above and returns without uploading.
                uploadInProgress = true;
            }

            Log.d(TAG, "ArtistLikeUploadTask upload");
            JSONObject baseJsonPacket, allPacketsJson;
            JSONArray eventArray;

            // These lists hold the dirty items that get written into the json packet,
            // so that their dirty flag can be cleared once the upload is done.
            List<ArtistLike> artistLikeList = new ArrayList<ArtistLike>();
            List<ScheduledEvent> eventList = new ArrayList<ScheduledEvent>();
            List<MapPinItemSaved> mapPinItemTryList = new ArrayList<>();
            List<POI> dirtyPOIs = new ArrayList<>();

            // Read up front so that an empty stored id can be replaced from GCMUtils further down
            // and written back after the packet is built.
            String storedGCMToken = PreferencesFactory.getGCMPreferences().getGCMRegistrationId();

            try {
                String userId = PreferencesFactory.getGlobalPreferences().getDeviceId();
                String facebookId = returnFacebookId();
                // Getting the advertising id goes through Play services. Any exception from it, or
                // from the building below, falls to the generic catch, which drops this upload.
                String googleAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ContextHelper.getApplicationContext()).getId();
                boolean isFacebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

                // Define the initial packet that everything else will be put in.
                baseJsonPacket = new JSONObject();
                // Top-level shape is {AppId, AppDeviceTypeId, AllPackets}. AllPackets holds the
                // MapPinLikes, Likes, MapPinItemTries, Schedule, UserInfo and UserDeviceInfo
                // nodes.
                baseJsonPacket.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
                baseJsonPacket.put("AppDeviceTypeId", PreferencesFactory.getGlobalPreferences().getAppDeviceType());

                // Create the Nodes needed for uploading the packet.
                JSONObject likesJsonPacket, tryJsonPacket,
                        scheduledEventJsonPacket, UserInfoPacket, deviceInfoPacket;

                allPacketsJson = new JSONObject();

                likesJsonPacket = new JSONObject();
                JSONArray artistLikeArray = new JSONArray();

                Database userDb = DatabaseFactory.getUserDatabase();

                //Get the ids of the dirty artist likes in the user Database
                List<Long> dirtyArtistId = ArtistLike.getDirtyArtists(userDb);
                // Each dirty artist id becomes one LikePackets entry. For example, ids [7, 9] give
                // two entries with ArtistId 7 and 9, IsLike as 1 or 0, and the stored liked time.
                for (Long nextDirty : dirtyArtistId) {

                    //Create new ArtistLike Module with id from User Database
                    ArtistLike dirtyArtist = new ArtistLike(nextDirty);
                    //Add Artist to ArtistLike List so its dirty flag can be cleared after the upload
                    artistLikeList.add(dirtyArtist);
                    JSONObject tempArtistJson = new JSONObject();
                    // A second ArtistLike with the same id supplies IsLike and PhoneDateUnix. The
                    // first one is kept in the list so its flag can be cleared later.
                    ArtistLike storedArtistLike = new ArtistLike(dirtyArtist.getId());
                    tempArtistJson.put("ArtistId", dirtyArtist.getId());
                    tempArtistJson.put("IsLike", storedArtistLike.isLiked() ? 1 : 0);
                    tempArtistJson.put("PhoneDateUnix", storedArtistLike.getLikedTime());
                    artistLikeArray.put(tempArtistJson);
                }
                JSONObject mapPinItemLikeJson;
                JSONArray mapPinLikeArray;

                mapPinItemLikeJson = new JSONObject();
                mapPinLikeArray = new JSONArray();

                // Dirty map pin likes come from the app database, not the user database. Each
                // one's liked state and time are read from the model that ModelCore returns for
                // that id.
                List<Long> mapPinItemSavedList = POI.getAllDirtyMapPinItemIds(DatabaseFactory.getAppDatabase());
                ModelCore modelCore = ModelCore.getCore();
                for(Long mapPinItemId : mapPinItemSavedList) {
                    POI modelToAdd;
                    // The POI built straight from the id is kept only for clearing its dirty flag;
                    // the JSON values come from the model requested just below.
                    dirtyPOIs.add(new POI(mapPinItemId));
                    JSONObject tempMapPinItemSaved = new JSONObject();
                    modelToAdd = (POI) modelCore.requestModel(
                            Model.ModelType.POI, mapPinItemId, false);
                    tempMapPinItemSaved.put("IsLike", modelToAdd.isFavorited() ? 1 : 0);
                    tempMapPinItemSaved.put("MapPinId", mapPinItemId);
                    tempMapPinItemSaved.put("PhoneDateUnix", modelToAdd.getLikedTime());
                    mapPinLikeArray.put(tempMapPinItemSaved);
                }
                mapPinItemLikeJson.put("LikePackets", mapPinLikeArray);
                allPacketsJson.put("MapPinLikes", mapPinItemLikeJson);

                likesJsonPacket.put("LikePackets", artistLikeArray);
                likesJsonPacket.put("Udid", userId);
                // FacebookId is added only when preferences report a login. The id comes from the
                // current Profile, and a null id leaves the key out, as org.json's put drops null
                // values.
                if (isFacebookLoggedIn) {
                    likesJsonPacket.put("FacebookId", facebookId);
                }

                // Put the likes json in order to be uploaded.
                allPacketsJson.put("Likes", likesJsonPacket);

                tryJsonPacket = new JSONObject();
                JSONArray mapPinItemsTriedArray = new JSONArray();

                // Try packets are collected only when the app has MyMenu enabled. Otherwise
                // MapPinItemTries is still sent, with an empty TryPackets array.
                if (PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled()) {
                    List<Long> dirtyMapPinItems = MapPinItemSaved.getDirtyMapPins(userDb);
                    // A null list of ids is handled like an empty one.
                    if (dirtyMapPinItems != null) {
                        for (Long nextDirty : dirtyMapPinItems) {
                            MapPinItemSaved dirtyMapPinItem = new MapPinItemSaved(nextDirty);
                            mapPinItemTryList.add(dirtyMapPinItem);
                            JSONObject tempTryJson = new JSONObject();
                            // The MapPinItemSaved id is sent under the MenuItemId key.
                            tempTryJson.put("MenuItemId", dirtyMapPinItem.getId());
                            tempTryJson.put("IsTry", dirtyMapPinItem.isTried() ? 1 : 0);
                            tempTryJson.put("PhoneDateUnix", dirtyMapPinItem.getTriedTime());
                            mapPinItemsTriedArray.put(tempTryJson);
                        }
                    }
                }
                tryJsonPacket.put("TryPackets", mapPinItemsTriedArray);
                tryJsonPacket.put("Udid", userId);
                if (isFacebookLoggedIn) {
                    tryJsonPacket.put("FacebookId", facebookId);
                }
                allPacketsJson.put("MapPinItemTries", tryJsonPacket);

                scheduledEventJsonPacket = new JSONObject();
                //Builds JSON array for schedule
                eventArray = new JSONArray();
                //Get a list (potentially empty) of all the user's dirty scheduled events.
                List<Long> dirtyEventIDs = ScheduledEvent.getDirtyEvents(userDb);
                // Each dirty event gives EventId, IsScheduled as 1 or 0, and the scheduled time.
                // The Schedule node carries only Udid, with no FacebookId even when the user is
                // logged in.
                for (Long nextDirty : dirtyEventIDs) {
                    ScheduledEvent dirtyEvent = new ScheduledEvent(nextDirty);
                    //Add the event to the list for later use marking records as no longer dirty.
                    eventList.add(dirtyEvent);
                    JSONObject tempEventJson = new JSONObject();
                    tempEventJson.put("EventId", dirtyEvent.getId());
                    tempEventJson.put("IsScheduled", dirtyEvent.isScheduled() ? 1 : 0);
                    tempEventJson.put("PhoneDateUnix", dirtyEvent.getScheduledTime());
                    eventArray.put(tempEventJson);
                }
                scheduledEventJsonPacket.put("SchedulePackets", eventArray);
                scheduledEventJsonPacket.put("Udid", userId);

                // Put the schedule json in order to be uploaded.
                allPacketsJson.put("Schedule", scheduledEventJsonPacket);

                UserInfoPacket = new JSONObject();
                // If facebook is connected, we add the token and id.
                if (isFacebookLoggedIn) {
                    // Add the facebook id and token to the UserInfo node.
                    JSONObject facebookJson = new JSONObject();
                    facebookJson.put("UserId", facebookId);
                    // The token comes from the SDK's current access token, while the user id comes
                    // from the current Profile.
                    facebookJson.put("Token", AccessToken.getCurrentAccessToken().getToken());
                    UserInfoPacket.put("Facebook", facebookJson);
                }
                // If spotify is connected, we add the token and id.
                String spotifyUserId = PreferencesFactory.getFestUserPreferences().getSpotifyId();
                // The second service node is added whenever a stored user id exists, together with
                // the token stored for it.
                if (spotifyUserId != null) {
                    // Add the spotify id and token to the UserInfo node.
                    JSONObject spotifyJson = new JSONObject();
                    spotifyJson.put("UserId", spotifyUserId);
                    spotifyJson.put("Token", PreferencesFactory.getFestUserPreferences().getSpotifyToken());
                    UserInfoPacket.put("Spotify", spotifyJson);
                }

                UserInfoPacket.put("Udid", userId);
                // Put the userInfo json in order to be uploaded.
                allPacketsJson.put("UserInfo", UserInfoPacket);

                deviceInfoPacket = new JSONObject();

                JSONObject pushPacket = new JSONObject();

                // Push tags are gathered for the master app id, not for the active app id sent at
                // the top of the packet.
                JSONArray pushTagsArray = PushTag.getAllRegisteredTagsAsJSONArray(
                        PreferencesFactory.getGlobalPreferences().getMasterAppId());
                Log.d(TAG, "Push tag array size: " + pushTagsArray.length());

                // An empty stored registration id is replaced by one from GCMUtils. The chosen
                // value is sent as DeviceTokenId and saved to both preference stores once the
                // packet is built.
                if (storedGCMToken.isEmpty()) {
                    storedGCMToken = GCMUtils.getRegistrationId();
                }

                pushPacket.put("DeviceTypeId", PreferencesFactory.getGlobalPreferences().getAppDeviceType());
                pushPacket.put("DeviceTokenId", storedGCMToken);
                pushPacket.put("tags", pushTagsArray);
                // PhoneDateUnix is in seconds, so the current milliseconds are divided by 1000.
                // For example, 12345 ms becomes 12.
                pushPacket.put("PhoneDateUnix", System.currentTimeMillis() / 1000l);

                deviceInfoPacket.put("PushPackets", pushPacket);
                deviceInfoPacket.put("Udid", userId);
                deviceInfoPacket.put("GoogAdId", googleAdvertisingId);
                deviceInfoPacket.put("IDFA", "");

                double latitude = PreferencesFactory.getGlobalPreferences().getLastKnownLatitude();
                double longitude = PreferencesFactory.getGlobalPreferences().getLastKnownLongitude();
                // A zero in either coordinate counts as no known location, so both keys are left
                // out. A real position exactly on the equator or the prime meridian is dropped
                // too.
                if (latitude != 0.0d && longitude != 0.0d) {
                    deviceInfoPacket.put("Latitude", latitude);
                    deviceInfoPacket.put("Longitude", longitude);
                }
                // A device with no Bluetooth adapter reports false.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                deviceInfoPacket.put("IsBluetooth", bluetoothAdapter != null && bluetoothAdapter.isEnabled());

                allPacketsJson.put("UserDeviceInfo", deviceInfoPacket);
                // Then put all the packets in the base json.
                baseJsonPacket.put("AllPackets", allPacketsJson);
            } catch (JSONException jsonException) {
                // Either catch leaves the packet unsent and every dirty flag untouched, so the
                // same items are picked up by the next run.
                Log.e(TAG, jsonException.toString());
                uploadInProgress = false;
                return null;
            } catch (Exception e) {
                Log.e(TAG, "Error creating json for ArtistLikeUploadTask " + e.getMessage());
                uploadInProgress = false;
                return null;
            }
            String jsonPacketString = baseJsonPacket.toString();

            Log.d(TAG, "Size of event list: " + eventList.size());
            Log.d(TAG, "Size of artist list: " + artistLikeList.size());

            // Saved only after the packet built without error, and before the network call, so the
            // token stays saved even if the POST fails.
            PreferencesFactory.getGlobalPreferences().setGCMToken(storedGCMToken);
            PreferencesFactory.getGCMPreferences().putGCMRegistrationId(storedGCMToken);

            // Connection settings come from Utils.getHttpConnectionParams, and the JSON text is
            // sent with a text/plain content type.
            HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            HttpPost httpPost = new HttpPost(uploadUrl);
            httpPost.addHeader("Content-Type", "text/plain");

            try {
                // A StringEntity built without a charset encodes the text with the library's
                // default encoding.
                httpPost.setEntity(new StringEntity(jsonPacketString));
            } catch (UnsupportedEncodingException error) {
                Log.e(TAG, "Error creating HttpPost for ArtistLikeUploadTask " + error.getMessage());
                uploadInProgress = false;
                return null;
            }
            HttpResponse httpResponse;
            try {
                // A network failure, or any other exception from execute, ends the run without
                // clearing any dirty flag.
                httpResponse = httpClient.execute(httpPost);
            } catch (IOException error) {
                Log.e(TAG, "Error uploading POST for ArtistLikeUploadTask " + error.getMessage());
                uploadInProgress = false;
                return null;
            } catch (Exception e) {
                Log.e(TAG, "Error uploading POST for ArtistLikeUploadTask " + e.getMessage());
                uploadInProgress = false;
                return null;
            }

            StatusLine statusLine = httpResponse.getStatusLine();
            // Any status other than 200 counts as failure, other 2xx codes included.
            if (statusLine.getStatusCode() != 200) {
                Log.d(TAG, "Response not OK. Status: " + statusLine.toString());
                // Reset the flag so later uploads can run; the dirty items stay dirty
                // so they are sent again next time.
                uploadInProgress = false;
                return null;
            }

            // Clear the dirty flags of everything that was uploaded.
            for (ScheduledEvent nextEventItem : eventList) {
                nextEventItem.clearDirty();
            }

            for (ArtistLike nextArtistLike : artistLikeList) {
                // A new ArtistLike is built from each id before clearing, rather than clearing the
                // instance kept in the list.
                ArtistLike storedArtistLike = new ArtistLike(nextArtistLike.getId());
                storedArtistLike.clearDirty();
            }

            for(MapPinItemSaved nextMapPinItem : mapPinItemTryList){
                nextMapPinItem.clearDirty();
            }

            // Only items read while this packet was built are cleared. Anything marked dirty after
            // that point stays dirty for the next run.
            for(POI nextMapPinItemSaved : dirtyPOIs){
                nextMapPinItemSaved.clearDirty();
            }

            Log.d(TAG, "End " + this.getClass().getSimpleName());
            // Reset only after every flag is cleared, so a new upload cannot start building while
            // this run is still clearing flags.
            uploadInProgress = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        /**
         * Returns the id of the SDK's current Profile, or null when no profile is loaded. Callers
         * use the login preference to decide whether to send it.
         */
        public String returnFacebookId(){
            String facebookId= null;
            Profile profile = Profile.getCurrentProfile();
            if(profile!=null) {
                facebookId = profile.getId();
            }
            return facebookId;
        }

    }
}
