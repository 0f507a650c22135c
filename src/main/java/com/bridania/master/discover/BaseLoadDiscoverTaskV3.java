/*
 * Base for discover loaders: subclasses build a DiscoverModel list on a worker thread and hand it
 * to the LoadDiscoverTaskCallback stored at construction.
 */
package com.bridania.master.discover;

import android.os.AsyncTask;

import java.util.List;

public abstract class BaseLoadDiscoverTaskV3 extends AsyncTask <Object, Void, List<DiscoverModel>>  {

    protected LoadDiscoverTaskCallback mCallback;

    public BaseLoadDiscoverTaskV3(LoadDiscoverTaskCallback callback) {
        this.mCallback = callback;
    }

    public interface LoadDiscoverTaskCallback {
        void onDiscoverItemParamsLoaded(List<DiscoverModel> params);
    }

}
