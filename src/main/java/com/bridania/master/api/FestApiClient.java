/*
 * Fetches single records and content packages from the festival service through Retrofit and saves
 * fetched records into the per-app SQLite database. The lazily created singleton builds the OkHttp
 * client and Retrofit instance, and getService turns them into a FestApiClientService.
 * fetchAndSaveItem posts a JSON request, hands the text reply to ModelDeserializer, which calls
 * createModelFromJson, and then to ModelSaveConsumer, which stores the model through saveModel.
 * Any error goes to CompletionConsumer, which ends in notifyComplete, so on either path the
 * caller's callback receives the model or null.
 */
package com.bridania.master.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lint's CheckResult warning is suppressed because the Disposable returned by subscribe is not
 * kept.
 */
@SuppressLint("CheckResult")
public class FestApiClient {

    public static final String TAG = FestApiClient.class.getSimpleName();

    private static FestApiClient instance;

    /**
     * Static but assigned in the private constructor, so getService works only after getInstance
     * has created the instance.
     */
    private static Retrofit retrofit;

    private static FestApiClientService service;

    private Cache httpCache;

    private FestApiClient() {
        File cacheFile = new File(ContextHelper.getApplicationContext().getCacheDir(), "retrofit_cache");
        // A 10 MiB (10,485,760 byte) response cache under the app cache directory, the same one
        // clearCache empties.
        httpCache = new Cache(cacheFile, 10 * 1024 * 1024);

        // init interceptor for logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // create new client with cache & logging
        OkHttpClient client = new OkHttpClient.Builder()
            .cache(httpCache)
            .addInterceptor(logging)
            .build();

        // The scalars converter is registered before Gson, so String request and response bodies
        // are sent and read as plain text while other types go through Gson.
        retrofit = new Retrofit.Builder()
            .baseUrl("https://services.eventsapi.example/api/")
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }
        return instance;
    }

    /**
     * The request body is a JSON object with EntityId, AppId and Udid, and the Authorization
     * header is the token stored for appId.
     */
    public void fetchAndSaveItem(final String modelType, long entityId, final int appId, final FestApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EntityId", entityId);
            jsonObject.put("AppId", appId);
            jsonObject.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String authToken = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
        String jsonString = jsonObject.toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", authToken);
        // The request runs on a new thread, but observeOn comes before flatMap, so deserializing,
        // the database insert and the callback all run on the main thread.
        FestApiClient.getInstance().getService().getFestItem("Fest.svc", modelType, headers, jsonString)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new ModelDeserializer(this, modelType))
            .subscribe(new ModelSaveConsumer(this, callback, appId, modelType), new CompletionConsumer(callback));
    }

    final static void notifyComplete(final FestApiClient.FestApiCallback callback) throws Exception {
        callback.onComplete(null);
    }

    /**
     * Failures while evicting are swallowed, so this method does not throw.
     */
    public void clearCache() {
        try {
            if (httpCache != null) {
                httpCache.evictAll();
            }
        } catch (Exception e) {
            // eviction failures are ignored
        }
    }

    /**
     * The v1 path passes a null token, and Retrofit leaves null query parameters out of the URL.
     */
    public Single<Response<String>> downloadPackage(int appId, String loc) {
        return fetchPackage("packages", appId, null, loc);
    }

    public Single<Response<String>> downloadV2Package(int appId, String token, String loc) {
        return fetchPackage("packages-v2", appId, token, loc);
    }

    private static Single<Response<String>> fetchPackage(String packagesPath, int appId, String token, String loc) {
        return getInstance().getService().downloadPackage("Fest.svc", packagesPath, appId, token, loc);
    }

    public Single<FestModel> createModelFromJson(String modelType, String json) {
        final FestApiModel apiModel;
        final FestModel festModel;
        if (json != null && (apiModel = FestApiModel.getModel(modelType)) != null) {
            festModel = apiModel.deserialize(json);
        } else {
            festModel = null;
        }
        return Single.just(festModel);
    }

    /**
     * CONFLICT_IGNORE keeps an existing row when the new one breaks a unique constraint, so a
     * refetched record does not replace the stored one; a null model is skipped.
     */
    static void saveModel(final FestModel festModel, final int appId) {
        if (festModel != null) {
            DatabaseFactory.getAppDatabase(appId).insertWithOnConflict(festModel.getTableName(), festModel.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public FestApiClientService getService() {
        if (service == null) {
            service = retrofit.create(FestApiClientService.class);
        }
        return service;
    }

    public interface FestApiCallback {
        public void onComplete(FestModel model);
    }

    public interface FestStringCallback {
        public void onComplete(String string);
    }

}
