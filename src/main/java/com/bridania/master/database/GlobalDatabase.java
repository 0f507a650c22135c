package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.model.Feed;
import com.bridania.master.model.News;

/**
 * Data shared by all app ids: the master app's news and feeds, which a promoter app reads when it
 * uses the master app's news.
 */
public class GlobalDatabase extends Database {

    public static final int VERSION = 1;

    private static final String NAME = "GlobalDatabase";

    GlobalDatabase(Context context) {
        super(context, NAME);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    protected void onCreate() {
        execSQL(News.LOADER.getSqlCreateString());
        execSQL(Feed.LOADER.getSqlCreateString());
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        return newVersion;
    }
}
