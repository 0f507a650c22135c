/*
 * Started service that posts sync data each time it receives a start intent. The request runs on a
 * new thread, and its response is handled on the main thread. Each subscription joins a
 * CompositeDisposable that is created in onCreate and disposed in onDestroy, so pending requests
 * are cancelled when the service stops. Binding is not supported.
 */
package com.bridania.master.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SyncService extends Service {
    public static final String TAG = "SyncService";

    private CompositeDisposable disposables;

    @Override
    public void onCreate() {
        super.onCreate();

        disposables = new CompositeDisposable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted this sticky service. No sync is started in that
        // case.
        if (intent == null) return START_STICKY;

        Disposable syncDisposer = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ScheduleUtils.handleSyncResponse(response), SyncErrorHandler.INSTANCE);

        // Kept so onDestroy can cancel the request if the service stops before it completes.
        disposables.add(syncDisposer);

        return START_STICKY;
    }

    // Sync errors are otherwise ignored.
    static final void ignoreSyncError() throws Exception {
    }

    @Override
    public void onDestroy() {
        disposables.dispose();

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
