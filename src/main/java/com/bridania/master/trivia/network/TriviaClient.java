/*
 * Fetches trivia questions over HTTP on an AsyncTask and reports the outcome to a
 * RetrievalCallback when the background work finishes. The request URL is the service path plus
 * the active app id, with a device-language parameter added for localized packages. A 200 response
 * is parsed into Question objects and stored in a static list that every caller shares and that
 * getQuestions also reads. A failed fetch leaves that list as it was, so the failure callback gets
 * the result of the last success, or null if none has succeeded.
 */
package com.bridania.master.trivia.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaClient {

    /**
     * Shared by every call. It is replaced only on a successful fetch and is null until the first
     * one.
     */
    private static List<Question> questions;
    
    public static final void retrieveTrivia(final Context context, final RetrievalCallback callback) {
        
        Utils.executeSafely(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                
                // AsyncTask runs onPostExecute on the main thread, so both callbacks are invoked
                // there.
                if (result) {
                    callback.onSuccess(true, questions);
                } else {
                    callback.onFailure(questions);
                }
            }
            
            @Override
            protected Boolean doInBackground(Object... params) {
                
                HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

                try {
                    String url = "http://services.trivia-host.example/api/Game.svc/questions/" + PreferencesFactory.getGlobalPreferences().getActiveAppId();

                    if (PreferencesFactory.getActiveAppPreferences().isLocalizedPackage()) {
                        url += LanguageUtils.getPackageURLParamForDeviceLanguage();
                    }

                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    
                    // Only status 200 counts as success. Every other code, including other 2xx
                    // codes, returns false without reading the body.
                    switch(responseCode){
                    case 200:
                        String response = Utils.interpretServerResponse(httpResponse);
                        JSONObject jsonObject = new JSONObject(response);
                        List<Question> tempQuestions = new ArrayList<>();
                        JSONArray jsonQuestionArray = jsonObject.getJSONArray("Questions");
                        
                        for (int i = 0; i < jsonQuestionArray.length(); ++i) {
                            Question question = Question.parseQuestion(jsonQuestionArray.getJSONObject(i));

                            // Entries that parseQuestion rejects with null are skipped, so the
                            // stored list can be shorter than the JSON array, or empty.
                            if (question != null) {
                                tempQuestions.add(question);
                            }
                        }
                        
                        // Assigned only after the whole array is parsed, so an exception partway
                        // through leaves the earlier list untouched.
                        questions = tempQuestions;
                        
                        return true;
                        
                    default:
                        return false;
                    }
                    
                } catch (Exception e) {
                    // Network, HTTP and JSON errors all end here and are reported as a failure.
                    e.printStackTrace();
                    return false;
                }
                
            }
            
        });

    }
    
    public static final List<Question> getQuestions() {
        return questions;
    }
    
    public static interface RetrievalCallback {
        public void onSuccess(boolean success, List<Question> questions);
        public void onFailure(List<Question> questions);
    }
    
}
