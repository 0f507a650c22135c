/*
 * Background service that downloads the package for one app and loads it into that app's database.
 * onStartCommand reads the app id and calls updatePackage. Its chain runs downloadPackage, maps
 * the response through PackageResponseMapper into applyPackage, falls back through
 * PackageErrorConsumer on failure, and ends in PackageFinishedAction either way. Each subscription
 * is held in the disposables set, which onDestroy disposes.
 */
package com.bridania.master.packager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

public class PackageService extends Service {

    public static final String TAG = "PackageService";

    public static final String PACKAGE_DOWNLOADING_COMPLETE = "COMPLETE";

    /**
     * Asset paths are built as PACKAGE_FOLDER + appId + separator + language + PACKAGE_FILE; for
     * example, app 12 with language "en" gives pkgs/12/en/package.json.
     */
    public static final String PACKAGE_FOLDER = "pkgs" + File.separator;
    public static final String PACKAGE_FILE = File.separator + "package.json";

    public static final String APP_ID = "APP_ID";
    private CompositeDisposable disposables;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        disposables = new CompositeDisposable();
        // START_STICKY lets the system restart the service with a null intent, and a missing
        // APP_ID extra reads as -1; neither case starts an update.
        if (null != intent) {
            int appId = intent.getIntExtra(APP_ID, -1);
            if (appId != -1) {
                updatePackage(getApplicationContext(), appId);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy () {
        if (disposables != null) { disposables.dispose(); }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both the download and the mapping run on the computation scheduler. The final subscribe
     * passes IgnoreErrorConsumer, so an error that doOnError has already handled is not left
     * without an error callback.
     */
    public void updatePackage(Context context, final int appId) {
        final Disposable disposable = downloadPackage(context, appId)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMapCompletable(new PackageResponseMapper(this, appId))
                .doOnError(new PackageErrorConsumer(this, appId))
                .doFinally(new PackageFinishedAction(this, context, appId))
                .subscribe(() -> {}, IgnoreErrorConsumer.INSTANCE);
        disposables.add(disposable);
    }

    /**
     * Returns an already-completed Completable in every case; the real work runs synchronously on
     * the calling thread before the method returns.
     */
    static Completable applyPackage(String packageBody, int appId) {
        InputStream pkgStream = null;
        // A non-empty body always wins. The bundled asset is read only when there is no body and
        // it is the first run, and a failed asset open leaves the stream null, so nothing is
        // applied.
        if(packageBody != null && !packageBody.isEmpty()) {
            pkgStream = new ByteArrayInputStream(packageBody.getBytes(StandardCharsets.UTF_8));
        } else if(PreferencesFactory.getActiveAppPreferences().isFirstRun()) {
            try {
                AssetManager assetManager = ContextHelper.getApplicationContext().getAssets();
                String language = LanguageUtils.getBestMatchLanguage();
                pkgStream = assetManager.open(PACKAGE_FOLDER + appId + File.separator + language + PACKAGE_FILE);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(pkgStream != null) {
            ModelCore core = ModelCore.getCore();
            // The cache is purged before the core data is rewritten from the stream, and event
            // alerts are refreshed afterwards.
            ModelCore.purgeCache();
            core.updateCoreData(pkgStream, DatabaseFactory.getAppDatabase(appId), false);
            Alert.updateEventAlerts();
        }
        return Completable.complete();
    }

    public Single<Response<String>> downloadPackage (Context context, int appId) {
        if (Utils.hasNetwork(context)){
            String requiredLanguage = LanguageUtils.getRequiredServerLanguage(LanguageUtils.getDeviceLanguage()).getLanguageCode();
            // The V2 endpoint needs the token stored for this app id; the legacy endpoint takes
            // only the id and the language.
            if(PreferencesFactory.getGlobalPreferences().useV2Package()) {
                String appJwt = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
                return FestApiClient.getInstance().downloadV2Package(appId, appJwt, requiredLanguage);
            } else {
                return FestApiClient.getInstance().downloadPackage(appId, requiredLanguage);
            }
        } else {
            // With no network the Single fails at once, which sends the chain to the
            // bundled-package fallback.
            return Single.error(new Exception("Couldn't update package. No connection."));
        }
    }

    static final void doNothing() throws Exception {
    }
}
