/*
 * Talks to a presence web service over HTTP for one exposition: it fetches configuration with ETag
 * caching, asks for a live message for a reaction, and posts usage logs built from rules,
 * reactions and groups. Each request runs in an AsyncTask, with network work in doInBackground and
 * callbacks fired from onPostExecute on the main thread. Logs whose upload throws are written to
 * files, and postFailedLogs later resends them, deleting each file once the server answers 200. A
 * successful postLogs also records the first rule locally and notifies the single static update
 * listener.
 */
package com.bridania.master.proximity.network;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {

    public interface ProximityResponseCallback {
        public void onSuccess(JSONObject response);
        public void onFailure(int statusCode, String responseString, JSONObject errorResponse);
    }

    private static final String logTag = ProximityClient.class.getSimpleName();

    /**
     * These values are read once when the class loads, so the URLs below stay fixed for the life
     * of the process even if the underlying settings change later.
     */
    private static final long expositionId = Utils.getPresenceExpoId();
    private static final String authToken = Utils.getPresenceToken();

    private static final String baseUrl = Utils.getPresenceUrl();
    private static final String configurationsUrl = baseUrl + "expositions/" + expositionId + "/configurations";
    private static final String liveMessagesUrl = baseUrl + "expositions/" + expositionId + "/live_messages/";
    private static final String logsUrl = baseUrl + "expositions/" + expositionId + "/logs";

    /**
     * A null result, from any non-200 status or any exception, reaches the callback as onFailure
     * with -1, an empty string and an empty JSON object.
     */
    public static void getProximity(Context context, final ProximityResponseCallback callback) {
        Utils.executeSafely(new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                return fetchConfigurations();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                if(result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(-1, "", new JSONObject());
                }
            }

            private JSONObject fetchConfigurations() {

                HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
                try {
                    HttpGet httpGet = new HttpGet(configurationsUrl);
                    httpGet.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                    httpGet.addHeader("accept", "application/vnd.example.presence.v2+json");
                    httpGet.addHeader("Accept-Encoding", "gzip");
                    httpGet.addHeader("Authorization", authToken);
                    // Sends the stored ETag so the server can answer 304 when nothing changed. A
                    // 304 is not 200, so it reaches the callback through onFailure just like an
                    // error.
                    httpGet.addHeader("If-None-Match", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());

                    HttpResponse resp = httpClient.execute(httpGet);

                    if(resp.getStatusLine().getStatusCode() == 200) {
                        String uncompressed = Utils.interpretServerResponse(resp);
                        // send the data to the callbacks
                        JSONObject respJSON = new JSONObject(uncompressed);

                        // The ETag is saved only once the body is read and parsed, so a failed
                        // transfer is fetched in full next time instead of answered with 304.
                        if(resp.containsHeader("Etag")) {
                            String etag = resp.getFirstHeader("Etag").getValue();
                            PreferencesFactory.getActiveAppPreferences().setPresenceConfigurationEtag(etag);
                        }

                        return respJSON;
                    } else {
                        return null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Each instance handles one reaction: doInBackground reads only params[0], and the
     * constructor's callback gets onSuccess with the parsed reaction or onFailure when nothing
     * came back. Being an AsyncTask, an instance can be executed only once.
     */
    public final static class LiveMsgRetrieverTask extends AsyncTask<Reaction, Void, Reaction> {

        public interface LiveMsgRetrieverCallback {
            public void onSuccess(Reaction fetchedReaction);
            public void onFailure();
        }

        private LiveMsgRetrieverCallback callback;

        public LiveMsgRetrieverTask(LiveMsgRetrieverCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Reaction doInBackground(Reaction... params) {

            try {
                Reaction reaction = params[0];
                HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
                // The reaction id is appended to the live-messages path, which already ends with a
                // slash. The PUT declares a JSON content type but sets no body.
                HttpPut put = new HttpPut(liveMessagesUrl + reaction.id);
                put.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                put.addHeader("accept", "application/vnd.example.presence.v2+json");
                put.addHeader("Accept-Encoding", "gzip");
                put.addHeader("Authorization", authToken);
                put.addHeader("Content-Type", "application/json");

                HttpResponse response = httpClient.execute(put);

                // 204 means there is no message to show
                if(response.getStatusLine().getStatusCode() == 204) {
                    return null;
                }
                // Any status other than 204, errors included, is parsed as a reaction. A body that
                // is not JSON makes the constructor throw, and the task then ends with null.
                String respJsonStr = Utils.interpretServerResponse(response);
                JSONObject responseJson = new JSONObject(respJsonStr);
                Reaction newReaction = Reaction.fromJson(responseJson);
                return newReaction;

            } catch (Exception e) { }

            return null;

        }

        @Override
        protected void onPostExecute(Reaction result) {
            super.onPostExecute(result);

            if(result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure();
            }
        }
    } // LiveMsgRetrieverTask


    /**
     * The log object is built synchronously on the calling thread before the task starts, with one
     * report per model in list order under the keys rules, groups and reactions. Only the upload
     * runs in the background. type and name are used after a successful upload to describe the
     * locally recorded rule.
     */
    public static void postLogs(final String type, final String name, ArrayList<Rule> rulesSet, ArrayList<Reaction> reactionSet,
                                ArrayList<Group> groupSet, Location currentLocation, final ProximityResponseCallback callback) {

        final JSONObject logObject = new JSONObject();

        final JSONArray rules = new JSONArray();
        final JSONArray groups = new JSONArray();
        final JSONArray reactions = new JSONArray();
        addReports(rules, rulesSet, currentLocation);
        addReports(reactions, reactionSet, currentLocation);
        addReports(groups, groupSet, currentLocation);
        try {
            logObject.put("rules", rules);
            logObject.put("groups", groups);
            logObject.put("reactions", reactions);
        } catch (JSONException e) {
            // Do nothing, no chance of exception being thrown
        }

        Utils.executeSafely(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return sendLogs();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if(success) {
                    // The recorded rule takes its id and timestamp from the first entry of the
                    // rules array. If reading them throws, the exception is printed and saving
                    // continues.
                    JSONObject newRuleObject = getFirstRule(logObject);
                    RecordedRuleObject newRule = new RecordedRuleObject();
                    try {
                        long ruleId = (long)newRuleObject.get("id");
                        long timestamp   = (long)newRuleObject.get("timestamp");
                        newRule.setRuleId(ruleId);
                        newRule.setName(name);
                        newRule.setType(RecordedRuleObject.Type.fromString(type));
                        newRule.setTimestamp(timestamp);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    RecordedRuleObjectDao.saveItem(newRule);

                    // The listener is optional and static, so it is notified only if one was
                    // registered through setUpdateListener before this point.
                    if (updateListener != null) {
                        updateListener.onRuleAdded();
                    }

                    callback.onSuccess(new JSONObject());
                }
                else {
                    callback.onFailure(-1, "", new JSONObject());
                }
            }

            // Returns true only for a 200 reply. Any other status returns false without saving the
            // log. An exception while building or sending the request writes the whole log object
            // to a file for postFailedLogs to pick up.
            private Boolean sendLogs( ) {
                try {
                    HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
                    HttpPost post = new HttpPost(logsUrl);
                    post.addHeader("Content-Type", "application/json");
                    post.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                    post.addHeader("accept", "application/vnd.example.presence.v2+json");
                    post.addHeader("Accept-Encoding", "gzip");
                    post.addHeader("Authorization", authToken);
                    post.setEntity(toStringEntity(logObject));
                    HttpResponse resp = httpClient.execute(post);

                    if (resp.getStatusLine().getStatusCode() == 200) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                catch (Exception e) {
                    // If sending fails, save the failed log and attempt to send again later
                    String fileName = "failed_presence_logs_" + System.currentTimeMillis();
                    Utils.saveToCacheFile(ContextHelper.getApplicationContext(), fileName, logObject.toString());
                    return false;
                }
            }

        });
    }

    /**
     * Returns null when the rules array is missing or empty, since getJSONObject(0) then throws
     * and the exception is caught.
     */
    private static JSONObject getFirstRule(JSONObject logObject) {
        try {
            JSONArray rulesArray = logObject.getJSONArray("rules");
            return rulesArray.getJSONObject(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once when Utils reports no network, so no task is started. Otherwise each stored
     * log is sent again, one by one, on a background thread.
     */
    public static void postFailedLogs() {
        if (!Utils.isNetworkAvailable(ContextHelper.getApplicationContext())) {
            return;
        }
        Utils.executeSafely(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return resendFailedLogs();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }

            private Boolean resendFailedLogs( ) {
                File cacheDir = ContextHelper.getApplicationContext().getFilesDir();
                // Lists the directory returned by getFilesDir and handles only names carrying the
                // failed-log prefix used in postLogs; other files are ignored.
                for (String fileName: cacheDir.list()) {
                    if (fileName.startsWith("failed_presence_logs")) {
                        JSONObject log = null;
                        try {
                            String failedLogString = Utils.getStringFromCacheFile(ContextHelper.getApplicationContext(), fileName);
                            // A null read stops the whole pass at once, leaving this file and any
                            // later ones for the next call. A file that throws while being read or
                            // parsed is skipped and kept.
                            if (failedLogString == null) {
                                return false;
                            }
                            log = new JSONObject(failedLogString);
                        }
                        catch (Exception e) {
                            continue;
                        }

                        // Each file gets its own HttpClient and request with the same headers as
                        // postLogs. A failed send is caught here, so it does not stop the loop
                        // from trying the remaining files.
                        try {
                            HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
                            HttpPost post = new HttpPost(logsUrl);
                            post.addHeader("Content-Type", "application/json");
                            post.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                            post.addHeader("accept", "application/vnd.example.presence.v2+json");
                            post.addHeader("Accept-Encoding", "gzip");
                            post.addHeader("Authorization", authToken);
                            post.setEntity(toStringEntity(log));
                            HttpResponse resp = httpClient.execute(post);

                            if (resp.getStatusLine().getStatusCode() == 200) {
                                // If the log was successfully sent, delete it from the cache
                                ContextHelper.getApplicationContext().deleteFile(fileName);
                            }
                        }
                        catch (Exception e) {
                        }
                        // else if the log failed, then do nothing and try again next time
                    }
                }

                return false;
            }

        });
    }

    /**
     * Appends one report per model in list order, passing the same location to every createReport
     * call. An empty list leaves the array empty.
     */
    private static void addReports(JSONArray reports, ArrayList<? extends ProximityBaseModel> models, Location currentLoc) {
        for (int i = 0; i < models.size(); i++) {
            reports.put(models.get(i).createReport(currentLoc));
        }
    }

    /**
     * Serialises the JSON with toString and wraps it as the request body. If the encoding is
     * unsupported, the exception is swallowed and null is returned.
     */
    private static StringEntity toStringEntity(JSONObject post) {
        StringEntity ret = null;
        try {
            String data = post.toString();
            ret = new StringEntity(data);
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }


    public interface ProximityRecordedRuleCallback {
        void onRuleAdded();
    }

    /**
     * Holds at most one listener for the whole process. Each call to setUpdateListener replaces
     * it, and passing null removes it.
     */
    private static ProximityRecordedRuleCallback updateListener = null;

    public static void setUpdateListener(ProximityRecordedRuleCallback listener) {
        updateListener = listener;
    }

}
