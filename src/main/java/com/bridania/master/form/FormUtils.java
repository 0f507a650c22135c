/*
 * Helpers for the form screen. buildFormJson turns the field views' responses into a JSON payload
 * stamped with the device id and active app id. hasCompletedForm and setCompletedForm track
 * finished forms in the active app's preferences. FormLoadTask fetches a form definition's JSON
 * off the main thread, parses it with FormParser and passes the result to a callback on the main
 * thread.
 */
package com.bridania.master.form;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.views.FormView;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FormUtils {
    static JSONObject buildFormJson(List<FormView> fields) {
        // Keyed by item id, so when two views share an id the later one in the list wins.
        Map<String, Object> fieldMap = new HashMap<>();

        for (FormView formView : fields) {
            String itemId = formView.getFormItem().getItemId();
            Object formViewResponse = formView.getResponse();
            fieldMap.put(itemId, formViewResponse);
        }

        JSONObject formJson = new JSONObject();

        try {
            // Fields go in before Uuid and AppId, so an item whose id is Uuid or AppId is
            // overwritten.
            for (Map.Entry<String, Object> entry : fieldMap.entrySet()) {
                // Android's JSONObject.put removes the key for a null value, so a field with no
                // response is left out of the payload.
                formJson.put(entry.getKey(), entry.getValue());
            }

            //Add required keys
            formJson.put("Uuid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            formJson.put("AppId", getActiveAppId());
        } catch (Exception e) {
            // A failure is only logged, and the object is returned with whatever keys were added
            // so far.
            e.printStackTrace();
        }

        return formJson;
    }

    static int getActiveAppId() {
        return PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    public static boolean hasCompletedForm(int formId) {
        return PreferencesFactory.getActiveAppPreferences().hasCompletedForm(formId);
    }

    public static void setCompletedForm(int formId) {
        PreferencesFactory.getActiveAppPreferences().setCompletedFormId(formId);
    }

    static final class FormLoadTask extends AsyncTask<Void, Void, Form> {
        interface FormLoadCallback {
            void onFormLoaded(Form form);
        }

        AssetFile assetFile = new AssetFile();
        String assetsFolder;
        String s3FolderName;
        Context context;
        int appId;
        String fileName;
        FormLoadCallback callback;

        /**
         * The language code is fixed here at construction, not when the task later runs.
         */
        FormLoadTask(Context context, String assetsFolder, String fileName, int appId, FormLoadCallback callback) {
            this.context          = context;
            this.assetsFolder     = assetsFolder;
            this.s3FolderName     = "forms";
            assetFile.setAppId(appId);
            assetFile.setFileName(fileName);
            assetFile.setAssetsFolder(this.assetsFolder);
            assetFile.setS3FolderName(s3FolderName);
            assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
            this.fileName = fileName;
            this.appId = appId;
            this.callback = callback;
        }

        @Override
        protected final Form doInBackground(Void... voids) {
            String json = FileFetcher.getJsonFile(context, assetFile);
            if (json != null) {
                return new FormParser().parseJson(json);
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Form formData) {
            // Receives null when FileFetcher returned no JSON.
            callback.onFormLoaded(formData);
        }
    }
}
